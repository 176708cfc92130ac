/*
 * Mutable data holder with defaults; toString prints all four fields, quoting avatar and nickname.
 */
package com.code.popchat.billing.utils

class InviteUserBean {
    var uid = 0
    var avatar = ""
    var nickname = ""
    var inviteTime: Long = 0

    override fun toString(): String {
        return "InviteUserBean(uid=$uid, avatar='$avatar', nickname='$nickname', inviteTime=$inviteTime)"
    }
}
