package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the store's in-app payment plug-in (not served here). No store is reachable, so
 * every payment request is answered, on the main thread, with a result that is not paid unless a
 * test sets resultCode to the store's paid code "0000".
 */
public class IapPlugin {
    public interface RequestCallback {
        void onError(String requestId, String errorCode, String errorMessage);

        void onResponse(IapResponse response);
    }

    /** The result code of every answer; only a test's own call may set it. */
    public static String resultCode = "9999";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int requests;

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /**
     * Only resultCode decides the answer here, and the product arguments are ignored, while the
     * store plug-in charges the named product.
     */
    public Bundle sendPaymentRequest(String appId, String productId, String productName, String tid,
                                     String bpInfo, final RequestCallback callback) {
        final String requestId = "req-" + (++requests);
        final IapResponse response = new IapResponse(
                "{\"result\":{\"code\":\"" + resultCode + "\",\"message\":\""
                        + ("0000".equals(resultCode) ? "결제되었습니다." : "스토어에 연결할 수 없어 결제되지 않았습니다.") + "\"}}");
        handler.post(new Runnable() {
            public void run() {
                callback.onResponse(response);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("req.id", requestId);
        return bundle;
    }

    public void exit() {
        handler.removeCallbacksAndMessages(null);
    }
}
