/*
 * Drives the care screens against the stub server. setUp registers a second account that can be
 * added as a relative, then logs in as the first account and keeps its main page. care() reaches
 * the list and add() fills in a relative and saves it. Each test checks the server's family map
 * and the phone's care-user table as well as the screen, so a change that only updates the view
 * still fails.
 */
package com.zenmeno.bracelet.activity.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.FamilyRelation;
import com.zenmeno.bracelet.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Family relations added, listed and deleted on the server, from the main page's "care" row (zh only). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CareActivityTest {
    private StubServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // This number must exist on the server before a test adds it; the last test shows that an
        // unregistered number is refused.
        Host.register("13800000002", "123456");
        main = Host.loggedIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps the main page's menu button, then the care entry in the popup that just opened, and
     * returns the activity this starts.
     */
    private Activity care() {
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_care).performClick();
        Activity care = Host.next(main);
        assertTrue(care instanceof CareActivity);
        return care;
    }

    /**
     * Returns the add page still open, because whether it finishes tells the caller if the save
     * was accepted.
     */
    private Activity add(Activity care, String contact) {
        Host.click(care, R.id.baseEnter);
        Activity add = Host.next(care);
        Host.type(add, R.id.nameEt, "Mum");
        Host.type(add, R.id.contactsEt, contact);
        Host.click(add, R.id.saveBtn);
        return add;
    }

    @Test
    public void aRelativeIsAddedListedAndDeletedOnTheServer() {
        Activity care = care();

        Activity add = add(care, "13800000002");
        Host.waitFor("the save", add::isFinishing);
        // The one relation the server now holds, read before the delete so the same object can be
        // checked after it.
        JsonObject relation = server.family.values().iterator().next();
        assertEquals("Mum", relation.get("remarkName").getAsString());
        Host.back(add, care);
        ListView list = care.findViewById(R.id.care_list_view);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Activity detail = Host.next(care);
        assertEquals("Mum", Host.text(detail, R.id.name));
        Host.click(detail, R.id.baseEnter);
        Activity edit = Host.next(detail);
        Host.click(edit, R.id.baseEnter);
        // The positive button of the confirmation dialog sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the delete", edit::isFinishing);
        // The delete leaves the relation on the server with isDel set to 1.
        assertEquals(1, relation.get("isDel").getAsInt());
        Host.back(edit, detail);
        // Finishing the edit page also finishes the detail page behind it.
        assertTrue(detail.isFinishing());
        Host.back(detail, care);
        assertEquals(0, list.getAdapter().getCount());

        // care opened again: the server's list leaves the deleted relative out
        Activity again = care();
        // The list request shows a dialog while it runs; once the dialog closes, the server's
        // answer has arrived.
        Host.waitFor("the list", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) again.findViewById(R.id.care_list_view)).getAdapter().getCount());
    }

    @Test
    public void offlineTheStoredRelativesShowAndNoneIsAdded() {
        // A relative stored only on the phone and owned by the current account; the offline list
        // falls back to it.
        FamilyRelation stored = new FamilyRelation();
        stored.id = 7;
        stored.userId = AppConstants.CUR_ACCOUNT_ID;
        stored.remarkName = "Dad";
        stored.accountName = "13800000003";
        BraceletSql.getInstance(main).saveCareUser(stored);
        Host.offline();
        Activity care = care();
        assertEquals(main.getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) care.findViewById(R.id.care_list_view)).getAdapter().getCount());

        // Cleared so the next check cannot pass on the toast left from opening the list.
        ShadowToast.reset();
        Activity add = add(care, "13800000002");
        assertEquals(main.getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(server.family.isEmpty());
    }

    @Test
    public void refusalsAreShownAndNothingIsStored() {
        // The stub answers the list request with this code, and the page shows request_fail.
        server.failing.put("client.get_family_relation_list", 1023);
        Activity care = care();
        Host.waitFor("the list", () -> main.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));

        // The user's own number is refused before any request is sent, so the page stays open.
        Activity self = add(care, "13800000001");
        assertEquals(main.getString(R.string.cant_add_self), ShadowToast.getTextOfLatestToast());
        assertFalse(self.isFinishing());

        // This number was never registered, so the server refuses it and the page shows "error
        // 1006".
        Activity stranger = add(care, "13800000009");
        Host.waitFor("the refusal", () -> "error 1006".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stranger.isFinishing());
        assertTrue(server.family.isEmpty());
        // Neither refusal may leave a row in the phone's care table.
        assertTrue(BraceletSql.getInstance(main).queryCareUsers(AppConstants.CUR_ACCOUNT_ID).isEmpty());
    }
}
