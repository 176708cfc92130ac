/*
 * Shows an Android Dialog built from a go-live layout with a diamond text line, an OK label and a
 * close area, centered at full width. After construction the caller may set the texts and a
 * listener, then call show. A tap on OK dismisses and reports onEnsure; a tap on the close area
 * dismisses and reports onCancel. AutoSize adaptation is cancelled for the activity at build time
 * and reapplied when dismiss closes a showing dialog.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.code.popchat.R
import com.code.popchat.utils.SizeUtils
import me.jessyan.autosize.AutoSize

class GoLiveDialog(activity: Activity, isCancel: Boolean) {
    private var onGeneralDialogListener: OnGeneralDialogListener? = null
    private var tvOk: TextView? = null
    private var diamondTv: TextView? = null
    private var closeLL: LinearLayout? = null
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

    fun setTitle(title: String, coin: String) {
        // Both strings must be non-empty; if either is empty, nothing changes.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(coin)){
            return
        }
        // The plain title is set before SizeUtils' dyeing is called with the same title, coin and
        // a color resource.
        if (diamondTv != null) diamondTv!!.text = title
        SizeUtils.getInstance()?.dyeing(diamondTv!!,title,coin,R.color.color_FFCC00)
    }

    fun setOkTxt(content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        if (tvOk != null) tvOk!!.text = content
    }

    companion object {
        const val TAG = "GoLiveDialog"
    }

    init {
        mActivity = activity
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        val inflater = LayoutInflater.from(mActivity)
        view = inflater.inflate(R.layout.activity_go_live, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        diamondTv = view.findViewById(R.id.diamond_tv)
        tvOk = view.findViewById(R.id.tv_ok)
        // container of the close button
        closeLL = view.findViewById(R.id.close_ll)
        dialog.setCancelable(isCancel)
        // The listener is looked up when clicked, so setOnGeneralDialogListener may come after
        // construction.
        if (closeLL != null) closeLL!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }
        if (tvOk != null) tvOk!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onEnsure()
        }
        // Window attributes are set after setContentView and guarded for a null window.
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
