/*
 * Wraps one shared Play Billing client: initBillingClient builds and connects it with this object
 * as the purchase-update listener, and it must run first, since checkFailOrder, checkPurchases and
 * checkIsSubscription dereference the client with !!. checkSubBilling and checkBilling hand
 * ProductDetails to a GoodsListener, and buySubscription or checkPurchases then reaches buy, which
 * opens the purchase screen. Results return through onPurchasesUpdated, which consumes each bought
 * item and tells the PayListener, while consume and acknowledge outcomes go to the HandleListener.
 * checkFailOrder replays owned purchases and re-sends a locally stored order to the server.
 */
package com.code.popchat.billing.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.code.library.utils.LogUtil
import com.code.library.utils.SPCommonUtils
import com.code.popchat.utils.AppsFlyerUtils
import com.code.popchat.utils.TcpRequestHelper
import com.google.gson.Gson

class GoogleBillingUtils : PurchasesUpdatedListener {

    companion object {
        const val TAG = "GoogleBillingUtils"
        private var googleBillingUtils: GoogleBillingUtils? = null

        /**
         * Double-checked locking: the outer test skips the lock once the instance exists, and the
         * inner test stops two threads that both passed the outer test from each building an
         * instance.
         */
        fun getInstance(): GoogleBillingUtils {
            if (googleBillingUtils == null) {
                synchronized(GoogleBillingUtils::class.java) {
                    if (googleBillingUtils == null) {
                        googleBillingUtils = GoogleBillingUtils()
                    }
                }
            }
            return googleBillingUtils!!
        }

    }

    /**
     * Null until initBillingClient runs, and each later call to that method replaces it with a new
     * client.
     */
    private var billingClient: BillingClient? = null
    private var selectSkuDetails: ProductDetails? = null
    /**
     * Both listeners are set and cleared by callers, and every use goes through a null check, so
     * while none is set its events are dropped.
     */
    private var handleListener: HandleListener? = null
    private var payListener: PayListener? = null

    /**
     * Does two independent things: it asks for owned subscription purchases and passes each one to
     * handleOncePurchase, and, without waiting for that async query, re-sends the stored order to
     * the server.
     */
    fun checkFailOrder(){
        LogUtil.d(TAG, "checkFailOrder start")
        billingClient!!.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.SUBS).build())
        { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                LogUtil.d(TAG, "checkFailOrder responseCode:" + billingResult.responseCode)
                // An empty list, meaning nothing is owned, leads to no further work.
                if(list.size>0){
                    for (purchase in list) {
                        handleOncePurchase(purchase)
                    }
                }
            } else {
                LogUtil.d(TAG, "checkFailOrder error:" + billingResult.responseCode)
            }
        }
        // Re-submit a locally stored order to the server for verification
        val orderId = SPCommonUtils.getInstance().templeGoodSku
        if(!TextUtils.isEmpty(orderId)){
            val orderInfoStr = SPCommonUtils.getInstance().getOrderInfo(orderId)
            if(!TextUtils.isEmpty(orderInfoStr)){
                val orderInfo = Gson().fromJson(orderInfoStr,BillingBean::class.java)
                // Destructuring takes the first, third and fourth components of BillingBean in its
                // declaration order, so reordering its properties changes what is sent to the
                // server.
                val (checkOrderId, _, originalJson, signature) = orderInfo
                LogUtil.d(TAG, "checkOrder originalJson:$originalJson" + "signature:" + signature+"checkOrderId:"+checkOrderId)
                TcpRequestHelper.getInstance().checkChargeOrder(signature, originalJson, checkOrderId)

            }
        }
    }

    fun initBillingClient(context: Context, initListener: InitListener) {
        LogUtil.d(TAG, "initBillingClient is start")
        // setListener(this) routes every purchase result to onPurchasesUpdated, and
        // enablePendingPurchases lets the library deliver PENDING purchases instead of rejecting
        // them.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        billingClient?.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    LogUtil.d(TAG, "onBillingSetupFinished responseCode:" + billingResult.responseCode)
                    initListener.success()
                } else {
                    LogUtil.d(TAG, "onBillingSetupFinished responseCode:" + billingResult.responseCode+" error:"+billingResult.debugMessage)
                    initListener.error(billingResult.debugMessage)
                }
            }

            // No reconnect is attempted here; the caller learns of the drop only through
            // disconnect().
            override fun onBillingServiceDisconnected() {
                LogUtil.d(TAG, "onBillingServiceDisconnected")
                initListener.disconnect()
            }
        })
    }

    /**
     * Queries the single hard-coded subscription product; on a non-OK result the listener is never
     * called, so a caller waiting on success gets no reply.
     */
    fun checkSubBilling(goodsListener: GoodsListener) {
        LogUtil.d(TAG, "checkSubBilling is start")
        val skuList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        val queryId = QueryProductDetailsParams.Product.newBuilder()
            .setProductId("com.popchat.vip")
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        skuList.add(queryId)
        val builder = QueryProductDetailsParams.newBuilder().setProductList(skuList)
        billingClient?.queryProductDetailsAsync(builder.build()) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                LogUtil.d(TAG, "checkSubBilling querySkuDetailsAsync responseCode" + billingResult.responseCode + "\nproductDetailsList size " + productDetailsList.size)
                goodsListener.success(productDetailsList)
            }
        }
    }

    /**
     * Each SKU string becomes one INAPP product entry; as in checkSubBilling, a failed query
     * reports nothing to the listener.
     */
    fun checkBilling(skuList: ArrayList<String>, goodsListener: GoodsListener) {
        LogUtil.d(TAG, "checkBilling is start")
        val products: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        for (item in skuList) {
            val queryId = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(item)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            products.add(queryId)
        }
        val builder = QueryProductDetailsParams.newBuilder().setProductList(products)
        billingClient?.queryProductDetailsAsync(builder.build()) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                LogUtil.d(TAG, "querySkuDetailsAsync responseCode" + billingResult.responseCode + "\nproductDetailsList size " + productDetailsList.size)
                goodsListener.success(productDetailsList)
            }
        }
    }

    /**
     * Acknowledges a PURCHASED subscription by its token; both values of isNeedAcknowledged lead
     * to the same acknowledgePurchase call, and orderId is only written to the log.
     */
    fun handleSubPurchase(purchase: Purchase, orderId: String, isNeedAcknowledged: Boolean) {
        val ori = purchase.originalJson
        val signature = purchase.signature
        LogUtil.d(TAG, "handlePurchase originalJson:$ori signature:$signature state:${purchase.purchaseState} orderId:$orderId")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            LogUtil.d(TAG, "isAcknowledged:" + purchase.isAcknowledged)
            if (!isNeedAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    LogUtil.d(TAG, "acknowledgePurchaseParams billingResult:" + billingResult.debugMessage)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The subscription path reports the success event with 0, while
                        // handleOncePurchase reports it with 1.
                        AppsFlyerUtils.buySuccessEven(0)
                        if (handleListener != null) {
                            handleListener?.let { it.handleSuccess() }
                        }
                    } else {
                        if (handleListener != null) {
                            handleListener?.let { it.handleError(billingResult.debugMessage) }
                        }
                    }
                }
            } else {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    LogUtil.d(TAG, "acknowledgePurchaseParams billingResult:" + billingResult.debugMessage)
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        AppsFlyerUtils.buySuccessEven(0)
                        if (handleListener != null) {
                            handleListener?.let { it.handleSuccess() }
                        } else {
                            if (handleListener != null) {
                                handleListener?.let { it.handleError(billingResult.debugMessage) }
                            }
                        }
                    }
                }
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            LogUtil.d(TAG, "purchase.purchaseState:" + purchase.purchaseState)
        }
    }

    /**
     * Consumes a PURCHASED item so it can be bought again; only an OK consume reports the event
     * and calls handleSuccess, while a failed consume is just logged.
     */
    private fun handleOncePurchase(purchase: Purchase) {
        val ori = purchase.originalJson
        val signature = purchase.signature
        LogUtil.d(TAG, "handlePurchase originalJson:$ori signature:$signature state:" + purchase.purchaseState+" isAcknowledged:"+purchase.isAcknowledged)
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val purchaseToken = purchase.purchaseToken
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            billingClient?.consumeAsync(consumeParams) { billingResult, outToken ->
                LogUtil.d(TAG, "consumeAsync resultCode:" + billingResult.responseCode)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppsFlyerUtils.buySuccessEven(1)
                    if (handleListener != null) {
                        handleListener?.let { it.handleSuccess() }
                    }
                    LogUtil.d(TAG, "consumeAsync outToken:$outToken")
                }
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            LogUtil.d(TAG, "purchase.purchaseState:" + purchase.purchaseState)
        }
    }

    /**
     * Records the click with 0 here, and buy records it again with 1, so a subscription purchase
     * logs both events.
     */
    fun buySubscription(activity: Activity, skuDetails: ProductDetails) {
        AppsFlyerUtils.clickBuyEven(0,skuDetails)
        buy(activity, skuDetails)
    }

    /**
     * Stores the chosen product and opens the purchase screen; the launch result is only logged,
     * and the actual outcome arrives later in onPurchasesUpdated.
     */
    private fun buy(activity: Activity, productDetails: ProductDetails) {
        LogUtil.d(TAG, "buy productDetails:$productDetails")
        AppsFlyerUtils.clickBuyEven(1,productDetails)
        selectSkuDetails = productDetails
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken("")
                    .build()
            )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        val result = billingClient?.launchBillingFlow(activity, billingFlowParams)
        LogUtil.d(TAG, "buy resultCode:" + result?.responseCode + " message:" + result?.debugMessage)
    }

    /**
     * Queries owned purchases of the product's own type; if any exist, no purchase screen opens,
     * and only an empty list leads to buy.
     */
    fun checkPurchases(activity: Activity, skuDetails: ProductDetails, listener: CheckListener) {
        val type = skuDetails.productType
        LogUtil.d(TAG, "checkPurchases type:$type")
        billingClient!!.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
            .setProductType(type).build())
        { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if(list.size>0){
                    for (purchase in list) {
                        handleOncePurchase(purchase)
                        // success is called straight after the consume request is sent, before its
                        // result is known, once for each owned purchase.
                        listener.success(true, purchase)
                    }
                }else{
                    buy(activity, skuDetails)
                }
            } else {
                // A failed query reports its response code and opens no purchase screen.
                listener.error(billingResult.responseCode)
                LogUtil.d(TAG, "checkPurchases error:" + billingResult.responseCode)
            }
        }
    }

    fun setHandleListener(handleListener: HandleListener) {
        this.handleListener = handleListener
    }

    /**
     * Clearing the reference lets the shared instance stop holding the listener object.
     */
    fun closeHandleListener() {
        if (handleListener != null) {
            this.handleListener = null
        }
    }

    fun setPayListener(payListener: PayListener) {
        this.payListener = payListener
    }

    fun closePayListener() {
        if (payListener != null) {
            this.payListener = null
        }
    }

    // The query is asynchronous, so the returned value may be read before the callback sets it
    fun checkIsSubscription(): Boolean {
        var isSubscription = false
        billingClient!!.queryPurchasesAsync(QueryPurchasesParams
            .newBuilder().setProductType(BillingClient.SkuType.SUBS).build())
        { _, list ->
            isSubscription = if (list.size > 0) {
                val purchase = list[0]
                purchase.isAutoRenewing
            } else {
                false
            }

        }
        return isSubscription
    }

    /**
     * Each successful purchase is handed to consume before the PayListener hears of it; an OK
     * result with a null list falls through to the last branch and reports error with the OK code.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handleOncePurchase(purchase)
                // With no PayListener set, the elvis continue just moves on to the next purchase.
                payListener?.let { it.success(purchase) } ?: continue
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel and any other failure both pass the raw response code, so the listener
            // tells them apart by that code.
            payListener?.error(billingResult.responseCode)
        } else {
            payListener?.error(billingResult.responseCode)
        }
    }

    /**
     * disconnect() can arrive after success() if the service connection drops later.
     */
    interface InitListener {
        fun success()
        fun disconnect()
        fun error(error: String)
    }

    interface GoodsListener {
        fun success(mutableList: MutableList<ProductDetails>)
    }

    /**
     * error receives a Billing response code, such as USER_CANCELED.
     */
    interface PayListener {
        fun success(purchase: Purchase)
        fun error(error: Int)
    }

    interface HandleListener {
        fun handleSuccess()
        fun handleError(error: String)
    }

    /**
     * Every call shown here passes true as isHave.
     */
    interface CheckListener {
        fun success(isHave: Boolean, purchase: Purchase)
        fun error(resultCode: Int)
    }

}
