package com.yyes;

/** Stand-in for the maker's ad library: the ad start date and the per-channel day counts the app sets. */
public class CommonData {

    /** yyyy-MM-dd-HH-mm-ss */
    public static String endTime;
    public static int day_oppo, day_vivo, day_xiaomi, day_huawei, day_360, day_qq, day_baidu;
}
