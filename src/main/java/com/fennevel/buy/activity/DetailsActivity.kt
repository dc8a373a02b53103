/*
 * Shows one bargain item: it loads the item's details, the user's rewarded-video count and the
 * timed-reward countdown from the shop API, then renders images, prices, bargain progress and the
 * action buttons that fit the order state. Button taps post further requests (cut, add task,
 * receive), and each successful reply calls getDetalis again, so the screen always redraws from
 * the server's latest order. Rewarded video ads from SelneVikSDK either set flagVideo, which
 * onResume turns into a cut request, or post a task directly. Two kinds of timers run:
 * MyCountDownTimer instances kept in timeMap for the item's end time, and a java.util.Timer that
 * decrements mNumber and hands each tick to mHandler on the main thread. The value of mNumber is
 * saved to BusinessSPUtil in onStop and restored in initData.
 */
package com.fennevel.buy.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.selnevik.liby.SelneVikSDK
import com.selnevik.liby.adspace.reward.MltRewardOption
import com.selnevik.liby.adspace.reward.MltRewardVideo
import com.selnevik.liby.adspace.reward.MltRewardVideoAdListener
import com.selnevik.liby.adspace.reward.MltRewardVideoLoader
import com.fennevel.buy.R
import com.fennevel.buy.adapter.ImageAdapter
import com.fennevel.buy.entity.CutInfo
import com.fennevel.buy.entity.DetailInfo
import com.fennevel.buy.entity.DetailRegularInfo
import com.fennevel.buy.entity.DetailVideoInfo
import com.fennevel.buy.entity.ReceiveInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.fennevel.buy.util.EventBusUtils
import com.fennevel.buy.util.Events
import com.fennevel.buy.util.OnClickUtils
import com.fennevel.buy.util.StringUtils
import com.fennevel.buy.util.TranslucentBarUtil
import com.fennevel.buy.widget.ConfirmDialog
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.builder.PostFormBuilder

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_details.*

import okhttp3.Call

class DetailsActivity : Activity() {
    val TAG="DetailsActivity"
    /**
     * Shows the time left as three zero-padded fields. Each tick divides the remaining
     * milliseconds by countDownInterval to get whole seconds. For example, 3,725,000 ms at 1000 ms
     * gives 3725 s, which is 1 h, 2 min and 5 s, shown as "01", "02", "05". Hours are not wrapped
     * at 24, so 100 hours shows as "100". onFinish leaves the last shown values in place.
     */
    private inner class MyCountDownTimer(millisInFuture: Long, internal var countDownInterval: Long, internal var tv: TextView, internal var min:TextView, internal var sec:TextView) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
        }
        override fun onTick(millisUntilFinished: Long) {
            val totalSec = millisUntilFinished / countDownInterval
            val hour = totalSec / 60 / 60
            val minute = totalSec / 60 % 60
            val second = totalSec % 60
            tv.setText(disPalyTime(hour))
            min.setText(disPalyTime(minute))
            sec.setText(disPalyTime(second))
        }
    }
    /**
     * Created in initUi before any reply can call initMainGalleryAdsNum, so the lateinit is
     * already set when it is used.
     */
    private lateinit var mImgAdapter: ImageAdapter
    /**
     * Number of images in the latest detail reply. initMainGallery uses it to wrap gallery
     * positions and to decide whether a selection listener is needed.
     */
    private var mRealNum:Int=0
    /**
     * Public fields filled in from the goods_id and order_id intent extras by
     * DetailsActivity$$ARouter$$Autowired when onCreate calls ARouter inject.
     */
    @JvmField
    var mGoodId:String?=null
    /**
     * Replaced by order.order_id from each detail reply, so later cut, receive and detail requests
     * use the server's order id.
     */
    @JvmField
    var mOrderId:String?=null
    /**
     * Taken from the first entry of the reply's setting list. The rule button opens these in the
     * web view route.
     */
    private var ruleUrl=""
    private var ruleName=""
    /**
     * One countdown per layout. getDetalis cancels the stored timer before it creates a new one,
     * so repeated refreshes never leave two countdowns writing to the same text views.
     */
    private val timeMap= HashMap<LinearLayout,MyCountDownTimer>()
    private val handler = Handler()
    /**
     * Set by a completed ad that was started from the video button. onResume checks it, sends the
     * cut with value "2" once, and clears it.
     */
    private var flagVideo=false
    var dialog: ConfirmDialog? = null
    /**
     * Size of the list in the latest video reply. When it is 30 or more, the video_num button only
     * shows a toast instead of loading an ad.
     */
    private var mVideoNum=0
    private var mRewardVideo: MltRewardVideo? = null
    /**
     * Percent already cut and the needed cut count, saved by getDetalis. getCut uses them to work
     * out the percentages shown in its dialog.
     */
    private var mPencent=0f
    private var mTotal=0f
    /**
     * Reposts itself every 1000 ms and does nothing else. The init block starts it when the
     * activity is constructed, and removeTimer removes it from handler in onDestroy.
     */
    private val runnable = object : Runnable {

        override fun run() {
            //定时执行方法
            handler.postDelayed(this, 1000)
        }
    }
    init {
        handler.postDelayed(runnable, 1000)
    }
    /**
     * ARouter inject must run before initData, because getDetalis reads mGoodId and mOrderId,
     * which stay null until the injector fills them.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        SelneVikSDK.requestPermissionIfNecessary(this)
        TranslucentBarUtil.setTranslucentBar(this, true)
        ARouter.getInstance().inject(this)
        initUi()
        initData()
        initListener()
        // Creates mHandler on the main thread. changeSendButton's timer ticks reach the UI through
        // this handler; while it is null, the ticks are dropped by the safe call.
        takeBtnState()
    }

    private fun initUi() {
        // 设置界面图片
        mImgAdapter = ImageAdapter(this)
        galley.clearAnimation()
        galley.setAdapter(mImgAdapter)
        
    }
    /**
     * When isOpen reports true, mNumber is restored from the saved countDown and getTimerDetalis
     * is told not to replace it. Otherwise the server's count_down becomes the new value of
     * mNumber.
     */
    private fun initData() {
        getDetalis(mGoodId,mOrderId)
        getVideoDetalis()
        if(BusinessSPUtil.getInstance(this).isOpen){
            mNumber=BusinessSPUtil.getInstance(this).countDown
            Log.d("s","initData :mNumber: "+ mNumber)
            getTimerDetalis(false)
        }else{
            getTimerDetalis(true)
        }
    }
    private fun initListener() {
        // Ad started from this button only marks flagVideo when the video completes. The cut
        // itself is sent from onResume after the ad screen closes.
        video.setOnClickListener {
            showReward(true)
        }
        video_num.setOnClickListener {
            // Same limit of 30 that getVideoDetalis uses to grey out this button.
            if(mVideoNum>=30){
                Toast.makeText(this,"您今日观看次数已用完，明天继续吧",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            showReward(false)
        }
        kan.setOnClickListener {
            getCut(mGoodId, "1")
        }
        // The layout becomes clickable only when the message handler sees mNumber at 0. Fast
        // double taps are ignored, so the task of type "2" is posted once per tap.
        last_time_layout.setOnClickListener {
            if(!OnClickUtils.isFastDoubleClick())
                getCutTask("2")
        }
        back.setOnClickListener {
            finish()
        }
        rule.setOnClickListener {
            ARouter.getInstance().build("/app/Webview")
                    .withString("web_name",ruleName)
                    .withString("web_url",ruleUrl)
                    .navigation()
        }
        // Puts R.id.ra_2 in the shared map under "fragmetID", starts MainActivity, and closes this
        // screen.
        prize.setOnClickListener {
            val intent = Intent(this@DetailsActivity, MainActivity::class.java)
            StringUtils.mHashMap.put("fragmetID", R.id.ra_2)
            startActivity(intent)
            finish()
        }
        // Chooses the action from the label text that getDetalis set for order_status 3, 2 and 4,
        // in that order of checks. Other labels, such as the no-more-tries texts, do nothing when
        // tapped.
        cut_no.setOnClickListener {
            if("去领取" == cut_no.text.toString()){
                dialog= ConfirmDialog(this)
                dialog!!.show()
                dialog!!.setOnSelectedListener(object : ConfirmDialog.OnSelectedListener{
                    override fun setSelectedYes() {
                        // Receiving needs the package named in the literal to be installed.
                        // Otherwise only a toast is shown and no request is sent.
                        if(isPkgInstalled("com.taobao.taobao")){
                            getReceive(mOrderId)
                        }else{
                            Toast.makeText(this@DetailsActivity,"请先安装淘宝客户端",Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }else if("砍价成功" == cut_no.text.toString()){
                val intent = Intent(this@DetailsActivity, MainActivity::class.java)
                StringUtils.mHashMap.put("fragmetID", R.id.ra_2)
                startActivity(intent)
                finish()
            }else if("已领取，去看看" == cut_no.text.toString()){
                if(isPkgInstalled("com.taobao.taobao")){
                    getReceive(mOrderId)
                }else{
                    Toast.makeText(this@DetailsActivity,"请先安装淘宝客户端",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(flagVideo){
            getCut(mGoodId,"2")
            flagVideo=false
        }
    }
    /**
     * Resets the counter to "1/N", gives the adapter both the item count and the URLs before
     * notifyDataSetChanged, then selects position 0.
     */
    private fun initMainGalleryAdsNum(adsArrayList: List<String?>) {
        mRealNum = adsArrayList.size   // 获取原始图片总个数
        count.text="1/"+mRealNum // 设置默认第一个为1
        // 设置adapter中item位置
        mImgAdapter.setItemNum(mRealNum)
        mImgAdapter.setImageUrlList(adsArrayList)
        mImgAdapter.notifyDataSetChanged()
        initMainGallery()
        galley.setSelection(0)
    }
    private fun  initMainGallery() {
        // With one image or none, the listener is removed, so the counter stays at "1/N".
        if (mRealNum > 1) {
            // 图片点击的同时，执行滑动时
            galley.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, l: Long) {
                    var pos=position
                    // Positions are reduced modulo the image count. For example, position 7 with 5
                    // images shows "3/5".
                    pos %= mRealNum
                    count.text=(pos+1).toString()+"/"+mRealNum
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
            // 如果为true，滑动没停顿时也回调,如果为false，仅当滑动停顿在某个item时才回调
            galley.setCallbackDuringFling(false)
        } else {
            galley.setOnItemSelectedListener(null)
        }
    }
    private fun getDetalis(goodId: String?,orderID: String?) {
            // 需要数据传递，用POST请求
        val postbuilder: PostFormBuilder = OkHttpUtils.post()
        postbuilder.url("https://shop-api.example/index.php?s=/api/zero.goods/detail")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token",BusinessSPUtil.getInstance(this).loginToken)
                .addParams("goods_id", goodId)
        // order_id is sent only when it is non-empty, so the first visit with no order id asks for
        // details by goods_id alone.
        if(!orderID.isNullOrEmpty()){
            postbuilder.addParams("order_id", orderID)
        }
        postbuilder.build()
                .execute(object : ResponseCallback<ResultData<DetailInfo?>>() {
                    public override fun onResponse(response: ResultData<DetailInfo?>, id: Int) {
                        if (!response.error && response.code == 1) {
                            run {
                                // 获取登录后的数据
                                response.getData()?.let {
                                    // Any failure while reading the reply, such as an empty
                                    // setting list or a count that is not a number, stops the rest
                                    // of the rendering and is shown as a toast with the exception
                                    // text.
                                    try {
                                        // The guide text shows only when guideCut is "1" and
                                        // guideDetail has never been stored. Storing it here means
                                        // the guide appears on this screen once.
                                        if(BusinessSPUtil.getInstance(this@DetailsActivity).guideCut=="1"){
                                            if( BusinessSPUtil.getInstance(this@DetailsActivity).guideDetail.isNullOrEmpty()){
                                                BusinessSPUtil.getInstance(this@DetailsActivity).setGuideDetail("guideDetail")
                                                guide_txt.visibility=View.VISIBLE
                                            }else{
                                                guide_txt.visibility=View.INVISIBLE
                                            }
                                        }else{
                                            guide_txt.visibility=View.INVISIBLE
                                        }
                                        mOrderId = response.getData()!!.order.order_id
                                        ruleName=response.getData()!!.setting.get(0).name
                                        ruleUrl=response.getData()!!.setting.get(0).url
                                        initMainGalleryAdsNum(it.goods_detail.goods_images)
                                        introduct.text=it.goods_detail.goods_name
                                        val priceTxt = SpannableString("￥" + it.goods_detail.real_price)
                                        // Shrinks only the first character, the currency sign, to
                                        // 80 percent of the price's size.
                                        priceTxt.setSpan(RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        real_price.text=priceTxt
                                        hua_price.paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG) //中间横线
                                        hua_price.text="￥"+it.goods_detail.cross_price
                                        // off_time is read as epoch milliseconds. The countdown
                                        // runs for off_time minus the current time.
                                        val currentTime: Long = Date().time
                                        timeMap.get(time_layout)?.cancel()
                                        //如果off_time为空就隐藏该条时间
                                        if(it.goods_detail.off_time.isNullOrEmpty()){
                                            time_layout.visibility= View.INVISIBLE
                                            time_txt.visibility= View.INVISIBLE
                                        }else{
                                            time_layout.visibility= View.VISIBLE
                                            time_txt.visibility= View.VISIBLE
                                            val mytime: MyCountDownTimer = MyCountDownTimer(it.goods_detail.off_time.toLong()-currentTime, 1000, hour_time,min_time,sec_time)
                                            mytime.start()
                                            timeMap.put(time_layout,mytime)
                                        }

                                        // Progress is computed only when both counts are present.
                                        // Otherwise bar, mTotal and mPencent keep their previous
                                        // values.
                                        if(!it.order.user_cut_num.isNullOrEmpty()&&!it.order.goods_cut_num.isNullOrEmpty()){
                                            val total=(it.order.user_cut_num).toFloat()
                                            val needed=(it.order.goods_cut_num).toFloat()
                                            mTotal=needed
                                            // For example, 30 cuts made of 120 needed gives 25. At
                                            // 100 or more, the bar and both cut buttons are
                                            // hidden.
                                            val percent=(total*100)/needed
                                            mPencent=percent
                                            bar.setProgress(percent.toInt())
                                            if(percent>=100){
                                                process_name.text = "砍价成功"
                                                bar.visibility=View.GONE
                                                kan.visibility=View.GONE
                                                video.visibility=View.GONE
                                            }else{
                                                bar.visibility=View.VISIBLE
                                                kan.visibility=View.VISIBLE
                                                video.visibility=View.VISIBLE
                                                val priceTxt = SpannableString("已砍"+percent.toInt()+"%， 仅剩"+(100-percent.toInt())+"%")
                                                // Colours the percent digits and the sign. With 25,
                                                // the text is "已砍25%， 仅剩75%": the first span runs
                                                // from 2 to 5 over "25%", and the second starts at
                                                // length 12 − 2 − 1 = 9, over "75%".
                                                priceTxt.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_color)), 2, percent.toInt().toString().length+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                priceTxt.setSpan(ForegroundColorSpan(resources.getColor(R.color.main_color)), priceTxt.length-(100-percent.toInt()).toString().length-1, priceTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                process_name.text=priceTxt
                                            }
                                        }

                                        last_num.text=getString(R.string.last_num,response.getData()!!.order.user_key_num)
                                        // Status 2, 3 and 4 each replace both cut buttons with
                                        // cut_no and a fixed label, which the cut_no listener
                                        // later matches by text.
                                        if(response.getData()!!.order.order_status=="2"){
                                            cut_no.text="砍价成功"
                                            cut_no.visibility= View.VISIBLE
                                            kan.visibility=View.GONE
                                            video.visibility=View.GONE
                                        }else if(response.getData()!!.order.order_status=="3"){
                                            cut_no.text="去领取"
                                            cut_no.visibility= View.VISIBLE
                                            kan.visibility=View.GONE
                                            video.visibility=View.GONE
                                        }else if(response.getData()!!.order.order_status=="4"){
                                            cut_no.text="已领取，去看看"
                                            cut_no.visibility= View.VISIBLE
                                            kan.visibility=View.GONE
                                            video.visibility=View.GONE
                                        }else{
                                            cut_no.visibility= View.GONE
                                            kan.visibility=View.VISIBLE
                                            video.visibility=View.VISIBLE
                                            // 判断剩余次数:如果为零，置灰下面两个，并显示文案'次数不足，看视频领取次数'
                                            if(it.order.user_key_num.toInt()<=0){
                                                cut_no.text="次数不足，看视频领取次数"
                                                cut_no.visibility= View.VISIBLE
                                                kan.visibility=View.GONE
                                                video.visibility=View.GONE
                                            }
                                            // 如果今日砍价次数达到上限，置灰下面两个，并显示文案'今日砍价次数已达上限'
                                            if(it.goods_detail.surplus_num.toInt()<=0){
                                                cut_no.text="今日砍价次数已达上限"
                                                cut_no.setBackgroundResource(R.drawable.shape_red_dialog_unable_bg)
                                                cut_no.visibility= View.VISIBLE
                                                kan.visibility=View.GONE
                                                video.visibility=View.GONE
                                            }
                                        }
                                    }catch (e:Exception){
                                        Toast.makeText(this@DetailsActivity,e.toString(),Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                    }

                    public override fun onError(call: Call, e: Exception, id: Int) {
                        super.onError(call, e, id)
                    }
                })
    }
    /**
     * 获取看视频次数
     *
     */
    public fun getVideoDetalis() {
        // 需要数据传递，用POST请求
        val postbuilder: PostFormBuilder = OkHttpUtils.post()
        postbuilder.url("https://shop-api.example/index.php?s=/api/zero.goods/video")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token",BusinessSPUtil.getInstance(this).loginToken)
                .build()
                .execute(object : ResponseCallback<ResultData<DetailVideoInfo?>>() {
                    public override fun onResponse(response: ResultData<DetailVideoInfo?>, id: Int) {
                        if (!response.error && response.code == 1) {
                            run {
                                // 获取登录后的数据
                                response.getData()?.let {

                                    // The watched count is the length of the returned list. The
                                    // same value gates the video_num listener.
                                    mVideoNum=it.list.size
                                    video_num.text=getString(R.string.video_num,it.list.size)
                                    // 如果大于等于30,置灰按钮
                                    if(mVideoNum>=30){
                                        video_num.setBackgroundResource(R.drawable.shape_red_detail_unable_video)
                                    }

                                }
                            }
                        }
                    }
                    public override fun onError(call: Call, e: Exception, id: Int) {
                        super.onError(call, e, id)
                    }
                })
    }
    /**
     * 获取定时时间
     *
     */
    public fun getTimerDetalis(isCut:Boolean) {
        // 需要数据传递，用POST请求
        val postbuilder: PostFormBuilder = OkHttpUtils.post()
        postbuilder.url("https://shop-api.example/index.php?s=/api/zero.goods/regular")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token",BusinessSPUtil.getInstance(this).loginToken)
                .build()
                .execute(object : ResponseCallback<ResultData<DetailRegularInfo?>>() {
                    public override fun onResponse(response: ResultData<DetailRegularInfo?>, id: Int) {
                        if (!response.error && response.code == 1) {
                            run {
                                // 获取登录后的数据
                                response.getData()?.let {

                                    // Shows the number of entries in the reply's time list. When
                                    // isCut is true, the server's count_down overwrites mNumber.
                                    last_time_num.text=getString(R.string.last_num_take,it.time.size)
                                    if(isCut){
                                        mNumber= response.getData()!!.count_down.toInt()
                                    }
                                    // 如果今日砍价时间用完，改变样式。否则点击后else执行计时器
                                    if(mNumber==0){
                                        last_time.visibility= View.GONE
                                        last_time.setTextColor(resources.getColor(R.color.main_color))
                                        last_time_num.setTextColor(resources.getColor(R.color.main_color))
                                    }else{
                                        last_time.visibility= View.VISIBLE
                                        last_time_num.setTextColor(resources.getColor(R.color.cEC0000))
                                        startDetailTimer()
                                    }
                                }
                            }
                        }
                    }
                    public override fun onError(call: Call, e: Exception, id: Int) {
                        super.onError(call, e, id)
                    }
                })
    }

    /**
     * Stops the repeating runnable and cancels every countdown in timeMap. The java.util.Timer in
     * mTimer is cancelled separately in onDestroy.
     */
    fun removeTimer(){
        handler.removeCallbacks(runnable)
        timeMap.values.forEach { it.cancel() }
    }
    /**
     * 转换时间格式
     */
    private fun  disPalyTime( time:Long):String{
        if(time.toString().length==1){
            return "0"+time
        }
        return time.toString()
    }

    /**
     * Builds the ad options and listener, then loads an ad. The setFlagVideo argument decides what
     * a completed video does: true marks flagVideo for onResume, false posts a task of type "6".
     */
    fun showReward(setFlagVideo:Boolean) {
        //初始化激励视频广告参数
        var mMltRewardOption = MltRewardOption.Builder()
                .setOrientation(requestedOrientation)//设置视频播放方向
                .setSkipLongTime(true)//设置是否需要跳过拦截
                .setUserId("userid")//联调后台传递给激励广告的奖励接口中的参数
                .setRewardName("金币")//激励视频广告的奖励名称
                .setRewardAmount(3)//激励视频广告的奖励名量
                .build()
        var mRewardVideoAdListener = object : MltRewardVideoAdListener {
            override fun onError(errCode: Int, errMsg: String) {
                Log.d(TAG, "onError: 激励视频加载失败: " + errCode + ", msg: " + errMsg)
                //要在主线程中去调用UI的显示
                Toast.makeText(this@DetailsActivity, errMsg, Toast.LENGTH_SHORT).show()
            }

            override fun onVideoCached() {
                Log.d(TAG, "激励视频 onVideoCached")
            }

            override fun onAdLoad(rewardVideo: MltRewardVideo?) {
                mRewardVideo = rewardVideo
                if (mRewardVideo != null) {
                    if (mRewardVideo!!.expireTimestamp > 0) {
                        // expireTimestamp is compared against SystemClock.elapsedRealtime, so it
                        // is on the boot-time clock. This line turns it into wall-clock time: with
                        // elapsed 1,000,000 and expireTimestamp 1,600,000, the ad expires 600,000
                        // ms after now.
                        val expireTime = System.currentTimeMillis() + mRewardVideo!!.expireTimestamp -SystemClock.elapsedRealtime()
                        Log.d(TAG, "激励视频 onAdLoad: 广告加载成功 expireTime = " + expireTime)
                    } else {
                        Log.d(TAG, "激励视频 onAdLoad: 广告加载成功")
                    }
                    // The ad is shown only if it has not been shown and has not expired. An
                    // expireTimestamp of 0 or less counts as never expiring.
                    if (mRewardVideo!!.hasShown()) {
                        Toast.makeText(this@DetailsActivity, "该条广告已经展示，请重新请求", Toast.LENGTH_LONG).show()
                    } else {
                        if (mRewardVideo!!.expireTimestamp > 0 && SystemClock.elapsedRealtime() > mRewardVideo!!.expireTimestamp) {
                            Toast.makeText(this@DetailsActivity, "该条广告已经过期，请重新请求", Toast.LENGTH_LONG).show()
                        } else {
                            mRewardVideo!!.showAd()
                        }
                    }
                }
            }

            override fun onAdShow() {
                Log.d(TAG, "激励视频 onAdShow")
            }

            override fun onAdExpose() {
                Log.d(TAG, "激励视频 onAdExpose")
            }

            override fun onAdClick() {
                Log.d(TAG, "激励视频 onAdClick")
            }


            override fun onReward(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
                Log.d(TAG, "激励视频 onReward")
            }

            // The reward is tied to the video completing, not to onReward, which only logs.
            override fun onVideoComplete() {
                Log.d(TAG, "激励视频 onVideoComplete")
                if(setFlagVideo){
                    flagVideo=true;
                }else{
                    getCutTask("6")
                }
            }

            override fun onAdClosed() {
                Log.d(TAG, "激励视频 onAdClosed")
            }
        }

        MltRewardVideoLoader(13234, this, mRewardVideoAdListener, mMltRewardOption).loadAd()
    }
    private var mHandler: Handler? = null
    /**
     * Handles what 0 only. Each tick marks the app as open in BusinessSPUtil and redraws last_time
     * from mNumber.
     */
    fun takeBtnState(){
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        BusinessSPUtil.getInstance(this@DetailsActivity).setOpen("openApp")
                        // When the count reaches 0, the timer is cancelled, and the layout becomes
                        // clickable with the enabled background, which allows the type "2" task.
                        if (mNumber == 0) {
                            mTimer?.cancel()
                            last_time.setTextColor(getColor(R.color.main_color))
                            last_time_layout.setClickable(true)
                            last_time_layout.setBackground(resources.getDrawable(R.drawable.shape_red_detail_enable_bg))
                            last_time.visibility=View.GONE
                            last_time_num.setTextColor(getColor(R.color.main_color))
                        } else {
                            last_time_layout.setClickable(false)
                            last_time.setTextColor(getColor(R.color.main_color))

                            // Shows minutes and seconds only. For example, 125 shows "02:05",
                            // while 3700 shows "01:40", because whole hours are dropped by the
                            // modulo.
                            var minute=mNumber/60%60
                            var second=mNumber%60
                            var minuteStr=if(minute.toString().length==1) "0"+minute else minute.toString()
                            var secondStr= if(second.toString().length==1) "0"+second else second.toString()
                            last_time.setTextColor(getColor(R.color.main_color))
                            last_time.text="$minuteStr:$secondStr"
                            last_time.visibility=View.VISIBLE
                            last_time_num.setTextColor(resources.getColor(R.color.cEC0000))
                        }
                    }
                }
            }
        }
    }
    /**
     * Starts ticking only for a positive count.
     */
    fun startDetailTimer(){
        if(mNumber>0){
            changeSendButton()
        }
    }
    fun changeSendButton(){
        //设置定时，让计时器在规定的时间之后去做指定的事情
        mTimer=Timer();
        mTimer?.schedule(object : TimerTask(){
            override fun run() {
                if(mNumber==0){
                }else{
                    mNumber--
                }
                mHandler?.sendEmptyMessage(0)
            }

        },0,1000)
    }
    private var mTimer: Timer? = null
    private var mNumber = 0
    /**
     * The value parameter is the number of cuts this request adds: "1" from the kan button and "2"
     * after a completed video.
     */
    private fun getCut(goodId: String?, num: String?) {
        // 需要数据传递，用POST请求
        val postbuilder: PostFormBuilder = OkHttpUtils.post()
        postbuilder.url("https://shop-api.example/index.php?s=/api/zero.goods/cut")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token",BusinessSPUtil.getInstance(this).loginToken)
                .addParams("goods_id", goodId)
                .addParams("value", num).build()
                .execute(object : ResponseCallback<ResultData<CutInfo?>>() {
                    public override fun onResponse(response: ResultData<CutInfo?>, id: Int) {
                        if (!response.error) {
                            if(response.code == 1){
                                try {
                                    // 加载数据值
                                    // 更新进度条
                                    if( response.getData()!!.status=="1"){
                                        // For example, value "2" with mTotal 40 gives 200 / 40 = 5
                                        // percent. With mPencent 25, the text reads 5% cut and 70%
                                        // left.
                                        val cutThreePercent=num!!.toFloat()*100
                                        val cutPencent=(cutThreePercent/mTotal).toInt()
                                        val priceTxt = "你一刀砍掉$cutPencent%， 仅剩${100-(cutPencent+mPencent.toInt())}%"

                                        ARouter.getInstance().build("/app/Dialog")
                                                .withString("dialog_title",priceTxt)
                                                .withInt("dialog_has_cut",cutPencent.toString().length+1)
                                                .withInt("dialog_left_cut",(100-(cutPencent+mPencent.toInt())).toString().length+1)
                                                .withBoolean("dialog_type",true)
                                                .navigation()
                                    }else if(response.getData()!!.status=="2"){
                                        ARouter.getInstance().build("/app/SuccessDialog")
                                                .navigation()
                                    }
                                    // Refreshes the details after either status, so the progress
                                    // and buttons show the server's new counts.
                                    getDetalis(mGoodId,mOrderId)
                                }catch (e:Exception){
                                    Toast.makeText(this@DetailsActivity,e.toString(),Toast.LENGTH_LONG).show()
                                }
                            }else if(response.code == 0){
                                // 因为个人次数不足而弹出弹框
                                if( response.getData()?.status=="0"){
                                    Toast.makeText(this@DetailsActivity,response.msg,Toast.LENGTH_SHORT).show()
                                }else if(response.getData()?.status=="2"){
                                    ARouter.getInstance().build("/app/BreakDialog")
                                            .navigation()
                                }
                            }
                        }
                    }

                    public override fun onError(call: Call, e: Exception, id: Int) {
                        super.onError(call, e, id)
                        Toast.makeText(this@DetailsActivity,e.message,Toast.LENGTH_SHORT).show()
                    }
                })
    }
    /**
     * 观看视频次数
     */
    private fun getCutTask(type:String) {
        // 需要数据传递，用POST请求
        val postbuilder: PostFormBuilder = OkHttpUtils.post()
        postbuilder.url("https://shop-api.example/index.php?s=/api/zero.task/addtask")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token",BusinessSPUtil.getInstance(this).loginToken)
                .addParams("type",type).build()
                .execute(object : ResponseCallback<ResultData<String>>() {
                    public override fun onResponse(response: ResultData<String>, id: Int) {
                        if (!response.error) {
                            if(response.code == 1){
                                // Clears the open flag so a later initData asks the server for the
                                // countdown again, then reloads the timer with isCut true, taking
                                // count_down from the reply.
                                if("2".equals(type)){
                                    BusinessSPUtil.getInstance(this@DetailsActivity).setOpen("")
                                    getTimerDetalis(true)
                                }else if("6".equals(type)){
                                    getVideoDetalis()
                                }
                                getDetalis(mGoodId,mOrderId)
                            }else if(response.code == 0){
                                Toast.makeText(this@DetailsActivity,response.msg,Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    public override fun onError(call: Call, e: Exception, id: Int) {
                        super.onError(call, e, id)
                        Toast.makeText(this@DetailsActivity,e.message,Toast.LENGTH_SHORT).show()
                    }

                })
    }
    /**
     * 领取礼金
     */
    private fun getReceive(orderID: String?) {
        // 需要数据传递，用POST请求
        val postbuilder: PostFormBuilder = OkHttpUtils.post()
        postbuilder.url("https://shop-api.example/index.php?s=/api/zero.order/receive")
                .addParams("wxapp_id", "10001")
                .addParams("timestamp", System.currentTimeMillis().toString() + "")
                .addParams("token",BusinessSPUtil.getInstance(this).loginToken)
                .addParams("order_id", orderID)
                .build()
                .execute(object : ResponseCallback<ResultData<ReceiveInfo?>>() {
                    public override fun onResponse(response: ResultData<ReceiveInfo?>, id: Int) {
                        if (!response.error && response.code == 1) {
                            run {
                                // 获取登录后的数据
                                response.getData()?.let {
                                    ARouter.getInstance().build("/app/Webview")
                                            .withString("web_name","淘礼金")
                                            .withString("web_url",it.tlj_url)
                                            .navigation()
                                }
                            }
                        }
                    }
                    public override fun onError(call: Call, e: Exception, id: Int) {
                        super.onError(call, e, id)
                    }
                })
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    internal fun isPkgInstalled(pkgName: String): Boolean {
        var pi: PackageInfo? = null
        try {
            pi = packageManager
                    .getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            pi = null
        }

        return if (pi != null) {
            true
        } else {
            false
        }
    }
    override fun onStop() {
        // Saves the remaining count so initData can restore it, provided isOpen still reports true
        // at that time. Then it posts the "main_timer" event.
        BusinessSPUtil.getInstance(this@DetailsActivity).setCountDown(mNumber)
        EventBusUtils.sendEvent(Events("main_timer"))
        super.onStop()
    }
    /**
     * Cancels the repeating runnable, all item countdowns and the tick Timer, so none of them
     * keeps posting to this activity's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeTimer()

        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }
}
