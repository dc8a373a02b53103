/*
 * Shows a centered full-width dialog for a successful bargain with a feed ad and a button that
 * stays greyed out in a countdown once the ad loads. ARouter injection fills mTitle from the
 * intent, and the ad listener inserts the ad view and starts a Timer. The Timer's background ticks
 * decrement a shared counter and post message 0 to a main-thread Handler that restyles the button.
 * The button opens MainActivity with a fragment id left in a shared map, and onDestroy releases
 * the ad loader and the Timer.
 */
package com.fennevel.buy.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.selnevik.liby.adspace.feeds.MltFeedAd
import com.selnevik.liby.adspace.feeds.MltFeedAdListener
import com.selnevik.liby.adspace.feeds.MltFeedAdLoader
import com.fennevel.buy.R
import com.fennevel.buy.util.StringUtils
import java.util.Timer
import java.util.TimerTask

class DialogCutSuccessActivity : Activity() {
    private var mTimer: Timer? = null
    private var mNumber: Int = 0
    private var mHandler: Handler? = null
    private lateinit var feedAdLoader: MltFeedAdLoader

    // 成功砍价接入广告，先回调广告加载，在显示3秒再能点击
    @JvmField
    var mTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_dialog)
        // Fills the @JvmField mTitle from the "dialog_title" extra through the generated injector
        // class.
        ARouter.getInstance().inject(this)
        this.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.window.setGravity(Gravity.CENTER)
        // 广告
        feedAdLoader = MltFeedAdLoader(13235, this, feedAdListener)
        feedAdLoader.loadAd()
        takeBtnState()
        findViewById<Button>(R.id.suc_btn).setOnClickListener {
            val intent = Intent(this@DialogCutSuccessActivity, MainActivity::class.java)
            // The tab id is passed through the shared StringUtils map rather than the Intent, and
            // finish() keeps this dialog off the back stack.
            StringUtils.mHashMap["fragmetID"] = R.id.ra_2
            startActivity(intent)
            finish()
        }
    }

    // 倒计时期间按钮置灰不可点，倒计时结束后恢复可点击
    fun takeBtnState() {
        // Built on the main thread in onCreate, so this Handler runs button updates there even
        // though the ticks come from the Timer thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        if (0 == mNumber) {
                            if (null != mTimer) mTimer!!.cancel()
                            findViewById<Button>(R.id.suc_btn).setTextColor(R.color.main_color)
                            findViewById<Button>(R.id.suc_btn).setBackground(resources.getDrawable(R.drawable.shape_red_dialog_bg))
                            findViewById<Button>(R.id.suc_btn).text = resources.getString(R.string.go)
                            findViewById<Button>(R.id.suc_btn).setTextColor(resources.getColor(R.color.white))
                            findViewById<Button>(R.id.suc_btn).isClickable = true
                        } else {
                            findViewById<Button>(R.id.suc_btn).isClickable = false
                            findViewById<Button>(R.id.suc_btn).text = resources.getString(R.string.dialog_dao, mNumber)
                            findViewById<Button>(R.id.suc_btn).setBackground(resources.getDrawable(R.drawable.shape_grey_dialog_bg))
                        }
                    }
                }
            }
        }
    }

    //弹出提示框的按钮点击变化状态
    fun changeSendButton() {
        // Ticks fire at once and then every 1000 ms. Because each tick decrements before posting,
        // the button shows 3, 2, 1 and is enabled on the fourth tick, about 3 seconds after the ad
        // loads.
        mNumber = 4
        mTimer = Timer()
        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (0 != mNumber) mNumber--
                if (null != mHandler) mHandler!!.sendEmptyMessage(0)
            }
        }, 0, 1000)
    }

    var feedAdListener: MltFeedAdListener = object : MltFeedAdListener {
        override fun onFeedAdLoad(feedAd: MltFeedAd) {
            findViewById<RelativeLayout>(R.id.img_layout).addView(feedAd.adView)
            changeSendButton()
        }

        override fun onError(code: Int, errorMsg: String) {
            Toast.makeText(this@DialogCutSuccessActivity, errorMsg, Toast.LENGTH_SHORT).show()
        }

        override fun onAdClicked() {
        }

        override fun onAdExposure() {
        }

        override fun onAdClosed() {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        feedAdLoader.destroy()
        // Cancelling stops further ticks from posting to the Handler once the activity is gone.
        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
    }
}
