/*
 * Callback whose jump method receives the isNeedMatch Boolean flag.
 */
package com.code.popchat

interface CallPageListener {
    fun jump(isNeedMatch : Boolean)
}
