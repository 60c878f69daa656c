/*
 * Edits the note attached to one database item, identified by an alias string and a UUID.
 * newNotesEditor packs the item's details into a Bundle and picks the layout based on isKMApp.
 * onCreateView reads that Bundle, loads the stored note unless restored text is already present,
 * and fills the fields. In isKMApp mode an in-layout bar with cancel, delete, edit and save
 * switches between viewing and editing. Otherwise an options menu offers save, cancel and delete.
 * Leaving compares the field text with the stored note and asks whether to save or discard when
 * they differ. Saving writes the note through NotesManager, or removes it when both fields are
 * empty. extras must be set before onCreateView runs, either by setExtras or by
 * restoreInstanceState.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.Note;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.ActionBarUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.Utils;

/**
 * Fragment for adding and editing a note on an item.
 */
public class NoteFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    // key used to keep track of which entity was used when launching this fragment to add a note.
    public static final String ENTITY_STRING = "entityString";
    // key used to keep track of the Uri (as string) of the entity we're adding this note for.
    public static final String ENTITY_URI_AS_STRING = "entityUriString";

    /**
     * Carries the keys written by newNotesEditor and is saved whole in the instance state.
     */
    private Bundle extras;
    /**
     * Item UUID, copied from extras in onCreateView and used for lookups, logging and deletion.
     */
    private String uuid;
    /**
     * Alias in string form. It is turned back into a DatabaseEntityAliases value before each
     * NotesManager call.
     */
    private String alias;
    /**
     * Holds text restored from saved state or loaded from the stored note, or null when neither is
     * available.
     */
    private String noteTitleText;
    private String noteBodyText;

    /**
     * The subject is the current event's NAME and is left out when there is no current event. The
     * alias is stored both as its string form and as its content URI string.
     */
    public static BaseFragment newNotesEditor(FragmentActivity activity, String uuid, String title, DatabaseEntityAliases alias) {

        Bundle extras = new Bundle();

        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            ContentValues eventCV = event.getSelectedEvent(activity);
            extras.putString(Intent.EXTRA_SUBJECT, eventCV.getAsString(EntityColumns.NAME));
        }
        extras.putString(Intent.EXTRA_TEXT, title);
        extras.putString(ENTITY_STRING, alias.toString());
        extras.putString(ENTITY_URI_AS_STRING, DatabaseUtils.getContentUri(alias).toString());
        extras.putString(Intent.EXTRA_UID, uuid);

        NoteFragment fragment = new NoteFragment();
        fragment.setExtras(extras);
        // The layout is chosen once here. It survives recreation through the "layout" key in the
        // saved state.
        fragment.setLayout(getLayoutId());

        return fragment;

    }


    @Override
    public void onStart() {
        super.onStart();

        if (EventsManager.getInstance().isKMApp()) {

            // The keyboard opens on its own only for an empty note. It targets the title field,
            // which is used only in this mode.
            if (TextUtils.isEmpty(noteTitleText) && TextUtils.isEmpty(noteBodyText)) {
                focusAndShowKeyboard();
            }
        }

        LoggingUtils.logViewInGA("Note screen");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // extras must already be non-null, because it is read right below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        uuid = extras.getString(Intent.EXTRA_UID);
        alias = extras.getString(ENTITY_STRING);

        // pad the top of the view by the status bar height
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above, the top padding equals the status bar height so content starts
            // below it.
            view.setPadding(0, ActionBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }

        TextView textView = (TextView) view.findViewById(R.id.subject);
        textView.setText(extras.getString(Intent.EXTRA_TEXT));

        EditText noteEditBox = (EditText)view.findViewById(R.id.note);
        noteEditBox.setHint(LocalizationManager.getString("note_placeholder"));

        // look up an existing note for this item
        DatabaseEntityAliases dbAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
        // Returns null when the item has no note yet.
        Note note = NotesManager.getInstance(getActivity()).getNoteForItem(dbAlias, uuid);
        // use the stored note unless text was restored from the saved state
        if (noteBodyText == null && note != null) {
            noteTitleText = note.getTitle();
            noteBodyText = note.getBody();
        }
        // Focus is cleared before the text is set, so no focus change is triggered while the field
        // is filled.
        noteEditBox.clearFocus();
        noteEditBox.setText(noteBodyText);
        // onKey routes a released Back key to onBackPressed.
        noteEditBox.setOnKeyListener(this);

        if (EventsManager.getInstance().isKMApp()) {
            EditText noteTitleEditBox = (EditText) view.findViewById(R.id.note_title);

            noteTitleEditBox.setHint(LocalizationManager.getString("note_title_placeholder"));

            noteTitleEditBox.setText(noteTitleText);

            noteTitleEditBox.setOnKeyListener(this);
            hideNavigationUI();

            // The stored note, which may be null, decides whether the bar opens in view mode or
            // edit mode.
            configureFakeActionBar(view, note);

        } else {
            // Outside isKMApp mode there is no view mode, so the body field takes focus at once.
            view.findViewById(R.id.note).requestFocus();
        }

        return view;
    }


    /**
     * Returns true when the body or title differs from the stored note and the save-or-discard
     * dialog was shown. A null stored body never equals the text, so for a new note this is always
     * true. The title is compared only when the title field exists.
     */
    public boolean onBackPressed() {
        boolean notesHaveChanged = false;

        String uuid = extras.getString(Intent.EXTRA_UID);
        DatabaseEntityAliases dbAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
        // Null when no note is stored, and a null body never equals the field text.
        String content = NotesManager.getInstance(getActivity()).getNoteBodyForItem(dbAlias, uuid);
        if (getView() != null && getView().findViewById(R.id.note) != null) {
            EditText notesEditBox = (EditText)getView().findViewById(R.id.note);
            // Null when the layout has no title field, and then only the body is compared.
            EditText noteTitleEditBox = (EditText)getView().findViewById(R.id.note_title);
            Note note = NotesManager.getInstance(getActivity()).getNoteForItem(dbAlias, uuid);
            // A missing title becomes "". For example, a stored null title with an empty field
            // gives "".equals(""), which counts as no change.
            String title = (note == null || note.getTitle() == null) ? "" : note.getTitle();
            if (!notesEditBox.getText().toString().equals(content)
                    || (noteTitleEditBox != null && !noteTitleEditBox.getText().toString().equals(title))) {
                // Returning true lets onKey consume the key while the dialog is open.
                showDialog(1);
                notesHaveChanged = true;
            }
        }
        return notesHaveChanged;
    }

    private void showDialog(int id) {

        // id 1 is the save-or-discard prompt and id 2 is the delete confirmation. Any other id
        // shows nothing.
        if (id == 1) {

            ContextThemeWrapper context = new ContextThemeWrapper(
                    getActivity(),
                    android.R.style.Theme_Holo_Dialog_NoActionBar);
            AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(context);

            AlertDialog alertDialog = alertDialogBuilder
                    .setMessage(LocalizationManager.getString("save_before_exit"))
                    .setPositiveButton(LocalizationManager.getString("save"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Both "save" and "discard" leave the screen. Only "save" writes
                            // anything.
                            save();
                            getFragmentManager().popBackStack();

                        }

                    })
                    .setNegativeButton(LocalizationManager.getString("discard"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            EditText notesEditBox = (EditText) getView().findViewById(R.id.note);
                            // Discarding just hides the keyboard before popping, and the stored
                            // note stays unchanged.
                            Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());

                            getFragmentManager().popBackStack();

                        }
                    }).create();

            alertDialog.show();

        } else if (id == 2) {

            ContextThemeWrapper context = new ContextThemeWrapper(
                    getActivity(),
                    android.R.style.Theme_Holo_Dialog_NoActionBar);
            AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(context);

            AlertDialog alertDialog = alertDialogBuilder
                    .setMessage(LocalizationManager.getString("settings_delete_mynotes_alert_title"))
                    .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletion is logged, then the note is removed and the editor closes.
                            LoggingUtils.logInAnalytics("delete_note|");
                            LoggingUtils.logEventInGA("Note screen", "Delete", "(" + alias + ") " + uuid);
                            DatabaseEntityAliases dbAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
                            NotesManager.getInstance(getActivity()).removeNoteForItem(dbAlias, uuid);

                            getFragmentManager().popBackStack();

                        }

                    })
                    .setNegativeButton(LocalizationManager.getString("no"), new DialogInterface.OnClickListener() {
                        // "No" only closes the dialog and keeps the editor open.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();

            alertDialog.show();

        }

        return;

    }


    /**
     * Requires the view to exist, because both fields are read from it.
     */
    private void save() {

        LoggingUtils.logInAnalytics("saved_note|meglink://" + alias + "/" + extras.getString(Intent.EXTRA_UID));

        LoggingUtils.logEventInGA("Note screen", "Save", "(" + alias + ") " + uuid);

        EditText noteTitleBox = (EditText)getView().findViewById(R.id.note_title);
        EditText notesEditBox = (EditText)getView().findViewById(R.id.note);
        Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());

        // The title stays null when the layout has no title field.
        String noteTitle = null;
        if (noteTitleBox != null) {
            noteTitle = noteTitleBox.getText().toString();
        }
        String noteBody = notesEditBox.getText().toString();
        String uuid = extras.getString(Intent.EXTRA_UID);

        DatabaseEntityAliases dbAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);

        // don't save empty notes - just remove it if it exists
        if (noteBody.length() > 0 || (noteTitle != null && noteTitle.length() > 0)) {
            NotesManager.getInstance(getActivity()).addNoteForItem(dbAlias, uuid, noteTitle, noteBody);
        } else {
            NotesManager.getInstance(getActivity()).removeNoteForItem(dbAlias, uuid);
        }

        // Refreshes the favourites item of the shortcuts bar after the notes change.
        KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
    }


    public void setExtras(Bundle extras) {
        this.extras = extras;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Back on ACTION_UP is handled. Short-circuiting means onBackPressed is not called on
        // ACTION_DOWN. The key is consumed only when the change dialog was shown.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) && onBackPressed();
    }


    @Override
    public void saveInstanceState(Bundle outState) {

        // Requires a live view. The title field may be null and is then left out of the state.
        EditText notesEditBox = (EditText)getView().findViewById(R.id.note);
        EditText noteTitleEditBox = (EditText)getView().findViewById(R.id.note_title);

        super.saveInstanceState(outState);

        outState.putBundle("extras", extras);
        outState.putInt("layout", getLayout());
        if (noteTitleEditBox != null) {
            outState.putString("note_title", noteTitleEditBox.getText().toString());
        }
        outState.putString("text", notesEditBox.getText().toString());
    }


    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring these fields before onCreateView makes the typed text win over the stored
            // note, because a non-null noteBodyText skips the lookup result.
            extras = savedInstanceState.getBundle("extras");
            setLayout(savedInstanceState.getInt("layout"));
            noteTitleText = savedInstanceState.getString("note_title");
            noteBodyText = savedInstanceState.getString("text");
        }
    }


    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {

        // The menu is built only outside isKMApp mode, where there is no in-layout bar.
        if (!EventsManager.getInstance().isKMApp()) {
            menu.add(0, R.id.edit_query, 0, LocalizationManager.getString("save"))
                    .setIcon(R.drawable.action_done)
                    .setTitle(LocalizationManager.getString("save"))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(1, R.id.cancel_button, 1, LocalizationManager.getString("cancel"))
                    .setIcon(R.drawable.action_cancel)
                    .setTitle(LocalizationManager.getString("cancel"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            // Show "delete" only if the note has content
            if (!TextUtils.isEmpty(noteBodyText) || !TextUtils.isEmpty(noteTitleText)) {
                menu.add(2, R.id.deleteMyNotes, 2, LocalizationManager.getString("settings_delete_button"))
                        .setIcon(R.drawable.action_delete)
                        .setTitle(LocalizationManager.getString("settings_delete_button"))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unknown items are passed to the base class.
        boolean actionPerformed;

        if (item.getItemId() == R.id.cancel_button) {
            cancelAction();
            actionPerformed = true;
        } else if (item.getItemId() == R.id.edit_query) {
            saveAction();
            actionPerformed = true;
        } else if (item.getItemId() == R.id.deleteMyNotes) {
            deleteAction();
            actionPerformed = true;
        } else {
            actionPerformed = super.onOptionsItemSelected(item);
        }

        return actionPerformed;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hiding here and showing again in onPause keeps the navigation UI hidden only while the
        // editor is in the foreground.
        if (EventsManager.getInstance().isKMApp()) {
            hideNavigationUI();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        if (EventsManager.getInstance().isKMApp()) {
            showNavigationUI();
        }

    }


    /**
     * Both isKMApp branches of this class rely on the views of the layout chosen here.
     */
    private static int getLayoutId() {

        return EventsManager.getInstance().isKMApp() ? R.layout.km_notes_fragment : R.layout.notes_fragment;

    }


    ////////////
    // KM CODE


    private void configureFakeActionBar(View view, Note note) {

        RelativeLayout fakeActionBar = (RelativeLayout)view.findViewById(R.id.fake_action_bar);

        // The event colour is handed to each bar element along with its icon and localization key.
        int eventColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

        // cancel
        configureActionBarElement(fakeActionBar, R.id.cancel, R.id.cancel_icon, R.drawable.km_cancel_note_icon, R.id.cancel_text, "dismiss", eventColor);
        fakeActionBar.findViewById(R.id.cancel).setOnClickListener(this);

        // delete
        configureActionBarElement(fakeActionBar, R.id.delete, R.id.delete_icon, R.drawable.km_delete_note_icon, R.id.delete_text, "settings_delete_button", eventColor);
        fakeActionBar.findViewById(R.id.delete).setOnClickListener(this);

        // edit
        configureActionBarElement(fakeActionBar, R.id.edit, R.id.edit_icon, R.drawable.km_edit_note_icon, R.id.edit_text, "edit", eventColor);
        fakeActionBar.findViewById(R.id.edit).setOnClickListener(this);

        // save
        configureActionBarElement(fakeActionBar, R.id.save, R.id.save_icon, R.drawable.km_save_note_icon, R.id.save_text, "save", eventColor);
        fakeActionBar.findViewById(R.id.save).setOnClickListener(this);

        // show save and focus title only if this is a new note
        if (note == null || (TextUtils.isEmpty(note.getTitle()) && TextUtils.isEmpty(note.getBody()))) {

            // A new or empty note starts in edit mode: delete and edit are hidden, save stays, and
            // the title takes focus.
            view.findViewById(R.id.delete).setVisibility(View.GONE);
            view.findViewById(R.id.edit).setVisibility(View.GONE);
            view.findViewById(R.id.note_title).requestFocus();

        } else {
            // An existing note starts in view mode with cancel, delete and edit.
            view.findViewById(R.id.save).setVisibility(View.GONE);
        }

        // switch to edit mode when the title or body gets focus
        EditText noteTitleEditBox = (EditText) view.findViewById(R.id.note_title);
        EditText noteEditBox = (EditText) view.findViewById(R.id.note);

        // Focus on either field moves the bar into edit mode through onFocusChange.
        noteTitleEditBox.setOnFocusChangeListener(this);
        noteEditBox.setOnFocusChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        // The ids here are the in-layout bar buttons. Edit also focuses the title and opens the
        // keyboard.
        int id = v.getId();

        if (id == R.id.cancel) {

            cancelAction();

        } else if (id == R.id.delete) {

            deleteAction();

        } else if (id == R.id.edit) {

            startEditMode();
            focusAndShowKeyboard();

        } else if (id == R.id.save) {

            saveAction();
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Losing focus does not return to view mode.
        if (hasFocus) {
            startEditMode();
        }
    }


    private void cancelAction() {

        Note note = NotesManager.getInstance(getActivity()).getNoteForItem(DatabaseEntityHelper.resolveToDatabaseEntity(alias), uuid);
        EditText notesEditBox = (EditText) getView().findViewById(R.id.note);
        EditText noteTitleEditBox = (EditText) getView().findViewById(R.id.note_title);

        // Unlike onBackPressed, a missing note counts as "", so a new note with both fields empty
        // closes without a dialog.
        String title = note == null ? "" : note.getTitle();
        String body = note == null ? "" : note.getBody();

        if (notesEditBox.getText().toString().equals(body)
                && (noteTitleEditBox == null || noteTitleEditBox.getText().toString().equals(title))) {
            Utils.hideKeyBoard(getActivity(), notesEditBox.getWindowToken());
            getFragmentManager().popBackStack();
        }  else {
            showDialog(1);
        }
    }


    private void deleteAction() {
        // Nothing is removed until the user confirms in dialog 2.
        showDialog(2);
    }


    private void saveAction() {
        // Saves without asking, then closes the editor.
        save();
        getFragmentManager().popBackStack();
    }


    private void startEditMode() {

        // hide edit and delete, show save
        getView().findViewById(R.id.edit).setVisibility(View.GONE);
        getView().findViewById(R.id.delete).setVisibility(View.GONE);
        getView().findViewById(R.id.save).setVisibility(View.VISIBLE);
    }


    private void focusAndShowKeyboard() {
        // Needs a title field, which this class looks up only in isKMApp mode.
        final EditText edittext = (EditText)getView().findViewById(R.id.note_title);
        edittext.requestFocus();
        Utils.showKeyBoard(getActivity(), edittext);
    }
}
