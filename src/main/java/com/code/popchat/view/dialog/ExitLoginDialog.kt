/*
 * Fills the shared general dialog layout with the logout texts. Each of its two buttons first
 * closes the dialog, which restores AutoSize density for the activity. It then reports onCancel or
 * onEnsure to the single listener.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

/**
 * Asks whether to log out. OK reports onEnsure, cancel onCancel; both close the dialog first.
 */
class ExitLoginDialog(activity: Activity) {
    private var onDialogListener: OnDialogListener? = null
    private var mActivity: Activity = activity
    private val view: View
    private val dialog: Dialog

    fun showDialog() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismissDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
            // Turns back on the density adaptation that init switched off with cancelAdapt. This
            // is skipped when the dialog is not showing.
            AutoSize.autoConvertDensityOfGlobal(mActivity)
        }
    }

    fun setOnDialogListener(onDialogListener: OnDialogListener) {
        this.onDialogListener = onDialogListener
    }

    interface OnDialogListener {
        fun onEnsure()
        fun onCancel()
    }

    init {
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        view = LayoutInflater.from(mActivity).inflate(R.layout.general_dialog_layout, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        // The back key or an outside tap closes the dialog and restores the density, but onCancel
        // is not reported.
        dialog.setOnCancelListener { AutoSize.autoConvertDensityOfGlobal(mActivity) }
        // general_dialog_layout is also used by ForceUpdateDialog, so the title, the content and
        // both button labels are all set here.
        view.findViewById<TextView>(R.id.tv_title)!!.text = mActivity.getString(R.string.exit_login_title)
        view.findViewById<TextView>(R.id.tv_content)!!.text = mActivity.getString(R.string.exit_login_content)
        view.findViewById<TextView>(R.id.tv_cancel)!!.text = mActivity.getString(R.string.cancel)
        view.findViewById<TextView>(R.id.tv_ok)!!.text = mActivity.getString(R.string.ok)
        view.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            dismissDialog()
            onDialogListener?.onCancel()
        }
        view.findViewById<TextView>(R.id.tv_ok)!!.setOnClickListener {
            dismissDialog()
            // The report comes after the close, so onEnsure runs with the dialog already gone.
            onDialogListener?.onEnsure()
        }
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
