/*
 * Runs a full-screen one-to-one video call on the Agora RTC engine: it joins the channel, lays out
 * the local and remote renderer views, polls the call duration, and carries an in-call text chat
 * with translation plus a gift panel. Server replies arrive through ResWithData, keyed by state
 * strings, and drive gifts, chat acks, balance, per-minute price notices and every server-side
 * hang-up. Several java.util.Timer countdowns (hang-up, start tip, price ring, auto-match) tick on
 * timer threads and post their UI work back with runOnUiThread. Call data is copied into the
 * RtcEngineManager singleton so a floating window can take over the call, and a later restore
 * (isRestorer) rebuilds the views without joining again.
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import batprotobuf.Gift
import batprotobuf.MessageAgora
import batprotobuf.StrangerFinder

import com.code.agora.AgoraBean
import com.code.agora.IRtcEngineEventCallBackHandler
import com.code.library.FontView.CustomEditText
import com.code.library.utils.AppManager
import com.code.library.utils.LanguageUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.NettyMsgUtils
import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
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
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.ToastUtil
import com.code.popchat.utils.YUVUtils
import com.code.popchat.utils.msgutils.TranslateUtils
import com.code.popchat.view.RoundProgressBar
import com.code.popchat.view.dialog.VideoPriceTipsDialog
import com.code.popchat.view.permission.permission.FloatWindowManager
import com.code.popchat.widget.CustomProgressBarTwo
import com.google.gson.Gson

import io.agora.advancedvideo.rawdata.MediaDataVideoObserver
import io.agora.advancedvideo.rawdata.MediaPreProcessing
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Receives engine events, view clicks, MsgService replies and raw video frames, all on this one
 * activity instance.
 */
class AgoraVideoChatActivity : MvpActivity(),IRtcEngineEventCallBackHandler,View.OnClickListener,MsgService.ResDataListener,MediaDataVideoObserver {

    /**
     * The hang-up countdown. destroyExitTimer cancels and clears this pair, and initExitTime then
     * builds a fresh pair, because a cancelled Timer cannot be scheduled again.
     */
    private var exitTimer:Timer? = null
    private var exitTimerTask:TimerTask? = null
    private var pgTimerTask:TimerTask? = null
    private var pgTimer:Timer? = null
    /**
     * Set by destroy_2 so its teardown runs once, even though both onPause (when finishing) and
     * onDestroy call it.
     */
    private var isDestroyeds:Boolean = false
    /**
     * The first hang-up press sets this and starts the countdown. A press while it is set sends
     * quitRoom instead. The countdown clears it again when it reaches zero.
     */
    private var isExitClick:Boolean=false
    /**
     * showSmallView clears this when the call moves to the floating window, so clearBlur keeps the
     * media observer plugin alive for that window.
     */
    private var needClose = true


    /**
     * Builds the countdown task but does not schedule it; startExitTimer does that. Each tick runs
     * on the UI thread and lowers exitTime by one, showing the new value as progress. Starting
     * from 5, the ticks show 4, 3, 2, 1, 0, and the next tick hides the tips and clears
     * isExitClick. The task is not cancelled at zero, so later ticks repeat the hide until
     * destroyExitTimer runs.
     */
    fun initExitTime(){
        LogUtil.d(TAG,"initexitTime")
        exitTimerTask = object : TimerTask(){
            override fun run(){
                this@AgoraVideoChatActivity.runOnUiThread {
                    LogUtil.d(TAG,"exit out time:" + time)
                    if (exitTime == 0){
                        findViewById<TextView>(R.id.tv_quit_tips).visibility = View.INVISIBLE
                        findViewById<RoundProgressBar>(R.id.tv_exit_num).visibility = View.GONE
                        findViewById<RoundProgressBar>(R.id.tv_exit_num).progress =  0
                        isExitClick = false
                    }else{
                        findViewById<RoundProgressBar>(R.id.tv_exit_num).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_quit_tips).visibility = View.VISIBLE
                        // Pre-decrement, so the ring shows the value after this tick's step.
                        findViewById<RoundProgressBar>(R.id.tv_exit_num).progress =  --exitTime
                    }
                }
            }
        }
        exitTimer =  Timer()
    }

    /**
     * Polls the service's start-time string every `time` ms (1000) and shows it as the call
     * duration. It re-posts itself only while both the service and handler exist. Teardown
     * therefore removes the callback and sets handler to null, and a missing service ends the loop
     * for good.
     */
    var runnable:Runnable  = object :Runnable{
        override fun run() {
            if (RtcEngineManager.getRtcEngineManager().getmService()!=null){
                totalTime = RtcEngineManager.getRtcEngineManager().getmService().getStartTime();
                findViewById<TextView>(R.id.tv_video_call_time).text = totalTime

                if (handler != null) {
                    handler?.postDelayed(this,time)
                }
            }
        }

    }


    /**
     * Resets exitTime to 5 before cancelling, so the next countdown starts from the full value. It
     * is also called at the start of startExitTimer, which makes a restart begin from a clean
     * state.
     */
    fun destroyExitTimer() {
        LogUtil.d(TAG,"destroyExitTimer")
        exitTime = 5
        if (exitTimer != null) {
            exitTimer?.cancel()
            exitTimer =  null
        }
        if (exitTimerTask != null) {
            exitTimerTask?.cancel()
            exitTimerTask = null
        }
    }

    /**
     * The first press schedules the countdown with a 1 s delay and a 1 s period. The second press
     * asks the server to quit the room, at most once per 5000 ms. For example, presses 2 s apart
     * send only one request. The screen itself closes only when ResWithData handles a server
     * hang-up.
     */
    fun startExitTimer(){
        if (!isExitClick)
        {
            isExitClick = true
            LogUtil.d(TAG,"startExitTimer")
            destroyExitTimer()
            initExitTime()
            exitTimer?.schedule(exitTimerTask,1000,1000)
        }else{
            if (System.currentTimeMillis() - quitTime > 5000){
                TcpRequestHelper.getInstance().quitRoom(roomId)
                quitTime =  System.currentTimeMillis()
            }
        }
    }
    private var exitPeer: CountDownTimer? = null

    private var timerPeer: CountDownTimer? = null

    /**
     * Time in ms of the last quitRoom request. Because it starts at 0, the first request always
     * passes the 5000 ms check.
     */
    private var quitTime = 0L


    /**
     * Seconds left on the time_pb ring. startPgTimer sets it, and tapping the ring hands the
     * current value to the price dialog.
     */
    private var pgTime = 10
    /**
     * Seconds in the hang-up countdown; destroyExitTimer resets it to 5.
     */
    private var exitTime = 5
    /**
     * Seconds left for the start-tip timer; startStartTimer sets it.
     */
    private var startTime = 1
    private var giftInAnim: TranslateAnimation? = null
    private var giftOutAnim: TranslateAnimation? = null


    private var plusStep: Int? = null
    private var plusCircle = ""

    /**
     * Backs the chat list. initChatView creates it during onCreate, before any message can arrive,
     * and addGift and addText rely on that order with their !! uses.
     */
    var videoChatAdapter: VideoChatAdapter? = null



    /**
     * Values for CURRENTSTATE. leaveChannel leaves the engine channel only for the hung-up value.
     * The show-window value keeps the channel open for the floating window.
     */
    private val ACTION_WORKER_HUNG_UP = 1
    private val ACTION_WORKER_SHOW_WINDOW = 2

    private var totalTime = ""
    /**
     * Created with the activity. clearTiming schedules the gift-group sweep on it, and teardown
     * cancels it.
     */
    private var timer: Timer? = Timer()
    /**
     * Period in ms of the duration poll in runnable.
     */
    private val time :Long= 1000
    private var peerName: String = ""
    private var token: String = ""
    private var roomId: String? = null
    private var peerAvatar: String = ""
    /**
     * The peer's type from the intent. It is -1 until onCreate reads it, and it is passed on to
     * RtcEngineManager and to the floating-window bean.
     */
    private var userType = -1
    private var isBestNum = false
    /**
     * The peer's uid. It is the target of chat messages and gifts and is stored on incoming gift
     * rows, so addGift can merge them.
     */
    private var peerUid: Int = 0


    /**
     * chooseGift is the gift highlighted in the panel; the first gift is selected by default.
     * sentGift is captured when a send is accepted locally, so the ack row shows the gift that was
     * actually sent even if the selection changes before the ack arrives.
     */
    private var chooseGift: ChooseGiftBean? = null
    private var sentGift: ChooseGiftBean? = null
    private var call_time: String = ""
    private var tvCallTime: TextView? = null
    private var giftNumberAnim: NumberAnim? = null
    /**
     * Filled by updateGiftList. It is only appended to, never cleared.
     */
    private val giftList = ArrayList<ChooseGiftBean>()
    private var giftAdapter: SendGiftAdapter? = null
    /**
     * The price from the intent. It is truncated with toInt (12.9 becomes 12) for the tip text and
     * for RtcEngineManager, and passed whole to the floating-window bean.
     */
    private var modelPrice: Double = 0.0

    /**
     * Created once the channel is joined, or on restore, to drive runnable. Teardown sets it to
     * null, which stops the runnable from re-posting.
     */
    private var handler: Handler? = null
    private var handlerPeer: Handler? = null
    private var startTimer: Timer? = null
    private var startTimerTask: TimerTask? = null
    private var inAnim: TranslateAnimation? = null
    private var outAnim: TranslateAnimation? = null


    private var inFriendsAnim: TranslateAnimation? = null
    private var outFriendsAnim: TranslateAnimation? = null
    private var blurStates =false


    /**
     * Each tick lowers startTime, and at zero it calls destroyStartTimer, which hides the tip.
     * Started with 20, the ticks at 1 s through 20 s count down to 0, and the tick at 21 s hides
     * the tip. The tip text is set here as well, with the price truncated to an Int.
     */
    fun initStartTime() {
        LogUtil.d(TAG, "initPgTime")
        startTimerTask = object : TimerTask() {

            override fun run() {
                this@AgoraVideoChatActivity.runOnUiThread {
                    LogUtil.d(TAG, "pg time out time:" + time)
                    if (startTime == 0) {
                        destroyStartTimer()
                    } else {
                        --startTime
                    }
                }
            }
        }

        startTimer = Timer()
        findViewById<TextView>(R.id.tvVideoTips).text =  String.format(resources.getString(R.string.pony_video_tips), modelPrice.toInt())
        findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
    }

    /**
     * Cancels both the timer and its task, then hides the tip. startStartTimer calls it before
     * initStartTime shows the tip again, so a restart briefly hides the tip and then reshows it.
     */
    fun destroyStartTimer() {
        LogUtil.d(TAG, "destroystartTimer")
        if (startTimer != null) {
            startTimer!!.cancel()
            startTimer = null
        }
        if (startTimerTask != null) {
            startTimerTask!!.cancel()
            startTimerTask = null
        }
        findViewById<TextView>(R.id.tvVideoTips).text =  String.format(resources.getString(R.string.pony_video_tips), modelPrice.toInt())
        findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
    }

    /**
     * The order matters: store the count, tear down any old timer, build a new timer and task,
     * then schedule with a 1 s delay and a 1 s period.
     */
    fun startStartTimer(startTime: Int) {
        LogUtil.d(TAG, "startStartTimer")
        this.startTime = startTime
        destroyStartTimer()
        initStartTime()
        if (startTimer != null) {
            startTimer!!.schedule(startTimerTask, 1000, 1000)
        }
    }
    companion object{
        const val TAG = "AgoraVideoChatActivity"
    }
    /**
     * Keeps the screen on while the call is in front. It also asks the service to dismiss any
     * floating window, because the call is shown full-screen again.
     */
    override fun onResume(){
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if(RtcEngineManager.getRtcEngineManager().getmService() != null){
            RtcEngineManager.getRtcEngineManager().getmService().disWindow();
        }
    }
    private  var mSmallSurfaceView: SoftReference<SurfaceView>? = null
    private  var mBigSurfaceView: SoftReference<SurfaceView>? = null
    /**
     * True when the screen is reopened from the floating window. In that case the token is not
     * read, no join happens, and both views are rebuilt from the remote_uid and selfUid extras.
     */
    private var isRestorer = false
    private var isJoin = false
    /**
     * 0 while the remote view sits at index 0 of main_view filling it and the local view is added
     * above it. switchSmallOrBigLive sets 1 when it swaps them, and 0 when it swaps back.
     */
    private var mBigViewState = 0
    private var mRtcEngine: RtcEngine? = null
    private var mIntent: Intent? = null
    private var mRemoteVideoCanvas: VideoCanvas?=null
    private var mLocalVideoCanvas: VideoCanvas?=null
    private var mLocalView: SurfaceView? = null
    private var mRemoteView: SurfaceView? = null
    private var mMuted: Boolean = false
    private var mSelfUid = 0
    /**
     * -1 means the peer's uid is not known yet. doChangeSmallView shows no floating window until
     * onFirstRemoteVideoDecoded or a restore sets it.
     */
    private var mRemoteUid = -1

    private var mMutedCamer: Boolean = false
    /**
     * Holds one of the ACTION_WORKER values, or -1. leaveChannel reads it to decide whether to
     * leave the engine channel.
     */
    private var  CURRENTSTATE = -1

    private var mLocalContainer: FrameLayout?= null

    private var tvTimeLinearLayout:LinearLayout? = null

    /**
     * The server sequence id of the last accepted chat message. 0 means none yet, so the first
     * incoming message is accepted without a gap check.
     */
    private var msgIncreasId = 0

    /**
     * initView must run before the intent is read, because showSmallLive and showBigLive add views
     * to mLocalContainer, which initView sets. The engine handler and MsgService listener are
     * registered first, so no early callback is lost.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agora_video)
        activity = this
        // Registered under TAG. ResWithData ignores replies whose targetImpl does not contain TAG,
        // and onDestroy closes the listener by the same key.
        MsgService.setDataListener(this,TAG)
        Iapplication.getInstance().getRtcEngineManager().setIRtcEngineEventCallBackHandler(this)
        mRtcEngine = Iapplication.getInstance().getRtcEngineManager().getRtcEngine()
        // userType has not been read from the intent yet at this point, so the peer type is read
        // from the intent directly.
        if (SPUserUtils.getInstance().getUserType() == 3 ) {
            findViewById<TextView>(R.id.close_blur).visibility=View.VISIBLE
        }else if (SPUserUtils.getInstance().getUserType() != 3 && intent.getIntExtra("userType",-1) != 3) {
            findViewById<TextView>(R.id.close_blur).visibility=View.VISIBLE
        } else {
            findViewById<TextView>(R.id.close_blur).visibility=View.GONE
        }
        findViewById<TextView>(R.id.close_blur).setOnClickListener {
            clearBlur()
            findViewById<TextView>(R.id.close_blur).visibility=View.GONE
        }
        immersive()
        initView()

        mIntent = intent
        if (mIntent != null){
            isRestorer = intent.getBooleanExtra("isRestorer",false)
            peerUid = intent.getIntExtra("uid", 0)
            isJoin = intent.getBooleanExtra("isJoin",false)
            roomId = intent.getStringExtra("room_id")
            peerName = intent.getStringExtra("name")
            peerAvatar = intent.getStringExtra("avatar")
            isBestNum = intent.getBooleanExtra("isBestNum", false)
            plusStep = intent.getIntExtra("plusStep", 0)
            isMatch = intent.getBooleanExtra("isMatch",true)
            modelPrice = intent.getDoubleExtra("modelPrice",0.0)
            LogUtil.d(TAG,"modelPrice:"+modelPrice)
            // A restored call is already in the channel, so only a fresh call needs the join
            // token.
            if (!isRestorer){
                token = intent.getStringExtra("token")
            }
            userType = intent.getIntExtra("userType",-1)
            // Copies the call data into the RtcEngineManager singleton, where it stays available
            // after this activity finishes, for example while the floating window is up.
            RtcEngineManager.getRtcEngineManager().setUserType(userType)
            RtcEngineManager.getRtcEngineManager().setAvatar(peerAvatar)
            RtcEngineManager.getRtcEngineManager().setRoomId(roomId)
            RtcEngineManager.getRtcEngineManager().setPeerName(peerName)
            RtcEngineManager.getRtcEngineManager().setBestNum(isBestNum)
            RtcEngineManager.getRtcEngineManager().setModelPrice(modelPrice.toInt())
            RtcEngineManager.getRtcEngineManager().setUid(peerUid)

            // A restore needs both uids. It shows the call controls, rebuilds both renderer views
            // and starts the duration poll directly, because onJoinChannelSuccess will not fire
            // again for a channel that is already joined.
            if (isRestorer){
                mRemoteUid = intent.getIntExtra("remote_uid",-1)
                mSelfUid = intent.getIntExtra("selfUid",-1)
                if (mRemoteUid != -1 &&  mSelfUid != -1){

                    findViewById<RelativeLayout>(R.id.agora_re_call).visibility = View.VISIBLE
                    showBigLive(mRemoteUid)
                    showSmallLive(mSelfUid)
                    handler = Handler()
                    handler?.postDelayed(runnable,time);
                }
            }
            // Shows the stored coin count until a balance reply updates it.
            showPlus()
        }
        LogUtil.d(TAG,"isRestorer:"+ isRestorer + " isJoin:" + isJoin)
        // A fresh call with isJoin set: showSmallLive starts the local preview and joins the
        // channel 500 ms later with the local user's stored uid.
        if (!isRestorer) {
            if (isJoin){
                showSmallLive(SPUserUtils.getInstance().uid)
            }
        }

        // When matched, the service start time is split on ':' and its fields are combined into
        // total seconds. For example, "00:15" gives 15, which starts the 20-second tip. A missing
        // service, or any parse failure, also starts it.
        try {
            LogUtil.d(TAG,"--RtcEngineManager"+ RtcEngineManager.getRtcEngineManager().isMatch())
            if ( RtcEngineManager.getRtcEngineManager().isMatch()){
                if ( RtcEngineManager.getRtcEngineManager() !=null &&  RtcEngineManager.getRtcEngineManager().getmService() !=null){
                    val time = RtcEngineManager.getRtcEngineManager().getmService().getStartTime() ;
                    // Another example: "1:02:03" folds to ((0*60+1)*60+2)*60+3 = 3723 seconds,
                    // which skips the tip.
                    val seconds = time.split(":").fold(0.0) { acc, part -> acc * 60 + part.toDouble() }
                    // < 20s 自动开启计时
                    if (seconds < 20 ){
                        // A start time of 20 seconds or more, for example "00:25", starts no tip
                        // timer.
                        startStartTimer(20)
                    }
                }else {
                    startStartTimer(20)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            startStartTimer(20)
        }

        // The watcher keeps str in step with the edit text, and the send button reads str.
        findViewById<CustomEditText>(R.id.edit_text).addTextChangedListener(textWatcher)
        // Shows the message right away as a local row with state 1 and type 8. The fp from
        // NettyMsgUtils links this row to the server ack, which later sets state 2. The device
        // language from LanguageUtils is sent along with the text.
        findViewById<ImageView>(R.id.emotion_send).setOnClickListener{
            if (!TextUtils.isEmpty(str)){
                val fp = NettyMsgUtils.getInstance(Gson()).messageID.toString()
                val bean = VideoChatBean()
                bean.content =  str
                bean.fp =  fp
                bean.state =  1
                bean.type =   8
                addText(bean)
                val language  = LanguageUtils.getLanguageLocal(this)
                TcpRequestHelper.getInstance().sendAgoraChat(fp ,peerUid ,str,roomId,language)
                // Clearing the field fires the watcher, which empties str and disables the send
                // button.
                findViewById<CustomEditText>(R.id.edit_text).setText("")
            }
        }
        // Runs after the start-timer logic above. For a local user type of 3, or a call that is
        // not matched, it hides a tip that startStartTimer may have just shown.
        if ( SPUserUtils.getInstance().getUserType() == 3 ){
            findViewById<TextView>(R.id.tvVideoTips).visibility = View.INVISIBLE
        }else{
            if (!isMatch){
                findViewById<TextView>(R.id.tvVideoTips).visibility = View.INVISIBLE
            }else{
                findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
            }
        }
        if ( SPUserUtils.getInstance().getUserType() == 3 ){
            changeBlurView(false)
        }else  if (SPUserUtils.getInstance().getUserType() != 3 && userType != 3 ) {
            changeBlurView(false)
        }else{
            changeBlurView(false)
        }
        findViewById<LinearLayout>(R.id.blur_switch).setOnClickListener{
            if (  blurStates ){
                blurStates =  false
                changeBlurView(false)
            }else{
                blurStates =  true
                changeBlurView(false)
            }
        }
        findViewById<TextView>(R.id.close_blur).setOnClickListener{
            if (  blurStates ){
                blurStates =  false
                changeBlurView(false)
            }else{
                blurStates =  true
                changeBlurView(false)
            }
        }

    }
    private fun openBlur(){
        MediaPreProcessing.setCallback(RtcEngineManager.getMediaDataObserverPlugin() as MediaPreProcessing.ProgressCallback)
        MediaPreProcessing.setVideoCaptureByteBuffer(RtcEngineManager.getMediaDataObserverPlugin().byteBufferCapture)
        RtcEngineManager.getMediaDataObserverPlugin().addVideoObserver(this)
        mRtcEngine?.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_COMMUNICATION)
        mRtcEngine?.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER)
        mRtcEngine?.enableVideo()
        mRtcEngine?.setDefaultAudioRoutetoSpeakerphone(true)
        mRtcEngine?.setEnableSpeakerphone(false)
        mRtcEngine?.setRecordingAudioFrameParameters(4000,1, io.agora.rtc.Constants.RAW_AUDIO_FRAME_OP_MODE_READ_ONLY,1024)
        mRtcEngine?.setPlaybackAudioFrameParameters(4000,1, io.agora.rtc.Constants.RAW_AUDIO_FRAME_OP_MODE_READ_ONLY,1024)
        mRtcEngine?.setMixedAudioFrameParameters(8000,1024)

    }

    /**
     * Merges a run of identical gifts. If the last row holds a gift with the same giftId from the
     * same uid, that row's count goes up by one and only that row is refreshed. Otherwise a new
     * row is added. For example, two roses in a row from the peer give one row with its count
     * raised, while a text message in between starts a new row.
     */
    private fun addGift(videoChatBean: VideoChatBean){
        val giftId = videoChatBean.sendGiftBean.giftId
        val itemCount = videoChatAdapter!!.getItemCount()
        LogUtil.d(TAG,"addGift itemCount:"+itemCount)
        if (itemCount > 0){
            val lastBean =  videoChatAdapter!!.getData().get(videoChatAdapter!!.getItemCount() - 1)
            LogUtil.d(TAG,"addGift lastBean:"+lastBean)
            if (lastBean.sendGiftBean ==  null){
                videoChatAdapter?.addData(videoChatBean)
                findViewById<RecyclerView>(R.id.chat_list).smoothScrollToPosition(videoChatAdapter!!.getItemCount());
            }else{
                if (lastBean.sendGiftBean!!.giftId == giftId && lastBean.sendGiftBean.uid ==videoChatBean.sendGiftBean.uid){

                    lastBean.sendGiftBean!!.count = lastBean.sendGiftBean!!.count + 1
                    videoChatAdapter?.notifyItemChanged(videoChatAdapter!!.getItemCount()-1)
                }else{
                    videoChatAdapter?.addData(videoChatBean)
                    findViewById<RecyclerView>(R.id.chat_list).smoothScrollToPosition(videoChatAdapter!!.getItemCount());
                }
            }
        }else{
            videoChatAdapter?.addData(videoChatBean)
            findViewById<RecyclerView>(R.id.chat_list).smoothScrollToPosition(videoChatAdapter!!.getItemCount());
        }

    }
    /**
     * Appends one row and scrolls the list toward the end, so the newest message stays in view.
     */
    private fun addText(videoChatBean: VideoChatBean){
        videoChatAdapter?.addData(videoChatBean)
        findViewById<RecyclerView>(R.id.chat_list).smoothScrollToPosition(videoChatAdapter!!.getItemCount());
    }
    /**
     * stackFromEnd keeps a short chat pinned to the bottom, so new rows grow upward from the input
     * area.
     */
    private fun initChatView(){
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        layoutManager.stackFromEnd =  true
        findViewById<RecyclerView>(R.id.chat_list).layoutManager = layoutManager
        videoChatAdapter= VideoChatAdapter(this)
        findViewById<RecyclerView>(R.id.chat_list).adapter = videoChatAdapter
    }
    /**
     * Every control here routes to onClick, which tells them apart by view. clearTiming starts the
     * gift sweep, and loadGift sends the gift-list request whose reply fills the panel. A
     * background alpha of 20 out of 255 makes the time bar mostly transparent.
     */
    private fun initView(){
        mLocalContainer = findViewById<FrameLayout>(R.id.main_view)
        tvTimeLinearLayout = findViewById<LinearLayout>(R.id.tvCallTimeCont)
        tvTimeLinearLayout!!.visibility = View.VISIBLE
        tvTimeLinearLayout!!.background.alpha = 20
        findViewById<LinearLayout>(R.id.agora_video_hang_up).setOnClickListener(this)
        findViewById<ImageView>(R.id.agora_change_small).setOnClickListener(this)
        findViewById<ImageView>(R.id.agora_action_voice).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.llCoin).setOnClickListener(this)
        findViewById<ImageView>(R.id.open_gift_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.agora_iv_camera_switch).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.send_gift_ll).setOnClickListener(this)
        findViewById<RoundProgressBar>(R.id.time_pb).setOnClickListener(this)
        clearTiming()
        initAnim()
        loadGift()
        initChatView()

    }

    private fun initCameraState(){
        var cameraState = SPCommonUtils.getInstance().cameraState
        if (cameraState != -1){
            findViewById<ImageView>(R.id.agora_iv_camera_switch).setImageResource(cameraState)
            if (cameraState == R.mipmap.halo_video_ic_photo){
                mMutedCamer = true
            }else if (cameraState == R.mipmap.halo_video_ic_photo){
                mMutedCamer = false
            }
        }
    }
    private var str = ""


    /**
     * Toggles mMutedCamer, asks RtcEngineManager to switch the camera, and stores the chosen icon
     * resource id in SPCommonUtils.
     */
    private fun onSwitchCameraClicked() {
        mMutedCamer = !mMutedCamer
        Iapplication.getInstance().rtcEngineManager.SwitchCamera()
        var res = if (mMutedCamer) R.mipmap.halo_video_ic_photo else R.mipmap.halo_video_ic_photo
        findViewById<ImageView>(R.id.agora_iv_camera_switch).setImageResource(res)
        SPCommonUtils.getInstance().cameraState = res

    }
    /**
     * Mutes or unmutes only the local audio stream; video keeps flowing. The icon shows the new
     * state.
     */
    private fun onLocalAudioMuteClicked() {
        mMuted = !mMuted
        mRtcEngine?.muteLocalAudioStream(mMuted)
        val res = if (mMuted) R.mipmap.halo_video_ic_voice_close else R.mipmap.halo_video_ic_voice_open
        findViewById<ImageView>(R.id.agora_action_voice).setImageResource(res)
    }
    private fun applyPerrmission() {
        if(!FloatWindowManager.getInstance().checkPermission(this)) {
            FloatWindowManager.getInstance().applyPermission(this);
        }
    }

    /**
     * Engine callback after joining. It stores the local uid, then on the UI thread starts the
     * services for the room and marks the call as a video call, which showSmallView requires.
     * After 200 ms it creates the handler and starts the duration poll.
     */
    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        mSelfUid = uid
        Log.e("======local_join",uid.toString())
        runOnUiThread {
            RtcEngineManager.getRtcEngineManager().startServices(roomId)
            RtcEngineManager.getRtcEngineManager().setCallVideo(true)
            Iapplication.getInstance().getDelyHander().postDelayed({
                handler = Handler()
                handler?.postDelayed(runnable,time);

            },200)

        }

    }

    /**
     * Fires on the peer's first decoded frame. It records the peer's uid in this activity and in
     * RtcEngineManager, puts the remote view full-screen and reveals the call controls.
     */
    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        Log.e("======remote_join",uid.toString())
        runOnUiThread {
            RtcEngineManager.getRtcEngineManager().setRemoteId(uid)
            mRemoteUid = uid
            showBigLive(uid)
            findViewById<RelativeLayout>(R.id.agora_re_call).visibility = View.VISIBLE
        }
    }



    /**
     * Only the peer going offline leaves the channel. The screen itself stays open until a server
     * message in ResWithData finishes it.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        Log.e("=======uid",uid.toString())
        Log.e("=======mRemoteUid",mRemoteUid.toString())

        if (uid == mRemoteUid){
            mRtcEngine?.leaveChannel();
        }

    }

    /**
     * The dialog is closed before the guard, so every call dismisses it, while the rest runs only
     * once. leaveChannel leaves the engine only after a hang-up. Local video and the preview are
     * turned off, and all four countdown timers are cancelled.
     */
    private fun destroy_2(){
        closeTipsDialog()
        if ( isDestroyeds ) return
        leaveChannel()
        if(timer != null) timer!!.cancel()
        if(timerPeer != null) timerPeer!!.cancel()
        if(handler != null) handler!!.removeCallbacks(runnable)
        handler = null
        activity = null
        isDestroyeds =  true
        Iapplication.getInstance().getRtcEngineManager().getRtcEngine().enableLocalVideo(false)
        Iapplication.getInstance().getRtcEngineManager().preview(false,mLocalView,0)
        destroyPgTimer()
        destroyExitTimer()
        destroyStartTimer()
        destroyAutoMatchTimer()
    }

    /**
     * When needClose is still set, that is when the call is not moving to the floating window, it
     * detaches this frame observer, frees the plugin buffers, releases the native preprocessing
     * hook and clears the plugin.
     */
    fun clearBlur(){
        if (needClose){
            if (RtcEngineManager.getMediaDataObserverPlugin() != null) {
                RtcEngineManager.getMediaDataObserverPlugin()
                    .removeVideoObserver(this)
                RtcEngineManager.getMediaDataObserverPlugin().removeAllBuffer()
            }
            MediaPreProcessing.releasePoint()
            RtcEngineManager.clearMediaDataObserverPlugin()
        }

    }

    /**
     * Clears keep-screen-on. When the activity is finishing, teardown runs here already, and
     * onDestroy's later destroy_2 call only closes the dialog because of the isDestroyeds guard.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if(isFinishing){
            destroy_2()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroy_2()
        MsgService.closeListener(TAG)
    }

    /**
     * Creates the local renderer view, drawn on top (Z order) inside main_view, and binds it to
     * the stored local uid. A fresh call joins 500 ms later, and isFinishing is checked again in
     * case the screen closed during the delay. Tapping the container swaps the big and small
     * views.
     */
    private fun showSmallLive(uid:Int){
        LogUtil.d("AgoraVideoChatActivity","showSmallLive is start isFinishing:"+isFinishing)
        if(isFinishing) return
        mRtcEngine?.enableLocalVideo(true)
        mLocalView = RtcEngine.CreateRendererView(Iapplication.getInstance())
        mLocalView?.setZOrderOnTop(true);
        mLocalContainer!!.addView(mLocalView)
        mRtcEngine!!.setupLocalVideo(VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, SPUserUtils.getInstance().uid))
        mLocalView?.setZOrderMediaOverlay(true);
        if (!isRestorer){
            Handler().postDelayed({
                if (!isFinishing) joinChannel(uid)
            },500)
        }

        mLocalContainer?.setOnClickListener {
            switchSmallOrBigLive()
        }

    }
    /**
     * Inserts the remote renderer at index 0 with MATCH_PARENT, so it fills main_view beneath the
     * local view that is added later.
     */
    private fun showBigLive(uid:Int){
        runOnUiThread { // 大屏幕view
            if(isFinishing) return@runOnUiThread
            mRemoteUid = uid
            mRemoteView = RtcEngine.CreateRendererView(Iapplication.getInstance())
            mRtcEngine!!.setupRemoteVideo(VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN,uid ))
            val mainFrame:FrameLayout = findViewById(R.id.main_view)
            mainFrame.addView(mRemoteView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Uses the token taken from the intent; a restored call never reaches this.
     */
    private fun joinChannel(uid:Int){
        Iapplication.getInstance().rtcEngineManager.userJoinChannel(token,roomId,uid)
    }
    /**
     * The remote canvas is detached first, then both views are removed and new renderer views are
     * created and bound again; old views are not reused. Each tap flips mBigViewState between 0
     * and 1 and sets which view gets the media-overlay Z order.
     */
    private fun switchSmallOrBigLive(){
        runOnUiThread{
            mRtcEngine?.setupRemoteVideo(null)
            if (mBigViewState == 0) { // 切换大小屏幕 view
                mBigViewState = 1
                // 切换localViewSmall 容器view
                if (mLocalView?.getParent() != null) {
                    (mLocalView?.getParent() as FrameLayout).removeView(mLocalView);
                    mLocalView = null;
                }
                // 切换bigViewSmall 容器view
                if (mRemoteView?.getParent() != null) {
                    (mRemoteView?.getParent() as FrameLayout).removeView(mRemoteView);
                    mRemoteView = null;
                }
                mRemoteView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                mRtcEngine!!.setupRemoteVideo(VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, mRemoteUid))
                mLocalContainer?.addView(mRemoteView)
                // 切换为自己推流
                mLocalView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                mRtcEngine!!.setupLocalVideo(VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, SPUserUtils.getInstance().uid))
                findViewById<FrameLayout>(R.id.main_view)?.addView(mLocalView)
                mRemoteView?.setZOrderMediaOverlay(true)
            } else {
                mBigViewState = 0
                if (mLocalView?.getParent() != null) {
                    (mLocalView?.getParent() as FrameLayout).removeView(mLocalView);
                    mLocalView = null;
                }
                // 切换bigViewSmall 容器view
                if (mRemoteView?.getParent() != null) {
                    (mRemoteView?.getParent() as FrameLayout).removeView(mRemoteView);
                    mRemoteView = null;
                }
                mLocalView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                mLocalContainer!!.addView(mLocalView)
                // 设置 本地推流
                mRtcEngine!!.setupLocalVideo(VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, SPUserUtils.getInstance().uid))
                // 设置远程观看的mRemoteUid
                mRemoteView = RtcEngine.CreateRendererView(Iapplication.getInstance())
                mRtcEngine!!.setupRemoteVideo(VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN,mRemoteUid))
                // 大视频, 填充mRemoteUid
                findViewById<FrameLayout>(R.id.main_view).addView(mRemoteView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                mLocalView?.setZOrderMediaOverlay(true)
            }

        }

    }
    /**
     * Taken from the intent, defaulting to true. When false, onCreate hides the video tip.
     */
    private var isMatch = true
    /**
     * Minimize: without overlay permission, it requests the permission and stays. With permission,
     * it shows the floating window and finishes. CURRENTSTATE is set first, so the teardown that
     * follows does not leave the engine channel.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.agora_change_small)){
            CURRENTSTATE = ACTION_WORKER_SHOW_WINDOW
            if(!FloatWindowManager.getInstance().checkPermission(this)) {
                FloatWindowManager.getInstance().applyPermission(this);
            }else {
                showSmallView()
                finish()
            }
        }else if (v == findViewById<ImageView>(R.id.agora_action_voice)){
            onLocalAudioMuteClicked()
        }else if (v == findViewById<ImageView>(R.id.open_gift_iv)){
            // Opening the gift panel hides the open and hang-up buttons while the panel slides in.
            findViewById<RelativeLayout>(R.id.send_gift_ll).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.open_gift_iv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.agora_video_hang_up).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.send_gift_ll).startAnimation(giftInAnim)
        }else if (v == findViewById<LinearLayout>(R.id.agora_video_hang_up)){
            // The first press starts the 5 s countdown; a press during the countdown asks the
            // server to quit the room.
            startExitTimer()

        }else if (v == findViewById<ImageView>(R.id.agora_iv_camera_switch)){
            onSwitchCameraClicked()
        }else if (v == findViewById<RelativeLayout>(R.id.send_gift_ll)){
            findViewById<ImageView>(R.id.open_gift_iv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.agora_video_hang_up).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.send_gift_ll).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.send_gift_ll).startAnimation(giftOutAnim)

        }else if (v == findViewById<LinearLayout>(R.id.llCoin)){
            AppManager.getAppManager().simpleStartActivity(mActivity,Intent(mActivity,GoogleBillingActivity::class.java))
        } else if (v == findViewById<RoundProgressBar>(R.id.time_pb)){
            findViewById<RoundProgressBar>(R.id.time_pb).visibility = View.GONE
            showTipsDialog(pgTime)
            destroyPgTimer()
        }
    }

    /**
     * Back first closes the gift panel if it is shown. Otherwise it acts like minimize. Without
     * overlay permission, it requests the permission and consumes the key. With permission, it
     * shows the floating window and lets the default handling finish the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if ( findViewById<RelativeLayout>(R.id.send_gift_ll).isShown) {
                findViewById<ImageView>(R.id.open_gift_iv).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.agora_video_hang_up).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.send_gift_ll).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.send_gift_ll).startAnimation(giftOutAnim)
                return true
            }else{
                if(!FloatWindowManager.getInstance().checkPermission(this)) {
                    FloatWindowManager.getInstance().applyPermission(this);
                    return  true
                }else {
                    showSmallView()
                    CURRENTSTATE = ACTION_WORKER_SHOW_WINDOW
                    return super.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }



    /**
     * Only acts when no floating window is up and the call is a video call. needClose is cleared
     * so the blur plugin survives for the window.
     */
    private fun showSmallView(){
        if (!RtcEngineManager.getRtcEngineManager().isWindowIsShow() && RtcEngineManager.getRtcEngineManager().isCallVideo()){
            needClose = false
            doChangeSmallView()
        }

    }

    /**
     * Packs the peer, room, uids, type and price into an AgoraBean for the service's floating
     * window, with state 1 and agoraType 0. Nothing is shown while the remote uid is still -1.
     */
    private fun doChangeSmallView(){
        if (mRemoteUid != -1){
            val bean = AgoraBean()
            bean.state = 1;
            bean.remote_uid= mRemoteUid
            bean.selfUid= mSelfUid
            bean.name= peerName
            bean.avatar= peerAvatar
            bean.roomId= roomId
            bean.userType= userType
            bean.isBestNum= isBestNum
            bean.uid=peerUid
            bean.agoraType = 0
            bean.price = modelPrice
            RtcEngineManager.getRtcEngineManager().getmService().showWindow(bean)
        }
    }


    /**
     * Drops the canvas references and clears any soft-referenced surfaces along with their click
     * listeners. The engine channel is left only when CURRENTSTATE marks a hang-up.
     */
    private fun leaveChannel() {
        mRemoteVideoCanvas =null
        mLocalVideoCanvas = null
        if(mSmallSurfaceView != null){
            val smallSurfaceView = mSmallSurfaceView!!.get()
            smallSurfaceView?.setOnClickListener(null)
            mSmallSurfaceView!!.clear()
            mSmallSurfaceView = null
        }
        if(mBigSurfaceView != null){
            val bigSurfaceView = mBigSurfaceView!!.get()
            bigSurfaceView?.setOnClickListener(null)
            mBigSurfaceView!!.clear()
            mBigSurfaceView = null
        }
        if (CURRENTSTATE == ACTION_WORKER_HUNG_UP){
            mRtcEngine?.leaveChannel();
        }
    }

    /**
     * Non-null from onCreate until teardown. The auto-match task checks it so it posts no UI work
     * after teardown.
     */
    private var activity :Activity? = null
    /**
     * 全屏显示
     * 沉静式状态栏
     */
    private fun immersive(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上
                val window = window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                //设置透明颜色
                window.statusBarColor = Color.TRANSPARENT
                var flags: Int
                flags = window.decorView.systemUiVisibility
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                window.decorView.systemUiVisibility = flags
            } else {
                //设置透明颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }


    private fun initAnim() {
        giftNumberAnim = NumberAnim()
        inAnim = AnimationUtils.loadAnimation(this, R.anim.gift_in) as TranslateAnimation
        outAnim = AnimationUtils.loadAnimation(this, R.anim.gift_out) as TranslateAnimation

        giftInAnim = AnimationUtils.loadAnimation(this, R.anim.gift_list_in) as TranslateAnimation
        giftOutAnim = AnimationUtils.loadAnimation(this, R.anim.gift_list_out) as TranslateAnimation


        inFriendsAnim = AnimationUtils.loadAnimation(this, R.anim.add_friends_in) as TranslateAnimation
        outFriendsAnim = AnimationUtils.loadAnimation(this, R.anim.add_friends_out) as TranslateAnimation

    }
    /**
     * Every 3000 ms, starting at once on the timer thread, it removes each gift view whose iv_gift
     * tag, a Long time in ms, is at least 3000 ms old. A view added at 1000 ms is 2000 ms old at
     * the 3000 ms sweep and stays, then is 5000 ms old at the 6000 ms sweep and is removed. A gift
     * therefore stays up for 3 to 6 seconds.
     */
    private fun clearTiming() {

        timer?.schedule(object : TimerTask() {
            override fun run() {
                val childCount = findViewById<LinearLayout>(R.id.ll_gift_group).childCount
                val currentTimeMillis = System.currentTimeMillis()
                if (childCount <= 0) return
                for (i in 0 until childCount) {
                    val view = findViewById<LinearLayout>(R.id.ll_gift_group).getChildAt(i)
                    val iv_gift = view.findViewById<ImageView>(R.id.iv_gift)
                    if (currentTimeMillis - iv_gift.tag as Long >= 3000) {
                        removeGiftView(i)
                    }
                }
            }
        }, 0, 3000)
    }
    /**
     * Sets a listener on the shared outAnim that removes the child at index when the animation
     * ends, then starts the animation on the UI thread.
     */
    private fun removeGiftView(index: Int) {

        val childAt = findViewById<LinearLayout>(R.id.ll_gift_group).getChildAt(index)
        if (outAnim != null) {
            outAnim!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    findViewById<LinearLayout>(R.id.ll_gift_group).removeViewAt(index)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }
        runOnUiThread { childAt.startAnimation(outAnim) }

    }

    /**
     * Sending compares the gift price with the stored coin count converted to an Int. If the user
     * has enough coins, sentGift is recorded and the gift is sent. Otherwise a toast appears and
     * the purchase screen opens. With nothing selected, only a toast is shown.
     */
    private fun loadGift() {
        findViewById<TextView>(R.id.send_gift_btn).setOnClickListener {
            LogUtil.d(TAG, "loadGift chooseGift:" + chooseGift)
            if (chooseGift != null) {
                val gift = chooseGift!!.getGift()!!
                val giftId = gift.id
                val price = gift.price
                val beanNumber = SPUserUtils.getInstance().coin
                if (price <= beanNumber.toInt()) {
                    sentGift = chooseGift
                    TcpRequestHelper.getInstance().sendLiveGift(peerUid, giftId)
                } else {
                    ToastUtil.showShort(resources.getString(R.string.diamond_not_enough))
                    startActivity(Intent(this,GoogleBillingActivity::class.java))
                }
            } else {
                ToastUtil.showShort("please choose a gift")
            }
        }
        findViewById<TextView>(R.id.send_recharge_now).setOnClickListener { AppManager.getAppManager().simpleStartActivity(this, Intent(this, GoogleBillingActivity::class.java)) }
        showGiftData()
    }


    /**
     * Shows the spinner and requests the gift list. The reply comes back through ResWithData into
     * updateGiftList.
     */
    private fun showGiftData() {

        LogUtil.d(TAG, "showGiftData ")
        findViewById<ProgressBar>(R.id.send_gift_loading).visibility = View.VISIBLE
        TcpRequestHelper.getInstance().getGiftList(1)

    }
    /**
     * Hides the spinner and wraps each gift, with the first one preselected as chooseGift. An
     * empty list leaves no selection and still installs an empty adapter. A null list sets no
     * adapter at all.
     */
    private fun updateGiftList(gift_list: Gift.gift_list?) {
        LogUtil.d(TAG, "updateGiftList ")
        findViewById<ProgressBar>(R.id.send_gift_loading).visibility = View.GONE
        if (gift_list != null) {
            val listCount = gift_list.listCount
            val listList = gift_list.listList
            if (listCount > 0) {
                for (i in 0 until listCount) {
                    val data = listList[i]
                    val gift = ChooseGiftBean()
                    gift.gift = data
                    if (i == 0) {
                        gift.isSelect = true
                        chooseGift = gift
                    } else {
                        gift.isSelect = false
                    }
                    giftList.add(gift)
                }
            }
            LogUtil.d("MvpActivity", "updateGiftList listCount:" + listCount + " giftList:" + giftList)

            setGiftListAdapter(findViewById(R.id.send_gift_list_rv))
        }
    }
    /**
     * A vertical grid with four columns and no reverse layout (orientation 1 is vertical). Item
     * taps update the selection.
     */
    private fun setGiftListAdapter(rvList: RecyclerView ) {
        rvList.layoutManager = GridLayoutManager(this,4,1,false)
        giftAdapter = SendGiftAdapter(this, giftList)
        rvList.adapter = giftAdapter
        giftAdapter?.setOnItemClickListener(onGiftItemClickListener)
    }


    /**
     * Used by server-driven hang-ups before finish(). It does not set isDestroyeds, so destroy_2
     * still runs its full teardown later from onPause or onDestroy.
     */
    fun quitRelease() {
        leaveChannel()
        if(timer != null) timer!!.cancel()
        if(handler != null) handler!!.removeCallbacks(runnable)
        handler = null
        activity = null

    }


    /**
     * Every branch runs on the UI thread. The listener is shared, so only replies whose targetImpl
     * contains TAG are handled. Each state casts data to the protobuf type it carries.
     */
    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        LogUtil.d(TAG, "---state---" + state + "---data---" + data + "---targetImpl---" + targetImpl)
        runOnUiThread {

            if (targetImpl.toString().contains(TAG) && state != null) {

                when (state) {
                    "a7778c75" -> updateGiftList(data as Gift.gift_list)

                    "a7778c76" -> {
                        // A gift from the peer. The row takes the peer's name, avatar and uid and
                        // has type 39, so addGift can merge it with an identical earlier gift from
                        // the peer.
                        val giftBean = data as Gift.receive_live_gift
                        val giftId = giftBean.id
                        val giftImg = giftBean.url
                        val mcost = giftBean.price
                        val name = giftBean.name
                        val desc = giftBean.desc
                        LogUtil.d(TAG, "ResWithData CRC_RECEIVE_LIVE_GIFT giftId:" + giftId + " url:" + giftImg + " price:" + mcost + " name:" + name + " desc:" + desc + " peerName:" + peerName + " peerAvatar:" + peerAvatar + " peerUid:" + peerUid)
                        val sendGiftBean = SendGiftBean()
                        sendGiftBean.name = peerName
                        sendGiftBean.avatar = peerAvatar
                        sendGiftBean.giftId = giftId
                        sendGiftBean.giftName = name
                        sendGiftBean.giftDesc = desc
                        sendGiftBean.giftImg = giftImg
                        sendGiftBean.uid = peerUid
                        val videoChatBean = VideoChatBean()
                        videoChatBean.type =  39
                        videoChatBean.sendGiftBean = sendGiftBean
                        addGift(videoChatBean)
                    }

                    "a7778c78" -> {
                        // Own gift ack. The row is built from sentGift, the gift recorded at
                        // send time, so sentGift must be non-null here.
                        val fp = data as String
                        LogUtil.d(TAG, "ResWithData CRC_SEND_LIVE_GIFT_ACK fp:$fp")
                        val sendGiftBean = SendGiftBean()
                        sendGiftBean.name = SPUserUtils.getInstance().getNickName()
                        sendGiftBean.avatar = SPUserUtils.getInstance().getAvatar()
                        sendGiftBean.uid = SPUserUtils.getInstance().getUid()
                        sendGiftBean.giftId = sentGift?.getGift()!!.getId()
                        sendGiftBean.giftName = sentGift?.getGift()!!.getName()
                        sendGiftBean.giftDesc = sentGift?.getGift()!!.getDesc()
                        sendGiftBean.giftImg = sentGift?.getGift()!!.getUrl()

                        val videoChatBean = VideoChatBean()
                        // Own gifts are type 38 and carry the local uid, so they never merge with
                        // the peer's gifts.
                        videoChatBean.type =  38
                        videoChatBean.sendGiftBean = sendGiftBean
                        addGift(videoChatBean)

                    }

                    "a7778c91" -> {
                        // The peer hung up: the call stops being a video call, the channel is left
                        // and resources are released. hangupType 1 also opens the purchase screen
                        // unless the local user type is 3. The screen then finishes.
                        val sfPeerHangup = data as StrangerFinder.sf_peer_hangup

                        RtcEngineManager.getRtcEngineManager().setCallVideo(false)
                        mRtcEngine?.leaveChannel()
                        quitRelease()
                        if (sfPeerHangup.hangupType == 1) {
                            if(SPUserUtils.getInstance().userType != 3)
                                startActivity( Intent(this, GoogleBillingActivity::class.java))
                        }
                        finish()
                    }

                    "a7778c8b" -> {
                        // Setting CURRENTSTATE to hung up makes the later leaveChannel call leave
                        // the engine channel too, before the screen finishes.
                        RtcEngineManager.getRtcEngineManager().setCallVideo(false)
                        CURRENTSTATE = ACTION_WORKER_HUNG_UP
                        mRtcEngine?.leaveChannel()
                        quitRelease()
                        finish()
                    }

                    "a7778c8e" -> {
                        // A heartbeat ack ends the call only when the server reports the room as
                        // disposed.
                        val disposed =  data as StrangerFinder.room_hear_beat_ack
                        if (disposed.roomDisposed){

                            mRtcEngine?.leaveChannel()
                            RtcEngineManager.getRtcEngineManager().setCallVideo(false)
                            quitRelease()
                            finish()
                        }

                    }
                    "a7778c9f" -> {
                        // restMin 3, 2 or 1 opens the dialog with 180, 120 or 60 seconds. No new
                        // dialog appears while one is already up. restMin 0, with both freeTrail
                        // and topUpNotify non-zero, starts the auto-match countdown. For example,
                        // with freeTrail 60 and topUpNotify 20, it counts from 60 and shows the
                        // dialog with 40 on the tick at 20 s. A value above 3 only cancels
                        // timerPeer.
                        val agoraPerMinBean = data as StrangerFinder.agora_per_min
                        LogUtil.d("mmp==", agoraPerMinBean.toString())
                        if (agoraPerMinBean.restMin <= 3) {

                            if (agoraPerMinBean.restMin == 3) {
                                try {
                                    showTipsDialog(180)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                return@runOnUiThread
                            }

                            if (agoraPerMinBean.restMin == 1) {
                                try {

                                    showTipsDialog(60)


                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                return@runOnUiThread
                            }

                            if (agoraPerMinBean.restMin == 2) {
                                try {
                                    showTipsDialog(120)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                return@runOnUiThread
                            }

                            if (agoraPerMinBean.restMin == 0) {
                                try {
                                    if (agoraPerMinBean.freeTrail != 0  && agoraPerMinBean.topUpNotify!= 0) {
                                        startAutoMatchTimer(agoraPerMinBean.freeTrail - agoraPerMinBean.topUpNotify ,agoraPerMinBean.freeTrail)

                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                return@runOnUiThread
                            }
                            return@runOnUiThread
                        }
                        if (timerPeer != null) {
                            timerPeer?.cancel()
                        }



                    }

                    "a7778da0" -> {
                        // Shows the new balance in both coin labels using Double.toString, so 12
                        // appears as "12.0".
                        val coinNum = data as Double
                        findViewById<TextView>(R.id.tvCoinNum).text = coinNum.toString()
                        findViewById<TextView>(R.id.tvCoin).text = coinNum.toString()
                    }

                    "a800003b" -> {
                        // Finds the first local row whose fp matches the ack and marks it
                        // delivered (state 2), refreshing only that row. An unknown fp changes
                        // nothing.
                        val fp = (data as MessageAgora.MsgRecordAgoraAck).fp
                        val list = videoChatAdapter?.getData()!!

                        for (index in list.indices) {
                            val videoChatBean = list[index]
                            if (videoChatBean.fp == fp) {
                                videoChatBean.state = 2
                                videoChatAdapter?.notifyItemChanged(index, videoChatBean)
                                break
                            }

                        }
                    }
                    "a800003c" -> {
                        // Checks for gaps in the message sequence. Once an id is known, a new id
                        // must be exactly one higher. For example, with a last id of 5, id 6 is
                        // accepted, while id 8, or a repeated 5, asks the server for the missing
                        // messages and drops this one, keeping 5.
                        LogUtil.d(TAG,"CRC_RCV_MSG_AGORA in activity")
                        val msg = (data as MessageAgora.RcvMsgRecordAgora).msg
                        val serverId = msg.msgIncreasId
                        LogUtil.d(TAG,"CRC_RCV_MSG_AGORA serverId:" + serverId + " msgIncreasId:" +  msgIncreasId)
                        if (msgIncreasId != 0){
                            if ((serverId - msgIncreasId) != 1){
                                TcpRequestHelper.getInstance().getAgoraDiff(serverId,roomId)
                                return@runOnUiThread
                            }

                        }

                        msgIncreasId = serverId

                        val videoChatBean = VideoChatBean()
                        val lang = msg.lang
                        val content = msg.msg
                        // The device language, such as "en", is passed as the target of the
                        // translation, whose result goes to the translate listener for the row
                        // with this fp.
                        val languageForServer =  Locale.getDefault().getLanguage().toString()

                        videoChatBean.content = content
                        videoChatBean.fp = msg.msgFp
                        videoChatBean.type = 1
                        LogUtil.d(TAG,"CRC_RCV_MSG_AGORA lang:" + lang  + " languageForServer:"+languageForServer + " msg:" + msg)
                        TranslateUtils.translate(content, lang, msg.msgFp,languageForServer, AgoraVideoChatTranslateListener(this@AgoraVideoChatActivity))
                        addText(videoChatBean)

                    }

                    "a800003e" -> {
                        // Appends the fetched messages in list order without translation, since
                        // translate holds the original text. msgIncreasId ends at the last
                        // record's id, and an empty list leaves it unchanged.
                        val recordAgoraAcks = (data as MessageAgora.GetDiffMsgRecordAgoraAck).listList
                        for (agora in recordAgoraAcks) {
                            msgIncreasId = agora.msgIncreasId
                            val videoChatBean = VideoChatBean()
                            videoChatBean.content = agora.msg
                            videoChatBean.translate = agora.msg
                            videoChatBean.fp = agora.msgFp
                            videoChatBean.type = 1
                            addText(videoChatBean)

                        }


                    }

                }
            }

        }
    }

    private var autoMatchTime = 0
    private var autoMatchTimer: Timer? = null
    private var autoMatchTask: TimerTask? = null

    /**
     * Counts autoMatchTime down from freeTime, one step per tick. When it equals topTime, the
     * timer stops and the dialog shows topTime seconds. The task skips all work once activity is
     * null after teardown.
     */
    private fun initAutoMatchTime(topTime :Int ,freeTime :Int) {
        LogUtil.d(TAG, "initAutoMatchTime topTime:" + topTime)
        autoMatchTime = freeTime
        autoMatchTask = object : TimerTask() {
            /**
             * The task to run should be specified in the implementation of the `run()`
             * method.
             */
            override fun run() {
                if (activity != null) {
                    activity!!.runOnUiThread {

                        LogUtil.d(TAG, "auto match time out time:" + autoMatchTime)

                        if (autoMatchTime == topTime) {

                            destroyAutoMatchTimer()
                            showTipsDialog(topTime);
                        } else {
                            --autoMatchTime
                        }

                    }
                }

            }
        }
        autoMatchTimer = Timer()
    }

    /**
     * Cancels both the timer and its task; teardown calls it as well.
     */
    fun destroyAutoMatchTimer() {

        LogUtil.d(TAG, "destroyAutoMatchTimer")

        if (autoMatchTimer != null) {
            autoMatchTimer!!.cancel()
            autoMatchTimer = null
        }

        if (autoMatchTask != null) {
            autoMatchTask!!.cancel()
            autoMatchTask = null
        }

    }

    /**
     * Uses a 0 ms delay, so the first check happens right away, then once per second.
     */
    private fun startAutoMatchTimer(topTime :Int ,freeTime :Int) {


        LogUtil.d(TAG, "startAutoMatchTimer topTime:" + topTime + " freeTime:" + freeTime)
        initAutoMatchTime(topTime,freeTime)
        if (autoMatchTimer != null) {
            autoMatchTimer!!.schedule(autoMatchTask, 0, 1000)
        }

    }

    /**
     * One state marks a low balance in RtcEngineManager. Unlike ResWithData, this does not check
     * targetImpl.
     */
    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
        runOnUiThread {
            if (state == "a7778c8f") {
                RtcEngineManager.getRtcEngineManager().setLackBalance(true)
            }
        }
    }

    /**
     * At most one price dialog at a time; null means none is showing.
     */
    private var videoPriceTipsDialog: VideoPriceTipsDialog? = null

    /**
     * Does nothing while a dialog is up. Dismissing it restarts the ring countdown from the
     * reported time and clears the reference, so a later notice can show again. The coin button
     * opens the billing dialog activity with a slide-in from the bottom.
     */
    private fun showTipsDialog(time: Int) {
        if (videoPriceTipsDialog == null) {
            videoPriceTipsDialog = VideoPriceTipsDialog(this, time)
            videoPriceTipsDialog?.show()
            videoPriceTipsDialog?.setListener(object : VideoPriceTipsDialog.OnGetCoinClickListener {

                override fun dialogDismiss(time: Int) {
                    LogUtil.d(TAG, "----dialogDismissTime--" + time)

                    startPgTimer(time)
                    closeTipsDialog()
                }

                override fun getCoin() {
                    AppManager.getAppManager().simpleStartActivity(
                        this@AgoraVideoChatActivity,
                        Intent(this@AgoraVideoChatActivity, GoogleBillingDialogActivity::class.java)
                    )
                    overridePendingTransition(R.anim.bottom_dialog_in, 0)

                }

            })
        }


    }

    private fun closeTipsDialog() {
        if (videoPriceTipsDialog != null) {
            videoPriceTipsDialog!!.dismiss()
            videoPriceTipsDialog =  null
        }

    }

    /**
     * Each tick lowers pgTime and shows it as the ring's progress. At zero it hides the ring and
     * stops the timer. After startPgTimer(60) the ring reads 59 at 1 s and is hidden on the tick
     * at 61 s.
     */
    private fun initPgTime() {
        LogUtil.d(TAG, "initPgTime")
        pgTimerTask = object :TimerTask(){

            override fun run() {
                this@AgoraVideoChatActivity.runOnUiThread {
                    LogUtil.d(TAG,"pg time out time:" + time)
                    if (pgTime == 0){
                        findViewById<RoundProgressBar>(R.id.time_pb).visibility = View.GONE
                        findViewById<RoundProgressBar>(R.id.time_pb).progress =  0
                        destroyPgTimer()
                    }else{
                        findViewById<RoundProgressBar>(R.id.time_pb).visibility = View.VISIBLE
                        findViewById<RoundProgressBar>(R.id.time_pb).progress =  --pgTime
                    }
                }
            }


        }
        pgTimer =  Timer()
    }

    fun destroyPgTimer(){
        LogUtil.d(TAG,"destroyPgTimer")

        if (pgTimer != null) {
            pgTimer!!.cancel()
            pgTimer =  null
        }

        if (pgTimerTask != null) {
            pgTimerTask!!.cancel()
            pgTimerTask =  null
        }

    }

    /**
     * Sets the ring's max and progress to the full time on the UI thread, so it starts full, and
     * schedules the ticks with a 1 s delay and a 1 s period.
     */
    fun startPgTimer(time: Int) {
        LogUtil.d(TAG,"startPgTimer")
        pgTime =  time
        destroyPgTimer()
        initPgTime()
        runOnUiThread{
            findViewById<RoundProgressBar>(R.id.time_pb).max =  pgTime
            findViewById<RoundProgressBar>(R.id.time_pb).progress = pgTime
        }
        pgTimer?.schedule(pgTimerTask,1000,1000)
    }

    /**
     * Errors from MsgService are ignored here.
     */
    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }

    private fun showPlus() {
        findViewById<TextView>(R.id.tvCoinNum).text = SPUserUtils.getInstance().coin
    }


    /**
     * Keeps str trimmed and switches the send button. Text over 1300 characters after trimming is
     * cut to 1300, the cursor moves to the end and a toast appears. The setText call fires the
     * watcher again, but the text is now within the limit, so it does not loop. For example, 1305
     * characters become 1300.
     */
    private val textWatcher = object : TextWatcher {
        private val maxLen = 1300
        override fun afterTextChanged(s: Editable) {
            str = findViewById<CustomEditText>(R.id.edit_text).text.toString().trim()
            if (!TextUtils.isEmpty(str)) {
                findViewById<ImageView>(R.id.emotion_send).setImageResource(R.mipmap.videoing_message_send_click)
                findViewById<ImageView>(R.id.emotion_send).isEnabled = true
                if (str.length > maxLen) {
                    str = str.substring(0, maxLen)
                    findViewById<CustomEditText>(R.id.edit_text).setText(str)
                    findViewById<CustomEditText>(R.id.edit_text).setSelection(str.length)
                    ToastUtil.showShort(mActivity.getString(R.string.word_limt_hint))
                }

            }else{
                findViewById<ImageView>(R.id.emotion_send).setImageResource(R.mipmap.videoing_message_send_nor)
                findViewById<ImageView>(R.id.emotion_send).isEnabled = false

            }

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * A 200 ms pop from 1.3x to 1.0x scale. Any running pop is cancelled with its listeners
     * removed first, so only the newest animation runs.
     */
    class NumberAnim {
        private var lastAnimator: Animator? = null

        fun showAnimator(v: View?) {
            if (lastAnimator != null) {
                lastAnimator!!.removeAllListeners()
                lastAnimator!!.cancel()
                lastAnimator!!.end()
            }
            val anim1 = ObjectAnimator.ofFloat(v, "scaleX", 1.3f, 1.0f)
            val anim2 = ObjectAnimator.ofFloat(v, "scaleY", 1.3f, 1.0f)
            val set = AnimatorSet()
            set.playTogether(anim1, anim2)
            set.duration = 200
            lastAnimator = set
            set.start()
        }
    }
    /**
     * Clears the selection on every gift, marks the tapped one and refreshes the whole grid, then
     * makes it chooseGift. Voice-item taps are ignored.
     */
    private val onGiftItemClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val chooseBean = giftList[position]

            val size = giftList.size
            if (size > 0) {
                for (m in 0 until size) {
                    val bean = giftList[m]
                    if (bean.isSelect) bean.isSelect = false
                    chooseBean.isSelect = true
                }
            }

            giftAdapter?.notifyDataSetChanged()
            chooseGift = chooseBean
            LogUtil.d("MvpActivity","choose gift:"+chooseGift)

        }

        override fun onVoiceItemClick(
            view: View,
            path: String,
            bucket: String,
            voiceImage: ImageView?,
            openVoiceProgress: CustomProgressBarTwo?
        ) {

        }
    }

    /**
     * Captured frames are only logged; the frame data is left unchanged.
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
        Log.e(TAG,"onCaptureVideoFrame start blur")

    }

    /**
     * When the app-wide isNeedBlur flag is set, the I420 frame becomes a bitmap, is blurred three
     * times at radius 25, and is converted back. bufferLength bytes are then copied into the same
     * array, so the blurred frame is what gets rendered. Without the flag, the frame is left
     * unchanged.
     */
    override fun onRenderVideoFrame(
        uid: Int,
        bufferArray: ByteArray?,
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
        Log.e(TAG,"onRenderVideoFrame start blur"+"bufferLength: "+bufferLength+" data: "+YUVUtils.returnActualLength(bufferArray)+"")
        if (Iapplication.getInstance().isNeedBlur){
            var bitmap =YUVUtils.i420ToBitmap(width,height,rotation,bufferLength,bufferArray,yStride,uStride,vStride)
            var blurRadius = 25f
            for((i) in (0..2).withIndex()){
                bitmap =YUVUtils.blur(this,bitmap, blurRadius)
            }
            val newByte = YUVUtils.bitmapToI420(width,height,bitmap)
            System.arraycopy(newByte,0,bufferArray!!,0,bufferLength)
        }
    }

    /**
     * Frames before encoding are not touched.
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
     /**
      * Sets the app-wide flag that onRenderVideoFrame reads, and updates the blur label, the icon
      * and the center overlay to match.
      */
     fun changeBlurView(blurState :Boolean){
        Iapplication.getInstance().isNeedBlur = blurState
       if (blurState){
            findViewById<TextView>(R.id.blur_state_tv).text =  resources.getString(R.string.blur_on)
            findViewById<ImageView>(R.id.blur_state_iv).setImageResource(R.mipmap.blur_on)
           findViewById<LinearLayout>(R.id.blur_center).visibility =  View.VISIBLE
        }else{
           findViewById<TextView>(R.id.blur_state_tv).text =  resources.getString(R.string.blur_off)
           findViewById<ImageView>(R.id.blur_state_iv).setImageResource(R.mipmap.blur_off)
           findViewById<LinearLayout>(R.id.blur_center).visibility =  View.GONE
       }
    }
}
