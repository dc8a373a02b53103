/*
 * Shows orders of status 2 in a paged pull-to-refresh list. getPrize runs on each resume and
 * pull-down and replaces goodLists, mPageIndex and mLastPage from the response, while a pull-up
 * raises mPageIndex and loadMore appends that page's rows. The three fields are shared by the two
 * request paths and by the click handler, which looks up the tapped order in goodLists. Each
 * network callback returns early when the fragment's view is gone, because requireView would
 * throw.
 */
package com.fennevel.buy.fragment

import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.fennevel.buy.R
import com.fennevel.buy.adapter.CutSuccessAdapter
import com.fennevel.buy.adapter.SmartViewHolder
import com.fennevel.buy.base.BaseFragment
import com.fennevel.buy.entity.OrderInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhy.http.okhttp.OkHttpUtils

import okhttp3.Call

class CutSuccessFragment: BaseFragment() {
    /**
     * Stays 0 until a refresh succeeds; with mLastPage also 0, pull-ups finish at once before
     * then.
     */
    private var mPageIndex = 0
    /**
     * With last_page 4 and current_page 1, three pull-ups load pages 2, 3 and 4; the fourth only
     * finishes the load-more.
     */
    private var mLastPage = 0
    /**
     * Null until initUI runs; initListener only attaches the click listener if it is already set.
     */
    private var mSuccessAdapter: CutSuccessAdapter? = null
    /**
     * Must match the adapter's rows in order, since the click handler indexes it by adapter
     * position.
     */
    private var goodLists = mutableListOf<OrderInfo.Order>()

    override fun setLayoutId(): Int {
        return R.layout.fragment_success
    }


    override fun initData() {
        super.initData()

    }

    /**
     * Each resume refetches the first page, so paging starts over whenever the fragment comes
     * back.
     */
    override fun onResume() {
        super.onResume()
        getPrize()
    }

    override fun initUI() {
        super.initUI()
        mSuccessAdapter = CutSuccessAdapter(mContext,ArrayList())
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).adapter = mSuccessAdapter
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).layoutManager = LinearLayoutManager(context)
    }


    override fun initListener() {
        super.initListener()
        requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getPrize()
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Only request the next page while more pages remain
                if (mPageIndex < mLastPage) {
                    mPageIndex++
                    loadMore(refreshLayout)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).finishLoadMore()
                }
            }

        })
        // A local copy lets the compiler smart-cast the nullable field for the call inside.
        val adapter = mSuccessAdapter
        if(adapter != null){
            adapter.setOnItemClickListener(object : SmartViewHolder.OnItemClickListener{
                override fun onItemClick(itemView: View, position: Int) {
                    // Passes the tapped row's goods_id and order_id to the detail route.
                    ARouter.getInstance().build("/app/Detail").withString("goods_id",goodLists[position].goods_id).withString("order_id",goodLists[position].order_id).navigation()
                }
            })
        }
    }


    /**
     * Sends status 2, the timestamp and the login token but no page parameter, so whatever
     * current_page the server reports becomes mPageIndex.
     */
    private fun getPrize() {
        val postFormBuilder = OkHttpUtils
            .post()
            .url("https://test.example/index.php?s=/api/zero.order/lists")
            .addParams("wxapp_id","10001")
            .addParams("timestamp", System.currentTimeMillis().toString())
            .addParams("status","2")
        postFormBuilder.addParams("token",BusinessSPUtil.getInstance(activity).loginToken)
            .build()
            .execute(object : ResponseCallback<ResultData<OrderInfo>>() {
                override fun onResponse(response: ResultData<OrderInfo>, id: Int) {
                    if (view == null) return
                    if (!response.error) {
                        if(response.code == 1){
                            var temp = response.data
                            if(temp != null){
                                // goodLists now holds the response's list, so later loadMore calls
                                // append to that list.
                                goodLists = temp.list.data
                                mPageIndex = temp.list.current_page
                                mLastPage = temp.list.last_page
                                // The nodata image replaces the list only when the returned list
                                // is empty.
                                if(goodLists.isNotEmpty()){
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                                }else{
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                                }
                            }
                        }
                    }
                    // Called whatever the response, so an error keeps the last rows on screen and
                    // the spinner is always stopped.
                    mSuccessAdapter?.refresh(goodLists)
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                    if (view == null) return
                    Toast.makeText(activity,e.message, Toast.LENGTH_SHORT).show()
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
                }


            })
    }

    /**
     * Uses the page number onLoadMore set just before the call; a failed response or a network
     * error steps mPageIndex back so the same page can be retried.
     */
    private fun loadMore(refreshLayout: RefreshLayout) {
        val postFormBuilder = OkHttpUtils
            .post()
            .url("https://test.example/index.php?s=/api/zero.order/lists")
            .addParams("wxapp_id","10001")
            .addParams("timestamp", System.currentTimeMillis().toString())
            .addParams("status","2")
            .addParams("page",mPageIndex.toString())
        postFormBuilder.addParams("token",BusinessSPUtil.getInstance(activity).loginToken)
            .build()
            .execute(object : ResponseCallback<ResultData<OrderInfo>>() {
                override fun onResponse(response: ResultData<OrderInfo>, id: Int) {
                    if (view == null) return
                    refreshLayout.finishLoadMore(true)
                    if (!response.error) {
                        if(response.code == 1){
                            var temp = response.data
                            if(temp != null){
                                if(goodLists.isNotEmpty()){
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                                }else{
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                                }
                                // The adapter and goodLists receive the same rows in the same
                                // order.
                                mSuccessAdapter?.loadMore(temp!!.list.data)
                                goodLists.addAll(temp!!.list.data)
                            }
                        }
                    }
                    // A failed page is asked for again by the next load-more.
                    if (response.error || response.code != 1) mPageIndex--
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishLoadMore()
                }
                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                    if (view == null) return
                    refreshLayout.finishLoadMore(false)
                    // Reverses the raise made in onLoadMore, so a failure at page 3 leaves the
                    // index at 2 and the next pull-up asks for page 3 again.
                    mPageIndex--
                    Toast.makeText(activity,e.message, Toast.LENGTH_SHORT).show()
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
                }
            })
    }

}
