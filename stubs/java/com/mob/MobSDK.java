// Stand-in for MobSDK, which Maven does not serve: there is no Mob service to submit the privacy
// grant to, so the callback hears of a failure, on the main thread.
package com.mob;

import android.os.Handler;
import android.os.Looper;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, final OperationCallback<Void> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new IllegalStateException("no Mob service in this build"));
            }
        });
    }
}
