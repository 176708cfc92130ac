/*
 * Wraps a centred, full-width Dialog that shows a portrait, a text and a confirm button. The
 * button closes the dialog and then calls getCoin. AutoSize density adaptation is turned off for
 * the activity while the dialog is built. It is turned back on whenever the dialog closes, whether
 * through dismiss or through a cancel. Gender and avatar are both stored, so setting either one
 * redraws the portrait with the matching placeholder.
 */
package com.code.popchat.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.code.popchat.R
import me.jessyan.autosize.AutoSize

/**
 * "This call costs N diamonds/min" before calling a host: the host's portrait, the price text and
 * one button (confirm or buy, as the caller words it) that closes the dialog and reports getCoin.
 */
class CoinTipsDialog(context: Context, activity: Activity) {
    private var listener: OnGetCoinClickListener? = null
    private val mContext: Context = context
    private val mActivity: Activity = activity
    private val view: View
    private val dialog: Dialog
    private val ivPortrait: ImageView
    private val tvContent: TextView
    private val tvOk: TextView
    private var gender = 0
    private var avatar: String? = null

    interface OnGetCoinClickListener {
        fun getCoin()
    }

    fun setListener(listener: OnGetCoinClickListener) {
        this.listener = listener
    }

    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
            // The density is restored only when the dialog was actually showing, so an extra
            // dismiss call changes nothing.
            AutoSize.autoConvertDensityOfGlobal(mActivity)
        }
    }

    /**
     * gender 2 gets the female placeholder, any other the male one.
     */
    fun setGender(gender: Int) {
        this.gender = gender
        // Reloads the stored avatar so that a placeholder already on screen follows the new
        // gender. setGender can therefore come before or after setPortrait.
        setPortrait(avatar)
    }

    /**
     * A url is loaded round; anything else shows the placeholder.
     */
    fun setPortrait(avatar: String?) {
        this.avatar = avatar
        // Either check is enough. A null or plain string skips Glide and shows the placeholder at
        // once, and a url that fails to load falls back to the placeholder through error().
        if (avatar != null && (Patterns.WEB_URL.matcher(avatar).matches() || URLUtil.isValidUrl(avatar))) {
            Glide.with(mContext).load(avatar).apply(RequestOptions.circleCropTransform().error(placeholder()))
                .into(ivPortrait)
        } else {
            ivPortrait.setImageResource(placeholder())
        }
    }

    fun setTipsContent(content: String) {
        // Empty content leaves the text the layout already holds.
        if (TextUtils.isEmpty(content)) {
            return
        }
        tvContent.text = content
    }

    fun setGetCoinContent(content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        tvOk.text = content
    }

    private fun placeholder(): Int {
        return if (gender == 2) R.mipmap.me_user_head_default_female else R.mipmap.me_user_head_default_male
    }

    init {
        dialog = Dialog(mActivity, R.style.BackList_Dialog)
        view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_coin_tips, null)
        AutoSize.cancelAdapt(mActivity)
        dialog.setContentView(view)
        // The back key and outside taps close the dialog through Dialog.cancel, not through this
        // class's dismiss, so the density is restored here as well.
        dialog.setOnCancelListener { AutoSize.autoConvertDensityOfGlobal(mActivity) }
        ivPortrait = view.findViewById(R.id.iv_portrait)!!
        tvContent = view.findViewById(R.id.tv_content)!!
        tvOk = view.findViewById(R.id.tv_ok)!!
        view.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
        tvOk.setOnClickListener {
            // The dialog is closed before getCoin runs, so the listener starts with the density
            // already turned back on.
            dismiss()
            listener?.getCoin()
        }
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }
}
