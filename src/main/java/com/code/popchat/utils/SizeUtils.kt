package com.code.popchat.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class SizeUtils {

    /**
     * Shows text in the TextView with the first occurrence of part drawn in the colour resource.
     * When part does not occur in text, the text is shown uncoloured.
     */
    fun dyeing(textView: TextView, text: String, part: String, @ColorRes color: Int) {
        val spannable = SpannableString(text)
        val start = text.indexOf(part)
        if (start >= 0 && part.isNotEmpty()) {
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(textView.context, color)),
                start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = spannable
    }

    /**
     * dp to pixels at the context's density, rounded to the nearest pixel.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    companion object {

        private var sizeUtils: SizeUtils? = null

        fun getInstance(): SizeUtils? {
            if (sizeUtils == null) {
                synchronized(SizeUtils::class.java) {
                    if (sizeUtils == null) {
                        sizeUtils = SizeUtils()
                    }
                }
            }
            return sizeUtils
        }
    }
}
