/*
 * Shows a full-width, untitled screen where the user edits their nickname, sends it through
 * TcpRequestHelper and waits for a reply delivered through MsgService. onResume registers this
 * activity under TAG as the MsgService data listener and as the DialogUtils timeout listener, and
 * onDestroy removes both. Typing keeps mName current. Pressing finish strips the text, shows a
 * loading dialog and sends the update. A matching reply closes the dialog, and only the one
 * accepted state stores the name locally, returns result 101 and closes the screen.
 */
package com.code.popchat.activity.setting

import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.FontUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.dagger.component.AppComponent
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.Utils
import kotlinx.android.synthetic.main.activity_modify_nick_name.*

class ModifyNickNameActivity : MvpActivity() , MsgService.ResDataListener , DialogUtils.IDialogTimeOut {

    // Holds the latest text from the field. On submit it is replaced by the stripped value, which
    // is what modiyNicknameSuccess saves.
    private var mName = ""

    override fun injectIn(appComponent: AppComponent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // This request must come before setContentView, or Android throws when the feature is
        // requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_modify_nick_name)

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val display = windowManager.defaultDisplay
        val lp = window.attributes
        val size = Point()
        display.getSize(size)
        // Sets the width to the default display's pixel width, so on a 1080-pixel-wide screen the
        // window is 1080 wide.
        lp.width = size.x
        window.attributes = lp

        initView()
    }

    override fun onResume() {
        super.onResume()

        // Registration repeats on every resume, but removal happens only in onDestroy and is keyed
        // by TAG.
        MsgService.setDataListener(this, TAG)
        DialogUtils.getInstence().setDialogTimeOutListener(this)
    }

    private fun initView() {
        FontUtils.getInstance().setFont(this, modify_nick_name, FontUtils.getInstance().TML)

        // The filter caps the text at 25 characters, so a length of 25 or more in onTextChanged
        // means the cap has been reached.
        modify_nick_name.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))

        modify_nick_name.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mName = s.toString()

                // A toast appears on each text change while the length is at the cap, not just the
                // first time.
                if (mName.length >= 25) {
                    Toast.makeText(this@ModifyNickNameActivity, resources.getString(R.string.input_too_long), Toast.LENGTH_SHORT).show()
                }
            }
        })

        close_ll.setOnClickListener {
            AppManager.getAppManager().simpleFinishActivity(mActivity)
        }

        finish_btn.setOnClickListener {
            // The value returned by replaceBlank is what gets checked and sent. If it is empty, no
            // request goes out and a toast asks for a name instead.
            val name = Utils.getInstance().replaceBlank(mName, null)
            if (!TextUtils.isEmpty(name)) {
                mName = name

                DialogUtils.getInstence().showDialog(mActivity, "")
                // The reply arrives later through ResNoData or Error. The loading dialog stays up
                // until one of them dismisses it.
                TcpRequestHelper.getInstance().updateUserInfo(TcpRequestHelper.getInstance().NICKNAME, mName, 0)
            } else {
                ToastShow(resources.getString(R.string.name_not_null))
            }
        }

    }

    // Saves mName in SPUserUtils and sets result 101 for the caller before closing.
    fun modiyNicknameSuccess() {
        LogUtil.d(TAG, "modify nick name loadData")
        SPUserUtils.getInstance().putNickName(mName)

        setResult(101)
        AppManager.getAppManager().simpleFinishActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
        DialogUtils.getInstence().removeDialogTimeOutListener()
    }

    override fun ResNoData(state: String, flag: Boolean, targetImpl: Any) {
        runOnUiThread {
            // Replies whose targetImpl text lacks TAG are ignored. Any matching reply dismisses
            // the dialog, but other states leave the screen open without a message.
            if (targetImpl.toString().contains(TAG)) {
                DialogUtils.getInstence().dismiss()

                if ("a7778b17" == state) {
                    modiyNicknameSuccess()
                }
            }
        }
    }

    override fun ResWithData(state: String, data: Any, targetImpl: Any) {
        // Replies that carry data are received but not acted on.
        runOnUiThread {

        }
    }

    override fun Error(state: Int, error: String, targetImpl: Any) {
        // Unlike ResNoData, errors are handled without checking targetImpl: the dialog is
        // dismissed and the error text is toasted.
        runOnUiThread {
            LogUtil.d(TAG, "request error and error is: $error")
            DialogUtils.getInstence().dismiss()
            ToastShow(error)
        }
    }

    override fun dialogTimeOut() {
        LogUtil.d(TAG, "dialogTimeOut::request time out")
        ToastShow(resources.getString(R.string.no_network))
    }

    companion object {
        /**
         * TAG serves as the log tag, the listener key and the substring matched in ResNoData.
         */
        const val TAG = "ModifyNickNameActivity"
    }
}
