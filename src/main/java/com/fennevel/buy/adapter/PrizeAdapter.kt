/*
 * Binds bargaining orders into a list, showing each row's status label, first goods image, cut
 * progress as a bar and colored text, and a live hours/minutes/seconds countdown to off_time.
 * Countdowns are MyCountDownTimer instances kept in timeMap and keyed by the row's countdown
 * layout, so rebinding a reused row cancels the timer that was drawing into it before a new one
 * starts. A handler loop started at construction reposts itself each second until the owner calls
 * removeTimer(), which also cancels every countdown. Tapping the row's button routes to the detail
 * screen with the goods and order ids.
 */
package com.fennevel.buy.adapter

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.fennevel.buy.R
import com.fennevel.buy.base.BaseRecyclerAdapter
import com.fennevel.buy.entity.OrderInfo

import java.util.Date

class PrizeAdapter(private val mContext:Context,collection: Collection<OrderInfo.Order>):BaseRecyclerAdapter<OrderInfo.Order>(collection, R.layout.item_prize_now) {


    /**
     * Keyed by the reused layout view rather than by position, so each row view holds at most one
     * timer here.
     */
    private var timeMap = HashMap<LinearLayout,MyCountDownTimer>()
    /**
     * The no-argument constructor ties it to the looper of the thread that builds the adapter.
     */
    private var handler = Handler()

    // Reschedules itself every second until removeTimer() is called, which also ends the countdowns
    private val runnable = object : Runnable{
        override fun run() {
            handler.postDelayed(this,1000)
        }
    }

    init {
        handler.postDelayed(runnable,1000)
}

    /**
     * Timers are cancelled but stay in timeMap; a later bind still cancels and replaces the entry
     * for its layout.
     */
    fun removeTimer(){
        handler.removeCallbacks(runnable)
        timeMap.values.forEach { it.cancel() }
    }

    override fun onBindViewHolder(holder: SmartViewHolder, model: OrderInfo.Order?, position: Int) {
        model?.apply {
            val icon = holder.findViewById<ImageView>(R.id.icon)
            val percent = holder.findViewById<TextView>(R.id.cut_percent)
            val progress = holder.findViewById<ProgressBar>(R.id.progress)
            val tvH = holder.findViewById<TextView>(R.id.off_hour)
            val tvM = holder.findViewById<TextView>(R.id.off_minute)
            val tvS = holder.findViewById<TextView>(R.id.off_second)
            val kan = holder.findViewById<Button>(R.id.kanjia)
            val countDownLayout = holder.findViewById<LinearLayout>(R.id.countdown_layout)
            val tvReady = holder.findViewById<TextView>(R.id.order_ready)
            // Statuses "3" and "4" share a label; any other value leaves whatever text the reused
            // button last showed.
            if (model.order_status.equals("0")){
                kan.text = "砍价免费拿"
            }else if (model.order_status.equals("1")){
                kan.text = "正在砍价"
            }else if (model.order_status.equals("2")){
                kan.text = "砍价成功"
            }else if (model.order_status.equals("3")){
                kan.text = "去领取"
            }else if (model.order_status.equals("4")){
                kan.text = "去领取"
            }
            Glide.with(mContext).load(model.goods_images.get(0)).into(icon)
            // A number-format failure on the counts or off_time lands in the empty catch, skipping
            // the remaining steps for this row.
            try {
                // For example, 3 of 10 cuts gives 30.0, so the bar shows 30 and the text reads
                // 已砍30%， 仅差70%.
                var curPercent = model.user_cut_num.toFloat()*100/model.goods_cut_num.toFloat()
                progress.progress = curPercent.toInt()
                var show = "已砍${curPercent.toInt()}%， 仅差${100-curPercent.toInt()}%"
                var style = SpannableString(show)
                // Colors the cut figure and its "%" after "已砍", e.g. "30%". The next span colors
                // the remaining figure and its "%" at the end, e.g. "70%".
                style.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.main_color)),2,curPercent.toInt().toString().length+3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                style.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.main_color)),style.length-(100-curPercent.toInt()).toString().length-1,style.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                percent.text = style
                if (off_time.isNullOrEmpty()){
                    timeMap.get(countDownLayout)?.cancel()
                    countDownLayout.visibility = View.INVISIBLE
                    tvReady.visibility = View.INVISIBLE
                }else{
                    countDownLayout.visibility = View.VISIBLE
                    tvReady.visibility = View.VISIBLE
                    // off_time is read as epoch milliseconds, since the current Date().time is
                    // subtracted from it to get the time left.
                    var timeStamp = Date().time
                    // Cancelling first stops the timer of the row this view showed before from
                    // writing into these same TextViews.
                    timeMap.get(countDownLayout)?.cancel()
                    var leftClock = (off_time.toLong()) - timeStamp
                    var myCountDownTimer = MyCountDownTimer(position,leftClock,1000, tvH, tvM, tvS)
                    myCountDownTimer.start()
                    timeMap.put(countDownLayout,myCountDownTimer)
                }
            }catch (e:Exception){

            }
            kan.setOnClickListener {
                ARouter.getInstance().build("/app/Detail").withString("goods_id",goods_id).withString("order_id",order_id).navigation()
            }
        }
    }

    /**
     * Pads 0–9 to two digits, e.g. 5 becomes "05"; longer values, such as 100 hours, pass
     * unchanged.
     */
    private fun disPalyTime(time: Long): String {
        var show = time.toString()
        if (show.length == 1){
            show = "0$show"
        }
        return show
    }

    private inner class MyCountDownTimer : CountDownTimer{
        internal var countDownInterval:Long = 0
        internal var tv:TextView
        internal var min:TextView
        internal var sec:TextView
        internal var index: Int = 0
        constructor(index:Int,millisInFuture: Long, countDownInterval: Long,tv:TextView,min:TextView,sec:TextView):super(millisInFuture,countDownInterval){
            this.index = index
            this.countDownInterval = countDownInterval
            this.tv = tv
            this.min = min
            this.sec = sec
        }

        /**
         * Does nothing, so the labels keep the values from the last tick.
         */
        override fun onFinish() {

        }

        override fun onTick(millisUntilFinished: Long) {
            var hour:Long
            var minute:Long
            var second:Long
            Log.i("PrizeTimer", "====倒计时还活着===第 $index 项item======")
            // Dividing by the 1000 ms interval that bind passes gives whole seconds; e.g.
            // 3,725,000 ms is 3725 s, shown as 01, 02, 05. Hours do not wrap at 24.
            hour = ((millisUntilFinished/countDownInterval)/3600)
            minute = (((millisUntilFinished/countDownInterval)/60)%60)
            second = ((millisUntilFinished/countDownInterval)%60)
            tv.text = disPalyTime(hour)
            min.text = disPalyTime(minute)
            sec.text = disPalyTime(second)
        }

    }
}
