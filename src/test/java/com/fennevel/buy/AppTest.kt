package com.fennevel.buy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.fennevel.buy.server.ShopServer
import com.fennevel.buy.util.BusinessSPUtil
import com.fennevel.buy.util.StringUtils
import com.google.gson.JsonParser
import com.zhy.http.okhttp.OkHttpUtils
import java.nio.file.Paths
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against its own backend stand-in, with the app pointed at it through its setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ShopServer
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = BusinessSPUtil.getInstance(app)

    open fun seed() = "stubs/server/seed.json"

    @Before
    fun startServer() {
        server = ShopServer.start(0, Paths.get(seed()))
        System.setProperty("shop.api.base", "http://localhost:" + server.port())
    }

    /** Robolectric keeps one class loader across tests; the app's statics are cleared for the next one. */
    @After
    fun stopServer() {
        try {
            settle()
        } finally {
            server.stop()
            BusinessSPUtil::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            StringUtils.mHashMap.clear()
            for (c in listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter"))) {
                c.getDeclaredField("hasInit").apply { isAccessible = true }.set(null, false)
            }
        }
    }

    /** Lets the app's requests and timers run, with the main looper idled, until the check holds. */
    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /** Waits until the app's requests have all answered and their callbacks have run. */
    fun settle() {
        val dispatcher = OkHttpUtils.getOkHttpClient().dispatcher()
        waitFor { dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in on the server and stores the token, as a finished login does. */
    fun login(name: String = "demo", pwd: String = "123456"): String {
        val body = FormBody.Builder().add("name", name).add("pwd", pwd).build()
        val request = Request.Builder().url(url("s=/api/user/loginByAccount")).post(body).build()
        val answer = OkHttpClient().newCall(request).execute().body()!!.string()
        val token = JsonParser.parseString(answer).asJsonObject["data"].asJsonObject["token"].asString
        prefs.loginToken = token
        return token
    }

    /** Calls the server as the app does, for a state to set up or check. */
    fun call(path: String, token: String, vararg params: Pair<String, String>): com.google.gson.JsonObject {
        val body = FormBody.Builder().add("token", token)
        params.forEach { body.add(it.first, it.second) }
        val request = Request.Builder().url(url(path)).post(body.build()).build()
        return JsonParser.parseString(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject
    }

    fun url(path: String) = "http://localhost:" + server.port() + "/index.php?" + path

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The screen the app asked for last, started as Android would start it. */
    fun next(): Activity {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
