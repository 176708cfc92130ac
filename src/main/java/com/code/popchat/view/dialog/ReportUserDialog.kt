/*
 * Builds one centred text row for each entry of a string array. Each entry is split at '*' into a
 * display name and an integer code. Tapping a row closes the dialog and passes the code and name
 * to the listener. Cancel, the back key and an outside tap close it with no report, and every
 * close restores AutoSize density.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

/**
 * List of report reasons from R.array.resons_code_list ("name*code"). Tapping one closes the
 * dialog and reports its code and name.
 */
class ReportUserDialog(activity: Activity) {
    private var onSelectClickListener: OnSelectClickListener? = null
    private var mActivity: Activity = activity
    private val view: View
    private val dialog: Dialog

    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
            AutoSize.autoConvertDensityOfGlobal(mActivity)
        }
    }

    fun setListener(onSelectClickListener: OnSelectClickListener) {
        this.onSelectClickListener = onSelectClickListener
    }

    interface OnSelectClickListener {
        fun onOnSelect(reportCode: Int, reportReason: String)
    }

    init {
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_report_user, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        dialog.setOnCancelListener { AutoSize.autoConvertDensityOfGlobal(mActivity) }
        val reasonLl = view.findViewById<LinearLayout>(R.id.reason_ll)!!
        // 12 dp converted to pixels: at density 3 this gives 36 px of padding on every side.
        val padding = (12 * mActivity.resources.displayMetrics.density).toInt()
        for (item in mActivity.resources.getStringArray(R.array.resons_code_list)) {
            // Each entry needs a '*' followed by an integer: "Spam*3" gives the name "Spam" and
            // the code 3. Spaces around the code are trimmed, while the name is kept as written.
            // An entry without '*', or with a non-number after it, makes the constructor throw.
            val combine = item.split("*")
            val name = combine[0]
            val code = combine[1].trim().toInt()
            val tv = TextView(mActivity)
            tv.text = name
            tv.gravity = Gravity.CENTER
            tv.setPadding(padding, padding, padding, padding)
            tv.setOnClickListener {
                dismiss()
                // The listener receives the code and name captured for this row, after the dialog
                // has closed.
                onSelectClickListener?.onOnSelect(code, name)
            }
            reasonLl.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        view.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
