/*
 * Hosts a two-page feed pager (online list at index 0, card list at index 1) with tab headers, a
 * plus-status icon and a coin balance, and drives a 60-second auto-match countdown.
 * onActivityCreated wires the click, radio and page listeners and builds the pager; onResume
 * registers with MsgService under TAG, refreshes the header and starts the countdown if it is not
 * already running. Server replies arrive through ResWithData, ResNoData and Error, and each is
 * moved onto the UI thread. A card click stores its bean and arms isRequest, so the next cover
 * reply opens a video, model or contact page for that card. Hiding the fragment, stopping it and
 * feed changes each stop or restart the countdown.
 */
package com.code.popchat.tempchat.ui.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import batprotobuf.StrangerFinder
import batprotobuf.UsersMid
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.library.utils.ServerMessageUtils
import com.code.popchat.CardItemClickListener
import com.code.popchat.FeedChangeListener
import com.code.popchat.R
import com.code.popchat.activity.ContactInfoActivity
import com.code.popchat.activity.MatchActivity
import com.code.popchat.activity.ModelDetailActivity
import com.code.popchat.activity.PlusActivity
import com.code.popchat.activity.camera.VideoInfoShowActivity
import com.code.popchat.adapter.FeedsVpAdapter
import com.code.popchat.base.BaseFragment
import com.code.popchat.bean.BatCardViewBean
import com.code.popchat.billing.ui.GoogleBillingActivity
import com.code.popchat.dagger.component.AppComponent
import com.code.popchat.fragment.CardHostFragment
import com.code.popchat.fragment.OnlineFragment
import com.code.popchat.service.MsgService
import com.code.popchat.utils.MatchUtils
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.UiChangeControlUtils
import kotlinx.android.synthetic.main.fragment_pony_live_main.*
import java.util.Timer
import java.util.TimerTask

class LiveMainFragment : BaseFragment(), MsgService.ResDataListener, FeedChangeListener, CardItemClickListener {

    /**
     * Pager pages in order: onlineFragment, then cardHostFragment; mInitData rebuilds this list.
     */
    private var fragments: MutableList<Fragment>? = null
    /**
     * True from initAutoMatchTime until destroyAutoMatchTimer; onResume checks it so it does not
     * start a second countdown over a running one.
     */
    private var isStart: Boolean = false
    private var autoMatchTimer: Timer? = null
    /**
     * Cleared while the fragment is hidden; onResume and change() only start the countdown while
     * it is true. onStop leaves it set, so the countdown comes back on the next onResume.
     */
    private var autoMatchRunning = true
    private var autoMatchTask: TimerTask? = null
    /**
     * Seconds left in the countdown; each tick lowers it by one and destroyAutoMatchTimer puts it
     * back to 60.
     */
    var autoMatchTime = 60
    private var cardHostFragment: CardHostFragment? = null
    private var onlineFragment: OnlineFragment? = null
    /**
     * Card last clicked; its fields fill the extras of the page opened when the cover reply
     * arrives.
     */
    private var clickBean: BatCardViewBean? = null
    /**
     * Set by click() and cleared by the first cover reply, so one click opens at most one page and
     * cover replies that come without a click are ignored.
     */
    private var isRequest = false

    companion object {
        const val TAG: String = "LiveMainFragment"
    }

    /**
     * Ends the refresh or load-more state of whichever child pages exist; the null checks cover
     * calls made before mInitData has run.
     */
    fun closeLoad(){
        if (cardHostFragment != null) {
            cardHostFragment!!.completeRefreshOrLoadMore()
        }
        if (onlineFragment != null) {
            onlineFragment!!.completeRefreshOrLoadMore()
        }
    }

    override fun initView(): View? {
        return null
    }

    override fun initData(): View? {
        return null
    }

    /**
     * Inflated without a parent, so the root's XML layout params are not resolved against the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_pony_live_main, null)

    /**
     * Setup runs here rather than in onCreateView because the synthetic view accessors need the
     * inflated layout to exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initListener()
        mInitData()
    }

    override fun onResume() {
        super.onResume()
        MsgService.setDataListener(this, TAG)
        UiChangeControlUtils.setFeedListener(this)
        if (!isStart && autoMatchRunning) {
            startAutoMatchTimer()
        }
        setUserAvatarView()
    }

    override fun injectIn(appComponent: AppComponent) {
    }

    override fun initViewWithTheme() {
    }

    private fun initViews() {
        // Matches the two tab headers held in the group.
        rg.weightSum = 2f
    }

    private fun initListener() {
        llHot.setOnClickListener(onClickListener)
        llAll.setOnClickListener(onClickListener)
        coin_ll.setOnClickListener(onClickListener)
        rg.setOnCheckedChangeListener(onCheckedChangeListener)
        vp.addOnPageChangeListener(onPageChangeListener)
        UiChangeControlUtils.setCardItemClickListener(this)
    }

    /**
     * A new page list is built on each call, but the child fragments are reused once created
     * because these fields outlive the view.
     */
    private fun mInitData() {
        fragments = ArrayList()
        if (cardHostFragment == null) {
            cardHostFragment = CardHostFragment()
        }
        if (onlineFragment == null) {
            onlineFragment = OnlineFragment()
        }
        fragments?.add(onlineFragment!!)
        fragments?.add(cardHostFragment!!)
        setAdapter()
    }

    /**
     * The adapter uses childFragmentManager so the pages are owned by this fragment; the pager
     * opens on page 0, the online list.
     */
    private fun setAdapter() {
        val adapter = FeedsVpAdapter(childFragmentManager, fragments!!)
        vp.adapter = adapter
        vp.currentItem = 0
    }

    /**
     * Swaps background and text colour between the two headers: position 0 highlights tvAll and
     * position 1 highlights tvHot. Both stay bold either way, and any other position leaves the
     * headers unchanged.
     */
    private fun changeTop(position: Int) {
        when (position) {
            0 -> {
                tvAll.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tvAll.setBackgroundResource(R.drawable.pony_general_8)
                tvAll.setTextColor(ContextCompat.getColor(context, R.color.color_323232))
                tvHot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tvHot.setBackgroundResource(R.drawable.pony_general_8_ececec)
                tvHot.setTextColor(ContextCompat.getColor(context, R.color.color_646464))
            }
            1 -> {
                tvAll.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tvAll.setBackgroundResource(R.drawable.pony_general_8_ececec)
                tvAll.setTextColor(ContextCompat.getColor(context, R.color.color_646464))
                tvHot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                tvHot.setBackgroundResource(R.drawable.pony_general_8)
                tvHot.setTextColor(ContextCompat.getColor(context, R.color.color_323232))
            }
        }
    }

    /**
     * Runs on every resume so a purchase or coin change made on another screen shows when the user
     * comes back.
     */
    private fun setUserAvatarView() {
        if (SPUserUtils.getInstance().plusStep == 0) { // 未购买
           plus_icon_iv.setImageResource(R.mipmap.no_vip_icon)
        } else {
            plus_icon_iv.setImageResource(R.mipmap.vip_ic_yes)
        }
        plus_icon_iv.setOnClickListener {
            AppManager.getAppManager().simpleStartActivity(context, Intent(context, PlusActivity::class.java))
        }
        my_coin_text.text = SPUserUtils.getInstance().coin
    }

    override fun onDestroy() {
        super.onDestroy()
        MsgService.closeListener(TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d(TAG, "onActivityResult::requestCode is: $requestCode")
    }

    /**
     * Only replies whose target string contains TAG are handled. A match reply opens MatchActivity
     * only when ServerMessageUtils reports auto mode, and a cover reply is acted on only while a
     * card click is pending.
     */
    override fun ResWithData(state: String, data: Any, targetImpl: Any) {
        val activity = activity
        activity?.runOnUiThread {
            if (targetImpl.toString().contains(TAG)) {
                val res = state == "a7778c86"
                if (res) {
                    if (ServerMessageUtils.isIsAuto()) {
                        // Casts on the assumption that this state carries a matched_peer; the peer
                        // is stored in MatchUtils before MatchActivity starts with isMatchSuccess
                        // set.
                        val hareRes = data as StrangerFinder.matched_peer
                        MatchUtils.getInstance().setMatchSuccessInfo(hareRes)
                        val matchIntent = Intent(activity, MatchActivity::class.java)
                        matchIntent.putExtra("isMatchSuccess", true)
                        startActivity(matchIntent)
                    }
                } else if (state == "a8000023" && isRequest) {
                    // Cleared before anything else so that a second cover reply for the same click
                    // is ignored.
                    isRequest = false
                    val getCoverRes = data as UsersMid.GetCoverRes
                    val storesList = getCoverRes.storesList
                    // With at least one store entry, the first entry's URL goes to
                    // VideoInfoShowActivity with the card's profile fields; birthday is sent under
                    // the key age and country under region.
                    if (storesList.size > 0) {
                        val intent =
                            Intent(activity, VideoInfoShowActivity::class.java)
                        intent.putExtra("video_url", storesList[0].url)
                        intent.putExtra("uid", clickBean?.uid)
                        intent.putExtra("name", clickBean?.name)
                        intent.putExtra("avatar", clickBean?.avatar)
                        intent.putExtra("status", clickBean?.status)
                        intent.putExtra("age", clickBean?.birthday)
                        intent.putExtra("userType", clickBean?.userType)
                        intent.putExtra("region", clickBean?.country)
                        intent.putExtra("plusCircle", clickBean?.avatar_frame)
                        startActivity(intent)
                    } else {
                        // No video: cards with userType 3 open ModelDetailActivity, and every
                        // other card opens the contact page with isShowSendMsg set to false.
                        if (clickBean != null && clickBean!!.userType == 3) {
                            val intent = Intent(activity, ModelDetailActivity::class.java)
                            intent.putExtra("modelUid", clickBean?.uid)
                            startActivity(intent)
                        } else {
                            val intent = Intent(
                                activity, ContactInfoActivity::class.java
                            )
                            intent.putExtra(
                                "fid",
                                clickBean?.uid
                            )
                            intent.putExtra("status", clickBean?.status)
                            intent.putExtra("isShowSendMsg", false)
                            AppManager.getAppManager().simpleStartActivity(
                                activity, intent
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts on one state code only: it restarts the refresh of both pages so their lists are
     * fetched again. flag and targetImpl are not read.
     */
    override fun ResNoData(state: String, flag: Boolean, targetImpl: Any) {
        activity?.runOnUiThread {
            if ("a800002f" == state) {
                LogUtil.d("CardHostFragment","LiveMainFragment CRC_BLACK_USER_FOR_BOARD_ACK");
                if (cardHostFragment != null) {
                    cardHostFragment!!.startRefresh()
                }
                if (onlineFragment != null) {
                    onlineFragment!!.startRefresh()
                }
            }
        }
    }

    /**
     * Every error is logged and shown as a toast, whatever its state code or target.
     */
    override fun Error(state: Int, error: String, targetImpl: Any) {
        activity?.runOnUiThread {
            LogUtil.d(TAG, "request error: $error")
            toastShow(error)
        }
    }

    /**
     * Hiding detaches from MsgService and stops the countdown; showing reattaches and restarts the
     * countdown from 60.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.d(TAG, "PonyLiveFragment hidden: $hidden")
        if (hidden) { // hidden
            MsgService.closeListener(TAG)
            autoMatchRunning = false
            destroyAutoMatchTimer()
        } else {
            MsgService.setDataListener(this, TAG)
            autoMatchRunning = true
            startAutoMatchTimer()
        }
    }

    /**
     * Builds a fresh task and Timer but does not schedule them; startAutoMatchTimer does that. A
     * new pair is needed each time because a cancelled Timer or TimerTask cannot be scheduled
     * again.
     */
    private fun initAutoMatchTime() {
        isStart = true
        LogUtil.d(TAG, "initAutoMatchTime")
        autoMatchTask = object : TimerTask() {
            override fun run() {
                // The Timer thread hands each tick to the UI thread; when the fragment has no
                // activity the tick does nothing, but the Timer keeps running.
                activity?.runOnUiThread {
                    LogUtil.d(TAG, "auto match time out time:$autoMatchTime")
                    // Scheduled with delay 0 and a 1000 ms period: the ticks at 0 s through 59 s
                    // bring 60 down to 0, and the tick at 60 s finds 0, stops the timer and starts
                    // an auto match unless autoMatchCount is 2.
                    if (autoMatchTime == 0) {
                        destroyAutoMatchTimer()
                        if (SPUserUtils.getInstance().autoMatchCount != 2) {
                            TcpRequestHelper.getInstance().beginMatch(-1, "","auto") /*自动匹配*/
                        }
                    } else autoMatchTime--
                }
            }
        }
        autoMatchTimer = Timer()
    }

    /**
     * Cancels and drops both the Timer and the task and resets the count to 60, so any later start
     * runs a full countdown. With nothing running, it only resets the fields.
     */
    fun destroyAutoMatchTimer() {
        isStart = false
        LogUtil.d(TAG, "destroyAutoMatchTimer")
        autoMatchTime = 60
        if (autoMatchTimer != null) {
            autoMatchTimer?.cancel()
            autoMatchTimer = null
        }
        if (autoMatchTask != null) {
            autoMatchTask?.cancel()
            autoMatchTask = null
        }
    }

    /**
     * When autoMatchCount is 2, no countdown starts. Otherwise any running countdown is torn down
     * first, so each call restarts from 60 instead of stacking timers.
     */
    private fun startAutoMatchTimer() {
        LogUtil.d(TAG, "startAutoMatchTimer")
        if (SPUserUtils.getInstance().autoMatchCount != 2) {
            destroyAutoMatchTimer()
            initAutoMatchTime()
            autoMatchTimer?.schedule(autoMatchTask, 0, 1000)
        }
    }

    /**
     * llAll selects page 0 and llHot selects page 1; coin_ll opens the billing screen.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.llAll -> vp.currentItem = 0
            R.id.llHot -> vp.currentItem = 1
            R.id.coin_ll -> {
                val intent = Intent(mActivity, GoogleBillingActivity::class.java)
                AppManager.getAppManager().simpleStartActivity(mActivity, intent)
            }
        }
    }

    override fun change(result: Boolean) {
        // Any feed change while shown and resumed restarts the countdown from 60.
        if (autoMatchRunning && isResumed) {
            startAutoMatchTimer()
        }
    }

    /**
     * Stops the countdown without clearing autoMatchRunning, so onResume starts it again from 60.
     */
    override fun onStop() {
        super.onStop()
        destroyAutoMatchTimer()
    }

    /**
     * Only records the card; the page opens later, when ResWithData receives the cover reply.
     */
    override fun click(bean: BatCardViewBean) {
        isRequest = true
        clickBean = bean
    }

    /*tab切换*/
    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Maps the checked id to the same pages as the click listener.
                R.id.llAll -> vp.currentItem = 0
                R.id.llHot -> vp.currentItem = 1
            }
        }

    private val onPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the header styling in step with swipes as well as with header clicks.
            override fun onPageSelected(position: Int) {
                changeTop(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }
}
