package com.yyes.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

/**
 * Stand-in for the maker's ad library placements on the GDT (Tencent ads) SDK: keeps the ids the
 * app sets; there are no ads, so banner and picture placements leave their container empty.
 */
public class YYUtils {

    public static String APPID, SplashPosID, PicID, PicXiaohuaID, PicOrWorldID, BannerPosID2,
            InterteristalPosID2, RewardVideo;

    public static void showBanner2(Activity activity, ViewGroup container) {
    }

    public static void showNativeExpressAd(Activity activity, ViewGroup container) {
    }

    public static void showNativeTuWeng(Activity activity, ViewGroup container) {
    }

    /** An unloaded interstitial for posId, or for InterteristalPosID2 when posId is null. */
    public static UnifiedInterstitialAD showInerstitial2(Activity activity, UnifiedInterstitialADListener listener,
                                                         String posId) {
        return new UnifiedInterstitialAD(activity, posId != null ? posId : InterteristalPosID2, listener);
    }
}
