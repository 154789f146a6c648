package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Stand-in for the CSJ (Pangle) ad SDK: a loaded full-screen video (the stand-in never loads one). */
public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);
    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene);
}
