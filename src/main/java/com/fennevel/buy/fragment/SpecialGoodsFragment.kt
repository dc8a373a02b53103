/*
 * Shows a paged list of goods for one category, fetched by POST from the goods list endpoint and
 * shown through a CutGoodsAdapter inside a SmartRefreshLayout. getZeroGoods always asks for page 1
 * and replaces the list; it runs on every resume and on pull-to-refresh. loadMore asks for the
 * page after mPageIndex and appends it, stepping mPageIndex back when the request fails. goodLists
 * is kept in the same order as the adapter's rows, because item clicks look up the goods id in it
 * by row position.
 */
package com.fennevel.buy.fragment

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.fennevel.buy.R
import com.fennevel.buy.adapter.CutGoodsAdapter
import com.fennevel.buy.adapter.SmartViewHolder
import com.fennevel.buy.base.BaseFragment
import com.fennevel.buy.entity.GoodInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Call

class SpecialGoodsFragment : BaseFragment() {

    /**
     * Null until initUI builds it; the click listener is only attached if initUI has built it
     * before initListener runs.
     */
    private var mGoodAdapter: CutGoodsAdapter? = null
    /**
     * Mirrors the adapter's rows: replaced on each page-1 load and extended by each later page, so
     * row N maps to goodLists[N].
     */
    private var goodLists: MutableList<GoodInfo.Good> = ArrayList()
    /**
     * Page last loaded or being loaded; starts at 0 and is reset from current_page on each page-1
     * load.
     */
    private var mPageIndex: Int = 0
    /**
     * Server's last_page; with mPageIndex 1 and mLastPage 3, load-more can fetch pages 2 and 3,
     * after which the footer just closes.
     */
    private var mLastPage: Int = 0

    /**
     * Sent as category_id in both requests; nothing in this class changes it.
     */
    private var catogeryId : String = "1"

    override fun initData() {
        super.initData()

    }


    override fun onResume() {
        super.onResume()
        // Reloads page 1 each time the fragment resumes, so coming back resets both paging and the
        // list.
        getZeroGoods(catogeryId)

    }

    override fun initUI() {
        super.initUI()
        // Starts empty; rows arrive through the adapter's refresh and loadMore.
        mGoodAdapter = CutGoodsAdapter(mContext, ArrayList<GoodInfo.Good>())
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).setAdapter(mGoodAdapter)
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).layoutManager = LinearLayoutManager(context)

        // The list shows and the empty image stays hidden until the first response decides.
        requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE

    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //加载更多
                if (mPageIndex < mLastPage) {
                    // Advanced before the request so loadMore sends the next page number; the
                    // response and error handlers step it back on failure.
                    mPageIndex++
                    loadMore(catogeryId,refreshLayout);
                } else {
                    // No page is left, so the footer stops now; a request stops it when it answers.
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).finishLoadMore()
                }

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新
                getZeroGoods(catogeryId)
            }
        })

        // The adapter is created in initUI; without it, item clicks go unhandled.
        if (mGoodAdapter != null) {
            //条目点击
            mGoodAdapter!!.setOnItemClickListener(object : SmartViewHolder.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    // Opens the detail route with the tapped goods' id, read from goodLists at the
                    // adapter position.
                    ARouter.getInstance().build("/app/Detail").withString(
                        "goods_id",
                        goodLists[position].goods_id
                    )
                        .navigation()

                }
            })
        }

    }


    /**
     * Requests page 1. A code 1 answer with data replaces goodLists, resets mPageIndex and
     * mLastPage from the response and switches between the list and the empty image. The adapter
     * is refreshed and the header closed on every response, so a reply with the error flag or
     * another code redraws the old goodLists.
     */
    fun getZeroGoods(catogeryId: String) {
        val builder = OkHttpUtils.post()
            .url("https://zero.example/index.php?s=/api/zero.goods/lists")
            .addParams("wxapp_id", "10001")
            .addParams("timestamp",System.currentTimeMillis().toString()+"")
        // The token is the stored login token.
        val cacheUtils = BusinessSPUtil.getInstance(activity)

        builder.addParams("token",cacheUtils.loginToken)
            .addParams("category_id",catogeryId)
            .addParams("page","1")
            .build().execute(object : ResponseCallback<ResultData<GoodInfo>>() {
            override fun onResponse(
                zeroShopInfo: ResultData<GoodInfo>,
                id: Int
            ) {
                // The answer can arrive after the view is gone; requireView would then throw, so
                // the callback stops here.
                if (view == null) return
                if (!zeroShopInfo.error) {
                    if (zeroShopInfo.code == 1) {
                        val zeroShopInfoData = zeroShopInfo.data
                        if (zeroShopInfoData != null) {
                            val goodsInfoLists = zeroShopInfoData.list
                            // The server's list becomes the new mirror of the adapter rows.
                            goodLists = goodsInfoLists.data

                            mPageIndex = goodsInfoLists.current_page
                            mLastPage = goodsInfoLists.last_page

                            // An empty first page hides the whole refresh layout and shows the
                            // nodata image instead.
                            if (goodLists.isNotEmpty()) {
                                requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                                requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                            } else{
                                requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                                requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                            }
                        }
                    }
                }

                if (mGoodAdapter != null)                     mGoodAdapter!!.refresh(goodLists)


                val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)
                refreshLayout?.finishRefresh()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                super.onError(call, e, id)
                // No view, nothing to update.
                if (view == null) return
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)
                refreshLayout?.finishRefresh()
            }
        })
    }


    /**
     * Fetches page mPageIndex and appends its goods to both the adapter and goodLists. A reply
     * with the error flag or a code other than 1, or a network error, decreases mPageIndex so the
     * same page is asked for next time; e.g. stepping from 2 to 3 and failing leaves it at 2.
     */
    fun loadMore(catogeryId: String , refreshLayout:RefreshLayout) {
        val builder = OkHttpUtils.post()
            .url("https://zero.example/index.php?s=/api/zero.goods/lists")
            .addParams("wxapp_id", "10001")
            .addParams("timestamp",System.currentTimeMillis().toString()+"")
        val cacheUtils = BusinessSPUtil.getInstance(activity)

        builder.addParams("token",cacheUtils.loginToken)
            .addParams("category_id",catogeryId)
            .addParams("page",mPageIndex.toString())
            .build().execute(object : ResponseCallback<ResultData<GoodInfo>>() {
                override fun onResponse(
                    zeroShopInfo: ResultData<GoodInfo>,
                    id: Int
                ) {
                    if (view == null) return
                    // Closes the footer as successful before the body is checked.
                    refreshLayout.finishLoadMore(true)
                    if (!zeroShopInfo.error) {
                        if (zeroShopInfo.code == 1) {
                            val zeroShopInfoData = zeroShopInfo.data

                            if (zeroShopInfoData != null) {
                                // Reads goodLists as it was before this page is appended.
                                if (goodLists.isNotEmpty()) {
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                                } else{
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                                }

                                // Adapter and goodLists get the same page in the same order,
                                // keeping click positions aligned.
                                mGoodAdapter?.loadMore(zeroShopInfoData.list.data)
                                val goodsInfoLists = zeroShopInfoData.list
                                goodLists.addAll(goodsInfoLists.data)
                            }
                        }
                    }
                    // A failed page is asked for again by the next load-more.
                    if (zeroShopInfo.error || zeroShopInfo.code != 1) mPageIndex--
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).finishLoadMore()
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                    if (view == null) return
                    // Marks the load-more as failed, then undoes the page step taken in
                    // onLoadMore.
                    refreshLayout.finishLoadMore(false)
                    mPageIndex--

                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                    val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)
                    refreshLayout?.finishRefresh()
                }
            })
    }

    /**
     * The layout must hold the RecyclerView, nodata image and refresh layout looked up by id.
     */
    override fun setLayoutId(): Int {
        return R.layout.fragment_cut
    }
    override fun onDestroyView() {
        // The adapter's timers write to this view, so they stop with it.
        mGoodAdapter?.removeTimer()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
