/*
 * Lets the user add an e-mail withdrawal account, or shows the outcome of a withdrawal, depending
 * on the "from" extra. In the add flow the typed address is checked by isEmail and sent through
 * TcpRequestHelper. The reply comes back through the MsgService listener registered under TAG in
 * onCreate. The reply may trigger a second request to make the account the default. goNext then
 * returns the stored account and accountId to the caller. The listener is released in onDestroy,
 * so callbacks only reach this screen while it exists.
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
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.service.MsgService
import com.code.popchat.utils.GameUtil
import com.code.popchat.utils.TcpRequestHelper

import kotlinx.android.synthetic.main.activity_add_pay_account.*

import java.util.regex.Pattern

class AddPayAccountActivity : MvpActivity(),MsgService.ResDataListener {

    /**
     * Holds one of the TYPE_ constants from the launching intent; 0 (TYPE_NOMAL) means the
     * add-account form, any other value a result page.
     */
    private var from=0
    /**
     * When true, the default switch is locked on, so every account added here is also made
     * default.
     */
    private var isMustSetDefault=false

    /**
     * Filled from the add reply and read by goNext, including after the later set-default reply
     * arrives.
     */
    var account = ""
    var accountId:Long = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_pay_account)
        // TAG is both the registration key and the marker that ResWithData and ResNoData look for
        // in targetImpl.
        MsgService.setDataListener(this, TAG)

        initView()
    }

    private fun initView(){
        // A missing extra falls back to TYPE_NOMAL, which skips all three result branches below.
        from=intent.getIntExtra("from", TYPE_NOMAL)
        if(from!=TYPE_NOMAL){
            if(from==TYPE_FAIL)
            {

                tv_title.text=resources.getString(R.string.withdraw_faild)


                val failResult=intent.getStringExtra("failResult")

                // Missing order ids show as 0 in the formatted order number.
                val orderId=intent.getLongExtra("orderId",0)
                water_id_tv.visibility= View.GONE
                des_tv.text=failResult
                success_ll.visibility=View.VISIBLE
                create_ll.visibility=View.GONE
                result_iv.setImageResource(R.mipmap.ic_failed)
                order_number_tv.text= String.format(resources.getString(R.string.order_id),orderId)
                result_tv.text=resources.getString(R.string.withdraw_review_fail)
            }
            else if(from== TYPE_SUCCESS)
            {
                tv_title.text=resources.getString(R.string.withdraw_success_)


                val orderId=intent.getLongExtra("orderId",0)
                val waterId=intent.getStringExtra("waterId")

                des_tv.text=resources.getString(R.string.withdraw_review_success)
                water_id_tv.visibility= View.VISIBLE
                water_id_tv.text=String.format(resources.getString(R.string.water_id),waterId)
                success_ll.visibility=View.VISIBLE
                create_ll.visibility=View.GONE
                result_iv.setImageResource(R.mipmap.ic_success)
                order_number_tv.text= String.format(resources.getString(R.string.order_id),orderId)
                result_tv.text=resources.getString(R.string.add_congratulations)
            }
            else if(from== TYPE_REVIEW)
            {
                tv_title.text=resources.getString(R.string.withdraw_success_)
                water_id_tv.visibility= View.GONE

                val orderId=intent.getLongExtra("orderId",0)
                success_ll.visibility=View.VISIBLE
                create_ll.visibility=View.GONE
                result_iv.setImageResource(R.mipmap.ic_success)
                order_number_tv.text= String.format(resources.getString(R.string.order_id),orderId)
                result_tv.text=resources.getString(R.string.add_congratulations)
            }

        }
        else
        {
            // Only read in the add-account mode; result pages never use the switch.
            isMustSetDefault=intent.getBooleanExtra("isMustSetDefault",false)
        }


        iv_back.setOnClickListener {
            AppManager.getAppManager().finishActivity()
        }
        //监听输入内容
        input_address_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The confirm button is enabled only while the field holds at least one character;
                // format is checked later, on click.
                if(!TextUtils.isEmpty(input_address_et.text.toString())){
                    changeSubmitBtn(true)
                }else{
                    changeSubmitBtn(false)
                }
            }
        })

        create_now.setOnClickListener(onClickListener)
        address_confirm_btn.setOnClickListener(onClickListener)
        Ok_Btn.setOnClickListener(onClickListener)

        // Checked and disabled means the user cannot untick it, so ResWithData always takes the
        // set-default branch.
        if(isMustSetDefault){
            set_default_item.setChecked(true)
            set_default_item.isEnabled=false
        }else{
            set_default_item.setChecked(false)
        }
        set_default_item.setTitleColor(resources.getColor(R.color.color_1A1A1A))


    }

    private val onClickListener = View.OnClickListener { v ->
        if (v == create_now) {
            create_ll.visibility=View.GONE
            add_ll.visibility = View.VISIBLE
            tv_title.text=resources.getString(R.string.add_account_title)
        }
        else if(v==address_confirm_btn){
            val address = input_address_et.text.toString()
            if (isEmail(address)) {
                TcpRequestHelper.getInstance().addWithdrawAccount(address)
            } else {
                ToastShow(resources.getString(R.string.is_email))
            }
        }
        else if(v==Ok_Btn){
            // Asks AppManager to finish WithdrawActivity before this screen, so the result page
            // and the screen behind it close together.
            AppManager.getAppManager().finishActivity(WithdrawActivity::class.java)
            AppManager.getAppManager().finishActivity()
        }
    }

    private fun changeSubmitBtn(isOK: Boolean) {
        if (isOK) {
            address_confirm_btn.setTextColor(ContextCompat.getColor(this, R.color.white))
            address_confirm_btn.setBackgroundResource(R.drawable.bg_round_corner_blue)
            address_confirm_btn.isEnabled = true
        } else {
            address_confirm_btn.setTextColor(ContextCompat.getColor(this, R.color.color_808080))
            address_confirm_btn.setBackgroundResource(R.drawable.bg_round_corner_gray)
            address_confirm_btn.isEnabled = false
        }

    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        // Views are touched only on the UI thread, whatever thread MsgService calls from.
        runOnUiThread {
            // Kotlin turns a null targetImpl into "null", which never contains TAG, so replies
            // meant for other screens are dropped.
            if (targetImpl.toString().contains(TAG)) {
                when (state) {
                    "a7778c58" -> {
                        val mAck = data as Game.add_withdraw_account_ack
                        account=mAck.account
                        accountId=mAck.accountId
                        GameUtil.getInstance()?.getNewAccountListener()?.addAccount(account,accountId)
                        // With the switch on, finishing waits for the set-default reply handled in
                        // ResNoData; otherwise the screen returns at once.
                        if(set_default_item.isChecked()){
                            val accountId=mAck.accountId
                            TcpRequestHelper.getInstance().setDefaultAccount(accountId)
                        }else{
                            goNext()
                        }
                    }

                }
            }
        }
    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
        runOnUiThread {
            if (targetImpl.toString().contains(TAG)) {
                when (state) {
                    "a7778c5c" -> {
                        goNext()
                    }
                }
            }
        }
    }

    private fun goNext(){
        val intent:Intent= Intent()
        intent.putExtra("account",account)
        intent.putExtra("accountId",accountId)
        // The caller receives result code 2156 with the extras "account" and "accountId" taken
        // from the add reply.
        setResult(2156,intent)
        AppManager.getAppManager().finishActivity()
    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate, so no reply reaches views after they are gone.
        MsgService.closeListener(TAG)
    }

    /**
     * The TYPE_ values are what callers put in the "from" extra.
     */
    companion object {
        const val TYPE_NOMAL=0
        const val TYPE_REVIEW=1
        const val TYPE_FAIL=2
        const val TYPE_SUCCESS=3
        const val TAG = "AddPayAccountActivity"
    }

    /**
     *　使用正则表达式判断邮箱是否合法
     * @param email
     * @return
     */
    private fun isEmail(email: String): Boolean {
        val str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
        val p = Pattern.compile(str)
        val m = p.matcher(email)
        return m.matches()
    }
}
