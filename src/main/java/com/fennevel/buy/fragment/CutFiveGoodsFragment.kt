/*
 * Shows a paged list of goods for one category, fetched by POST from a remote list endpoint with
 * the stored login token. getZeroGoods loads page 1 on every resume and pull-to-refresh, replacing
 * goodLists and recording the server's current and last page numbers. loadMore fetches the
 * following page when the pull-up listener finds pages left, appending to both the adapter and
 * goodLists. The category arrives through EventBus and only takes effect on the next request. Item
 * taps read the good's id from goodLists by row position, so goodLists must stay in step with the
 * adapter's rows.
 */
package com.fennevel.buy.fragment

import android.text.TextUtils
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
import com.fennevel.buy.entity.EventData
import com.fennevel.buy.entity.GoodInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhy.http.okhttp.OkHttpUtils

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CutFiveGoodsFragment : BaseFragment(){
    private var mGoodAdapter: CutGoodsAdapter?= null
    private val catogeryIds: LinkedHashSet<String> = LinkedHashSet()
    /**
     * Page last requested or loaded: set from the server's current_page on refresh, raised before
     * each load-more request and lowered again when that request fails.
     */
    private var mPageIndex = 0
    /**
     * Sent as category_id on every request; replaced by CATOGERY_ID events.
     */
    private var catogeryId: String? = "7"
    /**
     * Last page number reported by the server; stays 0 until a refresh succeeds, so load-more does
     * nothing before then.
     */
    private var mLastPage = 0
    /**
     * Source for item clicks, which index it by adapter position.
     */
    private var goodLists: MutableList<GoodInfo.Good> = ArrayList()


    override fun initData() {
        super.initData()


    }

    /**
     * Reloading here resets the list to page 1 whenever the fragment returns to the foreground,
     * also picking up any category changed while it was away.
     */
    override fun onResume() {
        super.onResume()
        getZeroGoods(catogeryId)
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_cut
    }

    override fun initUI() {
        super.initUI()
        // EventBus throws if the same subscriber registers twice, and initUI can run again when
        // the view is recreated.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

        // Starts empty; the first getZeroGoods response fills it.
        mGoodAdapter = CutGoodsAdapter(mContext, ArrayList<GoodInfo.Good>())
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).adapter = mGoodAdapter
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).layoutManager = (LinearLayoutManager(context))

        // The no-data image stays hidden until a response reports an empty list.
        requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                // Example: after a refresh with current_page 1 and last_page 3, pull-ups request
                // pages 2 and 3, and the third pull-up only stops the indicator.
                if (mPageIndex < mLastPage) {
                    mPageIndex++
                    loadMore(catogeryId, refreshLayout)
                } else {
                    // Without a request, the indicator has to be stopped here or it keeps
                    // spinning.
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).finishLoadMore()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getZeroGoods(catogeryId)
            }

        })


        mGoodAdapter?.setOnItemClickListener(object : SmartViewHolder.OnItemClickListener{
            override fun onItemClick(itemView: View, position: Int) {
                    // Position indexes goodLists, which is why loadMore appends to it as well as
                    // to the adapter.
                    ARouter.getInstance()
                        .build("/app/Detail")
                        .withString("goods_id",goodLists[position].goods_id)
                        .navigation()
            }
        })
    }
    /**
     * Only stores the new category; nothing is fetched until the next resume or refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventData) {
        if (TextUtils.equals("CATOGERY_ID", event.eventKey)) {
            catogeryId =  event.data
        }
    }

    /**
     * Always asks for page 1, so on success the list is replaced rather than extended.
     */
    fun getZeroGoods(catogeryId: String?){

        OkHttpUtils.post()
            .url("https://zero.test.example/index.php?s=/api/zero.goods/lists")
            .addParams("wxapp_id", "10001")
            .addParams("timestamp", System.currentTimeMillis().toString() + "")
            .addParams("token", BusinessSPUtil.getInstance(activity).loginToken)
            .addParams("page",  "1")
            .addParams("category_id", catogeryId)
            .build()
            .execute(object : ResponseCallback<ResultData<GoodInfo>>() {
                override fun onResponse(response: ResultData<GoodInfo>, id: Int) {
                    // The view can be destroyed before the reply arrives, and requireView would
                    // then throw.
                    if (view == null) return

                    if (!response.error) {
                        // Code 1 means success; any other code leaves goodLists and the page
                        // numbers as they were.
                        when (response.code) {
                            1 -> if (response.data != null) {
                                // goodLists becomes the server's list itself, and later loadMore
                                // calls add to that same list.
                                goodLists = response.data!!.list.data
                                mPageIndex = response.data!!.list.current_page
                                mLastPage = response.data!!.list.last_page
                                if (!goodLists.isNullOrEmpty()) {
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                                }
                            }
                            else -> {
                            }
                        }
                    }

                    // Runs for every reply, error or not, so the refresh indicator always stops
                    // and the adapter shows the current goodLists.
                    mGoodAdapter?.refresh(goodLists)
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
                }

                // Page numbers are untouched on failure because a refresh did not change them
                // before sending.
                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                    if (view == null) return
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT)
                        .show()
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
                }
            })
    }

    /**
     * The caller has already raised mPageIndex, so the page sent here is the next one.
     */
    fun loadMore(catogeryId: String?, refreshLayout: RefreshLayout){

        OkHttpUtils.post()
            .url("https://zero.test.example/index.php?s=/api/zero.goods/lists")
            .addParams("wxapp_id", "10001")
            .addParams("timestamp", System.currentTimeMillis().toString() + "")
            .addParams("token", BusinessSPUtil.getInstance(activity).loginToken)
            .addParams("category_id", catogeryId)
            .addParams("page", mPageIndex.toString())
            .build()
            .execute(object : ResponseCallback<ResultData<GoodInfo>>() {
                override fun onResponse(response: ResultData<GoodInfo>, id: Int) {
                    if (view == null) return

                    // Stops the indicator as a success before the body is checked; the later
                    // finishLoadMore after the success check runs for every reply.
                    refreshLayout.finishLoadMore(true)
                    if (!response.error) {
                        when (response.code) {
                            1 -> if (response.data != null) {
                                if (!goodLists.isNullOrEmpty()) {
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                                }
                                // Adding the page to both the adapter and goodLists keeps click
                                // positions pointing at the right goods.
                                mGoodAdapter?.loadMore(response.data!!.list.data)
                                goodLists.addAll(response.data!!.list.data)
                            }
                            else -> {

                            }
                        }
                    }
                    // A failed page is asked for again by the next load-more.
                    if (response.error || response.code != 1) mPageIndex--
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).finishLoadMore()
                }

                // Lowering mPageIndex undoes the caller's increment, so the next pull-up asks for
                // the same page again.
                override fun onError(call: Call, e: Exception, id: Int) {
                    super.onError(call, e, id)
                    if (view == null) return
                    refreshLayout.finishLoadMore(false)
                    mPageIndex--
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT)
                        .show()
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
                }
            })
    }
    /**
     * Runs before the view is torn down so no timer touches a destroyed view.
     */
    override fun onDestroyView() {
        // The adapter's timers write to this view, so they stop with it.
        mGoodAdapter?.removeTimer()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unregistering pairs with the registration in initUI; events arriving after onDestroyView
        // only set catogeryId.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
