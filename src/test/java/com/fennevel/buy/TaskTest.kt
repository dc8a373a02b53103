/*
 * Hosts TaskFragment alone in a bare FragmentActivity, logs in, and checks the page's figures and
 * buttons against the small seed. Daily sign-in, the on-time reward, the invite reward and the
 * all-tasks reward each raise the remaining-cut count once, then refuse or reset. Progress the
 * page cannot make itself, such as invites, cuts or finished tasks, is posted to the backend with
 * call before the page is shown or resumed.
 */
package com.fennevel.buy

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fennevel.buy.activity.SettingActivity
import com.fennevel.buy.fragment.TaskFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The seed's on-time window spans the whole day, so that reward is always due; its one good takes one cut. */
class TaskTest : AppTest() {
    /**
     * Set only by show(); tests that never show the page leave it unset, which close() checks for.
     */
    private lateinit var host: ActivityController<FragmentActivity>

    override fun seed() = "src/test/resources/small-seed.json"

    /** The task page, shown on its own, before any answer has come. */
    private fun show(): View {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val tasks = TaskFragment()
        // commitNow adds the fragment synchronously, so requireView can return its view at once.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tasks).commitNow()
        return tasks.requireView()
    }

    /** The task page once the user's figures have arrived. */
    private fun tasks(): View = show().also { v -> waitFor { v.text(R.id.user_name) == "砍价达人" } }

    @After
    fun close() {
        settle()
        if (::host.isInitialized) host.pause().stop().destroy()
    }

    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun figuresAndSignInOncePerDay() {
        login()
        val v = tasks()
        // Starting figures from the seed are 10 cuts left, a streak of 0 days, a 7-day sign-in
        // list and the all-tasks button still pending.
        assertEquals("10次", v.text(R.id.last_num))
        assertEquals("已连续签到0天", v.text(R.id.sign_day_num))
        assertEquals(7, v.findViewById<RecyclerView>(R.id.sign_lists).adapter!!.itemCount)
        assertEquals("待完成", v.text(R.id.total_btn))
        v.findViewById<View>(R.id.cut_take).performClick()
        val dialog = opened()
        assertEquals("签到成功", dialog.text(R.id.title_name))
        assertEquals("已连续签到1天，砍价次数已到账", dialog.text(R.id.sub_title))
        // One sign-in raises the count from 10 to 11 and the streak from 0 to 1; a second tap on
        // the same day only shows a toast.
        waitFor { v.text(R.id.last_num) == "11次" && v.text(R.id.sign_day_num) == "已连续签到1天" }
        v.findViewById<View>(R.id.cut_take).performClick()
        toast("今天已经签到过了")
    }

    @Test
    fun onTimeRewardTakenOncePerWindow() {
        login()
        val v = tasks()
        val btn = v.findViewById<Button>(R.id.zhun_time_btn)
        waitFor { btn.text == "领取" }
        assertTrue(btn.isClickable)
        btn.performClick()
        // One claim moves the window count to (1/2), adds 2 cuts (10 to 12) and leaves the button
        // unclickable.
        waitFor { v.text(R.id.zhun_num) == "(1/2)" && btn.text == "时间未到" }
        assertFalse(btn.isClickable)
        assertEquals("12次", v.text(R.id.last_num))
    }

    @Test
    fun inviteSharesToWeChatThenClaims() {
        val token = login()
        val v = tasks()
        val btn = v.findViewById<Button>(R.id.invate_btn)
        assertEquals("去完成", btn.text)
        btn.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val share = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", share.component!!.packageName)
        assertEquals(url("s=/api/user/invite&uid=1"), share.getStringExtra("_wxwebpageobject_webpageUrl"))
        // Five invite calls fill the count to (5/5); the test relies on pausing and resuming the
        // host to make the page show the new figures.
        repeat(5) { call("s=/api/user/invite&uid=1", token) }
        host.pause().resume()
        waitFor { btn.text == "领取" && v.text(R.id.invate_num) == "(5/5)" }
        btn.performClick()
        toast("领取成功")
        // The claim adds 5 cuts (10 to 15) and returns the button to its unfinished label.
        waitFor { btn.text == "去完成" && v.text(R.id.last_num) == "15次" }
    }

    @Test
    fun allTasksRewardOnceAllAreDone() {
        val token = login()
        call("s=/api/zero.goods/cut", token, "goods_id" to "1")
        // One cut of good 1 plus tasks of types 1, 2, 3 and 6 make the total (5/5) before the page
        // is first shown.
        listOf("1", "2", "3", "6").forEach { call("s=/api/zero.task/addtask", token, "type" to it) }
        val v = tasks()
        val btn = v.findViewById<Button>(R.id.total_btn)
        assertEquals("(5/5)", v.text(R.id.total_cut_num))
        assertEquals("领取", btn.text)
        btn.performClick()
        toast("领取成功")
        waitFor { btn.text == "待完成" && v.text(R.id.last_num) == "19次" }
    }

    @Test
    fun settingsAndContactPage() {
        login()
        val v = show()
        // The page list comes with its own call; until it has answered a tap finds no page.
        v.findViewById<View>(R.id.connect_us).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        // After settle, the page list has answered, so the setting row and the same contact row
        // now each open a screen.
        settle()
        v.findViewById<View>(R.id.setting).performClick()
        assertTrue(opened() is SettingActivity)
        v.findViewById<View>(R.id.connect_us).performClick()
        val web = opened()
        assertEquals("联系我们", web.text(R.id.title))
        assertEquals("https://shop.example/contact.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
