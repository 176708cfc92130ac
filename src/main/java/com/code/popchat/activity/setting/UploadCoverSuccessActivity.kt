/*
 * Shows a full-width notice whose layout is chosen by the integer "type" extra, which defaults to
 * 1, from seven fixed layouts. Type 4 also fills price_tv with the stored coin value. The ok
 * button and the close area behave the same way: types 2 and 4 set result codes 1568 and 1569, and
 * every other type sets none. Both then close through AppManager.
 */
package com.code.popchat.activity.setting

import android.graphics.Point
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.code.library.utils.AppManager
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity

class UploadCoverSuccessActivity : MvpActivity() {

    /**
     * These are bound by id only after the layout is chosen. The ?. calls skip setting a listener
     * when a layout lacks the view.
     */
    var ok: TextView? = null
    var close_ll: LinearLayout? = null
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The extra is read before setContentView because it decides which layout is loaded.
        this.type = this.intent.getIntExtra("type", 1)

        // A type outside 1 to 7 matches no branch and sets no layout, so both lookups in initView
        // return null and neither listener is attached.
        when (this.type) {
            1 -> setContentView(R.layout.activity_upload_cover_success)
            2 -> setContentView(R.layout.activity_upload_story_success)
            3 -> setContentView(R.layout.activity_upload_time_short)
            4 -> {
                setContentView(R.layout.activity_match_no_money)
                // The coin value from SPUserUtils is shown exactly as stored.
                findViewById<TextView>(R.id.price_tv).text = SPUserUtils.getInstance().getCoin()
            }
            5 -> setContentView(R.layout.activity_upload_cover_max)
            6 -> setContentView(R.layout.activity_delete_avatar_fail)
            7 -> setContentView(R.layout.activity_upload_avatar_fail)
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val display = windowManager.defaultDisplay
        val lp = window.attributes
        val size = Point()
        display.getSize(size)
        lp.width = size.x
        window.attributes = lp
        initView()
    }

    fun initView() {
        this.ok = this.findViewById(R.id.ok)
        this.close_ll = this.findViewById(R.id.close_ll)
        this.ok?.setOnClickListener {
            // For type 3, for example, no result is set, so the caller receives the Activity
            // default, RESULT_CANCELED.
            if (this@UploadCoverSuccessActivity.type == 2) {
                this@UploadCoverSuccessActivity.setResult(1568)
            } else if (this@UploadCoverSuccessActivity.type == 4) {
                this@UploadCoverSuccessActivity.setResult(1569)
            }

            AppManager.getAppManager().finishActivity()
        }
        this.close_ll?.setOnClickListener {
            // Same branching as the ok handler, so closing and confirming report the same result.
            if (this@UploadCoverSuccessActivity.type == 2) {
                this@UploadCoverSuccessActivity.setResult(1568)
            } else if (this@UploadCoverSuccessActivity.type == 4) {
                this@UploadCoverSuccessActivity.setResult(1569)
            }

            AppManager.getAppManager().finishActivity()
        }
    }

    companion object {
        const val TAG = "UploadCoverSuccessActivity"
    }
}
