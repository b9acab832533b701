/*
 * Checks adding users to the body-fat scale, starting from a bracelet user and a stored bracelet
 * type that make the launch land on the body-fat main page. From there the person row opens the
 * user list and its add button opens the add page. On that page the name goes in through a dialog
 * and the age through a picker. The test reads the stored scale users back from the database. It
 * checks that an empty name or a name already in use gets a toast and stores nothing.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBodyFatActivity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.AccountManagerUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The body-fat scale's users (UserAddSimpleActivity), from the body-fat main page a restore selects. */
@RunWith(RobolectricTestRunner.class)
public class ScaleUsersTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the remark-name dialog from its row, types the name and confirms, then idles 500 ms so
     * the page shows the name before the next step.
     */
    private static void name(Activity add, String name) {
        Host.click(add, R.id.user_remark_name_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ramark_name_et)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        Host.idle(500);
    }

    @Test
    public void scaleUserAddedIsStoredAndListedAndNamesAreChecked() {
        UserInfo me = Host.s3User("C0:11:22:33:44:55", 1, 30);
        // Stored after the user and before the launch, this type is what makes the launch end on
        // MainBodyFatActivity, as asserted next.
        AccountManagerUtil.saveCurBraceletType(2);
        Activity main = Host.follow(Host.launch());
        assertTrue(main instanceof MainBodyFatActivity);
        Host.click(main, R.id.person_layout);
        Activity users = Host.next(main);
        assertTrue(users instanceof UserSettingActivity);

        Host.click(users, R.id.baseEnter);
        Activity add = Host.next(users);
        assertTrue(add instanceof UserAddSimpleActivity);
        // Reset first so the toast read after the save comes from that click and not from earlier
        // pages.
        ShadowToast.reset();
        Host.click(add, R.id.user_save_changes);
        assertEquals(add.getString(R.string.nick_name_can_not_null), ShadowToast.getTextOfLatestToast());
        name(add, "Ann");
        Host.click(add, R.id.user_age_layout);
        // The age picked here is stored as one more than the argument, 40 giving 41, as with 11
        // giving 12 in UsersTest.
        Host.pick(40);
        Host.click(add, R.id.user_save_changes);
        // Back on the list page the stored users are read through the main user's id, and the list
        // adapter should hold the same single entry.
        Host.back(add, users);
        List<ScaleUser> stored = BraceletSql.getInstance(users).getAllScaleUser(me.userId);
        assertEquals(1, stored.size());
        assertEquals("Ann", stored.get(0).nickName);
        assertEquals(41, stored.get(0).age);
        assertEquals(1, ((ListView) users.findViewById(R.id.user_setting_lv)).getAdapter().getCount());

        Host.click(users, R.id.baseEnter);
        add = Host.next(users);
        name(add, "Ann");
        Host.click(add, R.id.user_save_changes);
        // A second "Ann" is refused with a toast, and the count of stored scale users stays at 1.
        assertEquals(add.getString(R.string.remark_name_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BraceletSql.getInstance(users).getAllScaleUser(me.userId).size());
    }
}
