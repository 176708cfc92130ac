/*
 * Callback with an Int login type and a nullable object.
 */
package com.code.popchat

interface LoginResultListener {

    fun loginSuccess(loginType : Int, obj: Any?)

}
