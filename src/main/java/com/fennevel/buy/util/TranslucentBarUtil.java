/*
 * Makes the status bar transparent and lays the content out beneath it.
 */
package com.fennevel.buy.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the activity under a transparent status bar.
 */
public class TranslucentBarUtil {

    /**
     * dark asks for dark status bar icons, for light screens.
     */
    public static void setTranslucentBar(Activity activity, boolean dark) {
        // Below Lollipop, the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag is cleared and system bar drawing is enabled; without both,
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Content now starts under the status bar, so layouts must leave room at the top
            // themselves.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // The light-bar flag exists only from M on, so on Lollipop dark is ignored.
            if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // This replaces any system UI flags set earlier.
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }
}
