// Stand-in for the GDT (Tencent) ad SDK, which Maven does not serve: a plain stand-in whose
// initWith starts no ad service.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
    }
}
