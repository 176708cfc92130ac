/*
 * Shows a grid of gifts fetched through the app's TCP message service and hands the chosen one
 * back to the caller as JSON. onCreate registers the activity as a MsgService listener under TAG,
 * sizes the window, then initView wires the buttons and calls showGiftData, which sends the list
 * request. The reply arrives in ResWithData, moves to the UI thread and reaches updateGiftList,
 * which wraps each gift, preselects the first and builds the adapter. chooseGift holds the current
 * pick; sending checks its price against the stored coin balance and either opens billing or
 * finishes with result code 211. onDestroy removes the listener.
 */
package com.code.popchat.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import batprotobuf.Gift

import com.code.library.bean.chatbean.GiftBean
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.adapter.GiftAdapter
import com.code.popchat.base.MvpActivity
import com.code.popchat.bean.ChooseGiftBean
import com.code.popchat.billing.ui.GoogleBillingActivity
import com.code.popchat.rv.OnItemClickListener
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.ToastUtil
import com.code.popchat.widget.CustomProgressBarTwo
import com.google.gson.Gson

class ChooseGiftActivity: MvpActivity(), MsgService.ResDataListener {
    companion object {
        const val TAG = "ChooseGiftActivity"
    }

    /**
     * Backing list shared with GiftAdapter; which gift is highlighted lives in each wrapper's
     * isSelect flag, not in the adapter.
     */
    private var giftList: ArrayList<ChooseGiftBean> = ArrayList()

    private var giftAdapter: GiftAdapter? = null

    /**
     * Null until a non-empty list arrives, then the first gift, later replaced by whichever item
     * was clicked last.
     */
    private var chooseGift: ChooseGiftBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before initView sends the request, so the reply can reach ResWithData.
        MsgService.setDataListener(this, TAG)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        //去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Android requires requestWindowFeature, just above, to run before the content view is
        // set.
        setContentView(R.layout.activity_choose_gift)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // Sets the window width to the display width in pixels, so on a display 1080 pixels wide
        // lp.width becomes 1080.
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val lp: WindowManager.LayoutParams = window.attributes
        val outSize = Point()
        display.getSize(outSize)
        lp.width = outSize.x
        window.attributes = lp
        initView()
    }

    private val onGiftItemClickListener: OnItemClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // Every flag is cleared and the clicked wrapper is set again on each pass, so after
            // the loop only the clicked gift is selected.
            val item = giftList[position]
            val count = giftList.size
            if (count > 0) {
                for (i in 0 until count) {
                    val emoticon: ChooseGiftBean = giftList[i]
                    if (emoticon.isSelect) {
                        emoticon.isSelect = false
                    }
                    item.isSelect = true
                }
            }
            // A full refresh is used so both the old and the new selection are redrawn.
            if (giftAdapter != null) {
                giftAdapter!!.notifyDataSetChanged()
            }
            chooseGift = item
            LogUtil.d("MvpActivity", "choose gift:$chooseGift")
        }

        // Voice clicks are not used by this screen.
        override fun onVoiceItemClick(
            view: View,
            path: String,
            bucket: String,
            voiceImage: ImageView?,
            openVoiceProgress: CustomProgressBarTwo?
        ) {

        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.send_gift_btn).setOnClickListener {
            if (chooseGift != null) {
                // Works the same whether chooseGift came from the preselection in updateGiftList
                // or from a click.
                val gift = chooseGift!!.gift!!
                val giftPrice = gift.price
                val spMyCoin = SPUserUtils.getInstance().coin
                // The stored coin is a string parsed here; with price 50 and coin "30" the user is
                // sent to billing, while price 30 and coin "30" passes because the test is
                // strictly greater.
                if (giftPrice > Integer.parseInt(spMyCoin)) {
                    ToastUtil.showShort(mActivity.getResources().getString(R.string.diamond_not_enough))
                    AppManager.getAppManager()
                        .simpleStartActivity(mActivity,
                        Intent(mActivity, GoogleBillingActivity::class.java))
                } else {
                    // Copies the protobuf gift fields into a GiftBean so Gson serialises a plain
                    // object.
                    val gsonBean = GiftBean()
                    gsonBean.id = gift.id
                    gsonBean.url = gift.url
                    gsonBean.name = gift.name
                    gsonBean.price = gift.price
                    gsonBean.desc = gift.desc
                    val gson = Gson()
                    val chooseGift = gson.toJson(gsonBean)
                    val intent = Intent()
                    intent.putExtra("giftInfo", chooseGift)
                    // The caller reads the JSON string from the "giftInfo" extra together with
                    // result code 211.
                    setResult(211, intent)
                    finish()
                }
            } else {
                ToastUtil.showShort(resources.getString(R.string.choose_gift))
            }
        }
        // The balance is read once at setup and is not refreshed by this code after a recharge.
        findViewById<TextView>(R.id.tvCoinNum).setText(SPUserUtils.getInstance().coin)
        findViewById<LinearLayout>(R.id.recharge_now).setOnClickListener {
            AppManager.getAppManager().simpleStartActivity(mActivity,
            Intent(
                mActivity,
                GoogleBillingActivity::class.java
            )
        )}
        findViewById<LinearLayout>(R.id.share_close_ll).setOnClickListener {
            finish();
        }
        showGiftData()
    }

    private fun showGiftData() {
        LogUtil.d(TAG, "showGiftData start")
        val gift_loading = findViewById<ProgressBar>(R.id.gift_loading)
        gift_loading.setVisibility(View.VISIBLE)
        // The spinner stays visible until updateGiftList hides it.
        TcpRequestHelper.getInstance().getGiftList(1)
    }

    private fun updateGiftList(giftListMsg: Gift.gift_list?) {
        LogUtil.d(TAG, "updateGiftList start")
        val gift_loading = findViewById<ProgressBar>(R.id.gift_loading)
        // The spinner is hidden even when the message is null, in which case the list is left as
        // it was.
        gift_loading.setVisibility(View.GONE)

        if (giftListMsg != null) {
            val listCount: Int = giftListMsg.getListCount()
            val listList = giftListMsg.getListList()

            if (listCount > 0) {
                for (i in 0 until listCount) {
                    val gift = listList[i]
                    val giftWrapper = ChooseGiftBean()
                    giftWrapper.gift = gift
                    // Preselecting the first gift lets Send work without a click.
                    if (i == 0) {
                        giftWrapper.isSelect = true
                        chooseGift = giftWrapper
                    } else {
                        giftWrapper.isSelect = false
                    }
                    // Wrappers are appended to giftList, which is not cleared first.
                    giftList.add(giftWrapper)
                }
            }
            LogUtil.d("MvpActivity", "updateGiftList listCount:$listCount giftList:$giftList")
            val rvGiftList = findViewById<RecyclerView>(R.id.gift_list_rv)
            setGiftListAdapter(rvGiftList)
        }
    }

    private fun setGiftListAdapter(rvList: RecyclerView) {
        // Four columns, scrolling vertically.
        val layoutManager = GridLayoutManager(mActivity, 4, RecyclerView.VERTICAL, false)
        rvList.layoutManager = layoutManager
        giftAdapter = GiftAdapter(mActivity, giftList);
        rvList.adapter = giftAdapter
        if (giftAdapter != null) {
            giftAdapter!!.setOnItemClickListener(onGiftItemClickListener)
        }
    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {

    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread {
            kotlin.run {
                // The service calls every registered listener, so only replies whose target string
                // contains TAG and whose state matches this code are handled here.
                if (targetImpl.toString()
                        .contains(TAG) && state == "a7778c75"
                ) {
                    updateGiftList(data as Gift.gift_list)
                }
            }
        }
    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters under the same TAG used in onCreate.
        MsgService.closeListener(TAG)
    }
}
