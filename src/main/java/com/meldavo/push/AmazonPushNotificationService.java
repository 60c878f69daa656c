package com.meldavo.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.DeviceUuidFactory;

import snsclient.SnsClient;

/**
 * Registers this device with the Amazon SNS push service for the app's SNS application and keeps
 * the endpoint ARN under SHARED_PREFERENCES_AMAZON_PUSH_NOTIFICATION_ARN, from where it is sent
 * to the networking server. Stops itself when done.
 */
public class AmazonPushNotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context context = getApplicationContext();
        final String applicationArn = ApplicationManager.getInstance(context).getAmazonSnsArn();

        // The registration runs off the main thread, where onStartCommand is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String endpointArn = SnsClient.createPlatformEndpoint(applicationArn, DeviceUuidFactory.getDeviceUuid(context));
                // commit writes synchronously, which is fine on this background thread.
                ApplicationManager.getAppSharedPreferences(context).edit()
                        .putString(PushNotificationConstants.SHARED_PREFERENCES_AMAZON_PUSH_NOTIFICATION_ARN, endpointArn)
                        .commit();
                // stopSelf(startId) stops only if no later start has arrived, so an overlapping
                // request keeps the service alive.
                stopSelf(startId);
            }
        }).start();

        // Not restarted by the system if it is killed before the thread finishes.
        return START_NOT_STICKY;
    }
}
