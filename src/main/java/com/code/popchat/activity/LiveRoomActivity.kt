/*
 * Hosts a live video room through LiveRtcEngineManager, configured by the intent extras role,
 * remoteUid, token and room_id. For role 1 the local preview renderer is created first and the
 * channel join is posted 500 ms later. Other roles join at once and create the renderer only when
 * onFirstRemoteVideoDecoded reports a remote frame. The renderer is a SurfaceView placed at index
 * 0 of mainView, below any other children. onDestroy cancels a pending join and leaves the channel
 * through RtcEngineManager.
 */
package com.code.popchat.activity

import android.os.Bundle
import android.os.Handler
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.code.agora.IRtcEngineEventCallBackHandler
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.service.LiveRtcEngineManager
import com.code.popchat.service.RtcEngineManager

import io.agora.rtc.RtcEngine

class LiveRoomActivity : AppCompatActivity(), IRtcEngineEventCallBackHandler {
    private var mainView: FrameLayout? = null
    private var showView: SurfaceView? = null
    private var roleStatus  = 0  //观众或者主播
    private var remoteUid = 0
    private var token = ""
    private var roomId:String? = null
    /**
     * Created on the main thread, so delayed work runs on the main looper; it is kept as a field
     * so that onDestroy can cancel it.
     */
    private val joinHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room)

        mainView = findViewById(R.id.mainView)
        roleStatus = intent.getIntExtra("role",0)
        remoteUid = intent.getIntExtra("remoteUid",0)

        // The token extra is required: if it is missing, the non-null assertion throws during
        // onCreate.
        token = intent.getStringExtra("token")!!

        roomId = intent.getStringExtra("room_id")

        LiveRtcEngineManager.getInstance().createLiveRoom(roleStatus)
        LiveRtcEngineManager.getInstance().setIRtcEngineEventCallBackHandler(this)

        // Role 1 shows its own preview and joins straight away. Other roles join to receive, and
        // show the view at the first decoded remote frame.
        if(roleStatus == 1){
            showView(roleStatus)
        } else {
            LiveRtcEngineManager.getInstance().userJoinChannel(token,roomId,SPUserUtils.getInstance().uid)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first stops a posted join from running after the activity has gone and the
        // channel has been left.
        joinHandler.removeCallbacksAndMessages(null)
        RtcEngineManager.getRtcEngineManager().rtcEngine?.leaveChannel()
    }

    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {

    }

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        LogUtil.e("======remote_join" ,uid.toString() )
        runOnUiThread {
            // The null check keeps a single renderer even if the callback fires again, for example
            // for another remote user.
            if (showView == null) showView(roleStatus)
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {

    }

    /**
     * The parameter shadows the field of the same name. Role 2 binds the view to remoteUid, and
     * any role other than 1 or 2 gets a view added with nothing bound to it.
     */
    private fun showView(roleStatus:Int){
        showView = RtcEngine.CreateRendererView(this)
        when(roleStatus){
            1 ->{
                LiveRtcEngineManager.getInstance().previewLocal(showView,SPUserUtils.getInstance().uid)
            }
            2 ->{
                LiveRtcEngineManager.getInstance().previewBroadcaster(showView,remoteUid)
            }
        }
        mainView!!.addView(showView,0,FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // For role 1, the channel join runs 500 ms after the renderer is attached, on the main
        // looper.
        if (roleStatus == 1) {
            joinHandler.postDelayed({
                LiveRtcEngineManager.getInstance().userJoinChannel(token,roomId,SPUserUtils.getInstance().uid)
            },500)
        }
    }
}
