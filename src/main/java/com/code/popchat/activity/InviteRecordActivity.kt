/*
 * Shows the user's invite summary (invited count and total reward) with buttons to open the invite
 * list and to share an invite link. onCreate registers with MsgService, styles the share button,
 * wires the clicks and then requests the overview through TcpRequestHelper. The reply comes back
 * in ResWithData under state "a8000033" and is written to two TextViews on the UI thread. An error
 * dismisses the loading dialog and shows the message as a toast.
 */
package com.code.popchat.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import batprotobuf.Invite

import com.code.library.utils.DialogUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.service.MsgService
import com.code.popchat.utils.CopyInfoUtil
import com.code.popchat.utils.TcpRequestHelper

import kotlinx.android.synthetic.main.activity_invite_record.*

class InviteRecordActivity : MvpActivity(), MsgService.ResDataListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_record)
        // Registered before the overview request further down so the reply is delivered here; it
        // is removed in onDestroy.
        MsgService.setDataListener(this, TAG)

        immersive()

        val toShare = to_share
        setTextViewStyles(toShare)

        to_list_tv.setOnClickListener {
            startActivity(Intent(this,InviteListActivity::class.java))
        }

        // The URL is read once here, and the click handler shares whatever value was captured at
        // creation.
        val shareUrl = SPUserUtils.getInstance().shareUrl
        to_share.setOnClickListener {
            CopyInfoUtil.shareAndInvite(this,shareUrl)
        }

        back_iv.setOnClickListener {
            finish()
        }

        TcpRequestHelper.getInstance().getInviteOverView()
    }

    // The gradient end x approximates text width as textSize times character count. Example: 14
    // characters at 40 px gives 560 px, and past that CLAMP holds the end colour. The shader sits
    // on the view's own paint, so it colours all text this view draws.
    fun setTextViewStyles(textView: TextView) {
        // 创建一个LinearGradient对象，设置开始和结束的颜色
        val shader = LinearGradient(
            0f, 0f, // 起始坐标
            textView.paint.textSize * textView.text.length, 0f, // 结束坐标（这里使用文字长度来实现从左到右的渐变）
            Color.parseColor("#EB31FE"), // 起始颜色
            Color.parseColor("#7524FF"), // 结束颜色
            Shader.TileMode.CLAMP // 瓦片模式
        )

        // 给TextView的TextPaint对象设置渐变效果
        textView.paint.shader = shader

        // 重新绘制TextView，使修改生效
        textView.invalidate()
    }

    private fun immersive(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0x00000000
            var systemUiVisibility = window.decorView.systemUiVisibility
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            systemUiVisibility =  systemUiVisibility or flags
            window.decorView.systemUiVisibility = systemUiVisibility
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
    }

    // Runs on the UI thread because it shows a toast and closes the dialog.
    override fun Error(state: Int, error: String?, targetImpl: Any?) {
        runOnUiThread {
            DialogUtils.getInstence().dismiss()
            ToastShow(error)
        }
    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread {
            if (state == "a8000033"){
                // The cast relies on state "a8000033" always carrying an Invite_overview_ack.
                val invite_overview_ack = data as Invite.Invite_overview_ack
                val invitedCount1 = invite_overview_ack.invitedCount
                val rewardSum = invite_overview_ack.rewardSum
                num_tv.text = invitedCount1.toString()
                reward_tv.text = rewardSum.toString()
            }
        }
    }

    companion object {
        const val TAG = "InviteRecordActivity"
    }
}
