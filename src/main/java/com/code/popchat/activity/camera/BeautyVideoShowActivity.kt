/*
 * Plays a local video in a loop with a seek bar, and in publish mode also compresses it and
 * uploads it as a story. The intent extras choose the mode. View-only mode shows a delete button
 * for the user's own story, and publish mode shows the publish button. Compression runs on a pool
 * thread and posts message 0 to handlerUpload. The upload starts only once compression has
 * finished and the user has tapped publish, whichever comes second. A successful storage upload
 * sends addCover over TCP, and the MsgService reply then shows the success screen.
 */
package com.code.popchat.activity.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import batprotobuf.Modstage
import batprotobuf.UsersMid

import com.code.library.MyConfig
import com.code.library.encryption.ShaEncryUtils
import com.code.library.silicompressorr.FileUtils
import com.code.library.silicompressorr.SiliCompressor
import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.FileUtil
import com.code.library.utils.LogUtil
import com.code.library.utils.S3OSSHelper
import com.code.library.utils.ThreadPoolUtil
import com.code.popchat.R
import com.code.popchat.activity.setting.UploadCoverSuccessActivity
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.base.MvpActivity
import com.code.popchat.service.MsgService
import com.code.popchat.service.RtcEngineManager
import com.code.popchat.utils.ImmersionUtils
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.UiChangeControlUtils
import com.code.popchat.utils.UserUtils
import com.code.popchat.view.dialog.HaloGeneralTipsDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_beauty_video_show.*

import java.io.File

class BeautyVideoShowActivity : MvpActivity(), S3OSSHelper.IOSSFileRquest,
    DialogUtils.IDialogTimeOut, MsgService.ResDataListener {
    companion object {
        const val TAG = "BeautyVideoShowActivity"
    }

    /**
     * Story id used for deleting; taken from the "id" extra in view mode (default 0), or from the
     * add-cover reply after publishing.
     */
    private var storyId: Int = 0
    /**
     * Set to 1 when an upload starts.
     */
    private var type = 0
    private var urlPath = ""
    private var onlyShow = false
    private var isMy = true
    /**
     * True once publish is tapped, so that a compression finishing later starts the upload on its
     * own.
     */
    private var isClickSend = false
    /**
     * Blocks a second upload while one is in flight; only oss_error clears it.
     */
    private var isUploading = false
    /**
     * Stays empty until background compression returns a path, and uploadVideo treats empty as not
     * ready.
     */
    private var compressPath = ""
    private var storyUrl=""
    private val handler: Handler = Handler()
    /**
     * Syncs the seek bar with playback every 100 ms. It reschedules itself even while paused,
     * until onDestroy removes it.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (beauty_video_view.isPlaying) {
                seekBar.max = beauty_video_view.duration
                val current = beauty_video_view.currentPosition
                seekBar.progress = current
            }
            handler.postDelayed(this, 100)
        }
    }

    /**
     * Bound to the main looper so uploadVideo and its UI work run on the main thread although
     * compression finishes on a pool thread.
     */
    private val handlerUpload = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == 0) {
                    if (isClickSend) {
                        uploadVideo()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // 开启硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.activity_beauty_video_show)
        ImmersionUtils.immersive(this)
        MsgService.setDataListener(this, TAG)
        DialogUtils.getInstence().setDialogTimeOutListener(this)
        // The "urlPath" extra is required; the !! throws if it is missing.
        urlPath = intent.getStringExtra("urlPath")!!
        onlyShow = intent.getBooleanExtra("only_show", false)
        isMy = intent.getBooleanExtra("isMy", true)
        if (onlyShow) {
            storyId = intent.getIntExtra("id", 0)
            publish_tv.visibility = View.GONE
            // Only the owner's story gets the delete button; another user's story shows neither
            // button.
            if (isMy) {
                delete_video.visibility = View.VISIBLE
                videoCall.visibility = View.GONE
            } else {
                delete_video.visibility = View.GONE
                videoCall.visibility = View.GONE
            }
            startVideo(urlPath)
        } else {
            videoCall.visibility = View.GONE
            delete_video.visibility = View.GONE
            publish_tv.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(urlPath)) {
                startVideo(urlPath)
                // Compression runs off the main thread while the original file already plays; the
                // result reaches the main thread only through message 0.
                ThreadPoolUtil.execute {
                    compressPath = SiliCompressor.with(Iapplication.getInstance().applicationContext).compressVideo(
                        FileUtils.getUri(
                            File(urlPath)
                        ), MyConfig.BAT_CACHE_DIR, 720, 1280, 1200000
                    )
                    LogUtil.d(TAG, "--compressPath---:$compressPath")
                    val message = Message()
                    message.what = 0
                    message.obj = compressPath
                    handlerUpload.sendMessage(message)
                }
            }
        }

        back_iv.setOnClickListener {
            // In publish mode the recording has not been published, so the local file is removed
            // before closing.
            if (!onlyShow) {
                FileUtil.getInstance().deleteFile(File(urlPath))
            }
            AppManager.getAppManager().finishActivity()
        }

        publish_tv.setOnClickListener {
            DialogUtils.getInstence().showDialog(this, "")
            isClickSend = true
            // If compression is still running the dialog closes at once, but isClickSend stays
            // true, so message 0 starts the upload later.
            if (compressPath.isNotEmpty()) {
                uploadVideo()
            } else {
                DialogUtils.getInstence().dismiss()
            }
        }

        delete_video.setOnClickListener {
            showDeleteTips()
        }

        LogUtil.d(TAG, Gson().toJson(UserUtils.getUtils().getUserInfo()))
        videoCall.setOnClickListener {
            // Name, avatar and user type come from whichever profile type is stored; a mod_detail
            // profile always passes user type 3.
            if (UserUtils.getUtils().getUserInfo() != null) {
                if (UserUtils.getUtils().getUserInfo() is UsersMid.userCore) {
                    val data: UsersMid.userCore = UserUtils.getUtils().getUserInfo() as UsersMid.userCore
                    RtcEngineManager.getRtcEngineManager().setContext(this)
                    LogUtil.d(TAG, "startCall uid:")
                    RtcEngineManager.getRtcEngineManager()
                        .startCallVideo(
                            storyId,
                            data.getNickName(),
                            data.getAvatar(),
                            data.getUserType(),
                            0,
                            null,
                            true,
                            UserUtils.getUtils().getcCover_type(),
                            UserUtils.getUtils().getcCover_url()
                        )
                } else if (UserUtils.getUtils().getUserInfo() is Modstage.mod_detail) {
                    val data: Modstage.mod_detail = UserUtils.getUtils().getUserInfo() as Modstage.mod_detail

                    RtcEngineManager.getRtcEngineManager()
                        .startCallVideo(
                            storyId,
                            data.m.name,
                            data.m.avatar,
                            3,
                            0,
                            null,
                            true,
                            UserUtils.getUtils().getcCover_type(),
                            UserUtils.getUtils().getcCover_url()
                        )
                }
            } else {
                LogUtil.e(TAG, "userinfo is null")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key discards the unpublished recording, the same as back_iv.
            if (!onlyShow) {
                FileUtil.getInstance().deleteFile(File(urlPath))
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun startVideo(urlPath: String) {
        LogUtil.d(TAG, "startVideo urlPath:" + urlPath)
        beauty_video_view.setVideoPath(urlPath)
        handler.postDelayed(runnable, 0)
        beauty_video_view.start()
        // Restarting on completion makes playback loop until the screen closes.
        beauty_video_view.setOnCompletionListener {
            // 播放完成后重新播放
            beauty_video_view.start()
        }
        // Returning true marks the error as handled, so playback simply stops.
        beauty_video_view.setOnErrorListener { _, _, _ ->
            beauty_video_view.stopPlayback()
            true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
        DialogUtils.getInstence().removeDialogTimeOutListener()
        // Stops the seek bar loop so it no longer touches views after destroy.
        handler.removeCallbacks(runnable)
        // Drops a pending compression result so it cannot start an upload after the screen is
        // gone.
        handlerUpload.removeMessages(0)
        isClickSend = false
    }

    //上传
    private fun uploadVideo() {
        LogUtil.d(TAG, "uploadVideo is start urlPath:" + urlPath)
        // Returns with nothing done until compression has a path, and while an upload is running.
        if (compressPath.isEmpty() || isUploading) {
            return
        }
        type = 1
        LogUtil.d(TAG, "--upload--compressPath:" + urlPath)
        // The listener is set before each upload and removed in both result callbacks.
        S3OSSHelper.getInstance().setFileRquestLisener(this)
        val compressFile = File(compressPath)
        // The limit is 1024 * 30 * 1000 = 30,720,000 bytes; a larger file shows a toast and
        // returns with isUploading still false.
        if (compressFile.length() > (1024 * 30 * 1000L)) {
            ToastShow(resources.getString(R.string.file_tobig))
            return
        }
        if (compressFile.exists()) {
            // The hash input is path + lastModified + length, so the same unchanged file always
            // yields the same object key, "story/<hash>.<extension>".
            var sha1 =
                ShaEncryUtils.shaEncry(
                    compressPath.plus(compressFile.lastModified()).plus(compressFile.length()),
                    "SHA-1"
                )
            sha1 = sha1.replace(".", "")
            sha1 = sha1.replace("_", "")
            // Set just before the transfer starts, so a size or existence failure leaves retry
            // possible.
            isUploading = true
            S3OSSHelper.getInstance().uploadWithTransferUtility(
                Iapplication.getInstance().getOssClient(), compressPath, 3,
                "story/".plus(sha1).plus(".").plus(compressFile.extension), false
            )
        } else {
            ToastShow("upload fail!try again")
        }
    }

    override fun oss_success(
        doubleImage: Boolean,
        key: String?,
        type: Int
    ) {
        LogUtil.d(TAG, "oss_success key:$key type:$type")
        // The loading dialog stays open here; ResWithData closes it when the add-cover reply
        // arrives.
        S3OSSHelper.getInstance().removeLisener()
        if (type == 1) {
            // The key is kept as storyUrl so the update listener receives it once the server
            // returns the story id.
            storyUrl=key!!
            TcpRequestHelper.getInstance().addCover(2,key)
        }

    }

    override fun oss_error(upload: Boolean, error_code: Int, error_msg: String?) {
        S3OSSHelper.getInstance().removeLisener()
        LogUtil.d(
            TAG,
            "oss_error upload:" + upload + " error_code:" + error_code + " error_msg:" + error_msg
        )
        // State and UI are reset on the main thread so the user can tap publish again.
        runOnUiThread {
            isUploading = false
            DialogUtils.getInstence().dismiss()
            ToastShow("upload fail!try again")
        }
    }

    override fun dialogTimeOut() {
        DialogUtils.getInstence().dismiss()
    }

    /**
     * Every reply closes the loading dialog, even for states not handled below.
     */
    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread{
            DialogUtils.getInstence().dismiss()
            // The add-cover reply closes the camera screen and stores the new id so delete works
            // here. It swaps publish for delete and opens the success screen with request code
            // 1568.
            if (state == "a8000025") {
                val result=data as UsersMid.AddCoverRes
                AppManager.getAppManager().finishActivity(BeautyCameraActivity::class.java)
                storyId=result.id
                delete_video.visibility=View.VISIBLE
                publish_tv.visibility = View.GONE
                UiChangeControlUtils.getUpdateStoryListener()?.updateSuccess(storyId,storyUrl)
                val intent=Intent(this,UploadCoverSuccessActivity::class.java)
                intent.putExtra("type",2)
                AppManager.getAppManager().simpleStartActivityForResult(
                    this,
                    intent,
                    1568
                )
            } else if (state == "a8000021") {
                // Any reply with this state closes the screen.
                AppManager.getAppManager().finishActivity()
            }
        }
    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen when the success screen started with request code 1568 returns,
        // whatever its result code.
        if (requestCode==1568){
            AppManager.getAppManager().finishActivity(this)
        }
    }

    private fun showDeleteTips() {
        val dialog = HaloGeneralTipsDialog(this)
        dialog.isCancelShow(true)
        dialog.setContent(resources.getString(R.string.delete_story_messenger))
        dialog.setTitle(resources.getString(R.string.delete_story_title))
        dialog.show()
        // Confirming sends deleteCover for storyId; the screen closes when MsgService delivers the
        // "a8000021" reply.
        dialog.setChoosesListener {
            TcpRequestHelper.getInstance().deleteCover(storyId)
        }
    }

}
