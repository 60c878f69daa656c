/*
 * Checks that the events list started through App.start picks up the newer app configuration from
 * a local content server, which is started before each test and stopped after it.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldavo.eventsmanager.EventsManager;

import contentserver.ContentServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationUpdateTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server
     * object.
     */
    private final ContentServer server = new ContentServer(new File("target/contentserver"));

    @Before
    public void startServer() throws Exception {
        server.start(8471);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theEventsListShowsTheNewerConfigurationOfTheServer() {
        // App.start settles for five seconds, which gives the app time to fetch and apply the
        // server's configuration before it is read.
        Activity list = App.start();
        assertEquals(2, EventsManager.getInstance().getAppConfigurationVersion());
        assertTrue(App.texts(list).contains("Autumn Summit 2030 (updated)"));
    }
}
