package com.umeng.analytics;

import android.content.Context;

import com.yyes.utils.CommonUtils;

/** Stand-in for the Umeng analytics SDK config: the channel is the manifest's UMENG_CHANNEL meta-data. */
public class AnalyticsConfig {

    /** The UMENG_CHANNEL meta-data, or "" when the manifest has none. */
    public static String getChannel(Context context) {
        return CommonUtils.getMetaDataFromAppication(context, "UMENG_CHANNEL");
    }
}
