/*
 * Adapts a ListView to inbox items that arrive in groups keyed by an integer identifier:
 * replaceDataArray swaps one group inside a single flat list, and getView picks each item's
 * layout, reuses a recycled row only when it came from the same layout, paints the selection state
 * and binds the content according to the message type. Selection is kept as list position to
 * boolean; toggleSelectedItem, removeSelection and deleteMessages change it and redraw.
 * deleteMessages removes the selected items through MessageManager and from the list, then clears
 * the selection, because positions no longer point at the same items.
 */
package com.meldavo.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingsAdapter;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InboxAdapter extends BaseAdapter
{
    public static final int INBOX_LOADER_ID = 1;

    private Context context;
    private List<Inboxable> dataList;
    /**
     * Keys are positions in dataList, not items; a missing key reads as false, meaning not
     * selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean editState;
    /**
     * Remembers which items each group added, so replaceDataArray can remove exactly those from
     * dataList.
     */
    private Map<Integer, List<Inboxable>> dataMap;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private int supportedItemTypeCount;
    /**
     * Holds view-type keys in the order first seen; the index of a key is the view type returned
     * to the list.
     */
    private ArrayList<Integer> itemTypesList;

    public InboxAdapter(Context ctx, int supportedItemTypeCount)
    {
        context = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataList = new ArrayList<Inboxable>();
        dataMap = new HashMap<Integer, List<Inboxable>>();
        this.supportedItemTypeCount = supportedItemTypeCount;
        itemTypesList = new ArrayList<Integer>(supportedItemTypeCount);
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Inboxable getItem(int i)
    {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Inboxable message = getItem(position);
        int layoutId = message.getCellLayoutId();
        // The row is created or reused before the background and the contents are set, so both
        // overwrite whatever a recycled row showed.
        View v = createOrReuseView(layoutId, convertView, parent);
        setSelectedBackground(v, position);
        bindView(v, message);
        return v;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The position is not consulted: key 1 is added on the first call, so every row gets view
        // type 0, which needs getViewTypeCount to be at least 1.
        int index = itemTypesList.indexOf(1);
        if (index < 0)
        {
            itemTypesList.add(1);
            index = itemTypesList.size() - 1;
        }
        return index;
    }

    @Override
    public int getViewTypeCount()
    {
        return supportedItemTypeCount;
    }

    public void setImageLoader(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
    }

    /**
     * Replace data of adapter by type of object
     *
     * @param itemTypeIdentifier - Identify type of data.
     * @param data - List of data
     */
    public void replaceDataArray(int itemTypeIdentifier, List<Inboxable> data)
    {
        // Removal goes by equals on the old group's items, while the new group is appended, so
        // call order decides list order: replacing group 1 with [a, b], then group 2 with [c],
        // gives [a, b, c]; replacing group 1 again with [d] gives [c, d]. Null or empty data only
        // removes the group. No notifyDataSetChanged is made here, so the caller must make it for
        // the list to redraw.
        List<Inboxable> oldData = dataMap.remove(itemTypeIdentifier);
        if (oldData != null)
        {
            dataList.removeAll(oldData);
        }
        if (data != null && data.size() > 0)
        {
            dataMap.put(itemTypeIdentifier, data);
            dataList.addAll(data);
        }
    }

    public boolean getEditState()
    {
        return editState;
    }

    public void setEditState(boolean state)
    {
        editState = state;
    }

    public boolean toggleSelectedItem(int indexOfCheckedItem)
    {
        // An unset position reads false, so the first toggle selects it; the new state is returned
        // to the caller.
        boolean item = !selectedItems.get(indexOfCheckedItem);
        selectedItems.put(indexOfCheckedItem, item);
        notifyDataSetChanged();
        
        return item;
    }

    public void removeSelection()
    {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void deleteMessages()
    {
        ArrayList<Inboxable> itemsToDelete = new ArrayList<Inboxable>();

        // Entries toggled back off remain with the value false, hence the value check below.
        for (int i = 0; i < selectedItems.size(); i++)
        {
            int key = selectedItems.keyAt(i);
            boolean value = selectedItems.get(key);

            if (value)
            {
                // Items are resolved by position while dataList is still unchanged; removing
                // inside the loop would shift later positions onto the wrong items.
                Inboxable item = getItem(key);
                itemsToDelete.add(item);
                MessageManager.getInstance(context).deleteMessage(item);
            }
        }
        dataList.removeAll(itemsToDelete);
        // Positions now refer to different items, so the old selection is dropped.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Reuses the given view only if it was inflated from the same layout id
     * (marked by a tag keyed with that id); otherwise inflates a new one.
     */
    private View createOrReuseView(int layoutId, View reusableView, ViewGroup parent)
    {
        View view;

        // A row inflated from another layout lacks a tag under this layout id and is not reused;
        // inflating with attachToRoot false takes the parent's layout params without adding the
        // row, which the list does itself.
        if (reusableView == null || reusableView.getTag(layoutId) == null)
        {
            view = inflater.inflate(layoutId, parent, false);
            // setTag(int, Object) needs its key to be a resource id, which a layout id is.
            view.setTag(layoutId, layoutId);
        }
        else
        {
            view = reusableView;
        }
        return view;
    }

    private void setSelectedBackground(View v, int position)
    {
        // The mask image is optional in a layout. When selected, MULTIPLY tints it with the
        // selection color so it blends into the background; otherwise the filter is cleared so a
        // recycled row does not keep the tint.
        ImageView imageMask = (ImageView) v.findViewById(R.id.listViewImageMask);
        if (selectedItems.get(position))
        {
            v.setBackgroundColor(Color.parseColor("#CADEF9"));
            if (imageMask != null)
            {
                imageMask.setColorFilter(Color.parseColor("#CADEF9"), PorterDuff.Mode.MULTIPLY);
            }
        }
        else
        {
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (imageMask != null)
            {
                imageMask.clearColorFilter();
            }
        }
    }

    private void bindView(View view, Inboxable message)
    {
        // The type decides both the binding and the cast: types 1 and 2 must be NetworkingMessage
        // objects, any other type must be a Message, or the cast throws ClassCastException.
        int messageType = message.getType();
        if (messageType == GenericMessage.TYPE_CONVERSATION)
        {
            bindConversationView(view, (NetworkingMessage) message);
        }
        else if (messageType == GenericMessage.TYPE_MEETING)
        {
            bindMeetingsView(view, (NetworkingMessage) message);
        }
        else
        {
            bindNormalMessageView(view, (Message) message);
        }
    }

    private void bindConversationView(View v, NetworkingMessage networkingMessage)
    {
        boolean isRead = networkingMessage.isRead();
        // The same grey is passed to the preview whatever the read state; being unread shows only
        // as the dot on the name.
        int color = Color.parseColor("#777777");
        configureAttendeeInfo(v, networkingMessage.getRemoteAttendee());
        configureAttendeeImage(v, networkingMessage.getRemoteAttendee());
        setTime(context, v, networkingMessage);
        configureLastMessage(v, networkingMessage, color);
        MegTextView txtRemoteAttendeeFullName = (MegTextView) v.findViewById(R.id.txtRemoteAttendeeFullName);
        addDotToView(txtRemoteAttendeeFullName, isRead);
    }

    private void configureAttendeeInfo(View v, Attendee remoteAttendee)
    {
        MegTextView txtRemoteAttendeeFullName = (MegTextView) v.findViewById(R.id.txtRemoteAttendeeFullName);
        MegTextView txtRemoteAttendeePosition = (MegTextView) v.findViewById(R.id.txtRemoteAttendeePosition);
        MegTextView txtRemoteAttendeeCompany = (MegTextView) v.findViewById(R.id.txtRemoteAttendeeCompany);

        txtRemoteAttendeeFullName.setText(remoteAttendee.getFullName());
        txtRemoteAttendeePosition.setText(remoteAttendee.getPosition());
        txtRemoteAttendeeCompany.setText(remoteAttendee.getCompany());
        // Visibility is set in both directions because rows are recycled: an empty company or
        // position hides its view, otherwise it is shown.
        txtRemoteAttendeeCompany.setVisibility(TextUtils.isEmpty(remoteAttendee.getCompany()) ? View.GONE : View.VISIBLE);
        txtRemoteAttendeePosition.setVisibility(TextUtils.isEmpty(remoteAttendee.getPosition()) ? View.GONE : View.VISIBLE);
    }

    private void configureAttendeeImage(View v, Attendee remoteAttendee)
    {
        // Attendee Image
        String imageUrl = remoteAttendee.getTableImageUrl();
        NetworkImageView imgVwIcon = (NetworkImageView) v.findViewById(R.id.image);
        // Uses the loader given to setImageLoader, together with the attendee's initials and image
        // URL.
        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imgVwIcon, remoteAttendee.getInitials(), imageUrl, 19);
    }

    private void configureLastMessage(View v, NetworkingMessage networkingMessage, int unreadOrReadMessageColor)
    {
        MegTextView txtMessagePreview = (MegTextView) v.findViewById(R.id.txtMessagePreview);
        txtMessagePreview.setTextColor(unreadOrReadMessageColor);
        String previewText = networkingMessage.getText();
        if (TextUtils.isEmpty(previewText))
        {
            // A conversation with no text shows the localized "no_messages" string.
            previewText = LocalizationManager.getString("no_messages");
        }
        txtMessagePreview.setText(previewText);
    }

    private void bindMeetingsView(View v, NetworkingMessage networkingMessage)
    {
        Meeting meeting = networkingMessage.getMeeting();
        int status = networkingMessage.getMeetingStatus();
        // The message's status is copied onto the meeting before the shared
        // MeetingsAdapter.bindView draws it, so the row shows the status stored with the message.
        meeting.setStatus(status);
        MeetingsAdapter.bindView(context, v, networkingMessage.getRemoteAttendee(), meeting, imageLoader, true);
        setTime(context, v, networkingMessage);
        setMeetingMessageImage(v);
        setMeetingUnreadIndicator(v, networkingMessage);
    }

    private void bindNormalMessageView(View v, Message message)
    {
        setTime(context, v, message);
        fillImage(v, message);
        TextView messageTitle = (TextView) v.findViewById(R.id.txtTitle);
        TextView messageBody = (TextView) v.findViewById(R.id.txtBody);

        fillTitle(messageTitle, message);
        fillBody(messageBody, message);
    }

    private void fillImage(View v, Message message)
    {
        ImageView imgInbox = (ImageView) v.findViewById(R.id.imgInbox);
        imgInbox.setVisibility(View.VISIBLE);
        imgInbox.setImageResource(message.getIconLayoutId());

        // SRC_IN keeps the icon's shape (its alpha) and fills it with the event's primary color.
        imgInbox.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    private void fillTitle(TextView messageTitle, Message message)
    {
        String text = message.getTitle();
        if (TextUtils.isEmpty(text))
        {
            // An empty title falls back to the message's cell title.
            text = message.getCellTitle();
        }

        // Visibility and color are reset on every bind, since a recycled row may carry earlier
        // state.
        messageTitle.setVisibility(View.VISIBLE);
        messageTitle.setTextColor(Color.parseColor("#333333"));
        messageTitle.setText(text);

        addDotToView(messageTitle, message.isRead());
    }

    private void fillBody(TextView messageBody, Message message)
    {
        if (TextUtils.isEmpty(message.getText()))
        {
            // An empty body is hidden rather than shown blank.
            messageBody.setVisibility(View.GONE);
        }
        else
        {
            messageBody.setVisibility(View.VISIBLE);
            messageBody.setTextColor(Color.parseColor("#777777"));
            messageBody.setText(message.getText());
        }
    }

    private void setMeetingUnreadIndicator(View v, NetworkingMessage networkingMessage)
    {
        TextView tv = (TextView) v.findViewById(R.id.txtMeetingStatus);
        boolean read = networkingMessage.isRead();
        addDotToView(tv, read);
    }

    private void setMeetingMessageImage(View v)
    {
        ImageView imgInboxMeeting = (ImageView) v.findViewById(R.id.imgInboxMeeting);
        imgInboxMeeting.setVisibility(View.VISIBLE);
        imgInboxMeeting.setImageResource(R.drawable.inbox_meetings_icon);
        
        imgInboxMeeting.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    private void setTime(Context context, View v, Inboxable message)
    {
        int color = Color.parseColor("#777777");
        MegTextView txtTime = (MegTextView) v.findViewById(R.id.txtTime);
        txtTime.setTextColor(color);
        txtTime.setText(message.getFormattedDate(context));
    }

    private void addDotToView(TextView view, boolean isRead)
    {
        if (!isRead)
        {
            // The dot is sized from the text: diameter half the text size, inset 9 percent of it;
            // with a 40px text size, size is 20 and padding is 3, giving bounds (3, 3, 20, 20), a
            // 17px oval.
            int size = (int) (view.getTextSize() * 0.5);
            int padding = (int) (view.getTextSize() * 0.09);

            int color = CurrentEventConfigurationProvider.getEventPrimaryColor();

            ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
            circleDrawable.getPaint().setColor(color);
            circleDrawable.setBounds(padding, padding, size, size);
            // setCompoundDrawables draws with the bounds set by hand, unlike the intrinsic-bounds
            // variant, so setBounds above is required.
            view.setCompoundDrawables(circleDrawable, null, null, null);

            // padding is reused here for the gap between dot and text: 5dp turned into pixels for
            // this display.
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, view.getResources().getDisplayMetrics());
            view.setCompoundDrawablePadding(padding);
        }
        else
        {
            // A read item clears the dot, so a recycled row from an unread one does not keep it.
            view.setCompoundDrawables(null, null, null, null);
        }
    }
}
