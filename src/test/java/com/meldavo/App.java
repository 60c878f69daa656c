package com.meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.utils.ImageService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the program as Android does, for the start command and the tests: Robolectric creates the
 * services the app binds to, the launcher is started, and time passes on the main thread while
 * the app's background tasks run.
 */
public final class App {

    private App() {
    }

    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImageService.class);
        // Registers the binder of a created ImageService, so the app's bindService connects to a
        // running service, which Robolectric would not start by itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImageService.class),
                Robolectric.buildService(ImageService.class, intent).create().get().onBind(intent));
        // setup() runs create, start, resume and visible, as a launch does.
        ActivityController<EventsListActivity> controller = Robolectric.buildActivity(EventsListActivity.class).setup();
        // Gives the list's startup work 5000 ms before tests look at it.
        settle(5000);
        return controller.get();
    }

    /** Starts the program and opens the first event of the list into its main screen. */
    public static FragmentActivity openEvent() {
        Activity list = start();
        tapRow(list, android.R.id.list, 0);
        return (FragmentActivity) next(list);
    }

    /** Opens the first event as openEvent does, keeping the main screen's controller so a test can rebuild it. */
    public static ActivityController<MainActivity> openEventController() {
        Activity list = start();
        tapRow(list, android.R.id.list, 0);
        // Built from the started intent directly rather than through next(), so the controller
        // stays at hand for recreate(); the list is not paused here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        settle(3000);
        return controller;
    }

    /** The screen shown in the main screen's container. */
    public static Fragment screen(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lets the given time pass on the main thread while background work runs. */
    public static void settle(long millis) {
        // Steps the main looper 50 ms at a time with a 5 ms real sleep between, so background
        // threads can post results for the next step to run. settle(3000) is 60 steps, about 300
        // ms of real time; a count not a multiple of 50 rounds up, 120 giving three steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt is kept as the thread's flag and the remaining steps still run.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the activity that the given one last started, as Android would, and lets it settle. */
    public static Activity next(Activity from) {
        // Reading the next started intent consumes it; if none was started the intent is null and
        // this fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The new activity is set up before the covered one is paused and stopped.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // As on Android, the covered activity is paused and stopped.
            new android.app.Instrumentation().callActivityOnPause(from);
            new android.app.Instrumentation().callActivityOnStop(from);
            settle(3000);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The finished activity goes away and the one it covered comes back, as on Android. */
    public static void back(Activity finished, Activity covered) {
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        instrumentation.callActivityOnPause(finished);
        instrumentation.callActivityOnStop(finished);
        instrumentation.callActivityOnRestart(covered);
        instrumentation.callActivityOnStart(covered);
        // As Android resumes it: onResume, then its fragments and onPostResume.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(covered, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "back"));
        settle(500);
    }

    /** Taps the list row at the given position. */
    public static void tapRow(Activity activity, int listId, int position) {
        android.widget.ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle(1000);
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the given view and its children, one a line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree, children included.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too; empty texts add no line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // A fixed 480 x 800 size, so screenshots do not depend on the test screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
