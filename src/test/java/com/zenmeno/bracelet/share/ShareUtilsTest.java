/*
 * Opens the main page's menu while logged in, takes a screenshot and posts it through the Facebook
 * share screen, which uploads it to the stub server. Each test starts from a fresh login and a new
 * server. The share helper clicks through two popups in order. The tests then check the intent
 * that starts the share screen, and how that screen ends when the upload works, when the server is
 * gone and when the server refuses it.
 */
package com.zenmeno.bracelet.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A screenshot of the main page shared through Facebook from its "share" menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUtilsTest {
    private StubServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // The phone number passed here is only the account that Host registers and logs in for
        // this test.
        main = Host.loggedIn(server, "13800000001");
        // The started-activity queue is emptied first, so each later peek or get returns the share
        // screen and nothing started earlier.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the request to switch Bluetooth on
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void share(int platform) {
        Host.click(main, R.id.baseEnter);
        // The share item is in the menu popup that the click above opens.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_share).performClick();
        // The pause lets the screenshot be taken and the platform popup be shown; the next line
        // looks up the platform in that newer popup.
        Host.idle(500);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(platform).performClick();
    }

    @Test
    public void theScreenshotIsPostedToFacebookWithTheServersShareAddress() throws Exception {
        share(R.id.share_to_facebook);
        Host.waitFor("the screenshot", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/client.get_share_url", facebook.getStringExtra("shareUrl"));
        Bitmap shot = BitmapFactory.decodeFile(facebook.getStringExtra("shareImagePath"));
        // The image is as wide as the whole window, so it shows the full page and not just one
        // view.
        assertEquals(main.getWindow().getDecorView().getWidth(), shot.getWidth());
        Activity posting = Host.open(facebook);
        Host.waitFor("the post", posting::isFinishing);
        // The share screen finishes only after the upload, and exactly one image reached the
        // server.
        assertEquals(1, server.images.size());
    }

    @Test
    public void aScreenshotThatCannotBeUploadedClosesThePost() {
        share(R.id.share_to_facebook);
        Host.waitFor("the screenshot", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The server is stopped after the screenshot is taken but before the share screen opens,
        // so only the image upload fails, and the screen still closes itself.
        server.stop();
        Activity posting = Host.open(shadowOf(main).getNextStartedActivity());
        Host.waitFor("the post closed", posting::isFinishing);
    }

    @Test
    public void aScreenshotTheServerRefusesClosesThePost() {
        // Only the image-saving call is made to fail with this code; every other call still
        // succeeds.
        server.failing.put("client.save_image", 1023);
        share(R.id.share_to_facebook);
        Host.waitFor("the screenshot", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity posting = Host.open(shadowOf(main).getNextStartedActivity());
        Host.waitFor("the post closed", posting::isFinishing);
    }

    @Test
    public void offlineNothingIsShared() {
        Host.offline();
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_share).performClick();
        Host.idle(500);
        assertEquals(main.getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        // The share platforms never appear offline, so the latest popup is still the menu and has
        // no share buttons.
        assertEquals(null, shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_to_wechat));
    }
}
