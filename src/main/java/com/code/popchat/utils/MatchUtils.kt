/*
 * Singleton that holds the current match state in memory: the matched user's info, the matched
 * peer message and an operatingType field, next to the WAIT/AGREE/DISAGREE constants. It also
 * splits the matchInfo string stored in SPCommonUtils, written as "<fid>_<roomId>", into its two
 * parts.
 */
package com.code.popchat.utils

import android.text.TextUtils
import batprotobuf.StrangerFinder
import com.code.data.sql.sqlbean.UserFriendsInfoBean
import com.code.library.utils.SPCommonUtils

/**
 * 匹配工具类，用与管理匹配的用户和匹配回传信息
 */
class MatchUtils {
    companion object{
        const val TAG = "MatchUtils"
        const val WAIT = 0
        const val AGREE = 1
        const val DISAGREE = 2
        private var matchUtils: MatchUtils? = null

        fun getInstance(): MatchUtils {
            if (null == matchUtils) {
                synchronized(MatchUtils::class.java) {
                    if (null == matchUtils) {
                        matchUtils = MatchUtils()
                    }
                }
            }
            return matchUtils!!
        }
    }

    var operatingType = 0

    /**
     * Example: "123_room9" gives 123, while an empty value or one with no underscore gives 0; a
     * non-numeric prefix makes toInt throw NumberFormatException.
     */
    fun getMatchInfoFid(): Int?{
        val matchInfo = SPCommonUtils.getInstance().matchInfo
        if (!matchInfo.isNullOrEmpty()) {
            val fidIndex = matchInfo.indexOf("_")
            if (fidIndex != -1) {
                return matchInfo.substring(0, fidIndex).toInt()
            }
        }

        return 0
    }

    /**
     * The room id is everything after the first underscore, so "123_a_b" gives "a_b"; an empty
     * value or one without an underscore gives "".
     */
    fun getMatchInfoRoomId(): String{
        val matchInfo = SPCommonUtils.getInstance().matchInfo
        if (!matchInfo.isNullOrEmpty()) {
            val fidIndex = matchInfo.indexOf("_")
            if (fidIndex != -1) return matchInfo.substring(fidIndex + 1)
        }

        return ""
    }

    //保存匹配到的用户信息
    private var mUserInfo: UserFriendsInfoBean? = null

    //保存匹配成功的对端信息
    private var mMatchPeer: StrangerFinder.matched_peer? = null

    fun setMatchUserInfo(userInfo: UserFriendsInfoBean) {
        mUserInfo = userInfo
    }

    fun getMatchUserInfo(): UserFriendsInfoBean? {
        return mUserInfo
    }

    fun setMatchSuccessInfo(matchPeer: StrangerFinder.matched_peer) {
        mMatchPeer = matchPeer
    }

    fun getMatchSuccessInfo(): StrangerFinder.matched_peer? {
        return mMatchPeer
    }
}
