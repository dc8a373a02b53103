/*
 * Shows a centered dialog with the cut progress of one order and offers two actions: a direct cut
 * request or a rewarded video ad. onCreate reads the user's and the goods' cut counts from the
 * DetailInfo, stores the total and the percentage in mTotal and mPencent, and fills the progress
 * bar and texts. The cut button posts through getCut, whose reply decides which routed dialog
 * opens; getCut reuses mTotal and mPencent, so its text depends on onCreate having set them. The
 * video button starts an ad load, and the ad is shown once loaded.
 */
package com.fennevel.buy.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.selnevik.liby.adspace.reward.MltRewardOption
import com.selnevik.liby.adspace.reward.MltRewardVideo
import com.selnevik.liby.adspace.reward.MltRewardVideoAdListener
import com.selnevik.liby.adspace.reward.MltRewardVideoLoader
import com.fennevel.buy.R
import com.fennevel.buy.entity.CutInfo
import com.fennevel.buy.entity.DetailInfo
import com.fennevel.buy.net.Consts
import com.fennevel.buy.net.IntentConst
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BindEventBus
import com.fennevel.buy.util.BusinessSPUtil
import com.fennevel.buy.util.EventBusUtils
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Call

/**
 * Keeps the activity as the context for inflation, resources, toasts and the ad loader, which also
 * reads its requested orientation.
 */
class GuideDialog constructor(private val mContext: Activity, private val mInfo: DetailInfo) : Dialog(mContext, R.style.dialog_float_up) {
    private var mListener: OnSelectedListener? = null
    private var mRewardVideo: MltRewardVideo? = null
    val TAG = "GuideDialog"

    /**
     * Total cut count and the user's share of it as a percentage, both set in onCreate and read
     * again by getCut; they stay 0 when either count string is empty.
     */
    private var mTotal = 0f
    private var mPencent = 0f

    fun setOnSelectedListener(listener: OnSelectedListener){
        mListener = listener
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers with the event bus only when the class carries the BindEventBus annotation.
        if (this.javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.guide_dialog, null, false)
        setContentView(contentView)
        val window = getWindow()
        // Centers the dialog and lets its height follow the content.
        val lp = window!!.getAttributes()
        lp.gravity = Gravity.CENTER
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        setCanceledOnTouchOutside(true)

        if(mInfo != null){

            // Both counts must be non-empty to fill the views; toFloat still throws if either
            // holds non-numeric text.
            if(!TextUtils.isEmpty(mInfo.order.user_cut_num) && !TextUtils.isEmpty(mInfo.order.goods_cut_num)){
                val num = mInfo.order.user_cut_num.toFloat()
                mTotal = mInfo.order.goods_cut_num.toFloat()



                // With user_cut_num "3" and goods_cut_num "10" this gives 30.0, so the bar shows
                // 30; at 10 of 10 or more it reaches 100 and the success text replaces the
                // percentage.
                mPencent = num * 100 / mTotal
                val bar = findViewById<ProgressBar>(R.id.bar)
                bar.progress = mPencent.toInt()

                if(mPencent >= 100) {
                    val name = findViewById<TextView>(R.id.process_name)
                    name.text = "砍价成功"
                } else {
                    // With 30 the text reads 已砍30%， 仅剩70%; toInt truncates, so 33.3 shows as 33
                    // and 67.
                    var str = "已砍${mPencent.toInt()}%， 仅剩${100-mPencent.toInt()}%"
                    // For 30 the first span covers indices 2 to 4, "30%", and the second covers
                    // the final "70%".
                    var sp = SpannableString(str)
                    // Colours the cut figure and its "%" after "已砍".
                    sp.setSpan(
                        ForegroundColorSpan(
                            mContext.resources.getColor(R.color.main_color)
                        ), 2, mPencent.toInt().toString().length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Colours the remaining figure and its "%" at the end.
                    sp.setSpan(
                        ForegroundColorSpan(
                            mContext.resources.getColor(R.color.main_color)
                        ), sp.length - (100-mPencent.toInt()).toString().length - 1, sp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val name = findViewById<TextView>(R.id.process_name)
                    name.text = sp
                }

                val txt = findViewById<TextView>(R.id.guide_txt)
                // Fills the guide_txt string's placeholder with the remaining percentage.
                txt.text = mContext.getResources().getString(R.string.guide_txt, 100-mPencent.toInt())
            }
        }


        // Requests a cut of value "1" for this goods and closes the dialog at once; the reply
        // arrives later in getCut's callback, which uses mContext rather than the dialog.
        findViewById<Button>(R.id.kan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getCut(mInfo.goods_detail.goods_id,"1");
                dismiss()
            }
        })

        // Starts loading the ad and dismisses; the ad appears later from onAdLoad through the
        // activity.
        findViewById<Button>(R.id.video).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showReward()
                dismiss()
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
    }


    /**
     * Builds the reward options and a listener, then starts an asynchronous load; display happens
     * only inside onAdLoad.
     */
    fun showReward(){
        val rewardVideoOption = MltRewardOption.Builder()
            .setOrientation(mContext.requestedOrientation)  // 横竖屏.
            .setSkipLongTime(true)
            .setUserId("userid")
            .setRewardName("金币") // 收益类型
            .setRewardAmount(3) // 收益数量
            .build()

        val rewardListener = object : MltRewardVideoAdListener {
            override fun onError(errCode: Int, errMsg: String) {
                Log.d(TAG, "onError: 激励视频加载失败: $errCode, msg: $errMsg")
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show()
            }

            override fun onAdLoad(rewardVideo: MltRewardVideo?) {
                mRewardVideo = rewardVideo
                if (rewardVideo != null) {
                    if (rewardVideo.expireTimestamp > 0) {
                        // expireTimestamp is compared with elapsedRealtime below; adding
                        // wall-clock time minus elapsed time converts it to epoch milliseconds,
                        // and only for this log line.
                        val expireTime = rewardVideo.expireTimestamp +
                                System.currentTimeMillis() - SystemClock.elapsedRealtime()
                        Log.d(TAG, "激励视频 onAdLoad: 广告加载成功 expireTime = $expireTime")
                    } else {
                        Log.d(TAG, "激励视频 onAdLoad: 广告加载成功")
                    }
                    // An ad that was already shown is not shown again, and one past its expiry on
                    // the elapsedRealtime clock is rejected; a timestamp of 0 or less skips the
                    // expiry check.
                    if (rewardVideo.hasShown()) {
                        Toast.makeText(mContext, "该条广告已经展示，请重新请求", Toast.LENGTH_LONG).show()
                    } else {
                        if (rewardVideo.expireTimestamp > 0
                            && SystemClock.elapsedRealtime() > rewardVideo.expireTimestamp) {
                            Toast.makeText(mContext, "该条广告已经过期，请重新请求", Toast.LENGTH_LONG).show()
                        } else {
                            rewardVideo.showAd()
                        }
                    }
                }
            }

            override fun onVideoCached() {
                Log.d(TAG, "激励视频 onVideoCached")
            }

            override fun onAdShow() {
                Log.d(TAG, "激励视频 onAdShow")
            }

            override fun onAdClick() {
                Log.d(TAG, "激励视频 onAdClick")
            }

            override fun onAdExpose() {
                Log.d(TAG, "激励视频 onAdExpose")
            }

            override fun onAdClosed() {
                Log.d(TAG, "激励视频 onAdClosed")
            }

            override fun onReward(verify: Boolean, amount: Int, name: String) {
                Log.d(TAG, "激励视频 onReward")
            }

            override fun onVideoComplete() {
                Log.d(TAG, "激励视频 onVideoComplete")
            }
        }

        // Loading starts here; every result arrives through rewardListener.
        MltRewardVideoLoader(13234, mContext, rewardListener, rewardVideoOption).loadAd()
    }

    /**
     * Posts the app id, current timestamp, login token, goods id and cut value to the cut
     * endpoint. num is a string so it can be sent as a parameter and also parsed to compute the
     * shown percentage.
     */
    private fun getCut(goodId: String,num: String){
        val builder = OkHttpUtils.post().url(Consts.baseUrl + Consts.cut_url)
            .addParams("wxapp_id","10001")
            .addParams("timestamp",System.currentTimeMillis().toString() + "")
        val sp: BusinessSPUtil = BusinessSPUtil.getInstance(mContext)
        builder.addParams("token",sp.getLoginToken())
            .addParams("goods_id",goodId)
            .addParams("value",num)
            .build().execute(object : ResponseCallback<ResultData<CutInfo>>() {

            override fun onResponse(response: ResultData<CutInfo>, id: Int) {
                // Nothing is shown when response.error is set or when the code is neither 1 nor 0.
                if (!response.error) {
                    if (response.code == 1) {
                        // Any exception in the code 1 branch, such as from missing data, is
                        // shown in a toast.
                        try {
                            // Status "1" opens the routed dialog with the percentage text, and
                            // status "2" opens the success dialog; other statuses show nothing.
                            if(response.data.status == "1"){

                                // With num "1" and mTotal 10, gp is 10; with mPencent 30 the text
                                // reads 你一刀砍掉10%， 仅剩60%.
                                val gp = (num.toFloat() * 100 / mTotal).toInt()
                                val str = "你一刀砍掉${gp}%， 仅剩${100-(gp + mPencent.toInt())}%"

                                ARouter.getInstance().build(Consts.DIALOG)
                                    .withString(IntentConst.DIALOG_TITLE,str)
                                    .withBoolean(IntentConst.DIALOG_TYPE,true)
                                    .navigation()
                            }else if(response.data.status == "2"){
                                ARouter.getInstance().build(Consts.DIALOG_SUCCESS).navigation()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show()
                        }
                    }else if(response.code == 0){
                        // Uses safe calls, so a reply without data shows nothing here instead of
                        // throwing.
                        if(response.data?.status == "0"){
                            Toast.makeText(mContext, response.msg, Toast.LENGTH_SHORT).show()
                        }else if(response.data?.status == "2"){
                            ARouter.getInstance().build(Consts.BREAK_DIALOG).navigation()
                        }
                    }
                }
            }

            // Shows the exception message after the base callback has handled the error.
            override fun onError(call: Call, e: Exception, id: Int) {
                super.onError(call, e, id)
                Toast.makeText(mContext, e.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Callback type accepted by setOnSelectedListener.
     */
    interface OnSelectedListener {
        fun setSelected(name: String)
    }
}
