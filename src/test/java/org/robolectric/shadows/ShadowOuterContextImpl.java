package org.robolectric.shadows;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * As on Android, a receiver gets the context it was registered on (for an activity, the activity)
 * as the context of its onReceive. Robolectric hands it the sender's ContextImpl instead.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl {

    private static final Map<BroadcastReceiver, BroadcastReceiver> delivering = new IdentityHashMap<>();

    @RealObject
    private Context realContext;

    @Resetter
    public static void reset() {
        delivering.clear();
    }

    private static ShadowInstrumentation instrumentation() {
        return Shadow.extract(ShadowInstrumentation.getInstrumentation());
    }

    private Intent register(final BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        final Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
        if (outer instanceof Application) {
            // Manifest receivers stay themselves: Robolectric finds the receiver of an explicit broadcast by its class.
            return instrumentation().registerReceiver(receiver, filter, permission, handler, flags, outer);
        }
        BroadcastReceiver delivery = delivering.get(receiver);
        if (delivery == null) {
            delivery = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(outer, intent);
                }
            };
            delivering.put(receiver, delivery);
        }
        return instrumentation().registerReceiver(delivery, filter, permission, handler, flags, outer);
    }

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return register(receiver, filter, null, null, 0);
    }

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return register(receiver, filter, null, null, flags);
    }

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
        return register(receiver, filter, permission, handler, 0);
    }

    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        return register(receiver, filter, permission, handler, flags);
    }

    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver delivery = delivering.remove(receiver);
        instrumentation().unregisterReceiver(delivery != null ? delivery : receiver);
    }
}
