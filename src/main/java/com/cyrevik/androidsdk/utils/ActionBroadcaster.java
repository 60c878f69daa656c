/*
 * Keeps one process-wide list of receivers with their filters. sendBroadcast matches an intent
 * against that list under its lock, then posts one runnable to the main looper that calls each
 * match still registered. Registration and removal lock the same list, so they can run on any
 * thread.
 */
package com.cyrevik.androidsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * In-process broadcaster of the SDK's intents to {@link ActionReceiver}s. A broadcast is matched
 * against each receiver's IntentFilter and delivered on the main thread, with the "_type" extra as
 * the action id.
 */
public class ActionBroadcaster {

	private static ActionBroadcaster instance;

	private final Context context;
	private final Handler handler;
	private final ArrayList<ReceiverRecord> receivers = new ArrayList<ReceiverRecord>();

	private ActionBroadcaster(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public static synchronized ActionBroadcaster getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no activity; a later call
			// with another context gets the same instance.
			instance = new ActionBroadcaster(context.getApplicationContext());
		}
		return instance;
	}

	public void registerReceiver(ActionReceiver receiver, IntentFilter filter) {
		ReceiverRecord record = new ReceiverRecord(filter, receiver);
		record.registered = true;
		synchronized (receivers) {
			receivers.add(record);
		}
	}

	public void unregisterReceiver(ActionReceiver receiver) {
		synchronized (receivers) {
			for (int i = receivers.size() - 1; i >= 0; i--) {
				ReceiverRecord record = receivers.get(i);
				if (record.receiver == receiver) {
					// Clearing the flag stops delivery of broadcasts already posted but not yet
					// run; a receiver registered several times is removed from every record.
					record.registered = false;
					receivers.remove(i);
				}
			}
		}
	}

	public boolean sendBroadcast(Intent intent) {
		// Matches are copied while locked, so delivery runs outside the lock and is unaffected by
		// later registrations.
		final ArrayList<ReceiverRecord> matches = new ArrayList<ReceiverRecord>();
		synchronized (receivers) {
			for (ReceiverRecord record : receivers) {
				if (record.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
						intent.getScheme(), intent.getData(), intent.getCategories(), "ActionBroadcaster") >= 0) {
					matches.add(record);
				}
			}
		}
		if (matches.isEmpty()) {
			return false;
		}
		final String action = intent.getAction();
		// An intent without the "_type" extra is delivered with id 0.
		final int id = intent.getIntExtra("_type", 0);
		final Bundle extras = intent.getExtras();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ReceiverRecord record : matches) {
					if (record.registered) {
						record.receiver.onAction(action, id, extras);
					}
				}
			}
		});
		return true;
	}
}
