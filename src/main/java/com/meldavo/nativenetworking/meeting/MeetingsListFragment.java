/*
 * Shows the user's meetings in a list backed by a local cursor loader, while network requests
 * refresh the data from the server. onCreate builds the adapter, and onViewCreated wires up the
 * list, starts loader 0 and sends the first request. Another request goes out each time a network
 * change is reported as online. Loader results replace the adapter's cursor. A tap opens the
 * detail screen for the row's UUID, request errors show a toast, and in the KM app scroll
 * positions are passed on to the title bar.
 */
package com.meldavo.nativenetworking.meeting;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.utils.FragmentUtils;

public class MeetingsListFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


    private MeetingsAdapter meetingsAdapter;

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created with no cursor; rows appear only once onLoadFinished supplies one.
        meetingsAdapter = new MeetingsAdapter(getActivity(), null);
        meetingsAdapter.setImageLoader(getVolley().getImageLoader());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meetings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ListView lstVwMessages = (ListView) view.findViewById(R.id.lstVwMessages);
        lstVwMessages.setAdapter(meetingsAdapter);
        lstVwMessages.setOnItemClickListener(this);
        lstVwMessages.setOnScrollListener(this);

        // Define TextView for empty list
        TextView txtVwNoMessages = (TextView)view.findViewById(R.id.txtVwNoMessages);
        txtVwNoMessages.setText(LocalizationManager.getString("no_meetings"));

        // The list shows this text whenever the adapter is empty, including before the first load
        // finishes.
        lstVwMessages.setEmptyView(txtVwNoMessages);


        // restartLoader drops any existing loader with id 0 and starts a new one, so a recreated
        // view always runs a fresh query.
        getLoaderManager().restartLoader(0, null, this);

        // The response is not bound to the list here; the list gets its rows only through the
        // loader.
        sendMeetingsRequest();
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);

        // Only the current state is checked, so a report of online to online also sends a request.
        if (currentStateOnline) {
            sendMeetingsRequest();
        }
    }

    @Override
    public void onResume() {

        // Applies whatever setTitle stored; if setTitle was never called this is null.
        getActivity().setTitle(title);

        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // if event is KM app, don't add home icon.
        if (!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MeetingLoader(getActivity(), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor also closes the cursor it replaces.
        meetingsAdapter.changeCursor(cursor);
        meetingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is the adapter's cursor, already moved to the clicked row.
        Cursor cursor = (Cursor)parent.getItemAtPosition(position);

        int uuidColumnIndex = cursor.getColumnIndex("UUID");
        String meetingUuid = cursor.getString(uuidColumnIndex);

        // open meeting detail screen
        FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
    }



    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
        // The error can arrive after the fragment has detached, so the toast is shown only while
        // an activity is attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setTitle(String title) {

        // set default title if it's empty
        if (TextUtils.isEmpty(title)) {
            this.title = LocalizationManager.getString("menu_section_general_meetings");
        } else {
            // A non-empty title is treated as a localization key, not as display text.
            this.title = LocalizationManager.getString(title);
        }
    }

    private void sendMeetingsRequest() {
        // The fragment passes itself as both the success and the error listener.
        getVolley().sendJSONRequest(GetAllMeetingRequest.createRequest(getActivity(), null, this, this));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // if event is KM app, let the title bar react to list scrolling.
        if (EventsManager.getInstance().isKMApp() && getAdsTitleBarListener() != null) {
            // The KM check and the listener check must both hold, because the title bar listener
            // may not be set.
            onDetectedListScroll(view, firstVisibleItem);
        }
    }
}
