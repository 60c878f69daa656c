/*
 * Builds the settings screen: localized labels, the database and package version lines, a
 * Wi-Fi-only toggle, language and theme spinners, and buttons that delete the saved plan and
 * notes. Every choice is written with commit() to the event's shared preferences, under the public
 * key constants or the "theme" key. A language change goes through a confirmation dialog, and
 * counter and pos together keep the spinner's automatic first selection and a cancelled change
 * from being treated as user choices. onDestroyView drops the view references so they are not held
 * after the view is gone.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment {

    /**
     * Key written by setAutoUpdate.
     */
    public static final String PREFERENCE_KEY_UPDATE = "update";
    public static final String PREFERENCE_KEY_ONLY_WIFI = "onlyWifi";
    public static final String PREFERENCE_KEY_LANGUAGE = "selectedLanguage";

    CompoundButton updateButton;
    CompoundButton updateOnWifiButton;
    Spinner languageSpinner;
    View view;
    /**
     * While 0, the next language-spinner selection callback is ignored. The spinner reports its
     * initial selection once after the adapter is set, and that callback only raises this to 1.
     * The cancel button resets it to 0.
     */
    int counter = 0;
    /**
     * Spinner position of the last confirmed language. It starts at 0, which addItemsOnSpinner
     * fills with the language matching the stored or system setting in the English and German
     * cases.
     */
    int pos = 0;

    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggingUtils.logViewInGA("Settings screen");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings_fragment, container, false);
        prefs = EventsManager.getEventSharedPreferences(getActivity());

        MegTextView txtVwSettingsUpdateWifiOnly = (MegTextView) view.findViewById(R.id.txtVwSettingsUpdateWifiOnly);
        txtVwSettingsUpdateWifiOnly.setText(LocalizationManager.getString("setting_update_wifi_only"));

        MegTextView txtVwSettingsLanguage = (MegTextView) view.findViewById(R.id.txtVwSettingsLanguage);
        txtVwSettingsLanguage.setText(LocalizationManager.getString("setting_language"));

        MegTextView txtVwSettingsClearFavorites = (MegTextView) view.findViewById(R.id.txtVwSettingsClearFavorites);
        txtVwSettingsClearFavorites.setText(LocalizationManager.getString("setting_reset_myplan"));

        MegTextView txtVwSettingsClearNotes = (MegTextView) view.findViewById(R.id.txtVwSettingsClearNotes);
        txtVwSettingsClearNotes.setText(LocalizationManager.getString("setting_reset_mynotes"));

        // The "Last known version" line is filled only when the version query returns values;
        // otherwise the layout's default text stays.
        ContentValues cv = DBQueriesProvider.getDBVersionQuery().toContentValues(getActivity());
        if (cv != null) {
            ((TextView) view.findViewById(R.id.lastKnownVersion)).setText("Last known version: "
                    + cv.getAsString(EntityColumns.VERSION));
            ((TextView) view.findViewById(R.id.lastKnownVersion)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        }

        // Stays null if the package lookup fails, and then both version lines keep their layout
        // defaults.
        PackageInfo pkgInfo = null;

        try {
            pkgInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkgInfo != null) {
            ((TextView) view.findViewById(R.id.versionName)).setText("Version name: " + pkgInfo.versionName);
            ((TextView) view.findViewById(R.id.versionName)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
            ((TextView) view.findViewById(R.id.versionCode)).setText("Version code: " + String.valueOf(pkgInfo.versionCode));
            ((TextView) view.findViewById(R.id.versionCode)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        }

        // initialize components
        updateOnWifiButton = (CompoundButton) view.findViewById(R.id.updateOnWifiButton);
        // Reflects the stored Wi-Fi-only flag, false when it was never set. Each click writes the
        // new state at once.
        updateOnWifiButton.setChecked(prefs.getBoolean(PREFERENCE_KEY_ONLY_WIFI, false));
        updateOnWifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                setUpdateOnWifi(updateOnWifiButton.isChecked());
            }
        });

        languageSpinner = (Spinner) view.findViewById(R.id.language_spinner);

        addItemsOnSpinner();
        languageSpinner.setPrompt(LocalizationManager.getString("settings_choose_language_promt"));
        languageSpinner.clearFocus();
        languageSpinner.setFocusable(false);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position,
                    final long id) {
                // Example: the automatic callback after layout raises counter from 0 to 1. A later
                // user pick such as "Deutsch" then opens the confirmation dialog.
                if (counter > 0) {
                    String itemSelected = parentView.getItemAtPosition(position).toString();
                    changeLanguage(itemSelected, position);
                } else {
                    counter++;
                }
            }

            public void onNothingSelected(final AdapterView<?> parentView) {
                // leave it as it is
            }

        });

        // When favorites deletion is disabled, both delete rows and their separators are hidden
        // and no click listeners are attached.
        if (!FavoritesManager.getInstance(getActivity()).isDeleteFavoritesEnabled()) {
            view.findViewById(R.id.deletePlan).setVisibility(View.GONE);
            view.findViewById(R.id.linePlan).setVisibility(View.GONE);
            view.findViewById(R.id.deleteNotes).setVisibility(View.GONE);
            view.findViewById(R.id.lineNotes).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.deleteMyPlan).setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    showConfirmationMyPlanDialog().show();
                }
            });
            view.findViewById(R.id.deleteMyNotes).setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    showConfirmationMyNotesDialog().show();
                }
            });
        }

        Spinner themeSpinner = (Spinner) view.findViewById(R.id.theme_spinner);

        // Stored "kongress" selects index 1; "mk", a missing value or anything else selects index
        // 0.
        themeSpinner.setSelection("kongress".equals(prefs.getString("theme", null)) ? 1 : 0);

        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                // Skips the write only when index 0 is reported and the stored theme is "mk" or
                // absent, because absent counts as "mk". Example: nothing stored, index 0 → no
                // write; index 1 → "kongress" stored.
                if (!"mk".equals(prefs.getString("theme", "mk")) || arg2 != 0) {
                    android.content.SharedPreferences.Editor edit = EventsManager.getEventSharedPreferences(
                            SettingsFragment.this.getActivity()).edit();
                    edit.putString("theme", arg2 == 0 ? "mk" : "kongress");
                    edit.commit();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
            }
        });

        return view;
    }

    /**
     * Writes PREFERENCE_KEY_UPDATE synchronously through the shared preferences field.
     */
    protected void setAutoUpdate(final boolean checked) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PREFERENCE_KEY_UPDATE, checked);
        edit.commit();
    }

    protected void setUpdateOnWifi(final boolean checked) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PREFERENCE_KEY_ONLY_WIFI, checked);
        edit.commit();
    }

    protected void changeLanguage(final String itemSelected, final int position) {
        // The dialog is built on a Holo dialog theme wrapper instead of the plain activity
        // context.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        AlertDialog dialog = alertDialogBuilder
                .setTitle(LocalizationManager.getString("settings_change_language"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(LocalizationManager.getString("restart_app"))
                .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Yes records the accepted position and stores the chosen display name,
                        // e.g. "Deutsch", under PREFERENCE_KEY_LANGUAGE. It uses the dialog's own
                        // context and skips the write if that is unavailable.
                        pos = position;
                        if (dialog != null && dialog instanceof Dialog) {
                            Dialog d = (Dialog) dialog;
                            Context context = d.getContext();
                            if (context != null) {
                                SharedPreferences.Editor edit = EventsManager.getEventSharedPreferences(context).edit();
                                edit.putString(PREFERENCE_KEY_LANGUAGE, itemSelected);
                                edit.commit();
                            }
                        }
                    }
                }).setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Cancel resets counter so a selection callback caused by the revert is
                        // ignored, then moves the spinner back to the last confirmed position.
                        counter = 0;
                        languageSpinner.setSelection(pos, false);
                    }
                }).create();
        dialog.show();
    }

    private void addItemsOnSpinner() {

        List<String> list = new ArrayList<String>();
        SharedPreferences prefs = EventsManager.getEventSharedPreferences(getActivity());
        // The stored value is a spinner label, otherwise the system locale's display name,
        // lowercased. Example: "English (United States)" → "english…" puts English first;
        // "Deutsch" → "deutsch" puts Deutsch first. Values starting with "fr", and every other
        // value, get a fixed order.
        String lag = prefs.getString("selectedLanguage", getResources().getConfiguration().locale.getDisplayName()).toLowerCase();
        if (lag.startsWith("en")) {
            list.add("English");
            list.add("Deutsch");
        } else if (lag.startsWith("de")) {
            list.add("Deutsch");
            list.add("English");
        } else if (lag.startsWith("fr")) {
            list.add("Deutsch");
            list.add("English");
        } else {
            list.add("English");
            list.add("Deutsch");
        }

        languageSpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.simple_spinner_item, list));
    }

    /**
     * Returns the dialog without showing it; the click listener shows it. Yes triggers
     * deleteMyPlan, and cancel just closes it.
     */
    public Dialog showConfirmationMyPlanDialog() {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(LocalizationManager.getString("settings_delete_myplan_alert_title"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(LocalizationManager.getString("settings_delete_myplan_alert_message"))
                .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        deleteMyPlan();
                    }
                }).setNegativeButton(LocalizationManager.getString("cancel"), null).create();

        return dialog;
    }

    /**
     * Same pattern as the plan dialog, with yes calling deleteMyNotes.
     */
    public Dialog showConfirmationMyNotesDialog() {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(LocalizationManager.getString("settings_delete_mynotes_alert_title"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(LocalizationManager.getString("settings_delete_mynotes_alert_message"))
                .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        deleteMyNotes();
                    }
                }).setNegativeButton(LocalizationManager.getString("cancel"), null).create();

        return dialog;
    }

    /**
     * Deletes the favorites locally, calls SyncMyplanService to post the now empty plan, then
     * refreshes the shortcuts bar's favorites item.
     */
    protected void deleteMyPlan() {
        FavoritesManager.getInstance(getActivity()).deleteFavorites();
        SyncMyplanService.executePostMyPlanIfLoggedIn(getActivity());
        KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
    }

    /**
     * Unlike deleteMyPlan, this makes no SyncMyplanService call after clearing notes.
     */
    protected void deleteMyNotes() {
        NotesManager.getInstance(getActivity()).deleteNotes();
        KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, any code that still touches these fields fails with a NullPointerException
        // until onCreateView runs again.
        this.view = null;
        updateButton = null;
        updateOnWifiButton = null;
        languageSpinner = null;
    }

    @Override
    public void onResume() {
        // our title
        if (isTitleUpdateAllowed()) {
            getActivity().setTitle(LocalizationManager.getString("menu_section_general_settings"));
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(final ActionBarMenu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The home menu item is added only when this is not the KM app.
        if (!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }

    /**
     * Renders each spinner row with the event's colors. It keeps its own reference to the list
     * because getCustomView reads labels from it.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {
        List<String> list;

        public CustomSpinnerAdapter(final Context context, final int textViewResourceId, final List<String> objects) {
            super(context, textViewResourceId, objects);
            list = objects;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

            return getCustomView(position);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            return getCustomView(position);
        }

        /**
         * Inflates a new row on every call and ignores convertView. States are matched in the
         * order added, so pressed (secondary color) wins over focused, and both focused and
         * unpressed rows use the primary color.
         */
        public View getCustomView(final int position) {

            View view = View.inflate(getActivity(), R.layout.simple_spinner_item, null);

            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(
                    CurrentEventConfigurationProvider.getEventSecondaryColor()));
            states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(
                    CurrentEventConfigurationProvider.getEventPrimaryColor()));
            states.addState(new int[] {}, new ColorDrawable(CurrentEventConfigurationProvider.getEventPrimaryColor()));
            view.setBackgroundDrawable(states);

            TextView label = (TextView) view.findViewById(android.R.id.text1);
            label.setText(list.get(position));
            label.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
            return view;
        }
    }

}
