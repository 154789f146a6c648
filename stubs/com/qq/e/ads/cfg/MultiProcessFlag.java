package com.qq.e.ads.cfg;

/** Stand-in for the GDT (Tencent ads) SDK: keeps the multi-process flag it is given. */
public class MultiProcessFlag {

    static boolean multiProcess;

    public static void setMultiProcess(boolean multi) {
        multiProcess = multi;
    }
}
