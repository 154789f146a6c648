package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** Stand-in for the GDT (Tencent ads) SDK interstitial: there are no ads, so a load reports none and show shows nothing. */
public class UnifiedInterstitialAD {

    final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers onNoAD on the main thread after returning. */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "no ad for " + posId)));
    }

    public void show() {
    }
}
