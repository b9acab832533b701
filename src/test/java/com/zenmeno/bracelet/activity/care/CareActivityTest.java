package com.zenmeno.bracelet.activity.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J32: family relations added, listed and deleted on the server, from the main page's "care" row (zh only). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CareActivityTest {
    private StubServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        Host.register(server, "13800000002");
        main = Host.loggedIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRelativeIsAddedListedAndDeletedOnTheServer() {
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_care).performClick();
        Activity care = Host.next(main);
        assertTrue(care instanceof CareActivity);

        Host.click(care, R.id.baseEnter);
        Activity add = Host.next(care);
        Host.type(add, R.id.nameEt, "Mum");
        Host.type(add, R.id.contactsEt, "13800000002");
        Host.click(add, R.id.saveBtn);
        Host.waitFor("the save", add::isFinishing);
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the delete", edit::isFinishing);
        assertEquals(1, relation.get("isDel").getAsInt());
        Host.back(edit, detail);
        assertTrue(detail.isFinishing());
        Host.back(detail, care);
        assertEquals(0, list.getAdapter().getCount());
    }
}
