/*
 * Base for started services that run a request on a background thread and stop themselves when no
 * work is pending. Each onStart spawns a thread, but startRun lets only one thread become the
 * runner. That runner loops while nextPass finds the repeat flag set, so a start that arrives
 * mid-run with "repeatIfAlreadyRunning" true causes one more runRequest pass. The flags shared
 * between threads change only inside methods or blocks synchronized on the service.
 */
package com.meldavo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public abstract class NetworkRequestService extends Service {

    public static final String VALUE_CONTENT_TYPE = "application/xml";

    public static final String KEY_LAST_KNOWN_VERSION = "lastKnownVersion";



    public static final String KEY_ORGANIZER = "Organizer";
    public static final String KEY_LANGUAGE = "Language";
    public static final String KEY_CLIENT = "Client";
    public static final String KEY_CLIENT_VERSION = "ClientVersion";
    public static final String KEY_DEVICE = "Device";
    public static final String KEY_DEVICE_ID = "DeviceID";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_AUTHORIZATION = "Authorization";

    public static final String CALLER = "caller";

    public static final int HTTP_OK_200 = 200;
    public static final int HTTP_OK_201 = 201;
    public static final int HTTP_BAD_400 = 400;
    public static final int HTTP_BAD_401 = 401;
    public static final int HTTP_BAD_409 = 409;
    public static final int HTTP_BAD_417 = 417;
    public static final int HTTP_BAD_424 = 424;

    private Handler mHandler;

    /**
     * Set when another pass is pending; cleared as each pass begins.
     */
    private boolean repeatIfAlreadyRunning;

    /**
     * True from startRun until the runner loop ends; later threads return at once while it is set.
     */
    private boolean isServiceRunning;

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            synchronized (this) {
                repeatIfAlreadyRunning = intent.getBooleanExtra("repeatIfAlreadyRunning", false);
            }
        }
        // Created on the thread that calls onStart, which Android uses as the main thread for
        // services, and exposed through getHandler so subclasses can post back to it.
        mHandler = new Handler();
        Thread th = new Thread() {
            @Override
            public void run() {
                // The flags are only read and written while holding the service lock.
                if (startRun()) {
                    while (nextPass()) {
                        // Every pass reuses the runner's own intent; later intents only set the
                        // repeat flag.
                        runRequest(intent);
                    }
                }
            }
        };
        th.start();
    }

    private synchronized boolean startRun() {
        if (isServiceRunning)
            return false;
        // Setting the flag here makes the first nextPass return true, so each run does at least
        // one pass.
        repeatIfAlreadyRunning = true;
        isServiceRunning = true;
        return true;
    }

    private synchronized boolean nextPass() {
        if (repeatIfAlreadyRunning) {
            repeatIfAlreadyRunning = false;
            return true;
        }
        // Stopping and clearing the running flag happen together, so a later start runs anew.
        stopSelf();
        isServiceRunning = false;
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles stuff related to all http requests. Is executed within thread.
     */
    public abstract boolean runRequest(Intent intent);

    public Handler getHandler() {
        return mHandler;
    }

}
