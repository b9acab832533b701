/*
 * Tests login from More against accounts held by the stub server: a wrong password and then the
 * right one on the same screen, and each field check in turn. A successful login is checked in
 * AppConstants, Remember, the local copy of the account and its users, and the More menu.
 */
package com.zenmeno.bracelet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.Remember;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with account and password from More → "log in". */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountJobs {

    @Test
    public void rightPasswordLogsInAndRestoresTheUsersWrongOneShowsTheServersAnswer() {
        long id = serverAccount("13800138000", "secret1", "Dad", 181);
        Activity more = more();
        Activity login = loginScreen(more);

        Host.type(login, R.id.userName, "13800138000");
        Host.type(login, R.id.pwd, "wrong12");
        Host.click(login, R.id.login_tv);
        // The server's refusal shows as a toast, and the current account stays the guest's, 0.
        assertEquals(string(R.string.user_password_error), toast());
        assertEquals(0, AppConstants.CUR_ACCOUNT_ID);

        logIn(login, "13800138000", "secret1");
        assertEquals(id, AppConstants.CUR_ACCOUNT_ID);
        assertEquals(id, Remember.getLong("current_account_id", 0));
        assertEquals("13800138000", Remember.getString("accountName", ""));
        // The users come back from the server: the single main user, with the name and height
        // given to serverAccount.
        List<UserInfo> users = BraceletSql.getInstance(login).getAllUserInfo(id);
        assertEquals(1, users.size());
        assertEquals("Dad", users.get(0).braceletRemarksName);
        assertEquals(181, users.get(0).height);
        // The current user becomes the account's main user, whose id serverAccount set to the
        // account id + 100.
        assertEquals(id + 100, AppConstants.CUR_USER_ID);
        assertEquals("13800138000", BraceletSql.getInstance(login).getAccountInfoById(id).accountName);
        // A More screen opened after the login shows log out in place of log in.
        Activity moreAgain = more(Host.next(login));
        assertEquals(View.VISIBLE, moreAgain.findViewById(R.id.logoutLayout).getVisibility());
        assertEquals(View.GONE, moreAgain.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void loginChecksItsFields() {
        Activity login = loginScreen(more());
        // the stored-account picker shows only with more than one stored account
        assertEquals(View.INVISIBLE, login.findViewById(R.id.userName_img).getVisibility());
        // Each tap shows one toast, and toast() resets it after reading, so each assertion reads
        // only the answer to that tap.
        Host.click(login, R.id.login_tv);
        assertEquals(string(R.string.account_null), toast());
        Host.type(login, R.id.userName, "13800138000");
        Host.click(login, R.id.login_tv);
        assertEquals(string(R.string.pwd_null), toast());
        Host.type(login, R.id.userName, "someone-with-a-long-name");
        Host.type(login, R.id.pwd, "secret1");
        Host.click(login, R.id.login_tv);
        assertEquals(string(R.string.login_error), toast());
        Host.type(login, R.id.userName, "nobody@example.com");
        Host.click(login, R.id.login_tv);
        assertEquals(string(R.string.user_name_no_exist), toast());
        // The same credentials while offline give the network message, and the screen stays open
        // as the guest's.
        Host.offline();
        Host.click(login, R.id.login_tv);
        assertEquals(string(R.string.pleasechecknet), toast());
        assertFalse(login.isFinishing());
        assertEquals(0, AppConstants.CUR_ACCOUNT_ID);
    }
}
