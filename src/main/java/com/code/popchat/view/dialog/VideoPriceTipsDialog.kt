package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

/**
 * "Diamonds running out" tip during a call, counting down from the given seconds. Get coins
 * reports getCoin; get coins, cancel or the end of the count close it and report dialogDismiss
 * with the seconds still left, so the caller's ring goes on from there. dismiss() from the caller
 * only closes it.
 */
class VideoPriceTipsDialog(activity: Activity, seconds: Int) : Dialog(activity, R.style.BackList_Dialog) {
    private var listener: OnGetCoinClickListener? = null
    private val mActivity: Activity = activity
    private var remainSeconds: Int = seconds
    private val view: View
    private val tvContent: TextView
    private val handler = Handler(Looper.getMainLooper())
    private var reported = false

    private val tick = object : Runnable {
        override fun run() {
            if (remainSeconds <= 0) {
                close()
                return
            }
            remainSeconds--
            showSeconds()
            handler.postDelayed(this, 1000)
        }
    }

    interface OnGetCoinClickListener {
        fun dialogDismiss(remainSeconds: Int)
        fun getCoin()
    }

    fun setListener(listener: OnGetCoinClickListener) {
        this.listener = listener
    }

    private fun showSeconds() {
        tvContent.text = String.format(mActivity.getString(R.string.video_price_tips_content), remainSeconds)
    }

    override fun show() {
        if (!isShowing) {
            super.show()
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, 1000)
        }
    }

    override fun dismiss() {
        handler.removeCallbacks(tick)
        if (isShowing) {
            super.dismiss()
            AutoSize.autoConvertDensityOfGlobal(mActivity)
        }
    }

    /**
     * Closes the dialog and reports the seconds left, once.
     */
    private fun close() {
        dismiss()
        if (!reported) {
            reported = true
            listener?.dialogDismiss(remainSeconds)
        }
    }

    init {
        view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_video_price_tips, null)
        AutoSize.cancelAdapt(mActivity)
        setContentView(view)
        setCancelable(false)
        tvContent = view.findViewById(R.id.tv_content)!!
        showSeconds()
        view.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { close() }
        view.findViewById<TextView>(R.id.tv_ok)!!.setOnClickListener {
            listener?.getCoin()
            close()
        }
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
