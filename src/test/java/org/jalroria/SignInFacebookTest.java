/*
 * Drives SignInFacebook through login, business id and token, logout and sharing, reading results
 * from the native lines that NativeLog collects. Dialogs appear as activities started for result.
 * answer plays the user by returning a result code and data, then runs the main looper so queued
 * callbacks fire. Every test starts from reset statics and a fresh AxmolActivity.
 */
package org.jalroria;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.jalroria.SignInFacebook.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.*;
import com.facebook.login.LoginManager;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import gamehost.NativeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import testkit.Statics;

@RunWith(RobolectricTestRunner.class)
public class SignInFacebookTest {
    private static final String APP = "org.robolectric.default"; // the stand-in's app id
    /**
     * ID is replaced by the user id to give the photo URL expected in a login line.
     */
    private static final String PHOTO = "https://graph.facebook.com/ID/picture?width=130&height=130";
    private static final String LINK = "https://example.org/x";
    /**
     * One hour ahead, so tokens made with it stay valid for the whole test.
     */
    private static final Date LATER = new Date(System.currentTimeMillis() + 3600_000);
    private AxmolActivity a;

    @Before
    public void setUp() throws Exception {
        // These classes hold their state in statics that outlive a test, so each is reset here to
        // keep results independent of test order.
        Statics.set(SignInFacebook.class, "m_CallbackManager", null);
        Statics.set(SignInFacebook.class, "m_ShareDialog", null);
        Statics.set(SignInFacebook.class, "m_strLastError", "");
        ((Collection<?>) Statics.get(AxmolEngine.class, "sListeners")).clear();
        Statics.set(AccessToken.class, "current", null);
        Statics.set(Profile.class, "current", null);
        Statics.set(LoginManager.class, "stored", null);
        ((Collection<?>) Statics.get(ProfileTracker.class, "tracking")).clear();
        ((Map<?, ?>) Statics.get(GraphRequest.class, "appsOfUser")).clear();
        ((Collection<?>) Statics.get(ShareDialog.class, "unshowable")).clear();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // undecodable files decode to null, as on a device
        NativeLog.clear();
        // setup() brings the activity to resumed, and the login and share dialogs below are
        // started from it.
        a = Robolectric.buildActivity(AxmolActivity.class).setup().get();
    }

    private Intent started() {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * receiveResult alone does not produce the native line; it appears only once the main looper
     * runs.
     */
    private void answer(Intent started, int resultCode, Intent data) {
        shadowOf(a).receiveResult(started, resultCode, data);
        idle();
    }

    /**
     * Leaves user 1001 logged in and clears the lines that login wrote, so a test sees only its
     * own.
     */
    private void logIn() {
        init();
        login();
        answer(started(), RESULT_OK, FacebookActivity.loginResult("1001", "Ann", "", "Lee"));
        NativeLog.lines.clear();
    }

    @Test
    public void loginReportsTheUserWhenTheProfileArrives() {
        // The display name joins the name parts with single spaces, skipping the empty middle
        // name: Ann, "" and Lee give "Ann Lee".
        String line = "nativeLoginResult(1, 1001, Ann Lee, " + PHOTO.replace("ID", "1001") + ")";
        init();
        assertFalse(isLogin());
        login();
        Intent started = started();
        assertEquals(List.of("public_profile"), started.getStringArrayListExtra("permissions"));
        // Nothing is reported yet; the line is posted and appears only after idle, once the
        // profile arrives.
        shadowOf(a).receiveResult(started, RESULT_OK, FacebookActivity.loginResult("1001", "Ann", "", "Lee"));
        assertEquals(List.of(), NativeLog.lines);
        idle();
        assertEquals(List.of(line), NativeLog.lines);
        assertTrue(isLogin());

        // An expired token no longer counts as a login. The next login restores the stored one
        // without a dialog and reports the same line again.
        AccessToken.expireCurrentAccessToken();
        assertFalse(isLogin());
        login(); // the stored login is restored without the dialog
        idle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(List.of(line, line), NativeLog.lines);
    }

    @Test
    public void loginFailures() {
        // Login before init reports -2. After init, a canceled dialog reports 0 and an error
        // result -1, keeping the error's message for getLastError.
        login();
        init();
        login();
        answer(started(), RESULT_CANCELED, null);
        login();
        answer(started(), RESULT_OK, FacebookActivity.errorResult("Login failed"));
        assertEquals(List.of("nativeLoginResult(-2, , , )", "nativeLoginResult(0, , , )",
                "nativeLoginResult(-1, , , )"), NativeLog.lines);
        assertEquals("Login failed", getLastError());
    }

    @Test
    public void validTokenReportsAtOnceWithTheJoinedName() {
        init();
        // A valid current token makes login report at once with its user id. Name and photo stay
        // empty until a profile is set.
        AccessToken.setCurrentAccessToken(new AccessToken(APP, "7", LATER));
        login();
        Profile.setCurrentProfile(new Profile("7", "", "Mary", "Ng"));
        login();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(List.of("nativeLoginResult(1, 7, , )",
                "nativeLoginResult(1, 7, Mary Ng, " + PHOTO.replace("ID", "7") + ")"),
                NativeLog.lines);
    }

    @Test
    public void businessIdJoinsEveryAppOfTheUser() {
        logIn();
        businessID();
        idle();
        // A second token for app 2 and the same user adds a second entry; entries read user_app
        // and are joined with commas.
        AccessToken.setCurrentAccessToken(new AccessToken("2", "1001", LATER));
        businessID();
        idle();
        assertEquals(List.of("nativeBusinessIDResult(1, 1001_" + APP + ")",
                "nativeBusinessIDResult(1, 1001_" + APP + ",1001_2)"), NativeLog.lines);
    }

    @Test
    public void businessTokenReportsTheUserAndToken() {
        logIn();
        businessToken();
        idle();
        // The expected token is the name-based UUID of "user/app" for user 1001 and the app id.
        String token = UUID.nameUUIDFromBytes(("1001/" + APP).getBytes()).toString();
        assertEquals(List.of("nativeBusinessTokenResult(1, 1001, " + token + ")"), NativeLog.lines);
    }

    @Test
    public void businessCallsFailBeforeInitOrWithoutValidToken() {
        // Before init both calls report -2. After init they report -1, both with no token and with
        // one that expired at time 0.
        businessID();
        businessToken();
        init();
        businessID();
        businessToken();
        AccessToken.setCurrentAccessToken(new AccessToken(APP, "1001", new Date(0)));
        businessID();
        businessToken();
        idle();
        assertEquals(List.of("nativeBusinessIDResult(-2, )", "nativeBusinessTokenResult(-2, , )",
                "nativeBusinessIDResult(-1, )", "nativeBusinessTokenResult(-1, , )",
                "nativeBusinessIDResult(-1, )", "nativeBusinessTokenResult(-1, , )"), NativeLog.lines);
    }

    @Test
    public void logoutEndsTheLogin() {
        logIn();
        // After logout and a looper run the user is logged out, so businessID fails at once with
        // -1.
        logout();
        idle();
        assertFalse(isLogin());
        businessID();
        assertEquals(List.of("nativeBusinessIDResult(-1, )"), NativeLog.lines);
    }

    @Test
    public void postLinkReportsSuccessCancelAndError() {
        init();
        // true asks about link content and false about photo content, as shareUnsupported shows.
        assertTrue(canShareContent(true));
        postLink(LINK);
        Intent started = started();
        assertEquals(Uri.parse(LINK), started.getParcelableExtra("link"));
        // The same dialog answered OK, canceled and with an error result reports 1, 0 and -1.
        answer(started, RESULT_OK, null);
        postLink(LINK);
        answer(started(), RESULT_CANCELED, null);
        postLink(LINK);
        answer(started(), RESULT_OK, FacebookActivity.errorResult("Share failed"));
        assertEquals(List.of("nativePostResult(1)", "nativePostResult(0)", "nativePostResult(-1)"), NativeLog.lines);
        assertEquals("Share failed", getLastError());
    }

    @Test
    public void postPhotoSharesADecodableImageOnly() throws Exception {
        init();
        // An empty file decodes to no bitmap, so no dialog starts and -1 is reported.
        postPhoto(File.createTempFile("empty", ".png").getPath(), "#tag");
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x3 PNG decodes, and the dialog receives the bitmap along with the hashtag.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        postPhoto(png.getPath(), "#tag");
        Intent started = started();
        assertEquals("#tag", started.getStringExtra("hashtag"));
        assertEquals(4, ((Bitmap) started.getParcelableArrayListExtra("photos").get(0)).getWidth());
        answer(started, RESULT_OK, null);
        assertEquals(List.of("nativePostResult(-1)", "nativePostResult(1)"), NativeLog.lines);
    }

    @Test
    public void shareUnsupported() {
        // Before init both shares report -3. After init, a photo share still reports -3 when the
        // dialog cannot show photos, while links remain shareable.
        postLink(LINK);
        postPhoto("photo.png", "#tag");
        init();
        ShareDialog.setCanShow(SharePhotoContent.class, false);
        assertTrue(canShareContent(true));
        assertFalse(canShareContent(false));
        postPhoto("photo.png", "#tag");
        assertEquals(List.of("nativePostResult(-3)", "nativePostResult(-3)", "nativePostResult(-3)"), NativeLog.lines);
    }

    @Test
    public void anInterruptedShareIsReportedAsCanceled() {
        init();
        postLink(LINK);
        // An error result whose message is "Interrupted" counts as a cancel: it reports 0 and
        // keeps no last error.
        answer(started(), RESULT_CANCELED, FacebookActivity.errorResult("Interrupted"));
        assertEquals(List.of("nativePostResult(0)"), NativeLog.lines);
        assertEquals("", getLastError());
    }
}
