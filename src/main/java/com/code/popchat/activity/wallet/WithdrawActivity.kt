/*
 * Runs the screen where a bean balance is turned into a dollar withdrawal and sent to the server.
 * On create it registers itself with MsgService under TAG and with GameUtil as the new-account
 * listener, reads the cached pay account, and asks over TCP for the withdraw rate and, when no
 * account name is cached, for the account list. Replies arrive through ResWithData, which writes
 * the rate, limits and default account into fields and views; the text watcher then checks each
 * typed amount against those fields. Submitting sends the amount times withdrawRate as beans, and
 * the withdraw reply deducts them locally and passes the order id to AddPayAccountActivity before
 * this screen closes.
 */
package com.code.popchat.activity.wallet

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import batprotobuf.Game
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.service.MsgService
import com.code.popchat.utils.GameUtil
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.Utils
import com.sisisan.batmessage.billing.utils.AddNewAccountListener
import kotlinx.android.synthetic.main.activity_withdraw.*

class WithdrawActivity : MvpActivity(), MsgService.ResDataListener, AddNewAccountListener {

    // Both limits stay 0 until the rate reply sets them in ResWithData, so the watcher and the
    // multiple check work with 0 before then.
    private var minWithdraw = 0
    private var maxWithdraw = 0
    // Dollars the withdrawable beans convert to, computed in the rate reply as withdrawBeans /
    // withdrawRate.
    private var rate = 0.0
    // Beans of the last submitted withdrawal, kept so the withdraw reply can subtract them from
    // the stored balance.
    private var payBean = 0.0
    private var payAccount: Long = 0
    private var password = ""
    private var payName = ""

    private var withdrawRate = 0// 比率 -> 钻石-美元
    // Set only when the account list reply is empty and cleared when a default account is found;
    // it is forwarded to AddPayAccountActivity.
    private var isMustSetDefault = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        MsgService.setDataListener(this, TAG)
        GameUtil.getInstance()?.setNewAccountListener(this)
        initView()
    }

    private fun initView() {
        // The password comes from the starting intent and is sent with every withdraw request.
        password = intent.getStringExtra("password")
        LogUtil.d(TAG, "get password")

        // A cached account name shows the chooser at once; without one, the account list is
        // requested and its reply fills the chooser.
        payAccount = SPCommonUtils.getInstance().getPayAccount()
        payName = SPCommonUtils.getInstance().getPayName()
        if (!TextUtils.isEmpty(payName)) {
            choose_ll.visibility = View.VISIBLE
            address_tv.text = payName
        } else {
            choose_ll.visibility = View.GONE
            // 请求list
            TcpRequestHelper.getInstance().getAccountList()
        }

        iv_back.setOnClickListener {
            AppManager.getAppManager().finishActivity()
        }
        input_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                var s = editable.toString()
                // Drops one leading zero, so "05" becomes "5" while "0.5" stays; the replace fires
                // this watcher again with the new text.
                if (editable.toString().length > 1 && s.startsWith("0") && !s.startsWith("0.")) {
                    editable!!.replace(0, 1, "")
                }
                if (!TextUtils.isEmpty(s)) {
                    // Only amounts from minWithdraw to 1500 enable submit, for example 20 with a
                    // minimum of 10.
                    if (s.toDouble() >= minWithdraw && s.toDouble() <= 1500.0) {// 如果是在1500之内才行
                        changeSubmitBtn(true)
                        val rateStr = rate_tv.text.toString()
                        // Parses the number back out of rate_tv by skipping the first two
                        // characters, so this relies on the text set from R.string.show_rate.
                        // Before the rate reply arrives, rate_tv holds no such number and rate
                        // (still 0) is used.
                        var rateVal = rateStr.drop(2).toDoubleOrNull() ?: rate
                        val maxVal = maxWithdraw.toDouble()
                        // The convertible amount is capped by maxWithdraw, for example rate 123.45
                        // with a maximum of 100 gives 100.
                        if (rateVal > maxVal) {
                            rateVal = maxVal
                        }
                        if (s.toDouble() > rateVal) { // 如果填写的美元 大于可以兑换的，则按照最大兑换
                            // setText runs this watcher again, so the capped value then passes
                            // through the checks.
                            input_et.setText(Utils.getInstance().doubleToString(rateVal, 1))
                        } else if (s.toDouble() == rateVal && rateVal < maxVal) {
                            // At exactly the full convertible amount, when maxWithdraw did not cap
                            // it, the balance itself is shown instead of the product of a rounded
                            // amount and the rate.
                            rate_bean_tv.text = bean_balance_tv.text.toString()
                        } else {
                            // Shows the beans the amount costs, for example 20 dollars at a rate
                            // of 100 shows 2000.
                            rate_bean_tv.text = resources.getString(R.string.show_bean_rate)
                                .format(Utils.getInstance().doubleToString(s.toDouble() * withdrawRate, 1))
                        }
                    } else if (s.toDouble() > 1500) {
                        // Setting the text runs the watcher again with 1500, which then takes the
                        // first branch.
                        input_et.setText("1500")// 如果大于，则最大是1500
                    } else {// 不满足要求
                        changeSubmitBtn(false)
                        // Below the minimum, submit stays disabled but the bean cost is still
                        // shown.
                        rate_bean_tv.text = resources.getString(R.string.show_bean_rate)
                            .format(Utils.getInstance().doubleToString(s.toDouble() * withdrawRate, 1))
                    }
                } else {
                    changeSubmitBtn(false)
                    // An empty field disables submit and shows a cost of zero.
                    rate_bean_tv.text = resources.getString(R.string.show_bean_rate)
                        .format(Utils.getInstance().doubleToString(0.toDouble(), 1))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        all_tv.setOnClickListener(onClickListener)
        submit_btn.setOnClickListener(onClickListener)
        choose_account_ll.setOnClickListener(onClickListener)

        //get withdraw rate
        TcpRequestHelper.getInstance().getWithdrawRate()
    }

    private val onClickListener = View.OnClickListener {
        when (it) {
            all_tv -> {
                // Fills in the whole convertible amount with two decimals; the watcher then caps
                // it by maxWithdraw or 1500.
                input_et.setText(Utils.getInstance().doubleToString(rate,2))
            }
            submit_btn -> {
                // This branch depends on the cached account name, not on the payAccount field.
                if (!TextUtils.isEmpty(SPCommonUtils.getInstance().getPayName())) {
                    if (TextUtils.isEmpty(input_et.text.toString())) {
                        return@OnClickListener
                    }

                    // The amount must be a whole multiple of minWithdraw, for example 25 with a
                    // minimum of 10 leaves 5 and shows the error toast.
                    if ((input_et.text.toString().toDouble() % minWithdraw) != 0.toDouble()) {
                        var result = resources.getString(R.string.withdraw_input_error)
                        result = String.format(result, minWithdraw.toString())
                        ToastShow(result)
                        return@OnClickListener
                    }

                    // Converts dollars to beans, for example 30 dollars at rate 100 gives 3000;
                    // payBean has to be set here because the withdraw reply subtracts it.
                    payBean = input_et.text.toString().toDouble() * withdrawRate
                    TcpRequestHelper.getInstance().withdrawBeans(password, payBean, payAccount, withdrawRate)
                } else {
                    // 添加支付账户
                    val intent = Intent(this, AddPayAccountActivity::class.java)
                    intent.putExtra("from", 0)
                    intent.putExtra("isMustSetDefault", isMustSetDefault)
                    // The request code 2156 is the one onActivityResult checks to submit after an
                    // account is added.
                    AppManager.getAppManager().simpleStartActivityForResult(this, intent, 2156)
                }
            }
            choose_account_ll -> {
                val intent = Intent(this, ChooseAccountActivity::class.java)
                // Passes the current account label so the chooser screen can mark it.
                intent.putExtra("choseAccount", address_tv.text.toString())
                AppManager.getAppManager().simpleStartActivity(this, intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (2156 == requestCode && null != data) {
            val payName = data.getStringExtra("account")
            // These locals shadow the fields of the same names, so the withdraw below sends the
            // returned id while the payAccount field keeps its previous value.
            val payAccount = data.getLongExtra("accountId", 0)
            SPCommonUtils.getInstance().setPayName(payName)
            SPCommonUtils.getInstance().setPayAccount(payAccount)
            // 未填写金额时不提交提现
            if (!TextUtils.isEmpty(input_et.text.toString())
                && (input_et.text.toString().toDouble() % minWithdraw) == 0.toDouble()) {
                payBean = input_et.text.toString().toDouble() * withdrawRate
                TcpRequestHelper.getInstance().withdrawBeans(password, payBean, payAccount, withdrawRate)
            }
        }
    }

    // The enabled flag and the blue or gray style always change together.
    private fun changeSubmitBtn(isOK: Boolean) {
        if (isOK) {
            submit_btn.setTextColor(ContextCompat.getColor(this, R.color.white))
            submit_btn.setBackgroundResource(R.drawable.bg_round_corner_blue)
            submit_btn.isEnabled = true
        } else {
            submit_btn.setTextColor(ContextCompat.getColor(this, R.color.color_808080))
            submit_btn.setBackgroundResource(R.drawable.bg_round_corner_gray)
            submit_btn.isEnabled = false
        }
    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        // Replies are handled on the UI thread because each branch updates views.
        runOnUiThread {
            // Only replies whose target text contains TAG, the key registered in onCreate, are
            // handled here.
            if ("$targetImpl".contains(TAG)) {
                when (state) {
                    "a7778c50" -> {//提现结果返回
                        val ack = data as Game.withdraw_beans_ack
                        val orderId = ack.orderId // 订单id
                        // The new rate is stored before the screen closes, but the local deduction
                        // still uses the payBean computed with the old rate.
                        withdrawRate = ack.newRate// 最新的钻石 -> 美元比例
                        val bean = SPUserUtils.getInstance().getBean()
                        var beanNow = bean.toDouble()
                        // For example a stored balance of 5000 and payBean 3000 leaves 2000.
                        beanNow = beanNow - payBean
                        SPUserUtils.getInstance().setBean(beanNow)// 此时钻石需要少掉payBean
                        // 绑定订单id后进入下一个页面
                        val intent = Intent(this, AddPayAccountActivity::class.java)
                        intent.putExtra("from", 1)
                        intent.putExtra("orderId", orderId)
                        // The next screen is started with from set to 1 and the order id, then
                        // this activity finishes.
                        AppManager.getAppManager().simpleStartActivity(this, intent)
                        // 本次活动结束，绑定下一个活动吧
                        AppManager.getAppManager().finishActivity()
                    }
                    "a7778c5e" -> {
                        LogUtil.d(TAG, "CRC_GET_WITHDRAW_ACCOUNT_LIST_ACK")
                        val ack = data as Game.get_withdraw_account_list_ack
                        // Every item is checked, so if several are marked default, the last one
                        // wins for the label, the field and the cache.
                        if (ack.lstList.size > 0) {
                            for (item in ack.lstList) {
                                val accountId = item.accountId
                                val account = item.account
                                val accountType = item.accountType
                                val defaultAccount = item.defaltAccount
                                LogUtil.d(
                                    TAG,
                                    "CRC_GET_WITHDRAW_ACCOUNT_LIST_ACK accountId:$accountId account:$account defaultAccount:$defaultAccount"
                                )
                                if (defaultAccount) {// 如果是默认账户 -> 赋值
                                    isMustSetDefault = false
                                    choose_ll.visibility = View.VISIBLE
                                    address_tv.text = account
                                    payAccount = accountId
                                    SPCommonUtils.getInstance().setPayName(account)
                                    SPCommonUtils.getInstance().setPayAccount(accountId)
                                }
                            }
                        } else {
                            // An empty list means no account exists, so the add-account screen is
                            // opened with isMustSetDefault true.
                            isMustSetDefault = true
                        }
                    }
                    "a7778c68" -> {
                        val ack = data as Game.get_withdraw_rate_ack
                        withdrawRate = ack.withdrawRate // 钻石 -> 美元比例
                        val withdrawBeans = ack.withdrawBeans // 可提现钻石
                        LogUtil.d(
                            TAG,
                            "CRC_GET_WITHDRAW_RATE_ACK withdrawRate:$withdrawRate withdrawBeans:$withdrawBeans"
                        )
                        // For example 2500 withdrawable beans at rate 100 give 25.0 dollars, which
                        // also feeds the watcher's cap and the all button.
                        rate = withdrawBeans / withdrawRate
                        bean_balance_tv.text = Utils.getInstance().doubleToString(withdrawBeans, 1)
                        // The watcher reads the number back from this text, so the show_rate
                        // format and the two-character prefix have to stay in step.
                        rate_tv.text = resources.getString(R.string.show_rate)
                            .format(Utils.getInstance().doubleToString(rate, 2))

                        // Only this reply sets the limits, so the checks that use them work with 0
                        // until it arrives.
                        minWithdraw = ack.minWithdraw
                        maxWithdraw = ack.maxWithdraw
                        exchange_rule_tv.text = resources.getString(R.string.exchange_rule).format(
                            minWithdraw,
                            maxWithdraw
                        )
                    }
                }
            }
        }
    }

    // No-data replies are ignored.
    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {}

    // Error replies are ignored and the screen keeps its current state.
    override fun Error(state: Int, error: String?, targetImpl: Any?) {}

    override fun onDestroy() {
        super.onDestroy()
        // Releases the new-account listener set in onCreate.
        GameUtil.getInstance()?.closeNewAccountListener()
    }

    // Account callback from GameUtil; it updates the field and label but not the cached name and
    // id, and an empty name or a zero id hides the chooser.
    override fun addAccount(account: String, accountId: Long) {
        if (!TextUtils.isEmpty(account) && accountId != 0.toLong()) {
            choose_ll.visibility = View.VISIBLE
            payAccount = accountId
            address_tv.text = account
        } else {
            choose_ll.visibility = View.GONE
        }
    }

    companion object {
        const val TAG = "WithdrawActivity"
    }
}
