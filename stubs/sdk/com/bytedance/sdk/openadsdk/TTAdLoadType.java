// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD, LOAD
}
