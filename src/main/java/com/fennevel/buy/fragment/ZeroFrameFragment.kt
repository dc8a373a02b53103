/*
 * Loads the active category list (status 1) by POST and turns it into tabs on a ViewPager held in
 * this fragment's child fragment manager. Tab titles come from the category names, while the page
 * classes are fixed by position, with SpecialGoodsFragment first. A network error swaps the
 * content area for the no_data image. Tapping that image requests the categories again, and
 * success rebuilds the tabs.
 */
package com.fennevel.buy.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.fennevel.buy.R
import com.fennevel.buy.base.BaseFragment
import com.fennevel.buy.entity.CatogeryInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Call

class ZeroFrameFragment : BaseFragment() {

    /**
     * Empty until getCatogery succeeds; its size picks which page set initTabs builds.
     */
    private var catogeryLists: List<CatogeryInfo.TitleInfo> = ArrayList()


    override fun initData() {
        super.initData()

    }


    override fun initUI() {
        // Starts the request before the base setup; the tabs appear only when the answer arrives.
        getCatogery()

        super.initUI()
    }

    override fun initListener() {
        super.initListener()
        // The page change listener only passes through to the default behavior.
        requireView().findViewById<SmartTabLayout>(R.id.viewpagertab).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
            }
        })

        // Retry entry point; the no_data image is only shown after a failed request.
        requireView().findViewById<ImageView>(R.id.no_data).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                getCatogery()
            }
        })

    }



    /**
     * Builds one page per category for 3, 4 or 5 categories; e.g. 4 categories give SpecialGoods,
     * CutGoods, CutThridGoods and CutFourGoods pages titled with names 0 to 3. Any other size
     * leaves pages empty, so the pager shows no tabs. The page classes get no arguments from
     * catogeryLists.
     */
    private fun initTabs() {
        val pages = FragmentPagerItems(activity)
        if (catogeryLists.size == 3) {
            pages.add(FragmentPagerItem.of(catogeryLists[0].name, SpecialGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[1].name, CutGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[2].name, CutThridGoodsFragment::class.java))
        } else if (catogeryLists.size == 4) {
            pages.add(FragmentPagerItem.of(catogeryLists[0].name, SpecialGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[1].name, CutGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[2].name, CutThridGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[3].name, CutFourGoodsFragment::class.java))
        } else if (catogeryLists.size == 5) {
            pages.add(FragmentPagerItem.of(catogeryLists[0].name, SpecialGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[1].name, CutGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[2].name, CutThridGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[3].name, CutFourGoodsFragment::class.java))
            pages.add(FragmentPagerItem.of(catogeryLists[4].name, CutFiveGoodsFragment::class.java))
        }
        // Pages live in this fragment's own child manager, so they go and come back with its view.
        requireView().findViewById<ViewPager>(R.id.app_vp_channel_path_list).adapter = FragmentPagerItemAdapter(childFragmentManager, pages)
        // Keeps one page on each side of the current one attached; pages further away are detached
        // and their views destroyed.
        requireView().findViewById<ViewPager>(R.id.app_vp_channel_path_list).offscreenPageLimit=1
        // Binds the tab strip after the adapter is set, so it reads the page titles from it.
        requireView().findViewById<SmartTabLayout>(R.id.viewpagertab).setViewPager(requireView().findViewById<ViewPager>(R.id.app_vp_channel_path_list))
    }

    private fun getCatogery() {
        val builder = OkHttpUtils.post()
            .url("https://zero.example/index.php?s=/api/Category/index")
            .addParams("wxapp_id", "10001")
            .addParams("timestamp",System.currentTimeMillis().toString()+"")
        val cacheUtils = BusinessSPUtil.getInstance(activity)

        builder.addParams("token",cacheUtils.loginToken).addParams("status","1").build().execute(object : ResponseCallback<ResultData<CatogeryInfo>>() {
            override fun onResponse(
                zeroShopInfo: ResultData<CatogeryInfo>,
                id: Int
            ) {
                // A reply after the view is gone would make requireView throw.
                if (view == null) return
                if (!zeroShopInfo.error) {
                    if (zeroShopInfo.code == 1) {
                        val zeroShopInfoData = zeroShopInfo.data
                        if (zeroShopInfoData != null) {
                            // Only a code 1 reply with data gets here; other replies leave the
                            // screen as it was.
                            catogeryLists = zeroShopInfoData.list
                            requireView().findViewById<LinearLayout>(R.id.content).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.no_data).visibility = View.GONE

                            // Each success sets a new adapter, so a retry replaces any earlier
                            // tabs.
                            initTabs()
                        }
                    }
                }
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                super.onError(call, e, id)
                if (view == null) return
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                // Hides the tabs and pager and shows the tappable retry image.
                requireView().findViewById<LinearLayout>(R.id.content).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.no_data).visibility = View.VISIBLE
            }
        })
    }


    /**
     * The layout must hold the content container, no_data image, tab strip and pager looked up by
     * id.
     */
    override fun setLayoutId(): Int {
        return R.layout.fragment_zero_shopping
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
