/*
 * Single callback with no arguments, avatarChange, for implementers to react to.
 */
package com.code.popchat

interface AvatarChangeListener {
    fun avatarChange()
}
