package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for Tnk's offerwall SDK (no registry serves it). No ads can be watched here, so the
 * point balance starts at 0 and only changes by what purchaseItem spends.
 */
public class TnkSession {
    private static int balance = 0;
    private static long lastTransaction = 0;

    /**
     * Shows only a dialog saying no ads are available, unlike the Tnk SDK, which opens its ad
     * list.
     */
    public static void popupAdList(Activity activity, String title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("지금 참여할 수 있는 광고가 없습니다.")
                .setPositiveButton("닫기", null)
                .show();
    }

    /** Answers the balance as an Integer. */
    public static void queryPoint(Activity activity, boolean showProgress, ServiceCallback callback) {
        callback.onReturn(activity, Integer.valueOf(balance));
    }

    /**
     * Spends cost when the balance covers it and answers {balance after, transaction id}; a cost
     * the balance does not cover spends nothing and gets transaction id 0.
     */
    public static void purchaseItem(Activity activity, int cost, String itemName, boolean showProgress,
                                    ServiceCallback callback) {
        long transaction = 0;
        if (cost <= balance) {
            balance -= cost;
            transaction = ++lastTransaction;
        }
        callback.onReturn(activity, new long[]{balance, transaction});
    }
}
