/*
 * Drives Google sign-in. Before each action, toLogin and signOut rebuild the GoogleSignInClient,
 * requesting the drive.appdata scope, the email and a server auth code for the server_client_id
 * string. toLogin then launches the sign-in intent with request code 2222, and signOut signs the
 * client out. The result intent the activity receives goes to handleResult, which returns the
 * server auth code, or an empty string when sign-in failed.
 */
package com.code.popchat.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.code.library.utils.LogUtil
import com.code.popchat.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope

/**
 * Google 登录
 */
class GoogleLoginUtils {

    companion object{
        const val TAG = "GoogleLoginUtils"
        private var  googleLoginUtils: GoogleLoginUtils? = null

        /**
         * Double-checked locking creates one shared instance; the !! holds because the field is
         * set before the return.
         */
        fun getInstance(): GoogleLoginUtils {
            if (null == googleLoginUtils) {
                synchronized(GoogleLoginUtils::class.java) {
                    if (null == googleLoginUtils) {
                        googleLoginUtils = GoogleLoginUtils()
                    }
                }
            }
            return googleLoginUtils!!
        }
    }

    private var mGoogleSignInClient: GoogleSignInClient? = null

    private fun signIn(): Intent? {
        return mGoogleSignInClient?.signInIntent
    }

    /**
     * Called first by signOut and toLogin, so the client exists before use; the last-signed-in
     * check only logs.
     */
    private fun init(context: Context) {
        LogUtil.d(TAG, "init is start")

        mGoogleSignInClient =
            GoogleSignIn.getClient(context,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestServerAuthCode(context.resources.getString(R.string.server_client_id))
                    .requestEmail()
                    .build())

        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            LogUtil.d(TAG, "is not login")
        } else {
            LogUtil.d(TAG, "is login")
        }
    }

    fun signOut(activity: Activity) {
        LogUtil.d(TAG, "toLogin is start")
        init(activity)
        mGoogleSignInClient?.signOut()
    }

    fun toLogin(activity: Activity) {
        LogUtil.d(TAG, "toLogin is start")
        init(activity)
        // The outcome reaches the activity's onActivityResult under request code 2222, and that
        // result data is what handleResult expects.
        activity.startActivityForResult(signIn(),2222)
    }

    fun handleResult(data: Intent?):String {

        LogUtil.d(TAG, "handleResult is start data:$data")

        val authCode: String
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        // An ApiException from a failed or cancelled sign-in becomes an empty string. A null
        // account or auth code instead throws from the !!, which this catch does not handle.
        authCode = try {
            val account = task.getResult(ApiException::class.java)

            LogUtil.d(TAG, "handleResult account:$account")
            account?.serverAuthCode!!

        } catch (e: ApiException) {
            LogUtil.d(TAG, "signInResult:failed code=" + e.statusCode)
            ""
        }
        return authCode
    }
}
