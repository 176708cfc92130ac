/*
 * Builds a reusable confirm dialog from new_general_dialog_layout, with a title, content, cancel
 * and OK texts and two optional title icons, all looked up once in the constructor. Callers adjust
 * texts and visibility through setters, register a listener, then call show. Both buttons close
 * the dialog before telling the listener which one was pressed. AutoSize adaptation is cancelled
 * on creation, and global density conversion is restored when a showing dialog is dismissed. The
 * window is centered, as wide as the screen and as tall as its content.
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
import android.widget.ImageView
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

/**
 * Function: 通用对话框
 */
class NewGeneralDialog(activity: Activity, isCancel: Boolean) {

    private var activity: Activity
    private val dialog: Dialog
    private val view: View
    private var onGeneralDialogListener: OnGeneralDialogListener? = null

    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var tvCancel: TextView? = null
    private var tvOk: TextView? = null
    private var divider: View? = null
    private var interval: View? = null

    private var titleIcon: ImageView? = null
    private var titleIconRight: ImageView? = null


    interface OnGeneralDialogListener {
        fun onEnsure()
        fun onCancel()
    }

    init {
        this.activity = activity
        dialog = Dialog(this.activity, R.style.BackList_Dialog)
        val inflater = LayoutInflater.from(this.activity)
        var params: WindowManager.LayoutParams? = null
        // 获取自定义Dialog布局
        view = inflater.inflate(R.layout.new_general_dialog_layout, null)
        AutoSize.cancelAdapt(this.activity)
        dialog.setContentView(view)

        // 初始化控件
        tvTitle = view.findViewById<View>(R.id.tv_title) as TextView?
        tvContent = view.findViewById<View>(R.id.tv_content) as TextView?
        tvCancel = view.findViewById<View>(R.id.tv_cancel) as TextView?
        tvOk = view.findViewById<View>(R.id.tv_ok) as TextView?
        interval = view.findViewById<View>(R.id.interval)
        titleIcon = view.findViewById<View>(R.id.title_icon) as ImageView?
        titleIconRight = view.findViewById<View>(R.id.title_icon_right) as ImageView?


        dialog.setCancelable(isCancel)
        // Dismiss runs before the callback, so the listener can open another dialog; with a null
        // listener the click only closes this one.
        tvCancel?.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }

        tvOk?.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onEnsure()
        }
        // When the window is null, params stays null and the centered, full-width sizing is not
        // applied.
        val window: Window? = dialog.window
        if (null != window) {
            params = window.attributes
        }
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }


    fun isShow(): Boolean {
        return dialog.isShowing
    }

    fun show() {
        if (!isShow()) {
            dialog.show()
        }
    }

    /**
     * Only a showing dialog is dismissed, so AutoSize is re-enabled at most once per show.
     */
    fun dismiss() {
        if (isShow()) {
            dialog.dismiss()
            AutoSize.autoConvertDensityOfGlobal(activity)
        }
    }

    fun setOnGeneralDialogListener(onGeneralDialogListener: OnGeneralDialogListener) {
        this.onGeneralDialogListener = onGeneralDialogListener
    }



    /**
     * Empty strings leave the layout's default text in place, and the same rule holds for
     * setContent, setCancelTxt and setOkTxt.
     */
    fun setTitle(title: String) {
        if (TextUtils.isEmpty(title)) return
        tvTitle?.text = title
    }

    fun setContent(content: String) {
        if (TextUtils.isEmpty(content)) return
        tvContent?.text = content
    }

    fun setCancelTxt(content: String) {
        if (TextUtils.isEmpty(content)) return
        tvCancel?.text = content
    }

    fun setOkTxt(content: String) {
        if (TextUtils.isEmpty(content)) return
        tvOk?.text = content
    }

    // 隐藏标题
    fun hideTitle(isHide: Boolean) {
        // The interval view is shared with hideContent, so whichever of the two runs last decides
        // its visibility; for example, hideTitle(true) followed by hideContent(false) leaves it
        // visible.
        interval?.visibility = if (isHide) View.GONE else View.VISIBLE
        tvTitle?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    // 隐藏内容
    fun hideContent(isHide: Boolean) {
        interval?.visibility = if (isHide) View.GONE else View.VISIBLE
        tvContent?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    fun hideCancel(isHide: Boolean) {
        tvCancel?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    /**
     * icon is a drawable resource id passed straight to setImageResource; visibility is left
     * unchanged.
     */
    fun setTitleIconRight(icon: Int) {
        titleIconRight?.setImageResource(icon)
    }

    fun hideTitleIconRight(isHide: Boolean) {
        titleIconRight?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    fun setTitleIcon(icon: Int) {
        titleIcon?.setImageResource(icon)
    }

    fun hideTitleIcon(isHide: Boolean) {
        titleIcon?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    /**
     * Toggles the OK button; if cancel is also hidden through hideCancel, no button is left that
     * calls the listener.
     */
    fun hideOk(isHide: Boolean) {
        if (isHide) {
            tvOk?.visibility = View.GONE
            divider?.visibility = View.GONE
        } else {
            tvOk?.visibility = View.VISIBLE
            divider?.visibility = View.VISIBLE
        }
    }


}
