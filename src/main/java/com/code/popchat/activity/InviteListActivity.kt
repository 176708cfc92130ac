/*
 * Shows a paged list of invited users that is filled through the message service. Pull-to-refresh
 * and load-more both call getInviteUserList, which sends a page request through TcpRequestHelper.
 * The reply arrives later in ResWithData under state "a8000035" and is moved to the UI thread.
 * createData then turns the records into InviteUserBean rows, appends them, and uses the page size
 * to decide whether more pages exist. The request path and the reply path share page and mIsMore,
 * so page only advances after a reply has arrived.
 */
package com.code.popchat.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import batprotobuf.Invite

import com.code.library.utils.DialogUtils
import com.code.library.utils.LogUtil
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.billing.utils.InviteUserBean
import com.code.popchat.billing.utils.InviteUserHolder
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_invite_list.*

class InviteListActivity : MvpActivity(), MsgService.ResDataListener {
    // Built in initView; it is nullable, so every use is guarded.
    private var adapter: RecyclerArrayAdapter<InviteUserBean>? = null
    // Holds every bean received since the last refresh, in the same order as the adapter, so its
    // size before appending marks where the new page starts.
    private val mDataList= ArrayList<InviteUserBean>()
    // False once a short page has arrived; after that, load-more sends no request and only closes
    // the indicators.
    private var mIsMore = true
    // Next page number to request; it starts at 1, refresh resets it, and it increments only after
    // a full page of 20.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_list)
        // Registered before any request goes out so that replies reach ResWithData; onDestroy
        // removes it again by the same TAG.
        MsgService.setDataListener(this, TAG)
        immersive()
        initView()
        back_iv.setOnClickListener {
            finish()
        }
    }

    private fun initView(){
        adapter = object : RecyclerArrayAdapter<InviteUserBean>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                return InviteUserHolder(parent,this@InviteListActivity)
            }
        }
        val manager = LinearLayoutManager(this)
        recycler.layoutManager = manager
        recycler.adapter = adapter

        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(true)
        refresh.setEnableAutoLoadMore(true)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getInviteUserList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getInviteUserList(true)
            }
        })
    }

    // isAll true restarts from page 1 and empties the list before requesting, while false requests
    // the next page. Example: after two full pages page is 3, load-more asks for page 3, and
    // refresh drops all 40 rows and asks for page 1.
    private fun getInviteUserList(isAll: Boolean){
        if (isAll) {
            page = 1
            mIsMore = true
        }
        // On refresh mIsMore has just been set true, so a refresh always sends a request.
        if (mIsMore) {
            if (isAll) {
                mDataList.clear()
                if (adapter != null)
                    adapter!!.clear()
            }
            TcpRequestHelper.getInstance().getInviteUserList(page)
        } else {
            // With no request to wait for, the indicators are closed here so that no spinner is
            // left running.
            hideRefLoad(true)
        }
    }

    // true re-enables load-more and clears the no-more-data footer; false disables load-more and
    // shows that footer.
    private fun canLoadMore(b: Boolean) {
        refresh.setEnableLoadMore(b)
        refresh.setNoMoreData(!b)
    }

    // Both indicators are finished because one reply handler serves refresh and load-more alike
    // and does not track which one started.
    private fun hideRefLoad(success: Boolean) {
        refresh.finishRefresh(success)     //传入false表示刷新失败
        refresh.finishLoadMore(success)
    }

    // On Lollipop and later the status bar becomes transparent and content is laid out behind it;
    // older versions fall back to the translucent status flag.
    private fun immersive(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0x00000000
            var systemUiVisibility = window.decorView.systemUiVisibility
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            systemUiVisibility =  systemUiVisibility or flags
            window.decorView.systemUiVisibility = systemUiVisibility
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
    }


    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
    }

    // Views are touched only inside runOnUiThread. The loading dialog is dismissed for every
    // state, but only "a8000035" updates the list.
    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread {
            DialogUtils.getInstence().dismiss()
            if (state == "a8000035"){
                // The cast relies on this state always carrying an Invite_record_ack.
                val invite_record_ack = data as Invite.Invite_record_ack

                val listList = invite_record_ack.listList
                createData(listList)

            }
        }
    }

    private fun createData(listList: List<Invite.Invite_record_info>) {
        val size = listList.size
        LogUtil.d(TAG,"createData listList size:$size")
        // Example: with 20 rows already held and 20 new, subList(20, 40) passes only the new page
        // to the adapter.
        val start = mDataList.size
        for (s in listList) {
            val userBean = InviteUserBean()
            userBean.avatar = s.avatar
            userBean.inviteTime = s.inviteTime
            userBean.nickname = s.nickName
            userBean.uid = s.uid
            mDataList.add(userBean)
        }
        // only the page just received goes to the adapter, earlier pages are already in it
        adapter?.addAll(mDataList.subList(start, mDataList.size))
        adapter?.notifyDataSetChanged()
        hideRefLoad(true)

        // 20 is taken as the page size. A page of 20 moves page to the next number and keeps
        // load-more on, while 7 ends paging. A total that is an exact multiple of 20 costs one
        // further request that returns 0.
        if (size == 20) {
            mIsMore = true
            page++
            canLoadMore(true)
        } else {
            mIsMore = false
            canLoadMore(false)
        }
        // Empty is judged from all rows in the adapter, so an empty later page keeps earlier rows
        // visible. A null adapter gives null, which is not 0, so it does not count as empty.
        val isEmpty = adapter?.allData?.size == 0

        if (isEmpty) {
            llEmpty.visibility = View.VISIBLE
            recycler.visibility = View.GONE
        } else {
            llEmpty.visibility = View.GONE
            recycler.visibility = View.VISIBLE
        }

    }


    companion object{
        const val TAG = "InviteListActivity"
    }
}
