/*
 * Shows the inbox list through InboxAdapter, which InboxLoader fills from MessageQueries and
 * refreshes whenever the user database's inbox observer fires. onLoadFinished turns conversation
 * and meeting rows into NetworkingMessage and every other row into Message, then replaces the
 * adapter's data. Edit state lives in the adapter: a long press turns it on, taps then toggle
 * selection, and the menu shows Delete and Cancel until leaveEditState turns it off. Each switch
 * invalidates the options menu so onCreateOptionsMenu rebuilds it.
 */
package com.meldavo.message;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.MEGCursorLoader;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: conversations, meeting notices and push, beacon and session reminder messages, newest
 * first. A long press starts selecting messages to delete.
 */
public class InboxFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private InboxAdapter inboxAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance in onCreate, so the adapter and its edit state
        // survive recreation of the view.
        inboxAdapter = new InboxAdapter(getActivity(), 3);
        inboxAdapter.setImageLoader(getVolley().getImageLoader());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inbox_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lstVwMessages = (ListView) view.findViewById(R.id.lstVwMessages);
        lstVwMessages.setAdapter(inboxAdapter);
        lstVwMessages.setOnItemClickListener(this);
        lstVwMessages.setOnItemLongClickListener(this);

        TextView txtVwNoMessages = (TextView) view.findViewById(R.id.txtVwNoMessages);
        txtVwNoMessages.setText(LocalizationManager.getString("no_messages"));
        // The localized empty text shows whenever the adapter has no rows, including before the
        // first load finishes.
        lstVwMessages.setEmptyView(txtVwNoMessages);

        // restartLoader drops any earlier loader, so each new view gets a fresh query with this
        // fragment as its callbacks.
        getLoaderManager().restartLoader(InboxAdapter.INBOX_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        getActivity().setTitle(LocalizationManager.getString("inbox"));
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu depends on edit state, and every change of that state invalidates the options
        // menu so it is rebuilt here.
        if (inboxAdapter.getEditState()) {
            menu.add(Menu.FIRST, R.id.delete_messages, 1, LocalizationManager.getString("settings_delete_button"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.FIRST, R.id.cancel_button, 2, LocalizationManager.getString("cancel"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_messages) {
            // Deletes the selected messages, then leaveEditState clears the selection and brings
            // back the normal menu.
            inboxAdapter.deleteMessages();
            leaveEditState();
            return true;
        } else if (item.getItemId() == R.id.cancel_button) {
            leaveEditState();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit state a tap only toggles the row's selection and opens nothing.
        if (inboxAdapter.getEditState()) {
            inboxAdapter.toggleSelectedItem(position);
            return;
        }

        Inboxable item = inboxAdapter.getItem(position);
        // The row type decides the cast: onLoadFinished built conversation and meeting rows as
        // NetworkingMessage and every other type as Message, so each cast matches what was stored.
        if (item.getType() == GenericMessage.TYPE_CONVERSATION) {
            FragmentUtils.openConversationScreen(getActivity(), ((NetworkingMessage) item).getRemoteParticipantUuid());
        } else if (item.getType() == GenericMessage.TYPE_MEETING) {
            FragmentUtils.openMeetingDetailViewScreen(getActivity(), ((NetworkingMessage) item).getMeetingUuid());
        } else {
            FragmentLauncher.handleMeglink(getActivity(), "", ((Message) item).getDetailViewMeglink(), 0, null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first long press switches modes and rebuilds the menu; every long press toggles
        // its row, so the pressed row starts selected. Returning true consumes the press, so no
        // click follows to toggle it back.
        if (!inboxAdapter.getEditState()) {
            inboxAdapter.setEditState(true);
            getActivity().supportInvalidateOptionsMenu();
        }
        inboxAdapter.toggleSelectedItem(position);
        return true;
    }

    private void leaveEditState() {
        // The selection is cleared before edit state is turned off, so no rows stay marked for a
        // later edit session.
        inboxAdapter.removeSelection();
        inboxAdapter.setEditState(false);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new InboxLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<Inboxable> messages = new ArrayList<Inboxable>();
        // A null or empty cursor gives an empty list, which shows the empty view.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int type = cursor.getInt(cursor.getColumnIndex(GenericMessage.TYPE));
                if (type == GenericMessage.TYPE_CONVERSATION || type == GenericMessage.TYPE_MEETING) {
                    messages.add(new NetworkingMessage(cursor));
                } else {
                    Message message = new Message();
                    message.initFromCursor(cursor);
                    messages.add(message);
                }
            } while (cursor.moveToNext());
        }
        // Selection is held by position, so it is cleared on each reload, when positions may point
        // at different rows.
        inboxAdapter.removeSelection();
        inboxAdapter.replaceDataArray(InboxAdapter.INBOX_LOADER_ID, messages);
        inboxAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Loads the inbox rows and reloads whenever a message is stored, marked or deleted.
     */
    private static class InboxLoader extends MEGCursorLoader {

        InboxLoader(Context context) {
            super(context);
        }

        /**
         * Both observer methods use the INBOX_OBSERVER key, so the observer is removed from the
         * same channel it was added to.
         */
        @Override
        protected void registerObserver(ContentObserver observer) {
            UserDatabaseHelper.getInstance(getContext()).registerContentObserver(UserDatabaseHelper.INBOX_OBSERVER, observer);
        }

        @Override
        public Cursor loadCursor() {
            // onLoadFinished keeps the rows in the order this cursor returns them.
            return MessageQueries.getInstance(getContext()).getInboxMessagesCursor();
        }

        @Override
        protected void unregisterObserver(ContentObserver observer) {
            UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(UserDatabaseHelper.INBOX_OBSERVER, observer);
        }
    }
}
