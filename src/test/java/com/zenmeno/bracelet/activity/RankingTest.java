/*
 * Exercises the health-group ranking screens under Robolectric, with the app logged in as one
 * account and a second account acting directly on the stub server over HTTP. setUp registers both
 * accounts through the inner Account class, uploads today's steps for each (3000 and 8200), logs
 * the first one in through LoginAsyncTask and grants the permissions the screens ask for. Each
 * test reaches the group list with rankingList(), drives the app through menu(), openGroup() and
 * join(), and compares what the screens show with the server's groups and images maps. Intents are
 * peeked before Host.next opens them, so their results can later be handed back with
 * receiveResult.
 */
package com.zenmeno.bracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.server.StubServer;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.LoginAsyncTask;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SignatureTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ranking groups, from the G1 main page's menu (More → ranking) of a logged-in account, with a second account. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private StubServer server;
    /**
     * The account the app itself is logged in as.
     */
    private Account me;
    /**
     * Acts only through HTTP calls to the server, as another phone would.
     */
    private Account other;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        me = new Account("me@example.com");
        other = new Account("other@example.com");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        me.uploadSteps(today, 3000);
        other.uploadSteps(today, 8200);
        // an earlier run of the app logged this account in
        final boolean[] done = {false};
        UserLoginRequestBody body = new UserLoginRequestBody();
        body.loginName = me.name;
        // Given in plain text, while Account registered the signed form of the same password.
        body.password = "secret1";
        new LoginAsyncTask(Host.app(), me.name, 0, body, new LoginAsyncTask.LoginCompleteCallback() {
            @Override
            public void onPostLogin(int resultCode) {
                // Any result code other than 0 leaves done false, so the wait below fails instead
                // of carrying on without a session.
                done[0] = resultCode == 0;
            }

            @Override
            public void onPreLogin() {
            }
        }).execute();
        Host.waitFor("the login", () -> done[0]);
        // Marks the first start as done, so the launch skips the guide.
        Remember.putString("firstStart", "false");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGroupCreatedHereRanksTheStepsOfASecondAccountThatJoinedIt() throws Exception {
        Activity list = rankingList();
        menu(list, R.id.action_set);
        // Kept before Host.next opens the screen, so the list can be answered with a result later.
        Intent toCreate = shadowOf(list).peekNextStartedActivity();
        FragmentActivity create = Host.next(list);
        // the picture: picked from the gallery, then cropped and uploaded
        Host.click(create, R.id.headLayout);
        ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("SetHeadPortraitDialog")).getDialog()
                .findViewById(R.id.localPhotos_tv).performClick();
        // The picture dialog's local-photos entry has started a gallery pick; a 60 by 40 PNG
        // written to the cache directory is returned below as the gallery's choice.
        File picture = new File(create.getCacheDir(), "walk.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the gallery intent makes the create screen start the crop screen.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Peeked and not taken, so Host.next can still open it and the crop result can be returned
        // to create afterwards.
        Intent toCrop = shadowOf(create).peekNextStartedActivity();
        Activity crop = Host.next(create);
        Host.click(crop, R.id.picture_choose);
        // The crop screen uploads the picture and finishes when the upload is done; its result
        // code and intent then go back to create.
        Host.waitFor("the upload", crop::isFinishing);
        shadowOf(create).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Host.type(create, R.id.group_name_et, "Walkers");
        Host.click(create, R.id.finished_tv);
        Host.waitFor("the group", create::isFinishing);
        // setUp creates no group, so the first group in the map is the one just made.
        JsonObject group = server.groups.values().iterator().next();
        assertEquals("Walkers", group.get("groupName").getAsString());
        String image = group.get("imageUrl").getAsString();
        // The image's name on the server is the last path segment of the group's imageUrl.
        assertTrue(server.images.containsKey(image.substring(image.lastIndexOf('/') + 1)));

        // Answering the create intent brings the list back to the front, where openGroup reads its
        // groups.
        shadowOf(list).receiveResult(toCreate, Activity.RESULT_CANCELED, null);
        Activity report = openGroup(list);
        // In the group report, the header button opens the group's details, whose id text holds
        // the invite code.
        Host.click(report, R.id.baseEnter);
        Activity detail = Host.next(report);
        Host.waitFor("the details", () -> !Host.text(detail, R.id.ranking_detail_id_text_view).isEmpty());
        // The second account joins with that code directly on the server.
        assertEquals(0, other.post("bracelet.join_health_group", "bUserId", other.user, "inviteCode",
                Host.text(detail, R.id.ranking_detail_id_text_view)));

        report = openGroup(list);
        ListView board = ((PullToRefreshListView) report.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Reopening the group loads the board again; the wait ends once its adapter holds 4
        // entries.
        Host.waitFor("the steps board", () -> board.getAdapter() != null && board.getAdapter().getCount() == 4);
        // With 3000 steps this account ranks second, behind the other account's 8200.
        assertEquals("No. 2", Host.text(report, R.id.numTxt));
        assertEquals("3000", Host.text(report, R.id.dataTxt));
        // Adapter position 1 holds first place: rank 1 with 8200 steps.
        View first = board.getAdapter().getView(1, null, board);
        assertEquals("1", ((TextView) first.findViewById(R.id.rankingTxt)).getText().toString());
        assertEquals("8200", ((TextView) first.findViewById(R.id.dataTxt)).getText().toString());
    }

    @Test
    public void joiningByNumberTellsAMissingGroupAFullOneAndOneAlreadyJoined() throws Exception {
        // The other account creates the group, then 99 member entries keyed 1 to 99 are put
        // straight into the server's map, so a join is refused as full.
        long full = other.createGroup("Crowd");
        for (long id = 1; id < 100; id++) {
            server.groups.get(full).getAsJsonObject("members").addProperty(String.valueOf(id), "2024-01-01 00:00:00");
        }
        long open = other.createGroup("Runners");
        Activity list = rankingList();
        menu(list, R.id.action_share);
        Activity join = Host.next(list);

        // No group has this number, so the answer is an alert dialog, which is dismissed before
        // the next try.
        join(join, "424242");
        assertEquals(join.getString(R.string.ranking_group_join_not_exist_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        join(join, inviteCode(full));
        assertEquals(join.getString(R.string.ranking_group_members_have_reached_limit), ShadowToast.getTextOfLatestToast());
        // A successful join finishes the join screen and adds this account's user to the server's
        // members.
        join(join, inviteCode(open));
        assertTrue(join.isFinishing());
        assertTrue(server.groups.get(open).getAsJsonObject("members").has(String.valueOf(me.user)));

        // Joining the same group a second time gives the already-joined toast.
        menu(list, R.id.action_share);
        join = Host.next(list);
        join(join, inviteCode(open));
        assertEquals(join.getString(R.string.ranking_group_join_has_joined_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberRemovedFromAGroupIsSentBackToTheListWhenOpeningIt() throws Exception {
        long group = other.createGroup("Runners");
        // Adds this account to the group straight on the server, so the list shows the group.
        server.groups.get(group).getAsJsonObject("members").addProperty(String.valueOf(me.user), "2024-01-01 00:00:00");
        Activity list = rankingList();
        // The removal happens on the server after the list has loaded, so the app still offers the
        // group.
        assertEquals(0, other.post("bracelet.delete_group_user", "groupId", group, "bUserIds", me.user));
        Activity report = openGroup(list);
        // The way back is announced by a toast, after which the report starts the ranking list
        // again.
        Host.waitFor("the way back", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(report.getString(R.string.ranking_group_user_not_in), ShadowToast.getTextOfLatestToast());
        assertEquals(RankingListActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    private static void join(Activity join, String number) {
        // Cleared so the wait below is not met by an earlier toast.
        ShadowToast.reset();
        Host.type(join, R.id.group_add_id, number);
        Host.click(join, R.id.finished_tv);
        // Any of three answers ends the wait: the screen finishes, a toast shows, or a
        // CustomerDialog is showing.
        Host.waitFor("the answer", () -> join.isFinishing() || ShadowToast.getTextOfLatestToast() != null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof CustomerDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private String inviteCode(long group) {
        // Reads the invite code the server stored for the group.
        return server.groups.get(group).get("inviteCode").getAsString();
    }

    /** Launches the app, goes from the main page's menu to More and on to the ranking list, and waits for its groups. */
    private Activity rankingList() {
        // Follows the launch to the G1 main page, which matches the braceletType 1 that each
        // Account registers.
        Activity main = Host.followTo(Host.launch(), MainBraceletG1Activity.class);
        menu(main, R.id.action_set);
        Activity more = Host.next(main);
        Host.click(more, R.id.aboutRankingListLayout);
        Activity list = Host.next(more);
        // The wait ends on either a visible error text or a loaded list, so a failed load turns up
        // in the test's assertions and not as a timeout.
        Host.waitFor("the groups", () -> list.findViewById(R.id.show_error_tv).getVisibility() == View.VISIBLE
                || ((ListView) list.findViewById(R.id.rankinglist)).getAdapter() != null);
        return list;
    }

    private static void menu(Activity activity, int item) {
        Host.click(activity, R.id.baseEnter);
        // The header button opens a popup; the item is clicked inside the app's latest popup
        // window.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        Host.idle(500);
    }

    private static Activity openGroup(Activity list) {
        ListView groups = list.findViewById(R.id.rankinglist);
        Host.waitFor("the group row", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        // Row 0 of the outer list holds a nested list of groups; a fresh view is built from the
        // adapter, and the first row of its nested list is clicked.
        View family = groups.getAdapter().getView(0, null, groups);
        ListView rows = family.findViewById(R.id.ranking_group_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return Host.next(list);
    }

    /** An account with one bracelet user, registered and logged in on the stub server as another phone does it. */
    private class Account {
        final String name;
        final long user;
        final String session;

        /**
         * Registers with no session and keeps the bUserId from the first bracelet user in the
         * reply. It then logs in with the same signed password and keeps the session id for later
         * calls.
         */
        Account(String name) throws IOException {
            this.name = name;
            JsonObject u = new JsonObject();
            u.addProperty("id", 1);
            u.addProperty("isMain", 1);
            // The remarks name is the part of the address before '@'; without an '@', substring
            // throws.
            u.addProperty("remarksName", name.substring(0, name.indexOf('@')));
            u.addProperty("sex", 1);
            u.addProperty("age", 30);
            u.addProperty("height", 175);
            u.addProperty("weight", 70);
            u.addProperty("sportsTarget", 10000);
            u.addProperty("sleepTarget", 480);
            u.addProperty("braceletType", 1);
            JsonArray users = new JsonArray();
            users.add(u);
            JsonObject reg = new JsonObject();
            reg.addProperty("regInfo", name);
            reg.addProperty("password", SignatureTool.signByMD5("secret1"));
            reg.add("braceletUsers", users);
            // The id kept is the bUserId the server returns, not the id sent in the registration.
            user = call("client.register", null, reg).getAsJsonObject("data").getAsJsonArray("braceletUsers")
                    .get(0).getAsJsonObject().get("bUserId").getAsLong();
            JsonObject login = new JsonObject();
            login.addProperty("loginName", name);
            login.addProperty("password", SignatureTool.signByMD5("secret1"));
            session = call("client.user_login", null, login).getAsJsonObject("data").get("sessionId").getAsString();
        }

        void uploadSteps(String day, int steps) throws IOException {
            JsonObject r = new JsonObject();
            r.addProperty("BUserId", user);
            r.addProperty("type", 0);
            r.addProperty("startTime", day + " 08:00:00");
            r.addProperty("endTime", day + " 09:00:00");
            r.addProperty("durationTime", 3600);
            r.addProperty("stepNum", steps);
            // For 3000 steps this uploads 120 calories and a mileage of 2100.
            r.addProperty("caloric", steps / 25f);
            r.addProperty("mileage", steps * 0.7f);
            r.addProperty("braceletType", 1);
            JsonArray rows = new JsonArray();
            rows.add(r);
            // The upload goes out as an array holding one record, under this account's session.
            assertEquals(0, call("bracelet.save_sport_data2", session, rows).get("code").getAsInt());
        }

        long createGroup(String name) throws IOException {
            assertEquals(0, post("bracelet.create_health_group", "bUserId", user, "groupName", name, "imageUrl", ""));
            // Returns the last key the groups map yields, which is taken as the new group's id.
            return server.groups.keySet().stream().reduce((a, b) -> b).get();
        }

        int post(String key, Object... keyValues) throws IOException {
            JsonObject body = new JsonObject();
            // keyValues alternate name and value, and each value is sent as its String.valueOf
            // text, so ("groupId", 5) sends groupId "5".
            for (int i = 0; i < keyValues.length; i += 2) {
                body.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
            }
            // Returns the reply's code, which callers compare with 0.
            return call(key, session, body).get("code").getAsInt();
        }

        private JsonObject call(String key, String session, Object body) throws IOException {
            // Posts to /api/ followed by the key; setDoOutput makes the connection send the body.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + key).openConnection();
            c.setDoOutput(true);
            // Register and login go out with no sessionId header.
            if (session != null) {
                c.setRequestProperty("sessionId", session);
            }
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads the whole reply and parses it as a single JSON object.
                in.transferTo(out);
                return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }
}
