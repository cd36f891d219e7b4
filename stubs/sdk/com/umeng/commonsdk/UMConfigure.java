// Stand-in for Umeng's analytics SDK (com.umeng.commonsdk), which is not served here: there is nothing to report to, so init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
