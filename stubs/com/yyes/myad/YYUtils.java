package com.yyes.myad;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the maker's own ad placements (its ad server is not available): the banner leaves its container empty. */
public class YYUtils {

    public static void showBanner(Activity activity, ViewGroup container) {
    }
}
