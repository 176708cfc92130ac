/*
 * Callback whose payResult method receives a Boolean isPay outcome.
 */
package com.code.popchat

interface CenterBillingListener {
    fun payResult(isPay : Boolean)
}
