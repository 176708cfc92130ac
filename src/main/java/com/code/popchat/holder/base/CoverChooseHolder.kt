package com.code.popchat.holder.base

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

class CoverChooseHolder(parent: ViewGroup) : BaseViewHolder<CoverBean>(parent, R.layout.cover_item) {

    private val mAvatar: ImageView

    private var filePath: File? = null

    init {
        mAvatar = `$`(R.id.feed_image)
    }

    override fun setData(data: CoverBean?) {
        super.setData(data)
        // Type 1 shows the default cover
        when(data?.type){
            1 -> Glide.with(context)
                .load(R.mipmap.cover_default_bg)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mAvatar)
            else -> {
                val coverPath = data!!.imagePath
                LogUtil.d(TAG, "CoverChooseImgHolder coverPath:$coverPath")
                if (!Patterns.WEB_URL.matcher(coverPath).matches() && !URLUtil.isValidUrl(coverPath)) {
                    filePath = File(coverPath)
                    Glide.with(context)
                        .load(filePath)
                        .error(R.mipmap.cover_default_bg)
                        .placeholder(R.mipmap.cover_default_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(CenterCrop(), RoundedCorners(40))
                        .into(mAvatar)
                } else {
                    Glide.with(context)
                        .load(coverPath)
                        .error(R.mipmap.cover_default_bg)
                        .placeholder(R.mipmap.cover_default_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(CenterCrop(), RoundedCorners(40))
                        .into(mAvatar)
                }
            }
        }

    }

    companion object {
        private const val TAG = "CoverChooseImgHolder"
    }
}
