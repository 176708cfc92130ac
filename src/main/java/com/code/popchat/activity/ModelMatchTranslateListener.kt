/*
 * Stores an arriving translation on the first chat item in ModelMatchVideoChatActivity whose fp
 * matches, then redraws that row on the UI thread.
 */
package com.code.popchat.activity

import com.code.library.utils.LogUtil
import com.code.popchat.TranslateResultListener

class ModelMatchTranslateListener(private val activity: ModelMatchVideoChatActivity) : TranslateResultListener {
    override fun translateSuccess(translate: String, fp: String) {
        LogUtil.d("ModelMatchVideoChatActivity","translateSuccess translate:$translate")
        val datas = activity.videoChatAdapter!!.data
        // The scan stops at the first match; if nothing matches, the list is left unchanged.
        for (i in datas.indices) {
            if (datas[i].fp.equals(fp)){
                datas[i].translate = translate
                activity.runOnUiThread { activity.videoChatAdapter!!.notifyItemChanged(i) }
                break
            }
        }
    }
}
