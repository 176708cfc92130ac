/*
 * Full-width dialog-style screen that sets result code 7985 whether it is closed by the ok button
 * or the close area, both of which finish through AppManager; onDestroy sets the same code again.
 * onCreate sets up the window (hardware acceleration, translucent status and navigation bars, no
 * title) before inflating the layout, then stretches the window to the display width.
 */
package com.code.popchat.activity

import android.graphics.Point
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.code.library.utils.AppManager
import com.code.popchat.R
import com.code.popchat.base.MvpActivity

class BlockDialogActivity : MvpActivity() {

    companion object {
        const val TAG: String = "UploadCoverSuccessActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_block_dialog)
        // -1 is MATCH_PARENT for both dimensions; the width is then replaced by the display width
        // in pixels from getSize.
        window.setLayout(-1, -1)

        val defaultDisplay = windowManager.defaultDisplay
        val attributes = window.attributes

        //屏幕宽度
        val dm = Point()
        defaultDisplay.getSize(dm)
        attributes.width = dm.x
        window.attributes = attributes

        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.ok)
            .setOnClickListener {
                setResult(7985)
                AppManager.getAppManager().finishActivity();
            }

        findViewById<LinearLayout>(R.id.close_ll)
            .setOnClickListener {
                setResult(7985)
                AppManager.getAppManager().finishActivity()
            }
    }

    override fun onDestroy() {
        setResult(7985)
        super.onDestroy()
    }
}
