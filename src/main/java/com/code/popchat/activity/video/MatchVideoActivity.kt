/*
 * Runs a full-screen matched video call screen. A video from a URL plays through JzVideoAutoPlayer
 * in main_view, while the device camera previews into a SurfaceView in local_video_view_container.
 * onCreate reads the call data from the Intent, copies it into the RtcEngineManager singleton,
 * then builds the views, attaches the camera surface and starts playback; the SurfaceHolder
 * callbacks open the camera. Server messages come in through MsgService.ResDataListener, which is
 * registered in onStart and closed in onPause, and are handled on the UI thread by state code:
 * they feed the gift grid, the chat rows and the coin label. Three java.util.Timer countdowns
 * (exit, price ring, start) each follow destroy, init, schedule order and post their UI work
 * through runOnUiThread.
 */
package com.code.popchat.activity.video

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.media.CamcorderProfile
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import batprotobuf.Gift

import cn.jzvd.JZUtils
import cn.jzvd.Jzvd

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.DeviceUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.code.library.FontView.CustomEditText
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.NettyMsgUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.adapter.SendGiftAdapter
import com.code.popchat.adapter.VideoChatAdapter
import com.code.popchat.base.MvpActivity
import com.code.popchat.bean.ChooseGiftBean
import com.code.popchat.bean.SendGiftBean
import com.code.popchat.bean.VideoChatBean
import com.code.popchat.billing.ui.GoogleBillingActivity
import com.code.popchat.billing.ui.GoogleBillingDialogActivity
import com.code.popchat.rv.OnItemClickListener
import com.code.popchat.service.MsgService
import com.code.popchat.service.RtcEngineManager
import com.code.popchat.utils.ImmersionUtils
import com.code.popchat.utils.SpeakerUtils
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.ToastUtil
import com.code.popchat.view.RoundProgressBar
import com.code.popchat.view.dialog.VideoPriceTipsDialog
import com.code.popchat.widget.CustomProgressBarTwo
import com.google.gson.Gson

import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

import java.io.IOException
import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MatchVideoActivity : MvpActivity(), SurfaceHolder.Callback, MsgService.ResDataListener {
    private var activity: Activity? = null
    private var surfaceView: SurfaceView? = null
    private var mHolder: SurfaceHolder? = null
    private var mLocalVideoCanvas: VideoCanvas? = null
    private var mRemoteVideoCanvas: VideoCanvas? = null
    /**
     * Holds this class's own facing constants (0 front, 1 back). CameraSetting writes it back, so
     * later surface callbacks reopen the same camera.
     */
    private var cameraPosition = CAMERA_FACING_FRONT
    /**
     * The trimmed, length-capped text from the edit box, kept current by textWatcher. The send
     * button reads this field rather than the view.
     */
    private var inputText = ""
    private var mMuted = false
    /**
     * Seconds left on the time_pb ring. startPgTimer overwrites it before every run, and
     * destroyPgTimer does not reset it.
     */
    private var pgTime = 20
    private var pgTimer: Timer? = null
    private var pgTimerTask: TimerTask? = null
    /**
     * Seconds left in the hang-up confirm window. destroyExitTimer resets it to 5 before each new
     * countdown.
     */
    private var exitTime = 5
    private var handler: Handler? = null
    private var exitTimer: Timer? = null
    private var exitTimerTask: TimerTask? = null
    /**
     * True while the speaker is closed. It is also passed to the player so playback sound follows
     * the same toggle.
     */
    private var isCloseVoice = false
    /**
     * Seconds counted down after playback starts. startPlay sets it to 20 through startStartTimer,
     * and the price tip dialog opens when it reaches 10.
     */
    private var startTime = 1
    private var startTimer: Timer? = null
    private var startTimerTask: TimerTask? = null
    /**
     * Backs the SendGiftAdapter grid. Rows are appended by updateGiftList, and each row's isSelect
     * flag marks the current choice.
     */
    private val giftList = ArrayList<ChooseGiftBean>()
    private var giftAdapter: SendGiftAdapter? = null
    private var giftInAnim: TranslateAnimation? = null
    private var giftOutAnim: TranslateAnimation? = null
    private var inAnim: TranslateAnimation? = null
    private var outAnim: TranslateAnimation? = null
    private var inFriendsAnim: TranslateAnimation? = null
    private var outFriendsAnim: TranslateAnimation? = null
    /**
     * The gift currently selected in the grid. The send button reads it, and it is null until a
     * list arrives or a row is tapped.
     */
    private var chooseGift: ChooseGiftBean? = null
    /**
     * Snapshot of chooseGift taken when a gift is sent. The ack handler builds the chat row from
     * it, so a later change of selection does not alter that row.
     */
    private var sentGift: ChooseGiftBean? = null
    private var mMutedCamer = false
    private val CURRENTSTATE = -1
    private val ACTION_WORKER_HUNG_UP = 1

    private var handlerPeer: Handler? = null
    private val ACTION_WORKER_SHOW_WINDOW = 2

    private var roomId = ""
    /**
     * Peer id from the "uid" extra, 0 when absent. It is used for sending gifts, for
     * RtcEngineManager and for the call report in onPause.
     */
    private var peerUid = 0
    private var peerName = ""
    private var peerAvatar = ""
    private var isJoin = false
    private var gender = 0
    private var videoChatAdapter: VideoChatAdapter? = null
    private var videoPriceTipsDialog: VideoPriceTipsDialog? = null
    private var userType = -1
    private var isRestorer = false
    private var mSmallSurfaceView: SoftReference<SurfaceView>? = null

    private var mBigSurfaceView: SoftReference<SurfaceView>? = null

    private var mSelfUid = 0
    private var mRemoteUid = 0
    private var plusStep = 0

    private val time = 1000.0
    private val totalTime = ""
    /**
     * Time of the last Back press that showed the exit toast. A second press within 2000 ms of it
     * finishes the screen.
     */
    private var firstTime: Long = 0
    private val timer = Timer()
    private var isMatch = true
    private var videoUrl = ""
    private var modelPrice = 0.0
    /**
     * True while the exit countdown runs. A hang-up click while it is true finishes the activity;
     * the tick that finds exitTime at 0 clears it.
     */
    private var isExitClick = false
    private var token = ""
    /**
     * Set once playback passes 20 s with enough coins. After that the balance check in onProgress
     * no longer runs.
     */
    private var deduction = false
    /**
     * Playback position in whole seconds. onPause reports it with the peer and room ids.
     */
    private var playTime: Long = 0
    private var isBestNum = false
    private var jzVideoAutoPlay: JzVideoAutoPlayer? = null
    private var mCamera: Camera? = null
    /**
     * Orientation from CameraInfo of the last opened camera. Here it is only logged.
     */
    private var angle = 0
    /**
     * QUALITY_HIGH profile of the camera being opened. CameraStart reads its frame size, so
     * CameraSetting must set it before calling CameraStart.
     */
    private var profile: CamcorderProfile? = null
    private var mRtcEngine: RtcEngine? = null
    /**
     * Enables the send icon only for non-empty trimmed text and clips the text to maxLen. Example:
     * 1305 characters after trim are cut to 1300, written back with the cursor at the end, and a
     * toast is shown. Writing the text back fires this watcher again, but the new length of 1300
     * is not over the limit, so the second pass does not clip.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        // 最多输入字符数
        private val maxLen = 1300
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // The text is read from the view and trimmed, so input made only of whitespace counts
            // as empty and keeps send disabled.
            inputText = findViewById<CustomEditText>(R.id.edit_text).text.toString().trim()
            if (!TextUtils.isEmpty(inputText)) {
                findViewById<ImageView>(R.id.emotion_send).setImageResource(R.mipmap.videoing_message_send_click)
                findViewById<ImageView>(R.id.emotion_send).isEnabled = true
                if (inputText.length > maxLen) {
                    inputText = inputText.substring(0, maxLen)
                    (findViewById<View>(R.id.edit_text) as TextView).text = inputText
                    findViewById<CustomEditText>(R.id.edit_text).setSelection(inputText.length)
                    ToastUtil.showShort(mActivity.getString(R.string.word_limt_hint))
                }
            } else {
                findViewById<ImageView>(R.id.emotion_send).setImageResource(R.mipmap.videoing_message_send_nor)
                findViewById<ImageView>(R.id.emotion_send).isEnabled = false
            }
        }
    }
    /**
     * A single listener shared by every button registered in onCreate; onViewClicked branches on
     * the view id.
     */
    val mOnClickListener = View.OnClickListener {view -> onViewClicked(view)}
    /**
     * Keeps single selection in the gift grid. The tapped row becomes the only selected one, the
     * whole grid is redrawn, and chooseGift is updated so the send button uses it.
     */
    private val onGiftItemClickListener: OnItemClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val chooseGiftBean = giftList[position]
            for (i in giftList.indices) {
                val giftBean = giftList[i]
                if (giftBean.isSelect) {
                    giftBean.isSelect = false
                }
                chooseGiftBean.isSelect = true
            }
            // A full redraw is needed because both the old and the new selected rows change their
            // look.
            giftAdapter!!.notifyDataSetChanged()
            chooseGift = chooseGiftBean
            LogUtil.d("MvpActivity", "choose gift:\$chooseGift")
        }

        // Voice item clicks are accepted and do nothing on this screen.
        override fun onVoiceItemClick(
            view: View, path: String, bucket: String,
            voiceImage: ImageView?, openVoiceProgress: CustomProgressBarTwo?
        ) {
        }
    }

    /**
     * Order matters here. The content view must be set before initView looks up views, and
     * initView creates the chat adapter that the gift and text rows need. initView also sends the
     * gift list request, and its reply is handled once onStart has registered the listener.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this@MatchVideoActivity
        // Full-screen flags are set before the content view is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_match_video)
        ImmersionUtils.immersive(activity!!)
        initView()
        val loadingAlpha = findViewById<LottieAnimationView>(R.id.loading)
        loadingAlpha.setAnimation("search.zip")
        val intent = intent
        isRestorer = intent.getBooleanExtra("isRestorer", false)
        peerUid = intent.getIntExtra("uid", 0)
        isJoin = intent.getBooleanExtra("isJoin", false)
        // The room_id, name, avatar and videoUrl extras are required; a missing one throws here
        // because of the non-null assertion.
        roomId = intent.getStringExtra("room_id")!!
        peerName = intent.getStringExtra("name")!!
        peerAvatar = intent.getStringExtra("avatar")!!
        isBestNum = intent.getBooleanExtra("isBestNum", false)
        plusStep = intent.getIntExtra("plusStep", 0)
        isMatch = intent.getBooleanExtra("isMatch", true)
        modelPrice = intent.getDoubleExtra("modelPrice", 0.0)
        videoUrl = intent.getStringExtra("videoUrl")!!
        LogUtil.d("MatchVideoActivity", "modelPrice:$modelPrice")
        // The token extra is read, and must be present, only on a launch that is not a restore.
        if (!isRestorer) {
            token = intent.getStringExtra("token")!!
        }
        userType = intent.getIntExtra("userType", -1)


        // Copies the call data into the RtcEngineManager singleton. The price is truncated to an
        // Int, so 12.9 is stored as 12.
        RtcEngineManager.getRtcEngineManager().setUserType(userType)
        RtcEngineManager.getRtcEngineManager().setAvatar(peerAvatar)
        RtcEngineManager.getRtcEngineManager().setRoomId(roomId)
        RtcEngineManager.getRtcEngineManager().setPeerName(peerName)
        RtcEngineManager.getRtcEngineManager().setBestNum(isBestNum)
        RtcEngineManager.getRtcEngineManager().setModelPrice(modelPrice.toInt())
        RtcEngineManager.getRtcEngineManager().setUid(peerUid)
        // Restore launches also carry remote_uid and selfUid; each is -1 when absent.
        if (isRestorer) {
            mRemoteUid = intent.getIntExtra("remote_uid", -1)
            mSelfUid = intent.getIntExtra("selfUid", -1)
        }



        (findViewById<View>(R.id.tvCoinNum) as TextView).text = SPUserUtils.getInstance().coin
        (findViewById<View>(R.id.tvCoin) as TextView).text = SPUserUtils.getInstance().coin
        LogUtil.d("MatchVideoActivity", "isRestorer:$isRestorer isJoin:$isJoin")

        gender = intent.getIntExtra("gender", 1)
        // Loads the peer avatar as the cover. A half-size thumbnail shows first, all variants go
        // to the disk cache, and a default cover is shown on error.
        Glide.with(this).asBitmap()
            .load(peerAvatar)
            .centerCrop()
            .thumbnail(0.5f)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply(RequestOptions().error(R.mipmap.cover_default_female))
            .into(findViewById<View>(R.id.ivCover) as ImageView)
        // initCamera only attaches the surface; the camera opens in surfaceCreated.
        // initRemoteVideo creates and starts the player.
        initCamera()
        initRemoteVideo(videoUrl)
        // 监听消息输入框内容
        findViewById<CustomEditText>(R.id.edit_text).addTextChangedListener(textWatcher)
        //发送消息
        findViewById<View>(R.id.emotion_send).setOnClickListener {
            // Builds a local chat row (type 8, state 1) with a fresh message id from NettyMsgUtils
            // as fp and appends it through addText.
            if (!TextUtils.isEmpty(inputText)) {
                val fp = NettyMsgUtils.getInstance(Gson()).messageID.toString()
                val videoChatBean = VideoChatBean()
                videoChatBean.content = inputText
                videoChatBean.fp = fp
                videoChatBean.state = 1
                videoChatBean.type = 8
                addText(videoChatBean)

                (findViewById<View>(R.id.edit_text) as CustomEditText).setText("")
            }
        }
        findViewById<LinearLayout>(R.id.llCoin).setOnClickListener(mOnClickListener)
        findViewById<LinearLayout>(R.id.agora_video_hang_up).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.open_gift_iv).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.send_recharge_now).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.send_gift_btn).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.local_video_view_container).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.agora_action_voice).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.agora_iv_camera_switch).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.main_view).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.agora_re_call).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.agora_change_small).setOnClickListener(mOnClickListener)
    }


    /**
     * stackFromEnd keeps the newest rows at the bottom of the chat list.
     */
    private fun initChatView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        layoutManager.stackFromEnd = true
        (findViewById<View>(R.id.chat_list) as RecyclerView).layoutManager = layoutManager
        videoChatAdapter = VideoChatAdapter(this)
        (findViewById<View>(R.id.chat_list) as RecyclerView).adapter = videoChatAdapter
    }


    /**
     * Appends a new gift row when the chat list is empty or when the last row is a text row.
     * Otherwise the row may merge into the last one, as described below. The merge changes the
     * count of the existing row object and so must target the last adapter position, itemCount -
     * 1.
     */
    private fun addGift(videoChatBean: VideoChatBean) {
        val giftId: Int
        giftId = videoChatBean.sendGiftBean.giftId
        val itemCount = videoChatAdapter!!.itemCount
        LogUtil.d("AgoraVideoChatActivity", "addGift itemCount:$itemCount")
        if (itemCount > 0) {
            val lastBean = videoChatAdapter!!.data[videoChatAdapter!!.itemCount - 1]
            LogUtil.d("AgoraVideoChatActivity", "addGift lastBean:$lastBean")
            // A text row at the end carries no gift bean, so it never merges with a gift.
            if (lastBean.sendGiftBean == null) {
                //为空的时候
                if (videoChatAdapter != null) {
                    videoChatAdapter!!.addData(videoChatBean)
                }
                (findViewById<View>(R.id.chat_list) as RecyclerView).smoothScrollToPosition(videoChatAdapter!!.itemCount)
            } else {
                // Consecutive gifts with the same id from the same side (38 sent, 39 received)
                // collapse into one row: the last row's count goes up and only that row is
                // redrawn. Any other gift appends a new row and scrolls to it.
                if (lastBean.sendGiftBean.giftId == giftId && lastBean.type == videoChatBean.type) {
                    lastBean.sendGiftBean.count = lastBean.sendGiftBean.count + 1
                    if (videoChatAdapter != null) {
                        videoChatAdapter!!.notifyItemChanged(videoChatAdapter!!.itemCount - 1)
                    }
                } else {
                    if (videoChatAdapter != null) {
                        videoChatAdapter!!.addData(videoChatBean)
                    }
                    (findViewById<View>(R.id.chat_list) as RecyclerView).smoothScrollToPosition(videoChatAdapter!!.itemCount)
                }
            }
        } else {
            if (videoChatAdapter != null) {
                videoChatAdapter!!.addData(videoChatBean)
            }
            (findViewById<View>(R.id.chat_list) as RecyclerView).smoothScrollToPosition(videoChatAdapter!!.itemCount)
        }
    }

    /**
     * Text rows always append; unlike addGift, they never merge.
     */
    private fun addText(videoChatBean: VideoChatBean) {
        if (videoChatAdapter != null) {
            videoChatAdapter!!.addData(videoChatBean)
        }
        (findViewById<View>(R.id.chat_list) as RecyclerView).smoothScrollToPosition(videoChatAdapter!!.itemCount)
    }

    /**
     * The listener is keyed by TAG, and ResWithData drops any message whose target does not
     * contain TAG.
     */
    override fun onStart() {
        super.onStart()
        MsgService.setDataListener(this,TAG)
    }

    /**
     * Every pause ends the call. The players are released, the peer id, playTime in seconds and
     * roomId are reported through callbackDummyMod, the listener is closed, and the activity is
     * finished, so it is never resumed.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
        TcpRequestHelper.getInstance().callbackDummyMod(peerUid,playTime.toInt(), roomId)
        MsgService.closeListener(TAG)
        AppManager.getAppManager().finishActivity(this)
    }

    /**
     * Cancels every timer, drops the handler and activity references, and releases the camera
     * through release(). The three destroy* helpers each null their fields, so a repeat call does
     * nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
        timer?.cancel()
        if (null != giftTimer) {
            giftTimer!!.cancel()
            giftTimer = null
        }
        if (handler != null) {
            handler = null
        }
        if (activity != null) {
            activity = null
        }
        release()
        destroyExitTimer()
        destroyPgTimer()
        destroyStartTimer()
    }

    fun onViewClicked(view: View) {
        when (view.id) {
            // Tapping the video area, or the re-call or chat views, closes the gift panel when it
            // is open: the gift and hang-up buttons return and the slide-out animation plays. When
            // the panel is closed the tap does nothing.
            R.id.agora_re_call, R.id.chat_ll, R.id.main_view -> if (findViewById<View>(R.id.send_gift_ll)
                    .isShown
            ) {
                findViewById<View>(R.id.open_gift_iv).visibility = View.VISIBLE
                findViewById<View>(R.id.agora_video_hang_up).visibility = View.VISIBLE
                findViewById<View>(R.id.send_gift_ll).visibility = View.GONE
                findViewById<View>(R.id.send_gift_ll).startAnimation(giftOutAnim)
            }
            R.id.send_gift_btn -> {
                LogUtil.d("MatchVideoActivity", "loadGift chooseGift:\$chooseGift")
                // Example: a gift price of 50 against a coin balance of "30" shows a toast, opens
                // billing and sends nothing. If the balance covers the price, sentGift is recorded
                // and the request goes out. The chat row is added only when the ack arrives in
                // ResWithData.
                if (chooseGift != null) {
                    val gift = chooseGift!!.gift
                    val giftPrice = gift.price
                    val coin = SPUserUtils.getInstance().coin
                    if (giftPrice > coin.toInt()) {
                        ToastUtil.showShort(resources.getString(R.string.diamond_not_enough))
                        startActivity(Intent(this, GoogleBillingActivity::class.java))
                        return
                    }
                    val giftId = gift.id
                    sentGift = chooseGift
                    TcpRequestHelper.getInstance().sendLiveGift(peerUid,giftId)
                } else {
                    ToastUtil.showShort("please choose a gift")
                }
            }
            R.id.open_gift_iv -> {
                findViewById<View>(R.id.send_gift_ll).visibility = View.VISIBLE
                findViewById<View>(R.id.open_gift_iv).visibility = View.GONE
                findViewById<View>(R.id.agora_video_hang_up).visibility = View.GONE
                findViewById<View>(R.id.send_gift_ll).startAnimation(giftInAnim)
            }
            // Tapping the small local preview or the shrink button closes the screen.
            R.id.agora_change_small, R.id.local_video_view_container -> run { AppManager.getAppManager().finishActivity(this) }
            R.id.agora_action_voice -> {
                // Flips the speaker through SpeakerUtils, swaps the icon and stores the new state,
                // which is then passed to the player.
                isCloseVoice = if (isCloseVoice) {
                    (findViewById<View>(R.id.agora_action_voice) as ImageView).setImageResource(R.mipmap.halo_video_ic_voice_open)
                    SpeakerUtils(activity).OpenSpeaker()
                    false
                } else {
                    (findViewById<View>(R.id.agora_action_voice) as ImageView).setImageResource(R.mipmap.halo_video_ic_voice_close)
                    SpeakerUtils(activity).CloseSpeaker()
                    true
                }
                jzVideoAutoPlay!!.setVoiceStatus(isCloseVoice)
            }

            R.id.agora_iv_camera_switch -> {
                // CameraSetting also writes cameraPosition; the assignment after it repeats the
                // same value. Only the icon change is extra here.
                if (cameraPosition == CAMERA_FACING_FRONT) {
                    CameraSetting(CAMERA_FACING_BACK)
                    cameraPosition = CAMERA_FACING_BACK
                    (findViewById<View>(R.id.agora_iv_camera_switch) as ImageView).setImageResource(R.mipmap.agora_camera_click)
                } else {
                    CameraSetting(CAMERA_FACING_FRONT)
                    cameraPosition = CAMERA_FACING_FRONT
                    (findViewById<View>(R.id.agora_iv_camera_switch) as ImageView).setImageResource(R.mipmap.halo_video_ic_photo)
                }
            }
            // Opens billing and closes this screen; the coin area does the same.
            R.id.send_recharge_now -> {
                AppManager.getAppManager().simpleStartActivity(mActivity,Intent(mActivity, GoogleBillingActivity::class.java))
                AppManager.getAppManager().finishActivity(this)
            }
            // Hang-up takes two clicks: the first starts the exit countdown, and a second click
            // during it finishes the screen.
            R.id.agora_video_hang_up -> startExitTimer()
            R.id.llCoin -> {
                AppManager.getAppManager().simpleStartActivity(mActivity,Intent(mActivity, GoogleBillingActivity::class.java))
                AppManager.getAppManager().finishActivity(this)
            }
        }
    }



    override fun ResWithData(state: String, data: Any, targetImpl: Any) {
        // Runs on the UI thread because the message callbacks touch views. Messages are matched by
        // state string, and states that are not listed are ignored.
        runOnUiThread {
            if (targetImpl.toString().contains(TAG)) {
                when (state) {
                    "a7778c78" -> {
                        // The branch for a gift this user sent builds a row with the local user's
                        // name, avatar and uid.
                        LogUtil.d("MatchVideoActivity", "ResWithData CRC_SEND_LIVE_GIFT_ACK fp:${data as String}")
                        val sendGiftBean = SendGiftBean()
                        sendGiftBean.name = SPUserUtils.getInstance().nickName
                        sendGiftBean.avatar = SPUserUtils.getInstance().avatar
                        sendGiftBean.uid = SPUserUtils.getInstance().uid
                        // The ack data is only logged. The row is built from sentGift, the gift
                        // recorded when it was sent.
                        sendGiftBean.giftId = sentGift!!.gift.id
                        sendGiftBean.giftName = sentGift!!.gift.name
                        sendGiftBean.giftDesc = sentGift!!.gift.desc
                        sendGiftBean.giftImg = sentGift!!.gift.url
                        val chooseGiftBean = VideoChatBean()
                        // Type 38 marks the user's own gift rows; addGift merges only rows of the
                        // same type.
                        chooseGiftBean.type = 38
                        chooseGiftBean.sendGiftBean = sendGiftBean
                        addGift(chooseGiftBean)
                    }
                    "a7778c76" -> {
                        //礼物通知
                        val giftData = data as Gift.receive_live_gift
                        val giftId = giftData.id
                        val giftIcon = giftData.url
                        val giftPrice = giftData.price
                        val giftName = giftData.name
                        val giftDesp = giftData.desc
                        LogUtil.d("MatchVideoActivity", "ResWithData CRC_RECEIVE_LIVE_GIFT giftId:\$giftId url:\$url price:\$price name:\$name desc:\$desc peerName:\$peerName peerAvatar:\$peerAvatar peerUid:\$peerUid")
                        val giftBean = SendGiftBean()
                        giftBean.name = peerName
                        giftBean.avatar = peerAvatar
                        giftBean.giftId = giftId
                        giftBean.giftName = giftName
                        giftBean.giftDesc = giftDesp
                        giftBean.giftImg = giftIcon
                        giftBean.uid = peerUid
                        val giftMessageBean = VideoChatBean()
                        giftMessageBean.type = 39
                        giftMessageBean.sendGiftBean = giftBean
                        addGift(giftMessageBean)
                    }

                    "a7778c75" -> {
                        // The gift list reply fills the grid and hides the loading spinner.
                        updateGiftList(data as Gift.gift_list)
                    }
                    //更新本地余额
                    "a7778da0" ->{
                        // The balance arrives as a Double and is shown with its default string
                        // form, so 120.0 shows as "120.0". Only tvCoinNum changes; tvCoin and the
                        // stored balance are not touched here.
                        val newcoin = data as Double
                        (findViewById<View>(R.id.tvCoinNum) as TextView).text = newcoin.toString()
                    }
                }
            }
        }
    }

    /**
     * No-data and error callbacks are accepted and ignored on this screen.
     */
    override fun ResNoData(state: String, flag: Boolean, targetImpl: Any) {
    }

    override fun Error(state: Int, error: String, targetImpl: Any) {
    }

    fun initView() {
        val linearLayout = findViewById<LinearLayout>(R.id.ago_ll_time_alpha)
        // Sets the background alpha of the time strip to 20 out of 255. initAnim runs before
        // loadGift so the gift panel animations exist before the panel can open.
        linearLayout.background.alpha = 20
        initAnim()
        loadGift()
        initChatView()
    }

    /**
     * Builds the tick task and a fresh Timer but does not schedule them; startExitTimer does. A
     * Timer cannot be scheduled again once cancelled, so each run needs a new one. Example from 5:
     * the ticks at 1 to 5 s show 4, 3, 2, 1, 0, and the tick at 6 s hides the ring and clears
     * isExitClick.
     */
    fun initExitTime() {
        LogUtil.d(TAG, "initexitTime")
        exitTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    LogUtil.d(TAG, "exit out time:\$time")
                    if (exitTime == 0) {
                        findViewById<RoundProgressBar>(R.id.tv_exit_num).visibility = View.GONE
                        findViewById<RoundProgressBar>(R.id.tv_exit_num).progress = 0
                        isExitClick = false
                    } else {
                        exitTime--
                        try {
                            findViewById<RoundProgressBar>(R.id.tv_exit_num).visibility =
                                View.VISIBLE
                            findViewById<RoundProgressBar>(R.id.tv_exit_num).progress = exitTime
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        exitTimer = Timer()
    }

    /**
     * Resets the count to 5 and cancels both the timer and its task. Each reference is nulled so a
     * repeat call is harmless.
     */
    fun destroyExitTimer() {
        LogUtil.d(TAG, "destroyExitTimer")
        exitTime = 5
        if (exitTimer != null) {
            exitTimer!!.cancel()
            exitTimer = null
        }
        if (exitTimerTask != null) {
            exitTimerTask!!.cancel()
            exitTimerTask = null
        }
    }

    // First click starts the exit countdown, a second click during it finishes the activity
    fun startExitTimer() {
        // The destroy, init, schedule order keeps at most one exit timer alive. The first tick
        // comes after 1 s, then one every second.
        if (!isExitClick) {
            LogUtil.d(TAG, "startExitTimer")
            isExitClick = true
            destroyExitTimer()
            initExitTime()
            exitTimer!!.schedule(exitTimerTask, 1000, 1000)
        } else {
            AppManager.getAppManager().finishActivity(this)
        }
    }

    /**
     * Counts the time_pb ring down one step per second. At 0 it hides the ring and destroys its
     * own timer, which also closes the price tip dialog.
     */
    fun initPgTime() {
        LogUtil.d(TAG, "initPgTime")
        pgTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    LogUtil.d(TAG, "pg time out time:\$time")
                    if (pgTime == 0) {
                        findViewById<RoundProgressBar>(R.id.time_pb).visibility = View.GONE
                        findViewById<RoundProgressBar>(R.id.time_pb).progress = 0
                        destroyPgTimer()
                    } else {
                        pgTime--
                        try {
                            findViewById<RoundProgressBar>(R.id.time_pb).visibility = View.VISIBLE
                            findViewById<RoundProgressBar>(R.id.time_pb).progress = pgTime
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        pgTimer = Timer()
    }

    /**
     * Also closes the price tip dialog when it is showing. startPgTimer calls this first, so
     * starting the ring always closes the dialog.
     */
    fun destroyPgTimer() {
        LogUtil.d(TAG, "destroyPgTimer")
        if (videoPriceTipsDialog != null) {
            if (videoPriceTipsDialog!!.isShowing) {
                videoPriceTipsDialog!!.dismiss()
            }
        }
        if (pgTimer != null) {
            pgTimer!!.cancel()
            pgTimer = null
        }
        if (pgTimerTask != null) {
            pgTimerTask!!.cancel()
            pgTimerTask = null
        }
    }

    /**
     * Called with the seconds reported when the tip dialog is dismissed. pgTime is set before
     * destroyPgTimer, which leaves it alone. Example: remainTime 7 sets the ring's max and
     * progress to 7, then ticks show 6 down to 0, and the next tick hides the ring.
     */
    fun startPgTimer(time: Int) {
        LogUtil.d(TAG, "startPgTimer")
        pgTime = time
        destroyPgTimer()
        initPgTime()
        runOnUiThread {
            findViewById<RoundProgressBar>(R.id.time_pb).max = pgTime
            findViewById<RoundProgressBar>(R.id.time_pb).progress = pgTime
        }
        pgTimer!!.schedule(pgTimerTask, 1000, 1000)
    }

    /**
     * Shows the price tip text with modelPrice in its Double form, for example "12.0". Each tick
     * subtracts 1 and opens the tip dialog at 10. Starting from 20, the dialog opens after 10 s,
     * the count reaches 0 after 20 s, and the tick at 21 s destroys the timer and hides the tip
     * text.
     */
    fun initStartTime() {
        LogUtil.d(TAG, "initPgTime")
        startTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    LogUtil.d(TAG, "pg time out time:\$time")
                    if (startTime == 0) {
                        destroyStartTimer()
                    } else {
                        startTime--
                        if (startTime == 10) {
                            showTipsDialog()
                        }
                    }
                }
            }
        }
        startTimer = Timer()
        (findViewById<View>(R.id.tvVideoTips) as TextView).text =
            String.format(resources.getString(R.string.pony_video_tips), modelPrice.toString())
        findViewById<TextView>(R.id.tvVideoTips).visibility = View.VISIBLE
    }

    /**
     * Cancels the start countdown and hides the price tip text; the view lookup is wrapped so a
     * missing view is only logged.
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
        try {
            findViewById<TextView>(R.id.tvVideoTips).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Started by the player's startPlay callback with 20.
     */
    fun startStartTimer(time: Int) {
        LogUtil.d(TAG, "startStartTimer")
        startTime = time
        destroyStartTimer()
        initStartTime()
        startTimer!!.schedule(startTimerTask, 1000, 1000)
    }

    /**
     * Opens the price tip dialog with 10. On dismiss, its remaining seconds drive the ring through
     * startPgTimer. Its coin button opens the billing dialog activity with a slide-in from the
     * bottom.
     */
    fun showTipsDialog() {
        videoPriceTipsDialog = VideoPriceTipsDialog(this, 10)
        videoPriceTipsDialog!!.show()
        videoPriceTipsDialog!!.setListener(object : VideoPriceTipsDialog.OnGetCoinClickListener {
            override fun dialogDismiss(remainTime: Int) {
                LogUtil.d(TAG, "----dialogDismissTime--\$remainTime")
                startPgTimer(remainTime)
            }

            override fun getCoin() {
                AppManager.getAppManager().simpleStartActivity(this@MatchVideoActivity,Intent(this@MatchVideoActivity, GoogleBillingDialogActivity::class.java))
                overridePendingTransition(R.anim.bottom_dialog_in, 0)
            }
        })
    }


    private var giftTimer: Timer? = null

    /**
     * Pops a view from 1.3x to 1x scale over 200 ms. A running pop is stripped of its listeners
     * and then cancelled and ended, so quick repeat calls restart the effect instead of stacking,
     * and the old animation fires no end callbacks.
     */
    inner class NumberAnim {
        private var lastAnimator: Animator? = null
        fun showAnimator(v: View) {
            if (lastAnimator != null) {
                lastAnimator!!.removeAllListeners()
                lastAnimator!!.cancel()
                lastAnimator!!.end()
            }
            val scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", 1.3f, 1f)
            val scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", 1.3f, 1f)
            val set = AnimatorSet()
            set.playTogether(scaleXAnim, scaleYAnim)
            set.duration = 200
            lastAnimator = set
            set.start()
        }
    }

    private var giftNumberAnim: NumberAnim? = null




    private fun initAnim() {
        giftNumberAnim = NumberAnim()
        // The casts need each anim resource to inflate to a TranslateAnimation; any other root
        // type throws ClassCastException here.
        inAnim = AnimationUtils.loadAnimation(this, R.anim.gift_in) as TranslateAnimation
        outAnim = AnimationUtils.loadAnimation(this, R.anim.gift_out) as TranslateAnimation
        giftInAnim = AnimationUtils.loadAnimation(this, R.anim.gift_list_in) as TranslateAnimation
        giftOutAnim = AnimationUtils.loadAnimation(this, R.anim.gift_list_out) as TranslateAnimation
        inFriendsAnim =
            AnimationUtils.loadAnimation(this, R.anim.add_friends_in) as TranslateAnimation
        outFriendsAnim =
            AnimationUtils.loadAnimation(this, R.anim.add_friends_out) as TranslateAnimation
    }

    private fun loadGift() {
        showGiftData()
    }

    /**
     * Shows the loading spinner and asks for the gift list with argument 1. The reply arrives in
     * ResWithData, which calls updateGiftList to hide the spinner.
     */
    private fun showGiftData() {
        LogUtil.d("MatchVideoActivity", "showGiftData ")
        findViewById<View>(R.id.send_gift_loading).visibility = View.VISIBLE
        TcpRequestHelper.getInstance().getGiftList(1)
    }


    /**
     * The first gift is preselected and becomes chooseGift, so sending works without a tap. A null
     * body only hides the spinner. With a count of 0 the adapter is still attached, over whatever
     * giftList already holds.
     */
    private fun updateGiftList(body: Gift.gift_list?) {
        LogUtil.d("MatchVideoActivity", "updateGiftList ")
        findViewById<View>(R.id.send_gift_loading).visibility = View.GONE
        if (null != body) {
            val listCount = body.listCount
            val listList = body.listList
            if (listCount > 0) {
                for (i in 0 until listCount) {
                    val gift = listList[i]
                    val chooseGiftBean = ChooseGiftBean()
                    chooseGiftBean.gift = gift
                    if (i == 0) {
                        chooseGiftBean.isSelect = true
                        chooseGift = chooseGiftBean
                    } else {
                        chooseGiftBean.isSelect = false
                    }
                    giftList.add(chooseGiftBean)
                }
            }
            LogUtil.d("MvpActivity","updateGiftList listCount:\$listCount giftList:\$giftList")
            setGiftListAdapter(findViewById<View>(R.id.send_gift_list_rv) as RecyclerView)
        }
    }

    private fun setGiftListAdapter(rvList: RecyclerView) {
        // Four columns in a vertical grid. A new adapter is attached on each call, and it is given
        // the shared giftList.
        val gridLayoutManager = GridLayoutManager(
            this,
            4,
            GridLayoutManager.VERTICAL,
            false
        )
        rvList.layoutManager = gridLayoutManager
        giftAdapter = SendGiftAdapter(this, giftList)
        rvList.adapter = giftAdapter
        giftAdapter!!.setOnItemClickListener(onGiftItemClickListener)
    }

    private fun initRemoteVideo(videoUrl: String) {
        LogUtil.d("MatchVideoActivity","---video-url---$videoUrl")
        // The player fills main_view and starts right after preloading. The listener below drives
        // the call timer, billing, the start countdown and closing the screen.
        jzVideoAutoPlay = JzVideoAutoPlayer(this)
        jzVideoAutoPlay!!.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.main_view).addView(jzVideoAutoPlay)
        jzVideoAutoPlay!!.setUp(videoUrl, "", 1)


        JzVideoAutoPlayer.SAVE_PROGRESS = false
        jzVideoAutoPlay!!.startVideoAfterPreloading()
        //设置监听器
        jzVideoAutoPlay!!.setOnStatusCompleteListener(object :JzVideoAutoPlayer.OnStatusCompleteListener{

            override fun onProgress(progress: Int, position: Long, duration: Long) {
                LogUtil.d("MatchVideoActivity","---progress---$progress---position---$position---duration---$duration")
                // The position is in ms. Example: 65300 ms shows "01:05" through
                // JZUtils.stringForTime and sets playTime to 65; a position of 0 shows "00:00".
                if (position != 0L) {
                    findViewById<TextView>(R.id.tv_video_call_time).setText(JZUtils.stringForTime(position))
                } else {
                    findViewById<TextView>(R.id.tv_video_call_time).setText("00:00")
                }
                playTime = position / 1000
                // After 20 seconds of playback, the call is charged if the balance covers the price, otherwise billing opens
                if (!deduction) {
                    if (position > 20000) {
                        // The comparison is strict, so a price equal to the balance counts as not
                        // enough: a price of 10 with a balance of "10" opens billing. While
                        // deduction stays false, every progress callback after 20 s runs this
                        // check again.
                        if (modelPrice < SPUserUtils.getInstance().coin.toDouble()) {
                            deduction = true
                        } else {
                            startActivity(Intent(this@MatchVideoActivity, GoogleBillingActivity::class.java))
                        }
                    }
                }
            }

            // The end of the video closes the screen, and so does a playback error.
            override fun onComplete() {
                AppManager.getAppManager().finishActivity(this@MatchVideoActivity)
            }

            override fun onError(what: Int, extra: Int) {
                LogUtil.d("MatchVideoActivity","---onError---$what---extra---")
                AppManager.getAppManager().finishActivity(this@MatchVideoActivity)
            }

            override fun startPlay() {
                // Hides the loading layout and starts the 20-second start countdown.
                findViewById<RelativeLayout>(R.id.loading_rl).visibility = View.GONE
                startStartTimer(20)
            }
        })
    }

    //初始化我的视频
    private fun initCamera() {
        // Only builds the preview surface. Registering this activity as the holder callback is
        // what opens the camera, in surfaceCreated and surfaceChanged.
        surfaceView = SurfaceView(this)
        surfaceView!!.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.local_video_view_container).addView(surfaceView)


        mHolder = (surfaceView as SurfaceView).getHolder()
        mHolder?.addCallback(this)
        mHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    /**
     * Scans every camera and opens each one whose facing matches the request, recording its
     * profile and orientation. CameraStart releases the previous camera, so if several cameras
     * share the facing, the last one stays open. With no cameras nothing happens and mCamera keeps
     * its old value. These facing constants are compared here only through the local
     * cameraPosition; the Camera API values come from CameraInfo.
     */
    private fun CameraSetting(cameraPosition: Int) {
        LogUtil.d(TAG,"CameraSetting::cameraPosition is: $cameraPosition")
        this.cameraPosition = cameraPosition
        val cameraInfo = Camera.CameraInfo()
        val numberOfCameras = Camera.getNumberOfCameras()
        if (numberOfCameras > 0) {
            for (i in 0 until numberOfCameras) {
                if (cameraPosition == CAMERA_FACING_BACK) {
                    Camera.getCameraInfo(i, cameraInfo)
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        profile = CamcorderProfile.get(
                            i,
                            CamcorderProfile.QUALITY_HIGH
                        )
                        CameraStart(i)
                        angle = cameraInfo.orientation
                    }
                } else {
                    Camera.getCameraInfo(i, cameraInfo)
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        profile = CamcorderProfile.get(
                            i,
                            CamcorderProfile.QUALITY_HIGH
                        )
                        CameraStart(i)
                        angle = cameraInfo.orientation
                        LogUtil.d(TAG,"CameraSetting::CAMERA_FACING_FRONT angle is: $angle")
                    }
                }
            }

        }
    }


    private fun CameraStart(camera: Int) {
        LogUtil.d(TAG,"CameraStart:: angle is: $angle and camera id is: $camera")
        // The held camera is stopped and released first, because Camera.open fails on a camera
        // this process still holds.
        if (mCamera != null) {
            try {
                mCamera!!.stopPreview()
                mCamera!!.release()
                mCamera = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            mCamera = Camera.open(camera)
            // Preview rotation is 90 degrees, except for one device model using the front camera,
            // which gets 270. If open throws, the method returns with mCamera null and no preview.
            if (DeviceUtils.getModel() == "Nexus6P" && cameraPosition == CAMERA_FACING_FRONT) {
                if (mCamera != null) mCamera!!.setDisplayOrientation(270)
            } else {
                if (mCamera != null) mCamera!!.setDisplayOrientation(90)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        //获取
        try {
            // Preview and picture sizes come from the profile, with continuous video focus. Any
            // failure here is caught, so the preview still starts with the camera's default
            // parameters.
            var params: Camera.Parameters? = null
            if (mCamera != null) params = mCamera!!.parameters
            if (params != null) params.setPreviewSize(profile!!.videoFrameWidth, profile!!.videoFrameHeight)
            if (params != null) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            if (params != null) params.setPictureSize(profile!!.videoFrameWidth, profile!!.videoFrameHeight)
            if (params != null) mCamera!!.parameters = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Binds the preview to the current holder before starting it. setPreviewDisplay can
            // throw IOException, which is caught and logged.
            if (mCamera != null) mCamera!!.setPreviewDisplay(mHolder)
            if (mCamera != null) mCamera!!.startPreview()
            if (mCamera != null) mCamera!!.cancelAutoFocus()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Both surface callbacks reopen the camera, so every size or format change of the surface
        // restarts the preview.
        CameraSetting(cameraPosition)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // No camera is opened while the holder has no Surface yet.
        if (mHolder!!.getSurface() == null) {
            return
        }
        CameraSetting(cameraPosition)
    }

    /**
     * The camera is not released here; release() in onDestroy does that.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }



    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first closes an open gift panel. Otherwise it needs two presses within 2 s: a press
        // at 0 s shows the toast, and a press at 1.5 s finishes the screen; a press at 2.5 s
        // instead shows the toast again and restarts the window.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (findViewById<View>(R.id.send_gift_ll).isShown) {
                    findViewById<View>(R.id.open_gift_iv).visibility = View.VISIBLE
                    findViewById<View>(R.id.agora_video_hang_up).visibility = View.VISIBLE
                    findViewById<View>(R.id.send_gift_ll).visibility = View.GONE
                    findViewById<View>(R.id.send_gift_ll).startAnimation(giftOutAnim)
                    return true
                }
                if (System.currentTimeMillis() - firstTime > 2000) {
                    firstTime = System.currentTimeMillis()
                    toastShow(resources.getString(R.string.two_exit))
                    return true
                } else {
                    AppManager.getAppManager().finishActivity(this)
                }
                return true
            }
            // The Home key branch finishes the screen and consumes the event.
            KeyEvent.KEYCODE_HOME -> {
                AppManager.getAppManager().finishActivity(this)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops and releases the camera, then removes this activity as the holder callback so later
     * surface events cannot reopen it. The surface references are dropped last.
     */
    private fun release() {
        try {
            if (mCamera != null) {
                mCamera!!.stopPreview()
                mCamera!!.release()
                mCamera = null
            }
            if (mHolder != null) {
                mHolder!!.removeCallback(this)
                mHolder = null
            }
            if (surfaceView != null) {
                surfaceView = null
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    /**
     * Adds a new player filling main_view with no video set up on it.
     */
    private fun initLocalVideo() {
        jzVideoAutoPlay = JzVideoAutoPlayer(this)
        jzVideoAutoPlay!!.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.main_view).addView(jzVideoAutoPlay)
    }

    /**
     * 0 means the camera is in the small container and the player in main_view; 1 means the two
     * are swapped.
     */
    private var mBigViewState = 0
    /**
     * 大小画面切换
     */
    private fun switchSmallOrBigLive() {
        // Swaps the camera and the player between the small and main containers. Each side gets a
        // new view: the new player is set up with videoUrl and started again, and each new
        // SurfaceView registers this activity as its holder callback, so the camera reopens into
        // it when its surface is created.
        runOnUiThread {
            LogUtil.d(TAG, "---mBigViewState--- ；$mBigViewState")
            if (mBigViewState == 0) {
                mBigViewState = 1
                if (findViewById<FrameLayout>(R.id.local_video_view_container).parent != null) {
                    (findViewById<FrameLayout>(R.id.local_video_view_container).parent as RelativeLayout).removeView(
                        surfaceView
                    )
                }
                if (findViewById<FrameLayout>(R.id.main_view).parent != null) {
                    (findViewById<FrameLayout>(R.id.main_view).parent as RelativeLayout).removeView(
                        jzVideoAutoPlay
                    )
                }
                //设置播放初始化信息
                jzVideoAutoPlay = JzVideoAutoPlayer(this@MatchVideoActivity)
                jzVideoAutoPlay!!.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                findViewById<FrameLayout>(R.id.local_video_view_container).addView(
                    jzVideoAutoPlay
                )

                jzVideoAutoPlay!!.setScreen(1)

                jzVideoAutoPlay!!.setUp(videoUrl, "")
                jzVideoAutoPlay!!.startVideo()


                surfaceView = SurfaceView(this@MatchVideoActivity)
                surfaceView!!.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                findViewById<FrameLayout>(R.id.main_view).addView(surfaceView)

                mHolder = (surfaceView as SurfaceView).getHolder()
                mHolder?.addCallback(this)
                mHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
            } else {
                mBigViewState = 0

                if (findViewById<FrameLayout>(R.id.local_video_view_container).parent != null) {
                    (findViewById<FrameLayout>(R.id.local_video_view_container).parent as RelativeLayout).removeView(
                        jzVideoAutoPlay
                    )
                    jzVideoAutoPlay = null
                }
                if (findViewById<FrameLayout>(R.id.main_view).parent != null) {
                    (findViewById<FrameLayout>(R.id.main_view).parent as RelativeLayout).removeView(
                        surfaceView
                    )
                    surfaceView = null
                }
                surfaceView = SurfaceView(this@MatchVideoActivity)
                surfaceView!!.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                findViewById<FrameLayout>(R.id.local_video_view_container).addView(surfaceView)

                mHolder = (surfaceView as SurfaceView).getHolder()
                mHolder?.addCallback(this)
                mHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

                //设置播放初始化信息
                jzVideoAutoPlay = JzVideoAutoPlayer(this@MatchVideoActivity)
                jzVideoAutoPlay!!.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                findViewById<FrameLayout>(R.id.main_view).addView(jzVideoAutoPlay)

                jzVideoAutoPlay!!.setScreen(1)
                jzVideoAutoPlay!!.setUp(videoUrl, "")
                jzVideoAutoPlay!!.startVideo()
            }
        }
    }

    companion object {
        /**
         * TAG is the key used to register the message listener and to filter messages in
         * ResWithData. The facing constants are local values (0 front, 1 back), the reverse of
         * Camera.CameraInfo's own values, so they must not be passed to Camera APIs.
         */
        const val TAG = "MatchVideoActivity"
        private const val CAMERA_FACING_BACK = 1
        private const val CAMERA_FACING_FRONT = 0
    }

}
