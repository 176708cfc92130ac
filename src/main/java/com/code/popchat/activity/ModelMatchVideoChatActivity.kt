/*
 * Runs a one-to-one random video chat with two screens in one activity: a matching screen and a
 * calling screen, chosen by viewStates. On the matching screen, the local camera preview feeds
 * face detection, which starts a match, or cancels it after a 10-second no-face countdown. Server
 * replies arrive through ResWithData, keyed by state strings. A matched peer leads to a joinRoom
 * request, and once both the own and the remote join acknowledgements have arrived, joinToRoom
 * copies the peer details into the shared RtcEngineManager and switches to the calling screen. The
 * calling screen joins the RTC channel and shows the videos, text chat, gifts and price
 * countdowns. Hang-up, peer hang-up and disposed-room replies run quitRelease and then
 * changeToMatch to go back to matching. Each countdown uses a java.util.Timer in the same destroy,
 * init, schedule order, and every tick runs on the UI thread.
 */
package com.code.popchat.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import batprotobuf.Gift
import batprotobuf.MessageAgora
import batprotobuf.StrangerFinder

import com.code.agora.AgoraBean
import com.code.agora.IRtcEngineEventCallBackHandler
import com.code.library.utils.AppManager
import com.code.library.utils.LanguageUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.NettyMsgUtils
import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.FacePositionListener
import com.code.popchat.R
import com.code.popchat.TranslateResultListener
import com.code.popchat.adapter.SendGiftAdapter
import com.code.popchat.adapter.VideoChatAdapter
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.base.MvpActivity
import com.code.popchat.bean.ChooseGiftBean
import com.code.popchat.bean.SendGiftBean
import com.code.popchat.bean.VideoChatBean
import com.code.popchat.billing.ui.GoogleBillingActivity
import com.code.popchat.billing.ui.GoogleBillingDialogActivity
import com.code.popchat.rv.OnItemClickListener
import com.code.popchat.service.MsgService
import com.code.popchat.service.RtcEngineManager
import com.code.popchat.utils.SizeUtils
import com.code.popchat.utils.SoundUtils
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.ToastUtil
import com.code.popchat.utils.YUVUtils
import com.code.popchat.utils.msgutils.TranslateUtils
import com.code.popchat.view.dialog.VideoPriceTipsDialog
import com.code.popchat.view.permission.permission.FloatWindowManager
import com.code.popchat.widget.CustomProgressBarTwo
import com.google.gson.Gson

import io.agora.advancedvideo.rawdata.MediaDataVideoObserver
import io.agora.advancedvideo.rawdata.MediaPreProcessing
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

import kotlinx.android.synthetic.main.activity_model_match_video.*

import java.lang.ref.SoftReference
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class ModelMatchVideoChatActivity : MvpActivity(), IRtcEngineEventCallBackHandler,
    View.OnClickListener, MsgService.ResDataListener, MediaDataVideoObserver {

    /**
     * Local RTC uid, set in onJoinChannelSuccess or from the "selfUid" extra, and handed to the
     * floating window bean.
     */
    private var mSelfUid = 0

    /**
     * Flipped by both blur_switch and close_blur, so the two buttons share one toggle state.
     */
    private var blurStates: Boolean = false

    /**
     * -1 means no remote video has been bound yet. doChangeSmallView does nothing while it is -1,
     * and onUserOffline only reacts to this uid.
     */
    private var mRemoteUid = -1

    /**
     * Counts startTime down once per second while tvVideoTips shows the price tip, and hides the
     * tip when it reaches zero.
     */
    private var startTimer: Timer? = null
    private var startTimerTask: TimerTask? = null
    private var startTime: Int = 1

    /**
     * Cleared by showSmallView before the call moves to the floating window. While it is false,
     * clearBlur leaves the media observer plugin in place.
     */
    private var needClose = true

    /**
     * Set to 2 when moving to the floating window and to 1 on the own hang-up acknowledgement.
     * leaveChannel only leaves the engine channel when it is 1.
     */
    private var CURRENTSTATE = -1

    /**
     * The application-wide engine, taken from Iapplication's manager in onCreate. It may be null,
     * so most calls use ?.
     */
    private var mRtcEngine: RtcEngine? = null
    private var mLocalVideoCanvas: VideoCanvas? = null
    private var mRemoteVideoCanvas: VideoCanvas? = null

    /**
     * SurfaceViews currently attached to main_view and local_video_view_container.
     * switchSmallOrBigLive detaches and recreates both.
     */
    private var mLocalView: SurfaceView? = null
    private var mRemoteView: SurfaceView? = null

    /**
     * Peer account uid used for chat, gifts and the floating window, filled from the intent or
     * from the matched peer.
     */
    private var peerUid = 0
    /**
     * Set by joinToRoom. When the call was not restored, changeToCalling shows the local view and
     * joins the channel only if this is true.
     */
    private var isJoin = false
    /**
     * Price taken from the matched peer or the intent. It is shown and stored as an Int, so a
     * fractional part is dropped (12.9 becomes 12).
     */
    private var modelPrice = 0.0

    /**
     * Room of the current match. It is used for joinRoom, quitRoom, cancelMatch and chat, and is
     * replaced by the matched peer unless roomType is 5, and by the dial acknowledgement.
     */
    private var roomId: String? = null

    /**
     * Backing list for SendGiftAdapter. Each gift-list reply appends to it.
     */
    private var giftList: ArrayList<ChooseGiftBean> = ArrayList()
    /**
     * Gift chosen in the grid. The first entry is preselected, and the send acknowledgement reads
     * it to build the own gift row.
     */
    private var chooseGift: ChooseGiftBean? = null
    /**
     * Server sequence id of the last chat message shown, where 0 means none yet. It is used to
     * detect gaps in incoming chat.
     */
    private var msgIncreasId = 0
    /**
     * Drives the call-time runnable once per second. A new Handler is made each time the clock is
     * started.
     */
    private var handler :Handler? = null

    /**
     * Makes the full teardown in destroy_2 run once, although both onPause while finishing and
     * onDestroy call it.
     */
    private var isDestroyeds = false

    /**
     * Countdown shown on time_pb, restarted with the remaining seconds when the price dialog is
     * dismissed.
     */
    private var pgTimer: Timer? = null
    private var pgTimerTask: TimerTask? = null
    private var pgTime = 10

    /**
     * Five-second confirmation window for hanging up, driven by exitTime.
     */
    private var exitTimer: Timer? = null
    private var exitTimerTask: TimerTask? = null
    private var exitTime: Int = 5

    /**
     * Read from the intent only.
     */
    private var plusStep: Int? = null

    private var isMatch: Boolean = true

    /**
     * Taken from the intent or from the matched peer's goodId, then forwarded to RtcEngineManager
     * and the floating window bean.
     */
    private var isBestNum : Boolean = false



    /**
     * 初始化退出计时器
     */
    fun initExitTime() {
        LogUtil.d(TAG, "initexitTime")
        // Each tick posts to the UI thread. While exitTime is above zero, it shows the quit tip
        // and lowers the progress by one. At zero, it hides both views and clears isExitClick so
        // the next hang-up tap arms a new window. From exitTime 5, the tip stays for five ticks
        // and is hidden on the sixth. The timer is only created here; startExitTimer schedules it.
        exitTimerTask = object : TimerTask() {
            override fun run() {
                this@ModelMatchVideoChatActivity.runOnUiThread {
                    LogUtil.d(TAG, "exit out time:" + time)
                    if (exitTime == 0) {
                        tv_quit_tips.setVisibility(View.INVISIBLE)
                        tv_exit_num.setVisibility(View.GONE)
                        tv_exit_num.setProgress(0)
                        isExitClick = false
                    } else {
                        tv_quit_tips.setVisibility(View.VISIBLE)
                        tv_exit_num.setVisibility(View.VISIBLE)
                        exitTime--
                        tv_exit_num.setProgress(exitTime)
                    }
                }
            }
        }

        // A cancelled java.util.Timer cannot schedule again, so every start builds a new one.
        exitTimer = Timer()
    }


    /**
     * Resets exitTime to 5 before cancelling, so the next arming starts from a full window.
     */
    private fun destroyExitTimer() {
        LogUtil.d(TAG, "destroyExitTimer")
        exitTime = 5
        if (null != exitTimer) {
            exitTimer!!.cancel()
            exitTimer = null
        }
        if (null != exitTimerTask) {
            exitTimerTask!!.cancel()
            exitTimerTask = null
        }
    }

    fun startExitTimer() {
        // The first tap arms the confirmation window. A later tap while isExitClick is still true
        // sends quitRoom, at most once per 5000 ms by quitTime. For example, a tap at 0 s arms the
        // window, a tap at 2 s sends quitRoom if the last send is older than 5 s, and a tap at 3 s
        // is then skipped.
        if(!isExitClick) {
            isExitClick = true
            LogUtil.d(TAG, "startExitTimer")
            destroyExitTimer()
            initExitTime()
            // The first tick comes after 1000 ms, then one every 1000 ms.
            exitTimer?.schedule(exitTimerTask, 1000, 1000)
        }else {
            if (System.currentTimeMillis() - quitTime > 5000) {
                TcpRequestHelper.getInstance().quitRoom(roomId)
                quitTime = System.currentTimeMillis()
            }
        }
    }



    /**
     * 初始化计时器
     */
    private fun initPgTime() {
        LogUtil.d(TAG, "initPgTime")
        // At zero, the task hides and clears time_pb and then destroys its own timer. Otherwise it
        // lowers pgTime and the progress. For startPgTimer(10), the bar shows 9 after one second,
        // 0 after ten seconds, and is removed on the eleventh tick.
        pgTimerTask = object : TimerTask() {
            override fun run() {
                this@ModelMatchVideoChatActivity.runOnUiThread {
                    LogUtil.d(TAG, "pg time out time:" + time)
                    if (pgTime == 0) {
                        time_pb.setVisibility(View.GONE)
                        time_pb.setProgress(0)
                        destroyPgTimer()
                    } else {
                        time_pb.setVisibility(View.VISIBLE)
                        pgTime--
                        time_pb.setProgress(pgTime)
                    }
                }
            }
        }

        pgTimer = Timer()
    }

    /**
     * 注销计时器
     */
    fun destroyPgTimer() {
        // Cancels the Timer, which drops its scheduled task, and nulls both fields so the next
        // start builds fresh ones. Calling it twice is harmless.
        LogUtil.d(TAG, "destroyPgTimer")
        if (null != pgTimer) {
            pgTimer!!.cancel()
            pgTimer = null
        }
        if (null != pgTimerTask) {
            pgTimerTask!!.cancel()
            pgTimerTask = null
        }
    }

    /**
     * 启动计时器
     */
    fun startPgTimer(time: Int) {
        // The order matters: pgTime is set before the old timer is destroyed, so the bar's max and
        // progress below use the new value. The new timer is scheduled only after initPgTime has
        // created the task.
        LogUtil.d(TAG, "startPgTimer")
        pgTime = time
        destroyPgTimer()
        initPgTime()
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the bar is set up before or around the first tick one second later.
        runOnUiThread {
            time_pb.setMax(pgTime)
            time_pb.setProgress(pgTime)
        }
        pgTimer?.schedule(pgTimerTask, 1000, 1000)
    }


    /**
     * 初始化倒计时
     */
    fun initStartTime() {
        LogUtil.d(TAG, "initPgTime")
        // Counts startTime down to zero and then destroys the timer, which hides tvVideoTips. With
        // startStartTimer(20), the tip stays about 21 seconds, for 20 decrements plus the tick
        // that finds zero.
        startTimerTask = object : TimerTask() {
            override fun run() {
                this@ModelMatchVideoChatActivity.runOnUiThread {
                    LogUtil.d(TAG, "pg time out time:" + time)
                    if (startTime == 0) {
                        destroyStartTimer()
                    } else {
                        startTime--
                    }
                }
            }
        }

        startTimer = Timer()
        // Shows the price tip as soon as the countdown is built. It touches a view, so callers
        // must be on the UI thread; changeToCalling is.
        tvVideoTips.text = String.format(resources.getString(R.string.pony_video_tips),modelPrice.toInt())
        tvVideoTips.visibility = View.VISIBLE
    }

    /**
     * 注销计时器
     */
    fun destroyStartTimer() {
        LogUtil.d(TAG, "destroystartTimer")
        if (null != startTimer) {
            startTimer!!.cancel()
            startTimer = null
        }
        if (null != startTimerTask) {
            startTimerTask!!.cancel()
            startTimerTask = null
        }
        // Leaves the text formatted with the current price and hides the tip, whether the
        // countdown ended or was cut short.
        tvVideoTips.text = String.format(resources.getString(R.string.pony_video_tips),modelPrice.toInt())
        tvVideoTips.visibility = View.GONE
    }

    /**
     * 启动计时器
     */
    fun startStartTimer(time: Int) {
        LogUtil.d(TAG, "startStartTimer")
        // startTime is set before destroyStartTimer, which does not touch it, so the new count
        // survives the reset.
        startTime = time
        destroyStartTimer()
        initStartTime()
        startTimer?.schedule(startTimerTask, 1000, 1000)
    }

    /**
     * True from beginMatch until the no-face countdown expires or changeToCalling clears it. The
     * face callbacks and the back key check it.
     */
    private var isMatching = false
    /**
     * 2 means the matching screen and 1 the calling screen, the same numbers as the MATCHING and
     * CALLING constants.
     */
    private var viewStates = 2

    override fun onResume() {
        super.onResume()
        // Keeps the screen on while the activity is in front. onPause clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Hides the floating window when the full-screen call is visible again.
        if (RtcEngineManager.getRtcEngineManager().getmService() != null) {
            RtcEngineManager.getRtcEngineManager().getmService().disWindow()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The listeners must be registered before initView. initView goes through initCallingView,
        // loadGift and showGiftData to request the gift list, and that reply comes back through
        // MsgService.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_model_match_video)
        // activity is what the auto-match task posts through. It is nulled in destroy_2 and
        // quitRelease, so a late tick does nothing.
        activity = this
        // Registered under TAG. ResWithData also ignores replies whose targetImpl text lacks this
        // class name, and onDestroy removes the listener by the same TAG.
        MsgService.setDataListener(this, TAG)
        // Routes the engine callbacks (join, first remote frame, user offline) to this activity.
        Iapplication.getInstance().rtcEngineManager.setIRtcEngineEventCallBackHandler(this)
        mRtcEngine = Iapplication.getInstance().rtcEngineManager.rtcEngine
        immersive()
        initView()

        // Restores call state from the intent extras and writes the same peer and room fields into
        // RtcEngineManager that joinToRoom writes.
        if (intent != null && isRestorer) {
            isRestorer = intent.getBooleanExtra("isRestorer", false)//视图的保存需要传输参数
            peerUid = intent.getIntExtra("uid", 0)
            isJoin = intent.getBooleanExtra("isJoin", false)
            roomId = intent.getStringExtra("room_id")
            peerName = intent.getStringExtra("name")
            peerAvatar = intent.getStringExtra("avatar")
            isBestNum = intent.getBooleanExtra("isBestNum", false)
            plusStep = intent.getIntExtra("plusStep", 0)
            isMatch = intent.getBooleanExtra("isMatch", true)
            modelPrice = intent.getDoubleExtra("modelPrice", 0.0)
            userType = intent.getIntExtra("userType", -1)
            //属性值传递
            RtcEngineManager.getRtcEngineManager().userType = userType
            RtcEngineManager.getRtcEngineManager().avatar = peerAvatar
            RtcEngineManager.getRtcEngineManager().roomId = roomId
            RtcEngineManager.getRtcEngineManager().peerName = peerName
            RtcEngineManager.getRtcEngineManager().isBestNum = isBestNum
            RtcEngineManager.getRtcEngineManager().modelPrice = modelPrice.toInt()
            RtcEngineManager.getRtcEngineManager().uid = peerUid


            // Both uids are needed to rebuild the call. The remote goes into the big view, the
            // local into the small one, and the call clock starts after one second.
            mRemoteUid = intent.getIntExtra("remote_uid", -1)
            mSelfUid = intent.getIntExtra("selfUid", -1)
            if (mRemoteUid != -1 && mSelfUid != -1) {
                agora_re_call.visibility = View.VISIBLE
                showBigLive(mRemoteUid)
                showSmallLive(mSelfUid)
                handler = Handler()
                handler!!.postDelayed(runnable, 1000)
            }
            showPlus()
        }
        // Blur starts off for every user type.
        if (SPUserUtils.getInstance().userType == 3) {
            changeBlurView(false)
        } else if (SPUserUtils.getInstance().userType != 3 && userType != 3) {
            changeBlurView(false)
        } else {
            changeBlurView(false)
        }
        // blur_switch and close_blur share blurStates, and each tap flips it.
        blur_switch.setOnClickListener {
            if (blurStates) {
                blurStates = false
                changeBlurView(false)
            } else {
                blurStates = true
                changeBlurView(false)
            }
        }
        close_blur.setOnClickListener {
            if (blurStates) {
                blurStates = false
                changeBlurView(false)
            } else {
                blurStates = true
                changeBlurView(false)
            }
        }

    }

    /**
     * Wires the calling screen once at creation, even though calling_rl stays hidden until
     * changeToCalling.
     */
    private fun initCallingView(){
        initAnim()
        loadGift()
        //init text chat
        initChatView()
        edit_text.addTextChangedListener(textWatcher)
        // A sent message gets a message id as fp, and its row starts with state 1. The chat
        // acknowledgement later finds the row by the same fp and sets state 2. Own text uses row
        // type 8 and received text uses type 1. The local language is sent along with the text.
        emotion_send.setOnClickListener {
            if (!TextUtils.isEmpty(inputText)) {
                val gson = Gson()
                val fp = NettyMsgUtils.getInstance(gson).getMessageID().toString()
                val videoChatBean = VideoChatBean()
                videoChatBean.content = inputText
                videoChatBean.fp = fp
                videoChatBean.state = 1
                videoChatBean.type = 8
                addText(videoChatBean)
                val lang = LanguageUtils.getLanguageLocal(this)
                TcpRequestHelper.getInstance().sendAgoraChat(fp, peerUid, inputText, roomId, lang)
                // Clearing the field runs the text watcher, which disables the send button again.
                edit_text.setText("")
            }
        }
        // Each of these buttons is handled by the shared onClick below, which compares the clicked
        // view.
        agora_video_hang_up.setOnClickListener(this)

        agora_change_small.setOnClickListener(this)

        agora_action_voice.setOnClickListener(this)

        llCoin.setOnClickListener(this)

        open_gift_iv.setOnClickListener(this)

        agora_iv_camera_switch.setOnClickListener(this)

        send_gift_ll.setOnClickListener(this)

        time_pb.setOnClickListener(this)
    }

    /**
     * The activity always opens on the matching screen.
     */
    private fun initMatchView(){
        changeToMatch()
    }

    private fun showMatchLive() {
        // main_view is cleared before the finishing check, so a finishing activity is left without
        // a preview.
        main_view?.removeAllViews()
        LogUtil.d(TAG, "showSmallLive is start isFinishing:${isFinishing}")
        if (isFinishing) return
        // The local preview fills main_view, and face detection starts on the same camera stream.
        mLocalView = RtcEngine.CreateRendererView(Iapplication.getInstance())
        mLocalView?.setZOrderMediaOverlay(true)
        main_view?.addView(mLocalView)
        Iapplication.getInstance().rtcEngineManager.rtcEngine.enableLocalVideo(true)
        Iapplication.getInstance().rtcEngineManager.preview(
            true,
            mLocalView,
            0
        )
        Iapplication.getInstance().rtcEngineManager.rtcEngine.enableFaceDetection(true)
        Iapplication.getInstance().rtcEngineManager.setFacePositionListener(object :
            FacePositionListener {
            override fun haveFace(agoraFacePositionInfo: IRtcEngineEventHandler.AgoraFacePositionInfo) {
                runOnUiThread {
                    // A face counts only when x > 0 and the matching screen is shown. With no
                    // match running and no cancel pending, a new match starts. If the no-face
                    // countdown is running while a match is still on, the countdown stops and the
                    // match continues. Other flag pairs change nothing.
                    if (agoraFacePositionInfo.x > 0 && viewStates == 2) {
                        if (!isCancel && !isMatching) {
                            destroySeeTimer()
                            face_in_ll.visibility = View.GONE
                            beginMatch(false,"")
                        } else if (isCancel && isMatching) {
                            destroySeeTimer()
                            face_in_ll.visibility = View.GONE
                            isCancel = false
                        }
                    }
                }
            }

            // Reacts only while matching. It shows the prompt and starts the 10-second countdown
            // once, because isCancel blocks a restart on repeated no-face callbacks.
            override fun noFace() {
                runOnUiThread {
                    if (isMatching) {
                        face_in_ll.visibility = View.VISIBLE
                        face_time.visibility = View.VISIBLE
                        if (!isCancel) {
                            isCancel = true
                            startSeeTimer()
                        }
                    }
                }
            }
        })
        // Cancels any pending match with the server before leaving, so the server stops pairing
        // this user.
        back_iv.setOnClickListener {
            if (isMatching) TcpRequestHelper.getInstance().cancelMatch(roomId)
            finish()
        }
    }

    private fun changeToCalling() {
        // Clears both match flags so face callbacks on the calling screen cannot start or cancel a
        // match.
        isCancel = false
        isMatching = false
        viewStates = 1
        calling_rl.visibility = View.VISIBLE
        matching_rl.visibility = View.GONE
        LogUtil.d(TAG, "isRestorer:$isRestorer isJoin:$isJoin")
        // A restored call already has its views and channel, so only a fresh call shows the local
        // view. showSmallLive then joins the channel after 500 ms.
        if (!isRestorer) {
            if (isJoin) {
                showSmallLive(SPUserUtils.getInstance().uid)
            }
        }
        try {
            LogUtil.d(TAG, "--RtcEngineManager" + RtcEngineManager.getRtcEngineManager().isMatch)
            //启动计时器
            if (RtcEngineManager.getRtcEngineManager().isMatch) {
                if (RtcEngineManager.getRtcEngineManager() != null &&
                    RtcEngineManager.getRtcEngineManager().getmService() != null) {
                    val time = RtcEngineManager.getRtcEngineManager().getmService().startTime
                    if (time.split(":")[1].toDouble() < 20) {
                        startStartTimer(20)
                    }
                } else {
                    startStartTimer(20)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            startStartTimer(20)
        }
        // Set after startStartTimer, so for user type 3 the tip is made invisible even while its
        // countdown runs.
        if (SPUserUtils.getInstance().userType == 3){
            tvVideoTips.visibility = View.INVISIBLE
        }else{
            tvVideoTips.visibility = View.VISIBLE
        }
    }

    private fun changeToMatch() {
        // Returns the camera and microphone toggles to their defaults before the next match. A
        // switched camera is switched back and a muted microphone is unmuted.
        if (mMutedCamer) {
            onSwitchCameraClicked()
        }
        if (mMuted) {
            onLocalAudioMuteClicked()
        }
        // Both join flags are cleared, so the next pair must again get both acknowledgements
        // before joinToRoom runs.
        selfIsJoin = false
        remoteIsJoin = false
        viewStates = 2
        calling_rl.visibility = View.GONE
        matching_rl.visibility = View.VISIBLE
        // Rebuilds the local preview and face detection, then empties the chat list of the
        // previous call.
        showMatchLive()
        closeChatMsg()
    }

    private fun addGift(videoChatBean: VideoChatBean){
        val giftId = videoChatBean.sendGiftBean.giftId
        // The adapter is created in initChatView during onCreate, so it is set before any gift
        // reply can arrive.
        val itemCount = videoChatAdapter?.itemCount!!
        LogUtil.d(TAG, "addGift itemCount:" + itemCount)
        // An empty list, or a last row that is not a gift, always gets a new row and scrolls to
        // it.
        if (itemCount > 0){
            val lastBean = videoChatAdapter!!.data[videoChatAdapter!!.itemCount - 1]
            LogUtil.d(TAG, "addGift lastBean:" + lastBean)
            if (lastBean.sendGiftBean == null){
                videoChatAdapter?.addData(videoChatBean)
                chat_list.smoothScrollToPosition(videoChatAdapter!!.itemCount)
            }else{
                // Consecutive gifts with the same giftId and row type share one row: the last
                // row's count goes up by one and it is refreshed. Example: A, A, B gives one A row
                // and one B row.
                if (lastBean.sendGiftBean.giftId == giftId && lastBean.type == videoChatBean.type){
                    // The row is updated in place and only that row is redrawn. The row count does
                    // not change, so no scroll is needed.
                    lastBean.sendGiftBean.count = lastBean.sendGiftBean.count + 1
                    videoChatAdapter?.notifyItemChanged(videoChatAdapter!!.itemCount - 1)
                }else{
                    videoChatAdapter?.addData(videoChatBean)
                    chat_list.smoothScrollToPosition(videoChatAdapter!!.itemCount)
                }
            }
        }else{
            videoChatAdapter?.addData(videoChatBean)
            chat_list.smoothScrollToPosition(videoChatAdapter!!.itemCount)
        }
    }

    private fun addText(videoChatBean: VideoChatBean) {
        // Scrolling to itemCount after the add keeps the newest message in view.
        videoChatAdapter?.addData(videoChatBean)
        chat_list.smoothScrollToPosition(videoChatAdapter!!.itemCount)//让RecyclerView滚动到指定的position
    }

    /**
     * Public because other code may read the chat rows. It is created once in initChatView and
     * emptied by closeChatMsg.
     */
    var videoChatAdapter: VideoChatAdapter? = null

    private fun initChatView() {
        //配置RecyclerView
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL//垂直方向滑动
        layoutManager.stackFromEnd = true//从最后一条数据开始往上排列
        chat_list.layoutManager = layoutManager
        videoChatAdapter = VideoChatAdapter(this)
        chat_list.adapter = videoChatAdapter
    }

    private fun initView() {
        // The match view goes first so the preview and face detection start. Then the calling
        // controls are wired while hidden.
        initMatchView()
        initCallingView()
    }

    /**
     * 切换前置后置摄像头
     */
    private fun onSwitchCameraClicked() {
        // mMutedCamer true means the camera has been switched away from the start camera. The icon
        // and the stored camera state follow the flag, and changeToMatch calls this again to
        // switch back.
        mMutedCamer = !mMutedCamer
        Iapplication.getInstance().rtcEngineManager.SwitchCamera()
        val res: Int = if (mMutedCamer) {
            R.mipmap.agora_camera_click
        } else {
            R.mipmap.halo_video_ic_photo
        }
        agora_iv_camera_switch.setImageResource(res)
        SPCommonUtils.getInstance().setCameraState(res)
    }

    private fun onLocalAudioMuteClicked() {
        // Only the local audio stream is muted. If mRtcEngine is null, only the flag and the icon
        // change.
        mMuted = !mMuted
        mRtcEngine?.muteLocalAudioStream(mMuted)
        val res = if (mMuted) R.mipmap.halo_video_ic_voice_close else R.mipmap.halo_video_ic_voice_open
        agora_action_voice.setImageResource(res)
    }


    private fun applyPerrmission() {
        // Overlay permission is requested only when FloatWindowManager reports it missing.
        if (!FloatWindowManager.getInstance().checkPermission(this)) {
            FloatWindowManager.getInstance().applyPermission(this)
        }
    }

    /**
     * Set by the own join-room acknowledgement. Whichever of this flag and remoteIsJoin becomes
     * true second triggers joinToRoom, so the order of the two replies does not matter.
     */
    private var selfIsJoin = false

    /**
     * Engine callback, delivered off the UI thread. It records the local uid, then on the UI
     * thread starts the manager's services for the room and marks the call as video. After 200 ms
     * it starts the call-time clock with a new Handler.
     */
    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        /**加入通话*/
        mSelfUid = uid
        Log.e("======local_join", uid.toString())
        runOnUiThread {
            RtcEngineManager.getRtcEngineManager().startServices(roomId)
            RtcEngineManager.getRtcEngineManager().isCallVideo = true
            Iapplication.getInstance().delyHander.postDelayed({
                handler = Handler()
                handler!!.postDelayed(runnable, 1000)
            }, 200.toLong())
        }
    }

    /**
     * Set when the server reports that the peer joined the room; see selfIsJoin.
     */
    private var remoteIsJoin = false

    /**
     * Binds the first decoded remote stream: the uid goes into the manager and mRemoteUid, the
     * video fills main_view, and agora_re_call is shown.
     */
    override fun onFirstRemoteVideoDecoded(
        uid: Int,
        width: Int,
        height: Int,
        elapsed: Int
    ) {
        Log.e("======remote_join", uid.toString())
        /**远端视频回调 开始显示界面*/
        runOnUiThread {
            RtcEngineManager.getRtcEngineManager().setRemoteId(uid)
            mRemoteUid = uid
            showBigLive(uid)
            agora_re_call.visibility = View.VISIBLE
        }

    }

    /**
     * Plays a 200 ms scale pulse from 1.3 back to 1 on a view. Each instance remembers its last
     * animation and stops it before starting a new one.
     */
    class NumberAnim {
        fun showAnimator(view: View) {
            // Listeners are removed before cancel and end, so stopping the old pulse fires none of
            // its callbacks. end() leaves the view at its final scale.
            lastAnimator?.let {
                it.removeAllListeners()
                it.cancel()
                it.end()
            }
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1f)

            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1f)

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleX, scaleY)
            animatorSet.duration = 200
            lastAnimator = animatorSet
            animatorSet.start()

        }

        private var lastAnimator: Animator? = null
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        Log.e("=======uid", uid.toString())
        Log.e("=======mRemoteUid", mRemoteUid.toString())
        // Only the tracked remote uid leaving causes the channel to be left; other uids are logged
        // and ignored.
        if (uid == mRemoteUid) {
            /**用户退出房间*/
            mRtcEngine?.leaveChannel()
        }
    }

    private fun destroy_2() {
        // Match info, match id and the price dialog are cleared on every call, even after the
        // teardown below has already run once.
        SPCommonUtils.getInstance().setMatchInfo("")
        SPCommonUtils.getInstance().setMatchId("")
        closeTipsDialog()
        if (isDestroyeds){
            return
        }
        // The order is: leave the channel, stop the clock and timers, drop the activity reference,
        // turn off local video and preview, then destroy each countdown.
        leaveChannel()
        timer.cancel()
        timerPeer?.cancel()
        handler?.removeCallbacks(runnable)
        handler = null
        activity = null
        isDestroyeds = true
        Iapplication.getInstance().rtcEngineManager.rtcEngine.enableLocalVideo(false)
        Iapplication.getInstance().rtcEngineManager.preview(false, mLocalView, 0)
        destroyPgTimer()
        destroyExitTimer()
        destroyStartTimer()
        destroyAutoMatchTimer()
        destroySeeTimer()
    }

    override fun onPause() {
        // Clears the keep-screen-on flag set in onResume. When finishing, the camera and channel
        // are released here, ahead of onDestroy.
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (isFinishing) {
            destroy_2()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed after teardown, so replies that arrive during teardown are still
        // filtered by targetImpl.
        destroy_2()
        MsgService.closeListener(TAG)
    }


    /**
     * 小窗口
     */
    private fun showSmallLive(uid: Int) {
        // Puts the local camera view into the small container and binds it to the own account uid.
        // For a call that was not restored, it joins the channel with the given uid after 500 ms,
        // unless the activity is finishing by then.
        LogUtil.d(TAG, "showSmallLive is start isFinishing:${isFinishing}")
        if (isFinishing) return

        mRtcEngine?.enableLocalVideo(true)
        mLocalView = RtcEngine.CreateRendererView(Iapplication.getInstance())
        mLocalView?.setZOrderOnTop(true)
        local_video_view_container?.removeAllViews()
        local_video_view_container?.addView(mLocalView)
        mRtcEngine!!.setupLocalVideo(
            VideoCanvas(
                mLocalView,
                Constants.RENDER_MODE_HIDDEN,
                SPUserUtils.getInstance().uid
            )
        )
        mLocalView?.setZOrderMediaOverlay(true)
        if (!isRestorer){
            val localHandler = Handler()
            localHandler.postDelayed({
                if (!isFinishing) joinChannel(uid)
            }, 500)
        }
        // Tapping the small view swaps the two videos.
        local_video_view_container?.setOnClickListener {
            switchSmallOrBigLive()
        }
    }

    /**
     * 大窗口
     */
    private fun showBigLive(uid: Int) {
        // Runs on the UI thread because engine callbacks can call it. The remote view is added at
        // index 0 with MATCH_PARENT size (-1), so views already in main_view draw above it.
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            main_view?.removeAllViews()
            mRemoteUid = uid
            mRemoteView = RtcEngine.CreateRendererView(Iapplication.getInstance())
            mRtcEngine!!.setupRemoteVideo(
                VideoCanvas(
                    mRemoteView,
                    Constants.RENDER_MODE_HIDDEN,
                    uid
                )
            )
            main_view?.addView(
                mRemoteView,
                0,
                FrameLayout.LayoutParams(-1, -1)
            )
        }

    }

    private fun joinChannel(uid: Int) {
        // token comes from the matched peer or from the dial acknowledgement, and roomId is the
        // channel name.
        Iapplication.getInstance().rtcEngineManager.userJoinChannel(token, roomId, uid)
    }

    /**
     * 切换大小屏展示的视频界面
     */
    private fun switchSmallOrBigLive() {
        // mBigViewState 0 means remote big and local small, and 1 means the reverse. Each swap
        // unbinds the remote canvas, detaches both surfaces, creates new ones, rebinds them, and
        // marks the one in the small container as a media overlay so it draws above the
        // full-screen one.
        runOnUiThread {
            mRtcEngine?.setupRemoteVideo(null)
            if (mBigViewState == 0) {
                mBigViewState = 1
                if (mLocalView?.parent != null) {
                    (mLocalView?.parent as FrameLayout).removeView(mLocalView)
                    mLocalView = null
                }
                if (mRemoteView?.parent != null) {
                    (mRemoteView?.parent as FrameLayout).removeView(mRemoteView)
                    mRemoteView = null
                }

                mRemoteView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                mRtcEngine!!.setupRemoteVideo(
                    VideoCanvas(
                        mRemoteView,
                        Constants.RENDER_MODE_HIDDEN, mRemoteUid
                    )
                )
                local_video_view_container?.addView(mRemoteView)
                mLocalView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                mRtcEngine!!.setupLocalVideo(
                    VideoCanvas(
                        mLocalView,
                        Constants.RENDER_MODE_HIDDEN, SPUserUtils.getInstance().uid
                    )
                )
                main_view?.let { it.addView(mLocalView) }
                mRemoteView?.setZOrderMediaOverlay(true)
            } else {
                mBigViewState = 0
                if (mLocalView?.parent != null) {
                    (mLocalView?.parent as FrameLayout).removeView(mLocalView)
                    mLocalView = null
                }
                if (mRemoteView?.parent != null) {
                    (mRemoteView?.parent as FrameLayout).removeView(mRemoteView)
                    mRemoteView = null
                }

                mLocalView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                local_video_view_container?.addView(mLocalView)

                mRtcEngine!!.setupLocalVideo(
                    VideoCanvas(
                        mLocalView,
                        Constants.RENDER_MODE_HIDDEN, SPUserUtils.getInstance().uid
                    )
                )
                mRemoteView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                mRtcEngine!!.setupRemoteVideo(
                    VideoCanvas(
                        mRemoteView,
                        Constants.RENDER_MODE_HIDDEN, mRemoteUid
                    )
                )
                main_view?.addView(mRemoteView, 0, FrameLayout.LayoutParams(-1, -1))
                mLocalView?.setZOrderMediaOverlay(true)
            }

        }
    }

    override fun onClick(v: View?) {
        if (v == agora_change_small) {
            // CURRENTSTATE 2 keeps leaveChannel from leaving the engine channel when the activity
            // finishes into the floating window. Without overlay permission, the request is made
            // and the activity stays open.
            CURRENTSTATE = 2
            if (!FloatWindowManager.getInstance().checkPermission(this)) {//申请权限
                FloatWindowManager.getInstance().applyPermission(this)
            } else {
                showSmallView()
                finish()
            }
        } else if (v == agora_action_voice) {
            onLocalAudioMuteClicked()
        } else if (v == open_gift_iv) {
            // Opening the gift panel hides the hang-up button so the panel has room. Tapping the
            // panel itself closes it again with the out animation.
            send_gift_ll.visibility = View.VISIBLE
            open_gift_iv.visibility = View.GONE
            agora_video_hang_up.visibility = View.GONE
            send_gift_ll.startAnimation(giftInAnim)
        } else if (v == agora_video_hang_up) {
            // Hang-up needs two taps within the five-second window; see startExitTimer.
            startExitTimer()
        } else if (v == agora_iv_camera_switch) {
            onSwitchCameraClicked()
        } else if (v == send_gift_ll) {
            open_gift_iv.visibility = View.VISIBLE
            agora_video_hang_up.visibility = View.VISIBLE
            send_gift_ll.visibility = View.GONE
            send_gift_ll.startAnimation(giftOutAnim)
        } else if (v == llCoin) {
            AppManager.getAppManager()
                .simpleStartActivity(mActivity, Intent(mActivity, GoogleBillingActivity::class.java))
        } else if (v == time_pb) {
            // Pausing the bar shows the price dialog with the seconds left. When the dialog is
            // dismissed, it restarts the bar with the remaining time.
            time_pb.setVisibility(View.GONE)
            showTipsDialog(pgTime)
            destroyPgTimer()
        }
    }

    /**
     * Time in ms of the last quitRoom request, used to send at most one per five seconds.
     */
    private var quitTime = 0L

    private var mMuted = false
    private var mMutedCamer = false
    /**
     * Interval in ms between call-clock updates.
     */
    private val time: Long = 1000

    private var totalTime = ""

    /**
     * RTC token from the matched peer or the dial acknowledgement.
     */
    private var token = ""

    /**
     * True while the five-second hang-up confirmation window is open.
     */
    private var isExitClick = false

    /**
     * 视频通话-计时
     */
    var runnable: Runnable = object : Runnable {
        // Copies the service's formatted elapsed time into the call label every second. It stops
        // rescheduling once the service is null or the handler has been nulled by teardown.
        override fun run() {
            if (RtcEngineManager.getRtcEngineManager().getmService() != null) {
                totalTime = RtcEngineManager.getRtcEngineManager().getmService().startTime
                tv_video_call_time.text = totalTime
                handler?.postDelayed(this, time)
            }

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var flag = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open gift panel and consumes the key.
            if (send_gift_ll.isShown) {
                open_gift_iv.visibility = View.VISIBLE
                agora_video_hang_up.visibility = View.VISIBLE
                send_gift_ll.visibility = View.GONE
                send_gift_ll.startAnimation(giftOutAnim)
                return flag
            } else {
                // On the matching screen, a pending match is cancelled and the activity finishes.
                // On the calling screen, missing overlay permission is requested and the key
                // consumed; otherwise the call goes to the floating window, and then the default
                // back handling runs.
                if (viewStates == 2) {
                    if (isMatching) TcpRequestHelper.getInstance().cancelMatch(roomId)
                    finish()
                } else {
                    if (!FloatWindowManager.getInstance().checkPermission(this)) {//申请权限
                        FloatWindowManager.getInstance().applyPermission(this)
                        return true
                    } else {
                        showSmallView()
                        CURRENTSTATE = 2
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showSmallView() {
        // Hands the call over only when no floating window is shown and a video call is active.
        // needClose false keeps clearBlur from releasing the plugin in use.
        if (!RtcEngineManager.getRtcEngineManager().isWindowIsShow && RtcEngineManager.getRtcEngineManager().isCallVideo) {
            needClose = false
            doChangeSmallView()
        }
    }

    private fun doChangeSmallView() {
        // Without a bound remote uid there is nothing to show, so the window is not opened. The
        // bean carries everything needed to rebuild the call from the intent extras.
        if (mRemoteUid != -1) {
            val agoraBean = AgoraBean()
            agoraBean.state = 1
            agoraBean.remote_uid = mRemoteUid
            agoraBean.selfUid = mSelfUid
            agoraBean.name = peerName
            agoraBean.avatar = peerAvatar
            agoraBean.roomId = roomId
            agoraBean.userType  = userType
            agoraBean.isBestNum = isBestNum
            agoraBean.uid = peerUid
            agoraBean.agoraType = 0
            agoraBean.price = modelPrice
            RtcEngineManager.getRtcEngineManager().getmService().showWindow(agoraBean)
        }
    }

    private fun leaveChannel() {
        /**销毁*/
        mRemoteVideoCanvas = null
        mLocalVideoCanvas = null
        // The soft references are cleared and their click listeners removed before the references
        // are dropped.
        if (null != mSmallSurfaceView) {
            mSmallSurfaceView!!.get()?.setOnClickListener(null)
            mSmallSurfaceView!!.clear()
            mSmallSurfaceView = null
        }
        if (null != mBigSurfaceView) {
            mBigSurfaceView!!.get()?.setOnClickListener(null)
            mBigSurfaceView!!.clear()
            mBigSurfaceView = null
        }
        // The engine channel is left only after the own hang-up acknowledgement. In state 2, after
        // the switch to the floating window, the channel stays joined.
        if (CURRENTSTATE == 1) {
            mRtcEngine?.leaveChannel()
        }
    }

    private fun immersive() {
        // Below KitKat, nothing changes. Lollipop and newer get a transparent status bar with the
        // layout drawn behind it, and KitKat gets the translucent status flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val decorView = window.decorView
            val option = (decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private var giftInAnim: TranslateAnimation? = null
    private var giftOutAnim: TranslateAnimation? = null

    private fun initAnim() {
        // Loaded once and reused for every open and close of the gift panel.
        giftInAnim = AnimationUtils.loadAnimation(this, R.anim.gift_list_in) as TranslateAnimation
        giftOutAnim = AnimationUtils.loadAnimation(this, R.anim.gift_list_out) as TranslateAnimation
    }

    private fun loadGift() {
        send_gift_btn.setOnClickListener {
            LogUtil.d(TAG, "loadGift chooseGift:$chooseGift")
            // The gift price is compared with the stored coin string converted to Int, so a
            // non-numeric coin value throws NumberFormatException. For example, price 50 with coin
            // "30" shows a toast and opens billing, while price 30 with coin "30" sends the gift.
            if (chooseGift != null) {
                val gift1 = chooseGift!!.gift
                val price = gift1.price
                val coin = SPUserUtils.getInstance().coin
                if (price > coin.toInt()) {
                    ToastUtil.showShort(resources.getString(R.string.diamond_not_enough))
                    startActivity(Intent(this, GoogleBillingActivity::class.java))
                } else {
                    // No chat row is added here. The own gift row appears only when the send
                    // acknowledgement arrives.
                    TcpRequestHelper.getInstance().sendLiveGift(peerUid, gift1.id)
                }
            } else {
                ToastUtil.showShort("please choose a gift")
            }

        }
        send_recharge_now.setOnClickListener {
            AppManager.getAppManager()
                .simpleStartActivity(this, Intent(this, GoogleBillingActivity::class.java))
        }
        showGiftData()
    }

    /**
     * The loading spinner stays until the gift-list reply reaches updateGiftList.
     */
    private fun showGiftData() {
        LogUtil.d(TAG, "showGiftData ")
        send_gift_loading.visibility = View.VISIBLE
        TcpRequestHelper.getInstance().getGiftList(1)
    }

    private fun updateGiftList(gift_list: Gift.gift_list?) {
        LogUtil.d(TAG, "updateGiftList ")
        // The spinner is hidden even for a null reply, which leaves the grid without an adapter.
        send_gift_loading.visibility = View.GONE
        if (gift_list != null) {
            val listCount = gift_list.listCount
            val giftList = gift_list.listList
            if (listCount > 0) {
                for (j in 0 until listCount) {
                    val gift = giftList[j]
                    val bean = ChooseGiftBean()
                    bean.gift = gift
                    // The first gift is selected by default, so the send button has a choice
                    // before any tap.
                    if (j == 0) {
                        bean.setSelect(true)
                        chooseGift = bean
                    } else {
                        bean.setSelect(false)
                    }
                    // Adds to the field giftList, not to the local list of the same name read from
                    // the reply.
                    this.giftList.add(bean)
                }
            }
            LogUtil.d("MvpActivity",
                "updateGiftList listCount:" + listCount + " giftList:" + this.giftList)
            setGiftListAdapter(send_gift_list_rv)
        }
    }

    private var giftAdapter: SendGiftAdapter? = null
    private fun setGiftListAdapter(rvList: RecyclerView) {
        // Four columns, scrolling vertically.
        rvList.layoutManager = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        giftAdapter = SendGiftAdapter(this, giftList)
        rvList.adapter = giftAdapter
        giftAdapter?.setOnItemClickListener(onGiftItemClickListener)
    }

    private val onGiftItemClickListener = object : OnItemClickListener {
        // Clears any selected entry, marks the tapped one, and redraws the whole grid. chooseGift
        // then points at the tapped entry.
        override fun onItemClick(view: View, position: Int) {
            val data = giftList[position]
            val count = giftList.size
            if (count > 0) {
                for (item in 0 until count) {
                    val choose = giftList[item]
                    if (choose.isSelect) {
                        choose.setSelect(false)
                    }
                    data.setSelect(true)
                }
            }
            giftAdapter?.notifyDataSetChanged()
            chooseGift = data
            LogUtil.d("MvpActivity", "choose gift:$chooseGift")
        }

        // Voice clicks are not used by the gift grid.
        override fun onVoiceItemClick(
            view: View,
            path: String,
            bucket: String,
            voiceImage: ImageView?,
            openVoiceProgress: CustomProgressBarTwo?
        ) {}
    }

    /**
     * Lighter teardown used between matches: isDestroyeds stays false and only `timer` and the
     * auto-match timer are cancelled among the timers.
     */
    private fun quitRelease(){
        leaveChannel()
        timer.cancel()
        destroyAutoMatchTimer()
        handler?.removeCallbacks(runnable)
        handler = null
        activity = null
    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        LogUtil.d(TAG, "---state---$state---data---$data---targetImpl---$targetImpl")
        // Runs on the UI thread and ignores replies whose targetImpl text lacks this class name.
        // Each state string selects one reply type, and data is cast to that type.
        runOnUiThread {
            if (targetImpl.toString().contains("ModelMatchVideoChatActivity")) {
                if (state != null) {
                    when (state) {
                        "a7778c76" -> {
                            // A gift from the peer becomes a row of type 39 with the peer's name
                            // and avatar. addGift merges it into the last row when it repeats.
                            val receive_live_gift = data as Gift.receive_live_gift
                            val giftId = receive_live_gift.id
                            val url = receive_live_gift.url
                            val price = receive_live_gift.price
                            val name = receive_live_gift.name
                            val desc = receive_live_gift.desc
                            LogUtil.d(TAG,
                                "ResWithData CRC_RECEIVE_LIVE_GIFT giftId:" + giftId + " url:" + url + " price:" + price + " name:" + name + " desc:" + desc + " peerName:" + peerName + " peerAvatar:" + peerAvatar + " peerUid:" + peerUid)
                            val sendGiftBean = SendGiftBean()
                            sendGiftBean.name = peerName
                            sendGiftBean.avatar = peerAvatar
                            sendGiftBean.giftId = giftId
                            sendGiftBean.giftName = name
                            sendGiftBean.giftDesc = desc
                            sendGiftBean.giftImg = url
                            sendGiftBean.uid = peerUid
                            val videoChatBean = VideoChatBean()
                            videoChatBean.type = 39
                            videoChatBean.sendGiftBean = sendGiftBean
                            addGift(videoChatBean)
                        }
                        "a7778c75" -> {
                            val gift_list = data as Gift.gift_list
                            updateGiftList(gift_list)
                        }
                        "a7778c83" -> {
                            val beginMatchAck = data as StrangerFinder.begin_match_ack
                            val insBalance = beginMatchAck.insBalance
                            // When the match start reports insufficient balance, the billing
                            // dialog slides up and this activity finishes.
                            if (insBalance) {
                                AppManager.getAppManager()
                                    .simpleStartActivity(this,
                                                         Intent(this,
                                                                GoogleBillingDialogActivity::class.java))
                                overridePendingTransition(R.anim.bottom_dialog_in, 0)
                                finish()
                            }
                        }
                        "a7778c86" -> {
                            val matchedPeer = data as StrangerFinder.matched_peer
                            // A manual match result; matchSuccess stops the match sound for it.
                            matchSuccess(matchedPeer, isAuto = false)
                        }
                        "a7778c78" -> {
                            // The send acknowledgement builds a type 38 row from the own profile
                            // and the gift selected at the moment the acknowledgement arrives.
                            val fp = data as String
                            LogUtil.d(TAG, "ResWithData CRC_SEND_LIVE_GIFT_ACK fp:$fp")
                            val sendGiftBean = SendGiftBean()
                            val nickName = SPUserUtils.getInstance().nickName
                            sendGiftBean.name = nickName
                            val avatar = SPUserUtils.getInstance().avatar
                            sendGiftBean.avatar = avatar
                            sendGiftBean.uid = SPUserUtils.getInstance().uid
                            sendGiftBean.giftId = chooseGift?.gift!!.id
                            sendGiftBean.giftName = chooseGift?.gift!!.name
                            sendGiftBean.giftDesc = chooseGift?.gift!!.desc
                            sendGiftBean.giftImg = chooseGift?.gift!!.url
                            val videoChatBean = VideoChatBean()
                            videoChatBean.type = 38
                            videoChatBean.sendGiftBean = sendGiftBean
                            addGift(videoChatBean)
                        }
                        "a7778c93" -> {
                            val joinRoomAck = data as StrangerFinder.dial_agora_ack
                            val peerIsMod = joinRoomAck.peerIsMod
                            val peerOffline = joinRoomAck.peerOffline
                            val peerBusy = joinRoomAck.peerBusy
                            // roomId and token are taken before the busy check, so a busy peer
                            // still replaces them, but no joinRoom is sent.
                            roomId = joinRoomAck.roomId
                            token = joinRoomAck.token
                            val price = joinRoomAck.price
                            if (peerBusy) {
                                return@runOnUiThread
                            }
                            TcpRequestHelper.getInstance().joinRoom(roomId)
                        }
                        "a7778c89" -> {
                            // Own join acknowledged; see selfIsJoin for the pairing with the
                            // remote join.
                            LogUtil.d(TAG, "====CRC_MATCHED_JOIN_ROOM_ACK======me")
                            selfIsJoin = true
                            if (remoteIsJoin) {
                                joinToRoom()
                            }
                        }
                        "a7778c98" -> {
                            LogUtil.d(TAG, "====CRC_SFJOINED_ROOM_INFO======")
                            // Remote join reported. If the own acknowledgement came first, this
                            // one calls joinToRoom.
                            remoteIsJoin = true
                            if (selfIsJoin) {
                                joinToRoom()
                            }
                        }
                        "a7778c90" -> {
                            SPCommonUtils.getInstance()?.setMatchInfo("")
                            val sfRoomTimedOut = data as StrangerFinder.room_start_timedout
                            val resRoomId = sfRoomTimedOut.roomId
                            val isBusy = sfRoomTimedOut.busy
                            val oldMatchId = SPCommonUtils.getInstance().getMatchId()
                            val timeOutMatchId = sfRoomTimedOut.matchId
                            LogUtil.d(TAG,
                                "====CRC_SFROOM_TIMED_OUT======resRoomId:" + resRoomId + " roomId:" + roomId + " isBusy:" + isBusy + " timeOutOldMatchId:" + oldMatchId + " timeOutMatchId:" + timeOutMatchId)
                            // For the stored match id and the current room, a busy timeout only
                            // clears the match id, and any other timeout starts a new match. For a
                            // different match id, only roomType 5 clears the id, plays the match
                            // sound and starts again.
                            if (oldMatchId == timeOutMatchId) {
                                if (resRoomId == roomId) {
                                    if (isBusy) {
                                        SPCommonUtils.getInstance().setMatchId("")
                                    } else {
                                        beginMatch(false,"timeOut")
                                    }
                                }
                            }else{
                                if (roomType == 5) {
                                    SPCommonUtils.getInstance().setMatchId("")
                                    SoundUtils.getInstance().startSound(R.raw.match)
                                    beginMatch(false,"timeOut")
                                }
                            }
                        }
                        "a7778c8b" -> {
                            RtcEngineManager.getRtcEngineManager().isCallVideo = false
                            // CURRENTSTATE 1 makes leaveChannel inside quitRelease leave the
                            // engine as well. Then the screen returns to matching.
                            CURRENTSTATE = 1
                            mRtcEngine?.leaveChannel()
                            quitRelease()
                            changeToMatch()
                        }
                        "a7778c91" -> {
                            val sfPeerHangup = data as StrangerFinder.sf_peer_hangup
                            RtcEngineManager.getRtcEngineManager().isCallVideo = false
                            mRtcEngine?.leaveChannel()
                            quitRelease()
                            val type = sfPeerHangup.hangupType
                            // Hang-up type 1 opens billing for user types other than 3. Every peer
                            // hang-up ends on the matching screen.
                            if (type == 1) {
                                if (SPUserUtils.getInstance().userType != 3) {
                                    startActivity(Intent(this, GoogleBillingActivity::class.java))
                                }
                            }
                            changeToMatch()
                        }
                        "a7778c95" -> {
                            LogUtil.d(TAG, "====CRC_JUMP_MATCHED_PEER======")
                            SPCommonUtils.getInstance().setMatchInfo("")
                            val skip_ack = data as StrangerFinder.match_skip
                            val matchTypeOld : String? = SPCommonUtils.getInstance().matchId
                            val matchType : String? = skip_ack.matchId
                            val mMatchType = skip_ack.matchType
                            LogUtil.d(TAG, "jumpOldMatchId:$matchTypeOld jumpMatchId:$matchType matchType:$mMatchType")
                            // A skip applies only to the stored match id. It starts a new match
                            // with the match type given by the server.
                            if (matchTypeOld == matchType) {
                                beginMatch(false,mMatchType)
                            }
                        }
                        "a7778c8e" -> {
                            val heartBeatAck = data as StrangerFinder.room_hear_beat_ack
                            val disposed = heartBeatAck.roomDisposed
                            // A disposed room ends the call the same way a hang-up does, without
                            // billing.
                            if (disposed) {
                                mRtcEngine?.leaveChannel()
                                RtcEngineManager.getRtcEngineManager().isCallVideo = false
                                quitRelease()
                                changeToMatch()
                            }
                        }
                        "a7778c99" -> {
                            SPCommonUtils.getInstance().setMatchInfo("")
                            beginMatch(false,"")
                            // Starts a new match and tells the manager that the own side is no
                            // longer joined.
                            RtcEngineManager.getRtcEngineManager().setCallVideoSelfIsJoin(false)
                        }
                        "a7778c9f" -> {
                            val agoraPerMin = data as StrangerFinder.agora_per_min
                            LogUtil.d("mmp==", agoraPerMin.toString())
                            // 3, 2 and 1 minutes left open the price dialog with 180, 120 and 60
                            // seconds. At 0, when freeTrail and topUpNotify are both nonzero, the
                            // auto-match timer counts from freeTrail down to their difference. For
                            // example, 30 and 10 count down to 20 and then show the dialog with
                            // 20. More than 3 minutes left cancels timerPeer, and negative values
                            // do nothing.
                            if (agoraPerMin.restMin <= 3) {
                                if (agoraPerMin.restMin == 3) {
                                    try {
                                        showTipsDialog(180)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    return@runOnUiThread
                                }
                                if (agoraPerMin.restMin == 1) {
                                    try {
                                        showTipsDialog(60)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    return@runOnUiThread
                                }
                                if (agoraPerMin.restMin == 2) {
                                    try {
                                        showTipsDialog(120)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    return@runOnUiThread
                                }
                                if (agoraPerMin.restMin == 0) {
                                    try {
                                        val freeTrail = agoraPerMin.freeTrail
                                        val topUpNotify = agoraPerMin.topUpNotify
                                        if (freeTrail != 0 && topUpNotify != 0) {
                                            startAutoMatchTimer(freeTrail - topUpNotify, freeTrail)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    return@runOnUiThread
                                }
                            } else {
                                timerPeer?.cancel()
                            }
                        }
                        "a800003b" -> {
                            val msgRecordAgoraAck = data as MessageAgora.MsgRecordAgoraAck
                            val fp = msgRecordAgoraAck.fp
                            // Finds the sent row by its fp, marks it state 2, and redraws only
                            // that row with the bean as payload.
                            for (index in videoChatAdapter!!.data!!.indices) {
                                val videoChatBean = videoChatAdapter!!.data!![index]
                                if (videoChatBean.fp == fp) {
                                    videoChatBean.state = 2
                                    videoChatAdapter?.notifyItemChanged(index, videoChatBean)
                                    break
                                }
                            }
                        }
                        "a800003c" -> {
                            LogUtil.d(TAG, "CRC_RCV_MSG_AGORA in activity")
                            val rcvMsgRecordAgora = data as MessageAgora.RcvMsgRecordAgora
                            val agora = rcvMsgRecordAgora.msg
                            val serverId = agora.msgIncreasId
                            LogUtil.d(TAG, "CRC_RCV_MSG_AGORA serverId:$serverId msgIncreasId:$msgIncreasId")
                            // A message is accepted when it is the first one or exactly the next
                            // id. For example, with last id 5, id 6 is shown, while id 8 asks the
                            // server for the difference starting at 8. Translation runs
                            // asynchronously, so the row appears untranslated first.
                            if (msgIncreasId == 0 || serverId - msgIncreasId == 1) {
                                msgIncreasId = serverId
                                val videoChatBean = VideoChatBean()
                                val lang = agora.lang
                                val msg = agora.msg
                                val languageForServer = Locale.getDefault().language
                                videoChatBean.content = msg
                                videoChatBean.fp = agora.msgFp
                                videoChatBean.type = 1
                                LogUtil.d(TAG,
                                          "CRC_RCV_MSG_AGORA lang:" + lang + " languageForServer:" + languageForServer + " msg:" + agora)
                                TranslateUtils.translate(msg, lang, agora.msgFp, languageForServer,
                                                         ModelMatchTranslateListener(this@ModelMatchVideoChatActivity))
                                addText(videoChatBean)
                            } else {
                                TcpRequestHelper.getInstance().getAgoraDiff(serverId, roomId)
                            }
                        }
                        "a800003e" -> {
                            val msgRecordAgoraAck = data as MessageAgora.GetDiffMsgRecordAgoraAck
                            val list = msgRecordAgoraAck.listList
                            // Rows are appended in list order, and msgIncreasId ends at the last
                            // entry's id. The translation field is filled with the original text.
                            for (agora in list) {
                                msgIncreasId = agora.msgIncreasId
                                val videoChatBean = VideoChatBean()
                                videoChatBean.content = agora.msg
                                videoChatBean.translate = agora.msg
                                videoChatBean.fp = agora.msgFp
                                videoChatBean.type = 1
                                addText(videoChatBean)
                            }
                        }
                        "a7778da0" -> {
                            // A balance update; the new coin value is shown on both coin labels.
                            val coin = data as Double
                            tvCoinNum.text = coin.toString()
                            tvCoin.text = coin.toString()
                        }
                    }
                }
            }
        }
    }

    private var peerName = ""
    private var peerAvatar = ""
    private var userType = -1
    private var isRestorer = false

    /**
     * Cancelled in destroy_2 and when more than 3 minutes are left.
     */
    private var timerPeer: CountDownTimer? = null
    /**
     * Soft references that are only cleared in leaveChannel.
     */
    private var mBigSurfaceView: SoftReference<SurfaceView>? = null

    private var mSmallSurfaceView: SoftReference<SurfaceView>? = null

    /**
     * 0 means remote big and local small, and 1 means swapped; see switchSmallOrBigLive.
     */
    private var mBigViewState = 0

    /**
     * Peer details from the matched peer, copied into RtcEngineManager by joinToRoom.
     */
    private var gender: Int = 0
    private var birth: Long = 0
    private var countryCode: String? = null

    /**
     * For roomType 5, matchSuccess keeps the existing room and token, and room-start timeouts with
     * a foreign match id restart matching.
     */
    private var roomType : Int = 0

    private fun matchSuccess(matchedPeer : StrangerFinder.matched_peer,isAuto : Boolean){
        // Any running no-face countdown is stopped first, so it cannot cancel the match that has
        // just been found.
        destroySeeTimer()
        val  matchId= matchedPeer.matchId
        var oldMatchId = SPCommonUtils.getInstance().getMatchId()
        LogUtil.d(TAG,
            "CRC_MATCHED_PEER matchId:" + matchId + " oldMatchId:" + oldMatchId + " isWebRtcModerator:" + matchedPeer.webrtcModerator + " host price " + matchedPeer.price)
        // A result whose match id differs from the stored one is stale and ignored. An automatic
        // match starts the sound and a manual one stops it.
        if (matchId == oldMatchId) {
            if (isAuto) {
                SoundUtils.getInstance().startSound()
            } else {
                SoundUtils.getInstance().stopSound()
            }
            peerName = matchedPeer.name
            countryCode = matchedPeer.country
            birth = matchedPeer.birth
            gender = matchedPeer.gender
            isBestNum = matchedPeer.goodId
            peerAvatar = matchedPeer.avatar
            userType = matchedPeer.userType
            modelPrice = matchedPeer.price.toString().toDouble()
            roomType = matchedPeer.roomType
            if (roomType != 5){
                token = matchedPeer.token
                roomId = matchedPeer.roomId
            }
            LogUtil.d(TAG, "CRC_MATCHED_PEER roomId:$roomId")
            peerUid = matchedPeer.uid
            // Only requests the room. The switch to the calling screen waits for both join
            // acknowledgements.
            TcpRequestHelper.getInstance().joinRoom(roomId)
        } else {
            LogUtil.d(TAG, "match id is different")
        }
    }

    private var isCancel = false
    private var autoMatchTask: TimerTask? = null
    private var autoMatchTimer: Timer? = null
    private var autoMatchTime: Int = 0

    private fun beginMatch(isOr : Boolean,matchType: String?) {
        LogUtil.d(TAG, "beginMatch isOr:$isOr")
        // Marks a match as running and clears any pending no-face cancel before the request is
        // sent.
        isMatching = true
        isCancel = false
        // isOr true targets the current peer and room. Otherwise -1 and an empty room are sent
        // with the given match type.
        if (isOr) {
            TcpRequestHelper.getInstance().beginMatch(peerUid, roomId,matchType)
        } else {
            TcpRequestHelper.getInstance().beginMatch(-1,"",matchType)
        }
    }

    /**
     * Reference through which the auto-match task reaches the UI thread. It is nulled by teardown
     * so late ticks are dropped.
     */
    private var activity: Activity? = null

    private fun initAutoMatchTime(topTime: Int, freeTime: Int) {
        LogUtil.d(TAG, "initAutoMatchTime topTime:$topTime")
        autoMatchTime = freeTime
        // Counts autoMatchTime down from freeTime. When it equals topTime, the timer stops and the
        // price dialog opens with topTime seconds.
        autoMatchTask = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    LogUtil.d(TAG, "auto match time out time:" + autoMatchTime)
                    if (autoMatchTime == topTime) {
                        destroyAutoMatchTimer()
                        showTipsDialog(topTime)
                    } else {
                        autoMatchTime--
                    }
                }
            }
        }

        autoMatchTimer = Timer()
    }

    fun destroyAutoMatchTimer() {
        // Cancels and nulls both fields, so startAutoMatchTimer can build fresh ones. Calling it
        // twice is harmless.
        LogUtil.d(TAG, "destroyAutoMatchTimer")
        if (null != autoMatchTimer) {
            autoMatchTimer!!.cancel()
            autoMatchTimer = null
        }
        if (null != autoMatchTask) {
            autoMatchTask!!.cancel()
            autoMatchTask = null
        }
    }

    private fun startAutoMatchTimer(topTime: Int, freeTime: Int) {
        LogUtil.d(TAG, "startAutoMatchTimer topTime:$topTime freeTime:$freeTime")
        // activity is set again because quitRelease may have nulled it.
        activity = this
        initAutoMatchTime(topTime, freeTime)
        // Delay 0, so the first tick happens at once. With 30 and 20, the dialog opens on the
        // eleventh tick, about ten seconds later.
        autoMatchTimer?.schedule(autoMatchTask, 0, 1000)
    }

    /**
     * Cancelled in destroy_2 and quitRelease.
     */
    private var timer: Timer = Timer()

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
        this@ModelMatchVideoChatActivity.runOnUiThread {
            // One code sets the manager's lack-balance flag. The other cancels any match and
            // finishes the activity.
            if (state == "a7778c8f") {
                RtcEngineManager.getRtcEngineManager().setLackBalance(true)
            } else if (state == "a7778c94") {
                TcpRequestHelper.getInstance().cancelMatch(roomId)
                finish()
            }
        }
    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }


    private fun showTipsDialog(time: Int) {
        // Only one dialog is shown at a time, and calls while it is open are ignored. Dismissing
        // it restarts the bar with the remaining seconds and clears the reference, so the next
        // warning can open a new one.
        if (videoPriceTipsDialog == null) {
            videoPriceTipsDialog = VideoPriceTipsDialog(this, time)
            videoPriceTipsDialog!!.show()
            videoPriceTipsDialog?.setListener(object : VideoPriceTipsDialog.OnGetCoinClickListener {
                override fun getCoin() {
                    AppManager.getAppManager()
                        .simpleStartActivity(this@ModelMatchVideoChatActivity, Intent(this@ModelMatchVideoChatActivity, GoogleBillingDialogActivity::class.java))
                    overridePendingTransition(R.anim.bottom_dialog_in, 0)
                }

                override fun dialogDismiss(remainTime: Int) {
                    LogUtil.d(TAG, "----dialogDismissTime--$remainTime")
                    startPgTimer(remainTime)
                    closeTipsDialog()
                }
            })
        }
    }

    private fun closeTipsDialog() {
        // Dismisses the dialog and clears the reference, which lets showTipsDialog open a new one.
        // Nothing happens when no dialog is open.
        videoPriceTipsDialog?.let {
            it.dismiss()
            videoPriceTipsDialog = null
        }
    }

    private var videoPriceTipsDialog: VideoPriceTipsDialog? = null

    private fun showPlus() {
        // Shows the coin balance stored in SPUserUtils as a string.
        tvCoinNum.text = SPUserUtils.getInstance().coin
    }


    /**
     * Ten-second countdown started when no face is seen during matching.
     */
    private var seeTimer: Timer? = null
    private var seeTimerTask: TimerTask? = null
    private var seeTime = 10

    private fun initSeeTimer() {
        LogUtil.d(TAG, "initSeeTimer")
        // With delay 0, the first tick shows 9 at once and the tenth, about nine seconds later,
        // shows 0. The eleventh tick cancels the match, stops matching, and leaves the prompt
        // shown without the countdown text.
        seeTimerTask = object : TimerTask() {
            override fun run() {
                this@ModelMatchVideoChatActivity.runOnUiThread {
                    LogUtil.d(TAG, "initSeeTimer seeTime:$seeTime")
                    if (seeTime == 0) {
                        isMatching = false
                        isCancel = false
                        TcpRequestHelper.getInstance().cancelMatch(roomId)
                        destroySeeTimer()
                        face_in_ll.visibility = View.VISIBLE
                        face_time.visibility = View.GONE
                    } else {
                        seeTime--
                        face_time.text = String.format(resources.getString(R.string.face_time),seeTime)
                        val sizeUtils = SizeUtils.getInstance()
                        sizeUtils?.let {
                            sizeUtils.dyeing(
                                face_time,
                                (String.format(resources.getString(R.string.face_time),seeTime)),
                                (seeTime.toString()),
                                R.color.color_FFCC00
                            )
                        }
                    }
                }
            }
        }

        seeTimer = Timer()
    }


    fun destroySeeTimer() {
        LogUtil.d(TAG, "destroySeeTimer")
        // Resets to 10 so each countdown starts full, whether it expired or was interrupted.
        seeTime = 10
        if (null != seeTimer) {
            seeTimer!!.cancel()
            seeTimer = null
        }
        if (null != seeTimerTask) {
            seeTimerTask!!.cancel()
            seeTimerTask = null
        }
    }

    fun startSeeTimer() {
        LogUtil.d(TAG, "startSeeTimer")
        destroySeeTimer()
        initSeeTimer()
        // The !! is safe because initSeeTimer has just created the timer.
        seeTimer!!.schedule(seeTimerTask, 0, 1000)
    }

    private fun joinToRoom(){
        // Copies the peer and price details into the shared RtcEngineManager, where later readers
        // such as the floating window service find them.
        isJoin = true
        LogUtil.d(TAG,"joinToRoomPrice:$modelPrice")
        RtcEngineManager.getRtcEngineManager().age = birth
        RtcEngineManager.getRtcEngineManager().country_code = countryCode
        RtcEngineManager.getRtcEngineManager().gender = gender
        RtcEngineManager.getRtcEngineManager().modelPrice = modelPrice.toInt()
        RtcEngineManager.getRtcEngineManager().isMatch = true
        RtcEngineManager.getRtcEngineManager().userType = userType
        RtcEngineManager.getRtcEngineManager().avatar = peerAvatar
        RtcEngineManager.getRtcEngineManager().roomId = roomId
        RtcEngineManager.getRtcEngineManager().peerName = peerName
        RtcEngineManager.getRtcEngineManager().isBestNum = isBestNum
        RtcEngineManager.getRtcEngineManager().modelPrice =  modelPrice.toInt()
        RtcEngineManager.getRtcEngineManager().uid = peerUid
        // A restored call rebinds its videos from the extras and starts the clock again instead of
        // joining anew.
        if (isRestorer) {
            mRemoteUid = intent.getIntExtra("remote_uid", -1)
            mSelfUid = intent.getIntExtra("selfUid", -1)
            if (mRemoteUid != -1 && mSelfUid != -1) {
                agora_re_call.visibility = View.VISIBLE
                showBigLive(mRemoteUid)
                showSmallLive(mSelfUid)
                handler = Handler()
                handler!!.postDelayed(runnable, 1000)
            }
        }
        showPlus()
        // Ends on the calling screen. There, a fresh call shows the local view and joins the
        // channel.
        changeToCalling()
    }

    /**
     * Capture frames pass through unchanged; only rendered frames are processed.
     */
    override fun onCaptureVideoFrame(
        data: ByteArray?,
        frameType: Int,
        width: Int,
        height: Int,
        bufferLength: Int,
        yStride: Int,
        uStride: Int,
        vStride: Int,
        rotation: Int,
        renderTimeMs: Long
    ) {
    }

    /**
     * Frames before encoding pass through unchanged as well.
     */
    override fun onPreEncodeVideoFrame(
        data: ByteArray?,
        frameType: Int,
        width: Int,
        height: Int,
        bufferLength: Int,
        yStride: Int,
        uStride: Int,
        vStride: Int,
        rotation: Int,
        renderTimeMs: Long
    ) {
    }

    override fun onRenderVideoFrame(
        uid: Int,
        data: ByteArray?,
        frameType: Int,
        width: Int,
        height: Int,
        bufferLength: Int,
        yStride: Int,
        uStride: Int,
        vStride: Int,
        rotation: Int,
        renderTimeMs: Long
    ) {
        // While the global blur flag is set, the I420 frame becomes a bitmap, is blurred with
        // radius 25 three times (the loop runs for i equal to 0, 1 and 2), and is converted back.
        if (Iapplication.getInstance().isNeedBlur) {
            var bm = YUVUtils.i420ToBitmap(width, height, rotation, bufferLength, data, yStride, uStride, vStride)
            var i = 0
            do {
                bm = YUVUtils.blur(this, bm, 25f)
                i++
            } while (i <= 2)

            val i420: ByteArray = YUVUtils.bitmapToI420(width, height, bm)
            // Copies bufferLength bytes back into data in place, so the blurred frame is the one
            // that gets rendered.
            System.arraycopy(i420, 0, data, 0, bufferLength)
        }
    }

    private fun openBlur() {
        // Connects the native preprocessing to the plugin's callback and capture buffer, then adds
        // this activity as a video observer so onRenderVideoFrame receives frames.
        MediaPreProcessing.setCallback(RtcEngineManager.getMediaDataObserverPlugin())
        MediaPreProcessing.setVideoCaptureByteBuffer(RtcEngineManager.getMediaDataObserverPlugin().byteBufferCapture)

        RtcEngineManager.getMediaDataObserverPlugin().addVideoObserver(this)
        // Sets up the engine as a broadcaster with video, speakerphone routing off, and the
        // recording, playback and mixed audio frame formats.
        mRtcEngine?.setChannelProfile(0)
        mRtcEngine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        mRtcEngine?.enableVideo()
        mRtcEngine?.setDefaultAudioRoutetoSpeakerphone(true)
        mRtcEngine?.setEnableSpeakerphone(false)
        mRtcEngine?.setRecordingAudioFrameParameters(4000, 1, 0, 1024)
        mRtcEngine?.setPlaybackAudioFrameParameters(4000, 1, 0, 1024)
        mRtcEngine?.setMixedAudioFrameParameters(8000, 1024)
    }

    fun clearBlur() {
        // Skipped when the call moved to the floating window, so the plugin stays registered for
        // it.
        if (needClose){
            if (RtcEngineManager.getMediaDataObserverPlugin() != null) {
                RtcEngineManager.getMediaDataObserverPlugin().removeVideoObserver(this)
                RtcEngineManager.getMediaDataObserverPlugin().removeAllBuffer()
            }
            MediaPreProcessing.releasePoint()
            RtcEngineManager.clearMediaDataObserverPlugin()
        }
    }

    fun changeBlurView(isBlur: Boolean) {
        // The global flag is what onRenderVideoFrame reads. The label, icon and centre overlay
        // follow it.
        Iapplication.getInstance().isNeedBlur = isBlur
        if (isBlur) {
            blur_state_tv.text = resources.getString(R.string.blur_on)
            blur_state_iv.setImageResource(R.mipmap.blur_on)
            blur_center.visibility = View.VISIBLE
        } else {
            blur_state_tv.text = resources.getString(R.string.blur_off)
            blur_state_iv.setImageResource(R.mipmap.blur_off)
            blur_center.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Key for the MsgService listener and text matched in targetImpl to filter replies.
         */
        const val TAG = "ModelMatchVideoChatActivity"
        private const val MATCHING = 2
        private const val CALLING = 1

        private const val ACTION_WORKER_HUNG_UP = 1
        private const val ACTION_WORKER_SHOW_WINDOW = 2

    }

    /**聊天相关 */
    private var inputText: String? = ""

    /**
     * Empties the adapter's list in place and redraws, so a new match starts with an empty chat.
     */
    private fun closeChatMsg() {
        videoChatAdapter?.data?.clear()
        videoChatAdapter?.notifyDataSetChanged()
    }

    private val textWatcher =  object : TextWatcher {

        // Longest message allowed, in trimmed characters.
        private val maxLen = 1300

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        // Works on the trimmed text: non-empty text enables send and empty text disables it.
        // Longer text is cut to 1300 characters and written back with the cursor at the end, which
        // runs this method again with exactly 1300 characters and stops there. Pasting 1305
        // characters keeps the first 1300 and shows a toast.
        override fun afterTextChanged(s: Editable) {
            //注意判断一定要为大于号，等于字数刚好也是算上限
            inputText = edit_text.text.toString().trim()
            if (!TextUtils.isEmpty(inputText)) {
                emotion_send.setImageResource(R.mipmap.videoing_message_send_click)
                emotion_send.isEnabled = true
                if (inputText!!.length > maxLen) {
                    inputText = inputText!!.substring(0, maxLen)
                    edit_text.setText(inputText)
                    edit_text.setSelection(inputText!!.length)
                    ToastUtil.showShort(mActivity.getString(R.string.word_limt_hint))
                }
            } else {
                emotion_send.setImageResource(R.mipmap.videoing_message_send_nor)
                emotion_send.isEnabled = false
            }
        }
    }

}
