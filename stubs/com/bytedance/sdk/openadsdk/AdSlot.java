/*
 * Builder setters only store values, and this stub has no getters, unlike the Pangle SDK's AdSlot,
 * which exposes them.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ (Pangle) ad SDK: what an ad request asks for. */
public class AdSlot {

    String codeId;
    float expressWidth, expressHeight;
    boolean supportDeepLink;
    int orientation;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
