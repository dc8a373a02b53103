/*
 * Tests the main screen: its three tabs, the privacy dialog, the new-user guide cover, its
 * countdown, and how it handles back and resume. open logs in before building the screen and keeps
 * the controller in main. close settles that controller and destroys it unless a test has already
 * done so. Several checks go through prefs, which the screen both reads on start and writes as it
 * runs. MainWithoutGuideGoodTest uses a seed with no guide good.
 */
package com.fennevel.buy

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fennevel.buy.activity.DetailsActivity
import com.fennevel.buy.activity.MainActivity
import com.fennevel.buy.activity.WebViewActivity
import com.fennevel.buy.fragment.PrizeFrameFragment
import com.fennevel.buy.fragment.TaskFragment
import com.fennevel.buy.fragment.ZeroFrameFragment
import com.fennevel.buy.util.EventBusUtils
import com.fennevel.buy.util.Events
import com.fennevel.buy.util.StringUtils
import com.fennevel.buy.widget.PermissionDialog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainTest : AppTest() {
    /**
     * lateinit because only tests that call open set it, and close checks isInitialized before
     * using it.
     */
    private lateinit var main: ActivityController<MainActivity>

    private fun open(): MainActivity {
        login()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        return main.get()
    }

    /** Stops the screen's timer and event subscription so they cannot reach the next test. */
    @After
    fun close() {
        settle()
        // A test may destroy the screen itself, so destroy runs only while the screen is still
        // alive.
        if (::main.isInitialized && !main.get().isDestroyed) main.pause().stop().destroy()
    }

    private fun MainActivity.shown(): Fragment? =
        supportFragmentManager.fragments.singleOrNull { it.id == R.id.fl && !it.isHidden }

    @Test
    fun tabsSwitchFragments() {
        val screen = open()
        waitFor { screen.shown() is ZeroFrameFragment }
        screen.findViewById<RadioButton>(R.id.ra_2).performClick()
        waitFor { screen.shown() is PrizeFrameFragment }
        screen.findViewById<RadioButton>(R.id.ra_3).performClick()
        waitFor { screen.shown() is TaskFragment }
        screen.findViewById<RadioButton>(R.id.ra_1).performClick()
        waitFor { screen.shown() is ZeroFrameFragment }
    }

    @Test
    fun privacyDialogLinksAndConsent() {
        open()
        // single fails unless exactly one PermissionDialog is shown on a fresh start.
        val dialog = ShadowDialog.getShownDialogs().single { it is PermissionDialog }
        val content = dialog.findViewById<TextView>(R.id.content)
        // Re-read on each call because the text gets its links after the dialog appears. A
        // non-Spanned text yields an empty array.
        val links = { (content.text as? Spanned)?.getSpans(0, content.length(), ClickableSpan::class.java).orEmpty() }
        waitFor { links().isNotEmpty() }
        val text = content.text as Spanned
        assertEquals(listOf("《用户服务协议》", "《隐私政策》"),
            links().map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // The second link is the privacy one, and its click starts a WebViewActivity with the name
        // and address as extras.
        links()[1].onClick(content)
        val web = next()
        assertTrue(web is WebViewActivity)
        assertEquals("隐私政策", web.intent.getStringExtra("web_name"))
        assertEquals("https://shop.example/privacy.html", web.intent.getStringExtra("web_url"))
        dialog.findViewById<View>(R.id.yes).performClick()
        // Consent stores yes in prefs and closes the dialog, and noPrivacyDialogOnceConsented
        // shows that the stored value keeps the dialog away later.
        assertEquals("yes", prefs.permission)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun noPrivacyDialogOnceConsented() {
        prefs.permission = "yes"
        open()
        assertTrue(ShadowDialog.getShownDialogs().none { it is PermissionDialog })
    }

    @Test
    fun newUserGuideLeadsToDetail() {
        val screen = open()
        val cover = screen.findViewById<View>(R.id.cover_layout)
        // The cover shows before anything has loaded, and guideList is stored once the guide
        // good's name appears.
        assertEquals(View.VISIBLE, cover.visibility)
        waitFor { screen.findViewById<TextView>(R.id.name).text == "无线蓝牙耳机" }
        assertEquals("guideList", prefs.guideList)
        screen.findViewById<View>(R.id.cut_take).performClick()
        // cut_take hides the cover and opens that good's detail.
        assertEquals(View.GONE, cover.visibility)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, detail.component!!.className)
        assertEquals("1", detail.getStringExtra("goods_id"))
    }

    @Test
    fun closingLeavesNothingTicking() {
        val screen = open()
        waitFor { screen.findViewById<TextView>(R.id.hour_time).text.isNotEmpty() }
        settle()
        main.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Zero means nothing remains queued on the main looper after two idle seconds.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun guideCoverNotShownAfterLoad() {
        prefs.guideList = "guideList"
        val screen = open()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cover_layout).visibility)
    }

    @Test
    fun mainCountdownFromServer() {
        call("s=/api/zero.task/addtask", login(), "type" to "2")
        open()
        // A type 2 task is recorded beforehand. The stored countdown is then expected in 590..599,
        // a window that allows for ticks passing before the check.
        waitFor { prefs.countDown in 590..599 }
    }

    @Test
    fun mainCountdownRestartedByEvent() {
        open()
        settle()
        // A short value is set after settling, so the event restarts the countdown from 5 and the
        // value has to fall to between 1 and 4.
        prefs.countDown = 5
        EventBusUtils.sendEvent(Events("main_timer"))
        waitFor { prefs.countDown in 1..4 }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val screen = open()
        screen.onBackPressed()
        // The first back press only warns, and a second one within two seconds finishes the
        // screen.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun closesOnResumeWithoutToken() {
        val screen = open()
        main.pause()
        // The token is cleared while the screen is paused, so the check on resume finds it empty.
        prefs.loginToken = ""
        main.resume()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun tabChosenOnceByFragmetId() {
        val screen = open()
        // The shared map entry selects the prize tab on the next resume.
        StringUtils.mHashMap["fragmetID"] = R.id.ra_2
        main.pause().resume()
        waitFor { screen.shown() is PrizeFrameFragment }
        assertTrue(screen.findViewById<RadioButton>(R.id.ra_2).isChecked)
        screen.findViewById<RadioButton>(R.id.ra_1).performClick()
        // After the first tab is chosen, a second resume stays on it, so the entry is not applied
        // again.
        main.pause().resume()
        waitFor { screen.shown() is ZeroFrameFragment }
    }
}

/** No good of this seed is for new users. */
class MainWithoutGuideGoodTest : AppTest() {

    override fun seed() = "src/test/resources/no-guide-seed.json"

    @Test
    fun emptyGuideAnswerKeepsTheScreen() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Even with no guide good, the guideList flag is stored and the screen stays open.
        assertEquals("guideList", prefs.guideList)
        assertFalse(main.get().isFinishing)
        main.pause().stop().destroy()
    }
}
