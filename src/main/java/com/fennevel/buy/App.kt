package com.fennevel.buy

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.selnevik.liby.SelneVikSDK
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.log.LoggerInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

class App : Application() {

    companion object {
        lateinit var INSTANCE: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // 初始化映射关系
        ARouter.init(this)
        SelneVikSDK.init(this, "YOUR_MLT_APP_ID")
        initOkHttp()
    }

    private fun initOkHttp() {
        // Both timeouts are 10000 ms, i.e. 10 s each, for connecting and for reading.
        val builder = OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
        // When the "shop.api.base" system property is set (e.g. http://127.0.0.1:8080), every
        // request goes to that base: its scheme, host and port replace the request's, path and
        // query are kept. Without it requests pass unchanged.
        builder.addInterceptor { chain ->
            val request = chain.request()
            val base = System.getProperty("shop.api.base")?.let { HttpUrl.parse(it) }
            chain.proceed(if (base == null) request else request.newBuilder().url(request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build())
        }
        // Uses the platform's default certificate validation
        val okHttpClient = builder
                .addInterceptor(LoggerInterceptor("TAG"))
                .build()

        // Every OkHttpUtils request, including the login post, goes through this client and its
        // logging interceptor.
        OkHttpUtils.initClient(okHttpClient)
    }
}
