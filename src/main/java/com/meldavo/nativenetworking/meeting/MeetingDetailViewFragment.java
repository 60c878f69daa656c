/*
 * Detail screen for one meeting, whose uuid comes from the "meetingUuid" parameter read in
 * onCreate. When the view is created, it marks the meeting read locally, starts a MeetingLoader
 * for that uuid and asks the server for the meeting with GetMeetingRequest. That server request is
 * sent again whenever the network comes back online and after each successful
 * MeetingUpdateRequest. Every loaded row is bound through MeetingsAdapter.bindView, and the
 * buttons are recomputed. Accept and cancel clicks send a MeetingUpdateRequest with the matching
 * action, and any failed request shows a toast.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.MeetingQueries;

/**
 * One meeting (parameter "meetingUuid"): the remote attendee, time, location and status, marked
 * read on opening and refreshed from the server. A pending meeting started by the other side can
 * be accepted or declined; a pending or accepted meeting can be cancelled.
 */
public class MeetingDetailViewFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onCreate, before onViewCreated and onCreateLoader use it. If the parameter is absent
     * it is null, and MeetingLoader then loads every meeting; onLoadFinished shows the first one
     * by start date.
     */
    private String meetingUuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetingUuid = getParameters().getString("meetingUuid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nn_meeting_detail_view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnMeetingAccept = (Button) view.findViewById(R.id.btnMeetingAccept);
        btnMeetingAccept.setText(LocalizationManager.getString("meeting_accept"));
        // Both buttons report to this fragment's onClick, which tells them apart by id. Only the
        // accept label is fixed here; the cancel label depends on the meeting and is set in
        // configureButtons.
        btnMeetingAccept.setOnClickListener(this);
        view.findViewById(R.id.btnMeetingCancel).setOnClickListener(this);

        MeetingQueries.getInstance(getActivity()).markMeetingAsRead(meetingUuid);
        // restartLoader drops any loader with id 0 left from an earlier view and creates a fresh
        // one with this fragment as its callback.
        getLoaderManager().restartLoader(0, null, this);
        sendMeetingRequest();
    }

    @Override
    public void onResume() {
        getActivity().setTitle(LocalizationManager.getString("menu_section_general_meetings"));
        super.onResume();
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        // Only a change to online sends a refresh; going offline leaves everything to the base
        // handling.
        if (currentStateOnline) {
            sendMeetingRequest();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnMeetingAccept) {
            sendUpdateRequest(MeetingUpdateRequest.KEY_ACTION_ACCEPT);
        } else if (view.getId() == R.id.btnMeetingCancel) {
            sendUpdateRequest(MeetingUpdateRequest.KEY_ACTION_CANCEL);
        } else {
            // Views other than the two meeting buttons go to the base class handling.
            super.onClick(view);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MeetingLoader(getActivity(), meetingUuid);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        View view = getView();
        // The view is null when a load arrives after the view was destroyed. An empty cursor, for
        // an unknown uuid, leaves the view unbound and the buttons as the layout has them.
        if (view == null || cursor == null || !cursor.moveToFirst()) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        // Each row holds the attendee columns plus MEETING.*. They are copied into ContentValues
        // so an Attendee can be built from them, while Meeting reads the same cursor directly.
        DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
        Meeting meeting = Meeting.fromCursor(cursor);
        MeetingsAdapter.bindView(getActivity(), view, Attendee.attendeeFromContentValues(contentValues), meeting,
                getVolley().getImageLoader(), false);
        configureButtons(view, meeting);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        super.onResponse(request, responseObject, response);
        // The stored meeting is refreshed from the server once its state has changed.
        if (request instanceof MeetingUpdateRequest) {
            sendMeetingRequest();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        // A response can arrive after the fragment has left its activity, so the toast is shown
        // only while attached. This path runs for both GetMeetingRequest and MeetingUpdateRequest
        // failures.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    private void configureButtons(View view, Meeting meeting) {
        // Status 1 is pending and 2 is accepted. A pending meeting started by the remote attendee
        // shows accept plus a cancel button labelled "meeting_decline". A pending meeting started
        // locally, or an accepted one, shows only cancel, labelled "meeting_cancel". Any other
        // status hides both buttons.
        int status = Meeting.statusToInt(meeting.getStatusString());
        boolean pending = status == 1;
        boolean canBeAccepted = pending && meeting.isInitiatedByRemoteAttendee();
        boolean canBeCancelled = pending || status == 2;

        view.findViewById(R.id.btnMeetingAccept).setVisibility(canBeAccepted ? View.VISIBLE : View.GONE);
        Button btnMeetingCancel = (Button) view.findViewById(R.id.btnMeetingCancel);
        btnMeetingCancel.setVisibility(canBeCancelled ? View.VISIBLE : View.GONE);
        btnMeetingCancel.setText(LocalizationManager.getString(canBeAccepted ? "meeting_decline" : "meeting_cancel"));
    }

    private void sendMeetingRequest() {
        getVolley().sendJSONRequest(GetMeetingRequest.createRequest(getActivity(), meetingUuid, this, this));
    }

    private void sendUpdateRequest(String action) {
        getVolley().sendJSONRequest(MeetingUpdateRequest.createRequest(getActivity(), meetingUuid, action, action, this, this));
    }
}
