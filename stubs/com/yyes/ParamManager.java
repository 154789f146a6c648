package com.yyes;

import android.content.Context;

/** Stand-in for the maker's remote ad-config client: no server here, so it fetches nothing and has no values. */
public class ParamManager {

    private static final ParamManager INSTANCE = new ParamManager();

    String appType, channelVersion;
    int appId;

    public static ParamManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appType, String channelVersion, int appId) {
        this.appType = appType;
        this.channelVersion = channelVersion;
        this.appId = appId;
    }

    public void getSetAd(Context context, int appId) {
        this.appId = appId;
    }

    public String getChannelIsOpen() {
        return null;
    }

    public String getAdType(String key) {
        return null;
    }
}
