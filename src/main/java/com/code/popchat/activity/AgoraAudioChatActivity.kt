/*
 * Runs the full-screen view of a one-to-one voice call. It reads the peer's details and room data
 * from the launching Intent and copies them onto the shared RtcEngineManager. For a fresh call
 * that the user has joined, it turns off local video and joins the RTC channel after a short
 * delay. Engine callbacks record the local and remote ids and start a once-a-second loop that
 * copies the call time from the manager's service into the timer text. MsgService states end the
 * call or mark low balance, and the back key or the minimise button hand the call to a floating
 * window through an AgoraBean.
 */
package com.code.popchat.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import batprotobuf.StrangerFinder

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.code.agora.AgoraBean
import com.code.agora.IRtcEngineEventCallBackHandler
import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.SPUserUtils
import com.code.library.utils.TimeUtils
import com.code.popchat.R
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.base.MvpActivity
import com.code.popchat.billing.ui.GoogleBillingActivity
import com.code.popchat.service.MsgService
import com.code.popchat.service.RtcEngineManager
import com.code.popchat.utils.CountryUtils
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.UserNameUtils
import com.code.popchat.view.permission.permission.FloatWindowManager

import io.agora.rtc.RtcEngine

import jp.wasabeef.glide.transformations.BlurTransformation

class AgoraAudioChatActivity : MvpActivity(), IRtcEngineEventCallBackHandler, View.OnClickListener, MsgService.ResDataListener {
    private var imageViewHungUp: ImageView? = null //离开通话
    private var imageViewAvatar: ImageView? = null //对方头像
    private var mRtcEngine: RtcEngine? = null// Android SDK 的核心类，编写视频通话应用时，首先需要创建 RtcEngine 对象，并调用其 API 来实现各种功能
    private var mMuted: Boolean = false// 是否禁麦
    private var mMutedAudio: Boolean = true// 打开免提
    private var mIntent: Intent? = null
    /**
     * Set in onJoinChannelSuccess and passed as selfUid to the floating window in
     * doChangeSmallView.
     */
    private var mSelfUid: Int = 0// 页面UID
    /**
     * Stays -1 until a remote stream is decoded; onUserOffline leaves the channel only when the
     * offline uid equals this value.
     */
    private var mRemoteUid: Int = -1// 远端 UID
    private var peerUid: Int = 0// 对方 UID
    private var roomId: String? = ""
    private var peerName: String? = ""
    private var peerAvatar: String? = ""
    private var plusCircleAvatar: String? = ""
    /**
     * Read only on a fresh, non-restored launch, and used by joinChannel.
     */
    private var token: String? = "" // Token
    /**
     * leaveChannel acts only when this is 1, so a minimised screen (2) can finish without leaving
     * the channel.
     */
    private var currentState: Int = -1 //界面状态 默认-1 1:退出 2:最小化
    private var isJoin: Boolean = false//是否已订阅
    private var isBestNum: Boolean = false//是否头条号
    private var modelPrice: Double = 0.0//礼物单价（角色电话时）
    /**
     * When true, no join is attempted and the timer loop starts straight from onCreate instead of
     * from onJoinChannelSuccess.
     */
    private var isRestorer: Boolean = false //是否恢复
    /**
     * Delay in milliseconds between timer ticks.
     */
    private val time: Long = 1000
    private var totalTime = ""
    /**
     * Drives runnable; destroyCall sets it to null, which stops runnable from posting itself
     * again.
     */
    private var handler: Handler? = null
    private var countryCode: String = ""
    private var age: Long = -1
    private var gender: Int = -1
    /**
     * Guards destroyCall so the onPause and onDestroy paths run teardown only once between them.
     */
    private var isDestroyer: Boolean = false

    companion object {
        const val TAG = "AgoraAudioChatActivity"
        private const val ACTION_WORKER_HUNG_UP = 1 //挂机操作
        private const val ACTION_WORKER_SHOW_WINDOW = 2 //显示窗口操作
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agora_audio_chat)
        immersive()
        initListener()
        //声明服务监听
        MsgService.setDataListener(this, TAG)
        //////////////////////////////////////////////////////////////////////////
        // 第二步，设置 RTC 回调
        //////////////////////////////////////////////////////////////////////////
        Iapplication.getInstance().rtcEngineManager.setIRtcEngineEventCallBackHandler(this)
        // The engine is read only after this activity is set as the manager's callback handler, so
        // the join started later reports back here.
        mRtcEngine = Iapplication.getInstance().rtcEngineManager.rtcEngine
        //申请权限
        applyPerrmission()

        //////////////////////////////////////////////////////////////////////////
        // 第三步，从 Intent 得到房间基本信息
        //////////////////////////////////////////////////////////////////////////
        mIntent = intent
        if (mIntent != null) {
            isRestorer = intent.getBooleanExtra("isRestorer", false)
            isJoin = intent.getBooleanExtra("isJoin", false)
            peerUid = intent.getIntExtra("uid", 0)
            roomId = intent.getStringExtra("room_id")
            peerName = intent.getStringExtra("name")
            peerAvatar = intent.getStringExtra("avatar")
            plusCircleAvatar = intent.getStringExtra("plusCircle")
            countryCode = intent.getStringExtra("country_code")!!
            age = intent.getLongExtra("age", -1)
            gender = intent.getIntExtra("gender", -1)
            isBestNum = intent.getBooleanExtra("isBestNum", false)
            modelPrice = intent.getDoubleExtra("modelPrice", 0.0)
            // Every call opened here also sets isGoodfriend to true on the shared manager.
            RtcEngineManager.getRtcEngineManager().avatar = peerAvatar
            RtcEngineManager.getRtcEngineManager().roomId = roomId
            RtcEngineManager.getRtcEngineManager().peerName = peerName
            RtcEngineManager.getRtcEngineManager().isBestNum = isBestNum
            RtcEngineManager.getRtcEngineManager().setUid(peerUid)
            RtcEngineManager.getRtcEngineManager().isGoodfriend = true
            // A restored screen starts the timer after one second, because no join callback will
            // arrive to start it.
            if (isRestorer) { //判断是否是从悬浮框切换全屏
                handler = Handler()
                handler!!.postDelayed(runnable, time)
            }
            if (!isRestorer) {
                token = intent.getStringExtra("token")
            }

            // Only a fresh launch with isJoin true joins; with isJoin false the screen shows the
            // peer but never calls joinChannel.
            if (!isRestorer && isJoin) {
                showSmallLive(SPUserUtils.getInstance().uid)
            }
            findViewById<TextView>(R.id.tv_audio_agora_age).text = "，" + TimeUtils.getAge(age)
            findViewById<TextView>(R.id.agora_audio_tv_name).text = peerName
            showAvatar()
            showGender()
            showCountry()
        }

        findViewById<LottieAnimationView>(R.id.call_video).setAnimation("conversation.zip")
        // Gender 2 picks the female placeholder; any other value, including the default -1, picks
        // the male one.
        val defaultImage = if (gender == 2) R.mipmap.cover_default_female else R.mipmap.cover_default_male
        // The background is the peer avatar, centre-cropped and then blurred with radius 25 and
        // sampling 2, falling back to defaultImage on error.
        Glide.with(this).asBitmap().load(peerAvatar).thumbnail(0.5f).
                diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions().error(defaultImage).centerCrop()).transform(CenterCrop(),BlurTransformation(25,2)).into(findViewById<ImageView>(R.id.ivCover))
    }


    private fun showCountry() {
        CountryUtils.getRegionFlag(this, countryCode)
        val countryName = CountryUtils.getCountryName(this, countryCode)
        // Only the resolved country name is shown.
        findViewById<TextView>(R.id.tv_audio_user_address).text = countryName
    }

    private fun showGender() {
        // Gender values other than 1 or 2 leave the icon as laid out.
        if (gender == 1) {
            findViewById<ImageView>(R.id.iv_audio_gender_state).setImageResource(R.mipmap.pony_ic_boy)
        } else if (gender == 2) {
            findViewById<ImageView>(R.id.iv_audio_gender_state).setImageResource(R.mipmap.pony_ic_girl)
        }
    }

    private fun showAvatar() {
        // imageViewAvatar is set in initListener, so initListener must run before this, as it does
        // in onCreate.
        UserNameUtils.getInstance().showAvatar(imageViewAvatar, peerAvatar, peerName, gender, this)
    }


    fun initListener() {
        // Binds the four control buttons to onClick and keeps the avatar view for showAvatar.
        imageViewHungUp = findViewById(R.id.agora_audio_hung_up)
        if (imageViewHungUp != null) {
            imageViewHungUp!!.setOnClickListener(this)
        }
        imageViewAvatar = findViewById(R.id.agora_audio_iv)
        findViewById<ImageView>(R.id.agora_audio_action_voice).setOnClickListener(this)
        findViewById<ImageView>(R.id.agora_audio_voice).setOnClickListener(this)
        findViewById<ImageView>(R.id.agora_audio_change_small).setOnClickListener(this)
    }

    private fun applyPerrmission() {
        // The floating-window permission is requested only when FloatWindowManager reports that it
        // is missing.
        if (!FloatWindowManager.getInstance().checkPermission(this)) {
            FloatWindowManager.getInstance().applyPermission(this)
        }
    }

    /**
     * @description 关闭本地视频并延迟加入频道
     */
    private fun showSmallLive(uid: Int)
    {
        if (isFinishing) {
            return
        }
        if (mRtcEngine != null) {
            //////////////////////////////////////////////////////////////////////////
            // 第五步，音频模式不需要开启视频
            //////////////////////////////////////////////////////////////////////////
            mRtcEngine!!.enableLocalVideo(false)
        }
        // 500ms 后加入频道
        if (!isRestorer) {
            // The join waits 500 ms and checks isFinishing again, so a screen closed within that
            // time does not join.
            Handler().postDelayed(
                    Runnable { if (!isFinishing) joinChannel(uid) },
                    500)
        }
    }

    /**
     * @description 记录远端 UID
     */
    private fun showBigLive(uid: Int) {
        runOnUiThread(
                Runnable {
                    if (isFinishing) {
                        return@Runnable
                    }
                    mRemoteUid = uid
                }
        )
    }

    /**
     * @param uid 用户自己的 user_id
     * @description 第四步，加入语聊频道。
     */
    private fun joinChannel(uid: Int) {
        // Uses the Intent's token and roomId; the uid comes from SPUserUtils through
        // showSmallLive.
        Iapplication.getInstance().rtcEngineManager.userJoinChannel(token, roomId, uid)
    }

    /////////////////////////////////////////////////////////////////////////
    //接口回调方法
    ///////////////////////////////////////////////////////////////////////

    /**
     * @description 加入房间成功后回调
     */
    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        // mSelfUid is set on the callback thread; the rest is posted to the UI thread.
        mSelfUid = uid
        Log.e("======local_join", "" + uid)
        runOnUiThread(Runnable {
            RtcEngineManager.getRtcEngineManager().startServices(roomId)
            // isCallVideo must be true for showSmallView to open the floating window.
            RtcEngineManager.getRtcEngineManager().isCallVideo = true
            // The timer loop starts 200 ms after joining, and its first tick comes a further
            // second later.
            Iapplication.getInstance().delyHander.postDelayed({
                handler = Handler()
                handler!!.postDelayed(runnable, time)
            }, 200)
        })
    }

    /**
     * @description 如果远端通话用户加入该房间，该回调可被调用到。
     */
    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        Log.e("======remote_join", "" + uid)
        runOnUiThread(Runnable {
            RtcEngineManager.getRtcEngineManager().remoteId = uid
            mRemoteUid = uid
            Log.e("======remote_join", "" + uid)
            showBigLive(uid)
        })
    }

    /**
     * @description 当前频道内的其他用户离线时，会回调该函数；
     * 用户离线分为主动离线和超时掉线。
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        Log.e("=======uid", uid.toString())
        Log.e("=======mRemoteUid", mRemoteUid.toString())
        // Only the tracked remote's departure leaves the channel, and the screen stays open; it
        // closes only through a MsgService state or the user.
        if (uid == mRemoteUid) {
            //挂机
            if (mRtcEngine != null) {
                mRtcEngine!!.leaveChannel()
            }
        }
    }

    /**
     * @description 移除监听
     */
    private fun quitRelease() {
        // Removes this screen's MsgService listener, then leaves the channel only if currentState
        // is already 1.
        MsgService.closeListener(TAG)
        leaveChannel()
    }

    /**
     * @description 挂机
     */
    private fun leaveChannel() {
        if (currentState == 1) {
            mRtcEngine?.leaveChannel()
        }
    }


    /**
     * @description 禁用语音
     */
    private fun onLocalAudioMuteClicked() {
        // mMuted starts false, so the first tap mutes the microphone and shows the mute-off icon.
        mMuted = !mMuted
        // Stops/Resumes sending the local audio stream.
        val res = mMuted
        if (mRtcEngine != null) {
            mRtcEngine!!.muteLocalAudioStream(res)
        }
        val id = if (mMuted) R.mipmap.agora_mute_off else R.mipmap.agora_voice
        findViewById<ImageView>(R.id.agora_audio_action_voice).setImageResource(id)
    }

    /**
     * @description 切换免提
     */
    private fun onAudioMuteClicked() {
        // mMutedAudio starts true, so the first tap turns the speakerphone off.
        mMutedAudio = !mMutedAudio
        val res = mMutedAudio
        if (mRtcEngine != null) {
            // Turns the speakerphone on/off.
            mRtcEngine!!.setEnableSpeakerphone(res)
        }
        val id = if (mMutedAudio) R.mipmap.agora_speaker_on else R.mipmap.agora_speaker_0ff
        findViewById<ImageView>(R.id.agora_audio_voice).setImageResource(id)
    }

    /**
     * @description 点击控件回调事件
     */
    override fun onClick(v: View?) {
        // Hanging up only sends quitRoom and shows a dialog; the screen stays open until a
        // MsgService state finishes it, and the "a7778c8b" branch of ResWithData dismisses this
        // dialog.
        if (v == findViewById<ImageView>(R.id.agora_audio_hung_up)) {
            TcpRequestHelper.getInstance().quitRoom(roomId)
            DialogUtils.getInstence().showDialog(this, "")
        } else if (v == findViewById<ImageView>(R.id.agora_audio_action_voice)) //禁用语音
        {
            onLocalAudioMuteClicked()
        } else if (v == findViewById<ImageView>(R.id.agora_audio_voice))//打开免提
        {
            onAudioMuteClicked()
        } else if (v == findViewById<ImageView>(R.id.agora_audio_change_small)) {
            // 申请权限
            if (!FloatWindowManager.getInstance().checkPermission(this)) {
                FloatWindowManager.getInstance().applyPermission(this)
            } else {
                showSmallView()
                currentState = 2
                AppManager.getAppManager().finishActivity(this)
            }
        }
    }

    private fun showSmallView() {
        // A floating window opens only when none is visible and a call is marked active.
        if (!RtcEngineManager.getRtcEngineManager().isWindowIsShow) //判断全局window是否显示
        {
            if (RtcEngineManager.getRtcEngineManager().isCallVideo) //判断是否是在通话
            {
                doChangeSmallView() //通知主服务做切换操作
            }
        }
    }

    private fun doChangeSmallView() {
        // Packs this call's state into an AgoraBean with state 1 and agoraType 1 for the service's
        // floating window.
        val agoraBean = AgoraBean()
        agoraBean.state = 1
        agoraBean.remote_uid = mRemoteUid
        agoraBean.selfUid = mSelfUid
        agoraBean.name = peerName
        agoraBean.avatar = peerAvatar
        agoraBean.roomId = roomId
        agoraBean.isBestNum = isBestNum
        agoraBean.uid = peerUid
        agoraBean.agoraType = 1
        agoraBean.country_code = countryCode
        agoraBean.age = age
        agoraBean.gender = gender
        agoraBean.plusCircleAvatar = plusCircleAvatar
        agoraBean.price = modelPrice
        RtcEngineManager.getRtcEngineManager().getmService().showWindow(agoraBean)
    }

    override fun onResume() {
        super.onResume()
        // The screen stays on only while this activity is in the foreground; onPause clears the
        // flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //隐藏小窗口
        if (RtcEngineManager.getRtcEngineManager().getmService() != null) {
            // Returning to full screen hides any floating window the service shows.
            RtcEngineManager.getRtcEngineManager().getmService().disWindow()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Without permission, the key is consumed and permission is requested. With it, the call
        // is handed to the floating window, state 2 is set, and the default back handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 申请权限
            if (!FloatWindowManager.getInstance().checkPermission(this)) {
                FloatWindowManager.getInstance().applyPermission(this)
                return true
            } else {
                showSmallView()
                currentState = 2
                super.onKeyDown(keyCode, event)
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    /////////////////////////////////////////////////////////////////////////
    //接口回调方法
    ///////////////////////////////////////////////////////////////////////
    override fun ResNoData(state: String?, flag: Boolean, data: Any?) {
        runOnUiThread {
            // For this state code, the timer text turns red and the shared manager is flagged as
            // short of balance.
            if (state == "a7778c8f") {
                findViewById<TextView>(R.id.agora_audio_time).setTextColor(ContextCompat.getColor(this@AgoraAudioChatActivity, R.color.red))
                RtcEngineManager.getRtcEngineManager().isLackBalance = true
            }
        }
    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread{
            when (state) {
                "a7778c91" -> { //对方挂断
                    // The data must be a non-null sf_peer_hangup, or an exception is thrown inside
                    // the UI-thread block.
                    if (null == data)
                        throw NullPointerException("null cannot be cast to non-null type batprotobuf.StrangerFinder.sf_peer_hangup")
                    val req = data as StrangerFinder.sf_peer_hangup
                    RtcEngineManager.getRtcEngineManager().isCallVideo = false
                    // currentState becomes 1 before quitRelease, so its leaveChannel also acts.
                    currentState = 1
                    mRtcEngine?.leaveChannel()
                    quitRelease()
                    // A hang-up type of 1 also opens GoogleBillingActivity before this screen
                    // finishes.
                    if (req.getHangupType() == 1)
                        startActivity(Intent(this, GoogleBillingActivity::class.java))
                    AppManager.getAppManager().finishActivity(this)
                }
                "a7778c8b" -> {
                    // Same teardown as a peer hang-up, and it also dismisses the dialog shown when
                    // the user pressed hang up.
                    RtcEngineManager.getRtcEngineManager().isCallVideo = false
                    currentState = 1
                    mRtcEngine?.leaveChannel()
                    quitRelease()
                    DialogUtils.getInstence().dismiss()
                    AppManager.getAppManager().finishActivity(this)
                }
                "a7778c8e" -> {
                    if (null == data)
                        throw NullPointerException("null cannot be cast to non-null type batprotobuf.StrangerFinder.room_hear_beat_ack")
                    val req = data as StrangerFinder.room_hear_beat_ack
                    // Only a heartbeat ack with the room disposed ends the call. currentState is
                    // not set to 1 here, so the direct leaveChannel call above is the one that
                    // leaves.
                    if (req.getRoomDisposed()) {
                        mRtcEngine?.leaveChannel()
                        RtcEngineManager.getRtcEngineManager().isCallVideo = false
                        quitRelease()
                        AppManager.getAppManager().finishActivity(this)
                    }
                }
            }
        }
    }

    /**
     * Error states are ignored.
     */
    override fun Error(state: Int, data: String?, targetImpl: Any?) { }

    private fun destroyCall() {
        if (isDestroyer) return
        MsgService.closeListener(TAG)
        leaveChannel()
        // Clearing handler ends the timer loop at its next tick.
        handler = null
        isDestroyer = true
    }

    /**
     * Each tick copies the service's startTime into the timer text. If the service is null, the
     * loop stops without posting again.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            if (RtcEngineManager.getRtcEngineManager().getmService() != null) {
                totalTime = RtcEngineManager.getRtcEngineManager().getmService().startTime
                findViewById<TextView>(R.id.agora_audio_time).text = totalTime
                if (handler != null) {
                    if (handler != null) {
                        handler!!.postDelayed(this, time)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A finishing screen tears down here, without waiting for onDestroy, so the listener is
        // removed and the channel left as soon as possible.
        if (isFinishing)
            destroyCall()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyCall()
    }

    //沉浸式状态栏
    private fun immersive() {
        // From API 21, the layout draws behind a transparent status bar; older versions get a
        // translucent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val flag = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = flag
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
