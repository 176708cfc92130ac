/*
 * Shows a swipeable full-screen gallery of cover images taken from CoverUtils.getPreviewList(),
 * opening at the index passed in the "selectPosition" extra. onCreate loads the list, sets the
 * "n/total" title and attaches MyAdapter. It then registers the activity as page listener, so
 * later swipes keep the title and selectPosition in step; onDestroy unregisters it. MyAdapter
 * inflates one page per path and loads it with Glide from either a URL or a local file. When the
 * user's plusStep is zero or below, it blurs every page except index 0, and tapping one of those
 * pages opens PlusActivity.
 */
package com.code.popchat.activity.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.activity.PlusActivity
import com.code.popchat.base.MvpActivity
import com.code.popchat.utils.CoverUtils

import java.io.File

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.activity_cover_info.*

/**
 * 查看大图
 */
class CoverInfoActivity : MvpActivity(), ViewPager.OnPageChangeListener {
    // Index of the page being shown; set from the intent in onCreate and updated on every
    // onPageSelected.
    private var selectPosition = 0
    // Equals coverList.size once onCreate has run.
    private var imageSize = 0//图片数量
    private var myAdapter: MyAdapter? = null
    private var lineLayoutParams = LinearLayout.LayoutParams(28, 14)
    private var circleLayoutParams = LinearLayout.LayoutParams(14, 14)
    private var coverList: ArrayList<String> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_info)
        //状态栏透明
        immersive()
        coverList = CoverUtils.getPreviewList()
        // A missing extra falls back to the first image.
        selectPosition =
            intent.getIntExtra("selectPosition", 0)
        imageSize =
            coverList.size
        LogUtil.d(
            TAG,
            "selectPosition:$selectPosition imageSize:$imageSize"
        )
        // The title is one-based: with selectPosition 2 and five covers it reads "3/5".
        cover_title.text = "${selectPosition + 1}/${coverList.size}"
        myAdapter = MyAdapter(this, coverList)
        browser_vp.adapter = myAdapter
        // This is set before the listener is added, so the initial jump does not reach
        // onPageSelected; the title line above covers that case.
        browser_vp.currentItem = selectPosition
        browser_vp.addOnPageChangeListener(this)
        back_iv.setOnClickListener { AppManager.getAppManager().finishActivity() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the pager so it gets no more page callbacks.
        browser_vp.removeOnPageChangeListener(this)

    }

    /**
     * 状态栏透明
     */
    private fun immersive() {
        // On API 21 and later the status bar is made fully transparent, and the layout flags let
        // the content extend under it; older versions only get the translucent status flag.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    // Keeps selectPosition and the one-based title in step with swipes; for example, moving to
    // page 0 of 4 shows "1/4".
    override fun onPageSelected(position: Int) {
        selectPosition = position
        cover_title.text = "${position + 1}/${coverList.size}"

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    // Each page's key is its inflated item view, which is added to the container in
    // instantiateItem and removed in destroyItem.
    private class MyAdapter(var mContext: Context, var images: ArrayList<String>) : PagerAdapter() {

        override fun getItemPosition(`object`: Any): Int {

            // POSITION_NONE makes the ViewPager drop and rebuild every page whenever the adapter
            // reports a data change, so the blur condition is evaluated again for each page.
            return POSITION_NONE
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View =
                LayoutInflater.from(mContext).inflate(R.layout.item_cover_page, container, false)
            val mImageView: ImageView = view.findViewById(R.id.browser_iv)
            val coverPath = images[position]
            LogUtil.d(TAG, "instantiateItem coverPath:$coverPath")
            //非已购直接进行高斯模糊
            if (SPUserUtils.getInstance().plusStep <= 0 && position != 0) {
                // A path that passes either URL check is handed to Glide as a string; anything
                // else is wrapped in a File and loaded as a local path. The unblurred branch below
                // makes the same split.
                if (URLUtil.isValidUrl(coverPath) || Patterns.WEB_URL.matcher(coverPath).matches()) {
                    Glide.with(mContext)
                        .load(coverPath)
                        .centerCrop()
                        .error(R.mipmap.me_user_head_default_female)
                        .placeholder(R.mipmap.me_user_head_default_female)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(RoundedCorners(1), BlurTransformation(25, 2))
                        .into(mImageView)
                } else {
                    val file = File(coverPath)
                    Glide.with(mContext)
                        .load(file)
                        .centerCrop()
                        .error(R.mipmap.me_user_head_default_female)
                        .placeholder(R.mipmap.me_user_head_default_female)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(RoundedCorners(1), BlurTransformation(25, 2))
                        .into(mImageView)
                }
            } else {
                if (URLUtil.isValidUrl(coverPath) || Patterns.WEB_URL.matcher(coverPath).matches()) {

                    Glide.with(mContext)
                        .load(coverPath)
                        .centerCrop()
                        .error(R.mipmap.me_user_head_default_female)
                        .placeholder(R.mipmap.me_user_head_default_female)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mImageView)
                } else {
                    val file = File(coverPath)
                    Glide.with(mContext)
                        .load(file)
                        .centerCrop()
                        .error(R.mipmap.me_user_head_default_female)
                        .placeholder(R.mipmap.me_user_head_default_female)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mImageView)
                }
            }
            // This is checked at tap time rather than build time. A tap opens PlusActivity only
            // while plusStep is zero or below and the page is not index 0; otherwise the tap does
            // nothing.
            mImageView.setOnClickListener {
                //进行Plus解锁
                if (SPUserUtils.getInstance().plusStep <= 0 && position != 0) {
                    val intent = Intent(mContext, PlusActivity::class.java)
                    AppManager.getAppManager().simpleStartActivity(mContext, intent)
                }
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView(`object` as View)
        }
    }

    /**
     * 初始化小圈圈
     */
    private fun initPoints() {
        browser_position_ll.removeAllViews()
        if (imageSize > 0) {
            var i = 0
            do {
                val point = View(this)
                lineLayoutParams.setMargins(20, 20, 20, 20)
                circleLayoutParams.setMargins(20, 20, 20, 20)
                if (i == selectPosition) {
                    point.layoutParams = lineLayoutParams
                } else {
                    point.layoutParams = circleLayoutParams
                }
                point.setBackgroundResource(R.drawable.photo_selsect)
                browser_position_ll.addView(point)
                i++

            } while (i < imageSize)
        }
        browser_position_ll.getChildAt(selectPosition).isSelected = true
    }

    private fun changeTab(position: Int) {
        val count = browser_position_ll.childCount
        if (count > 0) {

            var i = 0
            do {
                val point = browser_position_ll.getChildAt(i)
                if (i == position) {
                    point.layoutParams = lineLayoutParams
                    point.isSelected = true
                } else {
                    point.layoutParams = circleLayoutParams
                    point.isSelected = false
                }
                i++
            } while (i < count)
        }
    }

    companion object {
        const val TAG = "CoverInfoActivity"
    }

}
