/*
 * Runs a full-screen, three-page tip carousel as an activity, with a row of dot indicators under
 * the pager. onCreate sets up the translucent window, creates the page fragments, builds one dot
 * per page, then attaches the pager and its listener. Page changes go through changeTab, which
 * selects the matching dot. The from extra decides what the button does: 0 returns result code
 * 2987 to the caller, 1 opens EditInfoActivity, and in both cases the activity closes.
 */
package com.code.popchat.view.dialog

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.code.library.utils.AppManager
import com.code.popchat.R
import com.code.popchat.activity.setting.EditInfoActivity
import com.code.popchat.adapter.FragmentAdapter
import com.code.popchat.base.BaseFragment
import com.code.popchat.base.MvpActivity
import com.code.popchat.fragment.PageOneFragment
import com.code.popchat.fragment.PageThreeFragment
import com.code.popchat.fragment.PageTwoFragment

class PhotoTipsActivity : MvpActivity() {
    /**
     * Filled in onCreate before initPoints, which reads it with !!; its size decides how many dots
     * are created.
     */
    var mFragments: MutableList<BaseFragment>? = null

    companion object {
        const val TAG = "PhotoTipsDialog"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_photo_tips_layout)
        this.window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
        // Overrides the width with the display's pixel width from getSize, while the MATCH_PARENT
        // height set above is kept.
        val disp = this.windowManager.defaultDisplay
        val params = this.window.attributes
        val size = Point()
        disp.getSize(size)
        params.width = size.x
        this.window.attributes = params

        mFragments = ArrayList()
        mFragments?.add(PageOneFragment())
        mFragments?.add(PageTwoFragment())
        mFragments?.add(PageThreeFragment())
        initPoints()
        // A missing extra defaults to 0, so a plain start behaves like the result-returning case.
        val from = intent.getIntExtra("from", 0)

        // ViewPager raises a limit below 1 to 1, so the page on each side of the current one is
        // still kept.
        findViewById<ViewPager>(R.id.tip_vp)!!.offscreenPageLimit = 0
        val adapter = FragmentAdapter(supportFragmentManager, mFragments)
        findViewById<ViewPager>(R.id.tip_vp)!!.setAdapter(adapter)
        findViewById<ViewPager>(R.id.tip_vp)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                changeTab(position)
            }
        })
        findViewById<TextView>(R.id.tvGotIt).setOnClickListener {
            // Any from value other than 0 or 1 matches no branch, and the button then does
            // nothing.
            when (from) {
                0 -> {
                    setResult(2987)
                    finish()
                }
                1 -> {
                    AppManager.getAppManager().simpleStartActivity(mActivity, Intent(mActivity, EditInfoActivity::class.java))
                    finish()
                }
            }
        }
    }


    private fun initPoints() {
        // Adds one 30x30 pixel view with 20 pixel margins on every side per fragment, whose
        // isSelected flag marks the current page; three fragments give three dots.
        for (i in 0 until mFragments!!.size) {
            val view = View(this)
            val params = LinearLayout.LayoutParams(30, 30)
            params.setMargins(20, 20, 20, 20)
            view.setBackgroundResource(R.drawable.start_selsect)
            view.layoutParams = params
            findViewById<LinearLayout>(R.id.ll_main)!!.addView(view)
        }

        // Page 0 is shown first, so its dot starts selected without waiting for onPageSelected.
        findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(0).isSelected = true
    }

    /**
     * Only positions 0 to 2 update the dots, matching the three pages. The lookups assume ll_main
     * has at least three children, and any exception they throw is caught and printed.
     */
    fun changeTab(position: Int) {
        try {
            when (position) {
                0 -> {// 第一页
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(0).isSelected = true
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(1).isSelected = false
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(2).isSelected = false
                }
                1 -> {// 第2页
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(0).isSelected = false
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(1).isSelected = true
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(2).isSelected = false
                }
                2 -> {// 第3页
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(0).isSelected = false
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(1).isSelected = false
                    findViewById<LinearLayout>(R.id.ll_main)!!.getChildAt(2).isSelected = true
                }
            }
            // When called from onPageSelected the position is already current, so this only
            // matters when changeTab is called directly.
            findViewById<ViewPager>(R.id.tip_vp)!!.currentItem = position
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
