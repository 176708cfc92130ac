/*
 * Shows the cover images from CoverUtils as a full-screen, swipeable pager, opened at the index
 * passed in the intent, with a row of position dots below it. selectPosition is the shared state:
 * the intent sets it, onPageSelected keeps it current, and the dialogs read it to pick which cover
 * to act on. A long press on any page opens a bottom sheet. Depending on the cover's isAvatar and
 * status flags, the sheet either starts UploadCoverSuccessActivity with a type code or asks the
 * user to confirm a delete or make-avatar action. A confirmed delete edits the list, writes it
 * back through CoverUtils, tells the registered CoverChangeListener, and then rebuilds the pager
 * and dots.
 */
package com.code.popchat.activity.setting

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.LogUtil
import com.code.popchat.CoverChangeListener
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.bean.CoverBean
import com.code.popchat.utils.CoverUtils
import com.code.popchat.utils.UiChangeControlUtils
import com.code.popchat.view.dialog.HaloGeneralTipsDialog
import kotlinx.android.synthetic.main.activity_cover_browser.*
import java.io.File

/**
 * Click on the picture and display it in full screen
 */
class CoverBrowserActivity : MvpActivity(), ViewPager.OnPageChangeListener {
    /**
     * Index of the cover now on screen. The bottom dialog and both tip dialogs read it to choose
     * the cover they change.
     */
    private var selectPosition = 0
    /**
     * The adapter is given this same list object, so removals made here show up in the pager after
     * notifyDataSetChanged.
     */
    private var coverList = ArrayList<CoverBean>()
    private var myAdapter: MyAdapter? = null
    /**
     * Both sizes are 14x14 px, and initPoints adds 20 px margins. The selected dot gets
     * lineLayoutParams and every other dot shares circleLayoutParams.
     */
    private val lineLayoutParams = LinearLayout.LayoutParams(14, 14)
    private val circleLayoutParams = LinearLayout.LayoutParams(14, 14)
    /**
     * Number of covers, used to draw the dots. It must be refreshed after a removal and before
     * initPoints runs again.
     */
    private var imageSize = 0
    private var isOnlyShow:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_browser)
        immersive()
        coverList = CoverUtils.getCoverList()
        // Defaults to the first cover when the extra is absent.
        selectPosition=intent.getIntExtra("selectPosition",0)
        isOnlyShow=intent.getBooleanExtra("isOnlyShow",false)
        imageSize = coverList.size
        LogUtil.d(TAG,"selectPosition:$selectPosition" + " imageSize:" + imageSize)
        myAdapter = MyAdapter(this, coverList)
        // A long press on any page goes to showBottomDialog.
        myAdapter!!.setMyOnLongClickListener1(object : MyAdapter.MyOnLongClickListener {
            override fun onLongClick() {
                showBottomDialog()
            }
        })
        browser_vp?.setAdapter(myAdapter)
        browser_vp?.setCurrentItem(selectPosition)
        // The listener is added after setCurrentItem, so the initial page does not fire
        // onPageSelected. initPoints marks the starting dot from selectPosition instead.
        browser_vp.addOnPageChangeListener(this)
        back_iv.setOnClickListener {
            AppManager.getAppManager().finishActivity((this))
        }
        // Must run after selectPosition and imageSize are set, because both decide how many dots
        // are drawn and which one is highlighted.
        initPoints()
    }

    override fun onDestroy() {
        super.onDestroy()
        browser_vp.removeOnPageChangeListener(this)
    }

    private fun immersive() {
        // From Lollipop on, the status bar is made transparent and the layout extends beneath it.
        // Older versions only get a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT

            //Allow the layout to use the whole area, but the status bar icon is displayed in white at this time
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    companion object {
        const val TAG = "CoverBrowserActivity"
    }

    private class MyAdapter constructor(var mContext: Context, var images: ArrayList<CoverBean>) :
        PagerAdapter() {
        /**
         * The page count follows the list size, so a removal shrinks the pager once
         * notifyDataSetChanged is called.
         */
        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged.
         * Without it, pages after a deleted cover would keep showing images from their old
         * indices.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Inflates one page, loads its cover, adds the page to the container and returns the view
         * itself as the page key, which isViewFromObject matches by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflate =
                LayoutInflater.from(mContext).inflate(R.layout.item_cover_page, container, false)
            val imageView = inflate.findViewById<ImageView>(R.id.iv_photo_item)
            val coverPath = images[position].imagePath
            LogUtil.d(TAG,"instantiateItem coverPath:$coverPath")
            // A string that matches as a web URL is loaded directly, and anything else is treated
            // as a local file path. An absolute file path matches neither check, so it goes to the
            // File branch.
            if (Patterns.WEB_URL.matcher(coverPath).matches()||URLUtil.isValidUrl(coverPath)){
                Glide.with(mContext).load(coverPath).centerCrop()
                    .error(R.mipmap.me_user_head_default_female)
                    .placeholder(R.mipmap.me_user_head_default_female)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            }else{
                val file = File(coverPath)
                Glide.with(mContext).load(file).centerCrop()
                    .error(R.mipmap.me_user_head_default_female)
                    .placeholder(R.mipmap.me_user_head_default_female)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            }
            // Returning true consumes the long press even when no listener is set.
            imageView.setOnLongClickListener {
                if (myOnLongClickListener != null) {
                    myOnLongClickListener?.onLongClick()
                }
                true
            }
            container.addView(inflate)
            return inflate
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Set once from onCreate. While it is null, a long press does nothing.
         */
        var myOnLongClickListener: MyOnLongClickListener? = null

        interface MyOnLongClickListener {
            fun onLongClick()
        }

        fun setMyOnLongClickListener1(listener: MyOnLongClickListener) {
            myOnLongClickListener = listener
        }
    }

    override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

    /**
     * Records the new page first, so the dialogs act on the cover that is showing, then moves the
     * dot highlight.
     */
    override fun onPageSelected(i: Int) {
        selectPosition=i
        changeTab(i)
    }

    override fun onPageScrollStateChanged(i: Int) {}


    /**
     * Rebuilds the dots from scratch, one per cover, and draws none when there is a single cover.
     * For example, three covers with selectPosition 1 give three 14x14 views with 20 px margins,
     * and the second one is selected.
     */
    private fun initPoints() {
        browser_position_ll?.removeAllViews()
        if (imageSize>1) {
            if (imageSize>0) {
                for (i in 0 until imageSize) {
                    val view = View(this)
                    lineLayoutParams.setMargins(20, 20, 20, 20)
                    circleLayoutParams.setMargins(20, 20, 20, 20)
                    if (i == selectPosition) {
                        view.layoutParams = lineLayoutParams
                    } else {
                        view.layoutParams = circleLayoutParams
                    }
                    view.setBackgroundResource(R.drawable.cover_browser_start_select)
                    browser_position_ll.addView(view)
                }
            }
            // Every dot uses the same background, so the selected state is what makes the current
            // dot look different.
            browser_position_ll.getChildAt(selectPosition).isSelected = true
        }
    }

    /**
     * Change the point status according to index(i)
     * Display all points and highlight the current point
     */
    private fun changeTab(i: Int) {
        // With zero or one cover there are no dots, and the loop is skipped.
        val childCount = browser_position_ll.childCount
        if (childCount > 0) {
            for (j in 0 until childCount) {
                val childAt = browser_position_ll.getChildAt(j)
                if (j == i) {
                    childAt.layoutParams = lineLayoutParams
                    childAt.isSelected = true
                } else {
                    childAt.layoutParams = circleLayoutParams
                    childAt.isSelected = false
                }
            }
        }
    }

    /**
     * Bottom Select Dialog Box
     */
    private fun showBottomDialog() {
        // Bottom sheet with three actions. Every branch dismisses it after acting.
        val dialog = Dialog(mActivity, R.style.BottomDialog)
        val contentView = LayoutInflater.from(mActivity)
            .inflate(R.layout.bottom_cover_dialog, null) as LinearLayout
        val listener =
            View.OnClickListener { view ->
                when (view.id) {
                    // If the current cover is the avatar, this opens UploadCoverSuccessActivity
                    // with type 6. Otherwise it asks the user to confirm the delete.
                    R.id.id_1 -> {
                        if (coverList[selectPosition].isAvatar) {
                            val intent2 = Intent(
                                this,
                                UploadCoverSuccessActivity::class.java
                            )
                            intent2.putExtra("type", 6)
                            AppManager.getAppManager().simpleStartActivity(this, intent2)
                        } else {
                            showDeleteTips()
                        }
                        dialog.dismiss()
                    }
                    R.id.id_2 -> {
                        // A cover with status 2 gets the make-avatar confirmation. Any other
                        // status opens UploadCoverSuccessActivity with type 7.
                        if (coverList[selectPosition].status==2){
                            showMakeAvatarTips()
                        }else {
                            val intent = Intent(
                                this,
                                UploadCoverSuccessActivity::class.java
                            )
                            intent.putExtra("type", 7)
                            AppManager.getAppManager().simpleStartActivity(this, intent)
                        }
                        dialog.dismiss()
                    }
                    R.id.id_3 -> dialog.dismiss()
                    else -> dialog.dismiss()
                }
            }
        contentView.findViewById<View>(R.id.id_1).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.id_2).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.id_3).setOnClickListener(listener)
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.DialogAnimation)
        val lp = dialogWindow.attributes
        lp.x = 0
        lp.y = 0
        // Full screen width. Measuring with 0, 0 passes UNSPECIFIED specs, so the height is the
        // content's natural height.
        lp.width = mActivity.resources.displayMetrics.widthPixels
        contentView.measure(0, 0)
        lp.height = contentView.measuredHeight
        lp.alpha = 9f
        dialogWindow.attributes = lp
        dialog.show()
    }



    /**
     * Asks the user to confirm deleting the current cover, with a cancel button shown.
     */
    private fun showDeleteTips() {
        val dialog = HaloGeneralTipsDialog(this)
        dialog.isCancelShow(true)
        dialog.setContent(resources.getString(R.string.delete_cover_messenger))
        dialog.setTitle(resources.getString(R.string.delete_cover_title))
        dialog.setSubmitText(resources.getString(R.string.Delete))
        dialog.showTopIv(true)
        dialog.setTopImage(R.mipmap.pop_ic_delete)
        dialog.show()
        // Runs when the user confirms. Offline, it only shows a toast and leaves the dialog open.
        dialog.setChoosesListener {
            if (NetworkUtils.isConnected()){
                dialog.dismiss()
                DialogUtils.getInstence().showDialog(this,null)
                val coverChangeListener: CoverChangeListener? = UiChangeControlUtils.getCoverChangeListener()
                // The listener gets code 0 and the cover id before the removal, while
                // coverList[selectPosition] still points at the deleted cover.
                if (coverChangeListener != null) coverChangeListener.dataChange(0,coverList[selectPosition].id)
                // Deleting the only cover saves the now empty list and closes the screen, since
                // there is nothing left to show. Otherwise the list is saved, the pages are
                // re-created, imageSize is recounted and the dots are redrawn.
                if (coverList.size==1){
                    coverList.removeAt(selectPosition)
                    CoverUtils.setCoverList(coverList)
                    AppManager.getAppManager().finishActivity()
                }else{
                    coverList.removeAt(selectPosition)
                    CoverUtils.setCoverList(coverList)
                    if (myAdapter != null) myAdapter?.notifyDataSetChanged()
                    imageSize=coverList.size
                    initPoints()
                }
            }else{
                toastShow(resources.getString(R.string.no_network))
            }
        }
    }

    /**
     * Asks the user to confirm making the current cover the avatar, with no cancel button.
     */
    private fun showMakeAvatarTips() {
        val dialog = HaloGeneralTipsDialog(this)
        dialog.isCancelShow(false)
        dialog.setContent(resources.getString(R.string.make_avatar_messenger))
        dialog.setTitle(resources.getString(R.string.make_avatar_title))
        dialog.showTopIv(true)
        dialog.setTopImage(R.mipmap.success_ok_iv)
        dialog.show()
        dialog.setChoosesListener {
            if (NetworkUtils.isConnected()){
                dialog.dismiss()
                DialogUtils.getInstence().showDialog(this,null)
                val coverChangeListener: CoverChangeListener? = UiChangeControlUtils.getCoverChangeListener()
                // The local flag is set first, so a later long press on this page takes the
                // isAvatar branch. The listener is then given code 1 and the cover id.
                coverList[selectPosition].isAvatar=true
                if (coverChangeListener != null) coverChangeListener.dataChange(1,coverList[selectPosition].id)
            }else{
                toastShow(resources.getString(R.string.no_network))
            }
        }
    }
}
