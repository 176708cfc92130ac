/*
 * Two callbacks for an index: one sets count, one toggles visibility.
 */
package com.code.popchat

interface UpdateRedListener {

    fun updateRed(index : Int, count: Int)

    fun changeRed(index : Int, isShow : Boolean)

}
