/*
 * Shows the update message on the shared general dialog layout, with the back key and outside taps
 * unable to close it. Update opens the store page and then reports update. Quit reports quit with
 * a flag taken from the code. Neither button closes the dialog, so it stays up until the caller
 * calls dismissDialog.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

/**
 * The server's "update required" message. Update opens this app's store page and reports update;
 * quit reports quit(1) for code 500 (the forced update: the app ends) and quit(0) otherwise. The
 * back key does not close it.
 */
class ForceUpdateDialog(activity: Activity, message: String?, private val code: Int) {
    private var onForceUpdateListener: OnForceUpdateListener? = null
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
            // Turns back on the AutoSize density that init switched off with cancelAdapt.
            AutoSize.autoConvertDensityOfGlobal(mActivity)
        }
    }

    fun setOnForceUpdateListener(onForceUpdateListener: OnForceUpdateListener) {
        this.onForceUpdateListener = onForceUpdateListener
    }

    interface OnForceUpdateListener {
        fun update()
        fun quit(from: Int)
    }

    private fun openStore() {
        val packageName = mActivity.packageName
        try {
            // The market scheme is tried first and is handled by a store app on the device.
            // Without one, the Play Store web page is opened instead, and if nothing handles that
            // either, the tap only logs the error.
            mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            try {
                mActivity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    init {
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        view = LayoutInflater.from(mActivity).inflate(R.layout.general_dialog_layout, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        // No cancel listener is set because back and outside taps cannot close the dialog. Density
        // comes back only through dismissDialog.
        dialog.setCancelable(false)
        view.findViewById<TextView>(R.id.tv_title)!!.text = mActivity.getString(R.string.force_update_title)
        // A null or empty message keeps the layout's own content text.
        if (!message.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tv_content)!!.text = message
        }
        view.findViewById<TextView>(R.id.tv_cancel)!!.text = mActivity.getString(R.string.force_update_quit)
        view.findViewById<TextView>(R.id.tv_ok)!!.text = mActivity.getString(R.string.force_update_ok)
        view.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            // Code 500 gives 1 and any other code gives 0. The dialog stays up, so closing it is
            // the listener's job.
            onForceUpdateListener?.quit(if (code == 500) 1 else 0)
        }
        // The dialog stays up: coming back from the store without updating still finds it.
        view.findViewById<TextView>(R.id.tv_ok)!!.setOnClickListener {
            openStore()
            onForceUpdateListener?.update()
        }
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
