/*
 * Shows the message history with one remote attendee, lets the user type and send messages to
 * them, and marks that conversation as read each time it loads. A cursor loader with id 1 feeds
 * the database rows to ConversationAdapter; sending a message or recreating the view restarts that
 * loader. The attendee header is hidden while the user types and shown again on Enter, IME back,
 * pause and resume. configureConnectionStatus combines network, XMPP and event-configuration state
 * to enable the send button and pick the text of the "not connected" bar. It is called on each
 * relevant lifecycle, text or connection change.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.interfaces.EditTextImeBackListener;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegEditText;

import java.util.Date;

/**
 * Chat screen for one remote attendee, given by setRemoteParticipant or, when the system rebuilds
 * the fragment, read back from its arguments; the adapter, loader and header all read that field.
 */
public class ConversationFragment extends NetworkingBaseFragment implements EditTextImeBackListener, View.OnClickListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, NNMessagingManager.OnXMPPConnectionListener {

	private ListView lstVwMessages;
	private TextView txtVwNoMessages;
	private MegEditText edtTxtMessageToBeSent;
	private Button btnSendMessage;

	private Attendee localParticipant;
	private Attendee remoteParticipant;

	private NetworkImageView imgVwIcon;
	private TextView txtRemoteAttendeeFullName;
	private TextView txtRemoteAttendeePosition;
	private TextView txtRemoteAttendeeCompany;
	private ConversationAdapter adapter;
	View view;

	private TextView notConnectedView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lstVwMessages.setAdapter(adapter);

		populateRemoteAttendeeArea();
		configureConnectionStatus();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localParticipant = EventsManager.getInstance().getLoggedAttendee();
		// When no participant was set before onCreate, the arguments must carry the attendee uuid
		// under this key.
		if (remoteParticipant == null) {
			remoteParticipant = AttendeeQueries.getInstance(getActivity()).retrieveAttendeeWithDetails(
					getArguments().getString(NetworkingConstants.MESSAGE_REMOTE_PARTICIPANT_UUID));
		}

		// The adapter is created once per fragment instance, so it outlives view recreation and is
		// cleared rather than rebuilt in onViewCreated.
		adapter = new ConversationAdapter(getActivity(), localParticipant, remoteParticipant);
		adapter.setImageLoader(getVolley().getImageLoader());

		// initLoader reuses an existing loader with id 1 if there is one; the same id is used for
		// every restart and for destroyLoader below.
		getLoaderManager().initLoader(1, null, this);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Make sure we have the correct status bar visible
		configureConnectionStatus();

		// Clear the current list of messages.
		adapter.clear();
		// restart the loader to get all conversation
		Bundle args = new Bundle();
		args.putLong("time", System.currentTimeMillis());
		// restartLoader drops the current loader and calls onCreateLoader again, so the
		// conversation is queried fresh each time the view is created.
		getLoaderManager().restartLoader(1, args, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.messaging_fragment, container, false);
		lstVwMessages = (ListView) view.findViewById(R.id.lstVwMessages);
		txtVwNoMessages = (TextView) view.findViewById(R.id.txtVwNoMessages);
		txtVwNoMessages.setText(LocalizationManager.getString("no_messages"));
		edtTxtMessageToBeSent = (MegEditText) view.findViewById(R.id.edtTxtMessageToBeSent);

		edtTxtMessageToBeSent.addTextChangedListener(this);
		edtTxtMessageToBeSent.setOnEditTextImeBackListener(this);
		// Returning false leaves the touch unconsumed, so the EditText still takes focus and
		// places the cursor while the header is hidden.
		edtTxtMessageToBeSent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.GONE);
				}
				return false;
			}
		});
		// Consuming the Enter key-down returns true, so no newline reaches the text; the header is
		// shown again instead.
		edtTxtMessageToBeSent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
						result = true;
					}
				}

				return result;
			}
		});

		edtTxtMessageToBeSent.setHint(LocalizationManager.getString("conversation_message_textbox_hint"));

		btnSendMessage = (Button) view.findViewById(R.id.btnSendMessage);
		btnSendMessage.setText(LocalizationManager.getString("send"));
		btnSendMessage.setOnClickListener(this);

		lstVwMessages.setEmptyView(txtVwNoMessages);

		imgVwIcon = (NetworkImageView) view.findViewById(R.id.image);
		txtRemoteAttendeeFullName = (TextView) view.findViewById(R.id.txtRemoteAttendeeFullName);
		txtRemoteAttendeePosition = (TextView) view.findViewById(R.id.txtRemoteAttendeePosition);
		txtRemoteAttendeeCompany = (TextView) view.findViewById(R.id.txtRemoteAttendeeCompany);

		// Header clicks are routed to onClick and matched by view id.
		view.findViewById(R.id.layoutRemoteAttendee).setOnClickListener(this);
		view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
		notConnectedView = (TextView) view.findViewById(R.id.txt_not_connected);
		return view;
	}

	@Override
	public void onDestroyView() {
		// clean up view references
		lstVwMessages = null;
		txtVwNoMessages = null;
		edtTxtMessageToBeSent = null;
		btnSendMessage = null;

		txtRemoteAttendeeFullName = null;
		txtRemoteAttendeePosition = null;
		txtRemoteAttendeeCompany = null;
		imgVwIcon = null;
		// Destroying the loader here pairs with the restart in onViewCreated, which creates a new
		// one for the next view.
		getLoaderManager().destroyLoader(1);

		super.onDestroyView();
		adapter.clear();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(LocalizationManager.getString("screen_title_conversation"));
		view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
		// Registered here and unregistered in onPause, so XMPP connection callbacks reach this
		// fragment only while it is resumed.
		NNMessagingManager.getInstance(getActivity()).registerXMPPConnectionListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (edtTxtMessageToBeSent != null) {
			Utils.hideKeyBoard(getActivity(), edtTxtMessageToBeSent.getWindowToken());
			view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
		}
		NNMessagingManager.getInstance(getActivity()).unRegisterXMPPConnectionListener(this);

	}

	@Override
	protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
		super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
		configureConnectionStatus();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (!EventsManager.getInstance().isKMApp()) {
			addHomeMenuItem(menu);
		}
	}

	@Override
	public void onClick(View v) {
		// Clearing the text after sending triggers onTextChanged, which re-runs
		// configureConnectionStatus; the empty text then disables the send button.
		if (v == btnSendMessage) {
			sendMessage();
			edtTxtMessageToBeSent.setText("");
		} else if (v.getId() == R.id.layoutRemoteAttendee) {
			// The detail screen opened here gets avoidLoop=true. When this fragment itself carries
			// that flag, a header click pops the back stack instead of stacking another detail
			// screen.
			if (!getParameters().getBoolean("avoidLoop", false)) {
				final String attendeeUuid = remoteParticipant.getUuid();
				final String meglink = "meglink://attendees/" + attendeeUuid;
				BaseFragment fragment = FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
				fragment.getParameters().putBoolean("avoidLoop", true);
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Every edit hides the header and re-evaluates the send button, since its enabled state
		// depends on the trimmed text length.
		view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.GONE);
		configureConnectionStatus();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onImeBack(MegEditText editText, String text) {
		view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);

	}

	@Override
	public void onXMPPConnected() {
		configureConnectionStatus();
		// Once connected, older messages are requested from the server; any rows they add reach
		// the list through the loader's observer.
		NNMessagingManager.getInstance(getActivity()).getOldMessages();
	}

	@Override
	public void onXMPPDisconnected(Exception error) {
		configureConnectionStatus();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With no remote participant no loader is created.
		return remoteParticipant != null ? new ConversationLoader(getActivity(), remoteParticipant.getUuid()) : null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// After every load, including reloads caused by new messages, all messages from this
		// attendee are marked as read.
		adapter.setCursor(cursor);
		adapter.notifyDataSetChanged();
		markAllMessagesAsRead();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
	}

	private void populateRemoteAttendeeArea() {

		Attendee remoteAttendee = remoteParticipant;
		String imageUrl = remoteAttendee.getTableImageUrl();
		Utils.setupItemImageUrlWithPlaceHolder(getVolley().getImageLoader(), imgVwIcon, remoteAttendee.getInitials(), imageUrl,
				19);
		txtRemoteAttendeeFullName.setText(remoteAttendee.getFullName());
		txtRemoteAttendeePosition.setText(remoteAttendee.getPosition());
		txtRemoteAttendeeCompany.setText(remoteAttendee.getCompany());

	}

	/**
	 * Updates the send button and the "not connected" bar from the network and XMPP state.
	 */
	private void configureConnectionStatus() {
		// Needs the view and the EditText to exist, because it reads getView() and the message
		// text.
		final boolean networkConnected = NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Online;
		final boolean isXMPPConnected = NNMessagingManager.getInstance(getActivity()).isConnected();
		final boolean isXMPPAuthenticated = NNMessagingManager.getInstance(getActivity()).isConnectedAndAuthenticated();
		final boolean isMessagesEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();

		// Trimming means whitespace-only text keeps the button disabled: "  " trims to length 0,
		// so the button is disabled even when authenticated.
		boolean btnSendMessageEnabled = isMessagesEnabled && isXMPPAuthenticated && edtTxtMessageToBeSent.getText().toString().trim().length() > 0;
		View layoutNotConnected= getView().findViewById(R.id.layout_not_connected);
	
		btnSendMessage.setEnabled(btnSendMessageEnabled);
		// Example: online but XMPP not authenticated gives VISIBLE. Only online plus authenticated
		// hides the bar.
		int noInternetMsgVisibility = networkConnected && isXMPPAuthenticated ? View.GONE : View.VISIBLE;
		notConnectedView.setVisibility(noInternetMsgVisibility);
		layoutNotConnected.setVisibility(noInternetMsgVisibility);

		// The text comes from the first check that fails. When all of them pass, the text is left
		// unchanged but the bar is already hidden.
		if (!networkConnected) {
			notConnectedView.setText(LocalizationManager.getString("no_internet_connection"));
		} else if (!isXMPPConnected) {
			notConnectedView.setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
		} else if (!isXMPPAuthenticated) {

			notConnectedView.setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
		}

	}

	private void sendMessage() {
		final String messageToBeSent = edtTxtMessageToBeSent.getText().toString().trim();
		// Uses server time when the messaging manager has it, otherwise the device clock.
		Date utcServerDate = NNMessagingManager.getInstance(getActivity()).getServerTime();
		if (utcServerDate == null) {
			utcServerDate = new Date(System.currentTimeMillis());
		}
		NetworkingMessage conversation = new NetworkingMessage();
		conversation.setText(messageToBeSent);
		conversation.setRemoteParticipantUuid(remoteParticipant.getUuid());
		conversation.setDateTime(utcServerDate);
		// The new message is outgoing and not yet sent; it is marked read so it never counts as
		// unread.
		conversation.setIncoming(false);
		conversation.setSent(false);
		conversation.setRead(true);

		// Reads the participant uuid, so remoteParticipant must be non-null here. The restart
		// below re-queries so the new row appears in the list.
		NNMessagingManager.getInstance(getActivity()).sendConversation(getActivity(), conversation);

		// reload the conversation so the new message shows up
		getLoaderManager().restartLoader(1, null, this);
	}

	private void markAllMessagesAsRead() {
		// The activity is captured before the thread starts, so the background update does not
		// depend on getActivity() later.
		final Activity activity = getActivity();
		if (activity == null || remoteParticipant == null) {
			return;
		}
		// The database update runs on a separate thread, away from the UI thread that delivers
		// onLoadFinished.
		new Thread() {

			@Override
			public void run() {
				MessageQueries.getInstance(activity).markAllConversationsAsRead(remoteParticipant.getUuid());
			}

		}.start();

	}

	/**
	 * onCreate overwrites this field with the logged-in attendee, so a call made before onCreate
	 * has no lasting effect.
	 */
	public void setLocalParticipant(Attendee localParticipant) {
		this.localParticipant = localParticipant;
	}

	/**
	 * Must be called before onCreate to skip the lookup from arguments; the adapter and loader
	 * read the value that is present then.
	 */
	public void setRemoteParticipant(Attendee remoteParticipant) {
		this.remoteParticipant = remoteParticipant;
	}

	public Attendee getRemoteParticipant() {
		return remoteParticipant;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if (isVisible()) {
			getActivity().setTitle(LocalizationManager.getString("screen_title_conversation"));
		}
	}

	/**
	 * While the drawer is open the title shows the event name and the keyboard is hidden;
	 * onDrawerClosed restores the conversation title if the fragment is visible.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		if (getActivity() != null) {
			getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());
		}
		if (isVisible()) {
			if (edtTxtMessageToBeSent != null) {
				Utils.hideKeyBoard(getActivity(), edtTxtMessageToBeSent.getWindowToken());
				view.findViewById(R.id.layoutRemoteAttendee).setVisibility(View.VISIBLE);
			}
		}
	}
}
