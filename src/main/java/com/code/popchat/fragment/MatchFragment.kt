/*
 * Drives the match tab: it lets the user start a match, choose which gender to search for, open
 * the billing and membership screens, and, for userType 3, flip an online/offline switch whose
 * state is sent to the server. A one-second Timer counts autoMatchTime down from AUTO_TIME. When
 * it reaches zero it asks TcpRequestHelper to begin an automatic match, until the stored
 * auto-match count reaches 2. Server pushes arrive through MsgService under the TAG key and are
 * handled on the UI thread; a matched-peer push stops the countdown and opens MatchActivity.
 * onHiddenChanged, onResume and onStop start and tear down the countdown through isStart and
 * autoMatchRunning.
 */
package com.code.popchat.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import batprotobuf.StrangerFinder
import com.airbnb.lottie.LottieAnimationView
import com.code.library.utils.AppManager
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
import com.code.library.utils.ServerMessageUtils
import com.code.popchat.R
import com.code.popchat.activity.HaloMainActivity
import com.code.popchat.activity.MatchActivity
import com.code.popchat.activity.PlusActivity
import com.code.popchat.activity.setting.LivePhotoActivity
import com.code.popchat.billing.ui.GoogleBillingActivity
import com.code.popchat.billing.ui.GoogleBillingDialogActivity
import com.code.popchat.service.MsgService
import com.code.popchat.service.RtcEngineManager
import com.code.popchat.utils.MatchUtils
import com.code.popchat.utils.SoundUtils
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.ToastUtil
import com.code.popchat.utils.UiChangeControlUtils
import com.code.popchat.view.pop.GenderSelectPop
import com.code.popchat.widget.SearchGenderChangeListener
import java.util.Timer
import java.util.TimerTask

class MatchFragment : Fragment(), View.OnClickListener, MsgService.ResDataListener,
    SearchGenderChangeListener {
    private var match_switch_ll //切换开关
            : LinearLayout? = null
    private var coin_ll //钻石余额
            : LinearLayout? = null
    private var start_match //开始
            : RelativeLayout? = null
    private var search_ll: LinearLayout? = null
    private var search_tv: TextView? = null
    private var search_iv: ImageView? = null
    private var match_lv //匹配动画
            : LottieAnimationView? = null
    private var imageLottie //页眉匹配动画
            : LottieAnimationView? = null
    /**
     * Kept only in memory; changeMatchState also persists it as pingState, but closeMatchState
     * does not.
     */
    private var matchState = false //匹配开关状态:false:offLine,true:onLine
    private var match_online_state //匹配开关状态
            : TextView? = null
    /**
     * Set true when the tab is shown and false when it is hidden (onHiddenChanged); onResume
     * restarts the countdown only while this is true.
     */
    private var autoMatchRunning //自动匹配
            = false
    private var autoMatchTimer: Timer? = null
    private var autoMatchTask: TimerTask? = null
    /**
     * True from initAutoMatchTime until destroyAutoMatchTimer, so onResume does not stack a second
     * Timer on one that is still running.
     */
    private var isStart = false
    /**
     * Seconds left before an automatic match; only the timer task changes it, on the UI thread,
     * and destroyAutoMatchTimer puts it back to AUTO_TIME.
     */
    var autoMatchTime: Int = AUTO_TIME
    private var plus_icon_iv: ImageView? = null
    private var my_coin_text: TextView? = null

    /**
     * Sets up both Lottie animations; clicking the header animation asks the host activity to
     * switch to its content at index 1.
     */
    private fun animationClick() {
        //开始匹配动画
        match_lv!!.setAnimation("data.json")
        imageLottie!!.imageAssetsFolder = "images"
        imageLottie!!.setAnimation("match_header.json")
        imageLottie!!.setOnClickListener {
            val activity = activity as HaloMainActivity?
            activity?.switchContent(1)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only userType 3 sees the online/offline switch; its text, colour and icon are drawn from
        // matchState, the same way as in onResume and changeMatchState.
        if (SPUserUtils.getInstance().userType == 3) {
            match_switch_ll!!.visibility = View.VISIBLE
            //初始化匹配界面开关
            if (matchState) {
                match_online_state!!.text = resources.getString(R.string.card_host_online)
                match_online_state!!.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.color_0CC678
                    )
                )
                (view?.findViewById<View>(R.id.match_switch) as ImageView).setImageResource(R.mipmap.match_switch_on) // 替换图资
            } else {
                match_online_state!!.text = resources.getString(R.string.card_host_offline)
                match_online_state!!.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.color_B4B4B4
                    )
                )
                (view?.findViewById<View>(R.id.match_switch) as ImageView).setImageResource(R.mipmap.match_switch_off) // 替换图资
            }
        } else {
            match_switch_ll!!.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_match, container, false)
        // initView must come first, because the listeners, the animation setup and later lifecycle
        // calls all dereference the fields it fills.
        initView(view)
        initListener()
        // Changes the host activity's window, so the status-bar setup stays in effect after this
        // fragment is hidden.
        immersive()
        return view
    }

    private fun initView(view: View) {
        match_switch_ll = view.findViewById(R.id.match_switch_ll)
        coin_ll = view.findViewById(R.id.coin_ll)
        start_match = view.findViewById(R.id.start_match)
        search_ll = view.findViewById(R.id.search_ll)
        search_iv = view.findViewById(R.id.search_iv)
        search_tv = view.findViewById(R.id.search_tv)

        match_online_state = view.findViewById(R.id.match_online_state)
        imageLottie = view.findViewById(R.id.imageLottie)
        match_lv = view.findViewById(R.id.match_lv)
        plus_icon_iv = view.findViewById(R.id.plus_icon_iv)
        my_coin_text = view.findViewById(R.id.my_coin_text)

        start_match!!.setOnClickListener(this)
        search_ll!!.setOnClickListener(this)
        match_switch_ll!!.setOnClickListener(this)
        coin_ll!!.setOnClickListener(this)
        // Registers this fragment for the gender-picker callbacks onEnsure and onBuy.
        UiChangeControlUtils.setSearchGenderChangeListener(this)
        animationClick()
    }

    override fun onResume() {
        super.onResume()
        // Users with gender 2 do not get the search-gender picker; onClick also sends them through
        // the cover check before matching.
        if (SPUserUtils.getInstance().gender == 2) {
            search_ll!!.visibility = View.GONE
        } else {
            search_ll!!.visibility = View.VISIBLE
        }
        setUserAvatarView()
        showSearchGender()
        SoundUtils.getInstance().stopSound()
        LogUtil.d(TAG, "onResume")
        // After onStop, destroyAutoMatchTimer has cleared isStart, so returning to the tab
        // restarts the countdown from AUTO_TIME if it is still marked running.
        if (!isStart) {
            if (autoMatchRunning) {
                startAutoMatchTimer()
            }
        }
        // Repeats the switch rendering from onActivityCreated so the label matches matchState
        // after closeMatchState or a return from another screen.
        if (SPUserUtils.getInstance().userType == 3) {
            match_switch_ll!!.visibility = View.VISIBLE
            //初始化匹配界面开关
            if (matchState) {
                match_online_state!!.text = resources.getString(R.string.card_host_online)
                match_online_state!!.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.color_0CC678
                    )
                )
                (view?.findViewById<View>(R.id.match_switch) as ImageView).setImageResource(R.mipmap.match_switch_on) // 替换图资
            } else {
                match_online_state!!.text = resources.getString(R.string.card_host_offline)
                match_online_state!!.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.color_B4B4B4
                    )
                )
                (view?.findViewById<View>(R.id.match_switch) as ImageView).setImageResource(R.mipmap.match_switch_off) // 替换图资
            }
        } else {
            match_switch_ll!!.visibility = View.GONE
        }
    }

    /**
     * Refreshes the membership icon and coin text from SPUserUtils; plusStep 0 shows the
     * non-member icon, any other value the member icon. The click listener is set again on each
     * call.
     */
    private fun setUserAvatarView() {
        if (SPUserUtils.getInstance().plusStep == 0) {
            plus_icon_iv!!.setImageResource(R.mipmap.no_vip_icon)
        } else {
            plus_icon_iv!!.setImageResource(R.mipmap.vip_ic_yes)
        }
        plus_icon_iv!!.setOnClickListener {
            val intent = Intent(context, PlusActivity::class.java)
            AppManager.getAppManager()
                .simpleStartActivity(context, intent)
        }
        my_coin_text!!.text = SPUserUtils.getInstance().coin
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.d(TAG, "MatchFragment hidden: $hidden")
        // Hiding unregisters the MsgService listener and stops the countdown. Showing registers
        // again, restarts the countdown, requests the balance and redraws the avatar and coin
        // views.
        if (hidden) {
            MsgService.closeListener(TAG)
            autoMatchRunning = false
            destroyAutoMatchTimer()
        } else {
            MsgService.setDataListener(this, TAG)
            autoMatchRunning = true
            startAutoMatchTimer()
            TcpRequestHelper.getInstance().getBalance()
            setUserAvatarView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the MsgService listener under TAG, clears the call-success listener and writes
        // an empty string to the stored match info.
        MsgService.closeListener(TAG)
        UiChangeControlUtils.closeCallSuccessListener()
        SPCommonUtils.getInstance().setMatchInfo("")
    }

    /***
     * 初始化监听
     */
    private fun initListener() {
        // Listener registration is keyed by TAG; onHiddenChanged and onDestroy remove it with the
        // same key.
        MsgService.setDataListener(this, TAG)
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request code the billing dialog opens whatever resultCode or data came back.
        if (requestCode == MY_REQUEST_CODE) {
            val intent = Intent(context, GoogleBillingDialogActivity::class.java)
            AppManager.getAppManager()
                .simpleStartActivity(context, intent)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.start_match -> {
                // A match cannot start during a video call; the user gets a toast instead.
                val callVideo = RtcEngineManager.getRtcEngineManager().isCallVideo
                LogUtil.d(TAG, "to Match callVideo:$callVideo")
                if (!callVideo) {
                    // Stops the countdown so an automatic match does not fire while the manual
                    // match screen is open.
                    destroyAutoMatchTimer()
                    //判断是男用户还是女用户，男用户直接就去加载匹配界面，女用户判断是否设置封面
                    LogUtil.d(
                        TAG, "gender:" + SPUserUtils.getInstance().gender
                    )
                    // Gender 2 users need a cover first: without one they are sent to
                    // LivePhotoActivity, and with one they go to MatchActivity like everyone else.
                    if (SPUserUtils.getInstance().gender == 2) {
                        val hasCover = SPUserUtils.getInstance().hasCover()
                        if (hasCover) {
                            val intent2 = Intent(activity, MatchActivity::class.java)
                            intent2.putExtra("isNeedMatch", true)
                            startActivity(intent2)
                        } else {
                            val intent = Intent(activity, LivePhotoActivity::class.java)
                            AppManager.getAppManager()
                                .simpleStartActivity(activity, intent)
                        }
                    } else {
                        val intent3 = Intent(activity, MatchActivity::class.java)
                        intent3.putExtra("isNeedMatch", true)
                        startActivity(intent3)
                    }
                } else {
                    ToastUtil.showShort(
                        requireContext().resources.getString(R.string.you_are_in_call)
                    )
                }
            }

            R.id.coin_ll -> {
                val intent = Intent(
                    context, GoogleBillingActivity::class.java
                )
                AppManager.getAppManager().simpleStartActivity(context, intent)
            }

            R.id.match_switch_ll ->
                changeMatchState() //主播切换开关

            R.id.search_ll -> doShowSex()
        }
    }

    /***
     * 切换匹配状态
     */
    private fun changeMatchState() {
        // Toggles the state and redraws the label, colour and icon. It stores 1 or 0 as pingState
        // and sends the new state through matchSwitch. Example: offline → tap → matchState true,
        // green online label, pingState 1.
        if (matchState) {
            matchState = false
            match_online_state!!.text = resources.getString(R.string.card_host_offline)
            match_online_state!!.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.color_B4B4B4
                )
            )
            (view?.findViewById<View>(R.id.match_switch) as ImageView).setImageResource(R.mipmap.match_switch_off) // 替换图资
        } else {
            matchState = true
            match_online_state!!.text = resources.getString(R.string.card_host_online)
            match_online_state!!.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.color_0CC678
                )
            )
            (view?.findViewById<View>(R.id.match_switch) as ImageView).setImageResource(R.mipmap.match_switch_on) // 替换图资
        }
        val pingState = if (matchState) 1 else 0
        SPCommonUtils.getInstance().pingState = pingState
        //发送信令
        TcpRequestHelper.getInstance().matchSwitch(matchState)
    }

    /**
     * MsgService may call this off the main thread, so all handling is posted to the UI thread.
     */
    override fun ResWithData(state: String, data: Any, targetImpl: Any) {
        requireActivity().runOnUiThread {
            when (state) {
                //主播收到服务器回调的自己匹配到的用户信息
                "a7778c86" -> if (ServerMessageUtils.isIsAuto()) {
                    destroyAutoMatchTimer()
                    val info = data as StrangerFinder.matched_peer
                    MatchUtils.getInstance().setMatchSuccessInfo(info)
                    val intent = Intent(activity, MatchActivity::class.java)
                    intent.putExtra("isMatchSuccess", true)
                    startActivity(intent)
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private fun immersive() {
        // On Lollipop and later the status bar is made transparent and the layout extends under
        // it; older versions only get the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.requireActivity().window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            ) //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) //需要设置这个 flag 才能设置状态栏颜色
            window.statusBarColor = Color.TRANSPARENT //设置状态栏颜色
            val option = (window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.decorView.systemUiVisibility = option
        } else {
            this.requireActivity().window.addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    /**
     * 开始自动匹配计时
     */
    private fun initAutoMatchTime() {
        // Builds a fresh Timer and task; startAutoMatchTimer schedules them. A cancelled
        // java.util.Timer or TimerTask cannot be scheduled again, so both are recreated on every
        // start.
        isStart = true
        LogUtil.d("MatchUtils", "initAutoMatchTime")
        // Runs on the Timer thread. Each tick is posted to the UI thread, and a tick is skipped
        // while the fragment has no activity.
        autoMatchTask = object : TimerTask() {
            override fun run() {
                val currentActivity = activity
                if (currentActivity != null) {
                    currentActivity.runOnUiThread {
                        LogUtil.d(TAG, "auto match time out time:$autoMatchTime")
                        // Scheduled at a 1000 ms period with no delay: the tick at 0 s moves 60 to
                        // 59, the tick at 59 s moves 1 to 0, and the tick at 60 s finds 0 and
                        // fires.
                        if (autoMatchTime == 0) {
                            destroyAutoMatchTimer()
                            val autoMatchCount = SPUserUtils.getInstance().autoMatchCount
                            // The count is raised before the request, so starting from 0 at most
                            // two automatic matches are sent; at 2, neither this check nor
                            // startAutoMatchTimer does anything.
                            if (autoMatchCount != 2) {
                                SPUserUtils.getInstance()
                                    .setAutoMatchCount(autoMatchCount + 1)
                                // The arguments -1, "" and "auto" are passed as they stand.
                                TcpRequestHelper.getInstance()
                                    .beginMatch(-1, "", "auto")
                            }
                        } else {
                            autoMatchTime -= 1
                        }
                    }
                }
            }
        }
        autoMatchTimer = Timer()
    }

    /**
     * 销毁自动匹配计时
     */
    fun destroyAutoMatchTimer() {
        // Safe to call when nothing is running; it resets the countdown and cancels and clears
        // whatever Timer and task exist.
        isStart = false
        LogUtil.d(TAG, "destroyAutoMatchTimer")
        autoMatchTime = AUTO_TIME
        if (autoMatchTimer != null) {
            autoMatchTimer!!.cancel()
            autoMatchTimer = null
        }
        if (autoMatchTask != null) {
            autoMatchTask!!.cancel()
            autoMatchTask = null
        }
    }

    /**
     * 开始自动匹配计时
     */
    private fun startAutoMatchTimer() {
        LogUtil.d(TAG, "startAutoMatchTimer")
        // Once the auto-match count is 2 no timer is created. Otherwise any old timer is cancelled
        // first, so repeated calls leave exactly one Timer running.
        if (SPUserUtils.getInstance().autoMatchCount != 2) {
            destroyAutoMatchTimer()
            initAutoMatchTime()
            autoMatchTimer?.schedule(autoMatchTask, 0, 1000)
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d(TAG, "onPause")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.d(TAG, "onStop")
        // Stops the countdown without clearing autoMatchRunning, so onResume can restart it.
        destroyAutoMatchTimer()
    }


    /**
     * Maps the stored search gender to the picker: 1 male, 2 female, any other value "all".
     */
    private fun showSearchGender() {
        val searchGender = SPCommonUtils.getInstance().searchGender
        when (searchGender) {
            1 -> {
                search_iv!!.setImageResource(R.mipmap.search_male)
                search_tv!!.setText(R.string.male)
            }

            2 -> {
                search_iv!!.setImageResource(R.mipmap.search_female)
                search_tv!!.setText(R.string.female)
            }

            else -> {
                search_iv!!.setImageResource(R.mipmap.search_all)
                search_tv!!.setText(R.string.all)
            }
        }
    }

    private var generalPop: GenderSelectPop? = null
    /**
     * The popup is created once, with the current activity, and reused. Nothing is shown if there
     * is no activity or no search view.
     */
    private fun doShowSex() {
        if (generalPop == null) {
            generalPop = activity?.let { GenderSelectPop(it) }
        }
        val searchLayout = search_ll ?: return
        if (generalPop != null) {
            generalPop!!.showPopupWindow(searchLayout)
        }
    }

    /**
     * Saves the chosen gender, sends it to the server and redraws the picker. Values other than 0,
     * 1 and 2 are saved and sent, but the icon and text stay as they were.
     */
    override fun onEnsure(data: Int) {
        SPCommonUtils.getInstance().searchGender = data
        TcpRequestHelper.getInstance().setSearchGender(data)
        when (data) {
            0 -> {
                search_iv!!.setImageResource(R.mipmap.search_all)
                search_tv!!.setText(R.string.all)
            }

            1 -> {
                search_iv!!.setImageResource(R.mipmap.search_male)
                search_tv!!.setText(R.string.male)
            }

            2 -> {
                search_iv!!.setImageResource(R.mipmap.search_female)
                search_tv!!.setText(R.string.female)
            }
        }
    }

    /**
     * The price argument is not read; this always opens the billing dialog.
     */
    override fun onBuy(price: String) {
        val intent = Intent(
            activity, GoogleBillingDialogActivity::class.java
        )
        AppManager.getAppManager().simpleStartActivity(activity, intent)
    }

    override fun ResNoData(state: String, flag: Boolean, targetImpl: Any) {}

    override fun Error(state: Int, error: String, targetImpl: Any) {}

    /**
     * Forces the switch off locally without sending matchSwitch or changing pingState. It returns
     * early only when there is no activity, or when the activity is both finishing and destroyed.
     */
    fun closeMatchState() {
        matchState = false
        val currentActivity = activity
        if (currentActivity == null || (currentActivity.isFinishing && currentActivity.isDestroyed)) {
            return
        }
        // Null until onCreateView has run; the view is also null once it has been destroyed.
        if (match_online_state != null && view != null) {
            match_online_state!!.text = requireContext().resources
                .getString(R.string.card_host_offline)
            match_online_state!!.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_B4B4B4)
            )

            (view?.findViewById<View>(R.id.match_switch) as ImageView)
                .setImageResource(R.mipmap.match_switch_off) // 替换图资
        }
    }

    fun updateAvatar() {
    }

    companion object {
        /**
         * Countdown length in timer ticks; with a 1000 ms period this is 60 seconds.
         */
        private const val AUTO_TIME = 60
        private const val MY_REQUEST_CODE = 1569
        /**
         * Also the key under which this fragment registers with MsgService.
         */
        const val TAG: String = "MatchFragment"
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Puts both parameters into the fragment's arguments bundle under ARG_PARAM1 and
         * ARG_PARAM2; null values are stored as given.
         */
        fun newInstance(param1: String?, param2: String?): MatchFragment {
            val fragment = MatchFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
