/*
 * Exercises the goods lists and the pages that hold them inside plain activities. Rows are read
 * from the RecyclerView, and the SmartRefreshLayout is driven the way a user would drive it. host,
 * row, pull and pagesComeBack are shared drivers that PrizeTest also uses, and each runs the main
 * looper for a fixed time so layouts and answers can land. One test records every request URL
 * through an interceptor placed first in the OkHttp chain, and another detaches views while
 * answers are still due. GoodsListPagedTest switches to a seed with two goods per category so
 * paging can be counted row by row.
 */
package com.fennevel.buy

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fennevel.buy.activity.DetailsActivity
import com.fennevel.buy.adapter.CutGoodsAdapter
import com.fennevel.buy.entity.EventData
import com.fennevel.buy.entity.GoodInfo
import com.fennevel.buy.fragment.CutFiveGoodsFragment
import com.fennevel.buy.fragment.CutFourGoodsFragment
import com.fennevel.buy.fragment.CutGoodsFragment
import com.fennevel.buy.fragment.CutNowFragment
import com.fennevel.buy.fragment.CutSuccessFragment
import com.fennevel.buy.fragment.CutThridGoodsFragment
import com.fennevel.buy.fragment.SpecialGoodsFragment
import com.fennevel.buy.fragment.TaskFragment
import com.fennevel.buy.fragment.ZeroFrameFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.http.okhttp.OkHttpUtils
import java.time.Duration
import java.util.Collections
import okhttp3.HttpUrl
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shows the fragment in a plain activity, resumed. */
fun <T : Fragment> host(fragment: T): T {
    // setup takes the activity to resumed, so the fragment added below is resumed along with it.
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    // commitNow adds the fragment synchronously, so its view exists by the time this returns.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.app_rv_green_channel_path)

/**
 * Counts adapter items, which can be more than the rows actually laid out.
 */
fun Fragment.rows() = list().adapter!!.itemCount

/** A row as drawn, after a layout pass. */
fun Fragment.row(position: Int): View {
    // The 100 ms idle lets the RecyclerView lay out. A position outside the laid-out range gives
    // null, and the !! then throws.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return list().findViewHolderForAdapterPosition(position)!!.itemView
}

fun Fragment.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

/** Pulls the list up (load more) or down (refresh) as a finger would. */
fun Fragment.pull(up: Boolean) {
    val layout = requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)
    // The gesture is animated, so three seconds of looper time are run to complete it and send the
    // request.
    if (up) layout.autoLoadMore() else layout.autoRefresh()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
}

/** Takes the frame's view away and back, as a page's view is made again, and waits for its pager's two pages. */
fun AppTest.pagesComeBack(frame: Fragment, pagerId: Int) {
    // A lambda rather than a value, because the detach and attach below give the frame a new view
    // and a new pager.
    val pager = { frame.requireView().findViewById<ViewPager>(pagerId) }
    waitFor { pager().childCount == 2 }
    frame.requireFragmentManager().beginTransaction().detach(frame).commitNow()
    frame.requireFragmentManager().beginTransaction().attach(frame).commitNow()
    waitFor { pager().childCount == 2 }
}

fun AppTest.detailOpened(): Intent {
    // Consumes the intent, so consecutive calls check consecutive screens. An empty queue fails
    // with a message instead of a null.
    val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen was started")
    assertEquals(DetailsActivity::class.java.name, intent.component!!.className)
    return intent
}

class GoodsListTest : AppTest() {

    @Test
    fun firstTabPagesRefreshesAndOpensDetail() {
        login()
        val list = host(SpecialGoodsFragment())
        // The first page holds ten rows. Loading more adds two, and a refresh goes back to the
        // first page's ten.
        waitFor { list.rows() == 10 }
        list.pull(up = true)
        waitFor { list.rows() == 12 }
        list.pull(up = false)
        waitFor { list.rows() == 10 }
        assertEquals("无线蓝牙耳机", list.text(0, R.id.name))

        // Both a whole-row tap and the row's join button open the detail with that row's goods id.
        list.row(1).performClick()
        assertEquals("2", detailOpened().getStringExtra("goods_id"))
        list.row(2).findViewById<View>(R.id.join).performClick()
        assertEquals("3", detailOpened().getStringExtra("goods_id"))
    }

    @Test
    fun emptyCategoryShowsNoData() {
        login()
        val list = host(CutFiveGoodsFragment())
        waitFor { list.requireView().findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        // An empty answer hides the list area entirely and shows nodata.
        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.app_refresh_layout).visibility)
    }

    @Test
    fun categoryEventSwitchesEachList() {
        login()
        val lists = listOf(CutGoodsFragment(), CutThridGoodsFragment(), CutFourGoodsFragment(), CutFiveGoodsFragment()).map { host(it) }
        // Before the event, each list holds either its own category's two goods or nothing.
        waitFor { lists.all { it.rows() == 2 || it.requireView().findViewById<View>(R.id.nodata).visibility == View.VISIBLE } }
        // The category event is posted on the default bus, and after the next refresh every list
        // holds ten rows.
        EventBus.getDefault().post(EventData().apply { eventKey = "CATOGERY_ID"; data = "1" })
        lists.forEach { it.pull(up = false) }
        waitFor { lists.all { it.rows() == 10 } }
    }

    @Test
    fun rowCountsDownHoursMinutesSeconds() {
        login()
        val list = host(SpecialGoodsFragment())
        waitFor { list.rows() == 10 }
        // 3,723,999 ms ahead is 1 h 2 min 3.999 s. The extra 999 ms keeps the seconds at 03
        // despite the time spent before the row is drawn.
        val good = GoodInfo.Good().apply { goods_id = "1"; off_time = (System.currentTimeMillis() + 3723999).toString() }
        (list.list().adapter as CutGoodsAdapter).refresh(listOf(good))
        assertEquals("01:02:03", listOf(R.id.tv_hour, R.id.tv_min, R.id.tv_sec).joinToString(":") { list.text(0, it) })
    }

    @Test
    fun listsTasksAndDetailAskOverHttps() {
        val asked = Collections.synchronizedList(mutableListOf<HttpUrl>())
        // Index 0 puts the recorder ahead of every other interceptor, so it sees each request as
        // it leaves the app. The list is synchronized because OkHttp runs asynchronous calls on
        // its own threads.
        OkHttpUtils.initClient(OkHttpUtils.getOkHttpClient().newBuilder()
            .apply { interceptors().add(0, Interceptor { asked.add(it.request().url()); it.proceed(it.request()) }) }.build())
        login()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        screen.get().supportFragmentManager.beginTransaction().apply {
            listOf(CutFourGoodsFragment(), CutFiveGoodsFragment(), CutNowFragment(), CutSuccessFragment(), TaskFragment())
                .forEach { add(android.R.id.content, it) }
        }.commitNow()
        // The detail screen is opened alongside the lists so its requests are recorded too.
        val detail = Robolectric.buildActivity(DetailsActivity::class.java, Intent().putExtra("goods_id", "1")).setup()
        settle()
        screen.pause().stop().destroy()
        detail.pause().stop().destroy()
        // The result must be exactly [https]. An empty list also fails, so at least one request
        // has to be made.
        assertEquals(listOf("https"), asked.map { it.scheme() }.distinct())
    }

    @Test
    fun answersAfterTheViewIsGoneAreLeft() {
        login()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val manager = screen.get().supportFragmentManager
        val special = SpecialGoodsFragment()
        manager.beginTransaction().add(android.R.id.content, special).commitNow()
        waitFor { special.rows() == 10 }
        val pages = listOf(special, CutGoodsFragment(), CutThridGoodsFragment(), CutFourGoodsFragment(), CutFiveGoodsFragment(),
            CutNowFragment(), CutSuccessFragment(), ZeroFrameFragment(), TaskFragment())
        manager.beginTransaction().apply { pages.drop(1).forEach { add(android.R.id.content, it) } }.commitNow()
        // A load-more request is put in flight just before the views go.
        special.loadMore("1", special.requireView().findViewById(R.id.app_refresh_layout))
        // As a pager does with a page it leaves: the view goes while the requests are out.
        manager.beginTransaction().apply { pages.forEach { detach(it) } }.commitNow()
        // The test passes if the late answers reach the detached fragments without throwing.
        settle()
        screen.pause().stop().destroy()
    }
}

/** Each list's own category holds two goods here, one a page. */
class GoodsListPagedTest : AppTest() {

    /**
     * Replaces the default seed for every test in this class.
     */
    override fun seed() = "src/test/resources/paged.json"

    /**
     * Each list starts with one row, and one pull up brings the second good while row 0 keeps the
     * first page's good.
     */
    private fun pullsSecondPage(list: Fragment, names: String) {
        login()
        host(list)
        waitFor { list.rows() == 1 }
        list.pull(up = true)
        waitFor { list.rows() == 2 }
        assertEquals(names, list.text(0, R.id.name) + " " + list.text(1, R.id.name))
    }

    @Test
    fun secondListLoadsMore() = pullsSecondPage(CutGoodsFragment(), "g3 g4")

    @Test
    fun thirdListLoadsMore() = pullsSecondPage(CutThridGoodsFragment(), "g5 g6")

    @Test
    fun fourthListLoadsMore() = pullsSecondPage(CutFourGoodsFragment(), "g7 g8")

    @Test
    fun fifthListLoadsMore() = pullsSecondPage(CutFiveGoodsFragment(), "g9 g10")
}
