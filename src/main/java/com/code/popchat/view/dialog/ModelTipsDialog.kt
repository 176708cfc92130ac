/*
 * Shows a centered, full-width dialog built from the activity_get_ads_reward layout. It has a text
 * field, an OK button and a close area, and each of those two controls closes the dialog and then
 * reports to an optional listener. The constructor inflates and wires everything, so callers only
 * set texts and the listener and then call show. AutoSize adaptation is switched off for the
 * activity when the dialog is built and switched back on when a showing dialog is dismissed.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

class ModelTipsDialog(activity: Activity, isCancel: Boolean) {
    companion object {
        const val TAG = "ModelTipsDialog"
    }

    private var activity: Activity
    private val dialog: Dialog
    private val view: View
    private var onGeneralDialogListener: OnGeneralDialogListener? = null

    private var diamondTv: TextView? = null
    private var tvOk: TextView? = null
    private var closeLL: LinearLayout? = null

    init {
        this.activity = activity
        dialog = Dialog(this.activity, R.style.BackList_Dialog)
        val inflater = LayoutInflater.from(this.activity)
        var params: WindowManager.LayoutParams? = null
        // 获取自定义Dialog布局
        view = inflater.inflate(R.layout.activity_get_ads_reward, null)
        AutoSize.cancelAdapt(this.activity)
        dialog.setContentView(view)
        diamondTv = view.findViewById<View>(R.id.diamond_tv) as TextView?
        tvOk = view.findViewById<View>(R.id.tv_ok) as TextView?
        closeLL = view.findViewById<View>(R.id.check_cl) as LinearLayout?

        dialog.setCancelable(isCancel)
        // Both handlers dismiss first and then call the listener, so a listener that opens another
        // dialog finds this one already closed; with no listener set, a click only closes it.
        closeLL?.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }
        tvOk?.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onEnsure()
        }
        // If the dialog has no window, params stays null and the gravity and size settings below
        // are skipped.
        val window: Window? = dialog.window
        if (null != window) {
            params = window.attributes
        }
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }


    val isShow: Boolean
        get() = dialog.isShowing

    fun show() {
        if (!isShow) dialog.show()
    }

    /**
     * Guarded by isShow, so a second call, or a call before show, neither dismisses nor re-enables
     * AutoSize.
     */
    fun dismiss() {
        if (isShow) {
            dialog.dismiss()
            AutoSize.autoConvertDensityOfGlobal(activity)
        }
    }

    fun setOnGeneralDialogListener(onGeneralDialogListener: OnGeneralDialogListener) {
        this.onGeneralDialogListener = onGeneralDialogListener
    }

    fun setTitle(title: String) {
        // An empty string is ignored, so the layout's default text stays and the text cannot be
        // cleared this way.
        if (TextUtils.isEmpty(title)) return
        diamondTv?.text = title
    }

    fun setOkTxt(content: String) {
        if (TextUtils.isEmpty(content)) return
        tvOk?.text = content
    }

    interface OnGeneralDialogListener {
        fun onEnsure()
        fun onCancel()
    }

    fun setContent(content: String, coin: String) {
    }

}
