/*
 * Collects a pay password of six or more characters and moves it through a small state machine
 * held in type. initAll picks the first step from whether a pay password is already set and from
 * the "from" extra (SET, PAY or CHANGE). Each change of edtTxtVerify that reaches six characters
 * is routed by type to one handler. Create steps save the entry, clear the field and move to a
 * confirm step, while confirm steps send a create, verify or change request through
 * TcpRequestHelper. Replies come back through MsgService into ResNoData, which advances the step,
 * opens WithdrawActivity, or returns the password to the caller with result code 2579; Error
 * clears the field and shows the message.
 */
package com.code.popchat.activity.wallet

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.Utils

import kotlinx.android.synthetic.main.activity_pay_password.*

class PayPasswordActivity : MvpActivity(), MsgService.ResDataListener {
    // Current step, one of the private step constants below. The text watcher reads it to pick a
    // handler.
    private var type = 0
    // Caller kind, SET, PAY or CHANGE. It defaults to PAY when the extra is missing.
    private var from = PAY
    // Password sent for verification in the PAY and CHANGE paths. It is handed on once the verify
    // reply arrives.
    private var payPassword = ""
    // First entry of a create or new-password pair. The second entry is compared with it, and it
    // is handed on after creation.
    private var firstPassword = ""
    // Password verified in the SET path. It is later sent as the old password to
    // changeWithdrawPassword.
    private var oldPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_password)
        // Registered under TAG so that replies targeted here reach ResNoData and Error. onDestroy
        // removes the registration.
        MsgService.setDataListener(this, TAG)
        initAll()
    }

    private fun initAll() { //1：createPassword 2：confirmPassword 3：createNewPassword 4：confirmNewPassword 5：confirmOldPassword 6：confirmPayPassword
        from = intent.getIntExtra("from", PAY)
        iv_back.setOnClickListener { AppManager.getAppManager().finishActivity() }
        val isSetPayPassword = SPUserUtils.getInstance().isSetPayPassword()

        LogUtil.d(TAG, "isSetPayPassword:$isSetPayPassword from:$from")
        // When a password exists, SET first verifies the old one.
        if (isSetPayPassword && from == SET) {
            type = CONFIRM_OLD_PASSWORD
            pay_password_title.text = resources.getString(R.string.confirm_old_pay_password)
            pay_password_info.text = resources.getString(R.string.confirm_old_pay_password_info)
        } else if (isSetPayPassword) { //支付或提现
            if (from == PAY || from == CHANGE) {
                type = CONFIRM_PAY_PASSWORD
                pay_password_title.text = resources.getString(R.string.input_pay_password)
                pay_password_info.text = resources.getString(R.string.input_pay_password_info)
            } else {
                type = CREATE_PASSWORD
                pay_password_title.text = resources.getString(R.string.create_pay_password)
                pay_password_info.text = resources.getString(R.string.create_pay_password_info)
            }
        } else {
            type = CREATE_PASSWORD
            pay_password_title.text = resources.getString(R.string.create_pay_password)
            pay_password_info.text = resources.getString(R.string.create_pay_password_info)
        }

        edtTxtVerify.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val password = editable.toString()
                // Handlers run on every change once the length is six or more. Create steps clear
                // the field, which calls this again with an empty string that this check ignores.
                if (password.length >= 6) {
                    when (type) {
                        CREATE_PASSWORD -> createPassword(password)
                        CONFIRM_PASSWORD -> confirmPassword(password)
                        CREATE_NEW_PASSWORD -> createNewPassword(password)
                        CONFIRM_NEW_PASSWORD -> confirmNewPassword(password)
                        CONFIRM_OLD_PASSWORD -> confirmOldPassword(password)
                        CONFIRM_PAY_PASSWORD -> confirmPayPassword(password)
                        else -> {}
                    }
                }
            }
        })
    }

    private fun confirmPayPassword(password: String) {
        payPassword = password
        // The verify reply in ResNoData passes payPassword on to the caller.
        TcpRequestHelper.getInstance().verifyWithdrawPassword(password)
    }

    private fun createPassword(password: String) {
        edtTxtVerify.setText("")
        // The next entry of six or more characters is then compared in confirmPassword.
        type = CONFIRM_PASSWORD
        firstPassword = password
        pay_password_title.text = resources.getString(R.string.confirm_pay_password)
        pay_password_info.text = resources.getString(R.string.confirm_pay_password_info)
    }

    private fun confirmPassword(password: String) {
        if (password == firstPassword) {
            TcpRequestHelper.getInstance().createWithdrawPassword(password)
        } else {
            toastShow(resources.getString(R.string.Two_cipher_inconsistencies))
        }
    }

    private fun confirmOldPassword(password: String) {
        // Kept so that, after verification, confirmNewPassword can send it as the old password.
        oldPassword = password
        TcpRequestHelper.getInstance().verifyWithdrawPassword(password)
    }

    private fun createNewPassword(password: String) {
        firstPassword = password
        edtTxtVerify.setText("")
        type = CONFIRM_NEW_PASSWORD
        pay_password_title.text = resources.getString(R.string.confirm_new_pay_password)
        pay_password_info.text = resources.getString(R.string.confirm_new_pay_password_info)
    }

    private fun confirmNewPassword(password: String) {
        if (firstPassword == password) {
            TcpRequestHelper.getInstance().changeWithdrawPassword(oldPassword, password)
        } else {
            toastShow(resources.getString(R.string.Two_cipher_inconsistencies))
        }
    }

    override fun ResWithData(status: String?, data: Any?, target: Any?) {}
    override fun Error(errorId: Int, error: String?, target: Any?) {
        LogUtil.d(TAG, "Error state:$errorId error:$error")
        // Any error targeted here calls closeJp, clears the entry and shows the error text. type
        // is left as it is, so the user retries the same step.
        runOnUiThread {
            if (target.toString().contains(TAG)) {
                Utils.getInstance().closeJp(this)
                edtTxtVerify.setText("")
                toastShow(error)
            }
        }
    }

    override fun ResNoData(status: String?, b: Boolean, target: Any?) {
        runOnUiThread {
            if (target.toString()
                    .contains(TAG) && status != null
            ) {
                when (status) {
                    "a7778c52" -> {
                        // Marks the password as set, then acts by caller: SET only closes, PAY
                        // opens WithdrawActivity with the new password, and any other value
                        // returns it with result code 2579.
                        SPUserUtils.getInstance().setPayPassword(true)
                        LogUtil.d(TAG, "CRC_CREATE_WITHDRAW_PSWD_ACK from:$from")
                        when (from) {
                            SET -> AppManager.getAppManager().finishActivity()
                            PAY -> {
                                val intent = Intent(this, WithdrawActivity::class.java)
                                intent.putExtra("password", firstPassword)
                                AppManager.getAppManager().simpleStartActivity(this, intent)
                                AppManager.getAppManager().finishActivity()
                            }
                            else -> {
                                val data = Intent()
                                data.putExtra("password", firstPassword)
                                // This result code is 2579, not RESULT_OK. ExchangeBeanActivity
                                // checks only the request code and that data is non-null.
                                setResult(2579, data)
                                AppManager.getAppManager().finishActivity()
                            }
                        }
                    }
                    "a7778c62" -> {
                        // In SET this moves from verifying the old password to choosing a new one.
                        // The other callers receive payPassword, the value sent by
                        // confirmPayPassword.
                        when (from) {
                            SET -> {
                                edtTxtVerify.setText("")
                                type = CREATE_NEW_PASSWORD
                                pay_password_title.text = resources.getString(R.string.create_new_pay_password)
                                pay_password_info.text = resources.getString(R.string.create_new_pay_password_info)
                            }
                            PAY -> {
                                val intent = Intent(this, WithdrawActivity::class.java)
                                intent.putExtra("password", payPassword)
                                AppManager.getAppManager().simpleStartActivity(this, intent)
                                AppManager.getAppManager().finishActivity()
                            }
                            else -> {
                                val data = Intent()
                                data.putExtra("password", payPassword)
                                setResult(2579, data)
                                AppManager.getAppManager().finishActivity()
                            }
                        }
                    }
                    "a7778c64" -> {
                        ToastShow(resources.getString(R.string.changed_success))
                        AppManager.getAppManager().finishActivity()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
    }

    companion object {
        const val TAG = "PayPasswordActivity"
        /**
         * SET, PAY and CHANGE are public so that callers can pass them as the "from" extra. The
         * step constants reuse the values 1 to 3 but form a separate set, read only through type.
         */
        const val SET = 1
        const val PAY = 2
        const val CHANGE = 3
        private const val CREATE_PASSWORD = 1
        private const val CONFIRM_PASSWORD = 2
        private const val CREATE_NEW_PASSWORD = 3
        private const val CONFIRM_NEW_PASSWORD = 4
        private const val CONFIRM_OLD_PASSWORD = 5
        private const val CONFIRM_PAY_PASSWORD = 6
    }
}
