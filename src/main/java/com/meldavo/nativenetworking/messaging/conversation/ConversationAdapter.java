/*
 * Lists a conversation's messages from a database cursor, drawing incoming rows with the remote
 * attendee's picture and layout and outgoing rows with the local attendee's. No list of messages
 * is kept. Every getItem or getConversationItem call moves the cursor and refills one shared
 * NetworkingMessage, so a returned item is valid only until the next call. With no cursor, or a
 * closed one, the count is 0 and nothing is drawn.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationAdapter extends BaseAdapter {


    /**
     * View type values for getItemViewType; they must stay below getViewTypeCount, which returns
     * 2.
     */
    private static final int OUTGOING_MESSAGE = 0;

    private static final int INCOMING_MESSAGE = 1;

    private SimpleDateFormat dateFormatOnlyTime = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Used only to compare calendar days: two dates fall on the same day when their yyyyMMdd
     * strings match.
     */
    private SimpleDateFormat dateFormatNoTime = new SimpleDateFormat("yyyyMMdd");

    private Attendee localRecepient;
    private Attendee remoteRecepient;

    public ConversationAdapter(Context ctx, Attendee local, Attendee remote) {
        localRecepient = local;
        remoteRecepient = remote;
        reusableConversationObject = new NetworkingMessage();

    }

    @Override
    public int getItemViewType(int pos) {
        // Reading the item moves the cursor to pos and overwrites the shared message object.
        NetworkingMessage item = getItem(pos);
        return item.isIncoming() ? INCOMING_MESSAGE : OUTGOING_MESSAGE;
    }

    public void setCursor(Cursor convCurosr) {
        this.cursor = convCurosr;
    }

    public Cursor getCursor() {
        return cursor;
    }

    private Cursor cursor;
    private NetworkingMessage reusableConversationObject;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return getCursorCount();
    }

    @Override
    public NetworkingMessage getItem(int position) {
        return getConversationItem(position);
    }

    /**
     * The date header appears at positions 0, 3, 6 and so on, whatever the dates of the rows in
     * between.
     */
    private static final int MESSAGES_NO_FOR_DATE_REPETITION = 3;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();

        final NetworkingMessage conversation = getConversationItem(position);

        int layoutId;
        Attendee infoAdressee;
        if (conversation.isIncoming()) {
            layoutId = R.layout.nn_list_item_incoming_message;
            infoAdressee = remoteRecepient;
        } else {
            layoutId = R.layout.nn_list_item_outgoing_message;
            infoAdressee = localRecepient;
        }

        View MessageView;


        // The tag keyed by layoutId is set only on views inflated from that layout. A recycled
        // view from the other layout has no such tag, so a fresh view is inflated for it.
        if (convertView == null || convertView.getTag(layoutId) == null) {
            MessageView = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
            MessageView.setTag(layoutId, conversation.isIncoming());
        } else {
            MessageView = convertView;
        }

        TextView dateTv = (TextView) MessageView.findViewById(R.id.txtVwDate);
        TextView textTv = (TextView) MessageView.findViewById(R.id.txtVwMessage);

        NetworkImageView icon = (NetworkImageView) MessageView.findViewById(R.id.image);
        String imgUrl = infoAdressee.getTableImageUrl();

        // imageLoader is whatever setImageLoader last stored, and it is null until that call.
        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, icon, infoAdressee.getInitials(), imgUrl, 19);

        // the date header is shown only on every few messages
        if (position % MESSAGES_NO_FOR_DATE_REPETITION == 0) {
            dateTv.setVisibility(View.VISIBLE);
            // A message sent today at 14:05 shows the localized today word followed by 14:05. A
            // message from any other day shows its date and time in dd/MM/yyyy HH:mm form.
            if (dateFormatNoTime.format(new Date()).equals(dateFormatNoTime.format(conversation.getDateTime())))
                dateTv.setText(String.format("%s %s", LocalizationManager.getString("today"), dateFormatOnlyTime.format(conversation.getDateTime())));
            else
                dateTv.setText(dateFormatWithTime.format(conversation.getDateTime()));
        } else
            dateTv.setVisibility(View.GONE);

        textTv.setText(conversation.getText());

        return MessageView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public NetworkingMessage getConversationItem(int pos) {
        // The result of moveToPosition is not checked, so pos must be below getCount.
        cursor.moveToPosition(pos);
        reusableConversationObject.initFromCursor(cursor);
        return reusableConversationObject;
    }

    /**
     * Drops the cursor without closing it, after which getCount returns 0.
     */
    public void clear() {
        cursor = null;
    }

    private ImageLoader imageLoader;

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    /**
     * A null or closed cursor yields 0, so the list shows as empty instead of reading from a
     * missing cursor.
     */
    private int getCursorCount() {
        if (cursor == null || cursor.isClosed())
            return 0;
        return cursor.getCount();
    }
}
