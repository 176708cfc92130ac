/*
 * Shows a paged list of receipt and payment records that are requested through TcpRequestHelper
 * and come back asynchronously to the MsgService listener this activity registers under TAG.
 * Pull-to-refresh and load-more both go through getModelList. On refresh it resets paging;
 * otherwise it asks for the next page at offset mSkip. Replies reach ResWithData on the UI thread,
 * where createData or createBeanData turns them into ReceiptsAndPayments models, adds them to
 * mDataList and reloads the adapter. A page of exactly 20 records moves the offset forward and
 * keeps load-more on, and any shorter page ends paging.
 */
package com.code.popchat.billing.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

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

/**
 * Function: 收支明细详情
 */
class ReceiptsPaymentsDetailsActivity : MvpActivity(), MsgService.ResDataListener {

    // Built in initView, so every call goes through ?. to handle the null case.
    private var adapter: RecyclerArrayAdapter<ReceiptsAndPayments>? = null
    // Offset sent with each request: reset to 0 on refresh and raised by the page length after
    // each full page.
    private var mSkip = 0
    /** 是否有更多 */
    private var mIsMore = true
    // Holds the models from all pages so far, and each reply refills the adapter from this whole
    // list, so it has to be cleared on refresh or old rows would come back.
    private val mDataList = ArrayList<ReceiptsAndPayments>()

    /** 注册TCP监听 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipts_payments_details)
        immersive()
        // Registered before initData so the listener is in place when the reply to the first auto
        // refresh arrives.
        MsgService.setDataListener(this, TAG)
        initView()
        initData()
    }

    /** 获取数据 */
    fun initData() {
        // Starts the refresh animation, which fires onRefresh and so calls getModelList(true) for
        // the first page.
        refresh.autoRefresh()
    }

    /** 初始化 */
    fun initView() {
        adapter = object : RecyclerArrayAdapter<ReceiptsAndPayments>(this@ReceiptsPaymentsDetailsActivity) {
            override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
                return ReceiptsAndPaymentsHolder(parent, this@ReceiptsPaymentsDetailsActivity)
            }
        }

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(true)
        refresh.setEnableAutoLoadMore(true)
        // Refresh passes true to restart from offset 0, and load-more passes false to continue
        // from mSkip.
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) = getModelList(true)
            override fun onLoadMore(refreshLayout: RefreshLayout) = getModelList(false)
        })
        iv_back.setOnClickListener {
            AppManager.getAppManager().simpleFinishActivity(this@ReceiptsPaymentsDetailsActivity)
        }
    }

    // Example: after two full pages mSkip is 40, and a refresh sets it back to 0 with mIsMore
    // true, so a request is always sent; a load-more after a short page sends nothing.
    private fun getModelList(isAll: Boolean) {
        if (isAll) {
            mSkip = 0
            mIsMore = true
        }
        if (mIsMore) {
            if (isAll) {
                // The list and adapter are emptied only when a reload request is about to go out.
                mDataList.clear()
                adapter?.clear()
            }
            TcpRequestHelper.getInstance().getGoldHistory(mSkip)
        } else {
            // No further pages, so the spinners are closed with a success flag and no request is
            // made.
            hideRefLoad(true)
        }
    }

    /** 设置列表[盻币信息] */
    private fun createData(listList: List<Charge.order>) {
        val length = listList.size
        LogUtil.d(TAG, "createData listList size:$length")
        for (i in listList.indices) {
            val data = listList[i]
            val model = ReceiptsAndPayments()
            model.gold = data.diamond
            model.add = data.add
            model.time = data.createAt
            model.status = data.status
            model.orderId = data.orderId
            model.waterId = data.thirdNo
            model.longOrderId = data.longOrderId
            model.goldCate = data.diamondCate
            model.description = data.description
            model.type = DIAMOND
            model.gameId = data.gameId
            model.gameName = data.gameName
            mDataList.add(model)
        }
        adapter?.clear()
        adapter?.addAll(mDataList)
        adapter?.notifyDataSetChanged()
        // Example: a first page of 20 sets mSkip to 20 and keeps load-more on; a following page of
        // 7 sets mIsMore false, leaves mSkip at 20 and shows the no-more-data footer.
        if (length == 20) {
            mIsMore = true
            mSkip += length
            canLoadMore(true)
        } else {
            mIsMore = false
            canLoadMore(false)
        }

        // Shows the empty view only when the adapter holds no rows after this page, for example
        // when the first reply has zero orders.
        if (adapter != null && adapter?.getAllData() != null && adapter?.getAllData()!!.size == 0) {
            llEmpty.visibility = View.VISIBLE
            recycler.visibility = View.GONE
        } else {
            llEmpty.visibility = View.GONE
            recycler.visibility = View.VISIBLE
        }
    }

    /** 沉浸式 */
    private fun immersive() {
        // 沉浸式状态栏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the status bar transparent and lets the layout draw beneath it.
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            // Both flags are added to the current visibility bits, so flags that are already set
            // are kept.
            val option = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            val vis = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = option or vis
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /** 设置列表[盻贝信息] */
    private fun createBeanData(listList: List<Charge.beans_order>) {
        val length = listList.size
        LogUtil.d(TAG, "createBeanData listList size:$length")
        for (i in listList.indices) {
            val data = listList[i]
            val model = ReceiptsAndPayments()
            model.bean = data.beansLong
            model.add = data.add
            model.time = data.createAt
            model.status = data.status
            model.orderId = data.orderId
            model.waterId = data.thirdNo
            model.longOrderId = data.longOrderId
            model.goldCate = data.beansCate
            model.description = data.description
            model.type = BEAN
            model.gameId = data.gameId
            model.gameName = data.gameName
            mDataList.add(model)
        }
        adapter?.clear()
        adapter?.addAll(mDataList)
        adapter?.notifyDataSetChanged()
        if (length == 20) {
            mIsMore = true
            mSkip += length
            canLoadMore(true)
        } else {
            mIsMore = false
            canLoadMore(false)
        }
    }

    // Closes whichever spinner is running, refresh or load-more, and passes state to both as the
    // success flag.
    private fun hideRefLoad(state: Boolean) {
        refresh.finishRefresh(state)
        refresh.finishLoadMore(state)
    }

    // When b is false, load-more is switched off and the footer is put into its no-more-data
    // state.
    private fun canLoadMore(b: Boolean) {
        refresh.setEnableLoadMore(b)
        refresh.setNoMoreData(!b)
    }

    override fun Error(state: Int, error: String, targetImpl: Any?) {
        runOnUiThread {
            // The shared listener can receive replies meant for other screens, so only those whose
            // targetImpl text contains TAG are handled here.
            if (targetImpl.toString().contains(TAG)) {
                hideRefLoad(false)
                ToastShow(error)
            }
        }
    }

    override fun ResNoData(state: String, flag: Boolean, targetImpl: Any?) {}

    override fun ResWithData(state: String, data: Any?, targetImpl: Any?) {
        runOnUiThread {
            if (targetImpl.toString().contains(TAG)) {
                // The state code picks the converter. The cast is unchecked, so the payload has to
                // match the code, and codes other than these two are ignored.
                if (state == "a7778c4e") {
                    hideRefLoad(true)
                    createBeanData(data as List<Charge.beans_order>)
                } else if (state == "a7778c42") {
                    hideRefLoad(true)
                    createData(data as List<Charge.order>)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener that onCreate registered under the same TAG.
        MsgService.closeListener(TAG)
    }

    // TAG serves both as the listener key and as the reply filter, and DIAMOND or BEAN is stored
    // in model.type to mark which kind of record a row holds.
    companion object {
        const val TAG = "ReceiptsPaymentsDetailsActivity"
        /** 盻币 */
        const val DIAMOND = 1
        /** 盻贝 */
        const val BEAN = 2
    }
}
