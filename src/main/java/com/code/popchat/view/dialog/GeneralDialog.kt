/*
 * Wraps an Android Dialog around a general layout with a title, content text and OK and cancel
 * labels, shown centered at full width. The constructor inflates the layout and wires clicks;
 * callers then adjust texts, colors and visibility, set a listener and call show. Button clicks
 * dismiss and then notify the listener, while the back key or an outside touch, when allowed, go
 * through the dialog's cancel listener instead. AutoSize adaptation is cancelled for the activity
 * while the dialog is built and reapplied on each path that closes it.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

class GeneralDialog//初始化所有属性
    (activity: Activity, isCancel: Boolean) {
    private var onGeneralDialogListener: OnGeneralDialogListener? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var tvOk: TextView? = null
    private var tvCancel: TextView? = null
    private var mActivity: Activity
    private val view: View
    private val dialog: Dialog
    private var divider: View? = null
    private var interval: View? = null
    fun isShow(): Boolean {
        return dialog.isShowing
    }

    // Guarded by isShowing, so a repeated call is a no-op.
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

    fun setTitle(title: String) {
        // Empty text is ignored, keeping the layout's own title.
        if (TextUtils.isEmpty(title)) {
            return
        }
        if (tvTitle != null) tvTitle!!.text = title
    }

    fun setContent(content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        if (tvContent != null) tvContent!!.text = content
    }

    fun setCancelTxt(content: String) {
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

    fun hideTitle(isHide: Boolean) {
        // interval is shared with hideContent, so the last call decides it: hideTitle(true)
        // followed by hideContent(false) leaves interval visible.
        if (interval != null) interval!!.visibility = if (isHide) View.GONE else View.VISIBLE
        if (tvTitle != null) tvTitle!!.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    fun hideContent(isHide: Boolean) {
        if (interval != null) interval!!.visibility = if (isHide) View.GONE else View.VISIBLE
        if (tvContent != null) tvContent!!.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    // The divider is hidden and shown together with tvOk.
    fun hideOk(isHide: Boolean) {
        if (isHide) {
            if (tvOk != null) tvOk!!.visibility = View.GONE
            if (divider != null) divider!!.visibility = View.GONE
        } else {
            if (tvOk != null) tvOk!!.visibility = View.VISIBLE
            if (divider != null) divider!!.visibility = View.VISIBLE
        }
    }

    // color is a color resource id resolved through ContextCompat.getColor, not an ARGB value.
    fun setTitleColor(context: Context, color: Int) {
        if (tvTitle != null) tvTitle!!.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setContentColor(context: Context, color: Int) {
        if (tvContent != null) tvContent!!.setTextColor(ContextCompat.getColor(context, color))
    }

    // Runs after the field initializers above, so the views assigned here keep their values.
    init {
        mActivity = activity
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        val inflater = LayoutInflater.from(mActivity)
        view = inflater.inflate(R.layout.general_dialog_layout, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        tvTitle = view.findViewById(R.id.tv_title)
        tvContent = view.findViewById(R.id.tv_content)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvOk = view.findViewById(R.id.tv_ok)
        interval = view.findViewById(R.id.interval)
        // isCancel governs back key and outside touch. Those close the Dialog directly, so the
        // cancel listener restores density and notifies the listener.
        dialog.setCancelable(isCancel)
        // Dialog.dismiss does not fire this listener, so a click on tvCancel reports onCancel
        // once, from its own click handler.
        dialog.setOnCancelListener {
            AutoSize.autoConvertDensityOfGlobal(mActivity)
            onGeneralDialogListener?.onCancel()
        }
        // Dismiss runs before the callback, so the listener sees the dialog closed and density
        // restored.
        if (tvCancel != null) tvCancel!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }
        if (tvOk != null) tvOk!!.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onEnsure()
        }
        // window may be null, hence the safe calls; the attributes are written back so the
        // centered full-width size takes effect.
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
