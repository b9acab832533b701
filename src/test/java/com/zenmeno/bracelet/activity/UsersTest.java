package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.Remember;

import devices.BraceletStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The users of one account, from the person row of the S3 main page. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private StubServer server;
    private BraceletStandIn band;
    private UserInfo me;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        band = new BraceletStandIn(Host.app(), ADDRESS, "S3");
        me = Host.s3User(ADDRESS, 1, 30);
        main = Host.follow(Host.launch());
        assertTrue(main instanceof MainBraceletS3Activity);
        // The 3-second idle gives the launch's work time to finish before any test touches the
        // main page.
        Host.idle(3000);
    }

    @After
    public void tearDown() {
        // The band is switched off before the server stops.
        band.switchOff();
        server.stop();
    }

    /**
     * Each call opens a fresh user list from the main page's person row.
     */
    private Activity users() {
        Host.click(main, R.id.person_layout);
        Activity users = Host.next(main);
        assertTrue(users instanceof UserSettingActivity);
        return users;
    }

    /** The name typed into the remark-name dialog the row opens, confirmed. */
    private static void name(Activity activity, int row, String name) {
        Host.click(activity, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ramark_name_et)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        Host.idle(500);
    }

    private static ListView list(Activity users) {
        // Idles after finding the list so queued work runs before callers read its rows and
        // adapter.
        ListView list = users.findViewById(R.id.user_setting_lv);
        Host.idle(500);
        return list;
    }

    private static String rowName(Activity users, int row) {
        // Rows are read as laid-out children of the list, so the row index has to be a visible
        // position; row 1 is the second user.
        return ((TextView) list(users).getChildAt(row).findViewById(R.id.user_setting_item_remark_name_tv)).getText().toString();
    }

    @Test
    public void userAddedEditedAndSwitchedToShowsOnTheMainPage() {
        Activity users = users();
        Host.click(users, R.id.baseEnter);
        Activity add = Host.next(users);
        assertTrue(add instanceof AddNewUserActivity);
        name(add, R.id.remark_layout, "Tom");
        Host.click(add, R.id.ageLayout);
        Host.pick(11);
        Host.click(add, R.id.btnNext);
        Host.back(add, users);
        // The list holds the main user and the new one, and "Tom" is the second row.
        assertEquals(2, list(users).getAdapter().getCount());
        assertEquals("Tom", rowName(users, 1));

        list(users).getChildAt(1).findViewById(R.id.user_setting_item_user_edit_layout).performClick();
        Activity edit = Host.next(users);
        assertTrue(edit instanceof UserEditActivity);
        name(edit, R.id.user_edit_page_remark_name_layout, "Tommy");
        Host.click(edit, R.id.user_edit_page_save_changes);
        Host.back(edit, users);
        assertEquals("Tommy", rowName(users, 1));

        // Ticking the checkbox selects Tom; leaving the list through baseback then makes him the
        // user the main page shows.
        list(users).getChildAt(1).findViewById(R.id.user_setting_item_checkbox).performClick();
        Host.click(users, R.id.baseback);
        Host.back(users, main);
        assertEquals("Tommy", Host.text(main, R.id.main_page_person_name_tv));
        // Remember's "current_user_id" now points at Tommy's record.
        UserInfo tommy = BraceletSql.getInstance(main).getUserInfo(Remember.getLong("current_user_id", 0), 0);
        assertEquals("Tommy", tommy.braceletRemarksName);
        // The age picked with 11 is stored as 12, and the new user is not the main user
        // (mainUserTag 0).
        assertEquals(12, tommy.age);
        assertEquals(0, tommy.mainUserTag);
    }

    /** A second user of the account, as an earlier run that added him leaves it. */
    private UserInfo tom() {
        // Starts from a copy of the main user's stored record, so every field other than the ones
        // reset below matches the registered user.
        UserInfo tom = BraceletSql.getInstance(main).getUserInfo(me.userId, 0);
        // The id is cleared and the tags reset so Tom is stored as a separate user that is neither
        // main nor current; the new id from the insert is then kept.
        tom.userId = 0;
        tom.mainUserTag = 0;
        tom.currentUserTag = 0;
        tom.braceletRemarksName = "Tom";
        tom.userId = BraceletSql.getInstance(main).insertUserInfo(tom);
        return tom;
    }

    @Test
    public void deletingTheSelectedUserSelectsTheMainUserAgain() {
        UserInfo tom = tom();
        Activity users = users();
        // Tom is made the selected user before his edit page deletes him, which is the case the
        // test name covers.
        list(users).getChildAt(1).findViewById(R.id.user_setting_item_checkbox).performClick();
        list(users).getChildAt(1).findViewById(R.id.user_setting_item_user_edit_layout).performClick();
        Activity edit = Host.next(users);
        // On the edit page baseEnter asks for the delete, and the dialog's positive button
        // confirms it.
        Host.click(edit, R.id.baseEnter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        Host.back(edit, users);
        assertEquals(1, list(users).getAdapter().getCount());
        // never uploaded (a local id), so the row goes at once
        assertNull(BraceletSql.getInstance(users).getUserInfoByUploadTag(0, 0).get(tom.userId));

        Host.click(users, R.id.baseback);
        // Leaving the list after the delete puts the main user's id back into "current_user_id".
        assertEquals(me.userId, Remember.getLong("current_user_id", 0));
    }

    @Test
    public void userWithoutANameOrWithANameInUseIsRefused() {
        tom();
        Activity users = users();
        Host.click(users, R.id.baseEnter);
        Activity add = Host.next(users);
        ShadowToast.reset();
        // An empty name is refused with a toast before any user is stored.
        Host.click(add, R.id.btnNext);
        assertEquals(add.getString(R.string.remark_can_not_null), ShadowToast.getTextOfLatestToast());
        name(add, R.id.remark_layout, "Tom");
        Host.click(add, R.id.btnNext);
        assertEquals(add.getString(R.string.remark_name_already_exist), ShadowToast.getTextOfLatestToast());
        // The refused add page stays open, so the test finishes it itself before returning to the
        // list.
        assertFalse(add.isFinishing());
        add.finish();
        Host.back(add, users);

        list(users).getChildAt(1).findViewById(R.id.user_setting_item_user_edit_layout).performClick();
        Activity edit = Host.next(users);
        ShadowToast.reset();
        // Renaming Tom to the main user's name is refused at the dialog's confirm, so the toast is
        // checked without tapping save.
        name(edit, R.id.user_edit_page_remark_name_layout, me.braceletRemarksName);
        assertEquals(edit.getString(R.string.remark_name_already_exist), ShadowToast.getTextOfLatestToast());
        // Still two stored users, and the second keeps the name "Tom".
        List<UserInfo> stored = BraceletSql.getInstance(edit).getAllUserInfo(0);
        assertEquals(2, stored.size());
        assertEquals("Tom", stored.get(1).braceletRemarksName);
    }
}
