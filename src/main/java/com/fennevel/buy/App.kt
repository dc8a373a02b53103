package com.fennevel.buy

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.selnevik.liby.SelneVikSDK
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.log.LoggerInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class App : Application() {

    companion object {
        val INSTANCE: App by lazy { App() }
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化映射关系
        ARouter.init(this)
        SelneVikSDK.init(this, "YOUR_MLT_APP_ID")
        okhttpint()
    }

    private fun okhttpint() {
        // Both timeouts are 10000 ms, i.e. 10 s each, for connecting and for reading.
        val builder = OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
        // Uses the platform's default certificate validation
        val okHttpClient = builder
                .addInterceptor(LoggerInterceptor("TAG"))
                .build()

        // Every OkHttpUtils request, including the login post, goes through this client and its
        // logging interceptor.
        OkHttpUtils.initClient(okHttpClient)
    }
}
