/*
 * Shows the current user's past orders as a paged list that is backed by the local database and
 * refreshed from the server. On create or refresh, netGetOrderList asks the server for orders
 * since the saved timestamp mLastTime. It stores each returned order in the database, tagged with
 * user and app id, and persists the server's lastTime. It then clears the list and loads the first
 * page from the database. Load-more only reads the next page from the database, with mLastTime as
 * the cursor. A network failure still reloads from the database.
 */
package com.renlara.sdk.ui.content.fragmentcontent.personalcenter

import android.view.LayoutInflater
import android.view.View

import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.common.util.SpUtils
import com.renlara.sdk.db.DBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.pay.bean.Order
import com.renlara.sdk.function.pay.bean.OrderListMsgBean
import com.renlara.sdk.function.pay.request.GetOrderListRequest
import com.renlara.sdk.ui.base.SDKFragmentDialogContent
import com.renlara.sdk.ui.base.fragmemt.SDKFragment
import com.renlara.sdk.ui.content.adapter.HistoryOrderAdapter
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.widgets.LoadMoreListView

import java.util.ArrayList

class HistoryOrderListFragment private constructor(fragmentContent: SDKFragmentDialogContent) : SDKFragment(fragmentContent) {

    private lateinit var orderListView: LoadMoreListView

    /**
     * Lazy so that the adapter is built on first use in onCreate, when context is available and
     * mRechargeHistories, declared below, is already initialised. The adapter shares that list, so
     * adding to it and calling notifyDataSetChanged updates the view.
     */
    private val mOrderListAdapter: HistoryOrderAdapter by lazy { HistoryOrderAdapter(context, mRechargeHistories) }

    private val mRechargeHistories: MutableList<Order> = ArrayList()

    private val mUserId = AccountManager.getUserId()
    /**
     * Falls back to 0 when the init config or its appId is null.
     */
    private val mAppId = InitManager.initConfigBean?.appId?.toInt() ?: 0

    /**
     * Makes the saved timestamp per user and per app, e.g. user "u1" with app 5 gives
     * "u15orderLastUpdateTime".
     */
    private val orderLastUpdateTimeKey = "${mUserId}${mAppId}orderLastUpdateTime"

    /**
     * An empty string when nothing was saved before, so the first request and query start with ""
     * as the time.
     */
    private var mLastTime: String =
        SpUtils.getString(orderLastUpdateTimeKey, "")


    companion object {
        private const val TAG = "--------HistoryOrderListFragment--------"

        @JvmStatic
        fun newInstance(
            fragmentContent: SDKFragmentDialogContent
        ): HistoryOrderListFragment {
            return HistoryOrderListFragment(fragmentContent)
        }
    }

    override fun getTitle(): String {
        return resources.getString(ResourceUtils.getStringId("txt_history_order_list"))
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(ResourceUtils.getLayoutId("cg_fragment_history_order"), null)
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        orderListView = findViewById(ResourceUtils.getId("listView"))

        orderListView.setAdapter(mOrderListAdapter)
        // Paging reads only the local database and continues from the cursor left by the previous
        // load.
        orderListView.setmOnLoadMoreListener {
            LogUtils.d("onLoadMore==============")
            getOrderListFromDBAndShow(mLastTime, false)
        }

        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        netGetOrderList()
    }

    private fun netGetOrderList() {
        LogUtils.d(TAG, "开始从服务器获取充值列表")
        GetOrderListRequest(mLastTime, mUserId, LoadingDialog(content.activity)).enqueue(object : RequestCallBack<OrderListMsgBean>() {
            override fun onSuccess(data: OrderListMsgBean?) {
                data?.let {
                    if (it.code == 200) {
                        val orderList = it.data
                        LogUtils.d(TAG, "获取历史订单成功${orderList?.size}")
                        if (orderList?.isNotEmpty() == true) {
                            orderList.forEach { order ->
                                order.userId = mUserId
                                order.appId = mAppId
                                DBManager.insertOrUpdateOrder(order)
                            }
                            // Only advanced when the server returned orders; a null lastTime
                            // becomes "".
                            mLastTime = it.lastTime ?: ""
                            SpUtils.putString(orderLastUpdateTimeKey, mLastTime)
                        }
                        // Cleared so that a refresh replaces the shown rows instead of appending
                        // to them.
                        mRechargeHistories.clear()
                        getOrderListFromDBAndShow(mLastTime, true)
                    }
                }
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("code：$code,message:$message")
                Toasts.show(Util.getErrorMessage(code, message))
                mRechargeHistories.clear()
                getOrderListFromDBAndShow(mLastTime, true)
            }
        })
    }

    /**
     * isFirst marks a fresh reload: an empty result then shows the no-data state and leaves the
     * adapter untouched. On load-more, updateLoadMoreViewText receives the page and the "no more"
     * text.
     */
    private fun getOrderListFromDBAndShow(lastTime: String, isFirst: Boolean) {
        try {
            LogUtils.d("getOrderListFromDBAndShow==lastTime $lastTime")
            val histories = DBManager.queryTenOrderByTime(mAppId, mUserId, lastTime)

            if (isFirst && histories.isEmpty()) {
                orderListView.setLoadMoreViewTextNoData()
                return
            }
            orderListView.updateLoadMoreViewText(histories, resources.getString(ResourceUtils.getStringId("txt_no_more_order")))
            mRechargeHistories.addAll(histories)
            LogUtils.d("mRecharge_History=" + mRechargeHistories.size)
            // Moves the cursor to the clientTime of the last row, so the next load-more query
            // starts after it. A null clientTime becomes "".
            if (histories.isNotEmpty()) mLastTime = histories[histories.size - 1].clientTime ?: ""
            LogUtils.d("getOrderListFromDBAndShow==mLastTime $mLastTime")
            mOrderListAdapter.notifyDataSetChanged()

        } catch (e: Exception) {
            // Any exception is only logged, and the list keeps what it already showed.
            LogUtils.e(e.message)
        }
    }
}
