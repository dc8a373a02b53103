/*
 * Runs a login screen that reports privacy consent to MobSDK, pre-verifies one-tap login when
 * SecVerify says the network supports it, and registers the app with WeChat. Tapping the login
 * area sends a WeChat authorization request for user info and then closes the activity.
 */
package com.fennevel.buy.activity

import android.app.Activity
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Toast
import com.mob.MobSDK
import com.mob.OperationCallback
import com.mob.secverify.SecVerify
import com.mob.secverify.exception.VerifyException
import com.fennevel.buy.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class LoginActivity : Activity() {
    /**
     * The same id is used to create the WeChat API object and to register with WeChat.
     */
    var WX_APP_ID = "YOUR_WX_APP_ID"
    private lateinit var mWXapi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void>() {
            override fun onComplete(data: Void?) {}
            override fun onFailure(t: Throwable) {}
        })
        // 判断当前网络环境是否支持一键登录
        if (SecVerify.isVerifySupport()) {
            preVerify()
        } else {
            Toast.makeText(this, "当前环境不支持,请打开手机网络", Toast.LENGTH_SHORT).show()
        }
        // Must run before the click listener can fire, because mWXapi is lateinit and the listener
        // reads it.
        registerToWX()
        findViewById<RelativeLayout>(R.id.login).setOnClickListener {
            if (!mWXapi.isWXAppInstalled) {
                Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
            }
            val req = SendAuth.Req()
            // snsapi_userinfo requests an authorization that can read the user's WeChat profile.
            req.scope = "snsapi_userinfo"
            mWXapi.sendReq(req)
            finish()
        }
    }

    // 下面是向微信注册app
    private fun registerToWX() {
        // 初始化 WXAPIFactory
        mWXapi = WXAPIFactory.createWXAPI(this@LoginActivity, WX_APP_ID, false)
        // 初始化成功后,注册 appId 到微信
        mWXapi.registerApp(WX_APP_ID)
    }

    private fun preVerify() {
        SecVerify.preVerify(object : com.mob.secverify.OperationCallback<Void>() {
            override fun onComplete(data: Void?) {
            }

            override fun onFailure(e: VerifyException) {
            }
        })
    }
}
