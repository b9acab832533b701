/*
 * Under the zh-rCN locale, logs in against StubServer, seeds two exam reports for the current
 * account and opens the report list from the main page's menu. The tests check the list order and
 * the page a report opens in the WebView, then the empty view when offline and when the server
 * refuses the list. exams() must be called after setUp, since it clicks through the menu of the
 * main page that setUp stored.
 */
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
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UpdateDate;
import com.zenmeno.bracelet.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The medical exam reports the server keeps, from the main page's "medical record" row (zh only). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ExamReportActivityTest {
    private StubServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // Logs a user in with this phone number and returns the main page, whose menu exams()
        // uses.
        main = Host.loggedIn(server, "13800000001");
        for (String code : new String[]{"E1", "E2"}) {
            JsonObject r = new JsonObject();
            // Tied to the logged-in account so the server lists these reports for it.
            r.addProperty("accountId", AppConstants.CUR_ACCOUNT_ID);
            r.addProperty("code", code);
            r.addProperty("nickName", "Me");
            r.addProperty("conclusion", "report " + code);
            // E2 gets the later time, so a newest-first list puts it at position 0.
            r.addProperty("createTime", code.equals("E1") ? "2026-12-01 09:00:00" : "2026-12-10 09:00:00");
            r.addProperty("healthIndex", 90);
            server.examReports.add(r);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity exams() {
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_medical_record).performClick();
        Activity exams = Host.next(main);
        assertTrue(exams instanceof ExamReportActivity);
        return exams;
    }

    @Test
    public void theServersReportsAreListedNewestFirstAndOneOpensInTheWebView() throws Exception {
        Activity exams = exams();
        ListView list = exams.findViewById(R.id.listView);
        // The list loads behind a progress dialog; counting rows before it closes would race the
        // request.
        Host.waitFor("the reports", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, exams.findViewById(R.id.list_none).getVisibility());

        shadowOf(list).performItemClick(0);
        Activity web = Host.next(exams);
        assertTrue(web instanceof ShowWebViewActivity);
        WebView view = web.findViewById(R.id.webview);
        Host.waitFor("the page", () -> shadowOf(view).getLastLoadedUrl() != null);
        // Clicking position 0 opened E2, which shows the list is newest first.
        assertEquals(server.baseUrl() + "/page/bracelet.exam_report?code=E2", shadowOf(view).getLastLoadedUrl());
        // Fetches the page from the stub server, which fills in the report's fields.
        String page = Host.page(shadowOf(view).getLastLoadedUrl());
        assertTrue(page, page.contains("conclusion: report E2") && page.contains("healthIndex: 90"));
    }

    @Test
    public void offlineTheEmptyViewShowsWithANotice() {
        Host.offline();
        Activity exams = exams();
        // Without a network the list is not requested and a notice is shown.
        assertEquals(main.getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, exams.findViewById(R.id.list_none).getVisibility());
    }

    @Test
    public void aRefusedListShowsTheEmptyViewAndIsAskedForAgain() {
        // The stub answers this method with an error code instead of the list.
        server.failing.put("bracelet.get_exam_report_list", 1023);
        Activity exams = exams();
        Host.waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, exams.findViewById(R.id.list_none).getVisibility());
        assertEquals(0, ((ListView) exams.findViewById(R.id.listView)).getAdapter().getCount());
        UpdateDate stamp = BraceletSql.getInstance(exams).queryUpdateDate(AppConstants.CUR_ACCOUNT_ID);
        // No update time is stored for the reports, so the next opening asks the server again.
        assertTrue(stamp == null || stamp.examReportUpdateTime == null);
    }
}
