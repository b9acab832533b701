/*
 * Exercises the message centre's report lists against the stub server, which setUp fills with two
 * weekly reports (dateType 1) and one monthly report (dateType 2) for the logged-in account.
 * more() and reports() reach the list from the main page, and list() picks a pager page and
 * returns the list of the fragment for that page's dateType. The tests cover a Umeng push that is
 * delivered or clicked, a long-press delete that the server accepts or refuses, the offline
 * fallback to reports stored on the phone, and weekly reports that the server builds from uploaded
 * steps and heart rates.
 */
package com.zenmeno.bracelet.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.activity.ShowWebViewActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.UploadTask;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre's weekly and monthly health reports, pushed by Umeng and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private StubServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        main = Host.loggedIn(server, "13800000001");
        // The two weekly reports are listed newest first, which the row-1 click in the first test
        // relies on.
        report(1, "2026-12-07");
        report(1, "2026-12-14");
        report(2, "2026-11-30");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a server-side report for the current account and user; the url points at the stub
     * server and carries the push date, so the page a row opens can be matched to its report.
     */
    private void report(int dateType, String pushDate) {
        JsonObject r = new JsonObject();
        r.addProperty("accountId", AppConstants.CUR_ACCOUNT_ID);
        r.addProperty("bUserId", AppConstants.CUR_USER_ID);
        r.addProperty("userName", "13800000001");
        r.addProperty("remarkName", "Me");
        r.addProperty("dateType", dateType);
        r.addProperty("pushDate", pushDate);
        r.addProperty("startDateScope", pushDate);
        r.addProperty("endDateScope", pushDate);
        r.addProperty("url", server.baseUrl() + "/page/report?date=" + pushDate);
        server.pushReports.add(r);
    }

    private static ListView list(Activity reports, int page) {
        ((ViewPager) reports.findViewById(R.id.viewPager)).setCurrentItem(page);
        // The pager was switched just above; the idle lets the page's load begin with its dialog,
        // and the wait lets it finish.
        Host.idle(500);
        Host.waitFor("the reports", () -> !ShadowDialog.getLatestDialog().isShowing());
        for (Fragment fragment : ((FragmentActivity) reports).getSupportFragmentManager().getFragments()) {
            // Page 0 holds dateType 1 (weekly) and page 1 holds dateType 2 (monthly), hence page +
            // 1.
            if (fragment.getArguments().getInt(ReportActivity.DATETYPE) == page + 1) {
                return ((PullToRefreshListView) fragment.getView().findViewById(R.id.list_view)).getRefreshableView();
            }
        }
        // Reached only when no fragment carries that dateType.
        throw new AssertionError("no page " + page);
    }

    private Activity more() {
        // The menu button opens a popup, and its settings entry starts MoreActivity.
        Host.click(main, R.id.baseEnter);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.action_set).performClick();
        Activity more = Host.next(main);
        assertTrue(more instanceof MoreActivity);
        return more;
    }

    private static Activity reports(Activity more) {
        Host.click(more, R.id.messageCenterLayout);
        Activity reports = Host.next(more);
        assertTrue(reports instanceof ReportActivity);
        return reports;
    }

    @Test
    public void aPushedReportMarksTheRedDotAndTheMessageCentreListsAndDeletesTheServersReports() {
        UMessage message = new UMessage();
        message.extra.put("dateType", "1");
        // A weekly push delivered while the app runs must set the red dot on the message-centre
        // button.
        PushAgent.deliver(message);

        Activity more = more();
        assertEquals(View.VISIBLE, more.findViewById(R.id.msgCenterBtn).getVisibility());
        Activity reports = reports(more);
        // Opening the message centre clears the unread flag behind the red dot.
        assertEquals(false, AppConstants.isShowMessage);
        ListView week = list(reports, 0);
        // The two weekly reports plus the list's header and footer make 4 rows; the single monthly
        // report makes 3.
        assertEquals(4, week.getAdapter().getCount());
        ListView month = list(reports, 1);
        assertEquals(3, month.getAdapter().getCount());

        ListView weekAgain = list(reports, 0);
        // Row 1 is the first report after the header, the newer weekly one.
        weekAgain.performItemClick(null, 1, 0);
        Intent web = shadowOf(reports).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/report?date=2026-12-14", web.getStringExtra("url"));

        // The long press opens a dialog whose negative button deletes the report.
        weekAgain.getOnItemLongClickListener().onItemLongClick(weekAgain, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor("the delete", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The server drops the report (3 to 2), the list loses a row (4 to 3), and the phone keeps
        // one weekly message.
        assertEquals(2, server.pushReports.size());
        assertEquals(3, weekAgain.getAdapter().getCount());
        assertEquals(1, BraceletSql.getInstance(reports).getPushMessages(AppConstants.CUR_ACCOUNT_ID, 1, 0, 10).size());
    }

    /** a day's steps and heart rate kept on the phone as a sync leaves them */
    private void keep(LocalDate day, int steps, int bpm) {
        // Both rows carry the current user's id and braceletType 1, as a sync stores them, so the
        // upload below has them to send.
        SportData sport = new SportData();
        sport.BUserId = AppConstants.CUR_USER_ID;
        sport.startTime = day + " 08:00:00";
        sport.endTime = day + " 08:30:00";
        sport.durationTime = 30;
        sport.stepNum = steps;
        sport.braceletType = 1;
        BraceletSql.getInstance(main).insertSport(Collections.singletonList(sport));
        HeartRateData rate = new HeartRateData();
        rate.BUserId = AppConstants.CUR_USER_ID;
        rate.testTime = day + " 09:00:00";
        rate.size = bpm;
        rate.result = 1;
        rate.braceletType = 1;
        BraceletSql.getInstance(main).insertHeartRates(Collections.singletonList(rate));
    }

    /** the page the web view is sent to when the report's row is tapped */
    private static String page(Activity reports, ListView list, int row) throws Exception {
        list.performItemClick(null, row, 0);
        return Host.page(shadowOf(reports).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theServerMakesAReportForEachUploadedWeekShowingThatWeeksTotals() throws Exception {
        server.pushReports.clear();
        // getValue() runs from Monday 1 to Sunday 7, so % 7 gives the days since the last Sunday,
        // which is 0 on a Sunday; on a Wednesday (3) it steps back three days.
        LocalDate sunday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() % 7);
        // Three days before that Sunday is a Thursday, and twelve days before is the Tuesday of
        // the week before, so the two days fall in different weeks.
        keep(sunday.minusDays(3), 1000, 60);
        keep(sunday.minusDays(12), 3000, 80);
        // A one-element array lets the anonymous listener set the flag through a final reference;
        // it turns true only when every upload succeeded.
        boolean[] uploaded = {false};
        new UploadTask(main, Collections.singletonList(AppConstants.CUR_USER_ID), new UploadTask.OnUploadListener() {
            @Override
            public void onPreUpload() {
            }

            @Override
            public void onPostUpload(boolean allSuccessed, int code) {
                uploaded[0] = allSuccessed;
            }
        });
        Host.waitFor("the upload", () -> uploaded[0]);

        Activity reports = reports(more());
        ListView week = list(reports, 0);
        // the two reports between the list's header and footer, the last week first
        assertEquals(4, week.getAdapter().getCount());
        String last = page(reports, week, 1);
        assertTrue(last, last.contains("Steps: 1000") && last.contains("Heart rate: 60"));
        String before = page(reports, week, 2);
        assertTrue(before, before.contains("Steps: 3000") && before.contains("Heart rate: 80"));
    }

    @Test
    public void aTapOnAPushedMonthlyReportOpensTheMonthPageAndBackLeadsToTheMainPage() {
        // Empties the queue of started intents so that Host.next below returns the activity the
        // push click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the request to switch Bluetooth on
        }
        UMessage message = new UMessage();
        message.extra.put("dateType", "2");
        // A clicked monthly push opens the reports on page 1, the monthly page.
        PushAgent.click(message);
        Activity reports = Host.next(main);
        assertTrue(reports instanceof ReportActivity);
        assertEquals(1, ((ViewPager) reports.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(3, list(reports, 1).getAdapter().getCount());
        // Back from this page must start MainBraceletG1Activity.
        reports.onBackPressed();
        assertEquals(MainBraceletG1Activity.class.getName(), shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheStoredReportsStillShowWithANotice() {
        Activity more = more();
        // The first visit, made online, stores the weekly reports on the phone; the second visit,
        // made offline, must still show all four rows with the pleasechecknet toast.
        list(reports(more), 0);
        Host.offline();
        ListView week = list(reports(more), 0);
        assertEquals(more.getString(R.string.pleasechecknet), ShadowToast.getTextOfLatestToast());
        assertEquals(4, week.getAdapter().getCount());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheReport() {
        // The stub refuses the delete with this code, so the report stays on the server, in the
        // list and on the phone, and delete_fail is shown.
        server.failing.put("bracelet.delete_health_report", 1023);
        Activity reports = reports(more());
        ListView week = list(reports, 0);
        week.getOnItemLongClickListener().onItemLongClick(week, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor("the answer", () -> reports.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.pushReports.size());
        assertEquals(4, week.getAdapter().getCount());
        assertEquals(2, BraceletSql.getInstance(reports).getPushMessages(AppConstants.CUR_ACCOUNT_ID, 1, 0, 10).size());
    }
}
