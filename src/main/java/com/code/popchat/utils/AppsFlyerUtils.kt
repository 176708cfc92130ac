/*
 * Sends analytics events to AppsFlyer, each with the application context from Iapplication and a
 * fixed event name. The launch, registration and login events share one parameter map. The cart
 * and purchase events each reuse their own map, writing new values into it before every send.
 */
package com.code.popchat.utils

import com.android.billingclient.api.ProductDetails
import com.appsflyer.AppsFlyerLib
import com.code.popchat.applicatioin.Iapplication

/**
 * AppsFlyer 工具类
 */
object AppsFlyerUtils {
    const val TAG= "AppsFlyerUtils"
    /**
     * Never written to in this object, so the launch, registration and login events go out with no
     * parameters.
     */
    private val defaultEventValues by lazy { HashMap<String, Any>() }
    /**
     * The same map is reused on every call, so each send overwrites the keys set by the previous
     * call.
     */
    private val clickBuyEventValues by lazy { HashMap<String, Any>() }
    private val buySuccessEventValues by lazy { HashMap<String, Any>() }

    fun openAppEven(){
        AppsFlyerLib.getInstance().logEvent(Iapplication.getInstance().applicationContext, "launch_app", defaultEventValues)
    }

    fun registerSuccessEven() {
        AppsFlyerLib.getInstance().logEvent(Iapplication.getInstance().applicationContext, "registration", defaultEventValues)
    }

    fun loginEven() {
        AppsFlyerLib.getInstance().logEvent(Iapplication.getInstance().applicationContext, "login", defaultEventValues)
    }

    /**
     * Only productId is taken from the product details, sent alongside the caller's type number.
     */
    fun clickBuyEven(type: Int, skuDetails: ProductDetails) {
        clickBuyEventValues["type"] = type
        clickBuyEventValues["id"] = skuDetails.productId
        AppsFlyerLib.getInstance().logEvent(Iapplication.getInstance().applicationContext, "In_app_cart", clickBuyEventValues)
    }

    /**
    购买成功事件
     */
    fun buySuccessEven(type: Int) {
        buySuccessEventValues["type"] = type
        AppsFlyerLib.getInstance().logEvent(Iapplication.getInstance().applicationContext, "purchase", buySuccessEventValues)
    }
}
