package com.code.popchat.holder.contact

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.code.library.utils.LogUtil
import com.code.popchat.R
import com.code.popchat.bean.StoryBean
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder

class MeStoryHolder(parent: ViewGroup) : BaseViewHolder<StoryBean>(parent, R.layout.story_item) {

    private val mAvatar: ImageView
    private val addNew: ImageView
    private val shandowIv: ImageView

    init {
        mAvatar = `$`(R.id.angle_avatar)
        addNew = `$`(R.id.add_new)
        shandowIv = `$`(R.id.shandow_iv)
    }

    override fun setData(data: StoryBean?) {
        super.setData(data)
        // Type 1 is the "add new story" entry
        when (data?.type) {
            1 -> {
                shandowIv.visibility = View.GONE
                addNew.visibility = View.VISIBLE
                Glide.with(context)
                    .load(R.mipmap.story_defalut_bg)
                    .centerCrop()
                    .error(R.mipmap.story_defalut_bg)
                    .placeholder(R.mipmap.story_defalut_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mAvatar)
            }
            else -> {
                shandowIv.visibility = View.VISIBLE
                addNew.visibility = View.GONE
                val path = data!!.path
                LogUtil.d(TAG, "StoryHolder path:$path")
                Glide.with(context)
                    .setDefaultRequestOptions(
                        RequestOptions()
                            .frame(1000000)
                            .centerCrop()
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .error(R.mipmap.story_defalut_bg)
                            .placeholder(R.mipmap.story_defalut_bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .load(path)
                    .into(mAvatar)
            }
        }
    }

    companion object {
        const val TAG = "StoryHolder"
    }
}
