/*
 * Single callback with no arguments, ossUpdateSuccess, for implementers to handle.
 */
package com.code.popchat

interface OssUpdateSuccessListener {
    fun ossUpdateSuccess()
}
