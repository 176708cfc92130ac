/*
 * Callback that receives the clicked card's BatCardViewBean through click.
 */
package com.code.popchat

import com.code.popchat.bean.BatCardViewBean

interface CardItemClickListener {

    fun click(bean : BatCardViewBean)

}
