/*
 * Writes a finished translation into the video chat adapter item whose fp matches, then refreshes
 * that row on the UI thread.
 */
package com.code.popchat.activity

import com.code.library.utils.LogUtil
import com.code.popchat.TranslateResultListener

class AgoraVideoChatTranslateListener(private val activity: AgoraVideoChatActivity) : TranslateResultListener {

    override fun translateSuccess(translate: String, fp: String) {
        LogUtil.d("AgoraVideoChatActivity", "translateSuccess translate:$translate")
        val videoList = activity.videoChatAdapter!!.data
        val size = videoList.size
        for (i in 0 until size) {
            // Only the first matching item is updated; if none matches, nothing changes.
            if (videoList[i].fp == fp) {
                videoList[i].translate = translate
                val position = i
                activity.runOnUiThread{
                    activity.videoChatAdapter!!.notifyItemChanged(position)
                }
                return
            }
        }
    }

}
