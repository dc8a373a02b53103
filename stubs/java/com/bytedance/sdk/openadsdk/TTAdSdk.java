// Stand-in for the Pangle (CSJ) ad SDK, which Maven does not serve: a plain stand-in whose init
// starts no ad service.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static void init(Context context, TTAdConfig config) {
    }
}
