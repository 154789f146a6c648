package com.qq.e.comm.managers.setting;

import java.util.Map;

/** Stand-in for the GDT (Tencent ads) SDK: keeps the privacy and data settings it is given. */
public class GlobalSetting {

    static Map<String, Boolean> privacyInfo, convOptimizeInfo;
    static Map<String, String> extraUserData;
    static boolean collectAppInstallStatus;

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        privacyInfo = info;
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        convOptimizeInfo = info;
    }

    public static void setExtraUserData(Map<String, String> data) {
        extraUserData = data;
    }
}
