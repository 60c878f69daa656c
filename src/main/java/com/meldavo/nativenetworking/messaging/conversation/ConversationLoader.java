/*
 * Supplies the cursor of messages exchanged with one remote participant, identified by uuid. Its
 * content observer is registered on the user database under a key built from that uuid, so changes
 * published under that key make the loader reload.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.user_database.UserDatabaseHelper;

/**
 * Loads the conversation that the user has had with a remote participant.
 */
public class ConversationLoader extends MEGCursorLoader {

	private final String remoteParticipant;

	private String observerKey;

	public ConversationLoader(Context context, String remoteParticipant) {
		super(context);
		this.remoteParticipant = remoteParticipant;
		// For example, uuid "abc" gives the key "abcconversation"; registration and unregistration
		// must use the same key.
		observerKey = remoteParticipant + "conversation";
	}

	@Override
	protected void registerObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).registerContentObserver(observerKey, observer);
	}

	@Override
	public Cursor loadCursor() {
		// Runs each time the loader loads or reloads, returning that participant's messages.
		return MessageQueries.getInstance(getContext()).getConversationsCursor(remoteParticipant);
	}

	@Override
	protected void unregisterObserver(ContentObserver observer) {
		UserDatabaseHelper.getInstance(getContext()).unregisterContentObserver(observerKey, observer);
	}

}
