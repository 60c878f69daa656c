package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.login.SignupFragment;

import contentserver.ContentServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The attendee networking jobs, each from the program's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingJobsTest {

    private final ContentServer server = new ContentServer(new File("target/contentserver"));

    @Before
    public void startServer() throws Exception {
        server.start(8471).start(8472);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void accessCodeActivationAndResend() {
        FragmentActivity main = openEvent();
        open(main, "meglink://attendees/collection");
        click(main, R.id.btn_request_new_access_code);
        type(main, R.id.edtTxtEmail, "max.keller@example.com");
        click(main, R.id.btnResendCredentials);
        assertEquals(LocalizationManager.getString("request_access_code_success"), ShadowToast.getTextOfLatestToast());
        type(main, R.id.edt_txt_access_code, "DEMO-1234");
        click(main, R.id.btn_authenticate);
        assertTrue(screen(main) instanceof SignupFragment);
        assertNotNull(NativeNetworkingManager.getInstance(main).getSessionToken());
    }

    static FragmentActivity openEvent() {
        Activity list = App.start();
        App.tapRow(list, android.R.id.list, 0);
        return (FragmentActivity) App.next(list);
    }

    static void open(FragmentActivity main, String meglink) {
        FragmentLauncher.handleMeglink(main, "", meglink, 0, null);
        App.settle(2000);
    }

    static Fragment screen(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void type(FragmentActivity main, int id, String text) {
        ((EditText) screen(main).getView().findViewById(id)).setText(text);
    }

    static void click(FragmentActivity main, int id) {
        screen(main).getView().findViewById(id).performClick();
        App.settle(2000);
    }
}
