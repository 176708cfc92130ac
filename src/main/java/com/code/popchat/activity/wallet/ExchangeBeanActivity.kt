/*
 * Shows a list of bean-to-diamond exchange options fetched through TcpRequestHelper, and runs an
 * exchange after the user enters a pay password. onCreate registers the activity with MsgService
 * under TAG, then initView requests the rate list, and ResWithData fills the adapter from the
 * reply. A tap on a row calls exchangeOnclick, which stores the chosen amounts in bean and diamond
 * and opens PayPasswordActivity with request code 2579. onActivityResult sends those amounts with
 * the returned password, and ResNoData then applies them to the stored coin and bean balances.
 */
package com.code.popchat.activity.wallet

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import batprotobuf.Game

import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.bean.ExChangeBean
import com.code.popchat.holder.ExBeansHolder
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.Utils
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

import kotlinx.android.synthetic.main.activity_exchange_bean.*

class ExchangeBeanActivity : MvpActivity(), MsgService.ResDataListener, ExBeansHolder.ExchangeListener {
    // Set to the most recently created row holder, so that onDestroy can call closeListener on it.
    var exBeanHolder: ExBeansHolder? = null
    private var dataLists = ArrayList<ExChangeBean>()
    private var adapter: RecyclerArrayAdapter<ExChangeBean>? = null

    // Amounts of the option picked last in exchangeOnclick. They stay set while the password
    // screen is open and are used both by the request in onActivityResult and by the balance
    // update in ResNoData.
    private var bean = 0.0
    private var diamond = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_bean)
        // The reply handlers below act only when the target string contains TAG. onDestroy removes
        // this registration.
        MsgService.setDataListener(this, TAG)
        initView()
    }

    fun initView() {
        adapter = object : RecyclerArrayAdapter<ExChangeBean>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
                exBeanHolder = ExBeansHolder(parent, this@ExchangeBeanActivity)
                exBeanHolder?.setListener(this@ExchangeBeanActivity)
                return exBeanHolder!!
            }
        }
        val manager = LinearLayoutManager(this)
        date_list.layoutManager = manager
        date_list.adapter = adapter
        bean_totle.text = SPUserUtils.getInstance().bean

        iv_back.setOnClickListener { AppManager.getAppManager().finishActivity() }
        // The rate list arrives later through ResWithData, not as a return value.
        TcpRequestHelper.getInstance().getBeanToDiamond()
    }

    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
        if(exBeanHolder != null){
            exBeanHolder!!.closeListener()
        }
    }

    override fun ResWithData(status: String?, data: Any?, target: Any?) {
        // Replies arrive through MsgService callbacks, so view and adapter changes are posted to
        // the UI thread.
        runOnUiThread {
            if (target.toString().contains(TAG) && status == "a7778c6c") {
                val list = data as List<Game.beans2Diamond>
                LogUtil.d(TAG, "CRC_GET_BENAS_TO_DIAMOND_RATE_ACK list size:" + list.size)
                list.forEach{
                    val bean = ExChangeBean()
                    bean.beans = it.beans
                    bean.diamond = it.diamond
                    dataLists.add(bean)
                }

                adapter?.addAll(dataLists)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun ResNoData(status: String?, b: Boolean, target: Any?) {
        runOnUiThread {
            if (target.toString().contains(TAG) && status == "a7778c6a") {
                // Adds the diamonds of the pending exchange to the stored coin. For example, coin
                // 10.0 and diamond 5.0 store 15.0.
                var coin = SPUserUtils.getInstance().coin.toDouble()
                SPUserUtils.getInstance().setCoin(coin + diamond)

                // The bean balance is read back from the shown text, so that text must parse as a
                // number. For example, 100.0 shown and bean 30.0 store 70.0, which is shown with
                // one decimal.
                var beanUnm = bean_totle.text.toString().toDouble()
                beanUnm -= bean
                SPUserUtils.getInstance().setBean(beanUnm)
                bean_totle.text = Utils.getInstance().doubleToString(beanUnm,1)
            }
        }
    }

    override fun Error(errorId: Int, error: String?, target: Any?) {
    }

    override fun exchangeOnclick(data: ExChangeBean?) {
        LogUtil.d(TAG, "exchangeOnclick start")
        // data must not be null here. The amounts are kept in fields because the request is sent
        // only after the password screen returns.
        bean = data!!.beans
        diamond = data.diamond
        val intent = Intent(this, PayPasswordActivity::class.java)
        intent.putExtra("from",PayPasswordActivity.CHANGE)
        // 2579 is matched in onActivityResult, and PayPasswordActivity also uses 2579 as its
        // result code.
        AppManager.getAppManager().simpleStartActivityForResult(this, intent, 2579)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2579) {
            // Only the request code is checked. Leaving the password screen without setResult
            // gives null data, so no exchange is sent.
            if (data != null) {
                val password = data.getStringExtra("password")
                LogUtil.d(TAG, "onActivityResult 2579")

                TcpRequestHelper.getInstance().beanToDiamond(bean,diamond,password)
            }
        }
    }

    companion object {
        const val TAG = "ExchangeBeanActivity"
    }
}
