/*
 * Shows the user's withdrawal accounts in a full-width window and lets them pick one, make one the
 * default or delete one. initView wires the close and add buttons and the swipeable list, then
 * asks for the account list through TcpRequestHelper. Answers arrive later through the MsgService
 * callbacks ResWithData and ResNoData, which act only on responses aimed at TAG. setDefault and
 * delete store the tapped entry in choseData before sending their request, because the
 * acknowledgement handlers read it. The default account is copied into SPCommonUtils, and the
 * picked account is reported to GameUtil's addNewAccountListener.
 */
package com.code.popchat.activity.wallet

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import batprotobuf.Game

import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.bean.ChooseAccountBean
import com.code.popchat.billing.utils.MaxHeightRecyclerView
import com.code.popchat.holder.ChooseAccountHolder
import com.code.popchat.service.MsgService
import com.code.popchat.utils.GameUtil
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.view.SwipeItemLayout
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

class ChooseAccountActivity : MvpActivity(), MsgService.ResDataListener, ChooseAccountHolder.RightItemOnClick {
    companion object {
        const val TAG = "ChooseAccountActivity"
    }

    private var adapter: RecyclerArrayAdapter<ChooseAccountBean>? = null
    /**
     * Each OnCreateViewHolder call overwrites this, so it holds only the last holder created, and
     * onDestroy calls closeRightItemOnClick on that one alone.
     */
    var chooseAccountHolder: ChooseAccountHolder? = null
    /**
     * Set by setDefault, by delete and by the delete handler's promotion step. The acknowledgement
     * handlers dereference it with !!, so it must be set before the matching response arrives.
     */
    private var choseData: ChooseAccountBean? = null
    /**
     * Backing list for the adapter. The handlers change entries here first and then push the list
     * into the adapter.
     */
    private var dataLists: ArrayList<ChooseAccountBean> = arrayListOf()
    /**
     * Account string passed in by the caller. List entries whose account equals it start out
     * selected.
     */
    private var choseAddress = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_choose_account)
        // Registered under TAG. onDestroy removes it with the same key.
        MsgService.setDataListener(this, TAG)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        val wm = windowManager
        val d: Display = wm.getDefaultDisplay()
        val attrs: WindowManager.LayoutParams = getWindow().getAttributes()

        val point = Point()
        d.getSize(point)
        // dialog spans the full screen width
        attrs.width = point.x
        getWindow().setAttributes(attrs)
        initView()
    }

    private fun initView() {
        // The caller must supply the "choseAccount" extra, or this throws.
        choseAddress = intent.getStringExtra("choseAccount")!!
        // In Android, setting even a null listener marks the view clickable, so taps inside the
        // panel are consumed rather than passed to views beneath it.
        findViewById<LinearLayout>(R.id.main_ll).setOnClickListener(null)
        findViewById<LinearLayout>(R.id.close_ll).setOnClickListener {
            AppManager.getAppManager().finishActivity()
        }
        findViewById<ImageView>(R.id.close_dialog).setOnClickListener {
            AppManager.getAppManager().finishActivity()
        }
        // Opens AddPayAccountActivity with from=0 and finishes this screen, so it does not stay
        // open behind the new one.
        findViewById<LinearLayout>(R.id.add_address_ll).setOnClickListener {
            val i = Intent(this, AddPayAccountActivity::class.java)
            i.putExtra("from", 0)
            AppManager.getAppManager().simpleStartActivity(this, i)
            AppManager.getAppManager().finishActivity()
        }
        adapter = object : RecyclerArrayAdapter<ChooseAccountBean>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                chooseAccountHolder = ChooseAccountHolder(parent, this@ChooseAccountActivity)
                chooseAccountHolder?.setRightItemOnClick(this@ChooseAccountActivity)
                return chooseAccountHolder!!
            }
        }
        val layoutManager = LinearLayoutManager(this)
        findViewById<MaxHeightRecyclerView>(R.id.default_list).layoutManager = layoutManager
        findViewById<MaxHeightRecyclerView>(R.id.default_list).adapter = adapter
        findViewById<MaxHeightRecyclerView>(R.id.default_list).addOnItemTouchListener(
            SwipeItemLayout.OnSwipeItemTouchListener(
                this
            )
        )
        // The reply comes back asynchronously in ResWithData.
        getData()
    }

    private fun getData() {
        TcpRequestHelper.getInstance().getAccountList()
    }

    private fun doSomeTest() {
        val bean = ChooseAccountBean()
        bean.accountId = 1
        bean.address = "test@mail.example"
        bean.isSelect = true
        bean.isDefault = true
        dataLists.add(bean)
        adapter?.addAll(dataLists)
        adapter?.notifyDataSetChanged()
    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        // Runs on the UI thread because it changes dataLists and the adapter.
        runOnUiThread {
            if ("$targetImpl".contains(TAG)
            ) {
                if (state == "a7778c5e") {
                    // The else branch smart-casts data, so the rest of the block can read
                    // data.lstList as the list acknowledgement.
                    if (data == null) {
                        throw NullPointerException("null cannot be cast to non-null type batprotobuf.Game.get_withdraw_account_list_ack")
                    } else {
                        data as Game.get_withdraw_account_list_ack
                    }
                    LogUtil.d(TAG, "CRC_GET_WITHDRAW_ACCOUNT_LIST_ACK list:$data")
                    for (withdrawAccount in data.lstList) {
                        val accountId = withdrawAccount.accountId
                        val accountStr = withdrawAccount.account
                        val accountType = withdrawAccount.accountType
                        val isDefault = withdrawAccount.defaltAccount

                        val bean = ChooseAccountBean()
                        bean.accountId = accountId
                        bean.isDefault = isDefault
                        // Selection is matched on the account string, not the id. If choseAddress
                        // is "a" and an entry's account is "a", that entry starts selected.
                        if (withdrawAccount.account == choseAddress) {
                            bean.isSelect = true
                        }
                        // The server's default entry is copied into shared preferences as the
                        // current pay name and account.
                        if (isDefault) {
                            SPCommonUtils.getInstance().setPayName(accountStr)
                            SPCommonUtils.getInstance().setPayAccount(accountId)
                        }
                        bean.address = accountStr
                        dataLists.add(bean)
                    }
                    adapter?.addAll(dataLists)
                    adapter?.notifyDataSetChanged()
                    // Each selected entry is reported to the listener in list order.
                    for (bean in dataLists) {
                        if (bean.isSelect) {
                            GameUtil.getInstance()?.addNewAccountListener?.addAccount(
                                bean.address, bean.accountId
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles acknowledgements that carry no payload: the first branch follows delete and the
     * second follows setDefault.
     */
    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
        runOnUiThread {
            if ("$targetImpl".contains(TAG)) {
                if (state == "a7778c5a") {
                    LogUtil.d(TAG, "CRC_DEL_WITHDRAW_ACCOUNT_ACK")
                    var needSetDefault = false
                    var needSetSelect = false
                    // Sizes are checked before the removal, so size > 1 means at least one entry
                    // remains. With three entries, deleting the default leaves two, and the last
                    // of those is promoted.
                    if (choseData!!.isDefault) {
                        needSetDefault = dataLists.size > 1
                        SPCommonUtils.getInstance().setPayAccount(0)
                        SPCommonUtils.getInstance().setPayName("")
                    }
                    if (choseData!!.isSelect) {
                        needSetSelect = dataLists.size > 1
                        // The listener is told there is no selection before any replacement is
                        // chosen below.
                        GameUtil.getInstance()?.addNewAccountListener?.addAccount("", 0)
                    }
                    dataLists.remove(choseData!!)
                    if (needSetDefault) {
                        val bean = dataLists[dataLists.size - 1]
                        bean.isDefault = true
                        // choseData moves to the promoted entry, so the set-default
                        // acknowledgement that follows stores this entry's id and name.
                        choseData = bean
                        TcpRequestHelper.getInstance().setDefaultAccount(bean.accountId)
                    }

                    if (needSetSelect) {
                        // The last remaining entry takes the selection and is reported to the
                        // listener.
                        val bean = dataLists[dataLists.size - 1]
                        bean.isSelect = true
                        GameUtil.getInstance()?.addNewAccountListener?.addAccount(
                            bean.address, bean.accountId
                        )
                    }
                    // The adapter is cleared and refilled from dataLists so the deleted row
                    // disappears.
                    adapter?.clear()
                    adapter?.addAll(dataLists)
                    adapter?.notifyDataSetChanged()
                } else if (state == "a7778c5c") {
                    LogUtil.d(TAG, "CRC_SET_DEFALT_WITHDRAW_ACCOUNT_ACK")
                    SPCommonUtils.getInstance().setPayAccount(choseData!!.accountId)
                    SPCommonUtils.getInstance().setPayName(choseData!!.address)
                    adapter?.clear()
                    // Marks every entry with the chosen id as default and clears the flag on all
                    // others. For example, with ids 1 (default) and 2 and choseData id 2, entry 2
                    // becomes default and entry 1 loses the flag.
                    for (bean in dataLists) {
                        if (bean.accountId == choseData!!.accountId) {
                            bean.isDefault = true
                        }
                        if (bean.isDefault) {
                            if (bean.accountId != choseData!!.accountId) {
                                bean.isDefault = false
                            }
                        }
                    }
                    adapter?.addAll(dataLists)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        chooseAccountHolder?.closeRightItemOnClick()
        MsgService.closeListener(TAG)
    }

    /**
     * choseData must be stored before the request, because the acknowledgement branch in ResNoData
     * reads it.
     */
    override fun setDefault(data: ChooseAccountBean?) {
        choseData = data
        TcpRequestHelper.getInstance().setDefaultAccount(data!!.accountId)
    }

    /**
     * Changes only local state and sends no server request. It leaves one selected entry per
     * matching id and reports it to the listener.
     */
    override fun choose(data: ChooseAccountBean?) {
        for (bean in dataLists) {
            if (data?.accountId == bean.accountId) {
                bean.isSelect = true
                GameUtil.getInstance()?.addNewAccountListener?.addAccount(
                    bean.address, bean.accountId
                )
            } else {
                bean.isSelect = false
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * choseData is stored first, because the delete acknowledgement uses it to decide which entry
     * to remove and whether to move the default or the selection.
     */
    override fun delete(data: ChooseAccountBean?) {
        choseData = data
        TcpRequestHelper.getInstance().deleteWithdrawAccount(data!!.accountId)
    }
}
