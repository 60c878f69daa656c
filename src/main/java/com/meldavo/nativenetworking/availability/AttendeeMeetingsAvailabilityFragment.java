/*
 * Shows the logged attendee's meeting availability as day sections of time slots inside an action
 * mode, and sends the blocked slots to the server when the user confirms. On creation it asks
 * NativeNetworkingManager for the attendee's times, and the answer comes back as a broadcast that
 * broadcastReceiver parses into per-day slot lists and a blocked-times list before the list view
 * is rebuilt. The blocked list is snapshotted at parse time so that Cancel or Done can tell
 * whether anything changed. Saving runs an AttendeeMeetingsAvailabilityUpdateTask whose result
 * also arrives by broadcast. Finishing the action mode, by any path, closes the screen through
 * onDestroyActionMode.
 */
package com.meldavo.nativenetworking.availability;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.detailview.DetailViewFloatingGroupExpandableListView;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegProcessDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ActionMode callback, so the action mode's Cancel and Done items drive saving and
 * leaving. Acts as the group click listener so that day sections can't be collapsed.
 */
public class AttendeeMeetingsAvailabilityFragment extends BaseFragment implements ActionMode.Callback, ExpandableListView.OnGroupClickListener {

    /**
     * Slots keyed by the day they fall on, in milliseconds. It stays empty until a fetch is
     * parsed, and parsing then replaces it with a TreeMap so that days iterate in ascending order.
     */
    Map<Long, ArrayList<AvailableTime>> availableTimesIntervalsOrdered = new HashMap<Long, ArrayList<AvailableTime>>();
    AttendeeMeetingsAvailabilityAdapter availableTimesAdapter;

    DetailViewWrapperExpandableListAdapter wrapperAdapter;

    private ActionMode actionMode;
    View rootView;
    TextView txtSelectAvailability;
    Attendee attendee;
    private boolean showAttendeesList;
    private String redirectMeglink;
    private boolean attendeeAvailabilityModified;
    private boolean isConnected;
    private LinearLayout layoutNotConnected;

    /**
     * Blocked spans as sent by the server, one entry per span. The same instance is handed to
     * every day section adapter and to the update task, and oldBlockedTimesList is the copy taken
     * at parse time that change detection compares against.
     */
    ArrayList<AvailableTime> blockedTimesList = new ArrayList<AvailableTime>();
    ArrayList<AvailableTime> oldBlockedTimesList = new ArrayList<AvailableTime>();

    DetailViewFloatingGroupExpandableListView listView;
    String fetchedAttendeeAvailableTimes;
    MegProcessDialog sendAttendeeAvailableMeetingTimesProgress;
    ProgressBar fetchAttendeeAvailableMeetingTimesProgressBar;

    AttendeeMeetingsAvailabilityUpdateTask attendeeAvailableMeetingTimesUpdateTask;

    // Tells whether the receivers are currently registered with the activity
    private boolean receiversRegistered = false;

    /**
     * Handles the fetch and update results from the networking layer. The progress bar is hidden
     * for every action this receiver is registered for, including failures.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            fetchAttendeeAvailableMeetingTimesProgressBar.setVisibility(View.GONE);

            if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER")) {
                fetchedAttendeeAvailableTimes = intent.getStringExtra("BROADCAST_PARAM_RESULT");

                // An empty result leaves the current lists and views untouched.
                if (!TextUtils.isEmpty(fetchedAttendeeAvailableTimes)) {
                    parseFetchedAttendeeAvailableTimes();
                    initializeAndUpdateViews();
                }

            } else if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE")) {
                Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_fetch_failed"), Toast.LENGTH_SHORT).show();
                // Ending the action mode triggers onDestroyActionMode, which closes this screen.
                removeActionMode();
            } else if (intent.getAction().equals("BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED")) {
                if (sendAttendeeAvailableMeetingTimesProgress.isLoadingDialogShowing()) {
                    sendAttendeeAvailableMeetingTimesProgress.dismissLoadingDialog();
                }
                // Set by the update task. A null extra would make the switch below throw.
                NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult result = (NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

                switch (result) {
                    case Succeeded:
                        Toast.makeText(getActivity(), LocalizationManager.getString("availability_status_message_success"), Toast.LENGTH_SHORT).show();
                        removeActionMode();
                        break;
                    case Invalid:
                        Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"), Toast.LENGTH_LONG).show();
                        // An invalid result clears the session token as well as closing the
                        // screen, so the next networking call can't reuse it.
                        NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
                        removeActionMode();
                        break;
                    case RequestFailed:
                        // A failed request leaves the action mode open, so the user keeps their
                        // edits and can press Done again.
                        Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handledNetworkStateChange();
        }
    };

    /**
     * Sets the options straight on the new instance and captures the logged attendee at creation
     * time. showAttendeesList and redirectMeglink decide where closeAvailableMeetingTimesFragment
     * navigates afterwards.
     */
    public static AttendeeMeetingsAvailabilityFragment newInstance(boolean showAttendeesList, String redirectMeglink) {
        AttendeeMeetingsAvailabilityFragment fragment = new AttendeeMeetingsAvailabilityFragment();
        fragment.showAttendeesList = showAttendeesList;
        fragment.redirectMeglink = redirectMeglink;
        fragment.attendee = EventsManager.getInstance().getLoggedAttendee();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Locks the navigation drawer while this screen is shown.
        // closeAvailableMeetingTimesFragment unlocks it again.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The fetch result is delivered asynchronously to broadcastReceiver, not returned here.
        fetchAttendeeAvailableMeetingTimes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nn_meetings_availability_layout, container, false);
        // The null check stops a second action mode from starting if the view is recreated while
        // one is already active.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(this);
        }

        sendAttendeeAvailableMeetingTimesProgress = new MegProcessDialog(getActivity());
        // Not cancelable, so the user can't act while an update is running. The dialog is
        // dismissed only when the update-finished broadcast arrives.
        sendAttendeeAvailableMeetingTimesProgress.setLoadingDialogCancelable(false);

        layoutNotConnected = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
        TextView txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
        fetchAttendeeAvailableMeetingTimesProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The first build runs before any fetch result exists, so it shows only the untitled
        // header section.
        initializeAndUpdateViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        hideNavigationUI();
        // The receivers are only registered from here on. The receiversRegistered flag makes later
        // resumes do nothing.
        registerBroadcastReceivers();

        // Starts from the current network state, because a state change broadcast may have been
        // missed while paused. Any state other than Offline counts as connected here.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        } else {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showNavigationUI();

        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than onPause, so fetch and update results are still
        // received while the fragment is paused.
        unregisterBroadcastReceivers();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so ExpandableListView never collapses a day section.
        return true;
    }

    /**
     * Builds fresh adapters and replaces the list's adapter each time it is called, so it can be
     * rerun after every fetch. Group 0 is always an untitled section with no times. Day groups
     * start at index 1, and every group is expanded at the end.
     */
    private void initializeAndUpdateViews() {
        availableTimesAdapter = new AttendeeMeetingsAvailabilityAdapter(getActivity());
        wrapperAdapter = new DetailViewWrapperExpandableListAdapter(availableTimesAdapter);

        listView = (DetailViewFloatingGroupExpandableListView) rootView.findViewById(R.id.available_times_list);
        listView.setCacheColorHint(0);

        listView.setAdapter(wrapperAdapter);
        listView.setFastScrollEnabled(true);
        listView.setOnGroupClickListener(this);
        listView.setItemsCanFocus(false);
        listView.setOnAdsTitleBarListener(getAdsTitleBarListener());
        listView.setContext(getActivity());

        MeetingsAvailabilityGridViewSectionAdapter textSectionAdapter = new MeetingsAvailabilityGridViewSectionAdapter(getActivity(), null, null);
        textSectionAdapter.setSectionTitle(null);
        availableTimesAdapter.addGroup(0, textSectionAdapter);
        availableTimesAdapter.notifyDataSetChanged();

        updateAvailableTimesAdapter();

        for (int i = 0; i < availableTimesAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Adds one titled section per day that has slots, in the map's key order. A TreeMap gives
     * chronological order, and days with empty lists are skipped without using up a group index.
     */
    private void updateAvailableTimesAdapter() {
        int counter = 1;
        for (Map.Entry<Long, ArrayList<AvailableTime>> entry : availableTimesIntervalsOrdered.entrySet()) {
            long dayInMillis = entry.getKey();
            ArrayList<AvailableTime> availableTimesList = entry.getValue();

            if (availableTimesList.size() > 0) {
                MeetingsAvailabilityGridViewSectionAdapter gridViewSectionAdapterDay = new MeetingsAvailabilityGridViewSectionAdapter(getActivity(), availableTimesList, blockedTimesList);
                gridViewSectionAdapterDay.setSectionTitle(DateTimeUtils.getFormattedDate(getActivity(), dayInMillis));
                availableTimesAdapter.addGroup(counter, gridViewSectionAdapterDay);
                availableTimesAdapter.notifyDataSetChanged();
                counter++;
            }
        }
    }

    /**
     * Reads the "availability" object and fills both the per-day slots and the blocked list. If
     * "availability" is missing, the JSONException is caught and the previous state is kept.
     */
    private void parseFetchedAttendeeAvailableTimes() {
        try {
            JSONObject loggedAttendeeAvailableTimes = new JSONObject(fetchedAttendeeAvailableTimes);
            JSONObject availability = (JSONObject) loggedAttendeeAvailableTimes.get("availability");

            if (availability.has("event_time_spans")) {
                JSONArray eventTimeSpans = availability.getJSONArray("event_time_spans");

                ArrayList<AvailableTime> eventTimesList = getAvailableTimesListFromJson(eventTimeSpans);
                saveAvailableTimesInHashMap(eventTimesList);
            }

            if (availability.has("blocked_time_spans")) {
                JSONArray blockedTimeSpans = availability.getJSONArray("blocked_time_spans");

                // The snapshot copy is taken from the freshly parsed list, so a new fetch resets
                // the baseline for isAttendeeAvailabilityModified.
                blockedTimesList = getBlockedTimesListFromJson(blockedTimeSpans);
                oldBlockedTimesList = new ArrayList<AvailableTime>(blockedTimesList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server times are in seconds and are converted to milliseconds. Each span is cut into
     * interval-sized slots, and all slots from all spans are sorted by start time. A JSONException
     * partway through stops the loop but keeps and sorts the slots already produced.
     */
    private ArrayList<AvailableTime> getAvailableTimesListFromJson(JSONArray timesJsonArray) {
        ArrayList<AvailableTime> halfAvailableTimesList = new ArrayList<AvailableTime>();

        try {
            for (int i = 0; i < timesJsonArray.length(); i++) {
                String startTime = timesJsonArray.getJSONObject(i).getString("start_time");
                long startTimeMillis = Long.parseLong(startTime) * 1000;

                String endTime = timesJsonArray.getJSONObject(i).getString("end_time");
                long endTimeMillis = Long.parseLong(endTime) * 1000;

                // A span without "interval" keeps 0, and divideTimesInIntervals then adds no slots
                // for it.
                int interval = 0;
                if (timesJsonArray.getJSONObject(i).has("interval")) {
                    String intervalString = timesJsonArray.getJSONObject(i).getString("interval");
                    interval = Integer.parseInt(intervalString);
                }

                divideTimesInIntervals(startTimeMillis, endTimeMillis, interval, halfAvailableTimesList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Collections.sort(halfAvailableTimesList, new AvailableTimesComparator());
        return halfAvailableTimesList;
    }

    /**
     * The interval is in seconds. For example, a span from 9:00 to 10:00 with interval 1800 gives
     * 9:00–9:30 and 9:30–10:00, and the loop stops once the slot end reaches 10:00. An end of
     * 10:15 would add a third slot, 10:00–10:30, because the check uses the previous slot's end.
     */
    private void divideTimesInIntervals(long startTimeMillis, long endTimeMillis, int interval, ArrayList<AvailableTime> halfAvailableTimesList) {
        // A non-positive interval would never advance past the end time
        if (interval <= 0) {
            return;
        }
        long newEndTimeMillis = 0;
        while (endTimeMillis > newEndTimeMillis) {
            // Calendar.add is applied on the start instant in the default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTimeMillis);
            calendar.add(Calendar.SECOND, interval);
            newEndTimeMillis = calendar.getTimeInMillis();

            AvailableTime newAvailableTime = new AvailableTime(getActivity(), startTimeMillis, newEndTimeMillis, interval);
            halfAvailableTimesList.add(newAvailableTime);

            startTimeMillis = newEndTimeMillis;
        }
    }

    /**
     * Orders by start time only. Slots with equal starts keep their relative order, because
     * Collections.sort is stable.
     */
    private class AvailableTimesComparator implements Comparator<AvailableTime> {

        @Override
        public int compare(AvailableTime availableTime, AvailableTime availableTime2) {
            Long availableTimeStartmillis1 = availableTime.getStartTimeMillis();
            Long availableTimeStartmillis2 = availableTime2.getStartTimeMillis();
            return availableTimeStartmillis1.compareTo(availableTimeStartmillis2);
        }
    }

    /**
     * Unlike the available times, blocked spans are not subdivided. Each JSON entry becomes
     * exactly one AvailableTime that keeps its interval, 0 if absent.
     */
    private ArrayList<AvailableTime> getBlockedTimesListFromJson(JSONArray timesJsonArray) {
        ArrayList<AvailableTime> listToSaveAvailableTimes = new ArrayList<AvailableTime>();

        try {
            for (int i = 0; i < timesJsonArray.length(); i++) {
                String startTime = timesJsonArray.getJSONObject(i).getString("start_time");
                String endTime = timesJsonArray.getJSONObject(i).getString("end_time");
                int interval = 0;
                if (timesJsonArray.getJSONObject(i).has("interval")) {
                    String intervalString = timesJsonArray.getJSONObject(i).getString("interval");
                    interval = Integer.parseInt(intervalString);
                }

                AvailableTime availableTime = new AvailableTime(getActivity(), Long.parseLong(startTime) * 1000, Long.parseLong(endTime) * 1000, interval);
                listToSaveAvailableTimes.add(availableTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listToSaveAvailableTimes;
    }

    /**
     * Groups the slots by getDayInMillis. Because the input is already sorted, each day's list
     * stays sorted: slots at 9:00 and 14:00 on one day and 9:00 the next give two keys with two
     * and one entries. The final TreeMap copy orders the days ascending.
     */
    private void saveAvailableTimesInHashMap(ArrayList<AvailableTime> timesList) {
        HashMap<Long, ArrayList<AvailableTime>> availableTimesIntervalsHash = new HashMap<Long, ArrayList<AvailableTime>>();

        for (AvailableTime time : timesList) {
            long dayInMillis = time.getDayInMillis();

            if (availableTimesIntervalsHash.keySet().contains(dayInMillis)) {
                availableTimesIntervalsHash.get(dayInMillis).add(time);
            } else {
                availableTimesIntervalsHash.put(dayInMillis, new ArrayList<AvailableTime>(Arrays.asList(time)));
            }
        }

        availableTimesIntervalsOrdered = new TreeMap<Long, ArrayList<AvailableTime>>(availableTimesIntervalsHash);
    }

    /**
     * Every way of leaving this screen goes through here. finish() leads to onDestroyActionMode,
     * which does the navigation.
     */
    private void removeActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Runs once the action mode is destroyed. It restores the drawer and removes this fragment
     * from the stack before any follow-up navigation. The attendee list and the redirect link are
     * checked independently, so both can open when both are set.
     */
    private void closeAvailableMeetingTimesFragment() {
        FragmentActivity activity = getActivity();
        DrawerLayout mDrawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only if an input method is currently accepting text.
        if (imm.isAcceptingText()) {
            Utils.hideKeyBoard(activity, rootView.getWindowToken());
        }
        FragmentUtils.removeLastNetworkingFragmentFromStack(activity);

        if (showAttendeesList) {
            FragmentUtils.openAttendeesListScreen(activity);
        }

        if (! TextUtils.isEmpty(redirectMeglink)) {
            FragmentLauncher.handleNetworkingFragment(activity, redirectMeglink, redirectMeglink, "", false);
        }
    }

    /**
     * Uses the isConnected flag kept by onResume and handledNetworkStateChange. When offline it
     * warns, and its dialog ends the action mode, discarding the edits.
     */
    private void saveAttendeeAvailableTimesChanges() {
        if (isConnected) {
            sendAttendeeAvailableMeetingTimesModificationToServer();
        } else {
            Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_no_connection"), Toast.LENGTH_SHORT).show();
            showNoInternetConnectionDialog();
        }
    }

    /**
     * Shown when Cancel is pressed with unsaved changes. Save goes through the normal save path,
     * so the screen closes only if the update broadcast reports success or invalid, while Discard
     * closes at once.
     */
    private void showSaveProfileChangesConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = alertDialogBuilder
                .setMessage(LocalizationManager.getString("save_before_exit"))
                .setPositiveButton(LocalizationManager.getString("save"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveAttendeeAvailableTimesChanges();
                    }
                })
                .setNegativeButton(LocalizationManager.getString("discard"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeActionMode();
                    }
                }).create();
        dialog.show();
    }

    private void showNoInternetConnectionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = alertDialogBuilder
                .setTitle(LocalizationManager.getString("no_internet_connection"))
                .setMessage(LocalizationManager.getString("profile_changes_not_saved"))
                .setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeActionMode();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Reports a change if the sizes differ. If the sizes match, it removes every snapshot entry
     * from a copy of the current list and reports a change if anything is left. This relies on
     * AvailableTime equality, and the member field is overwritten on each call.
     */
    private boolean isAttendeeAvailabilityModified() {
        attendeeAvailabilityModified = false;
        ArrayList<AvailableTime> blocked = new ArrayList<AvailableTime>(blockedTimesList);

        int blockedTimesListSize = blocked.size();
        int oldBlockedTimesListSize = oldBlockedTimesList.size();
        if (blockedTimesListSize != oldBlockedTimesListSize) {
            attendeeAvailabilityModified = true;
        }

        if (blockedTimesListSize == oldBlockedTimesListSize) {
            blocked.removeAll(oldBlockedTimesList);
            if (blocked.size() > 0)
                attendeeAvailabilityModified = true;
        }

        return attendeeAvailabilityModified;
    }

    private void fetchAttendeeAvailableMeetingTimes() {
        Toast.makeText(getActivity(), LocalizationManager.getString("availability_status_message_fetching"), Toast.LENGTH_SHORT).show();
        NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeAvailableMeetingTimesFromServer();
    }

    /**
     * Starts a new update only if none has run yet or the previous one has finished, so presses of
     * Done while a task is running are ignored. The task gets the live blockedTimesList, and its
     * result arrives as the update-finished broadcast.
     */
    private void sendAttendeeAvailableMeetingTimesModificationToServer() {
        boolean sendAvailableTimesUpdate = false;
        if (attendeeAvailableMeetingTimesUpdateTask != null) {
            if (attendeeAvailableMeetingTimesUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                sendAvailableTimesUpdate = true;
            }
        } else {
            sendAvailableTimesUpdate = true;
        }

        if (sendAvailableTimesUpdate) {
            sendAttendeeAvailableMeetingTimesProgress.showLoadingDialog();
            attendeeAvailableMeetingTimesUpdateTask = new AttendeeMeetingsAvailabilityUpdateTask(getActivity(), blockedTimesList);
            attendeeAvailableMeetingTimesUpdateTask.execute();
        }
    }

    /**
     * Only Online and Offline change the banner and flag. Any other state leaves them as they
     * were.
     */
    private void handledNetworkStateChange() {
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        }
    }

    /**
     * The same receiver object is registered once for each of the three actions. A single
     * unregisterReceiver call later removes every filter registered for it.
     */
    private void registerBroadcastReceivers() {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED"));
        getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    /**
     * Unregistering a receiver that isn't registered throws IllegalArgumentException. The catch
     * just logs, so calling this more than once is harmless, and the flag is always cleared at the
     * end.
     */
    private void unregisterBroadcastReceivers() {
        try {
            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }

            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
        receiversRegistered = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode arg0, Menu menu1) {
        // The inflated menu supplies the cancel and done items that onActionItemClicked checks.
        getActivity().getMenuInflater().inflate(R.menu.attendee_available_meeting_times_menu, menu1);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode arg0, MenuItem item) {
        // With no changes, both Cancel and Done simply end the action mode. With changes, Cancel
        // asks whether to save and Done saves directly.
        if (item.getItemId() == R.id.cancel) {
            if (isAttendeeAvailabilityModified()) {
                showSaveProfileChangesConfirmationDialog();
            } else {
                removeActionMode();
            }
        }

        if (item.getItemId() == R.id.done) {
            if (isAttendeeAvailabilityModified()) {
                saveAttendeeAvailableTimesChanges();
            } else {
                removeActionMode();
            }
        }
        // Returns true for every item, including ones that match neither id.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode arg0) {
        // Cleared before navigating, so removeActionMode does nothing once this mode has ended.
        actionMode = null;
        closeAvailableMeetingTimesFragment();
    }
}
