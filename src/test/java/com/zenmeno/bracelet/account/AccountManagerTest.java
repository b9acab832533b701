/*
 * Drives the account screens as a user would, against the stub server. Accounts are put on the
 * server with serverAccount and logged into through More → log in. They are then added, switched
 * and deleted from AccountManagerActivity and its edit screen, or logged out from More. Results
 * are read from AppConstants, Remember's stored values, the local database, the server's sessions
 * and which rows and menu entries are visible.
 */
package com.zenmeno.bracelet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.AccountManagerActivity;
import com.zenmeno.bracelet.activity.AccountManagerEditActivity;
import com.zenmeno.bracelet.activity.LoginActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.utils.Remember;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching, adding and deleting accounts (More → account management), and logging out (More → log out). */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest extends AccountJobs {

    /** Logs in through the screens and returns the More screen reached from the main page. */
    private Activity loggedIn(String name, String password) {
        // The first More is reached as the guest. After the login, the login screen forwards to
        // the main page, and a second More is opened from it, so the returned screen shows the
        // logged-in menu.
        Activity login = loginScreen(more());
        logIn(login, name, password);
        return more(Host.next(login));
    }

    /** The row of the list that shows the account name. */
    private static View row(ListView list, String name) {
        // Host.idle comes first so that rows changed by the last step are laid out. Only the
        // list's laid-out children are searched, so a row outside the view is not found.
        Host.idle(500);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.account_name_tv);
            // The text is a CharSequence, so contentEquals compares it with the name; equals would
            // not.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void tap(ListView list, String name) {
        View row = row(list, name);
        // performItemClick needs the row's position and item id, so both are taken from the list
        // for that view, as a real tap would give them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Host.idle(500);
    }

    @Test
    public void addSwitchAndDeleteAccounts() {
        // serverAccount takes its id from the count of server accounts, so b is a + 1, and each
        // main user's id is its account id + 100.
        long a = serverAccount("13800138000", "secret1", "Dad", 181);
        long b = serverAccount("13900139000", "secret2", "Mum", 165);
        Activity more = loggedIn("13800138000", "secret1");
        Host.click(more, R.id.accountManagementLayout);
        Activity manager = Host.next(more);
        assertTrue(manager instanceof AccountManagerActivity);
        ListView list = manager.findViewById(R.id.list_view);
        // Only the account just logged into is stored locally at this point.
        assertEquals(1, list.getAdapter().getCount());

        Host.click(manager, R.id.baseEnter);
        // The add button starts an activity by intent; the test takes that intent from the started
        // queue and opens it itself.
        Intent add = shadowOf(manager).getNextStartedActivity();
        Activity login = Host.open(add);
        Host.type(login, R.id.userName, "13800138000");
        Host.type(login, R.id.pwd, "secret1");
        Host.click(login, R.id.login_tv);
        // Logging into an account that is already stored is refused with a toast and the screen
        // stays open, so the second login is typed on the same screen.
        assertEquals(string(R.string.account_has_been_added), toast());
        logIn(login, "13900139000", "secret2");
        // The activity that the finished login starts is taken off the queue without being opened,
        // so going back lands on the manager.
        shadowOf(login).getNextStartedActivity();
        Host.back(login, manager);
        // The account added last becomes current, and its row carries the right_img mark.
        assertEquals(b, AppConstants.CUR_ACCOUNT_ID);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, "13900139000").findViewById(R.id.right_img).getVisibility());

        // Switching completes in the background, so the test waits until the current user is a's
        // main user, a + 100.
        tap(list, "13800138000");
        Host.waitFor("the switch", () -> AppConstants.CUR_USER_ID == a + 100);
        assertEquals(a, AppConstants.CUR_ACCOUNT_ID);
        assertEquals("13800138000", Remember.getString("accountName", ""));
        assertEquals(View.VISIBLE, row(list, "13800138000").findViewById(R.id.right_img).getVisibility());

        Host.click(manager, R.id.baseEnter_temp);
        Activity edit = Host.next(manager);
        assertTrue(edit instanceof AccountManagerEditActivity);
        ListView editList = edit.findViewById(R.id.list_view);
        // A tap on a row, then on that row's right_tv, deletes the account. Deleting an account
        // that is not current leaves the current account as it was.
        tap(editList, "13900139000");
        row(editList, "13900139000").findViewById(R.id.right_tv).performClick();
        Host.idle(500);
        List<AccountInfo> kept = BraceletSql.getInstance(edit).getAllAccountInfo();
        assertEquals(1, kept.size());
        assertEquals(a, kept.get(0).accountId);
        assertEquals(a, AppConstants.CUR_ACCOUNT_ID);

        // deleting the current account leaves the guest current and asks for a login
        tap(editList, "13800138000");
        row(editList, "13800138000").findViewById(R.id.right_tv).performClick();
        Host.idle(500);
        assertTrue(BraceletSql.getInstance(edit).getAllAccountInfo().isEmpty());
        assertEquals(0, AppConstants.CUR_ACCOUNT_ID);
        assertEquals(BraceletSql.getInstance(edit).getMainUserInfo(0).userId, AppConstants.CUR_USER_ID);
        // The edit screen then opens the login screen.
        assertTrue(Host.next(edit) instanceof LoginActivity);
    }

    @Test
    public void logOutClearsTheSessionAndTheGuestIsCurrent() {
        // The guest's user id is read before the login, so the log out can be checked to restore
        // that same user.
        long guest = AppConstants.CUR_USER_ID;
        serverAccount("13800138000", "secret1", "Dad", 181);
        Activity more = loggedIn("13800138000", "secret1");
        // The login left one session on the server, and logging out must remove it.
        assertEquals(1, server.sessions.size());
        Host.click(more, R.id.logoutLayout);
        Host.waitFor("the log out", () -> AppConstants.CUR_ACCOUNT_ID == 0);
        assertEquals("", AppConstants.SESSIONID);
        assertEquals("", Remember.getString("current_session_id", "x"));
        assertEquals("", Remember.getString("accountName", "x"));
        assertEquals(guest, AppConstants.CUR_USER_ID);
        assertTrue(server.sessions.isEmpty());
        assertEquals(View.VISIBLE, more.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.logoutLayout).getVisibility());
    }

    /** Logging out when no guest profile was made gives a new guest whose calorie target is that of its 1.73 m. */
    @Test
    public void logOutWithNoGuestMakesOneWithTheCalorieTargetOfItsHeight() {
        serverAccount("13800138000", "secret1", "Dad", 181);
        Activity more = loggedIn("13800138000", "secret1");
        // The guest's main user (account 0) is removed, so the log out finds no guest and has to
        // make one.
        BraceletSql.getInstance(more).deleteUser(BraceletSql.getInstance(more).getMainUserInfo(0));
        Host.click(more, R.id.logoutLayout);
        Host.waitFor("the log out", () -> AppConstants.CUR_ACCOUNT_ID == 0);
        assertEquals(173, Host.user().height);
        assertEquals(444, Host.user().calorieTarget);
    }
}
