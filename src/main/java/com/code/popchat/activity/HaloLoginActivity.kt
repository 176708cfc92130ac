/*
 * Runs a Google sign-in screen. Tapping the login row starts the Google flow, and onActivityResult
 * passes the returned token to doRequestOne. doRequestOne either sends the third-party login at
 * once or first reconnects the TCP service or syncs time, setting needRequestNext so that later
 * MsgService states in ResNoData finish the request. A soft-referenced ConnectRunnable on the
 * application's delay handler retries the connection every 6000 ms until a "success" state cancels
 * it or the count runs out. Login results arrive through ResNoData or ResWithData, which open
 * FirstAddCoverActivity after a registration or HaloMainActivity otherwise, and then finish this
 * screen.
 */
package com.code.popchat.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import batprotobuf.Login

import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.base.MvpActivity
import com.code.popchat.dagger.component.AppComponent
import com.code.popchat.netty.ServiceHandler
import com.code.popchat.service.MsgService
import com.code.popchat.utils.AppsFlyerUtils
import com.code.popchat.utils.GoogleLoginUtils
import com.code.popchat.utils.TcpRequestHelper

import java.lang.ref.SoftReference

import org.json.JSONObject

class HaloLoginActivity : MvpActivity(), View.OnClickListener, MsgService.ResDataListener, DialogUtils.IDialogTimeOut {

    /**
     * Holds the retry task created in initView. doRequestOne, ConnectRunnable and the "success"
     * branch all read it, and onDestroy clears it.
     */
    private var softConnectRunnable: SoftReference<ConnectRunnable>? = null
    /**
     * Retry counter that ConnectRunnable increments on every firing and the "success" state resets
     * to 0.
     */
    private var connectTimeoutTime = 0
    /**
     * Set when doRequestOne must wait for a reconnect or a time sync. The matching state callbacks
     * send the login only while it is true, and doRequest clears it so each wait sends at most
     * once.
     */
    private var needRequestNext: Boolean = false
    /**
     * Token returned by GoogleLoginUtils in onActivityResult and sent as the "token" field of the
     * login JSON; it stays null until a result comes back.
     */
    private var googleToken: String ?=null
    companion object {
        const val TAG = "HaloLoginActivity"
    }

    /**
     * Left empty, so this screen takes nothing from AppComponent.
     */
    override fun injectIn(appComponent: AppComponent) {
    }

    /**
     * Only the google_login view is handled here; the Google result comes back later through
     * onActivityResult.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.google_login ->{
                GoogleLoginUtils.getInstance().toLogin(this)
            }
        }
    }
    /**
     * 连接超时的runnable
     */
    inner class ConnectRunnable : Runnable {
        /**
         * Each firing either retries and re-posts itself, or gives up, and it always bumps the
         * counter.
         */
        override fun run() {
            // Only onDestroy sets the field to null, so after that a firing just logs.
            if (softConnectRunnable != null) {
                // The counter starts at 0, so reconnects run for values 0 to 4 (five tries, 6000
                // ms apart, each passing the counter as the index). The sixth firing resets the
                // stored connect IP index to 0 and stops rescheduling. A successful connect resets
                // the counter.
                if (connectTimeoutTime <= 4) {
                    LogUtil.d(TAG, "ConnectRunnable::connect time out")
                    ServiceHandler.getInstance().startNewApiService("HaloLoginActivity_reconnect", connectTimeoutTime)
                    // Removing before posting keeps at most one copy queued, even though
                    // doRequestOne posts the same task without removing it first.
                    Iapplication.getInstance().delyHander.removeCallbacks(softConnectRunnable!!.get())
                    Iapplication.getInstance().delyHander.postDelayed(softConnectRunnable!!.get(), 6000)
                } else {
                    LogUtil.d(TAG, "ConnectRunnable::show proxy notify")
                    SPCommonUtils.getInstance().putCurrentConnectIPIndex(0)
                }
                connectTimeoutTime++
            } else {
                LogUtil.d(TAG, "ConnectRunnable::no net work")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        setContentView(R.layout.activity_halo_login)
        // Registers under TAG. The callbacks below act only on targets whose string contains TAG,
        // and onDestroy closes the same key.
        MsgService.setDataListener(this, TAG)
        immersive()
        initView()
    }
    /**
     * 设置沉浸状态栏
     */
    private fun immersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            // OR-ing the layout flags into the current visibility keeps any flags already set
            // while letting content draw behind the transparent status bar.
            var statusBarDisplay = window.decorView.systemUiVisibility
            statusBarDisplay = statusBarDisplay or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarDisplay = statusBarDisplay or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = statusBarDisplay
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
    private fun initView(){
        // Created here, before any login tap, so that doRequestOne and the "success" branch can
        // dereference it with !!.
        softConnectRunnable = SoftReference(ConnectRunnable())
        findViewById<LinearLayout>(R.id.google_login).setOnClickListener(this)
        setTextClick()

    }
    /**
     * Finds both term phrases inside the full agreement text and makes each one a white clickable
     * link. LinkMovementMethod lets the TextView pass taps to the ClickableSpans, and the
     * transparent highlight hides the press background.
     */
    private fun setTextClick() {
        val agreement = getString(R.string.app_use_protocol)
        val ServerStr = getString(R.string.Terms_Conditions_1)
        val privateTerm1 = getString(R.string.Terms_Conditions_2)

        val indexForServe1 = agreement.indexOf(ServerStr)
        // indexOf gives the start of the first match, and the end is that start plus the length; a
        // 12-character phrase found at 20 spans 20 to 32.
        val indexForServe1end = indexForServe1 + ServerStr.length
        val indexForServe2 = agreement.indexOf(privateTerm1)
        val indexForServe2end = indexForServe2 + privateTerm1.length
        val style = SpannableStringBuilder(agreement)
        val foregroundColorSpan1 = ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.white))
        style.setSpan(clickableSpanServer, indexForServe1, indexForServe1end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_protocol)!!.text = style
        style.setSpan(foregroundColorSpan1, indexForServe1, indexForServe1end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        style.setSpan(clickableSpanPrivate, indexForServe2, indexForServe2end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_protocol)!!.text = style
        style.setSpan(foregroundColorSpan1, indexForServe2, indexForServe2end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tv_protocol)!!.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_protocol)!!.highlightColor = ContextCompat.getColor(mActivity, android.R.color.transparent)
        findViewById<TextView>(R.id.tv_protocol)!!.text = style
    }
    private val clickableSpanServer = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(mActivity, TermAgreementActivity::class.java)
            // The "type" extra chooses the terms page: 0 for this span and 1 for the private-term
            // span below.
            intent.putExtra("type", 0)
            AppManager.getAppManager().simpleStartActivity(mActivity, intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Draws the link in white to match the foreground span set on the same range.
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FFFFFF")
            ds.isUnderlineText = false//去掉下划线
        }
    }
    private val clickableSpanPrivate = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(mActivity, TermAgreementActivity::class.java)
            intent.putExtra("type", 1)
            AppManager.getAppManager().simpleStartActivity(mActivity, intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FFFFFF")
            ds.isUnderlineText = false//去掉下划线
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending retry before dropping the reference, then unhooks the dialog timeout
        // listener and the MsgService listener registered under TAG.
        if (softConnectRunnable != null) {
            if (softConnectRunnable!!.get() != null) {
                val delyHander = Iapplication.getInstance().delyHander
                delyHander.removeCallbacks(softConnectRunnable!!.get())
                softConnectRunnable = null
            }
        }
        DialogUtils.getInstence().removeDialogTimeOutListener()
        MsgService.closeListener(TAG)
    }

    // 连接消息
    override fun ResNoData(state: String, flag: Boolean, targetImpl: Any) {
        // Switches to the UI thread before touching dialogs or starting activities, and ignores
        // states whose target string lacks TAG.
        runOnUiThread {
            if (targetImpl.toString().contains(TAG)) {

                when (state) {
                    "success"-> {
                        // A connection came up: cancel the queued retry, reset the counter so a
                        // later reconnect gets five fresh tries, and sync time.
                        val delyHander = Iapplication.getInstance().delyHander
                        delyHander.removeCallbacks(softConnectRunnable!!.get())
                        connectTimeoutTime = 0
                        TcpRequestHelper.getInstance().syncTime()
                    }
                    "56789012" -> {
                        // Acts only when doRequestOne left a login pending.
                        if (needRequestNext) {
                            LogUtil.d(TAG, "do request regist by reset DC")
                            // 重置dc后重新注册
                            doRequest()
                        }
                    }
                    "66678a0f" -> {
                        if (needRequestNext) {
                            // Uses the same key test as doRequestOne. If it fails, the IsDC flag
                            // is cleared and a DC request is sent, while needRequestNext stays
                            // true for a later state.
                            if (SPUserUtils.getInstance().authKeyId != 0L
                                    && SPUserUtils.getInstance().serverPubKey != null
                                    && SPCommonUtils.getInstance().clientPriKey != null) {
                                LogUtil.d(TAG, "do request register by reconnect tcp server")
                                doRequest()
                            } else {
                                LogUtil.d(TAG, "need request dc before do register")
                                SPCommonUtils.getInstance().putIsDC(false)
                                TcpRequestHelper.getInstance().requestDC("HaloLoginActivity_CRC_SYNC_TIME_ACK_needRequestRegist")
                            }
                        }
                    }
                    "98888c1e"->{
                        DialogUtils.getInstence().dismiss()

                        // A true flag means the account was just registered: clear cpsInfo, record
                        // the registration and open FirstAddCoverActivity. A false flag is a
                        // returning login that marks the user registered and opens
                        // HaloMainActivity with missNum 0.
                        if (flag) {
                            SPUserUtils.getInstance().cpsInfo = ""
                            AppsFlyerUtils.registerSuccessEven()
                            val intent = Intent(this, FirstAddCoverActivity::class.java)
                            AppManager.getAppManager().simpleStartActivity(this, intent)
                            AppManager.getAppManager().simpleFinishActivity(this)
                        }else{
                            AppsFlyerUtils.loginEven()
                            SPCommonUtils.getInstance().putWhetherToGoOut(false)
                            SPCommonUtils.getInstance().putIsRegisted(true)
                            val intent = Intent(this, HaloMainActivity::class.java)
                            intent.putExtra("from", 1)
                            intent.putExtra("check_pass_code", true)
                            intent.putExtra("missNum", 0)
                            AppManager.getAppManager().simpleStartActivity(this, intent)
                            AppManager.getAppManager().simpleFinishActivity(this)
                        }
                    }
                }
            }
        }
    }

    override fun ResWithData(state: String, data: Any, targetImpl: Any) {
        runOnUiThread {
            if (targetImpl.toString().contains(TAG)) {
                when (state) {
                    "9800002d" -> {
                        DialogUtils.getInstence().dismiss()
                        // Routes the same way as the flag branch above, but the choice comes from
                        // the ack's reg field, and the main screen gets missNum from
                        // ack.missedAgora instead of 0.
                        val reg = data as Login.tume_query_reg_ack
                        if (reg.reg) {
                            SPUserUtils.getInstance().cpsInfo = ""
                            AppsFlyerUtils.registerSuccessEven()
                            val intent = Intent(this, FirstAddCoverActivity::class.java)
                            AppManager.getAppManager().simpleStartActivity(this, intent)
                            AppManager.getAppManager().simpleFinishActivity(this)
                        } else {
                            AppsFlyerUtils.loginEven()
                            val ack = reg.ack
                            SPCommonUtils.getInstance().putWhetherToGoOut(false)
                            SPCommonUtils.getInstance().putIsRegisted(true)

                            val intent = Intent(this, HaloMainActivity::class.java)
                            intent.putExtra("from", 1)
                            intent.putExtra("check_pass_code", true)
                            intent.putExtra("missNum", ack.missedAgora)
                            AppManager.getAppManager().simpleStartActivity(this, intent)
                            AppManager.getAppManager().simpleFinishActivity(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every error closes the progress dialog and shows the message text, with no TAG filtering.
     */
    override fun Error(state: Int, error: String, targetImpl: Any) {
        runOnUiThread {
            DialogUtils.getInstence().dismiss()
            ToastShow(error)
        }
    }
    /**
     * Empty, so a dialog timeout reported by DialogUtils changes nothing on this screen.
     */
    override  fun dialogTimeOut(){

    }
    /**
     * 重连tcp或同步时间后再请求登录
     */
    private fun doRequestOne() {
        // The timeout listener is set before the dialog shows, and it is removed in onDestroy.
        DialogUtils.getInstence().setDialogTimeOutListener(this)
        DialogUtils.getInstence().showDialog(this, null)
        // With the TCP link down, reconnect using the stored IP index and queue the 6000 ms retry;
        // the "success" state cancels it later.
        if (!ServiceHandler.getInstance().tcpServerIsOk(TAG)) {
            LogUtil.d(TAG, "requestRegisterAccount::need reconnect tcp server")
            needRequestNext = true
            val currentConnectIPIndex = SPCommonUtils.getInstance().currentConnectIPIndex

            ServiceHandler.getInstance().startNewApiService(TAG, currentConnectIPIndex)
            Iapplication.getInstance().delyHander.postDelayed(softConnectRunnable!!.get(), 6000)
        } else {
            val serverPubKey = SPUserUtils.getInstance().serverPubKey
            val clientPriKey = SPCommonUtils.getInstance().clientPriKey
            // When connected with both keys and a nonzero authKeyId, the login goes out now.
            // Otherwise time is synced first and a later state sends it.
            if (serverPubKey != null && clientPriKey != null && SPUserUtils.getInstance().authKeyId != 0L) {
                LogUtil.d(TAG, "requestRegisterAccount::do request register")
                doRequest()
            } else {
                needRequestNext = true
                LogUtil.d(TAG, "need request sync before do register")
                TcpRequestHelper.getInstance().syncTime()
            }
        }
    }
    private  fun  doRequest(){
        LogUtil.d(TAG, "do request check")
        // Clears the flag before sending, so later states cannot send the same login again.
        needRequestNext = false
        var json =JSONObject()
        json.put("token",googleToken)
        // The body is a JSON string holding the Google token and cate 1, sent through thirdLogin
        // with a second argument of 0.
        json.put("cate",1)
        TcpRequestHelper.getInstance().thirdLogin(json.toString(),0)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d(TAG ,"requestCode:${requestCode}resultCode:${resultCode}")
        // handleResult runs for every request code and result code, and an empty token starts no
        // request.
        googleToken=GoogleLoginUtils.getInstance().handleResult(data)
        LogUtil.d(TAG ,"loginSuccess data:${if (TextUtils.isEmpty(googleToken)) "empty" else "***"}")
            if (!TextUtils.isEmpty(googleToken)) {
                doRequestOne()
            }
    }
}
