/*
 * Single shared entry point, built once from the application context, that writes inbox changes
 * through MessageQueries. After each write it has UserDatabaseHelper notify the INBOX_OBSERVER key
 * on the UI thread, so anything watching the inbox reloads.
 */
package com.meldavo.message;

import android.content.Context;
import android.text.TextUtils;

import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.MeglinkUtils;

/**
 * Stores, marks and deletes inbox messages in the user database and tells the inbox to reload.
 */
public class MessageManager
{
    private static MessageManager instance;
    private Context context;

    private MessageManager(Context context)
    {
        // Only the application context is kept, so the shared instance holds no activity; the
        // context passed to later getInstance calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MessageManager(context);
        }
        return instance;
    }

    public void storeMessage(Inboxable message)
    {
        MessageQueries.getInstance(context).storeMessage(message);
        notifyInbox();
    }

    public void markMessageAsRead(String uuid)
    {
        MessageQueries.getInstance(context).markMessageAsRead(uuid);
        notifyInbox();
    }

    /**
     * The message is the one whose uuid is the last segment of the meglink.
     */
    public void markMessageAsReadByMeglink(String meglink)
    {
        // A null or empty meglink causes no database write and no inbox notification.
        if (!TextUtils.isEmpty(meglink))
        {
            markMessageAsRead(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
        }
    }

    public void deleteMessage(Inboxable message)
    {
        MessageQueries.getInstance(context).deleteMessage(message.getUuid());
        notifyInbox();
    }

    private void notifyInbox()
    {
        UserDatabaseHelper.getInstance(context).notifyObserversOnUIThread(UserDatabaseHelper.INBOX_OBSERVER);
    }
}
