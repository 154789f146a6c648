package com.yyes.utils;

import android.content.Context;

/** Stand-in for the maker's ad library: the privacy-agreement consent flag in SharedPreferences. */
public class SPUtils {

    private static final String FILE = "yyes";
    private static final String KEY_XIEYI = "xieyi";

    public static boolean getXieyi(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(KEY_XIEYI, false);
    }

    public static void saveXieyi(Context context, boolean agreed) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(KEY_XIEYI, agreed).apply();
    }
}
