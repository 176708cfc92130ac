/*
 * Callback receiving an Int type and Int position through dataChange.
 */
package com.code.popchat

interface CoverChangeListener {

    fun dataChange(type : Int, position : Int)

}
