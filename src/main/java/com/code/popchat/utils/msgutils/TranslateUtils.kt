/*
 * Translates text with Amazon Translate and makes two backend requests: one for AWS session keys
 * and one for the face-match threshold. translate reads the access key, secret key and session
 * token from the application's awsTranslateMap, so that map must hold them before a request is
 * signed. getTranslate hands the key response to a TranslateHttpListener, and getFaceT writes the
 * threshold into SPUserUtils. FaceCompareUtils.compareTwoFaces later reads that threshold as
 * faceT. Both network calls send a file token looked up by the stored server UUID.
 */
package com.code.popchat.utils.msgutils

import android.content.Context
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.handlers.AsyncHandler
import com.amazonaws.services.translate.AmazonTranslateAsyncClient
import com.amazonaws.services.translate.model.TranslateTextRequest
import com.amazonaws.services.translate.model.TranslateTextResult
import com.code.data.api.HttpApiService
import com.code.data.retrofit.RetrofitHelper
import com.code.data.retrofit.RxObserver
import com.code.library.bean.requestbean.AwsBean
import com.code.library.bean.requestbean.FaceTBean
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.TranslateHttpListener
import com.code.popchat.TranslateResultListener
import com.code.popchat.applicatioin.Iapplication

class TranslateUtils {

    companion object {

        const val TAG = "TranslateUtils"

        private var awsCredentials: AWSSessionCredentials?=null

        private var translateClient: AmazonTranslateAsyncClient?=null

        /**
         * Returns at once, and the result arrives later through translateResultListener. fp is
         * passed back unchanged with the translated text, so the caller can match each result to
         * its request. The source language is detected by the service ("auto"), and tlc sets the
         * target language.
         */
        open fun translate(text: String, slc:String, fp: String, tlc: String, translateResultListener: TranslateResultListener) {
            val awsTranslateMap = Iapplication.getInstance().awsTranslateMap
            LogUtil.d(TAG, "translate is start " +
                    "text:"+text+
                    " slc:"+slc+
                    " tlc:"+tlc)
            // Built once from the map captured on the first call. The getters read it per request,
            // so keys refreshed in that map are used. The client is created once and reused.
            if (awsCredentials == null) {
                awsCredentials = object : AWSSessionCredentials {
                    override fun getAWSAccessKeyId(): String {
                        return awsTranslateMap["AccessKeyId"]!!
                    }

                    override fun getAWSSecretKey(): String {
                        return awsTranslateMap["SecretAccessKey"]!!
                    }

                    override fun getSessionToken(): String {
                        return awsTranslateMap["SessionToken"]!!
                    }
                }
            }

            if (translateClient == null) {
                translateClient = AmazonTranslateAsyncClient(awsCredentials)
            }
            val client = translateClient!!
            val request = TranslateTextRequest()
                .withText(text)
                .withSourceLanguageCode("auto")
                .withTargetLanguageCode(tlc)
            // On failure the error is only logged and translateResultListener is never called, so
            // a caller waiting for a result gets no signal.
            client.translateTextAsync(request, object : AsyncHandler<TranslateTextRequest, TranslateTextResult> {
                override fun onError(exception: Exception?) {
                    LogUtil.e(TAG, "Error occurred in translating the text: " + exception!!.localizedMessage)
                }

                // Both parameters are dereferenced with `!!`, so a null request or result throws
                // inside this callback.
                override fun onSuccess(request: TranslateTextRequest?, result: TranslateTextResult?) {
                    LogUtil.d(TAG, "Original Text: " + request!!.text)
                    LogUtil.d(TAG, "Translated Text: " + result!!.translatedText)
                    translateResultListener.translateSuccess(result.translatedText, fp)
                }
            })
        }

        /**
         * 获取AWS的AccessKeyId SecretAccessKey SessionToken
         */
        open fun getTranslate(context:Context?, translateHttpListener: TranslateHttpListener) {
            // The file token is keyed by the stored serverUUID, and the stored uid is sent with
            // it.
            val fileToken = SPUserUtils.getInstance().getFileToken(SPUserUtils.getInstance().serverUUID)
            LogUtil.d(TAG,"getTranslate is start")
            RetrofitHelper()
                .createApi(HttpApiService::class.java, context, RetrofitHelper.AWS_API)
                .getTranslate(fileToken,SPUserUtils.getInstance().uid)
                .compose(RetrofitHelper.schedulersTransformer())
                .subscribe(object : RxObserver<AwsBean>() {
                    // The response object is passed to the listener as it arrives. Success below
                    // is empty, so only this callback hands a successful result to the listener.
                    override fun FeedSuccess(t: Any?) {
                        translateHttpListener.success(t)
                    }

                    // An error is handed to the listener, and the request is not issued again.
                    override fun error(code: Int, error: String?) {
                        LogUtil.d(TAG,"error code:$code error:$error")
                        translateHttpListener.error(code, error ?: "")
                    }

                    override fun Success(t: AwsBean?, msg: String?) {}
                })
        }

        /**
         * Nothing is returned and no listener is called; the only effect is storing the threshold
         * that compareTwoFaces compares similarity against.
         */
        open fun getFaceT(context:Context?) {
            LogUtil.d(TAG,"getFaceT is start")
            val fileToken = SPUserUtils.getInstance().getFileToken(SPUserUtils.getInstance().serverUUID)
            RetrofitHelper()
                .createApi(HttpApiService::class.java, context, RetrofitHelper.AWS_API)
                .getFaceT(fileToken)
                .compose(RetrofitHelper.schedulersTransformer())
                .subscribe(object : RxObserver<FaceTBean>() {
                    override fun FeedSuccess(t: Any) {
                        // The cast throws if the response is not a FaceTBean.
                        val faceTBean = t as FaceTBean
                        LogUtil.d(TAG,"data:$faceTBean")
                        SPUserUtils.getInstance().faceT = faceTBean.threshold
                    }

                    override fun Success(t: FaceTBean?, msg: String?) {
                        LogUtil.d(TAG,"face t:$t")
                        // Makes the same write as FeedSuccess, so whichever callback fires stores
                        // the threshold. A null body makes `!!` throw.
                        SPUserUtils.getInstance().faceT = t!!.threshold
                    }

                    // Errors are ignored, so faceT keeps whatever value was stored earlier.
                    override fun error(code: Int, error: String?) {}
                })
        }
    }
}
