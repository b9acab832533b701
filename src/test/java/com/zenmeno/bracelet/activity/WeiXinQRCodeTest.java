/*
 * Checks the WeChat device QR code page under a Chinese locale and native graphics. With a G1 band
 * bound, the test goes from the main page through the popup to More, and from its QR row to the
 * code page. It reads the image's pixels and decodes them with ZXing, then compares the text with
 * the server address, the band's MAC and a type. With no band bound, opening the page directly
 * gives an error toast and no image.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.server.StubServer;

import devices.BraceletStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The WeChat device QR code of the bound band ("more" shows the row in Chinese only). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiXinQRCodeTest {
    private StubServer server;
    /**
     * Each test sets band itself, and tearDown switches it off, so every test has to assign it
     * even when no band is bound.
     */
    private BraceletStandIn band;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        band.switchOff();
        server.stop();
    }

    @Test
    public void showsTheQrCodeOfTheBoundBand() throws Exception {
        // The MAC given here must match the mac parameter and the address text asserted at the
        // end.
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:8C", "G1");
        Activity main = Host.mainPage(band, 1);
        // Waits for the sync after binding to finish before opening menus, so the settings flow
        // does not overlap it.
        Host.waitFor("the sync", () -> !BraceletSettingsTest.busy());
        Host.click(main, R.id.baseEnter);
        // The main page's baseEnter opens a popup, and its action_set entry starts More.
        Host.popup().findViewById(R.id.action_set).performClick();
        Activity more = Host.next(main);
        Host.cover(main);
        Host.click(more, R.id.weixinQRLayout);
        Activity qr = Host.next(more);
        ImageView image = qr.findViewById(R.id.imageView);
        Host.waitFor("the QR code", () -> image.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixels are copied as an ARGB int array, which is the layout RGBLuminanceSource takes
        // for its width and height.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text is the stub server's base address plus the device page path, with the
        // band's MAC and type 1.
        assertEquals(server.baseUrl() + "/page/wxdevice?mac=C0:11:22:33:44:8C&type=1", text);
        assertEquals("C0:11:22:33:44:8C", Host.text(qr, R.id.deviceAddressTxt));
    }

    @Test
    public void withNoBandBoundThereIsNoCode() {
        band = new BraceletStandIn(Host.app(), "C0:11:22:33:44:8F", "G1");
        Host.next(Host.profile());
        Activity qr = Host.open(new Intent(Host.app(), WeiXinQRCodeActivity.class));
        // Without a bound band the page shows the QR error toast and leaves the image view with no
        // drawable.
        assertEquals(qr.getString(R.string.weixin_qrcode_error), Host.toast());
        assertNull(((ImageView) qr.findViewById(R.id.imageView)).getDrawable());
    }
}
