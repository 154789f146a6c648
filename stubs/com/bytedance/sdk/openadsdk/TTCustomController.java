package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ (Pangle) ad SDK: the app's answers to what the SDK may collect. */
public class TTCustomController {

    public boolean isCanUseAndroidId() {
        return true;
    }
}
