/*
 * Shows a paged, pull-to-refresh list of goods for one category, loaded by POST requests to a
 * remote lists endpoint. A first-page request runs on every resume and every pull-down, and it
 * resets the paging counters from the server's answer. Each load-more request fetches the next
 * page and appends it. The fields goodLists, mPageIndex and mLastPage are shared by all these
 * callbacks, and goodLists must match the adapter's items because clicks look items up by position
 * in it. EventBus category events only swap catogeryId; the new category is used by the next
 * request.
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

class CutGoodsFragment : BaseFragment() {



    private var mGoodAdapter: CutGoodsAdapter? = null
    /**
     * Last page number reported by the server. It starts at 0, so load-more does nothing until a
     * first-page answer arrives, because 0 < 0 is false.
     */
    private var mLastPage = 0
    /**
     * Number of the last page requested. onLoadMore increments it before loadMore sends it, and a
     * failed page rolls it back.
     */
    private var mPageIndex: Int = 0
    private val catogeryIds = mutableSetOf<String>()
    /**
     * Holds the same items, in the same order, as the adapter, so a click position can index into
     * it.
     */
    private var goodLists = mutableListOf<GoodInfo.Good>()

    /**
     * Category sent with every request until a CATOGERY_ID event replaces it.
     */
    private var catogeryId: String = "2"

    override fun initData() {
        super.initData()
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back to the fragment reloads page 1 and resets
        // paging for the current category.
        getZeroGoods(catogeryId)
    }

    override fun initUI() {
        super.initUI()
        // Registration lasts until onDestroy, so this check keeps a repeated initUI on the same
        // instance from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The adapter starts empty, and getZeroGoods fills it through refresh.
        mGoodAdapter = CutGoodsAdapter(mContext, ArrayList())
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).adapter = mGoodAdapter
        requireView().findViewById<RecyclerView>(R.id.app_rv_green_channel_path).layoutManager = LinearLayoutManager(context)
        // The list is shown and the empty image hidden until a response decides otherwise.
        requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE

    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                // Example: after page 1 of 3, mPageIndex is 1 and mLastPage is 3. Two load-mores
                // then request pages 2 and 3, and a third finds 3 < 3 false.
                if (mPageIndex < mLastPage) {
                    mPageIndex++
                    loadMore(catogeryId, refreshLayout)
                } else {
                    // No page is left, so the footer stops now; a request stops it when it answers.
                    requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).finishLoadMore()
                }

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getZeroGoods(catogeryId)
            }
        })


        mGoodAdapter?.onItemClickListener = object : SmartViewHolder.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // The position indexes goodLists, not the adapter's list, so the two must stay
                // aligned.
                ARouter.getInstance().build("/app/Detail").withString("goods_id", goodLists.get(position).goods_id).navigation()
            }


        }


    }


    // The selected category is only stored here; the next load picks it up.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventData) {
        // Events with any other key are ignored.
        if (TextUtils.equals("CATOGERY_ID", event.eventKey)) {
            catogeryId = event.data
        }
    }

    fun getZeroGoods(catogeryId: String) {
        // Always requests page 1. The activity!! check throws if the fragment has no activity when
        // the call is made.
        OkHttpUtils.post().url("https://api.shop.example/index.php?s=/api/zero.goods/lists").addParams("wxapp_id", "YOUR_WXAPP_ID").addParams("timestamp", System.currentTimeMillis().toString() + "").addParams("token", BusinessSPUtil.getInstance(activity!!).loginToken).addParams("category_id", catogeryId).addParams("page", "1").build().execute(object : ResponseCallback<ResultData<GoodInfo>>() {
            override fun onResponse(response: ResultData<GoodInfo>, i: Int) {
                // A response can arrive after the view is gone, and requireView would then throw.
                if (view == null) return
                if (!response.error && response.code == 1) {
                    val data = response.data
                    if (data != null) {
                        // Replaces the list outright and takes both paging counters from this
                        // response, which discards any pages loaded earlier.
                        goodLists = data.list.data
                        mPageIndex = data.list.current_page
                        mLastPage = data.list.last_page
                        if (goodLists.isNullOrEmpty()) {
                            requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                            requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                        } else {
                            requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                            requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                        }
                    }
                }

                // This also runs when the response is an error, in which case the adapter is given
                // the unchanged goodLists.
                mGoodAdapter?.refresh(goodLists)

                // The header is stopped whatever the outcome, so the spinner never stays open.
                requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
            }

            override fun onError(call: Call, e: Exception, i: Int) {
                super.onError(call, e, i)
                if (view == null) return
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()
            }
        })
    }

    fun loadMore(catogeryId: String, refreshLayout: RefreshLayout) {
        // mPageIndex has already been advanced by onLoadMore, so this sends the next page number.
        OkHttpUtils.post().url("https://api.shop.example/index.php?s=/api/zero.goods/lists").addParams("wxapp_id", "YOUR_WXAPP_ID").addParams("timestamp", System.currentTimeMillis().toString() + "").addParams("token", BusinessSPUtil.getInstance(activity).loginToken).addParams("category_id", catogeryId).addParams("page", mPageIndex.toString() + "").build().execute(object : ResponseCallback<ResultData<GoodInfo>>() {
            override fun onResponse(response: ResultData<GoodInfo>, i: Int) {
                if (view == null) return
                refreshLayout.finishLoadMore(true)
                if (!response.error && response.code == 1) {
                    val data = response.data
                    if (data != null) {
                        // This checks goodLists before the new page is added, so the result
                        // reflects the items already shown.
                        if (goodLists.isNullOrEmpty()) {
                            requireView().findViewById<ImageView>(R.id.nodata).visibility = View.VISIBLE
                            requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.GONE
                        } else {
                            requireView().findViewById<ImageView>(R.id.nodata).visibility = View.GONE
                            requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).visibility = View.VISIBLE
                        }

                        // The adapter and goodLists get the same page in the same order, which
                        // keeps click positions valid.
                        mGoodAdapter?.loadMore(data.list.data)

                        goodLists.addAll(data.list.data)

                    }
                }
                // A failed page is asked for again by the next load-more.
                if (response.error || response.code != 1) mPageIndex--
                requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout).finishLoadMore()
            }

            override fun onError(call: Call, e: Exception, i: Int) {
                super.onError(call, e, i)
                if (view == null) return
                refreshLayout.finishLoadMore(false)
                // Rolling back the page number makes the next load-more retry the page that
                // failed.
                mPageIndex--
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                // The footer was already stopped above, and this also stops the header in case a
                // refresh is showing.
                requireView().findViewById<SmartRefreshLayout>(R.id.app_refresh_layout)?.finishRefresh()

            }
        })
    }


    override fun onDestroyView() {
        // The adapter's timers write to this view, so they stop with it.
        mGoodAdapter?.removeTimer()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Staying registered until onDestroy lets category events update catogeryId while no view
        // exists, which works because the handler touches no views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Supplies the layout that holds the refresh layout, list and empty image looked up by id in
     * this class.
     */
    override fun setLayoutId(): Int {
        return R.layout.fragment_cut
    }
}
