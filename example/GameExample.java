/*
 * The start: does the host's part, as the Axmol engine and the game's C++ would. It starts the
 * engine's activity, gives the stand-ins their data, calls each part's entry points once in the
 * order a game would, plays the user where a dialog opens and advances the main looper where the
 * code waits. The native calls print as lines (stubs/host); so do the parts' log lines.
 * Run: mvn -B test -Dtest=GameExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookActivity;
import com.ironsource.adqualitysdk.sdk.lifecycle.ActivityTracker;

import androidx.credentials.CredentialManager;

import gamehost.GameServer;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import klib.http.HttpTools;
import klib.http.XMLParser;

import org.axmol.lib.AxmolActivity;
import org.jalroria.SignInFacebook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanmetix.IronSourceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.sellelin.SignInGoogle;
import org.sellelin.WalletHelper;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private AxmolActivity activity;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(AxmolActivity.class).setup().get();
        idle();

        System.out.println("== Billing");
        BillingClient.addProduct("gem_10", BillingClient.ProductType.INAPP, "$0.99");
        BillingClient.addProduct("gem_50", BillingClient.ProductType.INAPP, "$4.99");
        WalletHelper.init();
        idle();
        WalletHelper.querySKU("gem_10" + (char) 1 + "gem_50");
        idle();
        WalletHelper.purchaseSKU("gem_10", "player-1", "profile-1");
        idle();
        WalletHelper.queryPurchases();
        idle();

        System.out.println("== Google sign-in");
        CredentialManager.addGoogleAccount("g-42", "ann@example.com", "Ann Lee");
        SignInGoogle.setOption(0);
        SignInGoogle.init("web-client-id");
        SignInGoogle.login();
        idle();

        System.out.println("== Facebook");
        SignInFacebook.init();
        SignInFacebook.login();
        idle();
        answer(FacebookActivity.loginResult("1001", "Ann", "", "Lee"));
        SignInFacebook.businessID();
        idle();
        SignInFacebook.postLink("https://example.org/x");
        answer(null);

        System.out.println("== Ads");
        IronSourceHelper.init("app-key");
        idle();
        IronSourceHelper.createBanner(0, 0x24, 0, 0);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        IronSourceHelper.showInterstitial();
        idle();
        IronSourceHelper.showRewardVideo();
        idle();

        System.out.println("== HTTP");
        String url = GameServer.start();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user", "ann");
        params.put("score", "42");
        HttpTools.enableLogging();
        HttpTools.httpPOST(new String[] {url}, params, new XMLParser());
        GameServer.stop();

        System.out.println("== Lifecycle");
        new ActivityTracker(activity.getApplication(), Collections.singletonList(Activity.class.getName()));
        Robolectric.buildActivity(Activity.class).create().resume().pause().stop().destroy();
        Thread.sleep(500);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Plays the user: answers the activity that the last call started for result.
    private void answer(Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }
}
