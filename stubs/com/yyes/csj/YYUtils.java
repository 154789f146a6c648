package com.yyes.csj;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's ad library placements on the CSJ (Pangle) ad SDK: keeps the ids the
 * app sets; there are no ads, so the placements leave their container empty.
 */
public class YYUtils {

    public static String APPID, SplashPosID, PicID, BannerPosID2, InterteristalPosID2, PicXiaohuaID, PicOrWorldID;

    public static void showBanner2(Activity activity, ViewGroup container) {
    }

    public static void showPicXiaoHua(Activity activity, ViewGroup container) {
    }

    public static void showPicOrWorld(Activity activity, ViewGroup container) {
    }
}
