/*
 * Drives purchases in the MainG and MainS activities under Robolectric, then checks the toasts the
 * user sees and the calls logged by Game.log(). Each test starts an activity and sends
 * GLView.javaMessage(0x7000, {n}), then calls Game.idle. It then reads activity.isPurchasing, the
 * latest toast and the log. A paid purchase comes back as nativeGooglePurchaseComplete(0, n). The
 * Google build can pay only through a Store that the test binds before the activity starts. The
 * store build pays only while IapPlugin.resultCode is "0000".
 */
package kr.co.torlenia.netmatgo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.skplanet.dodo.IapPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import kr.co.torlenia.util.GLView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases of both builds: the stand-in stores answer unpaid; a store the test binds can pay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** A billing service bound by the test, owning the given purchases until they are consumed. */
    static class Store extends IInAppBillingService.Stub {
        /**
         * Purchase JSON strings, built by purchase(), that getPurchases reports until
         * consumePurchase removes them.
         */
        final ArrayList<String> owned = new ArrayList<>();
        /**
         * Tokens in the order consumePurchase got them; the test compares this list's toString.
         */
        final ArrayList<String> consumed = new ArrayList<>();

        /**
         * Ignores the product and always gives a PendingIntent for an Intent with action "buy",
         * under BUY_INTENT, for the activity to start.
         */
        public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        /**
         * Reports every owned purchase in one page with response code 0 and ignores the
         * continuation token; the copy keeps a bundle already handed out from changing on later
         * consumption.
         */
        public Bundle getPurchases(int version, String pkg, String type, String token) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            return bundle;
        }

        /**
         * Records the token and drops each owned entry whose JSON contains it, so a consumed
         * purchase is not reported again; it always answers 0.
         */
        public int consumePurchase(int version, String pkg, String token) {
            consumed.add(token);
            owned.removeIf(data -> data.contains(token));
            return 0;
        }
    }

    /**
     * Builds purchase JSON with only the two fields the activity reads; values go in unescaped, so
     * they must not contain quotes.
     */
    static String purchase(String product, String token) {
        return "{\"productId\":\"" + product + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void googleBuildWithoutAStoreEndsUnpaid() throws Exception {
        MainG activity = Game.start();
        // Product 1 with no store bound: the test expects the cancel toast, no purchase in
        // progress and nothing reported as paid.
        GLView.javaMessage(0x7000, new int[]{1}, null);
        Game.idle();
        assertEquals("구매가 취소 되었습니다", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isPurchasing);
        assertFalse(Game.log().contains("nativeGooglePurchaseComplete"));
    }

    @Test
    public void googleBuildPaidThroughABoundStoreConsumesAndTellsTheCore() throws Exception {
        Store store = new Store();
        store.owned.add(purchase("netmatgo_5500", "owned-1"));
        // Registering the store for this action and package makes bindService with this intent
        // connect to store; it must happen before Game.start, which the test expects to connect.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), store);
        MainG activity = Game.start();
        assertEquals("[owned-1]", store.consumed.toString());   // owned items are consumed on connect
        // The owned netmatgo_5500 purchase is expected to reach the log as (0, 1).
        assertTrue(Game.log().contains("nativeGooglePurchaseComplete(0, 1)"));

        GLView.javaMessage(0x7000, new int[]{3}, null);
        Game.idle();
        // The activity keeps isPurchasing true between the buy intent and its result.
        assertTrue(activity.isPurchasing);
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase("netmatgo_33000", "paid-2"));
        // Delivered as the result for request code 1001: paid-2 must be consumed after owned-1,
        // reported as product 3 and toasted as complete, and the purchase must end.
        activity.onActivityResult(1001, Activity.RESULT_OK, paid);
        Game.idle();
        assertEquals("[owned-1, paid-2]", store.consumed.toString());
        assertTrue(Game.log().contains("nativeGooglePurchaseComplete(0, 3)"));
        assertEquals("구입이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isPurchasing);

        GLView.javaMessage(0x7000, new int[]{0}, null);
        Game.idle();
        // A canceled result shows the cancel toast at once, with no idling.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertEquals("구매가 취소 되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeBuildStartsWithItsMarketAndItsPurchaseEndsUnpaid() throws Exception {
        // Drops calls logged by earlier tests, so the assertions see only this launch.
        Game.clearLog();
        MainS activity = Start.launch(MainS.class, true);
        assertEquals("S", activity.mActivity.tel);
        assertTrue(Game.log().contains(", 1, 1, robolectric)"));   // TEL_ID 10 / 10

        // With the default resultCode "9999" the answer is unpaid, so no purchase stays in
        // progress and nothing is reported.
        GLView.javaMessage(0x7000, new int[]{4}, null);
        Game.idle();
        assertFalse(activity.isPurchasing);
        assertFalse(Game.log().contains("nativeGooglePurchaseComplete"));

        // The paid code; the field is static, so the finally block puts back "9999" for later
        // tests even when an assertion fails.
        IapPlugin.resultCode = "0000";
        try {
            GLView.javaMessage(0x7000, new int[]{2}, null);
            Game.idle();
            assertTrue(Game.log().contains("nativeGooglePurchaseComplete(0, 2)"));
            assertFalse(activity.isPurchasing);
        } finally {
            IapPlugin.resultCode = "9999";
        }
    }
}
