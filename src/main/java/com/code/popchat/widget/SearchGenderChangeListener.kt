/*
 * Callback contract with two events: confirming an integer choice, or buying with a price text.
 */
package com.code.popchat.widget

interface SearchGenderChangeListener {
    fun onEnsure(data: Int)
    fun onBuy(price: String)
}
