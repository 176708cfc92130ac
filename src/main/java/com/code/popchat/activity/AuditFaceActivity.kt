/*
 * Runs a face check against a reference image. The local camera preview from the shared RTC engine
 * is shown, and face-position callbacks start a one-second countdown that, once a face has stayed
 * in view for about three seconds, grabs a frame with PixelCopy. The frame is written to the cache
 * dir, copied to the download dir and added to the gallery, then passed to FaceCompareUtils for a
 * sex check and a comparison with the "compare" image. The outcome leaves as activity result 1, 2
 * or 3. isIndex, seeTime and the timer fields are touched from both the UI thread and the timer
 * thread, and onDestroy undoes the preview setup.
 */
package com.code.popchat.activity

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.code.library.MyConfig
import com.code.library.utils.DialogUtils
import com.code.library.utils.FileUtil
import com.code.library.utils.LogUtil
import com.code.library.utils.TimeUtils
import com.code.popchat.FacePositionListener
import com.code.popchat.R
import com.code.popchat.applicatioin.Iapplication
import com.code.popchat.base.BaseActivity
import com.code.popchat.utils.msgutils.FaceCompareUtils
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AuditFaceActivity : BaseActivity() {

    companion object {
        const val TAG = "AuditFaceActivity"
    }

    /**
     * Renderer surface created in showSmallLive; it is both the preview target and the view whose
     * pixels usePixelCopy copies.
     */
    private var mLocalView: SurfaceView? = null
    private var mRtcEngine: RtcEngine? = null

    private var seeTimer: Timer? = null
    private var seeTimerTask: TimerTask? = null
    /**
     * True while a face is tracked and the countdown runs; it keeps each haveFace callback from
     * restarting the timer.
     */
    private var isIndex = false
    /**
     * Path of the reference image taken from the "compare" extra.
     */
    private var compareImg = ""
    /**
     * Path of the download-dir copy of the captured frame, set in saveBitmap.
     */
    private var cameraImg = ""

    /**
     * Ticks left before capture; the timer lowers it once per second and destroySeeTimer resets it
     * to 3.
     */
    private var seeTime = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_face)

        immersive()
        // The caller must pass the "compare" extra; if it is missing, this cast throws and the
        // activity fails to start.
        compareImg = intent.getStringExtra("compare") as String

        mRtcEngine = Iapplication.getInstance().rtcEngineManager.rtcEngine

        // The comparison helper is set up before any capture can call detectFaces or
        // compareTwoFaces.
        FaceCompareUtils.initCompare()

        showSmallLive()


        findViewById<ImageView>(R.id.back_iv)
            .setOnClickListener {
                finish()
            }
    }

    /**
     * Makes the status bar transparent and lets the layout extend under it, so the preview can
     * fill the screen.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun immersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            var option =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or option
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun showSmallLive() {
        LogUtil.d(TAG, "showSmallLive is start isFinishing:$isFinishing")
        // Skips setup if the activity is already closing, so no view or listener is attached to a
        // closing window.
        if (isFinishing) return
        mLocalView =
            RtcEngine.CreateRendererView(Iapplication.getInstance() as Context)
        // Puts this surface in the media-overlay layer, above other SurfaceViews, so the preview
        // shows in the layout.
        mLocalView?.setZOrderMediaOverlay(true)
        findViewById<FrameLayout>(R.id.main_view).addView(mLocalView)
        Iapplication.getInstance()
            .rtcEngineManager
            .rtcEngine
            .enableLocalVideo(true)
        Iapplication.getInstance()
            .rtcEngineManager
            .preview(true, mLocalView, 0)

        mRtcEngine?.enableFaceDetection(true)
        Iapplication.getInstance()
            .rtcEngineManager
            .setFacePositionListener(object : FacePositionListener {
                override fun haveFace(agoraFacePositionInfo: IRtcEngineEventHandler.AgoraFacePositionInfo) {
                    runOnUiThread {
                        val height: Int = agoraFacePositionInfo.height
                        val width: Int = agoraFacePositionInfo.width
                        val distance: Int = agoraFacePositionInfo.distance
                        val x = agoraFacePositionInfo.x
                        val y = agoraFacePositionInfo.y
                        LogUtil.d(
                            TAG,
                            "haveFace x:$x y:$y height:$height width:$width distance:$distance"
                        )
                        // A positive x counts as a face in view; the first such callback starts
                        // the countdown and later ones only keep the hint hidden. An x of 0 or
                        // less is handled like noFace.
                        if (x > 0) {
                            findViewById<TextView>(R.id.check_tv).visibility = View.GONE
                            if (!isIndex) {
                                isIndex = true
                                startSeeTimer()
                            }

                        } else {
                            isIndex = false
                            findViewById<TextView>(R.id.check_tv).visibility = View.VISIBLE
                            destroySeeTimer()
                        }
                    }


                }

                // Losing the face cancels the countdown and resets it to 3, so a capture needs
                // about three uninterrupted seconds of face.
                override fun noFace() {
                    runOnUiThread {
                        isIndex = false
                        findViewById<TextView>(R.id.check_tv).visibility = View.VISIBLE
                        destroySeeTimer()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown mirrors showSmallLive: the countdown stops first so no capture fires after
        // destroy, then local video, preview and the face listener are turned off.
        destroySeeTimer()
        Iapplication.getInstance()
            .rtcEngineManager
            .rtcEngine
            .enableLocalVideo(false)
        Iapplication.getInstance()
            .rtcEngineManager
            .preview(false, mLocalView, 0)
        Iapplication.getInstance()
            .rtcEngineManager
            .removeFacePositionListener()

    }

    /**
     * Copies the SurfaceView's current pixels into a bitmap of the view's size. The result arrives
     * on a short-lived HandlerThread that quits once the copy finishes. The callback gets null on
     * a failed copy or an IllegalArgumentException, and before Android N no copy is made and the
     * callback is not called.
     */
    private fun usePixelCopy(videoView: SurfaceView, callback: (Bitmap?) -> Unit) {
        val bitmap: Bitmap = Bitmap.createBitmap(
            videoView.width,
            videoView.height,
            Bitmap.Config.ARGB_8888
        )
        val handlerThread = HandlerThread("PixelCopier")
        handlerThread.start()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PixelCopy.request(
                    videoView, bitmap,
                    PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                        if (copyResult == PixelCopy.SUCCESS) {
                            callback(bitmap)
                        } else {
                            callback(null)
                        }
                        handlerThread.quitSafely()
                    },
                    Handler(handlerThread.looper)
                )
            } else {
                handlerThread.quitSafely()
            }
        } catch (e: IllegalArgumentException) {
            handlerThread.quitSafely()
            // PixelCopy may throw IllegalArgumentException, make sure to handle it
            callback(null)
            e.printStackTrace()
        }
    }

    /**
     * Shows a loading dialog, with one minute passed to setmDelayTime, then copies the preview. A
     * good frame goes to saveBitmap; a failed one clears isIndex so the next detected face starts
     * a new countdown, and closes the dialog. It is called from the timer task, so the failure
     * path posts its UI work with runOnUiThread.
     */
    fun cutFace() {
        //人脸检测
        DialogUtils.getInstence().setmDelayTime(60 * 1000)
        DialogUtils.getInstence().showDialog(this, "")
        mLocalView?.let { it ->
            usePixelCopy(it) { bitmap ->
                if (null != bitmap) {
                    saveBitmap(bitmap)
                } else {
                    runOnUiThread {
                        isIndex = false
                        DialogUtils.getInstence().dismiss()
                    }
                }
            }


        }
    }

    /**
     * Runs on the PixelCopy handler thread. It writes the frame to the cache dir under a name from
     * TimeUtils.getCurrentTime(), copies it to the download dir, adds it to the gallery and
     * finishes with a result: 1 when detectFaces returns "Female" and the faces match, 2 for
     * "Female" without a match, 3 for any other detectFaces value. If the write throws, it returns
     * without setting a result or finishing.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        Thread(Runnable {
            try {
                Thread.sleep(5 * 1000);
            } catch (e: InterruptedException) {
                e.printStackTrace();
            }
        }).start()
        val catchPath: String = MyConfig.BAT_CACHE_DIR
        val filesPath = File(catchPath)
        // mkdir creates only the last path element, so the parent directory must already exist.
        if (!filesPath.exists()) {
            filesPath.mkdir()
        }
        val filename = TimeUtils.getCurrentTime().toString() + ".png"
        val file = File(filesPath, filename)
        try {
            val out = FileOutputStream(file)
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            } finally {
                out.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        if (file.exists()) {
            checkDownLoadPath()
            val dfile = File(MyConfig.BAT_DOWNLOAD_DIR + file.name)
            // An existing copy with the same name is kept, not overwritten.
            if (!dfile.exists()) {
                FileUtil.getInstance().fileCopy_channel(file.path, dfile.path)
            }
            LogUtil.d(TAG, "file exists localPath:" + file.path + " and file name is: " + file.name + " dfile path:" + dfile.path)
            refreshAlbum(dfile)
            cameraImg = dfile.path

            var sex = FaceCompareUtils.detectFaces(cameraImg)
            if (sex == "Female") {
                var isCompare = FaceCompareUtils.compareTwoFaces(cameraImg, compareImg)
                if (isCompare) {
                    setResult(1)
                    finish()
                } else {
                    setResult(2)
                    finish()
                }
            } else {
                setResult(3)
                finish()
            }
        }
    }

    /**
     * Creates the download directory if it is absent; as with the cache dir, only one level is
     * created.
     */
    private fun checkDownLoadPath() {
        //检测文件更路径是否存在
        val filePath = File(MyConfig.BAT_DOWNLOAD_DIR)
        if (!filePath.exists()) {
            filePath.mkdir()
        }
    }

    /**
     * Adds the copy to the gallery. From Android Q on, it decodes the file and inserts a new
     * MediaStore entry through saveImageToGallery2, skipping files that fail to decode. Earlier
     * versions use insertImage, then a media-scanner broadcast for the file path.
     */
    private fun refreshAlbum(file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            if (bitmap != null) {
                saveImageToGallery2(this, bitmap)
            }
        } else {
            try {
                LogUtil.d(TAG, "refreshAlbum is start file:$file")
                MediaStore.Images.Media.insertImage(contentResolver, file.absolutePath, file.name, null)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // 最后通知图库更新
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))
        }
    }

    /**
     * Inserts a PNG into MediaStore under Pictures/sporthorn with a name built from the current
     * time as yyyyMMdd_HHmmss. On Q and later the row is marked pending while bytes are written,
     * so other apps do not see a partial image; the pending flag and expiry are cleared after a
     * successful write.
     */
    private fun saveImageToGallery2(context: Context, image: Bitmap) {
        LogUtil.d(TAG, "saveImageToGallery2 is start")
        val timestamp = System.currentTimeMillis()
        val date = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date(timestamp))
        val fileName = String.format("sporthorn_%s.png", date)
        val values = ContentValues()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "sporthorn")
        }
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // MediaStore date columns are in seconds, hence the division of the millisecond timestamp.
        values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATE_EXPIRES, timestamp / 1000)
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        try {
            resolver.openOutputStream(uri!!).use { stream ->
                if (!image.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw IOException("Failed to compress")
                }
            }
            // Only the changed columns should go into the update, so the map is emptied first.
            values.clear()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                values.putNull(MediaStore.MediaColumns.DATE_EXPIRES)
            }
            resolver.update(uri, values, null, null)
        } catch (e: IOException) {
            // write failures are ignored; the entry stays pending
        }
    }

    /**
     * Builds a new Timer and task each time because a cancelled TimerTask cannot be scheduled
     * again. With seeTime at 3 and a tick every second from time 0, the ticks see 3, 2 and 1, then
     * 0 at about three seconds, when the timer is torn down and cutFace runs on the timer thread.
     */
    private fun initSeeTimer() {
        LogUtil.d(TAG, "initSeeTimer")
        seeTimerTask = object : TimerTask() {
            override fun run() {
                LogUtil.d(TAG, "seeTime:$seeTime")
                if (seeTime == 0) {
                    destroySeeTimer()
                    cutFace()
                } else {
                    seeTime--
                }
            }
        }
        seeTimer = Timer()
    }

    /**
     * Synchronized because both the UI thread (face callbacks, onDestroy) and the timer thread
     * call it. Resetting seeTime here makes every restart count from 3 again.
     */
    @Synchronized
    fun destroySeeTimer() {
        LogUtil.d(TAG, "destroySeeTimer")
        seeTime = 3
        if (seeTimer != null) {
            seeTimer!!.cancel()
            seeTimer = null
        }
        if (seeTimerTask != null) {
            seeTimerTask!!.cancel()
            seeTimerTask = null
        }
    }

    /**
     * Cancels any running countdown first so at most one timer is active, then schedules the new
     * task with no initial delay and a one-second period.
     */
    fun startSeeTimer() {
        LogUtil.d(TAG, "startSeeTimer")
        destroySeeTimer()
        initSeeTimer()
        seeTimer!!.schedule(seeTimerTask, 0L, 1000L)
    }
}
