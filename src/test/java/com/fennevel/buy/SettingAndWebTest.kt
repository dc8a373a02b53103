/*
 * Drives the settings screen and the routed web page after a login. Each settings row must open a
 * WebViewActivity with its own title and URL. The logout row must clear the stored token and
 * restart MainActivity over a cleared task. A web page reached through its route path must show
 * its name and load its URL.
 */
package com.fennevel.buy

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.fennevel.buy.activity.MainActivity
import com.fennevel.buy.activity.SettingActivity
import com.fennevel.buy.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingAndWebTest : AppTest() {

    @Test
    fun settingRowsOpenTheirPages() {
        login()
        val screen = start<SettingActivity>()
        val pages = listOf(R.id.xieyi, R.id.yinsi, R.id.lianxi).map { row ->
            waitFor {
                screen.findViewById<View>(row).performClick()
                shadowOf(app).peekNextStartedActivity() != null
            }
            val web = next()
            assertTrue(web is WebViewActivity)
            // Each row yields a pair of the page's title text and its web_url extra, so the
            // expected list follows the row order xieyi, yinsi, lianxi.
            web.findViewById<TextView>(R.id.title).text.toString() to web.intent.getStringExtra("web_url")
        }
        assertEquals(listOf("用户协议" to "https://shop.example/agreement.html", "隐私政策" to "https://shop.example/privacy.html",
            "联系我们" to "https://shop.example/contact.html"), pages)
        screen.findViewById<View>(R.id.back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun logoutClearsTokenAndRestartsMain() {
        login()
        val screen = start<SettingActivity>()
        screen.findViewById<View>(R.id.logout).performClick()
        assertEquals("", prefs.loginToken)
        assertTrue(screen.isFinishing)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Masking with the flag checks only that CLEAR_TASK is set; other flags may be present
        // too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun webPageShowsTitleAndLoadsUrl() {
        ARouter.getInstance().build("/app/Webview").withString("web_name", "砍价规则")
            .withString("web_url", "https://shop.example/rule.html").navigation()
        val page = next()
        assertEquals("砍价规则", page.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("https://shop.example/rule.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        page.findViewById<View>(R.id.back).performClick()
        assertTrue(page.isFinishing)
    }
}
