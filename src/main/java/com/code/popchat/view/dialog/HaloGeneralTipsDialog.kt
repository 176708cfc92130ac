/*
 * Wraps a centred, full-width dialog whose title, content and submit text change only when given
 * non-empty strings. The caller shows or hides the top picture and the cancel button. Submit calls
 * the single chooses function and leaves the dialog open. Cancel, the back key and an outside tap
 * close it, and each close turns AutoSize density back on for the activity.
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
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

/**
 * Tip with an optional top picture, a title, content, a submit button and an optional cancel
 * button. Submit only reports to the chooses listener; the caller closes the dialog when it is
 * done. Cancel closes it.
 */
class HaloGeneralTipsDialog(activity: Activity) {
    private var choosesListener: (() -> Unit)? = null
    private var mActivity: Activity = activity
    private val view: View
    private val dialog: Dialog
    private val ivTop: ImageView
    private val tvTitle: TextView
    private val tvContent: TextView
    private val tvCancel: TextView
    private val tvOk: TextView

    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
            // Only a dialog that was showing restores the density, so a second dismiss after a
            // cancel does nothing.
            AutoSize.autoConvertDensityOfGlobal(mActivity)
        }
    }

    fun setChoosesListener(listener: () -> Unit) {
        choosesListener = listener
    }

    fun isCancelShow(isShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        tvCancel.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String) {
        // An empty title keeps the layout's own text rather than blanking it.
        if (TextUtils.isEmpty(title)) {
            return
        }
        tvTitle.text = title
    }

    fun setContent(content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        tvContent.text = content
    }

    fun setSubmitText(text: String) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        tvOk.text = text
    }

    fun showTopIv(isShow: Boolean) {
        ivTop.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setTopImage(@DrawableRes resId: Int) {
        ivTop.setImageResource(resId)
    }

    init {
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_halo_general_tips, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        // The back key and outside taps bypass dismiss(), so this listener restores the density on
        // that path.
        dialog.setOnCancelListener { AutoSize.autoConvertDensityOfGlobal(mActivity) }
        ivTop = view.findViewById(R.id.iv_top)!!
        tvTitle = view.findViewById(R.id.tv_title)!!
        tvContent = view.findViewById(R.id.tv_content)!!
        tvCancel = view.findViewById(R.id.tv_cancel)!!
        tvOk = view.findViewById(R.id.tv_ok)!!
        tvCancel.setOnClickListener { dismiss() }
        // There is no dismiss here: the dialog stays open until the caller or cancel closes it.
        // Nothing happens if no function is set.
        tvOk.setOnClickListener { choosesListener?.invoke() }
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
