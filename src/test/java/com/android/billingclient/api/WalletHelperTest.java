package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import gamehost.NativeLog;
import java.util.ArrayList;
import java.util.List;
import org.axmol.lib.AxmolActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sellelin.GoogleWallet;
import org.sellelin.WalletHelper;

// In the stand-in's package: only tests make the store hold purchases or a flow end paid.
@RunWith(RobolectricTestRunner.class)
public class WalletHelperTest {
    private static final int PAID = Purchase.PurchaseState.PURCHASED;

    @Before
    public void setUp() {
        WalletHelper.release();
        GoogleWallet.setAutoAcknowledge(false);
        BillingClient.catalogue.clear();
        BillingClient.held.clear();
        BillingClient.flowPurchaseState = 0;
        BillingClient.addProduct("gem_10", BillingClient.ProductType.INAPP, "$0.99");
        BillingClient.addProduct("gem_50", BillingClient.ProductType.INAPP, "$4.99");
        BillingClient.addProduct("vip_month", BillingClient.ProductType.SUBS, "$2.99");
        Robolectric.buildActivity(AxmolActivity.class).setup();
        NativeLog.lines.clear();
    }

    private static List<String> lines() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>(NativeLog.lines);
        NativeLog.lines.clear();
        return lines;
    }

    private static void ready() {
        WalletHelper.init();
        lines();
    }

    private static Purchase purchase(String id, String token, int state, boolean acked) throws Exception {
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":"
                + state + ",\"acknowledged\":" + acked + "}", "sig-" + token);
    }

    private static Purchase hold(String id, String token, int state, boolean acked) throws Exception {
        Purchase purchase = purchase(id, token, state, acked);
        BillingClient.held.add(purchase);
        return purchase;
    }

    private static String call(String name, Purchase p) {
        return name + "(" + p.getOriginalJson() + ", " + p.getSignature() + ")";
    }

    private static String manual(int state, Purchase p) {
        return call("nativeWalletAcknowledgeManual", p).replaceFirst("\\(", "(" + state + ", ");
    }

    private static void buy(String id) {
        WalletHelper.purchaseSKU(id, "acc", "prof");
    }

    private static void ack(boolean force, Purchase p) {
        WalletHelper.acknowledgeManual(force, p.getOriginalJson(), p.getSignature());
    }

    @Test
    public void initReportsReadyThenAgainAtOnceWhileConnected() {
        WalletHelper.init();
        assertEquals(List.of("nativeWalletReady()"), lines());
        WalletHelper.init();
        assertEquals(List.of("nativeWalletReady()"), NativeLog.lines);
    }

    @Test // "no ready" before setup ends; init then rebuilds the client, which readies once
    public void callsBeforeSetupEndReportNoReady() {
        WalletHelper.init();
        WalletHelper.querySKU("gem_10");
        buy("gem_10");
        WalletHelper.acknowledgeManual(false, "{}", "sig");
        WalletHelper.init();
        assertEquals(List.of("nativeWalletError(1, 2, GoogleWallet no ready)", "nativeWalletError(1, 3, GoogleWallet no ready)",
                "nativeWalletError(4, 0, GoogleWallet no ready)", "nativeWalletReady()"), lines());
    }

    @Test // a subscription or unknown id gives no price; "" queries nothing
    public void querySKUReportsOneTimePricesThenFinish() {
        ready();
        WalletHelper.querySKU("gem_10\u0001vip_month\u0001gem_50\u0001gem_99");
        WalletHelper.querySKU("");
        assertEquals(List.of("nativeSKUDetails(gem_10, $0.99)", "nativeSKUDetails(gem_50, $4.99)", "nativeQuerySKUFinish()"), lines());
    }

    @Test // the char-1 split keeps an empty id in the middle and drops a trailing one
    public void querySKUSplitKeepsMiddleEmptyId() {
        BillingClient.addProduct("", BillingClient.ProductType.INAPP, "$0.00");
        ready();
        WalletHelper.querySKU("gem_10\u0001\u0001gem_50\u0001");
        assertEquals(List.of("nativeSKUDetails(gem_10, $0.99)", "nativeSKUDetails(, $0.00)", "nativeSKUDetails(gem_50, $4.99)",
                "nativeQuerySKUFinish()"), lines());
    }

    @Test
    public void purchaseOfQueriedIdIsCanceledOtherNotFound() {
        ready();
        WalletHelper.querySKU("gem_10");
        lines();
        buy("gem_50");
        buy("gem_10");
        assertEquals(List.of("nativeWalletError(3, 0, SKU not found)", "nativeWalletPurchaseCanceled()"), lines());
    }

    @Test // flows set to end paid, pending, then one for a product the user holds
    public void purchaseEndsPaidPendingOrAlreadyOwned() {
        ready();
        WalletHelper.querySKU("gem_10\u0001gem_50");
        lines();
        BillingClient.flowPurchaseState = PAID;
        buy("gem_10");
        BillingClient.flowPurchaseState = Purchase.PurchaseState.PENDING;
        buy("gem_50");
        buy("gem_10");
        List<String> lines = lines();
        assertEquals(List.of(call("nativeWalletPurchaseSuccessed", BillingClient.held.get(0)),
                call("nativeWalletPurchasePending", BillingClient.held.get(1)), "nativeWalletError(3, 7, Item already owned)"), lines);
    }

    @Test // a line per held purchase (none if unspecified), one finish after the last
    public void queryPurchasesReportsEachHeldThenOneFinish() throws Exception {
        ready();
        WalletHelper.queryPurchases();
        assertEquals(List.of("nativeQueryPurchaseFinish()"), lines());
        Purchase paid = hold("gem_10", "t1", PAID, false);
        Purchase pending = hold("gem_50", "t2", Purchase.PurchaseState.PENDING, false);
        hold("gem_99", "t3", Purchase.PurchaseState.UNSPECIFIED_STATE, false);
        WalletHelper.queryPurchases();
        assertEquals(List.of(call("nativeWalletPurchaseSuccessed", paid), call("nativeWalletPurchasePending", pending),
                "nativeQueryPurchaseFinish()"), lines());
    }

    @Test // auto-acknowledge keeps "sku_nc_" ids acknowledged and consumes the others
    public void autoAcknowledgeKeepsNcIdsAndConsumesOthers() throws Exception {
        GoogleWallet.setAutoAcknowledge(true);
        ready();
        Purchase nc = hold("sku_nc_vip", "t1", PAID, false);
        Purchase gem = hold("gem_10", "t2", PAID, false);
        WalletHelper.queryPurchases();
        assertEquals(List.of(call("nativeWalletPurchaseSuccessed", nc), call("nativeWalletPurchaseSuccessed", gem),
                call("nativeWalletAcknowledgeSuccessed", nc), call("nativeWalletAcknowledgeSuccessed", gem),
                "nativeQueryPurchaseFinish()"), lines());
        Purchase kept = BillingClient.held.get(0);
        assertEquals(nc.getOriginalJson().replace("false", "true"), kept.getOriginalJson());
        WalletHelper.queryPurchases();
        assertEquals(List.of(call("nativeWalletPurchaseSuccessed", kept), call("nativeWalletAcknowledgeSuccessed", kept),
                "nativeQueryPurchaseFinish()"), lines());
    }

    @Test // 0 for a purchase the store holds, 1 for one it does not; an acknowledged one 0 at once
    public void acknowledgeManualReportsStoreState() throws Exception {
        ready();
        Purchase nc = hold("sku_nc_vip", "t1", PAID, false);
        Purchase other = purchase("sku_nc_x", "t9", PAID, false);
        Purchase gem = hold("gem_10", "t2", PAID, false);
        Purchase acked = hold("sku_nc_pro", "t3", PAID, true);
        for (Purchase p : List.of(nc, other, gem, gem)) ack(false, p);
        WalletHelper.acknowledgeManual(false, "{", "sig");
        ack(false, acked);
        assertEquals(List.of(manual(0, acked)), NativeLog.lines);
        assertEquals(List.of(manual(0, acked), manual(0, nc), manual(1, other), manual(0, gem), manual(1, gem)), lines());
        ack(true, acked); // forceConsume consumes even an acknowledged "sku_nc_" purchase
        ack(true, acked);
        assertEquals(List.of(manual(0, acked), manual(1, acked)), lines());
    }

    @Test // before init, as after release, no callback is set, so nothing is reported
    public void releaseSilencesCallsUntilInit() {
        Runnable calls = () -> {
            WalletHelper.querySKU("gem_10");
            buy("gem_10");
            WalletHelper.queryPurchases();
            WalletHelper.acknowledgeManual(false, "{}", "sig");
        };
        calls.run();
        WalletHelper.init();
        assertEquals(List.of("nativeWalletReady()"), lines());
        WalletHelper.release();
        calls.run();
        WalletHelper.init();
        assertEquals(List.of(), NativeLog.lines);
        assertEquals(List.of("nativeWalletReady()"), lines());
    }
}
