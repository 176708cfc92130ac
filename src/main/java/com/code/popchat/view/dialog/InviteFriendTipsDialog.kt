/*
 * Shows an Android Dialog from an invite-friend layout with a text line, an OK label and two close
 * targets, an image and a container, centered at full width. The caller sets texts and a listener
 * after construction, then calls show. Either close target dismisses and reports onCancel; OK
 * dismisses and reports onEnsure. AutoSize adaptation is cancelled for the activity when the
 * dialog is built and reapplied when dismiss closes it.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

class InviteFriendTipsDialog(activity: Activity, isCancel: Boolean) {
    private var onGeneralDialogListener: OnGeneralDialogListener? = null
    private var tvOk: TextView? = null
    private var diamondTv: TextView? = null
    private var closeLL: LinearLayout? = null
    private var closeIv: ImageView? = null
    private var mActivity: Activity
    private val view: View
    private val dialog: Dialog
    fun isShow(): Boolean {
        return dialog.isShowing
    }

    fun show() {
        if (!isShow()) {
            dialog.show()
        }
    }

    /**
     * Does nothing when the dialog is not showing, so density is reapplied only on a real close.
     */
    fun dismiss() {
        if (isShow()) {
            dialog.dismiss()
            AutoSize.autoConvertDensityOfGlobal(mActivity)
        }
    }

    fun setOnGeneralDialogListener(onGeneralDialogListener: OnGeneralDialogListener) {
        this.onGeneralDialogListener = onGeneralDialogListener
    }

    interface OnGeneralDialogListener {
        fun onEnsure()
        fun onCancel()
    }

    fun setTitle(title: String) {
        // An empty title is ignored and the layout's own text stays.
        if (TextUtils.isEmpty(title)){
            return
        }
        if (diamondTv != null) diamondTv!!.text = title
    }

    fun setOkTxt(content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        if (tvOk != null) tvOk!!.text = content
    }

    fun setContent(content: String,coin: String) {
    }

    companion object {
        const val TAG = "ModelTipsDialog"
    }

    /**
     * Runs after the field initializers above, so these lookups are not overwritten by their null
     * defaults.
     */
    init {
        mActivity = activity
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        val inflater = LayoutInflater.from(mActivity)
        view = inflater.inflate(R.layout.dialog_invite_friend, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        diamondTv = view.findViewById(R.id.diamond_tv)
        tvOk = view.findViewById(R.id.tv_ok)
        // container of the close button
        closeLL = view.findViewById(R.id.close_ll)
        closeIv = view.findViewById(R.id.close_iv)
        dialog.setCancelable(isCancel)
        // Each close view is wired only if the layout has it; both share the same
        // dismiss-then-onCancel action.
        if (closeIv != null) closeIv!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }
        if (closeLL != null) closeLL!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }
        // Dismissing first means the callback runs with the dialog already closed and may show it
        // again.
        if (tvOk != null) tvOk!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onEnsure()
        }
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
