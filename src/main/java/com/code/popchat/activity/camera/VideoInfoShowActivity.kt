/*
 * Shows one person's profile video full screen, with their name, avatar and age, a button to start
 * a video call and a tap target that opens their profile. onCreate reads the person's data from
 * the intent extras, wires the clicks and hands the video URL to downloadFile. downloadFile plays
 * a cached local copy at once, or starts or joins a download and records pendingVideoKey. When the
 * download finishes, oss_success hops to the UI thread and plays the file. startVideo loops the
 * same file in two views and drives the seek bar, onStop halts them, onRestart replays
 * videoPathCall, and onDestroy stops polling and drops the download listener.
 */
package com.code.popchat.activity.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.S3CommonHelper
import com.code.library.utils.S3OSSHelper
import com.code.library.utils.SPUserUtils
import com.code.library.utils.TimeUtils
import com.code.popchat.R
import com.code.popchat.activity.ContactInfoActivity
import com.code.popchat.activity.ModelDetailActivity
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.base.MvpActivity
import com.code.popchat.service.RtcEngineManager
import com.code.popchat.utils.UserNameUtils
import kotlinx.android.synthetic.main.activity_video_info_show.*
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class VideoInfoShowActivity : MvpActivity(), S3OSSHelper.IOSSFileRquest {

    private var modelUid = 0
    private var modelName = ""
    private var modelAvatar = ""
    private var status = 0
    /**
     * Holds either an age in years (0 to 100) or some other value that onCreate converts with
     * TimeUtils.getAge.
     */
    private var age = 0L
    private var userType = 0
    private var videoPathCall = ""
    /**
     * Non-empty only while a download is awaited: it holds the "<key>.mp4" name to look up once
     * oss_success fires, and it is cleared when that file plays.
     */
    private var pendingVideoKey = ""
    /**
     * Set on the first tap of the call button and never reset here, so each instance of this
     * screen starts at most one call.
     */
    private var isClick = false

    private val handler = Handler()
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // 更新进度条
            if (beauty_video_view.isPlaying) {
                seekBar.max = beauty_video_view.duration
                val currentProcess: Int = beauty_video_view.currentPosition
                seekBar.progress = currentProcess
            }
            // Reposts itself every 100 ms whether or not the video is playing; only onDestroy's
            // removeCallbacks ends the chain.
            handler.postDelayed(this, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
        val wl = window
        wl.setFlags(flag, flag)
        wl.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_video_info_show)
        val videoUrl = intent.getStringExtra("video_url")
        modelUid = intent.getIntExtra("uid", 0)
        // The "name" and "avatar" extras are required: if either is missing, the !! throws a
        // NullPointerException.
        modelName = intent.getStringExtra("name")!!
        modelAvatar = intent.getStringExtra("avatar")!!
        status = intent.getIntExtra("status", 1)
        age = intent.getLongExtra("age", 0L)
        userType = intent.getIntExtra("userType", 0)
        animationGame()
        back_iv.setOnClickListener {
            AppManager.getAppManager().finishActivity(this)
        }
        call_video.setOnClickListener {
            if (!isClick) {
                RtcEngineManager.getRtcEngineManager().setContext(this)
                LogUtil.d(TAG, "startCall uid:")
                // videoPathCall is the local file path once a copy is on disk, but still the
                // object key while a download is pending.
                RtcEngineManager.getRtcEngineManager().startCallVideo(
                    modelUid,
                    modelName,
                    modelAvatar,
                    3,
                    0,
                    "",
                    true,
                    2,
                    videoPathCall
                )
                isClick = true
            }
        }
        user_info_ll.setOnClickListener {
            // userType 3 opens ModelDetailActivity keyed by "modelUid". Any other type opens
            // ContactInfoActivity keyed by "fid", with the status and with sending messages
            // hidden. A uid of 0 does nothing.
            if (userType == 3) {
                if (modelUid != 0) {
                    val intent = Intent(this, ModelDetailActivity::class.java)
                    intent.putExtra("modelUid", modelUid)
                    AppManager.getAppManager().simpleStartActivity(this, intent)
                }
            } else {
                if (modelUid != 0) {
                    val intent = Intent(this, ContactInfoActivity::class.java)
                    intent.putExtra("fid", modelUid)
                    intent.putExtra("status", status)
                    intent.putExtra("isShowSendMsg", false)
                    AppManager.getAppManager().simpleStartActivity(this, intent)
                }
            }
        }
        tv_user_name.text = "$modelName，"
        UserNameUtils.getInstance().showAvatar(
            user_avatar_iv, modelAvatar, modelName,
            SPUserUtils.getInstance().gender, this
        )
        // For example, an age of 25 is shown as "25", while 101 or -1 falls outside the range and
        // is passed to TimeUtils.getAge.
        if (age <= 100 && age >= 0) {
            tv_user_age.text = age.toString()
        } else {
            tv_user_age.text = TimeUtils.getAge(this.age)
        }
        downloadFile(videoUrl!!)
    }

    override fun onRestart() {
        // Playback was stopped in onStop, so coming back replays the last known path or key from
        // the start.
        startVideo(videoPathCall)
        super.onRestart()
    }

    private fun startVideo(path: String) {
        //适应视频屏幕的大小
        getVideoWH()
        beauty_video_view.setVideoPath(path)
        bg_cv.setVideoPath(path)
        handler.postDelayed(runnable, 0)
        beauty_video_view.start()
        bg_cv.start()
        // Restarting on completion makes both views loop the video endlessly.
        beauty_video_view.setOnCompletionListener {
            beauty_video_view.start()
        }

        bg_cv.setOnCompletionListener {
            bg_cv.start()
        }

        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call the completion listener, which would otherwise restart playback.
        beauty_video_view.setOnErrorListener { _, _, _ ->
            beauty_video_view.stopPlayback()
            true
        }
        bg_cv.setOnErrorListener { _, _, _ ->
            bg_cv.stopPlayback()
            true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
        S3OSSHelper.getInstance().removeLisener()
    }

    override fun oss_success(doubleImage: Boolean, key: String?, type: Int) {
        LogUtil.d(TAG, "downloadFile::oss_success::key:$key")
        S3OSSHelper.getInstance().removeLisener()
        // The callback's key argument is not used; the file is found through pendingVideoKey, and
        // the lookup and playback run on the UI thread.
        runOnUiThread { playDownloadedVideo() }
    }

    private fun playDownloadedVideo() {
        // Returns early if there is nothing pending or the activity is already destroyed, so no
        // views are touched after teardown.
        if (pendingVideoKey.isEmpty() || isDestroyed) return
        val file: File? = S3CommonHelper.getInstance().findLocalMediaFileByUrl(pendingVideoKey, 1, TAG)
        // If the file is not found, pendingVideoKey is kept and nothing plays.
        if (file != null && file.exists()) {
            pendingVideoKey = ""
            videoPathCall = file.path
            startVideo(file.path)
        }
    }

    override fun oss_error(upload: Boolean, error_code: Int, error_msg: String?) {
        LogUtil.d(
            TAG,
            "downloadFile::oss_error::upload:$upload error_code:$error_code error_msg:$error_msg"
        )
        // On failure nothing plays, and videoPathCall stays the object key set in downloadFile.
        S3OSSHelper.getInstance().removeLisener()
    }

    private fun downloadFile(urlPath: String) {
        LogUtil.d(TAG, "downloadFile is start urlPath:$urlPath")
        // The listener is registered before any download starts, so the result callback cannot
        // arrive first.
        S3OSSHelper.getInstance().setFileRquestLisener(this)
        val key = S3OSSHelper.getInstance().getOssUrl(
            Iapplication.getInstance().ossClient,
            urlPath,
            "bat-cover"
        )
        // With a "default" key nothing plays or downloads, videoPathCall stays empty and the
        // listener stays attached until onDestroy.
        if (key == "default") {
            return
        }
        // For example, the key "abc" becomes "abc.mp4", used both for the local cache lookup and
        // as the download key.
        val urlPathKey = "$key.mp4"
        val file: File? = S3CommonHelper.getInstance().findLocalMediaFileByUrl(
            urlPathKey,
            1,
            TAG
        )
        if (file!!.exists()) {
            val imgPath = file.path
            LogUtil.d(
                TAG,
                "downloadFile::showView::local file is exist path is: $imgPath"
            )
            startVideo(imgPath)
            videoPathCall = imgPath
        } else {
            LogUtil.d(TAG, "downloadFile::showView::to download")
            val mDownloadList: ConcurrentHashMap<String, Long> =
                Iapplication.getInstance().downLoadList
            // downLoadList is shared across the whole app; if an entry for this name already
            // exists, no second download starts and this screen only waits for oss_success.
            if (!mDownloadList.containsKey(urlPathKey)) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(
                    Iapplication.getInstance().ossClient,
                    urlPathKey, mDownloadList, 1, "bat-cover"
                )
            } else {
                LogUtil.d(TAG, "downloadFile::showView::load video download cancel by task is exist")
            }
            // Until the download ends, the object's URL stands in: the views stream it on a return
            // to the screen and the call takes it as it is. oss_success then plays the local file.
            videoPathCall = key
            pendingVideoKey = urlPathKey
        }
    }

    override fun onStop() {
        // The polling runnable keeps running, but since isPlaying is false the seek bar stops
        // updating until startVideo runs again.
        beauty_video_view.stopPlayback()
        bg_cv.stopPlayback()
        super.onStop()
    }

    /**
     * 设置视频大小为 720x1280
     */
    private fun getVideoWH() {
        // Fixes the view at 720x1280 whatever the actual size of the video.
        beauty_video_view.setWH(720, 1280)
    }

    private fun animationGame() {
    }

    companion object {
        const val TAG = "VideoInfoShowActivity"
    }
}
