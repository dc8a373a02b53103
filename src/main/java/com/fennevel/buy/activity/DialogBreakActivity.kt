/*
 * Shows a centered full-width dialog for a failed bargain, loads a feed ad into it and locks its
 * only button in a countdown once the ad arrives. When the ad listener reports a load, a Timer
 * ticks on a background thread, decrements a shared counter and posts message 0 to a main-thread
 * Handler that redraws the button. Tapping the button closes the dialog, and onDestroy releases
 * the ad loader and the Timer.
 */
package com.fennevel.buy.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.selnevik.liby.adspace.feeds.MltFeedAd
import com.selnevik.liby.adspace.feeds.MltFeedAdListener
import com.selnevik.liby.adspace.feeds.MltFeedAdLoader
import com.fennevel.buy.R
import java.util.Timer
import java.util.TimerTask

class DialogBreakActivity : Activity() {
    private var mTimer: Timer? = null
    /**
     * Seconds left in the countdown; written on the Timer thread and read by the Handler on the
     * main thread.
     */
    private var mNumber: Int = 0
    private var mHandler: Handler? = null
    private lateinit var feedAdLoader: MltFeedAdLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_break_dialog)
        ARouter.getInstance().inject(this)
        this.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.window.setGravity(Gravity.CENTER)
        // 显示源SRC,隐藏成功标识
        findViewById<ImageView>(R.id.src).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.success).visibility = View.GONE
        findViewById<TextView>(R.id.sub_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_name).text = "砍价失败"
        // 广告
        feedAdLoader = MltFeedAdLoader(13235, this, feedAdListener)
        feedAdLoader.loadAd()
        // Creates the Handler that timer ticks post to; a tick that runs while mHandler is still
        // null is simply dropped.
        takeBtnState()
        findViewById<Button>(R.id.suc_btn).setOnClickListener { finish() }
    }

    // 倒计时期间按钮置灰不可点，倒计时结束后恢复可点击
    fun takeBtnState() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread via onCreate, so button changes requested from the Timer thread happen on the UI
        // thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        if (0 == mNumber) {
                            if (null != mTimer) mTimer!!.cancel()
                            findViewById<Button>(R.id.suc_btn).setTextColor(R.color.main_color)
                            findViewById<Button>(R.id.suc_btn).setBackground(resources.getDrawable(R.drawable.shape_red_dialog_bg))
                            findViewById<Button>(R.id.suc_btn).text = resources.getString(R.string.ok)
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
        // Starting at 4 with a decrement before each post, the button reads 3, 2, 1 on ticks at 0,
        // 1 and 2 seconds and is enabled on the fourth tick, about 3 seconds after the ad loads.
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
            Toast.makeText(this@DialogBreakActivity, errorMsg, Toast.LENGTH_SHORT).show()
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
        if (null != mTimer) {
            mTimer!!.cancel()
            mTimer = null
        }
    }
}
