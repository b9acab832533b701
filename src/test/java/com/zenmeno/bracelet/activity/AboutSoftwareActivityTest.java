/*
 * Tests the About screen, reached from the main screen's popup through More, against a StubServer
 * that setUp starts and tearDown stops. The first test answers an update offer and completes the
 * system download by hand. It then checks the install intent, loads the terms and help pages, and
 * sends feedback. The other two tests check the toasts for a failing server, for being offline,
 * and for bad feedback input. They also check that nothing was downloaded or sent.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** About the app, from More: the update check and download, the terms and help pages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutSoftwareActivityTest {
    private StubServer server;
    private Activity about;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Activity main = Host.loggedIn(server, "13800000001");
        // The base button opens a popup window; its action_set entry leads to More, and the About
        // row leads from there.
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_set).performClick();
        Activity more = Host.next(main);
        Host.click(more, R.id.aboutSoftwareLayout);
        about = Host.next(more);
    }

    @After
    public void tearDown() {
        // Stops the server after each test.
        server.stop();
    }

    /**
     * Opens the row's screen and returns the address its WebView loads, waiting until one has
     * loaded.
     */
    private String page(int row) {
        Host.click(about, row);
        WebView view = Host.next(about).findViewById(R.id.webview);
        Host.waitFor("the page", () -> shadowOf(view).getLastLoadedUrl() != null);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void theNewVersionIsDownloadedThePagesOpenAndFeedbackReachesTheServer() throws Exception {
        // A server version of 2 makes the check offer an update, titled with
        // soft_update_updatebtn.
        server.appVersion = 2;
        Host.click(about, R.id.releaseUpdateLayout);
        String offer = about.getString(R.string.soft_update_updatebtn);
        Host.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        // the system's download manager: fetch the enqueued address, report the download complete
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Exactly one download was enqueued; its id is read back by querying the download manager.
        assertEquals(1, shadow.getRequestCount());
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        long id = enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadow.getRequest(id);
        // ShadowDownloadManager only records the request, so the test fetches the address itself
        // and writes the bytes to the request's destination.
        File apk = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // Marking the request successful and broadcasting completion with its id lets the app
        // react as it would to a real download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        about.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.idle(500);
        // The app answers with an install view of the package archive through a content Uri, and
        // the bytes on disk match the server's APK.
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));

        assertEquals(server.baseUrl() + "/page/client.service_clause", page(R.id.termSevicelayout));
        assertEquals(server.baseUrl() + "/page/client.use_help", page(R.id.usehelpLayout));

        Host.click(about, R.id.feedbackLayout);
        Activity feedback = Host.next(about);
        Host.type(feedback, R.id.inputEdt, "The band loses its time.");
        Host.type(feedback, R.id.contactEdt, "13800000001");
        Host.click(feedback, R.id.submitLayout);
        // The input box empties once the feedback has been sent, so the wait ends only after the
        // server received it.
        Host.waitFor("the feedback", () -> Host.text(feedback, R.id.inputEdt).isEmpty());
        JsonObject sent = server.feedback.get(0);
        assertEquals("The band loses its time.", sent.get("content").getAsString());
        assertEquals("13800000001", sent.get("contactMethod").getAsString());
    }

    private String checkAnswer() {
        // Clearing old toasts makes the wait below see only this check's answer.
        ShadowToast.reset();
        Host.click(about, R.id.releaseUpdateLayout);
        Host.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theUpdateCheckSaysWhenTheServerFailsAndWhenOffline() {
        // The server answers the version call with error code 1023, which must give the
        // service_error toast.
        server.failing.put("client.get_version", 1023);
        assertEquals(about.getString(R.string.service_error), checkAnswer());
        Host.offline();
        assertEquals(about.getString(R.string.pleasechecknet), checkAnswer());
        // Neither failure enqueued a download.
        assertEquals(0, shadowOf((DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void feedbackIsRefusedBlankWithABadContactAndOffline() {
        Host.click(about, R.id.feedbackLayout);
        Activity feedback = Host.next(about);
        Host.click(feedback, R.id.submitLayout);
        assertEquals(about.getString(R.string.feedback_input_empty), ShadowToast.getTextOfLatestToast());
        Host.type(feedback, R.id.inputEdt, "The band loses its time.");
        // A contact that is neither a phone number nor an e-mail address is refused.
        Host.type(feedback, R.id.contactEdt, "call me");
        Host.click(feedback, R.id.submitLayout);
        assertEquals(about.getString(R.string.phone_or_email_form_error), ShadowToast.getTextOfLatestToast());
        Host.type(feedback, R.id.contactEdt, "me@mail.example");
        // Offline, even valid input gives pleasechecknet, and no feedback reaches the server.
        Host.offline();
        Host.click(feedback, R.id.submitLayout);
        assertEquals(about.getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());
    }
}
