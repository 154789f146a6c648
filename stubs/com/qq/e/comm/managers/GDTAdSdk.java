package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the GDT (Tencent ads) SDK: keeps the app id; there is no ad service, so start fails. */
public class GDTAdSdk {

    static String appId;

    public interface OnStartListener {
        void onStartSuccess();
        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    /** Reports the failure on the main thread after returning. */
    public static void start(final OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onStartFailed(new Exception("no ad service (stand-in SDK), app id " + appId)));
    }
}
