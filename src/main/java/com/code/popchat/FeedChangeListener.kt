/*
 * Callback whose change method receives a single Boolean result.
 */
package com.code.popchat

interface FeedChangeListener {

    fun change(result: Boolean)

}
