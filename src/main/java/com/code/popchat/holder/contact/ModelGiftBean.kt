/*
 * Holds one gift's image URL and count, which GiftShowHolder loads and formats.
 */
package com.code.popchat.holder.contact

class ModelGiftBean {
    var giftUrl = ""
    var giftNum = 0
}
