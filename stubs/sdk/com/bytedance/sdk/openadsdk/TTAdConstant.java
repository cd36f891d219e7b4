// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    enum RitScenes {
        CUSTOMIZE_SCENES, GAME_GIFT_BONUS
    }
}
