/*
 * Callbacks for list item taps; voice items also pass a path, a bucket and optional image and
 * progress views.
 */
package com.code.popchat.rv

import android.view.View
import android.widget.ImageView

import com.code.popchat.widget.CustomProgressBarTwo

interface OnItemClickListener {

    fun onItemClick(view: View, position: Int)

    fun onVoiceItemClick(view: View, path: String, bucket: String,
                         voiceImage: ImageView?, openVoiceProgress: CustomProgressBarTwo?)
}
