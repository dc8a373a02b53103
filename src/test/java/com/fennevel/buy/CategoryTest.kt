/*
 * Robolectric tests of ZeroFrameFragment's category tabs, run while logged in against the test
 * server.
 */
package com.fennevel.buy

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fennevel.buy.fragment.ZeroFrameFragment
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryTest : AppTest() {

    /**
     * Pairs each tab label with the page fragment's class name as "label=Class". The list is empty
     * while the pager has no adapter.
     */
    private fun ZeroFrameFragment.tabs(): List<String> {
        val pager = requireView().findViewById<ViewPager>(R.id.app_vp_channel_path_list)
        val strip = requireView().findViewById<SmartTabLayout>(R.id.viewpagertab)
        return (0 until (pager.adapter?.count ?: 0)).map {
            (strip.getTabAt(it) as TextView).text.toString() + "=" + (pager.adapter as FragmentPagerItemAdapter).getItem(it).javaClass.simpleName
        }
    }

    @Test
    fun tabsFollowTheCategories() {
        login()
        val zero = host(ZeroFrameFragment())
        // The category request is asynchronous, so the test waits until the tabs appear.
        waitFor { zero.tabs().isNotEmpty() }
        // The seed's five categories map, in order, to five different page fragment classes.
        assertEquals(listOf("新人专享=SpecialGoodsFragment", "美妆个护=CutGoodsFragment", "居家日用=CutThridGoodsFragment",
                "数码配件=CutFourGoodsFragment", "即将上新=CutFiveGoodsFragment"), zero.tabs())
    }

    @Test
    fun failedRequestShowsRetryImage() {
        login()
        val base = System.getProperty("shop.api.base")
        // Points the app at localhost:1 so the category request fails.
        System.setProperty("shop.api.base", "http://localhost:1")
        val zero = host(ZeroFrameFragment())
        val noData = zero.requireView().findViewById<View>(R.id.no_data)
        waitFor { noData.visibility == View.VISIBLE }
        assertEquals(View.GONE, zero.requireView().findViewById<View>(R.id.content).visibility)

        // The address is restored before the retry tap, so the reload can succeed.
        System.setProperty("shop.api.base", base)
        noData.performClick()
        // The retry reloads all five tabs and hides the retry image again.
        waitFor { zero.tabs().size == 5 }
        assertEquals(View.GONE, noData.visibility)
    }

    @Test
    fun pagesComeBackWithTheirPager() {
        login()
        pagesComeBack(host(ZeroFrameFragment()), R.id.app_vp_channel_path_list)
    }
}
