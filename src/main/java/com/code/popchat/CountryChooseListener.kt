/*
 * Callback that delivers the chosen country as a String.
 */
package com.code.popchat

interface CountryChooseListener {

    fun chooseResult(country : String)

}
