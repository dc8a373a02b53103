/*
 * Tests the prize pages, meaning the in-progress and finished order lists inside
 * PrizeFrameFragment. The tests cover their paging, their highlighting and the detail each row
 * opens. Orders are prepared by cutting on the server first, with value sent along with each cut.
 * The frame is then hosted, and its child pages are fetched with page.
 */
package com.fennevel.buy

import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fennevel.buy.adapter.CutSuccessAdapter
import com.fennevel.buy.entity.OrderInfo
import com.fennevel.buy.fragment.CutNowFragment
import com.fennevel.buy.fragment.CutSuccessFragment
import com.fennevel.buy.fragment.PrizeFrameFragment
import com.ogaclejapan.smarttablayout.SmartTabLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Goods 1 (100 cuts to zero) and 2 (2 cuts) stay in progress after a cut; goods 3 and 4 finish with one. */
class PrizeTest : AppTest() {

    override fun seed() = "src/test/resources/paged.json"

    /**
     * value is sent with the cut, and onlyTheFiguresAreHighlighted passes 3 to see 3% cut.
     */
    private fun cut(token: String, goodsId: String, value: String = "1") =
        call("s=/api/zero.goods/cut", token, "goods_id" to goodsId, "value" to value)

    /** A page of the pager, once a layout pass has made it. */
    private inline fun <reified T : Fragment> Fragment.page(): T {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // single fails if the pager has made no page of that type, or more than one.
        return childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * Consumes the next started intent and checks the goods and order ids together in one
     * comparison.
     */
    private fun AppTest.opened(goodsId: String, orderId: String) = detailOpened().let {
        assertEquals(goodsId + "/" + orderId, it.getStringExtra("goods_id") + "/" + it.getStringExtra("order_id"))
    }

    @Test
    fun ordersInProgressAndFinishedLeadToDetail() {
        val token = login()
        // Good 1 takes one of its 100 cuts and stays in progress, while good 2 gets both its cuts
        // and finishes.
        cut(token, "1")
        repeat(2) { cut(token, "2") }
        val prizes = host(PrizeFrameFragment())
        val tabs = prizes.requireView().findViewById<SmartTabLayout>(R.id.prize_tab)
        assertEquals("正在砍价 砍价成功", (0..1).joinToString(" ") { (tabs.getTabAt(it) as TextView).text })
        val now = prizes.page<CutNowFragment>()
        val done = prizes.page<CutSuccessFragment>()
        waitFor { now.rows() == 1 && done.rows() == 1 }

        // One cut of 100 reads as 1% done and 99% left.
        assertEquals("已砍1%， 仅差99%", now.text(0, R.id.cut_percent))
        assertEquals("正在砍价", now.text(0, R.id.kanjia))
        // Both the status button and the row itself open the detail for that order.
        now.row(0).findViewById<View>(R.id.kanjia).performClick()
        opened("1", "1")
        now.row(0).performClick()
        opened("1", "1")

        assertEquals("砍价成功", done.text(0, R.id.join))
        assertEquals("已砍2次，共需2次", done.text(0, R.id.success_num))
        done.row(0).findViewById<View>(R.id.join).performClick()
        opened("2", "2")
        done.row(0).performClick()
        opened("2", "2")

        // The same row, shown again for an order not cut yet, keeps nothing of the finished one.
        (done.list().adapter as CutSuccessAdapter).refresh(listOf(OrderInfo.Order().apply { order_status = "0" }))
        assertEquals(View.INVISIBLE, done.row(0).findViewById<View>(R.id.success_num).visibility)
    }

    @Test
    fun pagesComeBackWithTheirPager() {
        login()
        pagesComeBack(host(PrizeFrameFragment()), R.id.prize_page)
    }

    @Test
    fun bothListsLoadMore() {
        val token = login()
        // Goods 1 and 2 end up in progress and goods 3 and 4 finished, one per page in each list.
        listOf("2", "3", "1", "4").forEach { cut(token, it) }
        val prizes = host(PrizeFrameFragment())
        val lists = listOf(prizes.page<CutNowFragment>(), prizes.page<CutSuccessFragment>())
        waitFor { lists.all { it.rows() == 1 } }
        lists.forEach { it.pull(up = true) }
        waitFor { lists.all { it.rows() == 2 } }
        assertEquals("已砍1%， 仅差99%", lists[0].text(0, R.id.cut_percent))
        // Good 2 needs only two cuts, so its single cut is already 50%.
        assertEquals("已砍50%， 仅差50%", lists[0].text(1, R.id.cut_percent))
        // g4, which was cut after g3, comes first in the finished list.
        assertEquals("g4 g3", lists[1].text(0, R.id.name) + " " + lists[1].text(1, R.id.name))
    }

    @Test
    fun onlyTheFiguresAreHighlighted() {
        cut(login(), "1", "3")
        val now = host(CutNowFragment())
        waitFor { now.rows() == 1 }
        val text = now.row(0).findViewById<TextView>(R.id.cut_percent).text as Spanned
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        // Each span covers exactly a figure with its percent sign, and none of the words around
        // it.
        assertEquals(listOf("3%", "97%"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
    }
}
