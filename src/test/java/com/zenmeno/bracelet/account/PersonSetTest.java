/*
 * Drives the personal-info screen that opens from More under Robolectric, and checks what the
 * screen writes to the local database, to Remember and to the StubServer. The helpers follow the
 * screen's own order. A row tap opens a dialog or a picker. The picture helpers answer the picker
 * with a JPEG file and then run the crop screen. save goes last, because it closes the page. The
 * two picture tests log in through loggedInPersonScreen. The other tests reach the screen as a
 * guest or through a QQ login.
 */
package com.zenmeno.bracelet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zenmeno.bracelet.Host;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.PersonSetActivity;
import com.zenmeno.bracelet.activity.PhoneVerificationActivity;
import com.zenmeno.bracelet.activity.care.ContactVerifyCodeGetActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.cropImage.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Personal information, head picture and phone binding (More → personal info). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonSetTest extends AccountJobs {

    /**
     * Taps the personal-info row on More and fails the test unless the screen it opens is
     * PersonSetActivity.
     */
    private Activity personScreen(Activity more) {
        Host.click(more, R.id.personInfoLayout);
        Activity person = Host.next(more);
        assertTrue(person instanceof PersonSetActivity);
        return person;
    }

    private Activity loggedInPersonScreen() {
        // Creates a server account with login 13800138000 and nickname Dad, then logs in with it.
        // The page therefore shows that account, as the first test's assertions on userNameTxt and
        // remarkNameTxt expect.
        serverAccount("13800138000", "secret1", "Dad", 181);
        Activity login = loginScreen(more());
        logIn(login, "13800138000", "secret1");
        // Host.next(login) is the screen shown after the login, and personal info is reached from
        // its More page.
        return personScreen(more(Host.next(login)));
    }

    /** Remark name row → its dialog → types the name → OK. */
    private static void remarkName(Activity person, String name) {
        Host.click(person, R.id.remarkName_layout);
        // The latest dialog is the one this tap just showed, so its edit box takes the name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ramark_name_et)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        // Idles 500 ms so that the OK handling, and any toast it raises, has run before the caller
        // asserts.
        Host.idle(500);
    }

    /** Back → "save?" → OK: stored and uploaded, then the page closes. */
    private static void save(Activity person) {
        // Back brings up the save question when something changed; the idle lets that AlertDialog
        // appear before its positive button is clicked.
        person.onBackPressed();
        Host.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving ends by closing the page, so the helper waits for isFinishing instead of
        // asserting straight after the click.
        Host.waitFor("the save", person::isFinishing);
    }

    /** Head picture row → SetHeadPortraitDialog → camera or gallery: the request the dialog starts. */
    private static ShadowActivity.IntentForResult choosePicture(Activity person, int button) {
        Host.click(person, R.id.headLayout);
        // The choice is a support DialogFragment found by its tag; the button id given selects
        // camera or gallery.
        DialogFragment choice = (DialogFragment) ((FragmentActivity) person).getSupportFragmentManager()
                .findFragmentByTag("SetHeadPortraitDialog");
        choice.getDialog().findViewById(button).performClick();
        // Returns the request the dialog started, so the test can answer it later with
        // receiveResult. A caller whose tap starts nothing may ignore the value.
        return shadowOf(person).getNextStartedActivityForResult();
    }

    /** A photo as the camera or the gallery keeps it: a JPEG file of one colour. */
    private static void photo(File file, int colour) throws IOException {
        // 300 by 200 pixels of one colour, so a single pixel read from the shown head picture
        // tells which photo arrived.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** CropImageActivity, which the dialog opens with the picture → "use picture": the server's image address. */
    private String cropAndUpload(Activity person) {
        // The picker result makes the person screen start the crop screen for a result; idling
        // first lets that request be recorded.
        Host.idle(500);
        ShadowActivity.IntentForResult cropping = shadowOf(person).getNextStartedActivityForResult();
        Activity crop = Host.open(cropping.intent);
        assertTrue(crop instanceof CropImageActivity);
        // Tapping "use picture" crops and uploads; the crop screen closes once the upload is done.
        Host.click(crop, R.id.picture_choose);
        Host.waitFor("the upload", crop::isFinishing);
        // Going back to the person screen lets it take the crop result.
        Host.back(crop, person);
        // The server keeps the new address under imagePath on the current account, and the address
        // must lie under the server's /img/ path.
        String url = server.accounts.get(AppConstants.CUR_ACCOUNT_ID).get("imagePath").getAsString();
        assertTrue(url.startsWith(server.baseUrl() + "/img/"));
        // The image key is the text after the last slash; for example, an address ending in
        // /img/a1.jpg gives the key a1.jpg.
        byte[] image = server.images.get(url.substring(url.lastIndexOf('/') + 1));
        // 0xFF 0xD8 is the JPEG start marker, so this checks that the stored bytes are a non-empty
        // JPEG.
        assertTrue(image.length > 0 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8);
        return url;
    }

    @Test
    public void nicknameAndHeadPictureFromTheGalleryAreSavedAndUploaded() throws Exception {
        Activity person = loggedInPersonScreen();
        long id = AppConstants.CUR_ACCOUNT_ID;
        assertEquals("13800138000", Host.text(person, R.id.userNameTxt));
        assertEquals("Dad", Host.text(person, R.id.remarkNameTxt));
        // binding a phone is offered to WeChat and QQ accounts only
        assertEquals(View.GONE, person.findViewById(R.id.phone_layout).getVisibility());
        // Renaming shows at once on the row, but it is stored only when save runs at the end.
        remarkName(person, "Papa");
        assertEquals("Papa", Host.text(person, R.id.remarkNameTxt));

        ShadowActivity.IntentForResult gallery = choosePicture(person, R.id.localPhotos_tv);
        // The gallery button asks for content with ACTION_GET_CONTENT; the answer is a file Uri to
        // a JPEG written into the cache directory.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(person.getCacheDir(), "picked.jpg");
        photo(picture, Color.rgb(200, 60, 30));
        shadowOf(person).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String url = cropAndUpload(person);
        // The address is kept in two places: in Remember under headPicUrl, and in the local
        // account row.
        assertEquals(url, Remember.getString("headPicUrl", ""));
        assertEquals(url, BraceletSql.getInstance(person).getAccountInfoById(id).accountHeadAddress);
        // The photo's green value is 60. The wait accepts any green below 100 rather than exactly
        // 60, because JPEG encoding is lossy.
        ImageView head = person.findViewById(R.id.headImg);
        // the grey placeholder until the picture comes from the server
        Host.waitFor("the picture shown", () -> head.getDrawable() instanceof BitmapDrawable
                && Color.green(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(20, 20)) < 100);

        save(person);
        // After saving, the remark name is both in the database's main user and in the server's
        // user record, which this test looks up at id + 100.
        assertEquals("Papa", BraceletSql.getInstance(person).getMainUserInfo(id).braceletRemarksName);
        assertEquals("Papa", server.users.get(id + 100).get("remarksName").getAsString());
    }

    @Test
    public void headPictureFromTheCameraIsCroppedAndUploaded() throws Exception {
        Activity person = loggedInPersonScreen();
        // With external storage reported removed, the camera button gives the notSdCard toast, and
        // the request it returns is not used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choosePicture(person, R.id.photograph_tv);
        assertEquals(string(R.string.notSdCard), toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the system's media store: it gives the camera a content address for the file the app names
        String[] named = new String[1];
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        ContentProvider store = new MediaStoreStandIn(named);
        // attachInfo gives the provider its context and the media-store authority; registering it
        // makes the test's content resolver send media-store requests to it.
        store.attachInfo(person, media);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        ShadowActivity.IntentForResult camera = choosePicture(person, R.id.photograph_tv);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // named[0] is the path the app passed to the provider, so the photo is written exactly
        // where the app named it, after its folders are made.
        File shot = new File(named[0]);
        shot.getParentFile().mkdirs();
        photo(shot, Color.rgb(30, 60, 200));
        // The camera result carries a null data Intent, so only the file written above carries the
        // picture.
        shadowOf(person).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(cropAndUpload(person), Remember.getString("headPicUrl", ""));
    }

    /** MediaStore.scanFile's answer: a content address for the file. */
    private static class MediaStoreStandIn extends ContentProvider {
        /**
         * A one-element array shared with the test: call writes the path into it, and the test
         * reads it after the camera request.
         */
        private final String[] named;

        MediaStoreStandIn(String[] named) {
            this.named = named;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the path from the caller. The answer names the same content Uri under
            // EXTRA_STREAM for every call.
            named[0] = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the methods below answer with null or
            // zero and hold no data.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Reports every Uri as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aQqAccountBindsAPhoneNumberCheckedByTheServer() {
        Activity login = loginScreen(more());
        // The QQ entry screen opens, and stepping into it lets the sign-in finish, which closes
        // the login page.
        Host.click(login, R.id.login_qq);
        Host.next(login);
        Host.waitFor("the login", login::isFinishing);
        Activity person = personScreen(more(Host.next(login)));
        // The phone row is visible for this QQ account, unlike for the phone account in the first
        // test.
        assertEquals(View.VISIBLE, person.findViewById(R.id.phone_layout).getVisibility());

        Host.click(person, R.id.phone_layout);
        Intent getCode = shadowOf(person).getNextStartedActivity();
        Activity contact = Host.open(getCode);
        assertTrue(contact instanceof ContactVerifyCodeGetActivity);
        // The number checks come before any server call. An empty field gives phone_not_null, and
        // 1391234 gives emptyPhoneNumError.
        Host.click(contact, R.id.nextLayout);
        assertEquals(string(R.string.phone_not_null), toast());
        Host.type(contact, R.id.inputEdt, "1391234");
        Host.click(contact, R.id.nextLayout);
        assertEquals(string(R.string.emptyPhoneNumError), toast());
        Host.type(contact, R.id.inputEdt, "13912345678");
        Host.click(contact, R.id.nextLayout);
        // An eleven-digit number is accepted; the code page starts only after the server has
        // answered, so the test waits for it.
        Host.waitFor("the code page", () -> shadowOf(contact).peekNextStartedActivity() != null);
        Intent check = shadowOf(contact).getNextStartedActivity();
        Activity verification = Host.open(check);
        assertTrue(verification instanceof PhoneVerificationActivity);
        // The typed code is sure to differ from the server's: 111111 when the server sent 000000,
        // and 000000 otherwise.
        Host.type(verification, R.id.inputEdt, "000000".equals(server.lastVerifyCode) ? "111111" : "000000");
        Host.click(verification, R.id.nextLayout);
        assertEquals(string(R.string.mobile_check_code_error), toast());
        Host.type(verification, R.id.inputEdt, server.lastVerifyCode);
        Host.click(verification, R.id.nextLayout);
        Host.waitFor("the check", verification::isFinishing);
        // With the right code the verify page closes, and the contact page has closed too, so
        // going back lands on the person screen with the number filled in.
        Host.back(verification, contact);
        assertTrue(contact.isFinishing());
        Host.back(contact, person);
        assertEquals("13912345678", Host.text(person, R.id.phoneTxt));

        save(person);
        // Saving stores the number in the main user of the local database and on the server
        // account.
        long id = AppConstants.CUR_ACCOUNT_ID;
        assertEquals("13912345678", BraceletSql.getInstance(person).getMainUserInfo(id).mobile);
        JsonObject account = server.accounts.get(id);
        assertEquals("13912345678", account.get("mobile").getAsString());
    }

    @Test
    public void aHeightPickedInFeetIsStoredInCentimetres() {
        Activity more = more();
        UserInfo user = Host.user();
        // unitTag is set to 2 on the local user before the screen opens; the "5.90" text asserted
        // below depends on it.
        user.unitTag = 2;
        BraceletSql.getInstance(more).updateUser(user);
        Activity person = personScreen(more);
        Host.click(person, R.id.heightLayout);
        // The picker values 4 and 90 show as 5.90 on the row, and after saving, Host.user()
        // reports a height of 179.
        Host.pick(4, 90);
        assertEquals("5.90", Host.text(person, R.id.heightTxt));
        save(person);
        assertEquals(179, Host.user().height);
    }

    @Test
    public void remarkNameMustBeFilledAndUnusedAndTheHeadPictureNeedsALogin() {
        Activity person = personScreen(more());
        // As a guest, the head row shows a plain dialog and no SetHeadPortraitDialog fragment.
        Host.click(person, R.id.headLayout);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        assertEquals(null, ((FragmentActivity) person).getSupportFragmentManager().findFragmentByTag("SetHeadPortraitDialog"));
        ask.dismiss();

        // own is the current remark name; every refusal below must leave it unchanged.
        String own = Host.text(person, R.id.remarkNameTxt);
        long guest = AppConstants.CUR_USER_ID;
        // a second user of the guest, named "Kid"
        UserInfo kid = BraceletSql.getInstance(person).getMainUserInfo(0);
        // Inserting a copy of the user read with 0, with userId and mainUserTag set to 0, adds a
        // second row named Kid, so Kid becomes a name already in use.
        kid.userId = 0;
        kid.mainUserTag = 0;
        kid.braceletRemarksName = "Kid";
        BraceletSql.getInstance(person).insertUserInfo(kid);
        // A name of only spaces counts as empty.
        remarkName(person, "   ");
        assertEquals(string(R.string.nick_name_can_not_null), toast());
        remarkName(person, "Kid");
        assertEquals(string(R.string.remark_name_already_exist), toast());
        // The refused name leaves its dialog as the latest one, so the test dismisses it by hand.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(own, Host.text(person, R.id.remarkNameTxt));
        // Nothing changed, so back closes the page without the save question.
        person.onBackPressed();
        Host.idle(500);
        assertTrue(person.isFinishing());
        assertEquals(own, BraceletSql.getInstance(person).getUserInfo(guest, 0).braceletRemarksName);
        // Nothing reached the server's user records.
        assertTrue(server.users.isEmpty());
    }
}
