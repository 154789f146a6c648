package com.yyes.csj;

/**
 * Stand-in for the maker's ad library controller for the CSJ (Pangle) ad SDK, used where the app
 * turns off data collection: it does not allow the Android ID.
 */
public class TTCustomController extends com.bytedance.sdk.openadsdk.TTCustomController {

    @Override
    public boolean isCanUseAndroidId() {
        return false;
    }
}
