package com.meldavo;

import android.app.Activity;

import contentserver.ChatServer;
import contentserver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the stand-in content server and the program as Android does, shows the events list, opens
 * the bundled event and shows its main screen, printing the texts on screen and writing screenshots
 * to target/:
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The chat server starts first and is never stopped here. Only the content server is
        // stopped in the finally block.
        ChatServer.start();
        // One content server listens on ports 8471 and 8472. The finally block stops it even when
        // a step fails, so a later run can bind the ports again.
        ContentServer server = new ContentServer(new File("target/contentserver")).start(8471).start(8472);
        try {
            Activity list = App.start();
            show(list, "target/start-events-list.png");
            // Row 0 is the bundled event.
            App.tapRow(list, android.R.id.list, 0);
            show(App.next(list), "target/start-event.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the on-screen texts under a header naming the activity's class and the file, then
     * writes the screenshot.
     */
    private static void show(Activity activity, String file) throws Exception {
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + file + ") ===\n" + App.texts(activity));
        App.screenshot(activity, file);
    }
}
