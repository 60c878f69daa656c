/*
 * Shows a sessions screen that puts a list child fragment in portrait, or a timetable child
 * fragment in any other orientation, into the sessionsContainer view. onActivityCreated and each
 * configuration change run the same switch. That switch builds each child once and reuses it
 * afterwards. Menu creation, menu item handling and the action bar decision go to whichever child
 * is in the container at that moment. In portrait, when the timetable screen is enabled, a help
 * overlay dialog appears until dismissDialog stores a shown flag in the event's shared
 * preferences.
 */
package com.meldavo.listview;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.widget.MegTextView;

public class SessionsViewFragment extends BaseFragment {

    /**
     * Built on the first switch to landscape and kept, so later rotations reuse the same instance.
     */
    SessionsTimetableFragment sessionsTimetableFragment;

    /**
     * Built on the first switch to portrait and kept; it copies this fragment's title and
     * parameters only at that moment.
     */
    SessionsListViewFragment sessionsListViewFragment;

    String meglink;

    /**
     * Help overlay; stays null until showHelpOverLay runs.
     */
    Dialog dialog = null;
    
    String query = null;
    
    String title = null;
    
    /**
     * Fields are set directly rather than through arguments; saveInstanceState keeps them for a
     * fragment restored by the system.
     */
    public static SessionsViewFragment newInstance(String megLink, String query) {

        SessionsViewFragment sublistViewFragment = new SessionsViewFragment();
        sublistViewFragment.meglink = megLink;
        sublistViewFragment.query = query;
        sublistViewFragment.setLayout(R.layout.sessions_view_fragment);
        // A fragment recreated by the system skips this factory, so restoreInstanceState sets the
        // layout and fields again.
        sublistViewFragment.setFragmentMegLink(megLink);
        return sublistViewFragment;
    }
    
    @Override
    protected int getFragmentOrientation() {
        // Landscape only when the event enables the timetable screen; otherwise portrait.
        return CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picks the first child through the same path a rotation takes.
        onConfigurationChanged(getResources().getConfiguration());

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait gets the list; landscape and an undefined orientation both get the
        // timetable.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (sessionsListViewFragment == null) {
                sessionsListViewFragment = SessionsListViewFragment.newInstance(true, meglink, query);
                sessionsListViewFragment.setEmptyListText(this.getEmptyListText());
                // title is read here only once; a later setTitle call does not reach a list
                // fragment that already exists.
                sessionsListViewFragment.setTitle(this.title);
                sessionsListViewFragment.setTitleUpdateAllowed(true);
                sessionsListViewFragment.setParameters(getParameters());
                // getParameters() must be non-null by now, or this throws a NullPointerException.
                sessionsListViewFragment.setTracksQuery(getParameters().getString("tracksQuery"));
                sessionsListViewFragment.setEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
            }
            
            // The timetable hides the action bar, so the list shows it on each return to portrait.
            getActionBar(getActivity()).show();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.sessionsContainer, sessionsListViewFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Allowing state loss keeps the commit from throwing if it runs after the activity
            // saved its state; the swap may then be lost on restore.
            transaction.commitAllowingStateLoss();

            // Show overlay only once
            SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(getActivity());
            // Example: on the first portrait entry the flag is false, so the overlay shows. A tap
            // calls dismissDialog, which sets the flag, and later entries skip it. While the flag
            // stays false, each portrait entry builds a new Dialog.
            if (!sharedPref.getBoolean("sessions_overlay_displayed", false) && CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()) {
                showHelpOverLay();
                if (dialog != null && !dialog.isShowing()) { 
                    dialog.show();
                }
            }

        } else {
          
            // Logged on each pass through this branch, including the first layout and every
            // rotation to landscape.
            LoggingUtils.logInAnalytics("viewed_sessions_timeplan|");
            if (dialog != null && dialog.isShowing()) {
                // Going through dismissDialog also sets the shown flag, so an overlay cut short by
                // rotation does not come back.
                dismissDialog();
            }
            
            if (sessionsTimetableFragment == null) {
                sessionsTimetableFragment = SessionsTimetableFragment.newInstance();
                // The action bar is hidden only when the timetable is first created; returning to
                // portrait shows it again.
                getActionBar(getActivity()).hide();
                sessionsTimetableFragment.setParameters(getParameters());
                sessionsTimetableFragment.setTitleUpdateAllowed(false);
                sessionsTimetableFragment.setTracksQuery(getParameters().getString("tracksQuery"));

            }
            
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.sessionsContainer, sessionsTimetableFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        // The container holds whichever child the last transaction placed there; if it is empty,
        // the menu is left untouched.
        BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        if (baseFragment != null) {
            baseFragment.onCreateOptionsMenu(menu, inflater);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no child in the container, the base class decides.
        BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        if (baseFragment != null) {
            return baseFragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean shouldDisplayActionBar() {
        BaseFragment baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        if (baseFragment != null) {
            return baseFragment.shouldDisplayActionBar();
        }
        return super.shouldDisplayActionBar();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        

    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Only these three strings are saved; the child fragments are rebuilt lazily after a
        // restore.
        super.saveInstanceState(outState);
        outState.putString("meglink", meglink);
        outState.putString("query", query);
        outState.putString("title", title);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // newInstance set the layout, and a system-recreated instance never ran it, so it is
            // set again here.
            setLayout(R.layout.sessions_view_fragment);
            meglink = savedInstanceState.getString("meglink");
            query = savedInstanceState.getString("query");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void setTitle(String title) {
        // Only stored; it is applied when the list child is first created.
        this.title = title;
    }

    private void showHelpOverLay() {

        // A translucent theme with no title bar lets the overlay lie over the sessions content.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.sessions_list_overlay);
        RelativeLayout overlayLayout = (RelativeLayout) dialog.findViewById(R.id.sessions_overlay_layout);
        // A tap anywhere on the overlay dismisses it and marks it as shown.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();

            }
        });

        MegTextView sessions_overlay_text = (MegTextView)dialog.findViewById(R.id.sessions_overlay_text);
        sessions_overlay_text.setText(LocalizationManager.getString("sessions_overlay_text"));

    }

    /**
     * Requires dialog to be non-null, which holds for both internal callers. The flag is written
     * with commit() before the dialog closes, so the shown state is stored even if dismissal
     * fails.
     */
    public void dismissDialog() {
        SharedPreferences sharedPref = EventsManager.getEventSharedPreferences(this.getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("sessions_overlay_displayed", true);
        editor.commit();

        dialog.dismiss();

    }

}
