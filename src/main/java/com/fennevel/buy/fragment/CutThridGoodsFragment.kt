/*
 * Shows a paged list of goods for one category in a pull-to-refresh list, with an empty-state view
 * when there are no goods. onResume and pull-to-refresh call getZeroGoods, which fetches page 1
 * and replaces goodLists. Each load-more raises mPageIndex and calls loadMore, which appends the
 * next page to both the adapter and goodLists. The current and last page numbers come from the
 * server's answer and decide whether load-more asks for more. The category arrives by EventBus and
 * is used from the next request on, and network callbacks return early once the fragment's view is
 * gone.
 */
package com.fennevel.buy.fragment

import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhy.http.okhttp.OkHttpUtils

import kotlinx.android.synthetic.main.fragment_cut.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CutThridGoodsFragment : BaseFragment() {
    private val catogeryIds = mutableSetOf<String>()
    private var mGoodAdapter: CutGoodsAdapter? = null
    private var goodLists: MutableList<GoodInfo.Good> = mutableListOf()
    /**
     * Both page numbers are set from the server's list answer; load-more asks for a page only
     * while mPageIndex is below mLastPage.
     */
    private var mPageIndex = 0 //当前页码
    private var mLastPage = 0
    /**
     * Sent as category_id with every request and replaced by onMessageEvent.
     */
    private var catogeryId = "3"

    override fun initData() {
        super.initData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 on every resume, so coming back to this screen drops the pages
        // loaded before.
        getZeroGoods(catogeryId)
    }

    override fun initUI() {
        super.initUI()
        // EventBus throws if the same object registers twice, so the guard keeps a second initUI
        // call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The adapter starts empty; getZeroGoods fills it once the first answer arrives.
        mGoodAdapter = CutGoodsAdapter(mContext, mutableListOf())
        app_rv_green_channel_path.adapter = mGoodAdapter
        app_rv_green_channel_path.layoutManager = LinearLayoutManager(context)

        nodata.visibility = View.GONE
        app_refresh_layout.visibility = View.VISIBLE
    }


    override fun initListener() {
        super.initListener()
        app_refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: after page 1 of 3, load-more asks for page 2, then page 3, and the next
                // pull only stops the footer.
                if (mPageIndex < mLastPage) {
                    mPageIndex++
                    loadMore(catogeryId, refreshLayout)
                } else {
                    // No page is left, so the footer stops now; a request stops it when it answers.
                    app_refresh_layout.finishLoadMore()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getZeroGoods(catogeryId)
            }

        })
        mGoodAdapter?.setOnItemClickListener(object : SmartViewHolder.OnItemClickListener{
            override fun onItemClick(itemView: View, position: Int) {
                // Position indexes goodLists, so goodLists must hold the adapter's items in the
                // same order; both receive page 1 and every later page together.
                ARouter.getInstance().build("/app/Detail")
                    .withString("goods_id", goodLists[position].goods_id)
                        .navigation()
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventData) {
        // Only the CATOGERY_ID key is handled, and nothing reloads here; the new category applies
        // at the next resume, refresh or load-more.
        if (TextUtils.equals("CATOGERY_ID", event.eventKey)) {
            catogeryId = event.data
        }

    }

    /**
     * Always asks for page 1, whatever mPageIndex holds.
     */
    fun getZeroGoods(catogeryId: String) {
        OkHttpUtils
            .post()
            .url("https://api.example/index.php?s=/api/zero.goods/lists")
            .addParams("wxapp_id", "10001")
            .addParams("timestamp", System.currentTimeMillis().toString() + "")
            .addParams("token", BusinessSPUtil.getInstance(activity).loginToken)
            .addParams("page", "1")
            .addParams("category_id", catogeryId)
            .build()
            .execute(object : ResponseCallback<ResultData<GoodInfo>>() {
                override fun onResponse(response: ResultData<GoodInfo>, i: Int) {
                    // The answer can arrive after the view is destroyed, and the synthetic view
                    // fields cannot be used then, so it returns first.
                    if (view == null) return
                    if (!response.error && response.code == 1) {
                        response.data?.let {
                            // Replaces the list instead of appending, so a refresh discards every
                            // page loaded before.
                            goodLists = it.list.data
                            mPageIndex = it.list.current_page
                            mLastPage = it.list.last_page
                            if (goodLists?.isEmpty() == true) {
                                nodata.visibility = View.VISIBLE
                                app_refresh_layout.visibility = View.GONE
                            } else {
                                nodata.visibility = View.GONE
                                app_refresh_layout.visibility = View.VISIBLE
                            }
                        }
                    }
                    // Runs on a failed answer too, which shows the list as it was before the
                    // request.
                    mGoodAdapter?.refresh(goodLists)
                    app_refresh_layout?.finishRefresh()
                }

                override fun onError(call: Call, e: Exception, i: Int) {
                    super.onError(call, e, i)
                    if (view == null) return
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                    app_refresh_layout?.finishRefresh()
                }
            })
    }

    /**
     * Asks for mPageIndex, which onLoadMore has already raised before calling this.
     */
    fun loadMore(catogeryId: String, refreshLayout: RefreshLayout) {
        OkHttpUtils
            .post()
            .url("https://api.example/index.php?s=/api/zero.goods/lists")
            .addParams("wxapp_id", "10001")
            .addParams("timestamp", System.currentTimeMillis().toString() + "")
            .addParams("token", BusinessSPUtil.getInstance(activity).loginToken)
            .addParams("category_id", catogeryId)
            .addParams("page", mPageIndex.toString())
            .build()
            .execute(object : ResponseCallback<ResultData<GoodInfo>>() {
                override fun onResponse(response: ResultData<GoodInfo>, i: Int) {
                    if (view == null) return
                    refreshLayout.finishLoadMore(true)
                    if (!response.error && response.code == 1) {
                        response.data?.let {
                            // This empty check looks at goodLists before the new page is appended.
                            if (goodLists?.isEmpty() == true) {
                                nodata.visibility = View.VISIBLE
                                app_refresh_layout.visibility = View.GONE
                            } else {
                                nodata.visibility = View.GONE
                                app_refresh_layout.visibility = View.VISIBLE
                            }
                            mGoodAdapter?.loadMore(it.list.data)
                            // Keeps goodLists in step with the adapter so that item clicks find
                            // the right goods.
                            goodLists?.addAll(it.list.data)
                        }
                    }
                    // A failed page is asked for again by the next load-more.
                    if (response.error || response.code != 1) mPageIndex--
                    app_refresh_layout.finishLoadMore()
                }

                override fun onError(call: Call, e: Exception, i: Int) {
                    super.onError(call, e, i)
                    if (view == null) return
                    refreshLayout.finishLoadMore(false)
                    // Steps back so that the next load-more asks for the same page again.
                    mPageIndex--
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                    app_refresh_layout?.finishRefresh()
                }
            })
    }


    override fun onDestroyView() {
        // The adapter's timers write to this view, so they stop with it.
        mGoodAdapter?.removeTimer()
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_cut
    }

}
