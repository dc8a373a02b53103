/*
 * Shows a centered, dialog-styled screen that either reports success with parts of its title
 * highlighted or shows a title with a sign count, then loads a feed ad below it. Its text inputs
 * arrive in fields that ARouter fills at the start of onCreate. When the ad loads, its view is
 * added and a countdown starts. A Timer thread lowers mNumber once a second and posts to mHandler,
 * which on the main thread shows the remaining count on the confirm button. At zero, the handler
 * cancels the timer and turns the button into a clickable OK that closes the screen. onDestroy
 * releases the ad loader and stops the timer.
 */
package com.fennevel.buy.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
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
import com.fennevel.buy.widget.PermissionDialog
import java.util.Timer
import java.util.TimerTask

class DialogActivity : Activity() {
    private var dialog: PermissionDialog? = null
    // Filled from the intent extras by DialogActivity$$ARouter$$Autowired
    @JvmField
    var mTitle: String? = null
    @JvmField
    var mSignNum: Int = 0
    @JvmField
    var mType: Boolean = false
    @JvmField
    var mHasCut = 0
    @JvmField
    var mLeftCut = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)
        // Injection must come before the branch below, which reads the injected fields.
        ARouter.getInstance().inject(this)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)

        // mType true shows the success icon and the highlighted title and hides the subtitle;
        // false shows the plain title with the sign count instead.
        if (mType) {
            findViewById<ImageView>(R.id.src).visibility = View.GONE
            findViewById<ImageView>(R.id.success).visibility = View.VISIBLE
            findViewById<TextView>(R.id.sub_title).visibility = View.INVISIBLE

            // Two spans color characters 5 up to mHasCut+5 and the last mLeftCut characters, so
            // mTitle must be long enough for both ranges. For example, a 12-character title with
            // mHasCut 2 and mLeftCut 3 colors characters 5–6 and 9–11.
            val ssp = SpannableString(mTitle)
            //设置字体前景色
            ssp.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_color)), 5, mHasCut + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //设置字体前景色
            ssp.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_color)), ssp.length - mLeftCut, ssp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.title_name).text = ssp
        } else {
            findViewById<ImageView>(R.id.src).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.success).visibility = View.GONE
            findViewById<TextView>(R.id.sub_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.sub_title).text = resources.getString(R.string.sign_num, mSignNum)
            findViewById<TextView>(R.id.title_name).text = mTitle
        }

        // The loader is created here and released in onDestroy; feedAdListener starts the
        // countdown only in onFeedAdLoad, so if the ad fails the countdown never runs.
        feedAdLoader = MltFeedAdLoader(13235, this@DialogActivity, feedAdListener)
        feedAdLoader.loadAd()

        // The handler must exist before the timer posts to it; it is built here on the main
        // thread, so its messages are handled there.
        takeBtnState()

        findViewById<Button>(R.id.suc_btn).setOnClickListener {
            finish()
        }
    }

    private var mHandler: Handler? = null

    fun takeBtnState() {
        // Message 0 comes from each timer tick. A positive mNumber shows the remaining count on a
        // grey, unclickable button, while zero stops the timer and turns the button into a
        // clickable white-on-red OK.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    if (mNumber == 0) {
                        mTimer?.cancel()
                        findViewById<Button>(R.id.suc_btn).setTextColor(R.color.main_color)
                        findViewById<Button>(R.id.suc_btn).background = resources.getDrawable(R.drawable.shape_red_dialog_bg)
                        findViewById<Button>(R.id.suc_btn).text = resources.getString(R.string.ok)
                        findViewById<Button>(R.id.suc_btn).setTextColor(resources.getColor(R.color.white))
                        findViewById<Button>(R.id.suc_btn).isClickable = true

                    } else {
                        findViewById<Button>(R.id.suc_btn).isClickable = false
                        findViewById<Button>(R.id.suc_btn).text = resources.getString(R.string.dialog_dao, mNumber)
                        findViewById<Button>(R.id.suc_btn).background = resources.getDrawable(R.drawable.shape_grey_dialog_bg)
                    }
                }

            }
        }
    }

    /**
     * Seconds left in the countdown; changeBtnStatus does not touch it, changeSendButton sets it
     * to 4, the timer thread lowers it and mHandler reads it.
     */
    private var mNumber: Int = 0
    private var mTimer: Timer? = null

    /**
     * Trace: the first tick fires at once and drops 4 to 3, then the count reaches 2 at one
     * second, 1 at two and 0 at three seconds, when the handler enables OK. The button therefore
     * unlocks about three seconds after the ad loads, and the zero check keeps a late tick from
     * going below zero.
     */
    fun changeSendButton() {
        mNumber = 4
        mTimer = Timer()

        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (mNumber != 0) {
                    mNumber--
                }

                // Views are touched only through the handler, because this code runs on the
                // Timer's thread.
                mHandler?.sendEmptyMessage(0)
            }
        }, 0, 1000)
    }


    private lateinit var feedAdLoader: MltFeedAdLoader;
    var feedAdListener: MltFeedAdListener = object : MltFeedAdListener {
        override fun onFeedAdLoad(mltFeedAd: MltFeedAd) {
            findViewById<RelativeLayout>(R.id.img_layout).addView(mltFeedAd.adView)
            changeSendButton()
        }

        // A load failure shows its message as a toast and does not start the countdown.
        override fun onError(i: Int, s: String) {
            Toast.makeText(this@DialogActivity, s, Toast.LENGTH_SHORT).show()
        }

        override fun onAdClicked() {}

        override fun onAdExposure() {}

        override fun onAdClosed() {}
    }

    /**
     * feedAdLoader is lateinit, so this relies on onCreate having reached its assignment;
     * cancelling the timer stops ticks that would otherwise keep posting to the handler after the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        feedAdLoader.destroy()
        mTimer?.cancel()
        mTimer = null
    }
}
