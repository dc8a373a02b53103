/*
 * Binds rows of cut-price goods: a button label from order_status, the first image, name, received
 * count, a price with a smaller ￥ sign, a struck-through cross price and an hour/minute/second
 * countdown to off_time. Each row's countdown is a CountDownTimer stored in timeMap under the
 * row's time LinearLayout. Rebinding a recycled row therefore cancels its old timer before a new
 * one starts. A handler loop starts at construction, and removeTimer stops that loop and cancels
 * every stored timer.
 */
package com.fennevel.buy.adapter

import android.content.Context
import android.graphics.Paint
import android.os.CountDownTimer
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.fennevel.buy.R
import com.fennevel.buy.base.BaseRecyclerAdapter
import com.fennevel.buy.entity.GoodInfo

import java.util.Date

class CutGoodsAdapter(
    private val mContext: Context,
    collection: Collection<GoodInfo.Good>
) : BaseRecyclerAdapter<GoodInfo.Good>(collection, R.layout.item_cut_goods) {

    /**
     * Keyed by the reused row view, not the position, so the entry is always the timer that writes
     * into that view's TextViews. Entries are cancelled but never removed.
     */
    private val timeMap = HashMap<LinearLayout, MyCountDownTimer>()
    private val handler = Handler()

    /**
     * Only reposts itself every second; removeTimer ends this loop and the rows' countdowns.
     */
    private val runnable = object : Runnable {
        override fun run() {
            handler.postDelayed(this, 1000)
        }
    }

    init {
        // The loop starts as soon as the adapter is built and runs until removeTimer is called.
        handler.postDelayed(runnable, 1000)
    }


    override fun onBindViewHolder(holder: SmartViewHolder, model: GoodInfo.Good?, position: Int) {
        if (model != null) {

            val icon = holder.findViewById<ImageView>(R.id.icon)
            val nametv = holder.findViewById<TextView>(R.id.name)
            val numtv = holder.findViewById<TextView>(R.id.num)
            val pricetv = holder.findViewById<TextView>(R.id.price)
            val pricetv1 = holder.findViewById<TextView>(R.id.price1)
            val join = holder.findViewById<Button>(R.id.join)
            val tv_min = holder.findViewById<TextView>(R.id.tv_min)
            val tv_hour = holder.findViewById<TextView>(R.id.tv_hour)
            val tv_sec = holder.findViewById<TextView>(R.id.tv_sec)
            val time = holder.findViewById<LinearLayout>(R.id.time)
            val tv_point = holder.findViewById<TextView>(R.id.tv_point)

            // Maps order_status to the button label; "3" and "4" share the same label.
            if (model?.order_status == "0") {
                join.setText("砍价免费拿")
            } else if (model?.order_status == "1") {
                join.setText("正在砍价")
            } else if (model?.order_status == "2") {
                join.setText("砍价成功")
            } else if (model?.order_status == "3" || model?.order_status == "4") {
                join.setText("去领取")
            }

            // Only the first image is loaded, and only when the list is non-null and non-empty.
            if (model.goods_images != null && model.goods_images.size > 0) {
                Glide.with(mContext)
                    .load(model?.goods_images?.get(0))
                    .into(icon)
            }



            nametv.setText(model?.goods_name)
            numtv.setText(mContext.getString(R.string.song_num, model?.goods_received_num))


            // The span covers index 0 to 1, which shrinks only the leading ￥ to 80%. For example,
            // "￥9.90" shows the sign smaller than 9.90.
            val gray = "\uffe5" + model?.real_price
            val s1 = SpannableString(gray)
            s1.setSpan(RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            pricetv.setText(s1)

            val paint = pricetv1.getPaint()
            // Assigning flags replaces every other paint flag with just strike-through and
            // anti-alias.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            pricetv1.setText("￥" + model?.cross_price)

            // With no off_time, any timer left on this reused row is cancelled so it stops writing
            // into views that now belong to this item.
            if (model.off_time.isNullOrEmpty()) {
                timeMap.get(time)?.cancel()
                time.visibility = View.INVISIBLE
                tv_point.visibility = View.INVISIBLE
            } else {
                time.visibility = View.VISIBLE
                tv_point.visibility = View.VISIBLE

                val nowTime = Date().getTime()

                // The old timer is cancelled before the new one starts, so two timers never write
                // to the same TextViews.
                timeMap.get(time)?.cancel()
                // off_time is compared with Date().getTime(), so it is read as epoch milliseconds;
                // toLong throws if the string is not numeric.
                val myCountDownTimer = MyCountDownTimer(
                    position,
                    model?.off_time!!.toLong() - nowTime,
                    1000,
                    tv_hour,
                    tv_min,
                    tv_sec
                )
                myCountDownTimer.start()
                timeMap.put(time, myCountDownTimer)
            }


            join.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    ARouter.getInstance().build("/app/Detail")
                        .withString("goods_id", model.goods_id).navigation()
                }
            })
        }
    }

    private inner class MyCountDownTimer(
        internal var index: Int,
        millisInFuture: Long,
        internal var countDownInterval: Long,
        internal var tv: TextView,
        internal var min: TextView,
        internal var sec: TextView
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {}

        override fun onTick(millisUntilFinished: Long) {
            // Logs on every tick, once a second for each running row timer.
            Log.i("xujf", "====倒计时还活着===第 $index 项item======")

            // With a 1000 ms interval, balance is whole seconds. For example, 3,725,000 ms gives
            // 3725 s, which gives h=1, m=2, s=5 and shows "01", "02", "05". Hours do not wrap at
            // 24.
            val balance = millisUntilFinished / countDownInterval
            val h = balance / 3600
            val m = balance / 60 % 60
            val s = balance % 60

            //倒计时显示数字
            tv.setText(disPalyTime(h))
            min.setText(disPalyTime(m))
            sec.setText(disPalyTime(s))

        }

    }

    /**
     * Pads one-digit values with a leading zero; longer values, such as 100 hours, are shown
     * unchanged.
     */
    private fun disPalyTime(time: Long): String {
        var timeStr = ""
        if (time.toString().length == 1) {
            timeStr = "0$time"
        } else {
            timeStr = "" + time
        }
        return timeStr
    }

    /**
     * Must be called when the list is no longer shown; otherwise the handler loop reposts forever
     * and the row timers keep ticking.
     */
    fun removeTimer() {
        handler.removeCallbacks(runnable)
        timeMap.values.forEach { it.cancel() }
    }

}
