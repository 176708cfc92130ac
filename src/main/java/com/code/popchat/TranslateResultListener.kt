/*
 * Callback delivering two Strings, translate and fp, through translateSuccess.
 */
package com.code.popchat

interface TranslateResultListener {

    fun translateSuccess(translate: String, fp: String)

}
