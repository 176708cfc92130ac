/*
 * Shows a centred, full-width "start live" prompt with a title, a confirm button and a close area,
 * all inside a plain Dialog. The constructor inflates the layout and wires clicks; both buttons
 * dismiss the dialog first and then call the listener's onCancel or onEnsure. show() turns off
 * AutoSize density adaptation for the activity before showing, and the dismiss listener turns
 * global adaptation back on however the dialog closes. A listener that is never set leaves both
 * buttons as plain close buttons.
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

class StartLiveDialog(
    private val activity: Activity,
    isCancel: Boolean
) {

    companion object {
        const val TAG: String = "GoLiveDialog"
    }

    // 弹窗区域
    private val view: View
    private val dialog: Dialog

    // 标题
    private var diamondTv: TextView? = null

    // 确定按钮区域
    private var tvOk: TextView? = null

    private var closeLL: LinearLayout? = null

    init {
        dialog = Dialog(activity, R.style.BackList_Dialog)
        val mInflater = LayoutInflater.from(activity)
        view = mInflater.inflate(R.layout.activity_start_live, null)
        // Density adaptation stays cancelled from show() until the dialog is dismissed by any
        // means.
        dialog.setOnDismissListener { AutoSize.autoConvertDensityOfGlobal(activity) }
        dialog.setContentView(view)

        diamondTv = view.findViewById(R.id.diamond_tv)
        tvOk = view.findViewById(R.id.tv_ok)
        closeLL = view.findViewById(R.id.close_ll)
        // When false, the back key and outside touches cannot close the dialog, so only the two
        // buttons can.
        dialog.setCancelable(isCancel)
        closeLL?.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onCancel()
        }
        tvOk?.setOnClickListener {
            dismiss()
            onGeneralDialogListener?.onEnsure()
        }

        // 居中显示，宽度铺满
        val dialogWindow = dialog.window
        val layoutParams = dialogWindow?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The attributes object is written back because that write is what applies gravity and
        // size to the window.
        dialogWindow?.attributes = layoutParams
    }

    fun isShow(): Boolean {
        return dialog.isShowing
    }

    fun show() {
        if (!isShow()) {
            AutoSize.cancelAdapt(activity)
            dialog.show()
        }
    }

    fun dismiss() {
        // The guard keeps repeated calls from dismissing twice; density is restored on dismiss.
        if (isShow()) {
            dialog.dismiss()
        }
    }

    /**
     * This stays null until setOnGeneralDialogListener runs, and the safe calls in the click
     * handlers then skip the callback.
     */
    private var onGeneralDialogListener: OnGeneralDialogListener? = null
    interface OnGeneralDialogListener {
        fun onCancel()
        fun onEnsure()
    }
    fun setOnGeneralDialogListener(onGeneralDialogListener: OnGeneralDialogListener){
        this.onGeneralDialogListener = onGeneralDialogListener
    }


    /**
     * 设置标题
     */
    fun setTitle(title: String, coin: String) {
        // Both parts are required; if either is empty, the text view keeps whatever it showed
        // before.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(coin)) {
            return
        }
        diamondTv?.text = "$title"
        // dyeing receives the whole title, the coin text and a colour resource; if getInstance()
        // yields null, the plain title from the previous line stays.
        SizeUtils.getInstance()?.dyeing(diamondTv!!, "$title", "$coin", R.color.color_FFCC00)
    }

    /**
     * 设置确定按钮文本
     */
    fun setOkTxt(content: String) {
        // Empty content leaves the button text from the layout unchanged.
        if (TextUtils.isEmpty(content)) {
            return
        }
        tvOk?.text = content
    }



}
