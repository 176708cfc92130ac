/*
 * Single callback with no arguments, callSuccess, for implementers to handle.
 */
package com.code.popchat

interface CallSuccessListener {
    fun callSuccess()
}
