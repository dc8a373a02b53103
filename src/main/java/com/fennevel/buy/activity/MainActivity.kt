/*
 * Hosts the app's three main tabs and, on first use, a guide overlay that advertises one
 * free-bargain product. Selecting a radio button swaps among three lazily created fragments in the
 * `R.id.fl` container and recolours the status bar and tab labels. `initData` decides whether the
 * guide cover is shown, and only then fetches the product shown on it. `initData` also fetches a
 * countdown from the server, saves it in `BusinessSPUtil.countDown` and ticks it down once a
 * second on a `Timer`. EventBus events and `onResume` can restart that countdown from the stored
 * value. `onDestroy` cancels every timer.
 */
package com.fennevel.buy.activity

import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.fennevel.buy.R
import com.fennevel.buy.entity.DetailRegularInfo
import com.fennevel.buy.entity.GoodInfo
import com.fennevel.buy.fragment.PrizeFrameFragment
import com.fennevel.buy.fragment.TaskFragment
import com.fennevel.buy.fragment.ZeroFrameFragment
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.fennevel.buy.util.EventBusUtils
import com.fennevel.buy.util.Events
import com.fennevel.buy.util.StringUtils
import com.fennevel.buy.util.TranslucentBarUtil
import com.fennevel.buy.widget.PermissionDialog
import com.zhy.http.okhttp.OkHttpUtils

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the radio group listener itself, so every tab change is routed through
 * `setShowFragment`.
 */
class MainActivity : FragmentActivity(), RadioGroup.OnCheckedChangeListener {
    private var taskFragment: TaskFragment? = null
    private var prizeFrameFragment: PrizeFrameFragment? = null
    private var zeroFragment: ZeroFrameFragment? = null
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as the first of a pair.
     */
    private var mFirstTime: Long = 0
    /**
     * Remaining seconds of the main countdown. Each timer tick writes it back to
     * `BusinessSPUtil.countDown`, so a restart resumes from the last saved value.
     */
    private var mNumber: Int = 0
    /**
     * Non-null only while the countdown is scheduled. `startMainTimer` checks it so that a second
     * schedule is not stacked onto a running one.
     */
    private var mTimer: Timer? = null
    /**
     * Keyed by the layout that shows the countdown, so a second product fetch can find and cancel
     * the earlier timer for that layout. `onDestroy` cancels every entry.
     */
    internal val timeMap = HashMap<LinearLayout, MyCountDownTimer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The `isRegistered` check below registers again only if this call left the activity
        // unregistered. Registration lets `onReceiveEvent` receive events.
        EventBusUtils.register(this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusUtils.register(this)
        }
        TranslucentBarUtil.setTranslucentBar(this,true)
        setStatusBarColor(true)
        // `initView` and `initData` both call `findViewById`, so they must run after
        // `setContentView`.
        initView()
        initData()

        // Tapping the dim cover anywhere only dismisses the guide.
        findViewById<RelativeLayout>(R.id.cover_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.cover_layout).visibility = View.GONE
            }
        })
        // Tapping the guide card dismisses it and opens the detail page with a fixed goods id of
        // "1".
        findViewById<RelativeLayout>(R.id.cover_data).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.cover_layout).visibility = View.GONE
                ARouter.getInstance().build("/app/Detail").withString("goods_id", "1").navigation()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A missing or non-Int value makes the cast throw, and the fallback 0 means "stay on the
        // current tab".
        val fragmetID = try {
            StringUtils.getMapValue("fragmetID") as Int
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }

        if (fragmetID != 0) {
            setShowFragment(fragmetID)
        }

        // Without a stored login token the activity closes itself on every resume.
        val loginToken = BusinessSPUtil.getInstance(applicationContext).loginToken
        if (loginToken.isNullOrEmpty()) {
            finish()
        }
    }

    /**
     * Created at most once per activity instance, and only while no permission value is stored.
     */
    private var dialog: PermissionDialog? = null



    private fun initView() {
        findViewById<RadioGroup>(R.id.ra_group).setOnCheckedChangeListener(this)
        // `setShowFragment` adds a fragment only when its field is null. A repeated call for the
        // same tab therefore just shows the existing fragment instead of adding a duplicate.
        findViewById<RadioButton>(R.id.ra_1).isChecked = true

        setShowFragment(R.id.ra_1)

        if (dialog == null)
            if (TextUtils.isEmpty(BusinessSPUtil.getInstance(this).permission)) {
                dialog = PermissionDialog(this)
                dialog?.show()
            }
    }

    /**
     * Shows the guide cover only when `guideCut` is "1" and `guideList` is still empty.
     * `getGuideGoods` sets `guideList` after a successful load, so later launches skip the cover.
     */
    private fun initData() {

        if (BusinessSPUtil.getInstance(this).guideCut == "1") {
            if (BusinessSPUtil.getInstance(this).guideList.isNullOrEmpty()) {

                findViewById<RelativeLayout>(R.id.cover_layout).visibility = View.VISIBLE
                getGuideGoods()
            } else {
                findViewById<RelativeLayout>(R.id.cover_layout).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.cover_layout).visibility = View.GONE
        }

        BusinessSPUtil.getInstance(this).open = "openApp"
        // Always fetches the countdown, whether or not the guide is shown.
        getTimerDetalis()
    }


    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        setShowFragment(checkedId)
    }

    /**
     * Hides every created fragment, then adds the chosen one on first use or shows it otherwise,
     * all in one committed transaction. Only the selected tab's label gets `main_color`; the
     * others get `second_black`. An id other than the three buttons leaves every fragment hidden.
     */
    private fun setShowFragment(checkedId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragment(transaction)
        when (checkedId) {
            R.id.ra_1 -> {
                setTitleColor(false)
                if (zeroFragment == null) {
                    zeroFragment = ZeroFrameFragment()
                    transaction.add(R.id.fl, zeroFragment as Fragment)
                } else {
                    transaction.show(zeroFragment as Fragment)
                }

                findViewById<RadioButton>(R.id.ra_1).isChecked = true
                findViewById<RadioButton>(R.id.ra_1).setTextColor(resources.getColor(R.color.main_color))
                findViewById<RadioButton>(R.id.ra_2).setTextColor(resources.getColor(R.color.second_black))
                findViewById<RadioButton>(R.id.ra_3).setTextColor(resources.getColor(R.color.second_black))
            }
            R.id.ra_2 -> {
                setTitleColor(false)
                if (prizeFrameFragment == null) {
                    prizeFrameFragment = PrizeFrameFragment()
                    transaction.add(R.id.fl, prizeFrameFragment as Fragment)
                } else {
                    transaction.show(prizeFrameFragment as Fragment)
                }
                findViewById<RadioButton>(R.id.ra_2).isChecked = true
                findViewById<RadioButton>(R.id.ra_1).setTextColor(resources.getColor(R.color.second_black))
                findViewById<RadioButton>(R.id.ra_2).setTextColor(resources.getColor(R.color.main_color))
                findViewById<RadioButton>(R.id.ra_3).setTextColor(resources.getColor(R.color.second_black))
            }
            R.id.ra_3 -> {
                // Only the task tab sets the status bar to `main_color`; the other two tabs use
                // white.
                setTitleColor(true)
                if (taskFragment == null) {
                    taskFragment = TaskFragment()
                    transaction.add(R.id.fl, taskFragment as Fragment)
                } else {
                    transaction.show(taskFragment as Fragment)
                }
                // Runs on every selection of this tab, including the first, so the task list's
                // resume logic repeats each time the tab is shown.
                taskFragment?.onResume()
                findViewById<RadioButton>(R.id.ra_3).isChecked = true
                findViewById<RadioButton>(R.id.ra_1).setTextColor(resources.getColor(R.color.second_black))
                findViewById<RadioButton>(R.id.ra_2).setTextColor(resources.getColor(R.color.second_black))
                findViewById<RadioButton>(R.id.ra_3).setTextColor(resources.getColor(R.color.main_color))
            }
        }

        transaction.commit()
    }

    /**
     * Has an effect only on Lollipop and later. `true` sets the status bar to `main_color`, and
     * `false` sets it to white.
     */
    private fun setTitleColor(bool: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)//设置顶部通知栏背景色
            if (bool) {
                window.statusBarColor = resources.getColor(R.color.main_color)//状态栏的背景色
            } else {
                window.statusBarColor = resources.getColor(R.color.white)//状态栏的背景色
            }
        }
    }

    /**
     * Fragments that were never created are skipped, so this is safe before any tab has been
     * visited.
     */
    private fun hideAllFragment(transaction: FragmentTransaction) {
        zeroFragment?.let { transaction.hide(it) }
        prizeFrameFragment?.let { transaction.hide(it) }
        taskFragment?.let { transaction.hide(it) }
    }


    /**
     * Both branches lay content out under the status bar. `dark` adds the light-status-bar flag,
     * which draws dark icons over a light background, while the other branch keeps the layout
     * stable.
     */
    private fun setStatusBarColor(dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (dark) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    /**
     * Loads the single guide product and fills the cover card with it. The request sends the
     * current timestamp and the stored login token. Only an error-free response with code 1 is
     * used, and only its first list item.
     */
    private fun getGuideGoods() {
        OkHttpUtils.post()
                .url("https://api.example/index.php?s=/api/zero.goods/newUserGood")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token", BusinessSPUtil.getInstance(this).loginToken)
                .build()
                .execute(object : ResponseCallback<ResultData<GoodInfo>>() {
                    override fun onResponse(response: ResultData<GoodInfo>?, id: Int) {
                        if (!response!!.error && response.code == 1) {
                            // Marks the guide as delivered so that `initData` hides the cover on
                            // the next launch.
                            BusinessSPUtil.getInstance(this@MainActivity).guideList = "guideList"
                            val good = response.data.list.data.getOrNull(0)
                            if (good != null) {
                                // Picks the button label from `order_status` "0" to "4". Any other
                                // value leaves the label set in the layout.
                                if (good.order_status == "0") {
                                    findViewById<Button>(R.id.cut_take).text = "砍价免费拿"
                                } else if (good.order_status == "1") {
                                    findViewById<Button>(R.id.cut_take).text = "正在砍价"
                                } else if (good.order_status == "2") {
                                    findViewById<Button>(R.id.cut_take).text = "砍价成功"
                                } else if (good.order_status == "3" || good.order_status == "4") {
                                    findViewById<Button>(R.id.cut_take).text = "去领取"
                                }
                                if (good.goods_images != null && good.goods_images.isNotEmpty()) {
                                    Glide.with(this@MainActivity).load(good.goods_images.get(0)).into(findViewById<ImageView>(R.id.icon))
                                }
                                findViewById<TextView>(R.id.name).text = good.goods_name
                                findViewById<TextView>(R.id.count).text = getString(R.string.song_num, good.goods_received_num)

                                val str = "￥" + good.real_price
                                val span = SpannableString(str)
                                // Draws only the first character, the currency sign, at 80% size.
                                span.setSpan(RelativeSizeSpan(0.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                findViewById<TextView>(R.id.price).text = span
                                findViewById<TextView>(R.id.old_price).paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                                findViewById<TextView>(R.id.old_price).text = "￥" + good.cross_price

                                // The countdown row stays invisible rather than gone, so the card
                                // keeps its layout when there is no end time.
                                if (good.off_time == null || good.off_time.isEmpty()) {
                                    findViewById<LinearLayout>(R.id.time_layout).visibility = View.INVISIBLE
                                    findViewById<TextView>(R.id.txt).visibility = View.INVISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.time_layout).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.txt).visibility = View.VISIBLE
                                    val curTime = Date().time
                                    // Cancels any timer started by an earlier load for this
                                    // layout, so two timers never write to the same text views.
                                    val timer = timeMap[findViewById<LinearLayout>(R.id.time_layout)]
                                    timer?.cancel()
                                    // `off_time` is treated as an epoch time in milliseconds. For
                                    // example, an end time one hour from now gives 3,600,000 ms,
                                    // which `onTick` shows as 01:00:00.
                                    val time = good.off_time.toLong() - curTime
                                    val timer2 = MyCountDownTimer(0, time, 1000, findViewById<TextView>(R.id.hour_time), findViewById<TextView>(R.id.min_time), findViewById<TextView>(R.id.sec_time))
                                    timer2.start()
                                    timeMap.put(findViewById<LinearLayout>(R.id.time_layout), timer2)
                                }

                                findViewById<Button>(R.id.cut_take).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        findViewById<RelativeLayout>(R.id.cover_layout).visibility = View.GONE
                                        // Reads the goods id from the response again at click
                                        // time, which is the same first item shown on the card.
                                        ARouter.getInstance().build("/app/Detail").withString("goods_id", response.data.list.data[0].goods_id).navigation()
                                    }
                                })
                            }
                        }
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        super.onError(call, e, id)
                    }

                })
    }

    /**
     * Fetches the server's countdown length, stores it as `countDown` and starts the ticking. The
     * countdown starts only from an error-free response with code 1 and non-null data.
     */
    fun getTimerDetalis() {

        OkHttpUtils.post()
                .url("https://api.example/index.php?s=/api/zero.goods/regular")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token", BusinessSPUtil.getInstance(this).loginToken)
                .build()
                .execute(object : ResponseCallback<ResultData<DetailRegularInfo>>() {
                    override fun onResponse(response: ResultData<DetailRegularInfo>?, id: Int) {
                        if (!response!!.error && response.code == 1) {
                            val data = response.data
                            if (data != null) {
                                mNumber = data.count_down.toInt()
                                BusinessSPUtil.getInstance(this@MainActivity).countDown = mNumber
                                startMainTimer()
                            }
                        }
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        super.onError(call, e, id)
                    }

                })
    }

    /**
     * Reads the stored value instead of the field, so an event or resume continues from the last
     * persisted tick. Nothing starts when the value is 0 or below, or when a timer is already
     * running.
     */
    fun startMainTimer() {
        mNumber = BusinessSPUtil.getInstance(this).countDown
        Log.d("s", "startMainTimer :mNumber: $mNumber")
        if (mNumber > 0 && mTimer == null) {
            changeSendButton()
        }
    }

    /**
     * Schedules a task that runs immediately and then every 1000 ms on the `Timer`'s own thread.
     * Each run decrements and persists `mNumber`. For example, a count of 3 yields ticks 2, 1 and
     * 0, and the next run cancels the timer and clears `mTimer`, which lets `startMainTimer` start
     * it again later.
     */
    fun changeSendButton() {
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mTimer != null) {
            mTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (mNumber != 0) {
                        mNumber--
                        Log.d("s", "MainTimerschedule :mNumber: $mNumber")
                        BusinessSPUtil.getInstance(this@MainActivity).countDown = mNumber
                    } else if (mNumber <= 0) {
                        if (mTimer != null) {
                            mTimer?.cancel()
                        }
                        mTimer = null
                    }
                }
            }, 0, 1000)
        }
    }


    /**
     * `index` is used only in the log line. The three text views receive the hour, minute and
     * second parts of the remaining time.
     */
    inner class MyCountDownTimer(internal var index: Int, millisInFuture: Long, internal var countDownInterval: Long, internal var tv: TextView, internal var min: TextView, internal var sec: TextView) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            Log.i("xujf", "====倒计时还活着===第 $index 项item======")
            // Converts the remaining time to seconds, assuming an interval of 1000. For example,
            // 3,725,000 ms gives 3725 s, which is hour 1, minute 2 and second 5, shown as "01",
            // "02" and "05". Hours are not wrapped at 24, so 90,000 s shows 25.
            val time = millisUntilFinished / countDownInterval
            val hour = time / 3600
            val minute = time / 60 % 60
            val second = time % 60

            tv.text = disPalyTime(hour)
            min.text = disPalyTime(minute)
            sec.text = disPalyTime(second)
        }

        /**
         * Nothing is reset at the end, so the views keep the last tick's digits.
         */
        override fun onFinish() {
        }
    }

    /**
     * Two presses within 2000 ms close the activity. A slower press only shows the toast again and
     * restarts the window.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - mFirstTime > 2000) {
            Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            mFirstTime = currentTime
        } else {
            finish()
        }
    }

    /**
     * Cancels both the main `Timer` and every product countdown, so none of them keeps ticking
     * after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }
        timeMap.values.forEach { it.cancel() }
    }

    /**
     * Pads single-digit values with a leading zero: 5 becomes "05", while 12 and 125 stay
     * unchanged.
     */
    private fun disPalyTime(time: Long): String {
        var str: String
        if (time.toString().length == 1) {
            str = "0$time"
        } else {
            str = time.toString()
        }
        return str
    }

    /**
     * Any `Events<String>` restarts the countdown on the main thread, whatever its payload.
     * `startMainTimer`'s guard prevents a second timer from being scheduled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: Events<String>) {
        startMainTimer()
    }

    /**
     * When the fragment manager restores fragments after recreation, this relinks them to the
     * fields. `setShowFragment` then shows them rather than adding duplicates. Only fields that
     * are still null are filled.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (zeroFragment == null && fragment is ZeroFrameFragment) {
            zeroFragment = fragment
        }
        if (prizeFrameFragment == null && fragment is PrizeFrameFragment) {
            prizeFrameFragment = fragment
        }
        if (taskFragment == null && fragment is TaskFragment) {
            taskFragment = fragment
        }
    }
}
