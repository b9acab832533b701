package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J33: the medical exam reports the server keeps, from the main page's "medical record" row (zh only). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ExamReportActivityTest {
    private StubServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        main = Host.loggedIn(server, "13800000001");
        for (String code : new String[]{"E1", "E2"}) {
            JsonObject r = new JsonObject();
            r.addProperty("accountId", AppConstants.CUR_ACCOUNT_ID);
            r.addProperty("code", code);
            r.addProperty("nickName", "Me");
            r.addProperty("conclusion", "report " + code);
            r.addProperty("createTime", code.equals("E1") ? "2026-12-01 09:00:00" : "2026-12-10 09:00:00");
            r.addProperty("healthIndex", 90);
            server.examReports.add(r);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theServersReportsAreListedNewestFirstAndOneOpensInTheWebView() {
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_medical_record).performClick();
        Activity exams = Host.next(main);
        assertTrue(exams instanceof ExamReportActivity);
        ListView list = exams.findViewById(R.id.listView);
        Host.waitFor("the reports", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, exams.findViewById(R.id.list_none).getVisibility());

        shadowOf(list).performItemClick(0);
        Activity web = Host.next(exams);
        assertTrue(web instanceof ShowWebViewActivity);
        WebView view = web.findViewById(R.id.webview);
        Host.waitFor("the page", () -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "/page/bracelet.exam_report?code=E2", shadowOf(view).getLastLoadedUrl());
    }
}
