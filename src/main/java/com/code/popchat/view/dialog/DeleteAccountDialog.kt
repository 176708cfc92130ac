/*
 * Wraps an Android Dialog that shows an inflated account-deletion layout with an OK and a cancel
 * label, centered and stretched to full width. The constructor builds everything; the caller may
 * then relabel or hide the buttons, attach a listener and call show. Each button click dismisses
 * first and then calls the listener. The AutoSize density adaptation is cancelled for the activity
 * when the dialog is built and reapplied on dismiss.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

class DeleteAccountDialog(activity: Activity, isCancel: Boolean) {
    private var onGeneralDialogListener: OnGeneralDialogListener? = null
    private var tvOk: TextView? = null
    private var tvCancel: TextView? = null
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

    fun dismiss() {
        if (isShow()) {
            dialog.dismiss()
            // Reapplied only when the dialog was actually showing, so repeated dismiss calls
            // restore density at most once per close.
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

    fun setCancelTxt(content: String) {
        // An empty label is ignored and the layout's own text stays.
        if (TextUtils.isEmpty(content)) {
            return
        }
        if (tvCancel != null) tvCancel!!.text = content
    }

    fun hideCancel(isHide: Boolean) {
        if (isHide) {
            if (tvCancel != null) tvCancel!!.visibility = View.GONE
        } else {
            if (tvCancel != null) tvCancel!!.visibility = View.VISIBLE
        }
    }

    fun setOkTxt(content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        if (tvOk != null) tvOk!!.text = content
    }

    /**
     * Runs after the field initializers above, so the views found here are not reset to null
     * afterwards.
     */
    init {
        mActivity = activity
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        val inflater = LayoutInflater.from(mActivity)
        view = inflater.inflate(R.layout.pony_dialog_delete_account_layout, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvOk = view.findViewById(R.id.tv_ok)
        dialog.setCancelable(isCancel)
        // The listener is read at click time, so it may be set after construction; with none set,
        // a click only closes the dialog.
        if (tvCancel != null) tvCancel!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }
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
