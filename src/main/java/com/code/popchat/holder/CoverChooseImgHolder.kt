package com.code.popchat.holder

import android.util.Patterns
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.code.library.utils.LogUtil
import com.code.popchat.R
import com.code.popchat.bean.CoverBean
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder
import java.io.File

class CoverChooseImgHolder(parent: ViewGroup) : BaseViewHolder<CoverBean>(parent, R.layout.cover_image) {

    private val mAvatar: ImageView

    private var filePath: File? = null

    init {
        mAvatar = `$`(R.id.feed_image)
    }

    override fun setData(data: CoverBean?) {
        super.setData(data)
        val coverPath = data!!.imagePath
        LogUtil.d(TAG, "CoverChooseImgHolder coverPath:$coverPath")
        // Anything that is not a URL is treated as a local file path
        if (!Patterns.WEB_URL.matcher(coverPath).matches() && !URLUtil.isValidUrl(coverPath)) {
            filePath = File(coverPath)
            Glide.with(context)
                .load(filePath)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(CenterCrop(), RoundedCorners(35))
                .into(mAvatar)
        } else {
            Glide.with(context)
                .load(coverPath)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(CenterCrop(), RoundedCorners(35))
                .into(mAvatar)
        }
    }

    companion object {
        private const val TAG = "CoverChooseImgHolder"
    }
}
