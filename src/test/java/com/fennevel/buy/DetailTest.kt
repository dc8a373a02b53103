/*
 * Drives the goods detail screen through Robolectric against the server that login and call talk
 * to. The tests check what the screen draws after loading, cutting, watching a video, taking a
 * timed chance and claiming a prize. Each screen is opened through open, which records its
 * controller in screens so the @After method tears every one down. detail also waits until the
 * three chance labels have text, and a test that must tap before that point uses open directly.
 * Server state is read back with order and changed with cut, both using the token from login.
 */
package com.fennevel.buy

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.fennevel.buy.activity.DetailsActivity
import com.fennevel.buy.activity.DialogActivity
import com.fennevel.buy.activity.DialogBreakActivity
import com.fennevel.buy.activity.DialogCutSuccessActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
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

/** The user's order for the good, as the server holds it. */
private fun AppTest.order(token: String, goodsId: String) =
    call("s=/api/zero.goods/detail", token, "goods_id" to goodsId)["data"].asJsonObject["order"].asJsonObject

/**
 * Cuts the good once on the server for this token, with no screen involved, so a test can bring an
 * order to a chosen state before opening the detail.
 */
private fun AppTest.cut(token: String, goodsId: String) = call("s=/api/zero.goods/cut", token, "goods_id" to goodsId)

/**
 * The explicit package and class name give the intent a component, and goods_id goes in as a
 * string extra.
 */
private fun detailIntent(goodsId: String) =
    Intent().setClassName("com.fennevel.buy", DetailsActivity::class.java.name).putExtra("goods_id", goodsId)

/**
 * Only VISIBLE counts, so a view that is INVISIBLE or GONE reads as not shown.
 */
private fun View.shown() = visibility == View.VISIBLE

/** Points the app at a server that gives every request the same answer. */
private fun answerEveryRequest(body: String): HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
    // Every path under the root gets status 200 and the same body. The header length is the byte
    // count rather than the string length, which matters because the body holds multi-byte
    // characters.
    createContext("/") { ex -> body.toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { out -> out.write(it) } } }
    start()
    // address.port is read after start, so with port 0 it is the port the system actually bound.
    System.setProperty("shop.api.base", "http://localhost:" + address.port)
}

class DetailTest : AppTest() {
    /**
     * Holds every controller opened by open so close can pause, stop and destroy it. A test that
     * destroys a screen itself removes it from here first.
     */
    private val screens = mutableListOf<ActivityController<DetailsActivity>>()

    /**
     * setup takes the controller through create, start and resume, so the screen has sent its
     * first requests by the time this returns.
     */
    private fun open(goodsId: String) =
        Robolectric.buildActivity(DetailsActivity::class.java, detailIntent(goodsId)).setup().also { screens.add(it) }

    /** The detail once its good, video count and timed chance have arrived. */
    private fun detail(goodsId: String): DetailsActivity {
        val d = open(goodsId).get()
        // The three labels are filled from different answers, so all three are waited on before
        // any assertion reads the screen.
        waitFor { listOf(R.id.last_num, R.id.video_num, R.id.last_time_num).all { d.text(it).isNotEmpty() } }
        return d
    }

    /**
     * Tears down every screen still tracked, so the timers or pending answers of one test cannot
     * reach the next.
     */
    @After
    fun close() = screens.forEach { it.pause().stop().destroy() }

    @Test
    fun showsGoodAndCutChangesOrder() {
        val token = login()
        val d = detail("1")
        assertEquals("1/2", d.text(R.id.count))
        assertEquals("￥0.00", d.text(R.id.real_price))
        assertEquals("￥29.90", d.text(R.id.hua_price))
        assertEquals("23", d.text(R.id.hour_time))
        assertEquals("已砍0%， 仅剩100%", d.text(R.id.process_name))
        assertEquals("剩余砍价次数：10次", d.text(R.id.last_num))
        // Tapping the cut button sends one cut, and the result dialog shows the cut size and what
        // is left.
        d.findViewById<View>(R.id.kan).performClick()
        val dialog = opened()
        assertTrue(dialog is DialogActivity)
        val title = dialog.findViewById<TextView>(R.id.title_name).text as Spanned
        assertEquals("你一刀砍掉10%， 仅剩90%", title.toString())
        // In 你一刀砍掉10%， 仅剩90% the characters at 5..7 are 10% and those at 12..14 are 90%, with end
        // positions exclusive, so the two colour spans cover only the figures.
        assertEquals(listOf(5 to 8, 12 to 15),
            title.getSpans(0, title.length, ForegroundColorSpan::class.java).map { title.getSpanStart(it) to title.getSpanEnd(it) })
        // The server order shows the cut before the detail redraws, so the screen's own labels are
        // awaited rather than asserted at once.
        assertEquals("1", order(token, "1")["user_cut_num"].asString)
        waitFor { d.text(R.id.process_name) == "已砍10%， 仅剩90%" && d.text(R.id.last_num) == "剩余砍价次数：9次" }
    }

    @Test
    fun cutRefusedWithoutChanceOrOverDailyLimit() {
        login("guest")
        // Tapped before the detail has answered, while the button still shows.
        val guest = open("1").get()
        guest.findViewById<View>(R.id.kan).performClick()
        // The refusal arrives as a toast and also replaces the button with the cut_no text, which
        // is why kan is hidden afterwards.
        waitFor { ShadowToast.getTextOfLatestToast() == "砍价次数不足，看视频领取次数" }
        waitFor { guest.text(R.id.cut_no) == "次数不足，看视频领取次数" }
        assertFalse(guest.findViewById<View>(R.id.kan).shown())
        // The default account then spends two cuts on good 4 directly, so the detail shows the
        // daily-limit text on its first load.
        val token = login()
        repeat(2) { cut(token, "4") }
        val d = detail("4")
        assertEquals("今日砍价次数已达上限", d.text(R.id.cut_no))
        assertFalse(d.findViewById<View>(R.id.kan).shown())
    }

    @Test
    fun lastCutOpensSuccessThenPrizes() {
        val token = login()
        // Two direct cuts leave good 2 one cut short, so the button's cut finishes it and opens
        // the success dialog instead of the normal result.
        repeat(2) { cut(token, "2") }
        val d = detail("2")
        d.findViewById<View>(R.id.kan).performClick()
        assertTrue(opened() is DialogCutSuccessActivity)
        waitFor { d.text(R.id.cut_no) == "砍价成功" }
        assertEquals("砍价成功", d.text(R.id.process_name))
        // Once the good is finished, cut_no leads to the main screen on the prize tab.
        d.findViewById<View>(R.id.cut_no).performClick()
        prizeTabOpened()
    }

    @Test
    fun refusalWithoutDataKeepsTheScreen() {
        login()
        val d = detail("1")
        // From here on, every request gets code 0 with null data whatever its path, so the cut
        // answer is a refusal the screen has to survive without finishing.
        val refusing = answerEveryRequest("""{"code":0,"msg":"请先登录","data":null}""")
        try {
            d.findViewById<View>(R.id.kan).performClick()
            settle()
            assertFalse(d.isFinishing)
        } finally {
            // Stopped in finally so the port is freed even when the assertion fails.
            refusing.stop(0)
        }
    }

    @Test
    fun closingLeavesNothingTicking() {
        login()
        val screen = open("1")
        // Waiting for hour_time makes sure the countdown has been set up before the screen is
        // closed.
        waitFor { screen.get().text(R.id.hour_time) == "23" }
        // destroy returns the same controller, so it is removed from screens and close does not
        // destroy it a second time.
        screens.remove(screen.pause().stop().destroy())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After two idle seconds, a next-task time of zero means the closed screen left nothing
        // queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun expiredGoodOpensBreakDialog() {
        login()
        // Good 3 opens the break dialog instead of the result dialog.
        detail("3").findViewById<View>(R.id.kan).performClick()
        assertTrue(opened() is DialogBreakActivity)
    }

    @Test
    fun videoThenCutTakesTwo() {
        val token = login()
        val screen = open("1")
        waitFor { screen.get().text(R.id.last_num).isNotEmpty() }
        // The video tap posts its work to the main looper, and idle runs that work before the
        // screen returns.
        screen.get().findViewById<View>(R.id.video).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Back on the detail once the video has played.
        screen.pause().resume()
        // After this single tap on video, the dialog states a 20% cut and the order's cut count is
        // 2.
        assertEquals("你一刀砍掉20%， 仅剩80%", opened().text(R.id.title_name))
        assertEquals("2", order(token, "1")["user_cut_num"].asString)
    }

    @Test
    fun videoGivesAChanceThirtyTimesADay() {
        val token = login()
        // 29 video tasks are recorded on the server beforehand, one short of the 30 the label
        // shows as the limit.
        repeat(29) { call("s=/api/zero.task/addtask", token, "type" to "6") }
        val d = detail("1")
        assertEquals("看视频领次数(29/30)", d.text(R.id.video_num))
        d.findViewById<View>(R.id.video_num).performClick()
        // The 30th play fills the count and the remaining chances read 40 in the same refresh.
        waitFor { d.text(R.id.video_num) == "看视频领次数(30/30)" && d.text(R.id.last_num) == "剩余砍价次数：40次" }
        d.findViewById<View>(R.id.video_num).performClick()
        // Past the limit the toast is checked at once without waiting, so the tap raises it
        // synchronously.
        assertEquals("您今日观看次数已用完，明天继续吧", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun timedChanceStartsItsCountdown() {
        login()
        val d = detail("1")
        val take = d.findViewById<View>(R.id.last_time_layout)
        assertEquals("定时领次数(已领0次)", d.text(R.id.last_time_num))
        // The countdown view stays hidden until the timed chance is taken.
        assertFalse(d.findViewById<View>(R.id.last_time).shown())
        take.performClick()
        // The countdown's first tick comes from the timer's own thread.
        waitFor { d.text(R.id.last_time_num) == "定时领次数(已领1次)" && d.findViewById<View>(R.id.last_time).shown() &&
            d.text(R.id.last_time).matches(Regex("10:00|09:\\d\\d")) }
        // The take area stays unclickable while its countdown runs.
        assertFalse(take.isClickable)
        // The chance adds one to the ten remaining.
        waitFor { d.text(R.id.last_num) == "剩余砍价次数：11次" }
    }

    @Test
    fun rulePageAndPrizes() {
        login()
        val d = detail("1")
        d.findViewById<View>(R.id.rule).performClick()
        val web = opened()
        assertEquals("砍价规则", web.text(R.id.title))
        // lastLoadedUrl gives the address the WebView actually loaded.
        assertEquals("https://shop.example/rule.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        d.findViewById<View>(R.id.prize).performClick()
        prizeTabOpened()
        // Opening the prize tab also finishes the detail screen.
        assertTrue(d.isFinishing)
    }
}

/** The small seed's good takes one cut and goes off three seconds after the server starts, so its prize turns claimable. */
class ClaimTest : AppTest() {

    /**
     * Replaces the default seed for every test in this class.
     */
    override fun seed() = "src/test/resources/small-seed.json"

    @Test
    fun claimChecksTaobaoThenOpensGift() {
        val token = login()
        cut(token, "1")
        // Status 3 comes only once the good's time has passed on the server, so this waits instead
        // of asserting.
        waitFor { order(token, "1")["order_status"].asString == "3" }
        val d = start<DetailsActivity>(detailIntent("1"))
        waitFor { d.text(R.id.cut_no) == "去领取" }
        d.findViewById<View>(R.id.cut_no).performClick()
        // Tapping cut_no opens a dialog whose yes button is kept and tapped twice, once before and
        // once after the store app is present.
        val yes = ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes)
        yes.performClick()
        assertEquals("请先安装淘宝客户端", ShadowToast.getTextOfLatestToast())
        // Registers the package with the shadow package manager, so the app's install check passes
        // on the second tap.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.taobao.taobao" })
        yes.performClick()
        val web = opened()
        assertEquals("淘礼金", web.text(R.id.title))
        assertEquals("https://gift.shop.example/tlj/1", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // Claiming moves the order to status 4, and a fresh detail then offers to view the claimed
        // gift instead.
        assertEquals("4", order(token, "1")["order_status"].asString)
        val again = start<DetailsActivity>(detailIntent("1"))
        waitFor { again.text(R.id.cut_no) == "已领取，去看看" }
    }
}
