/*
 * Shows a task screen that loads the user's profile, task progress and a settings list on every
 * resume, sends task claims to the server, and mirrors the server's state in button text, colours
 * and clickability. getUserInfo fills the views and stores the punctual-claim window (mStartTime,
 * mEndTime) and mReceiveStatus. It then calls changeSendButton, which starts a 500 ms timer. Each
 * tick goes through mHandler, built by takeBtnState, and restyles zhun_time_btn from those fields.
 * Claim clicks go to getCutTask with a type code, and each successful claim fetches the profile
 * again, so the buttons follow the server.
 */
package com.fennevel.buy.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.fennevel.buy.R
import com.fennevel.buy.adapter.SignAdapter
import com.fennevel.buy.base.BaseFragment
import com.fennevel.buy.entity.PersonInfo
import com.fennevel.buy.entity.SetInfo
import com.fennevel.buy.entity.ShareInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhy.http.okhttp.OkHttpUtils
import java.io.ByteArrayOutputStream
import java.util.Timer
import java.util.TimerTask
import okhttp3.Call

/**
 * Description : 任务
 */
class TaskFragment: BaseFragment() {
    /**
     * Replaced by each successful getUserInfo response that has non-null data.
     */
    private var userInfo: PersonInfo? = null
    /**
     * Created in initUI with an empty list and refilled from sign_in.new_value on each profile
     * response, so it is null until initUI has run.
     */
    private var mSignAdapter: SignAdapter? = null
    //记录签到次数
    private var mSignNum: Int = 0
    //开始时间
    private var mStartTime: Long = 0
    //结束时间
    private var mEndTime: Long = 0
    //是否领取卡片
    private var mReceiveStatus: String = ""
    //计时器
    private var mTimer: Timer? = null
    //Handler对象
    private var mHandler: Handler? = null
    //微信api
    private lateinit var mWXapi: IWXAPI
    //微信APP
    private var WX_APP_ID: String = "YOUR_WX_APP_ID"
    //设置列表
    private var listInfo: List<SetInfo.WebInfo> = arrayListOf()

    override fun initData() {
        super.initData()
        //初始化微信
        mWXapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false)
        // mWXapi is lateinit, so shareWeixin relies on initData having run before any invite tap.
        mWXapi.registerApp(WX_APP_ID)
    }

    override fun initUI() {
        super.initUI()
        //初始化签到列表
        mSignAdapter = SignAdapter(mContext, arrayListOf())
        var linearLayoutManager = LinearLayoutManager(activity)
        // Horizontal orientation lays out the sign-in days in one row.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.sign_lists).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.sign_lists).adapter = mSignAdapter

        // These placeholder texts stay until a profile response or a timer tick replaces them. The
        // invite and total handlers branch on button text, so a tap before that goes to invite()
        // for invate_btn and does nothing for total_btn.
        requireView().findViewById<Button>(R.id.zhun_time_btn).setText("等待")
        requireView().findViewById<Button>(R.id.invate_btn).setText("等待")
        requireView().findViewById<Button>(R.id.total_btn).setText("等待")
    }

    override fun initListener() {
        super.initListener()
        //点击领取砍价
        requireView().findViewById<Button>(R.id.cut_take).setOnClickListener {
            // Type "1" is the sign-in claim. On success getCutTask refreshes the profile and opens
            // the dialog route.
            getCutTask("1")
        }
        //跳转设置
        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener {
            // The route string must match a destination registered with ARouter, or navigation
            // finds nothing.
            ARouter.getInstance().build("/app/Setting").navigation()
        }
        //准点领取
        requireView().findViewById<Button>(R.id.zhun_time_btn).setOnClickListener {
            getCutTask("3")
        }
        //邀请奖励
        requireView().findViewById<Button>(R.id.invate_btn).setOnClickListener {
            var button = requireView().findViewById<Button>(R.id.invate_btn)
            // The button text carries the state here. getUserInfo sets "领取" when invit_status is
            // not "1", which claims with type "4". Any other text, including "去完成" and the initial
            // "等待", starts a share instead.
            if("领取" == button.text.toString()){
                getCutTask("4")
            }else{
                //分享
                invite()
            }
        }
        //领取总任务
        requireView().findViewById<Button>(R.id.total_btn).setOnClickListener {
            var button = requireView().findViewById<Button>(R.id.total_btn)
            // Only the "领取" text claims type "5". getUserInfo also turns clickability off while
            // achieve_status is "1".
            if("领取" == button.text.toString()){
                getCutTask("5")
            }
        }
        //联系我们
        requireView().findViewById<RelativeLayout>(R.id.connect_us).setOnClickListener {
            // The page comes with the settings list, which may not have answered yet.
            val page = listInfo.getOrNull(2) ?: return@setOnClickListener
            // The chosen entry's name and url go out as the string extras web_name and web_url.
            ARouter.getInstance().build("/app/Webview")
                .withString("web_name", page.name)
                .withString("web_url", page.url)
                .navigation()
        }
    }

    /**
     * 获取个人信息
     */
    private fun getUserInfo(){
        // Posts the fixed wxapp_id, the current time in milliseconds and the stored login token.
        // ResponseCallback parses the reply into ResultData<PersonInfo>.
        OkHttpUtils.post()
            .url("https://shop.example/index.php?s=/api/user/userinfo")
            .addParams("wxapp_id","10001")
            .addParams("timestamp",System.currentTimeMillis().toString())
            .addParams("token",BusinessSPUtil.getInstance(activity).getLoginToken())
            .build()
            .execute(object: ResponseCallback<ResultData<PersonInfo>>(){
                override fun onResponse(response: ResultData<PersonInfo>, id: Int) {
                    // The response can arrive after the fragment's view is destroyed, and
                    // requireView would then throw, so the callback stops here.
                    if (view == null) return
                    // Only a reply with error false and code 1 updates the screen. Any other reply
                    // leaves every view and field as it was.
                    if(!response.error && response.code == 1){
                        var data = response.data
                        if(data != null){
                            userInfo = data
                            activity?.let {
                                // CircleCrop rounds the avatar, and the fallback drawable is shown
                                // when the avatar is null.
                                Glide.with(it)
                                    .load(data?.avatar)
                                    .apply(RequestOptions.bitmapTransform(CircleCrop()).fallback(R.drawable.defult_head))
                                    .into(requireView().findViewById<ImageView>(R.id.user_icon))
                            }
                            requireView().findViewById<TextView>(R.id.user_name).setText(data.nickname)
                            requireView().findViewById<TextView>(R.id.today_num).setText(mContext.getString(R.string.kan_num, data.count?.cut_num?.today))
                            requireView().findViewById<TextView>(R.id.last_num).setText(mContext.getString(R.string.kan_num, data.count?.cut_num?.key_num))
                            requireView().findViewById<TextView>(R.id.total_num).setText(mContext.getString(R.string.kan_num, data.count?.cut_num?.cut))

                            // The adapter takes the per-day sign-in values, and mSignNum keeps the
                            // running total for the sign-in dialog.
                            mSignAdapter?.refresh(data.count.task.sign_in.new_value)
                            // With a sum of 4, mSignNum becomes 4, and a later successful sign-in
                            // opens the dialog with 5.
                            mSignNum = data.count.task.sign_in.sum.toInt()
                            requireView().findViewById<TextView>(R.id.sign_day_num).setText(mContext.getString(R.string.sign_days, data.count.task.sign_in.sum))
                            // Each of these three lines passes a count and a fixed total as the
                            // two format arguments: the number of time entries out of 2,
                            // invit_value out of 5, and achieve_value out of 5.
                            requireView().findViewById<TextView>(R.id.zhun_num).setText(mContext.getString(R.string.zhun_count, data.count.task.punctuality_online.time.size, 2))
                            requireView().findViewById<TextView>(R.id.invate_num).setText(mContext.getString(R.string.invate_count, data.count.task.invit.invit_value, 5))
                            requireView().findViewById<TextView>(R.id.total_cut_num).setText(mContext.getString(R.string.invate_count, data.count.task.achieve.achieve_value, 5))
                            // A status of "1" shows "去完成", which the click handler treats as a
                            // share. Anything else shows "领取", which claims type "4".
                            if("1" == data.count.task.invit.invit_status){
                                requireView().findViewById<Button>(R.id.invate_btn).setBackgroundResource(R.drawable.shape_red_enable_bg)
                                requireView().findViewById<Button>(R.id.invate_btn).setText("去完成")
                                activity?.resources?.getColor(R.color.main_color)?.let {
                                    requireView().findViewById<Button>(R.id.invate_btn).setTextColor(it)
                                }
                            }else{
                                requireView().findViewById<Button>(R.id.invate_btn).setText("领取")
                                requireView().findViewById<Button>(R.id.invate_btn).setBackgroundResource(R.drawable.shape_red_bg)
                                activity?.resources?.getColor(R.color.white)?.let {
                                    requireView().findViewById<Button>(R.id.invate_btn).setTextColor(it)
                                }
                            }
                            // A status of "1" makes the button unclickable and shows "待完成". Any
                            // other value re-enables it with "领取", so the click handler can claim
                            // type "5".
                            if("1" == data.count.task.achieve.achieve_status){
                                requireView().findViewById<Button>(R.id.total_btn).isClickable = false
                                requireView().findViewById<Button>(R.id.total_btn).setBackgroundResource(R.drawable.shape_red_enable_bg)
                                requireView().findViewById<Button>(R.id.total_btn).setText("待完成")
                                activity?.resources?.getColor(R.color.c4de90000)?.let {
                                    requireView().findViewById<Button>(R.id.total_btn).setTextColor(it)
                                }
                            }else{
                                requireView().findViewById<Button>(R.id.total_btn).isClickable = true
                                requireView().findViewById<Button>(R.id.total_btn).setText("领取")
                                requireView().findViewById<Button>(R.id.total_btn).setBackgroundResource(R.drawable.shape_red_bg)
                                activity?.resources?.getColor(R.color.white)?.let {
                                    requireView().findViewById<Button>(R.id.total_btn).setTextColor(it)
                                }
                            }
                            // The server sends seconds, and the handler compares against
                            // System.currentTimeMillis, so both bounds are scaled. For example,
                            // 3600 becomes 3600000.
                            mStartTime = data.count.task.punctuality_online.start_time.toLong()*1000
                            mEndTime = data.count.task.punctuality_online.end_time.toLong()*1000
                            mReceiveStatus = data.count.task.punctuality_online.receive_status
                            // Restarting the timer here makes the next tick use the window and
                            // status just stored.
                            changeSendButton()
                        }
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                    // super.onError runs first even when the view is gone. The toast only needs
                    // the view check to skip a detached screen.
                    if (view == null) return
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * 签到，准点领取，领取还差一点任务，全部完成领取任务
     */
    private fun getCutTask(type: String){
        // Callers pass "1" (cut_take), "3" (zhun_time_btn), "4" (invate_btn) and "5" (total_btn).
        // The request is the profile request plus this type.
        OkHttpUtils.post()
            .url("https://shop.example/index.php?s=/api/zero.task/addtask")
            .addParams("wxapp_id","10001")
            .addParams("timestamp",System.currentTimeMillis().toString())
            .addParams("token",BusinessSPUtil.getInstance(activity).getLoginToken())
            .addParams("type",type)
            .build()
            .execute(object: ResponseCallback<ResultData<String>>(){
                override fun onResponse(response: ResultData<String>, id: Int) {
                    if (view == null) return
                    if(!response.error){
                        if(response.code == 1){
                            // getUserInfo is asynchronous, so mSignNum still holds the previous
                            // sum when the dialog extra is built. Adding 1 gives the count that
                            // includes this sign-in.
                            if("1" == type){
                                getUserInfo()
                                ARouter.getInstance().build("/app/Dialog")
                                    .withString("dialog_title", "签到成功")
                                    .withInt("dialog_sign_num", mSignNum+1)
                                    .navigation()
                            }else if("3" == type){
                                // The button is disabled at once. getUserInfo then reloads
                                // mReceiveStatus, which later timer ticks use to decide the
                                // button's look.
                                requireView().findViewById<Button>(R.id.zhun_time_btn).background = activity?.resources!!.getDrawable(R.drawable.shape_red_enable_bg)
                                requireView().findViewById<Button>(R.id.zhun_time_btn).setText("时间未到")
                                requireView().findViewById<Button>(R.id.zhun_time_btn).setTextColor(activity?.resources!!.getColor(R.color.c4de90000))
                                requireView().findViewById<Button>(R.id.zhun_time_btn).isClickable = false
                                getUserInfo()
                            }else if("4" == type || "5" == type){
                                Toast.makeText(activity, "领取成功", Toast.LENGTH_SHORT).show()
                                getUserInfo()
                            }
                        }else if(response.code == 0){
                            Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    // Apart from the super call, a failed claim is silent, and the buttons keep
                    // their current state.
                    super.onError(call, e, id)
                }
            })
    }

    /**
     * 生成分享卡片
     */
    private fun invite(){
        // Fetches the share parameters. A reply with error false, code 1 and non-null data is
        // passed to shareWeixin. Anything else ends the share silently.
        OkHttpUtils.post()
            .url("https://shop.example/index.php?s=/api/user/shareparam")
            .addParams("wxapp_id","10001")
            .addParams("timestamp",System.currentTimeMillis().toString())
            .addParams("token",BusinessSPUtil.getInstance(activity).getLoginToken())
            .build()
            .execute(object: ResponseCallback<ResultData<ShareInfo>>(){
                override fun onResponse(response: ResultData<ShareInfo>, id: Int) {
                    if (view == null) return
                    if(!response.error && response.code == 1){
                        var data = response.getData()
                        if(data != null){
                            shareWeixin(data)
                        }
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                }
            })
    }

    /**
     * 分享链接
     */
    private fun shareWeixin(data: ShareInfo){
        // Builds a web-page message from the server's url, title and desc, with a thumbnail
        // decoded from the share_img drawable.
        val webpage = WXWebpageObject()
        webpage.webpageUrl = data.url
        val msg = WXMediaMessage(webpage)
        msg.title = data.title //标题
        msg.description = data.desc //描述
        val thumb: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.share_img)
        // Passing true recycles the decoded bitmap once it is compressed, so thumb must not be
        // used after this line.
        msg.thumbData = bmpToByteArray(thumb, true) //设置缩略图

        val req: SendMessageToWX.Req = SendMessageToWX.Req()
        // The time in milliseconds makes the label differ per call. For example, "webpage"
        // followed by 1234 gives "webpage1234".
        req.transaction = buildTransaction("webpage")
        req.message = msg
        // WXSceneSession targets a single chat rather than a feed.
        req.scene =  SendMessageToWX.Req.WXSceneSession //分享到好友会话
        mWXapi.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // A null type gives the bare millisecond string, with no prefix.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // Compresses to JPEG at quality 90 into memory. Transparency is lost in the thumbnail.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output)
        if (needRecycle) {
            bmp.recycle()
        }
        // The bytes are copied out before close. Closing a ByteArrayOutputStream has no effect on
        // them, so the catch only logs.
        val result: ByteArray = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    override fun setLayoutId(): Int {
        // BaseFragment inflates this layout, so the R.id lookups in this class must exist in it.
        return R.layout.fragment_task
    }

    fun takeBtnState(){
        // A new Handler replaces the old one on every getInfo call, so each resume rebinds the
        // tick target. The no-argument constructor uses the calling thread's looper, which is the
        // main thread when it is reached from onResume.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        //获取当前时间，判断和开始时间、结束时间 获取领取卡片状态，然后判断
                        var curTime = System.currentTimeMillis()
                        Log.d("s", "curTime:"  + curTime)
                        // The window is half-open. With a start of 1000 and an end of 2000, a
                        // current time of 999 or 2000 disables the button, while 1500 falls
                        // through to the status check.
                        if(mStartTime > curTime || mEndTime <= curTime){
                            requireView().findViewById<Button>(R.id.zhun_time_btn).isClickable = false
                            requireView().findViewById<Button>(R.id.zhun_time_btn).setBackgroundResource(R.drawable.shape_red_enable_bg)
                            requireView().findViewById<Button>(R.id.zhun_time_btn).setText("时间未到")
                            activity?.resources?.getColor(R.color.c4de90000)?.let {
                                requireView().findViewById<Button>(R.id.zhun_time_btn).setTextColor(
                                    it
                                )
                            }
                        }else if("1" != mReceiveStatus){
                            requireView().findViewById<Button>(R.id.zhun_time_btn).isClickable = false
                            requireView().findViewById<Button>(R.id.zhun_time_btn).setBackgroundResource(R.drawable.shape_red_enable_bg)
                            requireView().findViewById<Button>(R.id.zhun_time_btn).setText("时间未到")
                            activity?.resources?.getColor(R.color.c4de90000)?.let {
                                requireView().findViewById<Button>(R.id.zhun_time_btn).setTextColor(
                                    it
                                )
                            }
                        }else{
                            // This is the only branch that makes zhun_time_btn clickable. Its
                            // click sends type "3".
                            requireView().findViewById<Button>(R.id.zhun_time_btn).isClickable = true
                            requireView().findViewById<Button>(R.id.zhun_time_btn).setText("领取")
                            requireView().findViewById<Button>(R.id.zhun_time_btn).setBackgroundResource(R.drawable.shape_red_bg)
                            activity?.resources?.getColor(R.color.white)?.let {
                                requireView().findViewById<Button>(R.id.zhun_time_btn).setTextColor(
                                    it
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    fun changeSendButton() {
        //结束已有的计时器
        mTimer?.cancel()
        // Cancelling before replacing keeps a single timer, so repeated profile responses never
        // stack ticks.
        mTimer = Timer()
        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                // The timer thread only posts a message, and the view changes run on mHandler's
                // thread. If mHandler is still null, the tick does nothing.
                mHandler?.sendEmptyMessage(0)
            }
        }, 0, 500)
    }

    /**
     * 获取设置列表
     */
    private fun getSettingTask(){
        // Uses the same fixed parameters as the profile request. The result only feeds the
        // connect_us click.
        OkHttpUtils.post()
            .url("https://shop.example/index.php?s=/api/zero.setting/index")
            .addParams("wxapp_id","10001")
            .addParams("timestamp",System.currentTimeMillis().toString())
            .addParams("token",BusinessSPUtil.getInstance(activity).getLoginToken())
            .build()
            .execute(object: ResponseCallback<ResultData<SetInfo>>(){
                override fun onResponse(response: ResultData<SetInfo>, id: Int) {
                    // Nothing here touches views, so this callback has no view check. A failed or
                    // non-1 reply keeps the previous list.
                    if(!response.error && response.code == 1){
                        listInfo = response.getData().list
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                }
            })
    }

    fun getInfo() {
        // The profile request is only queued here. takeBtnState sets mHandler right after, and
        // getSettingTask runs independently of both.
        getUserInfo()
        takeBtnState()
        getSettingTask()
    }

    override fun onResume() {
        // Everything is fetched again on each resume, so returning from settings, the dialog or a
        // share shows fresh server state.
        getInfo()
        super.onResume()
    }

    override fun onDestroyView() {
        // The timer's messages read this view, so they stop with it.
        mTimer?.cancel()
        // cancel stops future ticks, and removeMessages drops ticks already queued. Without it, a
        // queued tick could reach requireView after the view is gone.
        mHandler?.removeMessages(0)
        super.onDestroyView()
    }
}
