/*
 * Checks the three dialog screens and the guide dialog. It also holds the shared helpers that the
 * other test files use to read text and to follow the screens the app starts. Started activities
 * are consumed from the shadow application in order. opened waits until one is queued and hands it
 * to next, while prizeTabOpened takes the intent itself and builds the main screen from it. Each
 * dialog's button first shows a countdown and only then unlocks.
 */
package com.fennevel.buy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import com.fennevel.buy.activity.DialogActivity
import com.fennevel.buy.activity.DialogBreakActivity
import com.fennevel.buy.activity.DialogCutSuccessActivity
import com.fennevel.buy.activity.MainActivity
import com.fennevel.buy.entity.DetailInfo
import com.fennevel.buy.widget.GuideDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Both text helpers turn the CharSequence into a String, which drops any spans, so they suit
 * plain-text comparisons only.
 */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The screen the app asks for next, once it has asked. */
fun AppTest.opened(): Activity {
    // This only peeks, leaving the queued intent for next to consume.
    waitFor { shadowOf(app).peekNextStartedActivity() != null }
    return next()
}

/** Asserts the app asked for the main screen on the prize tab; the screen is closed again. */
fun AppTest.prizeTabOpened() {
    // nextStartedActivity removes the intent, so a later call sees the screen started after it.
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(MainActivity::class.java.name, intent.component!!.className)
    // The main screen is built from the intent the app itself sent, so the checked tab comes from
    // that intent.
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    assertTrue(main.get().findViewById<RadioButton>(R.id.ra_2).isChecked)
    settle()
    // Destroyed here because no test keeps this controller afterwards.
    main.pause().stop().destroy()
}

class DialogTest : AppTest() {

    /** The button counts down once the ad is in, then unlocks under its label. */
    private fun unlocks(screen: Activity, label: String): Button {
        val button = screen.findViewById<Button>(R.id.suc_btn)
        // A trailing 秒 marks the countdown text, and while it shows, the button must not take
        // clicks.
        waitFor { button.text.endsWith("秒") }
        assertFalse(button.isClickable)
        waitFor { button.text == label }
        assertTrue(button.isClickable)
        return button
    }

    @Test
    fun resultDialogUnlocksAndCloses() {
        // Started with only a title extra and no login.
        val dialog = start<DialogActivity>(Intent(app, DialogActivity::class.java).putExtra("dialog_title", "签到成功"))
        unlocks(dialog, "我知道了").performClick()
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun successDialogLeadsToPrizes() {
        login()
        val dialog = start<DialogCutSuccessActivity>()
        unlocks(dialog, "去看看").performClick()
        assertTrue(dialog.isFinishing)
        prizeTabOpened()
    }

    @Test
    fun breakDialogUnlocksAndCloses() {
        val dialog = start<DialogBreakActivity>()
        assertEquals("砍价失败", dialog.text(R.id.title_name))
        unlocks(dialog, "我知道了").performClick()
        assertTrue(dialog.isFinishing)
    }

    /**
     * Reads the detail straight from the server into DetailInfo, the type GuideDialog takes, so
     * each dialog reflects the latest order.
     */
    private fun detail(token: String) =
        Gson().fromJson(call("s=/api/zero.goods/detail", token, "goods_id" to "1")["data"], DetailInfo::class.java)

    @Test
    fun guideShowsProgressPlaysVideoAndCuts() {
        val token = login()
        // One cut first, so the guide shows 10% done and a progress bar at 10.
        call("s=/api/zero.goods/cut", token, "goods_id" to "1")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val video = GuideDialog(host, detail(token)).apply { show() }
        assertEquals("已砍10%， 仅剩90%", video.findViewById<TextView>(R.id.process_name).text.toString())
        assertEquals(10, video.findViewById<ProgressBar>(R.id.bar).progress)
        assertEquals("仅差90%即可免费拿到手", video.findViewById<TextView>(R.id.guide_txt).text.toString())
        // The video tap dismisses the dialog, so a second dialog is built from fresh data for the
        // cut path.
        video.findViewById<View>(R.id.video).performClick()
        assertFalse(video.isShowing)
        val guide = GuideDialog(host, detail(token)).apply { show() }
        guide.findViewById<View>(R.id.kan).performClick()
        assertFalse(guide.isShowing)
        // The result states a 10% cut with 80% left, and the order's count rises from 1 to 2.
        assertEquals("你一刀砍掉10%， 仅剩80%", opened().text(R.id.title_name))
        assertEquals("2", detail(token).order.user_cut_num)
        // The absence of any toast shows the cut was not refused.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun guideCutWithoutChanceShowsServerMessage() {
        // The guest account has no chances, so the server's refusal text comes back as a toast.
        val token = login("guest")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        GuideDialog(host, detail(token)).apply { show() }.findViewById<View>(R.id.kan).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "砍价次数不足，看视频领取次数" }
    }
}
