/*
 * Runs the subscription screen, chaining a server order, a Google Play subscription purchase and a
 * server check of that purchase. A BUY click asks the server for an order. Its reply stores the
 * order id and starts the Play purchase. The purchase callback keeps the receipt JSON and
 * signature and hands the purchase on with the order id. handleSuccess then sends all three to the
 * server, whose reply updates the stored grade and the view. Server replies reach ResWithData
 * through MsgService and are acted on only when targetImpl's text contains TAG. onDestroy clears
 * the pay, dialog and message listeners that onCreate registers.
 */
package com.code.popchat.activity

import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import batprotobuf.User
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.code.library.utils.AppManager
import com.code.library.utils.DialogUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.billing.utils.GoogleBillingUtils
import com.code.popchat.service.MsgService
import com.code.popchat.utils.DateTime
import com.code.popchat.utils.TcpRequestHelper
import com.code.popchat.view.AdvPageView
import kotlinx.android.synthetic.main.activity_bat_plus.*

class PlusActivity : MvpActivity(),
	GoogleBillingUtils.PayListener,
	MsgService.ResDataListener,
	GoogleBillingUtils.HandleListener,
	DialogUtils.IDialogTimeOut {

	// Set from GoogleBillingUtils once billing connects; while true, a BUY click only shows an
	// error toast and creates no order.
	private var checkIsSubscription :Boolean = false
	// Null until the product query returns, and BUY shows the connection error while it is null.
	// The order-reply branch dereferences it with !!.
	var subscriptionGood : ProductDetails? = null
	// Filled from the server's order reply and needed by both handleSubPurchase and
	// checkPlusOrder; while it is empty, a finished purchase only gets the create-order-fail
	// toast.
	private var joyPlusOrderId:String =""
	// Receipt parts of the latest purchase, kept so handleSuccess can send them to the server
	// afterwards.
	private var originalJson:String =""
	private var signature:String =""

	//按钮点击
	private val apvListener = AdvPageView.ApvOnClickListener(){ orderId ->
		if (orderId == AdvPageView.BUY){
			if (subscriptionGood != null){
				if (!checkIsSubscription){
					TcpRequestHelper.getInstance().createPlusOrder(subscriptionGood!!.productId)
				}else {
					ToastShow(resources.getString(R.string.is_subscription_Good_error))
				}
			}else {
				ToastShow(resources.getString(R.string.connect_google_pay_error))
			}
		}else {
			// Any id other than BUY closes the screen.
			AppManager.getAppManager().simpleFinishActivity(this)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val win = this.window
		win.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.activity_bat_plus)
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
		// Sets the window width to the size reported by the default display.
		val display = windowManager.defaultDisplay
		val wlp = window.attributes
		val outPoint = Point()
		display.getSize(outPoint)
		wlp.width = outPoint.x
		window.attributes = wlp
		// Registered under TAG; onDestroy closes the listener with the same key.
		MsgService.setDataListener(this,TAG)
		DialogUtils.getInstence().setDialogTimeOutListener(this)
		GoogleBillingUtils.getInstance()!!.setPayListener(this)
		GoogleBillingUtils.getInstance()!!.setHandleListener(this)
		immersive()
		initView()
		initGooglePay()
		initAvatar()
		// Asks for the current membership state; the reply arrives as a Get_vip_res in
		// ResWithData.
		TcpRequestHelper.getInstance().getPlusInfo()
	}

	private fun initView() {
		apv.setApvOnClickListener(apvListener)
		close_page.setOnClickListener(){
			AppManager.getAppManager().simpleFinishActivity(this)
		}
		joy_plus_back_iv.setOnClickListener(){
			AppManager.getAppManager().simpleFinishActivity(this)
		}
	}

	private fun initAvatar(){
		var strAvatar = SPUserUtils.getInstance().avatar
		if (TextUtils.isEmpty(strAvatar)){
			// Falls back to the string "5" when nothing is stored, so the log below runs either
			// way.
			strAvatar = 5.toString()
		}
		if (!TextUtils.isEmpty(strAvatar)){
			val avatarName = strAvatar!!.replace("\"","");
			LogUtil.d(TAG,"the head is: $avatarName")
		}
	}

	//沉浸透明状态栏
	private fun immersive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			val window: Window = this.window
			// 清除半透明状态
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			// 添加Flag把状态栏设为可绘制模式
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			window.statusBarColor = Color.TRANSPARENT;
			var oldSystemUiFlags = window.decorView.systemUiVisibility;
			// Keeps the existing flags and adds layout-stable and fullscreen, so content draws
			// under the now transparent status bar.
			val newSystemUiFlags = oldSystemUiFlags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			window.decorView.systemUiVisibility = newSystemUiFlags
		}else {
			window.addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
			)
		}
	}

	private fun initGooglePay(){
		GoogleBillingUtils.getInstance()?.initBillingClient(this,object: GoogleBillingUtils.InitListener {
			override fun success() {
				// The !! throws if the instance or its result is null.
				checkIsSubscription = GoogleBillingUtils.getInstance()?.checkIsSubscription()!!
				LogUtil.d(TAG, "initBillingClient Success checkIsSubscription:${checkIsSubscription}")

				GoogleBillingUtils.getInstance()?.checkSubBilling(object :
					GoogleBillingUtils.GoodsListener {
					override fun success(goodsList: MutableList<ProductDetails>) {
						// Each product overwrites subscriptionGood, so the last one in the list is
						// the one bought; setPrice runs once per product.
						for (productDetails in goodsList){
							subscriptionGood = productDetails
							apv.setPrice()
						}
					}
				})
			}

			override fun error(error: String) {
				ToastShow(error)
			}

			override fun disconnect() {
				ToastShow(resources.getString(R.string.connect_google_pay_error))
			}

		})
	}

	private fun setBuyView(isAutoRenew : Boolean){
		apv.changeVipState(isAutoRenew)
	}

	override fun onDestroy() {
		super.onDestroy()
		GoogleBillingUtils.getInstance()!!.closePayListener()
		DialogUtils.getInstence().removeDialogTimeOutListener()
		MsgService.closeListener(TAG)
	}

	private fun checkSubscribeOrder(purchase: Purchase) {
		originalJson = purchase.originalJson
		signature = purchase.signature
		LogUtil.d("MvpActivity","checkSubscribeOrder originalJson:${originalJson} signature:${signature} plusOrderId:${joyPlusOrderId}")
		if (!TextUtils.isEmpty(joyPlusOrderId)){
			GoogleBillingUtils.getInstance()?.handleSubPurchase(purchase,joyPlusOrderId,true)
		}else {
			ToastShow(resources.getString(R.string.create_order_fail))
		}
	}

	companion object {
		const val TAG = "PlusActivity"
	}

	override fun success(purchase: Purchase) {
		LogUtil.d(TAG,"success")
		checkSubscribeOrder(purchase)
	}

	override fun error(state: Int) {

	}

	override fun Error(state: Int, error: String?, targetImpl: Any?) {
		// Failed requests only close the loading dialog, posted to the UI thread first.
		runOnUiThread(){
			DialogUtils.getInstence().dismiss()
		}
	}

	override fun ResWithData(state: String?, data: Any?, targetImpl: Any?) {
		runOnUiThread(){
			DialogUtils.getInstence().dismiss()
			// Replies meant for other screens are dropped, but only after the dialog is dismissed.
			if (!targetImpl.toString().contains(TAG)){
				return@runOnUiThread
			}
			when (state){
				"a7778d07"->{
					// Order-creation reply. The id is stored before the purchase starts so that
					// checkSubscribeOrder later finds it non-empty.
					val res = data as User.Create_vip_order_res
					val orderId = res.orderId
					joyPlusOrderId = orderId
					GoogleBillingUtils.getInstance()?.buySubscription(this@PlusActivity,subscriptionGood!!)
				}

				"a7778d15"->{
					// Purchase-check reply saves the grade and avatar frame. A nonzero grade shows
					// the expiry date and the subscribed state, while zero shows the buy state.
					val res = data as User.Check_google_vip_order_res
					val grade = res.grade
					SPUserUtils.getInstance().plusStep = grade
					SPUserUtils.getInstance().plusCircle = res.avatarFrame
					LogUtil.d(TAG,"CRC_RES_CHECK_VIP_ORDER grade:${grade}")
					if (grade != 0){
						//此状态为已会员开通
						val expiredAt = res.expiredAt
						//时间
						apv.setTime(String.format(resources.getString(R.string.final_time),DateTime.getInstens().formaTimeYMD(expiredAt)))
						setBuyView(true)
					}else {
						//此状态为未开通
						setBuyView(false)
					}
				}

				"a7778d05"->{
					// Same handling as the check reply but without the avatar frame; this answers
					// the getPlusInfo call from onCreate.
					val res = data as User.Get_vip_res
					val grade = res.grade
					SPUserUtils.getInstance().plusStep = grade
					LogUtil.d(TAG,"CRC_RES_GET_VIP grade:${grade}")
					if (grade != 0){
						val expiredAt = res.expiredAt
						LogUtil.d(TAG,"CRC_RES_GET_VIP expiredAt:${expiredAt}")
						apv.setTime(String.format(resources.getString(R.string.final_time),DateTime.getInstens().formaTimeYMD(expiredAt)))
						setBuyView(true)
					}else{
						setBuyView(false)
					}
				}
			}
		}
	}

	override fun ResNoData(state: String?, flag: Boolean, targetImpl: Any?) {

	}

	override fun handleSuccess() {
		LogUtil.d(TAG, "handleSuccess")
		// Shows a loading dialog that ResWithData, Error or the dialog timeout later dismisses.
		DialogUtils.getInstence().showDialog(this,"")
		// Sends the receipt saved in checkSubscribeOrder together with the server order id.
		TcpRequestHelper.getInstance().checkPlusOrder(signature,originalJson,joyPlusOrderId)
	}

	override fun handleError(error: String) {
		LogUtil.d(TAG, "handleError")
	}

	// On timeout the dialog is only closed; the pending request is not resent.
	override fun dialogTimeOut() {
		DialogUtils.getInstence().dismiss()
	}

}
