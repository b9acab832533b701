/*
 * Walks the forgotten-password path through RetrievePasswordActivity, PhoneVerificationActivity
 * and ResetPasswordActivity, using the code the stub server last issued. It also tests the
 * change-password screen, reached through More → personal info after a login. Success is checked
 * as the MD5 the server keeps, the local account row and Remember's stored password. Failures are
 * checked field rule by field rule in order, with the screen kept open. The login screen stays
 * underneath the reset path, so the old and new passwords are tried on it afterwards.
 */
package com.zenmeno.bracelet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.ModifyPasswordActivity;
import com.zenmeno.bracelet.activity.PersonSetActivity;
import com.zenmeno.bracelet.activity.PhoneVerificationActivity;
import com.zenmeno.bracelet.activity.ResetPasswordActivity;
import com.zenmeno.bracelet.activity.RetrievePasswordActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SignatureTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgotten password (Login → "forgot password") and changing the password (More → personal info). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AccountJobs {

    private Activity retrieveScreen(Activity login) {
        Host.click(login, R.id.pwd_find);
        Activity retrieve = Host.next(login);
        assertTrue(retrieve instanceof RetrievePasswordActivity);
        return retrieve;
    }

    @Test
    public void forgottenPasswordIsResetWithTheServersCodeAndOnlyTheNewOneLogsIn() {
        long id = serverAccount("13800138000", "secret1", "Dad", 181);
        Activity login = loginScreen(more());
        Activity retrieve = retrieveScreen(login);
        Host.type(retrieve, R.id.inputEdt, "13800138000");
        Host.click(retrieve, R.id.nextLayout);
        // Each step's screen finishes only when it forwards, so waiting for that marks the
        // server's answer arriving.
        Host.waitFor("the code page", retrieve::isFinishing);
        Activity verification = Host.next(retrieve);
        assertTrue(verification instanceof PhoneVerificationActivity);
        // lastVerifyCode is the code the stub server issued when the retrieve step asked for one.
        Host.type(verification, R.id.inputEdt, server.lastVerifyCode);
        Host.click(verification, R.id.nextLayout);
        Host.waitFor("the reset page", verification::isFinishing);
        Activity reset = Host.next(verification);
        assertTrue(reset instanceof ResetPasswordActivity);
        Host.type(reset, R.id.inputNewPwdEdt, "newpass9");
        Host.type(reset, R.id.inputRePwdEdt, "newpass9");
        Host.click(reset, R.id.completeLayout);
        Host.waitFor("the reset", reset::isFinishing);
        // The server keeps the MD5 of the new password, in the same form serverAccount uses.
        assertEquals(SignatureTool.signByMD5("newpass9"), server.accounts.get(id).get("password").getAsString());

        // After the reset, the old password is refused and only the new one logs in.
        Host.type(login, R.id.userName, "13800138000");
        Host.type(login, R.id.pwd, "secret1");
        Host.click(login, R.id.login_tv);
        assertEquals(string(R.string.user_password_error), toast());
        logIn(login, "13800138000", "newpass9");
        assertEquals(id, AppConstants.CUR_ACCOUNT_ID);
    }

    @Test
    public void forgottenPasswordChecksTheAddressAndTheNewPassword() {
        serverAccount("13800138000", "secret1", "Dad", 181);
        Activity retrieve = retrieveScreen(loginScreen(more()));
        Host.click(retrieve, R.id.nextLayout);
        assertEquals(string(R.string.retrievepwd_input_empty), toast());
        // "138001" is accepted as neither a phone number nor an address, and no server call is
        // made for it.
        Host.type(retrieve, R.id.inputEdt, "138001");
        // The retrieve screen ignores a tap that comes too soon after the last one, so each retry
        // waits first.
        nextTap();
        Host.click(retrieve, R.id.nextLayout);
        assertEquals(string(R.string.phone_or_email_form_error), toast());
        // The number is well formed but unknown to the server, and the screen stays open.
        Host.type(retrieve, R.id.inputEdt, "13811112222");
        nextTap();
        Host.click(retrieve, R.id.nextLayout);
        assertEquals(string(R.string.user_mobile_no_exist), toast());
        assertFalse(retrieve.isFinishing());

        Host.type(retrieve, R.id.inputEdt, "13800138000");
        nextTap();
        Host.click(retrieve, R.id.nextLayout);
        Host.waitFor("the code page", retrieve::isFinishing);
        Activity verification = Host.next(retrieve);
        Host.type(verification, R.id.inputEdt, server.lastVerifyCode);
        Host.click(verification, R.id.nextLayout);
        Host.waitFor("the reset page", verification::isFinishing);
        Activity reset = Host.next(verification);
        // The reset checks run in order: empty, then too short, then not matching. Five characters
        // ("12345") are refused as illegal, while six ("123456") pass that check and reach the
        // comparison with the repeat.
        Host.click(reset, R.id.completeLayout);
        assertEquals(string(R.string.psw_not_null), toast());
        Host.type(reset, R.id.inputNewPwdEdt, "12345");
        Host.click(reset, R.id.completeLayout);
        assertEquals(string(R.string.password_illegal), toast());
        Host.type(reset, R.id.inputNewPwdEdt, "123456");
        Host.type(reset, R.id.inputRePwdEdt, "123457");
        Host.click(reset, R.id.completeLayout);
        assertEquals(string(R.string.psw_not_same), toast());
        assertFalse(reset.isFinishing());
    }

    /** Logs in through the screens and opens More → personal info → change password. */
    private Activity modifyScreen() {
        // The account must be logged in, since changing the password checks the old one and sends
        // the new one to the server.
        serverAccount("13800138000", "secret1", "Dad", 181);
        Activity login = loginScreen(more());
        logIn(login, "13800138000", "secret1");
        Activity more = more(Host.next(login));
        Host.click(more, R.id.personInfoLayout);
        Activity person = Host.next(more);
        assertTrue(person instanceof PersonSetActivity);
        Host.click(person, R.id.changePwdLayout);
        Activity modify = Host.next(person);
        assertTrue(modify instanceof ModifyPasswordActivity);
        return modify;
    }

    /**
     * All three fields are typed on each call, so a call replaces whatever the last one left.
     */
    private static void fill(Activity modify, String old, String password, String repeat) {
        Host.type(modify, R.id.oldPwdEdt, old);
        Host.type(modify, R.id.newPwdEdt, password);
        Host.type(modify, R.id.repeatPwdEdt, repeat);
        Host.click(modify, R.id.completeLayout);
    }

    @Test
    public void changePasswordOnTheServerAndLocally() {
        Activity modify = modifyScreen();
        fill(modify, "secret1", "better77", "better77");
        assertEquals(string(R.string.pwd_change_success), toast());
        assertTrue(modify.isFinishing());
        long id = AppConstants.CUR_ACCOUNT_ID;
        assertEquals(SignatureTool.signByMD5("better77"), server.accounts.get(id).get("password").getAsString());
        // The local row and Remember keep the plain new password, while the server keeps its MD5.
        assertEquals("better77", BraceletSql.getInstance(modify).getAccountInfoById(id).password);
        assertEquals("better77", Remember.getString("accountPassword", ""));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOne() {
        Activity modify = modifyScreen();
        // A wrong old password is caught first, even though the new one and its repeat would be
        // valid.
        fill(modify, "secret9", "better77", "better77");
        assertEquals(string(R.string.Password_error), toast());
        fill(modify, "secret1", "", "");
        assertEquals(string(R.string.psw_not_null), toast());
        // "short" has five characters and is refused, as "12345" is on the reset screen.
        fill(modify, "secret1", "short", "short");
        assertEquals(string(R.string.password_illegal), toast());
        fill(modify, "secret1", "better77", "better78");
        assertEquals(string(R.string.psw_not_same), toast());
        // Offline, the change gives net_off, and the server's password stays the MD5 of the old
        // one.
        Host.offline();
        fill(modify, "secret1", "better77", "better77");
        assertEquals(string(R.string.net_off), toast());
        assertFalse(modify.isFinishing());
        assertEquals(SignatureTool.signByMD5("secret1"), server.accounts.get(AppConstants.CUR_ACCOUNT_ID).get("password").getAsString());
    }
}
