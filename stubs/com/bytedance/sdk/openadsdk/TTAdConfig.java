/*
 * This stub only stores the builder's values and has no getters, unlike the Pangle SDK's
 * TTAdConfig, which offers getAppId and similar.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ (Pangle) ad SDK: the settings given to TTAdSdk.init. */
public class TTAdConfig {

    String appId;
    boolean allowShowNotify, debug, supportMultiProcess;
    int[] directDownloadNetworkType;
    TTCustomController customController;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
