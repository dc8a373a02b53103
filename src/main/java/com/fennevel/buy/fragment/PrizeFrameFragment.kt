/*
 * Hosts two tabs, CutNowFragment and CutSuccessFragment, in a ViewPager tied to a tab strip.
 * initTabs builds the pages with titles from string resources and binds the strip to the pager,
 * while initListener only logs which page is selected.
 */
package com.fennevel.buy.fragment

import android.util.Log

import androidx.viewpager.widget.ViewPager

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.fennevel.buy.R
import com.fennevel.buy.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_prize.*

class PrizeFrameFragment : BaseFragment() {
    override fun initData() {
        super.initData()
    }

    override fun initUI() {
        super.initUI()
        initTabs()
    }

    override fun initListener() {
        super.initListener()
        // Set on the tab strip, which passes on page changes from the pager it is bound to in
        // initTabs.
        prize_tab.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("setOnPageChangeListener", "onPageSelected----->>>$position")
            }
        })
    }

    private fun initTabs() {
        val pages = FragmentPagerItems(this.activity)

        pages.add(FragmentPagerItem.of(getString(R.string.cut_now), CutNowFragment::class.java))
        pages.add(FragmentPagerItem.of(getString(R.string.cut_success), CutSuccessFragment::class.java))

        // Using childFragmentManager makes the tab fragments belong to this fragment rather than
        // to the activity.
        val adapter = FragmentPagerItemAdapter(
            childFragmentManager, pages
        )

        prize_page.adapter = adapter
        // The strip takes its tab titles from the pager's adapter, so this call must come after
        // the adapter is set.
        prize_tab.setViewPager(prize_page)
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_prize
    }

}
