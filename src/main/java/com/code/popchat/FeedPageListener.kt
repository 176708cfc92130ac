/*
 * Callback reporting an Int uiMark value through the pageStatus method.
 */
package com.code.popchat

interface FeedPageListener {

    fun pageStatus(uiMark: Int)

}
