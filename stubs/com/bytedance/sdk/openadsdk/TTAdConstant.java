package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ (Pangle) ad SDK constants. */
public interface TTAdConstant {

    int VERTICAL = 1;

    enum RitScenes {
        GAME_GIFT_BONUS
    }
}
