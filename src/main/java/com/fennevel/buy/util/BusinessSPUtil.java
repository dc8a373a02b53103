package com.fennevel.buy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's stored values (login token, guide and timer state, consent) in one SharedPreferences
 * file. The first getInstance call needs a context; later calls may pass null.
 */
public class BusinessSPUtil {

    private static BusinessSPUtil sInstance;

    private final SharedPreferences mSp;

    private BusinessSPUtil(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("business", Context.MODE_PRIVATE);
    }

    public static synchronized BusinessSPUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BusinessSPUtil(context);
        }
        return sInstance;
    }

    public String getLoginToken() {
        return mSp.getString("login_token", "");
    }

    public void setLoginToken(String token) {
        mSp.edit().putString("login_token", token).apply();
    }

    /**
     * True while a login token is stored.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getLoginToken());
    }

    /**
     * "1" (show the new-user guide) while nothing is stored.
     */
    public String getGuideCut() {
        return mSp.getString("guide_cut", "1");
    }

    public String getGuideList() {
        return mSp.getString("guide_list", "");
    }

    public void setGuideList(String guideList) {
        mSp.edit().putString("guide_list", guideList).apply();
    }

    public String getGuideDetail() {
        return mSp.getString("guide_detail", "");
    }

    public void setGuideDetail(String guideDetail) {
        mSp.edit().putString("guide_detail", guideDetail).apply();
    }

    public String getOpen() {
        return mSp.getString("open", "");
    }

    public void setOpen(String open) {
        mSp.edit().putString("open", open).apply();
    }

    /**
     * True while "openApp" is stored as open.
     */
    public boolean isOpen() {
        return "openApp".equals(getOpen());
    }

    /**
     * Seconds left on the timed-chance countdown.
     */
    public int getCountDown() {
        return mSp.getInt("count_down", 0);
    }

    public void setCountDown(int countDown) {
        mSp.edit().putInt("count_down", countDown).apply();
    }

    public String getPermission() {
        return mSp.getString("permission", "");
    }

    public void setPermission(String permission) {
        mSp.edit().putString("permission", permission).apply();
    }
}
