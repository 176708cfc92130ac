/*
 * Small clipboard and sharing helpers. getCopyInfo reads the first clipboard item and keeps it
 * only if it is made of digits. clear replaces the clip with empty text. shareAndInvite opens a
 * system chooser that sends the given url as text, with the app name as subject and a resource URI
 * for the about_logo image.
 */
package com.code.popchat.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.TextUtils
import com.code.popchat.R
import java.util.regex.Pattern

class CopyInfoUtil {
    companion object {
        /**
         * 剪贴板获取数据
         *
         * @param context
         * @return
         */
        fun getCopyInfo(context: Context): String {
            // Stays empty unless the first clip item has non-empty text made only of digits; any
            // exception inside the try also leaves it empty.
            var matchInfo = ""
            try {
                val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                if (cmb.hasPrimaryClip()) {
                    if (cmb.primaryClip!!.itemCount > 0) {
                        val data: ClipData.Item = cmb.primaryClip!!.getItemAt(0)
                        val temp = data.text.toString()
                        if (!TextUtils.isEmpty(temp)) {
                            if (isNumeric(temp)) {
                                matchInfo = temp
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return matchInfo
        }

        private fun isNumeric(str: String): Boolean {
            // matches() needs the whole string to fit [0-9]*, so "12345" passes and "12a" fails;
            // an empty string would also match, which is why the caller checks emptiness first.
            val pattern = Pattern.compile("[0-9]*")
            val isNum = pattern.matcher(str)
            return if (!isNum.matches()) {
                false
            } else true
        }

        /**
         * 清除剪切板的内容
         *
         * @param context
         */
        fun clear(context: Context) {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            try {
                // The !! throws when there is no primary clip; the catch then prints the trace and
                // nothing is cleared.
                val clipData: ClipData = clipboardManager.primaryClip!!
                clipboardManager.setPrimaryClip(clipData)
                // Setting an empty plain-text clip is the step that actually clears the clipboard.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun shareAndInvite(context: Context, url: String) {
            val intent = Intent(Intent.ACTION_SEND)
            // The stream extra is the android.resource URI string for about_logo, while the MIME
            // type is text/plain and the link goes in EXTRA_TEXT.
            intent.putExtra(Intent.EXTRA_STREAM, getResourcesUri(context))
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT, url)
            context.startActivity(Intent.createChooser(intent, "share"))
        }

        private fun getResourcesUri(context: Context): String {
            val resource: Resources = context.resources
            return "android.resource://" + resource.getResourcePackageName(R.mipmap.about_logo).toString() + "/" + resource.getResourceTypeName(R.mipmap.about_logo) + "/" + resource.getResourceEntryName(R.mipmap.about_logo)
        }
    }
}
