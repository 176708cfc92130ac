package com.code.popchat.utils

import android.content.Context
import com.code.library.MyConfig
import com.code.library.utils.LogUtil
import java.util.Properties

/**
 * Loads the app's settings file from the assets at start and applies it. The file names the
 * servers the app connects to; a key that is missing or empty leaves the built-in value.
 */
class PropertiesUtils {

    private val properties = Properties()

    fun loadProperties(context: Context) {
        try {
            context.assets.open(FILE_NAME).use { properties.load(it) }
        } catch (e: Exception) {
            LogUtil.e(TAG, "loadProperties::can not read $FILE_NAME: ${e.message}")
            return
        }
        getList(KEY_MSG_IP_LIST)?.let { MyConfig.msgIpList = it }
        getList(KEY_FILE_IP_LIST)?.let { MyConfig.fileIpList = it }
        LogUtil.d(TAG, "loadProperties::msg servers ${MyConfig.msgIpList.joinToString()} and file servers ${MyConfig.fileIpList.joinToString()}")
    }

    /**
     * A comma-separated value as an array of trimmed, non-empty entries; null when there are none.
     */
    private fun getList(key: String): Array<String>? {
        val value = properties.getProperty(key) ?: return null
        val list = value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        return if (list.isEmpty()) null else list.toTypedArray()
    }

    companion object {
        private const val TAG = "PropertiesUtils"
        private const val FILE_NAME = "config.properties"
        private const val KEY_MSG_IP_LIST = "msg_ip_list"
        private const val KEY_FILE_IP_LIST = "file_ip_list"

        private var propertiesUtils: PropertiesUtils? = null

        fun getInstance(): PropertiesUtils {
            if (propertiesUtils == null) {
                synchronized(PropertiesUtils::class.java) {
                    if (propertiesUtils == null) {
                        propertiesUtils = PropertiesUtils()
                    }
                }
            }
            return propertiesUtils!!
        }
    }
}
