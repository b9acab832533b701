package com.zenmeno.bracelet.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.ScaleData;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.MainPageItemViewNew;

import devices.ScaleStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The body-fat scale page, opened from the launcher when the stored bracelet type is 2. */
@RunWith(RobolectricTestRunner.class)
public class BodyFatScaleTest {
    private StubServer server;
    private ScaleStandIn scale;
    private long userId;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        scale = new ScaleStandIn(Host.app(), "D0:11:22:33:44:66");
        // an earlier run: the profile, and type 2 from the server's restore
        userId = AccountManagerUtil.resetBasicUserInfo(Host.app());
        AccountManagerUtil.saveCurBraceletType(2);
        Remember.putString("firstStart", "false");
        // Granted up front so no permission request interrupts the launch.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        scale.switchOff();
        server.stop();
    }

    @Test
    public void aWeighingIsStoredForTheChosenScaleUserShownAndDetailed() {
        Activity main = Host.followTo(Host.launch(), MainBodyFatActivity.class);
        Host.addUsersAndChooseBen(main, R.id.person_layout);
        assertEquals("Ben", Host.text(main, R.id.main_page_person_name_tv));
        // Index 1 of this account's scale users must be Ben, the user chosen above.
        ScaleUser ben = BraceletSql.getInstance(main).getAllScaleUser(userId).get(1);
        assertEquals("Ben", ben.nickName);

        Host.click(main, R.id.baseEnter_temp);
        // A testTime on Ben's latest row shows that the weighing was stored under his scale user
        // id.
        Host.waitFor("the weighing", () -> BraceletSql.getInstance(main).queryLastScaleData(ben.scaleUserId).testTime != null);
        // the chosen user's height and age went to the scale
        assertEquals(180, scale.command[4] & 0xFF);
        // The command[4] check above masks with 0xFF because 180 does not fit a signed byte and
        // would read as -76; 41 fits, so this byte is compared as it is.
        assertEquals(41, scale.command[5]);
        ScaleData data = BraceletSql.getInstance(main).queryLastScaleData(ben.scaleUserId);
        assertEquals(65.0f, data.testWeight, 0.001f);
        assertEquals(21.5f, data.fatRate, 0.001f);
        assertEquals(55.0f, data.waterRate, 0.001f);
        // 65 kg at Ben's 180 cm
        assertEquals(20.1f, data.bmi, 0.001f);
        // 65 / (1.80 × 1.80) ≈ 20.06, which gives the stored bmi of 20.1; the tiles show the
        // weight and that bmi to one decimal.
        assertEquals("65.0", ((MainPageItemViewNew) main.findViewById(R.id.main_item_weigth)).getData());
        assertEquals("20.1", ((MainPageItemViewNew) main.findViewById(R.id.main_item_bmi)).getData());

        Host.click(main, R.id.main_item_fat_percentage);
        Activity item = Host.next(main);
        ListView rows = item.findViewById(R.id.body_fat_detaile_lv);
        // The detail list fills after the page opens, so the test waits for a row before it builds
        // row 0's view by hand.
        Host.waitFor("the weighings listed", () -> rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("21.5", ((TextView) row.findViewById(R.id.body_fat_data_tv)).getText().toString());
        assertEquals(data.testTime, ((TextView) row.findViewById(R.id.body_fat_data_time_tv)).getText().toString());
    }

    @Test
    public void aWeighingWithoutBodyWaterIsNotStored() {
        // With zero body water the reading is rejected: sync_fail is shown and no row gets a
        // testTime.
        scale.water = 0;
        Activity main = Host.followTo(Host.launch(), MainBodyFatActivity.class);
        Host.click(main, R.id.baseEnter_temp);
        Host.waitFor("the weighing", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.sync_fail), ShadowToast.getTextOfLatestToast());
        assertNull(BraceletSql.getInstance(main).queryLastScaleData(0).testTime);
    }
}
