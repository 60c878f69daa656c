package com.meldavo.message;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

/**
 * Inbox message that is not networking: push notification (3), beacon (4) or session reminder
 * (5). Its url is the content it points to.
 */
public class Message extends GenericMessage
{
    public Message()
    {
    }

    public Message(String uuid, int type, long date, String title, String text, String url, boolean read, String eventUuid)
    {
        this.uuid = uuid;
        // Types 3, 4 and 5 are the ones listed for this class. Any other value still gets the push
        // icon and the push cell title.
        this.type = type;
        this.date = date;
        this.title = title;
        this.text = text;
        this.url = url;
        this.isRead = read;
        this.eventUuid = eventUuid;
    }

    /**
     * The meglink of this message's own detail view; its last segment is the message uuid.
     */
    public String getDetailViewMeglink()
    {
        return "meglink://message/" + getUuid();
    }

    public int getIconLayoutId()
    {
        // Push and any unexpected type fall through to the default.
        switch (type)
        {
            case TYPE_BEACON:
                return R.drawable.list_beacon_notification;
            case TYPE_SESSION_REMINDER:
                return R.drawable.menu_icons_sessions_normal;
            default:
                return R.drawable.list_push_notification;
        }
    }

    public String getCellTitle()
    {
        switch (type)
        {
            case TYPE_BEACON:
                return LocalizationManager.getString("message_cell_title_beacon");
            case TYPE_SESSION_REMINDER:
                return LocalizationManager.getString("message_cell_title_session_reminder");
            default:
                return LocalizationManager.getString("message_cell_title_push");
        }
    }

    @Override
    public int getCellLayoutId()
    {
        return R.layout.inbox_list_item;
    }
}
