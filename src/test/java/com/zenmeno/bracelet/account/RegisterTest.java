/*
 * Walks registration from More, then "log in", then "new register", against the StubServer, once
 * by phone and once by e-mail. The helpers follow the app's page order: the address and the terms,
 * then the code the server sent, then the password twice. After that the account exists and is
 * logged in. The last test feeds each page bad input first. For each refusal it checks the toast,
 * and that the page stays open where it matters.
 */
package com.zenmeno.bracelet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.CountryListActivity;
import com.zenmeno.bracelet.activity.MailVerificationActivity;
import com.zenmeno.bracelet.activity.PhoneVerificationActivity;
import com.zenmeno.bracelet.activity.RegisteredActivity;
import com.zenmeno.bracelet.activity.SetPasswordActivity;
import com.zenmeno.bracelet.activity.adapter.SortAdapter;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.SortModel;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.SignatureTool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register by phone or e-mail, from More → "log in" → "new register". */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountJobs {

    private Activity registerScreen() {
        Activity login = loginScreen(more());
        Host.click(login, R.id.new_register);
        Activity registered = Host.next(login);
        assertTrue(registered instanceof RegisteredActivity);
        return registered;
    }

    /** Types the address, ticks the terms and taps "next": the server sends a code. */
    private Activity sendCode(Activity registered, String name) {
        // sendCode ticks agreeCheck itself, so a caller must hand it an unticked box; the address
        // typed decides between the phone and the mail verification pages.
        Host.type(registered, R.id.inputEdt, name);
        Host.click(registered, R.id.agreeCheck);
        Host.click(registered, R.id.nextLayout);
        Host.waitFor("the code page", registered::isFinishing);
        return Host.next(registered);
    }

    /** Types the code the server sent and the password twice: the account is made and logged in. */
    private Activity setPassword(Activity verification, String password) {
        // server.lastVerifyCode is the code the server sent for this address.
        Host.type(verification, R.id.inputEdt, server.lastVerifyCode);
        Host.click(verification, R.id.nextLayout);
        Host.waitFor("the password page", verification::isFinishing);
        Activity setPassword = Host.next(verification);
        assertTrue(setPassword instanceof SetPasswordActivity);
        Host.type(setPassword, R.id.inputNewPwdEdt, password);
        Host.type(setPassword, R.id.inputRePwdEdt, password);
        Host.click(setPassword, R.id.completeLayout);
        Host.waitFor("the main page", setPassword::isFinishing);
        // The page closes once the password is accepted; the screen that follows is left to the
        // caller to check.
        return setPassword;
    }

    @Test
    public void registerByPhoneWithANationFromTheServersList() {
        long guest = AppConstants.CUR_USER_ID;
        Activity registered = registerScreen();
        Host.click(registered, R.id.countryLayout);
        Intent pick = shadowOf(registered).getNextStartedActivity();
        Activity countries = Host.open(pick);
        assertTrue(countries instanceof CountryListActivity);
        ListView list = countries.findViewById(R.id.elist);
        // The nation list comes from the server, so the test waits for the adapter before
        // counting.
        Host.waitFor("the nation list", () -> list.getAdapter() != null);
        SortAdapter nations = (SortAdapter) list.getAdapter();
        // The eight nations must be ordered: the sort letters of each item compare no higher than
        // those of the item after it.
        assertEquals(8, nations.getCount());
        for (int i = 1; i < nations.getCount(); i++) {
            assertTrue(((SortModel) nations.getItem(i - 1)).getSortLetters().compareTo(((SortModel) nations.getItem(i)).getSortLetters()) <= 0);
        }
        // Searching "Jap" leaves one item, and clicking it closes the picker and fills in Japan.
        Host.type(countries, R.id.searchBar, "Jap");
        Host.idle(500);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(countries.isFinishing());
        Host.back(countries, registered);
        assertEquals("Japan", Host.text(registered, R.id.countryTxt));

        Activity verification = sendCode(registered, "13912345678");
        assertTrue(verification instanceof PhoneVerificationActivity);
        Activity setPassword = setPassword(verification, "secret1");
        assertTrue(Host.next(setPassword) instanceof MainBraceletG1Activity);

        // Only this registration created an account, so the first entry in the server's map is
        // that account.
        JsonObject account = server.accounts.values().iterator().next();
        assertEquals("13912345678", account.get("mobile").getAsString());
        // The server holds the MD5 signature of the password made by SignatureTool, not the
        // password text.
        assertEquals(SignatureTool.signByMD5("secret1"), account.get("password").getAsString());
        // 81 is the calling code of Japan, the nation picked above.
        assertEquals(81, account.get("nationCode").getAsInt());
        long id = account.get("id").getAsLong();
        assertEquals(id, AppConstants.CUR_ACCOUNT_ID);
        // The account is logged in: the current account id is the server's id, and a session id is
        // set.
        assertFalse(AppConstants.SESSIONID.isEmpty());
        assertEquals("13912345678", BraceletSql.getInstance(setPassword).getAccountInfoById(id).accountName);
        // the guest's profile now belongs to the account, under the server's id
        List<UserInfo> users = BraceletSql.getInstance(setPassword).getAllUserInfo(id);
        // Exactly one user is kept, and it now has an id that the server knows, which differs from
        // the guest's id.
        assertEquals(1, users.size());
        assertTrue(server.users.containsKey(users.get(0).userId));
        assertTrue(users.get(0).userId != guest);
    }

    @Test
    public void registerByMail() {
        Activity verification = sendCode(registerScreen(), "ann@example.com");
        // An e-mail address leads to MailVerificationActivity instead of the phone page.
        assertTrue(verification instanceof MailVerificationActivity);
        setPassword(verification, "secret2");
        JsonObject account = server.accounts.values().iterator().next();
        assertEquals("ann@example.com", account.get("email").getAsString());
        assertEquals(account.get("id").getAsLong(), AppConstants.CUR_ACCOUNT_ID);
    }

    @Test
    public void registerChecksTheAddressTheTermsTheCodeAndThePassword() {
        // This existing account makes 13900000000 a duplicate number below.
        serverAccount("13900000000", "secret1", "Old", 170);
        Activity registered = registerScreen();
        // The checks run in this order: an empty address, then a badly formed one, then unticked
        // terms.
        Host.click(registered, R.id.nextLayout);
        assertEquals(string(R.string.phone_or_email_null), toast());
        Host.type(registered, R.id.inputEdt, "1391234");
        Host.click(registered, R.id.nextLayout);
        assertEquals(string(R.string.phone_or_email_form_error), toast());
        Host.type(registered, R.id.inputEdt, "13912345678");
        Host.click(registered, R.id.nextLayout);
        assertEquals(string(R.string.clause_agree), toast());
        Host.click(registered, R.id.agreeCheck);
        // With the terms ticked, a number that already exists is refused, and the page stays open.
        Host.type(registered, R.id.inputEdt, "13900000000");
        Host.click(registered, R.id.nextLayout);
        assertEquals(string(R.string.user_mobile_repeated), toast());
        assertFalse(registered.isFinishing());

        // This click unticks the box again, because sendCode's own click ticks it.
        Host.click(registered, R.id.agreeCheck);
        Activity verification = sendCode(registered, "13912345678");
        Host.click(verification, R.id.nextLayout);
        assertEquals(string(R.string.verify_code_notnull), toast());
        // The typed code is sure to differ from the server's: 111111 when the server sent 000000,
        // and 000000 otherwise.
        Host.type(verification, R.id.inputEdt, "000000".equals(server.lastVerifyCode) ? "111111" : "000000");
        Host.click(verification, R.id.nextLayout);
        assertEquals(string(R.string.mobile_check_code_error), toast());
        assertFalse(verification.isFinishing());

        Host.type(verification, R.id.inputEdt, server.lastVerifyCode);
        Host.click(verification, R.id.nextLayout);
        Host.waitFor("the password page", verification::isFinishing);
        Activity setPassword = Host.next(verification);
        // The password page refuses an empty password, two different passwords, and "abc".
        Host.click(setPassword, R.id.completeLayout);
        assertEquals(string(R.string.psw_not_null), toast());
        Host.type(setPassword, R.id.inputNewPwdEdt, "secret1");
        Host.type(setPassword, R.id.inputRePwdEdt, "secret2");
        Host.click(setPassword, R.id.completeLayout);
        assertEquals(string(R.string.psw_not_same), toast());
        Host.type(setPassword, R.id.inputNewPwdEdt, "abc");
        Host.type(setPassword, R.id.inputRePwdEdt, "abc");
        Host.click(setPassword, R.id.completeLayout);
        assertEquals(string(R.string.password_illegal), toast());
        // Offline, even a valid password gives net_off.
        Host.offline();
        Host.type(setPassword, R.id.inputNewPwdEdt, "secret1");
        Host.type(setPassword, R.id.inputRePwdEdt, "secret1");
        Host.click(setPassword, R.id.completeLayout);
        assertEquals(string(R.string.net_off), toast());
        // Only the account made by serverAccount exists, so the failed attempts registered
        // nothing.
        assertEquals(1, server.accounts.size());
    }
}
