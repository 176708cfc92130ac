/*
 * Registry of OssUpdateSuccessListener callbacks keyed by class. Callers register and unregister
 * by class, and notifyChanged calls every registered listener.
 */
package com.code.popchat.utils

import com.code.library.utils.LogUtil
import com.code.popchat.OssUpdateSuccessListener

class OssUpdateSuccessUtils {
    companion object{
        private const val TAG = "OssUpdateSuccessUtils"
        private val changedListeners by lazy { HashMap<Class<*>, OssUpdateSuccessListener>() }

        fun setOssListener(tClass: Class<*>, ossUpdateSuccessListener: OssUpdateSuccessListener) {
            // The first listener for a class is kept; later calls for the same class are ignored
            // until closeOssListener removes it.
            if (getOssListener(tClass) == null) changedListeners[tClass] = ossUpdateSuccessListener
        }

        private fun getOssListener(tClass: Class<*>) : OssUpdateSuccessListener?{
            return if(changedListeners.containsKey(tClass))changedListeners[tClass] else null
        }

        fun closeOssListener(tClass: Class<*>) {
            if (changedListeners[tClass] != null) changedListeners.remove(tClass)
        }

        fun notifyChanged() {
            // Listeners are called in HashMap iteration order, not in the order they were
            // registered.
            for (entry in changedListeners.entries) {
                LogUtil.d(TAG, "key:" + entry.key)
                entry.value.ossUpdateSuccess()
            }
        }
    }
}
