/*
 * Callback pair: success with a nullable object, error with code and message.
 */
package com.code.popchat

interface TranslateHttpListener {

    fun success(obj: Any?)

    fun error(code: Int, error: String)

}
