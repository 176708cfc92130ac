/*
 * Shows a full-width purchase dialog that lists the server's products next to their Google Play
 * details, buys the one the user taps and has the server verify the purchase. After the billing
 * client connects, the server's product list is matched with Google product details and fills the
 * adapter. A tap starts the purchase: the app either creates a server order or goes straight to
 * checkPurchases. The purchase callbacks cache a BillingBean per SKU and call checkOrder, which
 * sends the signature and original JSON to the server; the verification reply adds coins and
 * clears that cache. Server replies arrive through MsgService keyed by state strings, and the
 * steps share selectedData, mSku, mOrderId and isNeedBug.
 */
package com.code.popchat.billing.ui

import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import batprotobuf.Charge
import batprotobuf.Game
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.billing.utils.BillingBean
import com.code.popchat.billing.utils.BillingHolder
import com.code.popchat.billing.utils.GoodsBean
import com.code.popchat.billing.utils.GoogleBillingUtils
import com.code.popchat.service.MsgService
import com.code.popchat.utils.TcpRequestHelper
import com.google.gson.Gson

/**
 * Registers itself as pay, handle and MsgService data listener, so all billing and server
 * callbacks come back to this one instance.
 */
class GoogleBillingDialogActivity : MvpActivity(), GoogleBillingUtils.PayListener, GoogleBillingUtils.HandleListener,
    com.code.popchat.service.MsgService.ResDataListener {
    /**
     * Server product from the last tap, and null until a row is tapped; getGoogleSelected uses !!
     * on it, so callers test for null first.
     */
    private var selectedData: Charge.product? = null
    var adapter: com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter<GoodsBean>? = null
    /**
     * Server order id taken from the create-order reply; it stays 0 until that reply arrives and
     * is stored in the BillingBean when a purchase succeeds.
     */
    private var mOrderId: Long = 0
    /**
     * Replaced by the checkBilling result and searched by productId against the server product's
     * thirdId.
     */
    var googleDataList: List<ProductDetails> = ArrayList<ProductDetails>()
    /**
     * Click positions index into this list, so it must keep the same order as the items handed to
     * the adapter.
     */
    var dataListFromServer = ArrayList<GoodsBean>()
    /**
     * Google product id of the item being bought, set in toBuyByGoogle; it is the key for the
     * cached order info.
     */
    private var mSku: String = ""
    private var mPurchase: Purchase? = null
    /**
     * True when checkOrder is reached through a checkPurchases callback and false when reached
     * from the pay success callback; it changes the order id checkOrder sends and gates gotoBuy in
     * handleSuccess.
     */
    var isNeedBug = false;

    companion object {
        const val TAG = "GoogleBillingDialogActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init sets the content view before the balance request goes out, so the balance branch of
        // ResWithData always has show_diamond_tv to write to.
        init();
        TcpRequestHelper.getInstance().getBalance()
    }

    fun init() {
        // Replies are routed by TAG, and ResWithData and Error also check that targetImpl contains
        // TAG before acting.
        com.code.popchat.service.MsgService.setDataListener(this, TAG)
        GoogleBillingUtils.getInstance()?.setPayListener(this)
        GoogleBillingUtils.getInstance()?.setHandleListener(this)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // requestWindowFeature must run before setContentView, otherwise Android throws when
        // adding the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_dialog_google_billing)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // Sets the window width to the full display width in pixels, so the dialog layout spans
        // the screen.
        val display = windowManager.defaultDisplay
        val layoutParams = window.attributes
        val size = Point()

        display.getSize(size)
        layoutParams.width = size.x

        window.attributes = layoutParams

        initView();
        initData();
    }

    fun initData() {
        // The product list is requested only after the billing client connects, because its reply
        // at once queries Google through checkBilling; checkFailOrder runs first.
        GoogleBillingUtils.getInstance()?.initBillingClient(
            this@GoogleBillingDialogActivity,
            object : GoogleBillingUtils.InitListener {
                override fun success() {
                    LogUtil.d(TAG, "initBillingClient Success")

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

    override fun finish() {
        super.finish()
        // Called after super.finish so that finish runs the bottom_dialog_out exit animation, with
        // no enter animation for the activity shown next.
        overridePendingTransition(0, R.anim.bottom_dialog_out)
    }

    fun initView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(RecyclerView.VERTICAL)

        // Shows the cached coin value until the balance reply replaces it.
        findViewById<TextView>(R.id.show_diamond_tv).text = SPUserUtils.getInstance()?.coin
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager;
        adapter =
            object : com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter<GoodsBean>(this) {
                override fun OnCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder<*> {
                    return BillingHolder(parent)
                }
            }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // A tap marks every row whose thirdId equals the tapped one and clears the rest, then
        // starts the purchase at once with no separate confirm step. For example, tapping position
        // 2 with thirdId "x" selects row 2 and deselects all others.
        adapter?.let { it ->
            it.setOnItemClickListener { position ->
                selectedData =
                    dataListFromServer!![position].data;
                var selectedSku: String? = selectedData?.thirdId
                for (bean in dataListFromServer!!) {
                    bean?.let {
                        bean.isSelected = (selectedSku == it.data?.thirdId)
                    }
                }
                adapter.let {
                    it?.notifyDataSetChanged()
                }

                toBuyByGoogle();
            }
        }



        findViewById<LinearLayout>(R.id.close_ll).setOnClickListener { v: View ->
            finish()
        }
    }


    private fun getGoodsList() {
        // The reply is handled in the product-list branch of ResWithData.
        TcpRequestHelper.getInstance().getProducts(1);
    }

    /**
     * With empty cached order info for the SKU, this asks the server for a new order and the
     * create-order reply starts checkPurchases. With cached info it calls checkPurchases directly,
     * whose success verifies the purchase with isNeedBug set. If no Google details match the
     * selection, it shows the connection error toast.
     */
    private fun toBuyByGoogle() {
        if (selectedData != null) {
            var googleItem = getGoogleSelected()
            if (googleItem != null) {
                mSku = googleItem.productId
                var orderInfo = SPCommonUtils.getInstance().getOrderInfo(mSku)
                if (TextUtils.isEmpty(orderInfo)) {
                    TcpRequestHelper.getInstance()
                        .createChargeOrder(getGoodIdByGoogleId(mSku));
                } else {
                    GoogleBillingUtils.getInstance()
                        ?.checkPurchases(this, googleItem, object : GoogleBillingUtils.CheckListener {
                            override fun success(isHave: Boolean, purchase: Purchase) {
                                isNeedBug = true;
                                checkOrder(purchase)
                            }

                            override fun error(resultCode: Int) {
                                LogUtil.d(TAG, "checkPurchases resultCode:" + resultCode)
                            }
                        })
                }
            } else {
                ToastShow(resources.getString(R.string.connect_google_pay_error))
            }
        }
    }

    /**
     * Linear search that returns the server id of the first product whose thirdId equals googleId,
     * or 0 when none matches; createChargeOrder receives that 0 as it is.
     */
    private fun getGoodIdByGoogleId(googleId: String): Int {
        for (bean in dataListFromServer) {
            bean?.let {
                if (bean.data?.thirdId == googleId) {
                    return bean.data!!.id;
                }
            }
        }
        return 0;
    }

    /**
     * 缓存中存储过订单凭据且sku一致时查询谷歌订单,
     * 未缓存凭据则直接查询谷歌订单
     */
    private fun gotoBuy() {
        // Runs only from handleSuccess while isNeedBug is true. When cached info exists but its
        // sku differs from the selected productId, it does nothing.
        if (selectedData != null) {
            var googleSelected = getGoogleSelected()
            googleSelected?.let {
                val productId = it.productId
                val gson = Gson()
                var orderInfo = SPCommonUtils.getInstance().getOrderInfo(productId)
                if (TextUtils.isEmpty(orderInfo)) {
                    GoogleBillingUtils.getInstance()
                        ?.checkPurchases(this, it, object : GoogleBillingUtils.CheckListener {
                            override fun success(isHave: Boolean, purchase: Purchase) {
                                isNeedBug = true;
                                checkOrder(purchase)
                            }

                            override fun error(resultCode: Int) {
                                LogUtil.d(TAG, "checkPurchases resultCode:" + resultCode)
                            }
                        })
                } else {
                    val billingBean = gson.fromJson(orderInfo, BillingBean::class.java);
                    if (productId == billingBean.sku) {
                        GoogleBillingUtils.getInstance()
                            ?.checkPurchases(this, it, object : GoogleBillingUtils.CheckListener {
                                override fun success(isHave: Boolean, purchase: Purchase) {
                                    isNeedBug = true;
                                    checkOrder(purchase)
                                }

                                override fun error(resultCode: Int) {
                                    LogUtil.d(TAG, "checkPurchases resultCode:" + resultCode)
                                }
                            })
                    }

                }
            }
        }
    }

    /**
     * Returns the first Google product whose productId equals the selection's thirdId. It returns
     * null while googleDataList is still empty or when Google returned no match, and it throws if
     * selectedData is null.
     */
    private fun getGoogleSelected(): ProductDetails? {
        selectedData!!.let {
            for (payBean in googleDataList!!) {
                if (payBean!!.productId == it.thirdId) {
                    return payBean
                }
            }
        }
        return null
    }

    /**
     * The order id starts as mOrderId, becomes 0 when isNeedBug is true, and is overridden by the
     * orderId in cached info for mSku. For example, mOrderId 42 with isNeedBug true and no cache
     * sends 0, while cached info with orderId 42 sends 42. Nothing is sent when the selection has
     * no Google match. The server's answer comes back in the verification branch of ResWithData.
     */
    fun checkOrder(purchase: Purchase) {
        mPurchase = purchase
        val originalJson = purchase.originalJson
        val signature: String = purchase.signature
        val selectedItem = getGoogleSelected()
        selectedItem?.let {
            var orderId = mOrderId
            if (isNeedBug) {
                orderId = 0
            }
            val orderInfo = SPCommonUtils.getInstance().getOrderInfo(mSku)
            if (!TextUtils.isEmpty(orderInfo)) {
                val gson = Gson()
                orderId = gson.fromJson(orderInfo, BillingBean::class.java).orderId
            }
            LogUtil.d(TAG, "checkOrder originalJson:$originalJson signature:$signature title:$title")
            TcpRequestHelper.getInstance().checkChargeOrder(
                signature,
                originalJson,
                orderId
            )
        }
    }

    //支付成功回调
    override fun success(purchase: Purchase) {
        // The receipt is cached before verification, so if no verification reply clears it, the
        // next tap on the same SKU skips order creation and rechecks purchases.
        LogUtil.d(TAG, "buy success")
        val gson = Gson()
        val parseObject = gson.toJson(
            BillingBean(
                mOrderId, mSku, purchase.originalJson,
                purchase.signature
            )
        )

        //购买成功后保存凭证
        SPCommonUtils.getInstance().setTempleGoodSku(mSku)
        // The cache is keyed by SKU; the temp SKU set just above records which key the
        // verification reply must clear.
        SPCommonUtils.getInstance().setOrderInfo(parseObject, mSku)
        // checkOrder then reads back the cache just written, so the order id sent is mOrderId.
        isNeedBug = false
        checkOrder(purchase)
    }


    override fun error(error: Int) {

    }

    override fun handleSuccess() {
        // When isNeedBug is true, gotoBuy rechecks purchases for the current selection.
        LogUtil.d(TAG, "handleSuccess isNeedBug:" + isNeedBug)
        if (isNeedBug) {
            gotoBuy();
        }
    }


    override fun handleError(error: String) {

    }

    override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {
    }

    override fun Error(state: Int, error: String?, targetImpl: Any?) {
        LogUtil.d(TAG, "Error state:" + state + " error:" + error)
        // Only errors tagged for this screen are handled. State 223 clears the cached order info
        // for the selected product and retries toBuyByGoogle, which then finds no cache and
        // creates a new server order.
        runOnUiThread {

            if (targetImpl.toString().contains(GoogleBillingDialogActivity.TAG)) {
                when (state) {
                    223 -> {
                        var googleSelected = getGoogleSelected()
                        var productId = googleSelected!!.productId
                        SPCommonUtils.getInstance().setOrderInfo("", productId)
                        toBuyByGoogle();
                    }
                }
            }
        }
    }

    override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
        // Replies are handled on the UI thread because each branch touches views or the adapter.
        runOnUiThread {
            if (targetImpl.toString().contains(GoogleBillingDialogActivity.TAG)) {
                when (state) {
                    "a7778c6e" -> {
                        // Stores the balance first and then shows the stored value, so the label
                        // always matches what SPUserUtils holds.
                        var ack = data as Game.get_balance_ack;
                        SPUserUtils.getInstance().setCoin(ack.diamond);
                        findViewById<TextView>(R.id.show_diamond_tv).text = SPUserUtils.getInstance()?.coin
                    }
                    // 获取商品列表数据回调
                    "a7778c40" -> {
                        // Collects each server product's thirdId to query Google. When the query
                        // succeeds, every server product gets a GoodsBean, including any Google
                        // did not return, and the list is added to the adapter.
                        var ack = data as Charge.get_products_ack;
                        val goods = ack.listList;
                        LogUtil.d(TAG, "CRC_GET_PRODUCTS_ACK goods:" + goods);
                        var skuList = ArrayList<String>();
                        for (goodsInfo in goods!!) {
                            LogUtil.d(TAG, "CRC_GET_PRODUCTS_ACK goodsInfo:" + goodsInfo.thirdId);
                            skuList.add(goodsInfo.thirdId);
                        }
                        GoogleBillingUtils.getInstance()?.checkBilling(
                            skuList,
                            object : GoogleBillingUtils.GoodsListener {
                                override fun success(mutableList: MutableList<ProductDetails>) {
                                    googleDataList = mutableList;
                                    LogUtil.d(
                                        TAG,
                                        "goods size:" + goods.size + " googleDataList size:" + googleDataList!!.size
                                    )
                                    for (goodsInfo in goods!!) {
                                        val goodsBean = GoodsBean();
                                        goodsBean.data = goodsInfo
                                        LogUtil.d(TAG, "sku:" + goodsInfo.thirdId);
                                        goodsBean.cate = goodsInfo.cate
                                        dataListFromServer?.add(goodsBean)
                                    }
                                    adapter?.addAll(dataListFromServer)
                                    adapter?.notifyDataSetChanged();
                                }
                            })
                    }

                    "a7778c3c" -> {
                        // Keeps the new order id for the receipt cache, then checks purchases for
                        // the selected Google product; the selection must still match one.
                        var ack = data as Charge.create_charge_order_ack;
                        mOrderId = ack.orderId;
                        val googleData = getGoogleSelected()
                        GoogleBillingUtils.getInstance()
                            ?.checkPurchases(this, googleData!!, object : GoogleBillingUtils.CheckListener {
                                override fun success(isHave: Boolean, purchase: Purchase) {
                                    isNeedBug = true;
                                    checkOrder(purchase)
                                }

                                override fun error(resultCode: Int) {
                                    LogUtil.d(TAG, "checkPurchases resultCode:" + resultCode)
                                }
                            }
                            );
                    }

                    // 商品购买后校验成功回调
                    "a7778c3e" -> {
                        LogUtil.d(TAG, "checkChargeOrder success start")
                        // The new balance is the stored coin string parsed as a double plus the
                        // reply's coins. For example, "100" plus 50 becomes 150.0.
                        val check_charge_order_ack = data as Charge.check_charge_order_ack
                        val coins = check_charge_order_ack.coins
                        val coinsStr1 = SPUserUtils.getInstance()?.coin
                        LogUtil.d(TAG, "checkChargeOrder success coins:" + coins + " text:" + coinsStr1)
                        SPUserUtils.getInstance().setCoin(java.lang.Double.parseDouble(coinsStr1) + coins)
                        // Clearing the cached order and the temp SKU makes the next purchase of
                        // that SKU create a new server order.
                        val orderName: String? = SPCommonUtils.getInstance().getTempleGoodSku()
                        if (!TextUtils.isEmpty(orderName)) {
                            SPCommonUtils.getInstance().setOrderInfo("", orderName)
                            SPCommonUtils.getInstance().setTempleGoodSku("")
                        }
                        findViewById<TextView>(R.id.show_diamond_tv).text =
                            SPUserUtils.getInstance()?.coin
                    }


                }
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with setDataListener(this, TAG) in init.
        MsgService.closeListener(TAG)
    }
}
