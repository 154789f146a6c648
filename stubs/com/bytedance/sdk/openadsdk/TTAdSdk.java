package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the CSJ (Pangle) ad SDK: keeps its config; there is no ad service, so start fails. */
public class TTAdSdk {

    static TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface Callback {
        void success();
        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Reports the failure on the main thread after returning. */
    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.fail(-1, "no ad service (stand-in SDK)"));
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
