/*
 * Full-screen camera that records a short video through the gl_camera view, with a beauty effect
 * and a camera switch. Tapping start_record hides the extra controls and runs a 3-second countdown
 * on readyTimer. When the countdown ends, recording starts and pgTimer fills record_pb up to 1000
 * in 10 ms steps, which is about 10 seconds. Recording stops when the bar is full or when the bar
 * is tapped. startRecord flips mRecordingEnabled, so start and stop calls have to alternate. When
 * recording finishes, the listener set in setRecord opens a preview for clips of 2 seconds or
 * more, and deletes shorter clips. Both timers post their work to the UI thread, and onDestroy
 * cancels them.
 */
package com.code.popchat.activity.camera

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.atech.glcamera.utils.FilterFactory.FilterType
import com.code.library.MyConfig
import com.code.library.utils.AppManager
import com.code.library.utils.FileUtil
import com.code.library.utils.LogUtil
import com.code.popchat.R
import com.code.popchat.activity.setting.UploadCoverSuccessActivity
import com.code.popchat.base.MvpActivity
import kotlinx.android.synthetic.main.activity_beauty_camera.*
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class BeautyCameraActivity : MvpActivity() {

    companion object {
        const val TAG: String = "BeautyCameraActivity"
    }

    private var pgTimer : Timer? = null
    private var pgTimerTask: TimerTask? = null
    private var readyTimer : Timer? = null
    private var readyTimerTask: TimerTask? = null
    /**
     * Beauty starts on, so the first tap on beauty_bt turns it off.
     */
    private var isBeauty : Boolean = true
    var filters = ArrayList<FilterType>()
    private var pgTime : Int = 0
    /**
     * Countdown value shown in time_tv; destroyReadyTimer sets it back to 3.
     */
    private var readyTime : Int = 3
    /**
     * Flipped on every startRecord call. False means not recording, so the first call starts and
     * the next one stops.
     */
    private var mRecordingEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_beauty_camera)
        initMView()
    }

    override fun onDestroy() {
        destroyReadyTimer()
        destroyPgTimer()
        super.onDestroy()
    }

    private fun initMView() {
        setRecord()
        switch_bt.setOnClickListener({
           switchCamera()
        })
        beauty_bt.setOnClickListener({
            isOpenBeauty()
        })
        back_iv.setOnClickListener({
            AppManager.getAppManager().finishActivity()
        })
        start_record.setOnClickListener({
            showFeatures(false)
            startReadyTimer()
        })
        // Tapping the progress bar stops early: it cancels the progress timer, which also resets
        // pgTime, restores the controls and flips recording off.
        record_pb.setOnClickListener({
            destroyPgTimer()
            start_record.visibility = View.VISIBLE
            record_pb.visibility = View.GONE
            showFeatures(true)
            startRecord()
        })
        changeBeautyLevel(1.0f)
    }

    private fun showFeatures(isShow : Boolean) {
        if (isShow) {
            switch_bt.visibility = View.VISIBLE
            beauty_bt.visibility = View.VISIBLE
            story_tv.visibility = View.VISIBLE
        } else {
            switch_bt.visibility = View.GONE
            beauty_bt.visibility = View.GONE
            story_tv.visibility = View.GONE
        }
    }

    private fun addFilter() {
        filters.add(FilterType.Original)
        filters.add(FilterType.Sunrise)
        filters.add(FilterType.Sunset)
        filters.add(FilterType.BlackWhite)
        filters.add(FilterType.WhiteCat)
        filters.add(FilterType.BlackCat)
        filters.add(FilterType.SkinWhiten)
    }

    private fun isOpenBeauty() {
        isBeauty = !isBeauty
        if (isBeauty) {
            beauty_bt.setImageResource(R.mipmap.beauty_open)
        } else {
            beauty_bt.setImageResource(R.mipmap.beauty_close)
        }
        gl_camera.enableBeauty(isBeauty)
    }

    private fun changeBeautyLevel(level : Float) {
        gl_camera.setBeautyLevel(level)
    }

    private fun switchCamera() {
        gl_camera.switchCamera()
    }

    private fun startRecord() {
        mRecordingEnabled = !mRecordingEnabled
        LogUtil.d(TAG,"startRecord is start mRecordingEnabled:$mRecordingEnabled")
        gl_camera.changeRecordingState(mRecordingEnabled)

    }

    private fun setRecord() {
        // The file name is built once, when the view is set up, from the current time in
        // milliseconds, so every recording made in this activity instance targets the same path.
        val outputFile = MyConfig.BAT_CACHE_DIR + System.currentTimeMillis() + ".mp4"
        gl_camera.setOuputMP4File((File(outputFile)))
        gl_camera.setrecordFinishedListnener { file ->
            var duration = getLocalVideoDuration(file!!.path)
            // The duration is whole seconds cut down, so a 1999 ms clip counts as 1 and is thrown
            // away. A file that cannot be read counts as 0.
            if (duration >= 2) {
                LogUtil.d(TAG,"recordFinished file:" + file.path)
                var mIntent = Intent(this@BeautyCameraActivity,BeautyVideoShowActivity::class.java)
                mIntent.putExtra("urlPath",file.path)
                AppManager.getAppManager().simpleStartActivity(this@BeautyCameraActivity,mIntent)
            } else {
                // For a short clip, the file is deleted, the idle controls are shown again and
                // UploadCoverSuccessActivity opens with type 3.
                FileUtil.getInstance().deleteFile(file)
                switch_bt.visibility = View.VISIBLE
                story_tv.visibility = View.VISIBLE
                start_record.visibility = View.VISIBLE
                beauty_bt.visibility = View.VISIBLE
                record_pb.visibility = View.GONE
                var mIntent = Intent(this@BeautyCameraActivity,UploadCoverSuccessActivity::class.java)
                mIntent.putExtra("type",3)
                AppManager.getAppManager().simpleStartActivity(this@BeautyCameraActivity,mIntent)
            }
        }
    }

    private fun initReadyTime() {
        LogUtil.d(TAG,"initReadyTime")
        readyTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    LogUtil.d(TAG,"ready time out time:" + readyTime)
                    // The first tick comes one second after scheduling. With the value at 3, ticks
                    // show 2, then 1, and the third tick starts recording, so the countdown takes
                    // 3 seconds.
                    if (readyTime == 1) {
                        destroyReadyTimer()
                        time_tv.visibility = View.GONE
                        start_record.visibility = View.GONE
                        record_pb.visibility = View.VISIBLE
                        startPgTimer()
                        startRecord()
                    } else {
                        readyTime -- ;
                        time_tv.text = readyTime.toString()
                    }
                }
            }
        }
        readyTimer = Timer()
    }

    fun destroyReadyTimer() {
        LogUtil.d(TAG,"destroyReadyTimer")
        readyTime = 3
        // Resetting here means a new countdown always starts from 3, even after one was cut short.
        time_tv.text = readyTime.toString()
        if (readyTimer != null) {
            readyTimer?.cancel()
            readyTimer = null
        }

        if (readyTimerTask != null) {
            readyTimerTask?.cancel()
            readyTimerTask = null
        }
    }

    private fun startReadyTimer() {
        LogUtil.d(TAG,"startReadyTimer")
        time_tv.visibility = View.VISIBLE
        // Any countdown already running is cancelled first, so repeated taps do not stack timers.
        destroyReadyTimer()
        initReadyTime()
        readyTimer?.schedule(readyTimerTask,1000,1000)
    }

    private fun initPgTime() {
        LogUtil.d(TAG,"initPgTime")
        pgTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    LogUtil.d(TAG,"pg time out time:" + pgTime)
                        // The first tick runs immediately and each tick adds 1, so it takes 1000
                        // ticks of 10 ms to reach 1000. The next tick then sets the bar full and
                        // stops recording.
                        if (pgTime == 1000) {
                            destroyPgTimer()
                            record_pb.setProgress(1000)
                            start_record.visibility = View.VISIBLE
                            record_pb.visibility = View.GONE
                            showFeatures(true)
                            startRecord()
                        } else {
                            pgTime ++
                            record_pb.setProgress(pgTime)
                        }
                }
            }
        }
        pgTimer = Timer()
    }

    public fun destroyPgTimer() {
        LogUtil.d("MatchActivity","destroyPgTimer")
        // Reset here so each recording's bar starts from 0.
        pgTime = 0
        if (pgTimer != null) {
            pgTimer?.cancel()
            pgTimer = null
        }

        if (pgTimerTask != null) {
            pgTimerTask?.cancel()
            pgTimerTask = null
        }
    }

    private fun startPgTimer() {
        LogUtil.d("MatchActivity","startPgTimer")
        destroyPgTimer()
        initPgTime()
        pgTimer?.schedule(pgTimerTask,0,10)
    }

    private fun getLocalVideoDuration(videoPath: String): Int {
        var duration : Int = 0
        var mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(videoPath)
            var durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // Metadata gives milliseconds, and integer division turns them into whole seconds. A
            // null value throws here and is caught, which leaves 0.
            duration = durationStr!!.toInt()/1000
            LogUtil.d(TAG,"getLocalVideoDuration videoPath:${videoPath} duration:$duration")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Released in finally so the retriever is freed whether reading succeeds or fails.
            mmr.release()
        }
        return duration
    }
}
