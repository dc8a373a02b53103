/*
 * Shows a splash ad in a bare full-screen FrameLayout and then sends the user on. A logged-in user
 * goes to MainActivity and anyone else goes to BindPhoneActivity. A failed ad load and a closed ad
 * lead to the same choice. The isFinish flag makes the close path act once. onDestroy releases the
 * ad loader.
 */
package com.fennevel.buy.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.selnevik.liby.adspace.base.SelneVikListener
import com.selnevik.liby.adspace.base.MltNativeAd
import com.selnevik.liby.adspace.splash.MltSplashAdLoader
import com.fennevel.buy.util.BusinessSPUtil
import com.fennevel.buy.util.TranslucentBarUtil

class SplashActivity : AppCompatActivity() {
    private var splashAdLoader: MltSplashAdLoader? = null
    private lateinit var mRootLayout: FrameLayout
    /**
     * Only onAdClosed sets or checks this flag; onError routes without it.
     */
    private var isFinish = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        TranslucentBarUtil.setTranslucentBar(this, true)

        // This layout is both the screen content and the container given to the ad loader.
        mRootLayout = FrameLayout(this)
        setContentView(mRootLayout)

        loadAd()
    }

    private fun loadAd() {
        val listener = object : SelneVikListener {
            // A failed load skips the ad and goes straight to the login-based routing.
            override fun onError(code: Int, errorMsg: String) {
                val intent = Intent()
                Log.d("ss", "SplashActivity, onError")
                val sp = BusinessSPUtil.getInstance(this@SplashActivity)
                if (sp.isLogin) {
                    intent.setClass(applicationContext, MainActivity::class.java)
                } else {
                    intent.setClass(applicationContext, BindPhoneActivity::class.java)
                }
                startActivity(intent)
                finish()
            }

            override fun onAdClosed() {
                Log.d("ss", "SplashActivity, onAdClosed")
                // Guards against a repeated close callback starting a second activity.
                if (isFinish) {
                    return
                }
                var intent = Intent()
                val sp = BusinessSPUtil.getInstance(this@SplashActivity)
                if (sp.isLogin) {
                    intent.setClass(applicationContext, MainActivity::class.java)
                } else {
                    intent.setClass(applicationContext, BindPhoneActivity::class.java)
                }
                startActivity(intent)
                finish()
                isFinish = true
            }

            override fun onAdClicked() {}

            override fun onAdExposure() {}

            override fun onLoaded(nativeAd: MltNativeAd) {}
        }
        // The loader gets this activity, the container and the listener; results come back only
        // through the listener callbacks.
        splashAdLoader = MltSplashAdLoader(13233, this, mRootLayout, listener)
        splashAdLoader?.loadAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad loader when the activity ends, whichever path led to finish().
        splashAdLoader?.destroy()
        splashAdLoader = null
    }
}
