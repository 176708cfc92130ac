/*
 * Shows a paged list of charge records. Pulling to refresh or scrolling to the end asks
 * TcpRequestHelper for a page starting at mSkip, and the answer arrives later through the
 * MsgService listener callbacks, not as a return value. Each page of Charge.order or
 * Charge.beans_order records becomes ReceiptsAndPayments rows tagged DIAMOND or BEAN. These rows
 * are appended to mDataList and shown by rebuilding the adapter from it. mSkip and mIsMore carry
 * paging state between requests and are reset by a refresh, while the listener lives from onCreate
 * to onDestroy.
 */
package com.code.popchat.activity.wallet

import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import batprotobuf.Charge

import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.billing.utils.ReceiptsAndPayments
import com.code.popchat.billing.utils.ReceiptsAndPaymentsHolder
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_receipts_payments_details.*

class ReceiptsPaymentsDetailsActivity : MvpActivity(), MsgService.ResDataListener {

    private var adapter: RecyclerArrayAdapter<ReceiptsAndPayments>? = null
    // Offset sent with the next page request; it grows by the page size only when a full page of
    // 20 arrives.
    private var mSkip = 0
    // Holds every row loaded since the last refresh; each response refills the adapter from this
    // whole list.
    private val mDataList = ArrayList<ReceiptsAndPayments>()
    // Becomes false once a page comes back short; after that, load-more sends no request until a
    // refresh sets it back to true.
    private var mIsMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipts_payments_details)
        // Registered before initData so the reply to the first automatic refresh has a listener to
        // reach; TAG is also what ResWithData and Error match against.
        MsgService.setDataListener(this, TAG)
        initView()
        initData()
    }
    fun initData() {
        // Starts the layout's refresh, which calls onRefresh below and so loads the first page.
        refresh.autoRefresh()
    }

    fun initView() {
        tv_title.text = resources.getString(R.string.bean_history)
        adapter = object : RecyclerArrayAdapter<ReceiptsAndPayments>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return ReceiptsAndPaymentsHolder(parent, this@ReceiptsPaymentsDetailsActivity)
            }
        }
        val manager = LinearLayoutManager(this)
        recycler.layoutManager = manager
        recycler.adapter = adapter
        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(true)
        refresh.setEnableAutoLoadMore(true)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getModelList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getModelList(true)
            }
        })
        iv_back.setOnClickListener {
            AppManager.getAppManager().simpleFinishActivity(this)
        }
    }

    private fun getModelList(isAll: Boolean) {
        LogUtil.d(TAG, "getModelList isAll:$isAll skip:$mSkip isMore:$mIsMore ")
        // A refresh restarts paging at offset 0 and allows more loads again, even after a short
        // page ended the list.
        if(isAll) {
            mSkip = 0
            mIsMore = true
        }
        if(mIsMore) {
            if(isAll) {
                // Old rows are dropped only on a refresh, so a load-more keeps them and appends
                // the new page.
                mDataList.clear()
                adapter?.clear()
            }
            // The result comes back later through ResWithData or Error, not from this call.
            TcpRequestHelper.getInstance().getBeanList(mSkip)
        }else {
            // With nothing left to load, the indicator is stopped here because no request was sent
            // that could stop it.
            hideRefLoad(true)
        }
    }

    private fun createData(listList: List<Charge.order>) {
        val size = listList.size
        LogUtil.d(TAG , "createData listList size:$size")
        for(o: Charge.order in listList) {
            val receiptsAndPayments = ReceiptsAndPayments()
            receiptsAndPayments.gold = o.diamond
            receiptsAndPayments.add = o.add
            receiptsAndPayments.time = o.createAt
            receiptsAndPayments.status = o.status
            receiptsAndPayments.orderId = o.orderId
            receiptsAndPayments.waterId = o.thirdNo
            receiptsAndPayments.longOrderId = o.longOrderId
            receiptsAndPayments.goldCate = o.diamondCate
            receiptsAndPayments.description = o.description
            receiptsAndPayments.type = DIAMOND
            receiptsAndPayments.gameId = o.gameId
            receiptsAndPayments.gameName = o.gameName
            mDataList.add(receiptsAndPayments)
        }

        // The adapter is rebuilt from the whole accumulated list rather than given only the new
        // page.
        adapter?.clear()
        adapter?.addAll(mDataList)
        adapter?.notifyDataSetChanged()

        // A full page of 20 means more entries may follow
        if(size == 20) {
            mIsMore = true
            mSkip += size
            canLoadMore(true)
        }else {
            mIsMore = false
            canLoadMore(false)
        }
    }

    private fun createBeanData(listList: List<Charge.beans_order>) {
        val size = listList.size
        LogUtil.d(TAG , "createBeanData listList size:$size")
        for(o: Charge.beans_order in listList) {
            val receiptsAndPayments = ReceiptsAndPayments()
            // Bean records fill bean instead of gold, and their category goes into the same
            // goldCate field.
            receiptsAndPayments.bean = o.beansLong
            receiptsAndPayments.add = o.add
            receiptsAndPayments.time = o.createAt
            receiptsAndPayments.status = o.status
            receiptsAndPayments.orderId = o.orderId
            receiptsAndPayments.waterId = o.thirdNo
            receiptsAndPayments.longOrderId = o.longOrderId
            receiptsAndPayments.goldCate = o.beansCate
            receiptsAndPayments.description = o.description
            receiptsAndPayments.type = BEAN
            receiptsAndPayments.gameId = o.gameId
            receiptsAndPayments.gameName = o.gameName
            mDataList.add(receiptsAndPayments)
        }

        adapter?.clear()
        adapter?.addAll(mDataList)
        adapter?.notifyDataSetChanged()
        // Same paging rule as createData: a first page of 20 moves mSkip from 0 to 20 and keeps
        // loading on, and a next page of 7 leaves mSkip at 20 and stops further loads.
        if(size == 20) {
            mIsMore = true
            mSkip += size
            canLoadMore(true)
        }else {
            mIsMore = false
            canLoadMore(false)
        }
    }

    private fun hideRefLoad(success: Boolean) {
        // Both are finished because this one helper ends whichever of pull-to-refresh or load-more
        // is running.
        refresh.finishRefresh(success)
        refresh.finishLoadMore(success)
    }

    private fun canLoadMore(b: Boolean) {
        refresh.setEnableLoadMore(b)
        // The inverse flag puts the layout into its no-more-data state exactly when load-more is
        // turned off.
        refresh.setNoMoreData(!b)
    }
    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        // Views and list state are changed below, so handling runs on the UI thread.
        runOnUiThread{
            // Only replies whose target's string form contains this TAG are handled; replies meant
            // for other listeners are ignored.
            if (targetImpl.toString().contains(TAG)) {
                // The state code decides which record type the data list is cast to and which
                // builder handles it; other codes are ignored.
                if (state == "a7778c42") {
                    hideRefLoad(true)
                    createData(data as List<Charge.order>)
                }else if(state == "a7778c4e"){
                    hideRefLoad(true)
                    createBeanData(data as List<Charge.beans_order>)
                }
            }
        }
    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {

    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {
        runOnUiThread {
            if (targetImpl.toString().contains(TAG)) {
                // A failed request ends the running refresh or load-more as unsuccessful and shows
                // the error text as a toast.
                hideRefLoad(false)
                ToastShow(error)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in onCreate, using the same TAG.
        MsgService.closeListener(TAG)
    }

    companion object {
        const val TAG: String = "ReceiptsPaymentsDetailsActivity"
        /**
         * Type values stored on each row: DIAMOND for Charge.order records and BEAN for
         * Charge.beans_order records.
         */
        const val DIAMOND: Int = 1
        const val BEAN: Int = 2
    }
}
