/*
 * Runs a coin recharge screen that lists server-defined products matched against Google Play
 * product details, starts a purchase when an item is tapped, and sends the resulting purchase to
 * the app server for verification. Control moves through asynchronous callbacks. initData connects
 * the billing client and requests products over the TCP helper. ResWithData then handles each
 * server reply by its state string: it fills the list, passes a newly created order to
 * GoogleBillingUtils.checkPurchases, or credits coins once the server accepts a purchase. Between
 * the purchase callback and server confirmation, order info is kept as JSON in SPCommonUtils,
 * keyed by the Google product id. While that entry exists, a later tap on the same product
 * rechecks purchases instead of creating a new server order. A subscription product and the VIP
 * grade replies decide whether the subscription button is shown.
 */
package com.code.popchat.billing.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import batprotobuf.Charge
import batprotobuf.User
import batprotobuf.UsersMid

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.code.data.sql.sqlbean.UserFriendsInfoBean
import com.code.data.sql.sqlhelper.UserFriendsHelper
import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.activity.ChatActivity
import com.code.popchat.base.MvpActivity
import com.code.popchat.billing.utils.BillingBean
import com.code.popchat.billing.utils.BillingHolder
import com.code.popchat.billing.utils.GoodsBean
import com.code.popchat.billing.utils.GoogleBillingUtils
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.utils.Utils
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_google_billing.*

class GoogleBillingActivity : MvpActivity(), GoogleBillingUtils.PayListener
    , GoogleBillingUtils.HandleListener, MsgService.ResDataListener, DialogUtils.IDialogTimeOut {
    // Server order id from the create-charge-order reply. It is written into the stored
    // BillingBean by success, and checkOrder uses it when isNeedBug is false and no stored order
    // info exists.
    private var mOrderId: Long = 0
    // Google product id of the product being bought, set in toBuyByGoogle. It is the key for the
    // stored order info read by checkOrder and written by success.
    private var mSku = ""
    private var mPurchase: Purchase? = null
    // Taken from GoogleBillingUtils once the client connects. While true, the subscription button
    // shows an error instead of creating a VIP order.
    private var checkIsSubscription = false
    private var plusOrderId = ""
    // Appended on every product-list reply. The item click listener indexes it by adapter
    // position.
    var dataListFromServer = mutableListOf<GoodsBean>()
    // Play product details returned for the server's third-party ids. getGoogleSelected matches
    // them by productId against the selected product's thirdId.
    var googleDataList = listOf<ProductDetails>()
    // Holds the last entry of the list returned by checkSubBilling, or null until that callback
    // runs.
    var subscriptionGood: ProductDetails? = null
    var adapter: RecyclerArrayAdapter<GoodsBean>? = null
    // Read from the launching intent. When true, the first product with cate 4 is bought
    // automatically once the list loads.
    var isFirst = false
    // True when the purchase came through a checkPurchases callback, false when it came through
    // the PayListener success callback. It selects the server order id in checkOrder and decides
    // whether handleSuccess calls gotoBuy.
    var isNeedBug = false
    // Server product chosen by a tap or by the isFirst auto-select. getGoogleSelected requires it
    // to be non-null.
    var selectedData: Charge.product? = null

    companion object {
        const val TAG = "GoogleBillingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_billing)
        immersive()
        init()
    }

    // Listeners are registered before any request is sent, so replies to the balance, product and
    // VIP requests are routed to this activity.
    fun init() {
        MsgService.setDataListener(this, TAG)
        GoogleBillingUtils.getInstance()?.setPayListener(this)
        GoogleBillingUtils.getInstance()?.setHandleListener(this)
        isFirst = intent.getBooleanExtra("isFirst", false)
        initView()
        initData()
        TcpRequestHelper.getInstance().getPlusInfo()
    }

    fun initData() {
        TcpRequestHelper.getInstance().getBalance()
        // Subscription details, failed-order checks and the product list all wait for the billing
        // client's success callback. The Play lookups in the product reply therefore run only
        // after a connection exists.
        GoogleBillingUtils.getInstance()?.initBillingClient(this, object : GoogleBillingUtils.InitListener {
            override fun success() {
                LogUtil.d(TAG, "initBillingClient Success")
                checkIsSubscription = GoogleBillingUtils.getInstance()?.checkIsSubscription()!!
                LogUtil.d(TAG, "initBillingClient Success checkIsSubscription:$checkIsSubscription")
                GoogleBillingUtils.getInstance()?.checkSubBilling(object : GoogleBillingUtils.GoodsListener {
                    override fun success(mutableList: MutableList<ProductDetails>) {
                        // Only the last returned product is kept, so with several subscription
                        // products the final one wins.
                        mutableList.forEach {
                            subscriptionGood = it
                        }
                    }

                })
                GoogleBillingUtils.getInstance()?.checkFailOrder()
                getGoodsList()
            }

            override fun error(error: String) {
                ToastShow(error)
            }

            override fun disconnect() {
                ToastShow(resources.getString(R.string.connect_google_pay_error))
            }

        })
    }

    fun initView() {
        var linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler_view.layoutManager = linearLayoutManager
        // A single view holder type, BillingHolder, renders every GoodsBean.
        adapter = object : RecyclerArrayAdapter<GoodsBean>(this) {
            override fun OnCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<*> {
                return BillingHolder(parent)
            }

        }
        recycler_view.adapter = adapter
        // The click position is used directly as an index into dataListFromServer, not into
        // adapter.allData.
        adapter?.setOnItemClickListener {
            selectedData = dataListFromServer[it].data
            toBuyByGoogle()
        }
        back_iv.setOnClickListener {
            AppManager.getAppManager().finishActivity()
        }
        // The progress dialog shown here is dismissed by whichever server reply or error arrives
        // next. The support-user reply opens the chat.
        llRechargeServer.setOnClickListener {
            DialogUtils.getInstence().showDialog(this, "")
            TcpRequestHelper.getInstance().getSupportUser()
        }
        // There are three outcomes. With no subscription product loaded, a connection error is
        // shown. With an active subscription, a subscription error is shown. Otherwise a VIP order
        // is requested, and its reply starts buySubscription.
        vip_buy.setOnClickListener {
            if (subscriptionGood != null) {
                if (checkIsSubscription) {
                    ToastShow(resources.getString(R.string.is_subscription_Good_error))
                } else {
                    TcpRequestHelper.getInstance().createPlusOrder(subscriptionGood!!.productId)
                }
            } else {
                ToastShow(resources.getString(R.string.connect_google_pay_error))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the balance from the cached coin value every time the screen returns to the
        // foreground.
        money_tv.text = SPUserUtils.getInstance().coin
    }

    /**
     * 获取商品
     */
    private fun getGoodsList() {
        TcpRequestHelper.getInstance().getProducts(1)
    }

    /**
     * 选择商品后购买
     */
    private fun toBuyByGoogle() {
        LogUtil.d("ZHIZHI", "toBuyByGoogle is start")
        if (selectedData != null) {
            val skuDetail = getGoogleSelected()
            if (skuDetail != null) {
                mSku = skuDetail.productId
                if (!TextUtils.isEmpty(SPCommonUtils.getInstance().getOrderInfo(mSku))) {
                    GoogleBillingUtils.getInstance()?.checkPurchases(this, skuDetail, object : GoogleBillingUtils.CheckListener {
                        override fun success(isHave: Boolean, purchase: Purchase) {
                            isNeedBug = true
                            checkOrder(purchase)
                        }

                        override fun error(resultCode: Int) {
                            LogUtil.d(TAG, "checkPurchases resultCode:$resultCode")
                        }

                    })
                } else {
                    TcpRequestHelper.getInstance().createChargeOrder(getGoodIdByGoogleId(mSku))
                }
            } else {
                ToastShow(resources.getString(R.string.connect_google_pay_error))
            }
        }
    }

    // Linear search of the server list for the item whose thirdId equals the Google id. For
    // example, "coins_100" matching an item with id 7 returns 7. Without a match it returns 0.
    private fun getGoodIdByGoogleId(googleId: String): Int {
        for (data in dataListFromServer) {
            if (data.data?.thirdId == googleId) {
                return data.data!!.id
            }
        }
        return 0
    }

    /**
     * 最后的购买动作
     */
    private fun gotoBuy() {
        if (selectedData != null) {
            val skuDetail = getGoogleSelected()
            if (skuDetail != null) {
                val sku = skuDetail.productId
                val json2String = Gson()
                val orderInfoStr = SPCommonUtils.getInstance().getOrderInfo(sku)
                if (!TextUtils.isEmpty(orderInfoStr)) {
                    val billingBean = json2String.fromJson<BillingBean>(orderInfoStr, BillingBean::class.java)
                    if (sku == billingBean.sku) {
                        GoogleBillingUtils.getInstance()?.checkPurchases(this, skuDetail, object : GoogleBillingUtils.CheckListener {
                            override fun success(isHave: Boolean, purchase: Purchase) {
                                isNeedBug = true
                                checkOrder(purchase)
                            }

                            override fun error(resultCode: Int) {
                                LogUtil.d(TAG, "checkPurchases resultCode:$resultCode")
                            }

                        })
                    }
                } else {
                    GoogleBillingUtils.getInstance()?.checkPurchases(this, skuDetail, object : GoogleBillingUtils.CheckListener {
                        override fun success(isHave: Boolean, purchase: Purchase) {
                            isNeedBug = true
                            checkOrder(purchase)
                        }

                        override fun error(resultCode: Int) {
                            LogUtil.d(TAG, "checkPurchases resultCode:$resultCode")
                        }

                    })
                }
            }
        }
    }

    // Throws if selectedData is null. Returns null when Play returned no product whose id equals
    // the selection's thirdId, and callers treat that as a connection error or skip the step.
    private fun getGoogleSelected(): ProductDetails? {
        val selected = selectedData!!
        for (sku in googleDataList) {
            LogUtil.d("ZHIZHI", "skuDetail:$sku goodsId:${selected.thirdId}")
            if (sku.productId == selected.thirdId) {
                return sku
            }
        }
        return null
    }

    /**
     * 主服务器订单验证
     */
    fun checkOrder(purchase: Purchase) {
        mPurchase = purchase
        val signature = purchase.signature
        val purchaseData = purchase.originalJson
        val googleSelected = getGoogleSelected()
        if (googleSelected != null) {
            var mServerOrderId = 0L
            mServerOrderId = if (isNeedBug) {
                0
            } else {
                mOrderId
            }
            val orderInfoStr = SPCommonUtils.getInstance().getOrderInfo(mSku)
            if (!TextUtils.isEmpty(orderInfoStr)) {
                val json2String = Gson()
                val billingBean: BillingBean? = json2String.fromJson<BillingBean>(orderInfoStr, BillingBean::class.java)
                mServerOrderId = billingBean!!.orderId
            }
            LogUtil.d(TAG, "checkOrder originalJson:$purchaseData signature:$signature title:$title")
            TcpRequestHelper.getInstance().checkChargeOrder(signature, purchaseData, mServerOrderId)
        }
    }

    // Persists the order before verification. If the verification reply never arrives, the next
    // tap on this product finds the stored info and rechecks instead of creating a new order.
    override fun success(purchase: Purchase) {
        LogUtil.d(TAG, "buy success")
        val billing = BillingBean(mOrderId, mSku, purchase.originalJson, purchase.signature)
        val json2String = Gson()
        val billingStr = json2String.toJson(billing)
        // Remembered separately so the confirmation handler can clear the matching stored entry
        // without relying on the current selection.
        SPCommonUtils.getInstance().setTempleGoodSku(mSku)
        SPCommonUtils.getInstance().setOrderInfo(billingStr, mSku)
        isNeedBug = false
        checkOrder(purchase)
    }

    override fun handleSuccess() {
        LogUtil.d(TAG, "handleSuccess isNeedBug:$isNeedBug")
        if (isNeedBug) {
            gotoBuy()
        }
    }

    // Errors are handled only for requests made by this screen. State 223 clears the stored order
    // info for the selected product and restarts toBuyByGoogle, which then finds no info and
    // creates a new server order.
    override fun Error(state: Int, error: String?, targetImpl: Any?) {
        LogUtil.d(TAG, "Error state:$state error:$error")
        runOnUiThread {
            DialogUtils.getInstence().dismiss()

            // The message listeners are shared, so replies are filtered by checking that the
            // target's string contains this activity's TAG.
            if (targetImpl.toString().contains(TAG)) {
                when (state) {
                    223 -> {
                        val skuDetail = getGoogleSelected()!!
                        val sku = skuDetail.productId
                        SPCommonUtils.getInstance().setOrderInfo("", sku!!)
                        toBuyByGoogle()
                    }
                }
            }
        }
    }

    override fun error(error: Int) {

    }

    override fun handleError(error: String) {

    }

    // On API 21 and above, content is laid out under a transparent status bar. Older versions fall
    // back to a translucent status bar.
    private fun immersive() {
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val option = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = option
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    // Callbacks are moved to the UI thread because they update views. Every reply dismisses the
    // progress dialog before it is dispatched by state.
    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        runOnUiThread {
            DialogUtils.getInstence().dismiss()
            if (targetImpl.toString().contains(TAG) && state != null) {
                when (state) {
                    "a7778c40" -> {
                        // Collects every product's thirdId, asks Play for their details, and only
                        // then builds the list. Server products with no Play match are still
                        // listed and show an error when tapped.
                        val goodsList = (data as Charge.get_products_ack).listList
                        LogUtil.d(TAG, "CRC_GET_PRODUCTS_ACK goods:$goodsList")
                        val goodsInfoList = ArrayList<String>()
                        for (goodsInfo in goodsList) {
                            LogUtil.d(TAG, "CRC_GET_PRODUCTS_ACK goodsInfo:${goodsInfo.thirdId}")
                            goodsInfoList.add(goodsInfo.thirdId)
                        }
                        GoogleBillingUtils.getInstance()?.checkBilling(goodsInfoList, object : GoogleBillingUtils.GoodsListener {
                            override fun success(mutableList: MutableList<ProductDetails>) {
                                googleDataList = mutableList
                                LogUtil.d(TAG,
                                    "goods size:${goodsList.size} googleDataList size:${googleDataList.size}")
                                for (data in goodsList) {
                                    val goodsBean = GoodsBean()
                                    goodsBean.data = data
                                    LogUtil.d(TAG, "sku:${data.thirdId}")
                                    goodsBean.cate = data.cate
                                    dataListFromServer.add(goodsBean)
                                }
                                LogUtil.d(TAG, "dataListFromServer:$dataListFromServer")
                                adapter?.addAll(dataListFromServer)
                                adapter?.notifyDataSetChanged()
                                if (isFirst) {
                                    for (data in dataListFromServer) {
                                        if (data.cate == 4) {
                                            selectedData = data.data
                                            toBuyByGoogle()
                                            break
                                        }
                                    }
                                }
                            }
                        })
                    }
                    "a7778c3c" -> {
                        // A server order now exists, so its id is kept and the selected Play
                        // product is passed to checkPurchases.
                        val orderId = (data as Charge.create_charge_order_ack).orderId
                        mOrderId = orderId
                        val googleSelected = getGoogleSelected()
                        GoogleBillingUtils.getInstance()?.checkPurchases(this,
                            googleSelected!!,
                            object : GoogleBillingUtils.CheckListener {
                                override fun success(isHave: Boolean, purchase: Purchase) {
                                    isNeedBug = true
                                    checkOrder(purchase)
                                }

                                override fun error(resultCode: Int) {
                                    LogUtil.d(TAG, "checkPurchases resultCode:$resultCode")
                                }

                            })
                    }
                    "a7778c3e" -> {
                        LogUtil.d(TAG, "checkChargeOrder success start")
                        // The new balance is the shown text plus the credited coins. For example,
                        // "12.50" plus 100 gives 112.5, which is cached and shown with two
                        // decimals.
                        val coins = (data as Charge.check_charge_order_ack).coins
                        val text = money_tv.text.toString()
                        LogUtil.d(TAG, "checkChargeOrder success coins:$coins text:$text")
                        val newCoins: Double = text.toDouble() + coins
                        SPUserUtils.getInstance().setCoin(newCoins)
                        money_tv.text = Utils.getInstance().doubleToString(newCoins, 2)
                        // Clearing the stored order info means the next tap on that product
                        // creates a fresh server order.
                        val templeSku = SPCommonUtils.getInstance().templeGoodSku
                        if (!TextUtils.isEmpty(templeSku)) {
                            SPCommonUtils.getInstance().setOrderInfo("", templeSku!!)
                            SPCommonUtils.getInstance().setTempleGoodSku("")
                        }

                        // Removes only the first cate 4 item from the adapter after any successful
                        // charge confirmation.
                        var dataList = adapter?.allData
                        for (data in dataList!!) {
                            if (data.cate == 4) {
                                adapter?.remove(data)
                                break
                            }
                        }
                        LogUtil.d(TAG, "checkChargeOrder success end")
                    }
                    "a7778d15" -> {
                        // Grade 0 shows the subscription button; any other grade hides it. The
                        // avatar frame is cached as well.
                        val resCheckGoogleVipOrder = data as User.Check_google_vip_order_res
                        val circleGrade = resCheckGoogleVipOrder.grade
                        SPUserUtils.getInstance().setPlusStep(circleGrade)
                        SPUserUtils.getInstance().setPlusCircle(resCheckGoogleVipOrder.avatarFrame)
                        LogUtil.d("PlusActivity", "CRC_RES_CHECK_VIP_ORDER grade:$circleGrade")
                        if (circleGrade == 0) {
                            setBuyView(false)
                        } else {
                            setBuyView(true)
                        }
                    }
                    "a7778d05" -> {
                        val resGetVip = data as User.Get_vip_res
                        val circleGrade = resGetVip.grade
                        SPUserUtils.getInstance().setPlusStep(circleGrade)
                        LogUtil.d("GoogleBillingActivity", "CRC_RES_GET_VIP grade:$circleGrade")
                        if (circleGrade == 0) {
                            setBuyView(false)
                        } else {
                            setBuyView(true)
                        }
                    }
                    "a7778d07" -> {
                        // Stores the server's VIP order id and starts the subscription purchase
                        // for the loaded subscription product.
                        val dpUser = data as User.Create_vip_order_res
                        plusOrderId = dpUser.orderId
                        GoogleBillingUtils.getInstance()?.buySubscription(this, subscriptionGood!!)
                    }
                    "a8000015" -> {
                        // A uid of 0 is treated as no support user available. Otherwise the user
                        // is saved as a friend, any open chat is closed, and a new chat is opened
                        // as a support conversation.
                        val resSupportUser = data as UsersMid.ResSupportUser
                        LogUtil.d(TAG, "---UsersMid.ResSupportUser---: $resSupportUser")
                        if (resSupportUser.uc.uid != 0L) {
                            val friendsBean = UserFriendsInfoBean(resSupportUser.uc, 1)
                            UserFriendsHelper.getSingleton().InsertData(friendsBean)
                            AppManager.getAppManager().finishActivity(ChatActivity::class.java)
                            val intent = Intent(this, ChatActivity::class.java)
                            intent.putExtra("QueryId", resSupportUser.uc.uid.toInt())
                            intent.putExtra("avatar", resSupportUser.uc.avatar)
                            intent.putExtra("nickName", resSupportUser.uc.nickName)
                            intent.putExtra("isSupport", true)
                            AppManager.getAppManager().simpleStartActivity(this, intent)
                        } else {
                            toastShow(resources.getString(R.string.network_error_info))
                        }
                    }
                }
            }
        }
    }

    // For this state the balance label is reloaded from the cached coin value.
    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
        runOnUiThread {
            DialogUtils.getInstence().dismiss()
            if (targetImpl.toString().contains(TAG)) {
                when (state) {
                    "a7778c6e" -> {
                        money_tv.text = SPUserUtils.getInstance().coin
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters by TAG, the same key used in init, so no further replies reach this
        // destroyed activity.
        MsgService.closeListener(TAG)
    }

    override fun dialogTimeOut() {
        DialogUtils.getInstence().dismiss()
    }

    // The button is hidden when isAutoRenew is true and shown otherwise.
    private fun setBuyView(isAutoRenew: Boolean) {
        if (isAutoRenew) {
            vip_buy.visibility = View.GONE
        } else {
            vip_buy.visibility = View.VISIBLE
        }
    }
}
