/*
 * Keeps one XMPP chat connection for the logged-in attendee. It sends queued outgoing conversation
 * messages, and it turns incoming chat, archive and meeting stanzas into locally stored messages
 * and meetings. Outgoing text is first stored as unsent; then a single background thread drains
 * the pending rows over per-attendee Chat objects, each message carrying custom extension elements
 * with the send time and both attendees' profiles. Connection attempts run on a worker thread
 * guarded by isConnectingToXMPPServer, and failed attempts or error closes schedule a retry on the
 * main-thread handler five seconds later. Incoming data reaches processMessage with a Chat from
 * chat listeners or with null from the catch-all stanza listener, and that argument decides
 * attendee storage, meeting handling and whether the user is alerted.
 */
package com.meldavo.nativenetworking.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.message.MessageManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.time.EntityTimeManager;
import org.jivesoftware.smackx.time.packet.Time;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Acts as connection, chat, message and stanza listener for the single connection it owns, so
 * every callback below runs against the shared fields of the one instance.
 */
public class NNMessagingManager implements ConnectionListener, ChatManagerListener, ChatMessageListener, StanzaListener, ExceptionCallback {

    /**
     * Callbacks are always delivered on the main thread through mHandler, after the connection
     * state has been rechecked there.
     */
    public interface OnXMPPConnectionListener {
        void onXMPPConnected();
        void onXMPPDisconnected(Exception e);
    }

    private Context context;
    private static NNMessagingManager instance = null;
    /**
     * Created lazily by the connect task and set back to null when a connect or login fails, so
     * the next attempt builds a fresh connection.
     */
    private AbstractXMPPConnection connection;
    private String xmppServerHost;
    private int xmppServerPort;
    /**
     * Maps a remote attendee UUID (not a full Jabber ID) to its Chat; it is cleared after each
     * successful login because its chats belong to the previous connection.
     */
    private HashMap<String, Chat> chatMap;
    /**
     * A HashSet, so registering the same listener twice still yields a single callback per event.
     */
    private Set<OnXMPPConnectionListener> xmppConnectionListenerSet;
    private Handler mHandler;
    /**
     * True from the moment a connect task is started until its onPostExecute finishes; it blocks a
     * second concurrent attempt and makes disconnect wait.
     */
    private boolean isConnectingToXMPPServer;
    /**
     * Set before the pending-send thread starts and cleared when it ends, so at most one drain
     * thread runs at a time.
     */
    private boolean isSendingPendingConversations;
    /**
     * Created on the first alert and reused; destroy releases it.
     */
    private ToneGenerator toneGenerator;

    /**
     * Every custom element below is created and looked up under this namespace, so the sending and
     * receiving sides must use the same value.
     */
    private static String MEG_XMPP_EXTENSIONS_NAMESPACE = "http://meg-xmpp-extensions";
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO = "message_info";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT = "date_sent";
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE = "sender_attendee";
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE = "recipient_attendee";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_UUID = "uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_LABEL = "label";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_URL = "url";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TITLE = "title";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME = "full_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME = "first_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME = "last_name";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY = "company";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_POSITION = "position";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL = "table_image_url";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_TAGS = "tags";

    //meetings
    private static String MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING = "meeting";
    /**
     * Meeting times travel as whole seconds and are multiplied by 1000 when read.
     */
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_END_TIME = "end_time";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_START_TIME = "start_time";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_INITIATOR_UUID = "initiator_uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_INVITEE_UUID = "invitee_uuid";
    private static String MEG_XMPP_EXTENSIONS_ELEMENT_STATUS = "status";

    /**
     * Host and port are read once here, so a change made later in EventsManager only affects the
     * service name built in the connect task, not the host, port or Jabber IDs.
     */
    public NNMessagingManager(Context context){
        this.context = context.getApplicationContext();

        xmppServerHost = EventsManager.getInstance().getNetworkXmppHost();
        xmppServerPort = EventsManager.getInstance().getNetworkXmppPort();
        chatMap = new HashMap<String, Chat>();
        xmppConnectionListenerSet = new HashSet<OnXMPPConnectionListener>();
        mHandler = new Handler(Looper.getMainLooper());

        // Registered for the whole life of the instance and only unregistered in destroy; an
        // invalid session token drops the connection without destroying the manager.
        context.registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SESSION_TOKEN_INVALID"));
    }

    /**
     * Lazily creates the shared instance with a double null check; destroy later resets it to
     * null, so the next call builds a new manager with a new receiver and a new empty listener
     * set.
     */
    public static NNMessagingManager getInstance(Context context){
        if (instance == null){
            synchronized (NNMessagingManager.class){
                if (instance == null){
                    instance = new NNMessagingManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Sending and message handling require both conditions, because a socket can be open before
     * login completes.
     */
    public boolean isConnectedAndAuthenticated(){
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public boolean isConnected(){
        return connection != null && connection.isConnected();
    }

    /**
     * Starts a background connect only when an attendee is logged in, no attempt is running, the
     * connection is missing, closed or unauthenticated, and the device has a network; otherwise it
     * returns silently without scheduling a retry.
     */
    private void connectToMessagingServer(){
        final Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        if (loggedAttendee != null){
            if (isConnectingToXMPPServer == false) {
                if (connection == null || connection.isConnected() == false || connection.isAuthenticated() == false) {
                    // The same conditions are tested again under the lock so that two threads
                    // passing the outer checks at once start only one task.
                    synchronized (this) {
                        //recheck if it's not already connecting, it's connected or authenticated
                        if (isConnectingToXMPPServer == false) {
                            if (connection == null || connection.isConnected() == false || connection.isAuthenticated() == false) {
                                if (NetworkStateManager.getInstance().isConnectedToNetwork(context)){
                                    isConnectingToXMPPServer = true;
                                    // The session token from NativeNetworkingManager is used as
                                    // the XMPP password together with the attendee's Jabber ID.
                                    ConnectAndLoginToXMPPServerTask connectAndLoginToXMPPServerTask = new ConnectAndLoginToXMPPServerTask(loggedAttendee.getJabberId(), NativeNetworkingManager.getInstance(context).getSessionToken());
                                    new Thread(connectAndLoginToXMPPServerTask).start();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing its own pending posts first means a delayed and an immediate request collapse into
     * a single attempt.
     */
    private Runnable connectToMessagingServerRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            connectToMessagingServer();
        }
    };

    /**
     * Each call adds another 5000 ms post, but the runnable cancels the other queued copies when
     * the first one runs.
     */
    public void connectToMessagingServerDelayed(){
        mHandler.postDelayed(connectToMessagingServerRunnable, 5000);
    }

    /**
     * Drops any waiting delayed attempt and queues an attempt at once on the main looper.
     */
    public void connectToMessagingServerImmediate(){
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
        mHandler.post(connectToMessagingServerRunnable);
    }

    /**
     * With destroy true the manager is torn down first, then any scheduled reconnect is cancelled.
     * An authenticated connection is closed; while an attempt is still running the call re-posts
     * itself every 100 ms until the attempt ends. A connection that is open but not authenticated
     * is left as it is.
     */
    public void disconnect(final boolean destroy){
        if (destroy){
            destroy();
        }

        mHandler.removeCallbacks(connectToMessagingServerRunnable);

        if(isConnectedAndAuthenticated()){
            connection.disconnect();
        }
        else if (isConnectingToXMPPServer){
            mHandler.postDelayed(new Runnable(){
                public void run(){
                    disconnect(destroy);
                }
            }, 100);
        }
    }

    /**
     * Reacts only to the token-invalid action it was registered for; the action check keeps it
     * tied to that string.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("BROADCAST_SESSION_TOKEN_INVALID")){
                disconnect(false);
            }
        }
    };

    /**
     * Releases the tone generator and the receiver right away. It then posts to the main thread,
     * where listeners receive onXMPPDisconnected(null), the shared instance is reset and the
     * listener set is emptied, in that order, so listeners are told before they are dropped.
     */
    private void destroy(){
        if (toneGenerator != null){
            toneGenerator.release();
            toneGenerator = null;
        }

        if (broadcastReceiver != null){
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (xmppConnectionListenerSet != null) {
                    for (OnXMPPConnectionListener onXMPPConnectionListener : xmppConnectionListenerSet) {
                        onXMPPConnectionListener.onXMPPDisconnected(null);
                    }
                }

                instance = null;
                xmppConnectionListenerSet.clear();
            }
        });
    }

    /**
     * Does not send directly: the message is marked outgoing, unsent, read and of type 1, stored,
     * and then left to the pending-send thread, so text typed offline is kept and sent after the
     * next successful login.
     */
    public void sendConversation(Context context, NetworkingMessage networkingMessage){
        networkingMessage.setSent(false);
        networkingMessage.setIncoming(false);
        networkingMessage.setRead(true);
        networkingMessage.setType(1);

        MessageManager.getInstance(context).storeMessage(networkingMessage);

        sendPendingConversationsAsync();
    }

    /**
     * Returns true only when the connection is authenticated and sendMessage did not throw; any
     * exception, including a null chat or attendee, is printed and reported as false so the caller
     * keeps the row pending.
     */
    public boolean sendConversation(Chat chatChannel,  Attendee localParticipant, Attendee remoteParticipant, NetworkingMessage conversation) {
        boolean response = false;

        if (isConnectedAndAuthenticated()) {
            try {
                Message message = new Message();
                // The local message UUID becomes the stanza ID, which processConversationMessage
                // later uses to find the stored row and avoid announcing it twice.
                message.setStanzaId(conversation.getUuid());
                message.setType(Message.Type.chat);
                message.setFrom(JidCreate.from(getFullJabberId(localParticipant.getJabberId())).toString());
                message.setTo(JidCreate.from(getFullJabberId(conversation.getRemoteParticipantUuid())).toString());
                message.setBody(conversation.getText());
                // Adds the send time and full profiles of both attendees, so the receiver can
                // rebuild both Attendee records without a lookup.
                message.addExtension(createMessageInfoPacketExtension(conversation.getDate()));
                message.addExtension(createSenderAttendeePacketExtension(localParticipant));
                message.addExtension(createReceiverAttendeePacketExtension(remoteParticipant));

                chatChannel.sendMessage(message);
                response = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Asks the server for messages since the stored fetch time (0 on first run) by sending an
     * XEP313 stanza, then saves a new fetch time. Server time is preferred; the device clock is
     * only a fallback when the server time query fails. Errors are printed and the stored time is
     * then left unchanged.
     */
    public void getOldMessages(){
        try {
            SharedPreferences sharedPrefs = ApplicationManager.getAppSharedPreferences(context);
            long lastFetchTime =  sharedPrefs.getLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", 0);
            XEP313 xep313 = new XEP313(lastFetchTime);
            connection.sendStanza(xep313);

            Date currentTime = getServerTime();
            if (currentTime == null){
                sharedPrefs.edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", System.currentTimeMillis()).apply();
            }
            else {
                sharedPrefs.edit().putLong("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME", currentTime.getTime()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerXMPPConnectionListener(OnXMPPConnectionListener connectionListener) {
        xmppConnectionListenerSet.add(connectionListener);
    }

    public void unRegisterXMPPConnectionListener(OnXMPPConnectionListener connectionListener) {
        xmppConnectionListenerSet.remove(connectionListener);
    }

    /**
     * Returns the cached Chat for the remote UUID, or creates one with this manager as message
     * listener; with no cache entry and no connection it returns null.
     */
    public Chat getChatChannel(String remoteUuid) throws XmppStringprepException {
        String fullJabberId = getFullJabberId(remoteUuid);
        Chat chat = chatMap.get(remoteUuid);
        if (chat == null && connection != null) {
            ChatManager chatManager = ChatManager.getInstanceFor(connection);
            chat = chatManager.createChat(JidCreate.from(fullJabberId).toString(), this);
            chatMap.put(remoteUuid, chat);
        }
        return chat;
    }

    /**
     * The timestamp is sent in whole seconds: 1234567 ms is written as "1234", dropping the
     * milliseconds.
     */
    private ExtensionElement createMessageInfoPacketExtension(long dateTime) {
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO, MEG_XMPP_EXTENSIONS_NAMESPACE);
        packetExtension.setValue(MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT, String.valueOf(dateTime / 1000));
        return packetExtension;
    }

    private ExtensionElement createSenderAttendeePacketExtension(Attendee senderAttendee){
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE, MEG_XMPP_EXTENSIONS_NAMESPACE);
        createAttendeePacketExtension(packetExtension, senderAttendee);
        return packetExtension;

    }

    private ExtensionElement createReceiverAttendeePacketExtension(Attendee receiverAttendee){
        DefaultExtensionElement packetExtension = new DefaultExtensionElement(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE, MEG_XMPP_EXTENSIONS_NAMESPACE);
        createAttendeePacketExtension(packetExtension, receiverAttendee);
        return packetExtension;

    }

    /**
     * Fields that are null or empty are left out, so the receiver gets null from getValue for
     * them.
     */
    private static ExtensionElement createAttendeePacketExtension(DefaultExtensionElement packetExtension, Attendee attendee){
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_UUID, attendee.getUuid());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_URL, attendee.getUrl());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TITLE, attendee.getTitle());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME, attendee.getFullName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME, attendee.getFirstName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME, attendee.getLastName());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY, attendee.getCompany());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TAGS, attendee.getTags());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_POSITION, attendee.getPosition());
        addPacketInformation(packetExtension, MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL, attendee.getTableImageUrl());

        return packetExtension;
    }

    private static void addPacketInformation(DefaultExtensionElement packetExtension, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            packetExtension.setValue(name, value);
        }
    }

    /**
     * Reverses the seconds encoding by appending "000" to the text, so "1234" gives 1234000 ms;
     * missing or non-numeric values give 0.
     */
    private long getMessageDateSentFromMessageInfoPacketExtension(DefaultExtensionElement messageInfoPacketExtension){
        long dateSent = 0;

        String dateTimeInMillis = messageInfoPacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_DATE_SENT);
        if (TextUtils.isEmpty(dateTimeInMillis) == false){
            try {
                dateSent = Long.parseLong(dateTimeInMillis + "000");
            }
            catch (Exception e){}
        }

        return dateSent;
    }

    /**
     * Reads the same element names the sender writes; the Attendee constructor takes them in its
     * own order (uuid, title, names, company, position, url, image url, tags), not the order read
     * here.
     */
    private Attendee createAttendeeFromAttendeePacketExtension(DefaultExtensionElement senderAttendeePacketExtension){
        String uuid = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_UUID);
        String url = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_URL);
        String title = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TITLE);
        String fullName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_FULL_NAME);
        String firstName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_FIRST_NAME);
        String lastName = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_LAST_NAME);
        String company = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_COMPANY);
        String position = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_POSITION);
        String tableImageUrl = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TABLE_IMAGE_URL);
        String tags = senderAttendeePacketExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_TAGS);

        Attendee attendee = new Attendee(uuid, title, fullName, firstName, lastName, company,
                position, url, tableImageUrl, tags);

        return attendee;
    }

    /**
     * Builds "id@host" from the configured XMPP host, for example "abc" becomes "abc@host"; it
     * returns null when either part is null.
     */
    protected String getFullJabberId(String jabberId) {
        return (xmppServerHost != null && jabberId != null) ? String.format("%s@%s", jabberId, xmppServerHost) : null;
    }

    /**
     * Strips the resource part after the first slash, so "a@h/r" becomes "a@h"; IDs without a
     * slash are returned unchanged.
     */
    protected static String getBareJabberId(String jabberId){
        if (jabberId != null) {
            int index = jabberId.indexOf("/");
            if (index != -1) {
                jabberId = jabberId.substring(0, index);
            }
        }

        return jabberId;
    }


    /**
     * State is checked both before posting and again on the main thread, so a notice queued just
     * before a drop is not delivered after it.
     */
    private void notifyConnected(){
        if (isConnectedAndAuthenticated()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (xmppConnectionListenerSet != null && isConnectedAndAuthenticated()) {
                        for (OnXMPPConnectionListener onXMPPConnectionListener : xmppConnectionListenerSet) {
                            onXMPPConnectionListener.onXMPPConnected();
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors notifyConnected: disconnect notices are dropped if the connection has been
     * authenticated again by the time the post runs.
     */
    private void notifyDisconnected(final Exception e){
        if (isConnectedAndAuthenticated() == false) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (xmppConnectionListenerSet != null && isConnectedAndAuthenticated() == false) {
                        for (OnXMPPConnectionListener onXMPPConnectionListener : xmppConnectionListenerSet) {
                            onXMPPConnectionListener.onXMPPDisconnected(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
        notifyConnected();
    }

    @Override
    public void connected(XMPPConnection xmppConnection) {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
    }

    @Override
    public void connectionClosed() {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
        notifyDisconnected(null);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        e.printStackTrace();

        connectToMessagingServerDelayed();

        notifyDisconnected(e);
    }

    @Override
    public void reconnectingIn(int seconds) {

    }

    @Override
    public void reconnectionFailed(Exception e) {
        connectToMessagingServerDelayed();
    }

    @Override
    public void reconnectionSuccessful() {
        mHandler.removeCallbacks(connectToMessagingServerRunnable);
    }

    /**
     * Runs on its own thread; it creates the connection when needed, connects, logs in, fetches
     * old messages and registers the chat listener, then reports the outcome through onPostExecute
     * on that same thread.
     */
    private class ConnectAndLoginToXMPPServerTask implements Runnable{
        String jabberId;
        String password;
        boolean connectionSucceeded;
        boolean loginSucceeded;

        private ConnectAndLoginToXMPPServerTask(String jabberId, String password){
            this.jabberId = jabberId;
            this.password = password;
        }

        @Override
        public void run() {
            try {
                SharedPreferences preferences = ApplicationManager.getAppSharedPreferences(context);
                // The resource ID is generated once and kept in preferences, so later logins reuse
                // the same resource; commit writes it before the login that uses it.
                String xmppResourceID = preferences.getString("XMPPResourceId", null);
                if (TextUtils.isEmpty(xmppResourceID)){
                    xmppResourceID = UUID.randomUUID().toString();
                    preferences.edit().putString("XMPPResourceId", xmppResourceID).commit();
                }

                // Inside this block the local variable connection shadows the field until it is
                // assigned below; after the block, connection means the field again.
                if (connection == null){
                    String networkXmppHost = EventsManager.getInstance().getNetworkXmppHost();
                    // The service name comes from the EventsManager host, while host and port come
                    // from the values read in the constructor; TLS is required and the connect
                    // timeout is 10 seconds.
                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(jabberId, password)
                            .setServiceName(JidCreate.domainBareFrom(networkXmppHost).toString())
                            .setHost(xmppServerHost)
                            .setPort(xmppServerPort)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                            .setCompressionEnabled(true)
                            .setDebuggerEnabled(false)
                            .setConnectTimeout(10000)
                            .setResource(xmppResourceID)
                            .build();

                    XMPPTCPConnection connection = new XMPPTCPConnection(config);
                    connection.setPacketReplyTimeout(10000);
                    connection.addConnectionListener(NNMessagingManager.this);
                    // A null filter makes this manager see every incoming stanza, which is how
                    // archive results and meeting notices reach processPacket.
                    connection.addAsyncStanzaListener(NNMessagingManager.this, null);

                    // The field is assigned only after the listeners are attached, so no callback
                    // can be missed on the new connection.
                    NNMessagingManager.this.connection = connection;

                    // Providers are registered only when a new connection is built, before
                    // connect, so archive results are parsed from the first stanza.
                    addExtensionProviders();
                }

                if (NNMessagingManager.this.connection.isConnected() == false){
                    connection.connect();
                }

                if (NNMessagingManager.this.connection.isAuthenticated() == false){
                    connection.login(jabberId, password, xmppResourceID);
                }

                try {
                    // A failure while fetching old messages is caught here so it cannot undo a
                    // successful login.
                    getOldMessages();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                ChatManager chatManager = ChatManager.getInstanceFor(connection);
                // Removing before adding keeps exactly one registration of the chat listener
                // across repeated logins on the same connection.
                chatManager.removeChatListener(instance);
                chatManager.addChatListener(instance);

                connectionSucceeded = true;
                loginSucceeded = true;
            }
            catch(Exception e){
                // Any exception from building, connecting or logging in lands here; the half-open
                // connection is closed and dropped so the next attempt starts clean.
                System.out.println("********** XMPP: Connection or authentication failed! **********");
                e.printStackTrace();

                if (connection != null){
                    connection.disconnect();
                    connection = null;
                }
            }

            onPostExecute();
        }

        /**
         * Runs on the worker thread. Success empties the chat cache and drains the outbox; failure
         * queues a retry in 5000 ms. The connecting flag is cleared last, so a connect request
         * made during the attempt is ignored rather than racing it.
         */
        protected void onPostExecute() {
            if (isConnectedAndAuthenticated()){
                chatMap.clear();
                sendPendingConversationsAsync();
            }
            else{
                mHandler.postDelayed(connectToMessagingServerRunnable, 5000);
            }

            isConnectingToXMPPServer = false;
        }

        /**
         * Registers a provider for "result" elements in the "urn:xmpp:mam:tmp" namespace that
         * returns the element's first child, so an archive result appears on the message as the
         * content it wraps.
         */
        private void addExtensionProviders(){
            ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp",
                    new EmbeddedExtensionProvider<ExtensionElement>() {

                        @Override
                        protected ExtensionElement createReturnExtension(String elementName, String namespace,
                                                                  Map<String, String> attributeMap,
                                                                  List<? extends ExtensionElement> content) {
                            return content.get(0);
                        }
                    });
        }
    }

    /**
     * Queries the server's time for this user's own JID; it returns null on any failure, and
     * getOldMessages then uses the device clock.
     */
    public Date getServerTime() {
        EntityTimeManager etm = EntityTimeManager.getInstanceFor(connection);
        Date time;
        try {
            Time timeResult = etm.getTime(connection.getUser());

            time = timeResult.getTime();
        }
        catch(Exception e){
            e.printStackTrace();
            time = null;
        }
        return time;
    }

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        if (stanza instanceof Message){
            List<ExtensionElement> extensions = stanza.getExtensions();
            for (ExtensionElement extensionElement : extensions){
                if (extensionElement instanceof Forwarded){
                    Forwarded forwardedMessage = (Forwarded) extensionElement;
                    Stanza forwardedStanza = forwardedMessage.getForwardedPacket();
                    processForwardedMessageStanza(forwardedStanza);
                }
                else if(extensionElement.getElementName().equals(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING)){
                    processMessage(null, (Message) stanza);
                }
            }
        }
    }

    @Override
    public void processException(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void chatCreated(Chat chat, boolean locallyCreated) {
        if (locallyCreated == false) {
            chat.addMessageListener(this);
        }
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        // Extensions are looked up under the custom namespace when the message carries one there,
        // otherwise under "jabber:client".
        String namespace = message.hasExtension(MEG_XMPP_EXTENSIONS_NAMESPACE) ? MEG_XMPP_EXTENSIONS_NAMESPACE : "jabber:client";
        DefaultExtensionElement messageInfoPacketExtension = (DefaultExtensionElement)message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MESSAGE_INFO, namespace);
        // A message missing the message info, sender or receiver element is ignored, since the
        // stored record needs the send time and both attendees.
        if (messageInfoPacketExtension != null) {
            long dateSent = getMessageDateSentFromMessageInfoPacketExtension(messageInfoPacketExtension);

            DefaultExtensionElement senderAttendeePacketExtension = (DefaultExtensionElement)message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_SENDER_ATTENDEE, namespace);
            if (senderAttendeePacketExtension != null){
                Attendee senderAttendee = createAttendeeFromAttendeePacketExtension(senderAttendeePacketExtension);
                DefaultExtensionElement receiverAttendeePacketExtension = (DefaultExtensionElement)message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_RECEIVER_ATTENDEE, namespace);
                if (receiverAttendeePacketExtension != null){
                    Attendee receiverAttendee = createAttendeeFromAttendeePacketExtension(receiverAttendeePacketExtension);

                    // With a null chat the message came from the stanza listener, so both
                    // attendees are saved first; insert failures are ignored.
                    if (chat == null) {
                        try { //make sure both attendees are stored locally
                            AttendeeQueries.getInstance(context).insertAttendee(senderAttendee);
                        }
                        catch (Exception exception){}
                        try {
                            AttendeeQueries.getInstance(context).insertAttendee(receiverAttendee);
                        }
                        catch (Exception exception){}
                    }

                    DefaultExtensionElement meetingExtension = (DefaultExtensionElement)message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, namespace);
                    if (meetingExtension != null){
                        // a notice comes through the stanza listener (chat null) and again through its chat
                        if (chat == null) {
                            processMeetingMessage(chat, message, dateSent, senderAttendee, receiverAttendee);
                        }
                    }
                    else{
                        // Conversation text is handled on both paths; processConversationMessage
                        // uses the chat argument to decide whether to alert.
                        processConversationMessage(chat, message, dateSent, senderAttendee, receiverAttendee);
                    }
                }
            }
        }
    }

    /**
     * Builds a Meeting and a type 2 message from the meeting element, stores both, refreshes
     * observers and alerts the user. The start_time and end_time values must be numeric seconds;
     * otherwise parseLong throws and nothing is stored.
     */
    public void processMeetingMessage(Chat chat, Message message, long dateSent, Attendee senderAttendee, Attendee receiverAttendee) {
        String namespace = message.hasExtension(MEG_XMPP_EXTENSIONS_NAMESPACE) ? MEG_XMPP_EXTENSIONS_NAMESPACE : "jabber:client";
        DefaultExtensionElement meetingExtension = (DefaultExtensionElement) message.getExtension(MEG_XMPP_EXTENSIONS_ROOT_ELEMENT_MEETING, namespace);
        String meetingUuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_UUID);
        String endTime = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_END_TIME);
        String initiatorUuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_INITIATOR_UUID);
        String startTime = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_START_TIME);
        String inviteeUuid = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_INVITEE_UUID);
        String status = meetingExtension.getValue(MEG_XMPP_EXTENSIONS_ELEMENT_STATUS);

        //extract locations
        StringBuilder locations = new StringBuilder();
        Collection<String> elementNames = meetingExtension.getNames();
        // Each element whose name contains "location" adds the upper-cased text after its last
        // underscore, a colon and the value, then " ,". For "location_en" with "Hall A" the
        // builder holds "EN:Hall A ,", and the trim below leaves "EN:Hall A ".
        for (String name : elementNames) {
            if (name.contains("location")) {
                String locationCode = name.substring(name.lastIndexOf("_") + 1, name.length());
                locations.append(locationCode.toUpperCase());
                locations.append(":").append(meetingExtension.getValue(name));
                locations.append(" ,");
            }
        }

        // Only the final comma is removed; the space before it remains.
        if (locations.length() > 0) {
            locations.deleteCharAt(locations.length() - 1);
        }

        // With no current event the message is stored with an empty event UUID.
        String currentEventUuid = "";
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            currentEventUuid = currentEvent.getUuid();
        }

        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        // The meeting counts as initiated by the other side when the logged-in attendee is the
        // invitee; the remote attendee is then the initiator, otherwise the invitee.
        boolean isInitiatedByRemoteAttendee = localParticipant.getUuid().equals(inviteeUuid);

        Meeting meeting = new Meeting();
        meeting.setUuid(meetingUuid);
        meeting.setEndDate(Long.parseLong(endTime) * 1000);
        meeting.setStartDate(Long.parseLong(startTime) * 1000);
        meeting.setInitiatedByRemoteAttendee(isInitiatedByRemoteAttendee);
        meeting.setRemoteAttendeeUuid(isInitiatedByRemoteAttendee ? initiatorUuid : inviteeUuid);
        meeting.setStatus(Meeting.statusToInt(status));
        meeting.setLocation(locations.toString());

        NetworkingMessage networkingMessage = new NetworkingMessage();
        networkingMessage.setDateTime(new Date(dateSent));
        networkingMessage.setEventUuid(currentEventUuid);
        networkingMessage.setIncoming(true);
        networkingMessage.setRemoteParticipantUuid(meeting.getRemoteAttendeeUuid());
        networkingMessage.setType(2);
        networkingMessage.setMeetingUuid(meetingUuid);
        networkingMessage.setMeetingStatus(meeting.getStatus());

        UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(context);
        MeetingQueries.getInstance(context).insertMeetingRequest(meeting.toContentValues());
        MessageManager.getInstance(context).storeMessage(networkingMessage);
        // Observers of the meeting list and of this one meeting are refreshed on the UI thread.
        dbHelper.notifyObserversOnUIThread("allMeetings");
        dbHelper.notifyObserversOnUIThread(meeting.getUuid());

        vibrateAndBeep();
        sendMeetingMessageNotificationBroadcast(meeting.getUuid(), Meeting.statusToInt(meeting.getStatusString()));
    }

    /**
     * Stores one chat line from either side. The logged-in attendee is matched to the sender
     * ignoring case, and the other party becomes the remote participant, so both received and
     * echoed own messages land in the same conversation.
     */
    public void processConversationMessage(Chat chat, Message message, long dateSent, Attendee senderAttendee, Attendee receiverAttendee){
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        boolean isLoggedInUserTheSender = localParticipant.getUuid().equalsIgnoreCase(senderAttendee.getUuid());
        Attendee remoteParticipant = isLoggedInUserTheSender ? receiverAttendee : senderAttendee;

        // An incoming chat is cached for its remote attendee, unless one is cached already, so
        // replies reuse the same Chat.
        if (chat != null && chatMap.containsKey(remoteParticipant.getUuid()) == false) {
            chatMap.put(remoteParticipant.getUuid(), chat);
        }

        // The stanza ID becomes the message ID, matching the ID set when sending, so the lookup
        // below finds a row already stored.
        NetworkingMessage networkingMessage = new NetworkingMessage(message.getStanzaId());
        networkingMessage.setDateTime(new Date(dateSent));
        networkingMessage.setIncoming(!isLoggedInUserTheSender);
        networkingMessage.setRead(false);
        networkingMessage.setRemoteParticipantUuid(remoteParticipant.getUuid());
        networkingMessage.setSent(true);
        networkingMessage.setText(message.getBody());
        networkingMessage.setType(1);

        // The check runs before storeMessage, because after storing the row would always be found.
        Cursor messageCursor = MessageQueries.getInstance(context).getMessageCursor(message.getStanzaId());
        boolean alreadySaved = false;
        if (messageCursor != null) {
            if (messageCursor.getCount() > 0) {
                alreadySaved = true;
            }
            messageCursor.close();
        }

        MessageManager.getInstance(context).storeMessage(networkingMessage);

        // Only live chat messages alert the user; archive replays arrive with a null chat and stay
        // silent.
        if (chat != null) {
            vibrateAndBeep();
            sendMessageNotificationBroadcast(remoteParticipant);
        }

        // Conversation observers are refreshed only for rows not seen before, using the remote
        // UUID followed by "conversation" as the key.
        if (alreadySaved == false) {
            String oldConversationKey = remoteParticipant.getUuid() + "conversation";
            UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(oldConversationKey);
        }
    }

    private void sendMessageNotificationBroadcast(Attendee fromAttendee){
        Intent iFilter = new Intent("BROADCAST_MESSAGE_RECEIVED");
        iFilter.putExtra("BROADCAST_PARAM_RESULT", fromAttendee.getUuid());
        context.sendBroadcast(iFilter);
    }

    private void sendMeetingMessageNotificationBroadcast(String meetingUuid, int meetingStatus){
        Intent iFilter = new Intent("BROADCAST_NETWORKING_MEETING_RECEIVED");
        iFilter.putExtra("BROADCAST_PARAM_RESULT", meetingUuid);
        iFilter.putExtra("BROADCAST_SECOND_PARAM_RESULT", meetingStatus);
        context.sendBroadcast(iFilter);
    }

    /**
     * Clears the running flag after the drain ends, including after an XmppStringprepException, so
     * a later send can start a new thread.
     */
    private Runnable sendPendingConversationsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                sendPendingConversationBlocking();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            isSendingPendingConversations = false;
        }
    };

    /**
     * Called after storing a message and after each login; while a drain is already running,
     * further calls do nothing.
     */
    public void sendPendingConversationsAsync(){
        if (isSendingPendingConversations == false) {
            synchronized (sendPendingConversationsRunnable) {
                if (isSendingPendingConversations == false) {
                    isSendingPendingConversations = true;
                    new Thread(sendPendingConversationsRunnable).start();
                }
            }
        }
    }

    /**
     * Drains pending rows while authenticated, sending each in cursor order and marking it sent.
     * The first pass queries and later passes requery the same cursor. A pass that moved rows
     * always leads to another pass, so the loop ends once a requery finds nothing, or on the first
     * failure.
     */
    public void sendPendingConversationBlocking() throws XmppStringprepException {
        Cursor cursor = null;
        NetworkingMessage networkingMessage = null;
        Attendee localParticipant = EventsManager.getInstance().getLoggedAttendee();
        boolean messagesSendFailed = false;

        while (true) {
            if (isConnectedAndAuthenticated()) {
                if (cursor != null) {
                    cursor.requery();
                } else {
                    cursor = MessageQueries.getInstance(context).getPendingConversations();
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // One NetworkingMessage is reused and refilled from each row.
                        networkingMessage = new NetworkingMessage();

                        do {
                            if (isConnectedAndAuthenticated()) {
                                networkingMessage.initFromCursor(cursor);

                                String remoteUuid = networkingMessage.getRemoteParticipantUuid();
                                Attendee remoteAttendee = AttendeeQueries.getInstance(context).getAttendee(remoteUuid);

                                Chat chat = getChatChannel(remoteUuid);
                                // On the first failed send the pass stops, so later rows stay
                                // pending in their order for the next drain.
                                if (sendConversation(chat, localParticipant, remoteAttendee, networkingMessage) == false) {
                                    messagesSendFailed = true;
                                    break;
                                }
                                networkingMessage.setSent(true);
                                MessageQueries.getInstance(context).updateNetworkingMessage(networkingMessage);
                            } else {
                                messagesSendFailed = true;
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                }

                // Asks for a connection after a failure; connectToMessagingServer returns at once
                // if an attempt is already running or the session is still authenticated.
                if (messagesSendFailed) {
                    connectToMessagingServer();
                }

                // The moveToFirst here tests the cursor as loaded at the start of this pass,
                // before the requery.
                if (messagesSendFailed == true || cursor == null || cursor.moveToFirst() == false){
                    break;
                }
            }
            else {
                // Without an authenticated connection nothing is sent; a connect is requested and
                // the drain ends, and a successful login drains again.
                connectToMessagingServer();

                if (cursor != null){
                    cursor.close();
                }
                break;
            }
        }

        // The isClosed check prevents closing the cursor a second time after the offline branch
        // closed it.
        if (cursor != null && cursor.isClosed() == false){
            cursor.close();
        }
    }

    /**
     * Each call plays a tone and vibrates for 500 ms.
     */
    private void vibrateAndBeep(){
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(5, 100);
        }
        toneGenerator.startTone(24);

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * Forwarded content that is not a Message is ignored; messages go through the stanza-listener
     * path with a null chat.
     */
    private void processForwardedMessageStanza(Stanza stanza){
        if (stanza instanceof Message){
            Message message = (Message) stanza;
            processMessage(null, message);
        }
    }
}
