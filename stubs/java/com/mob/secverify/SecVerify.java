// Stand-in for Mob SecVerify (carrier one-click login), which Maven does not serve: it answers as
// a device without carrier one-click login, and verifies nothing.
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.exception.VerifyException;

public class SecVerify {
    public static boolean isVerifySupport() {
        return false;
    }

    /**
     * Reports failure on the main thread.
     */
    public static void preVerify(final OperationCallback<Void> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new VerifyException("one-click login is not supported on this device"));
            }
        });
    }
}
