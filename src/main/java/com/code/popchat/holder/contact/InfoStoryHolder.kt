package com.code.popchat.holder.contact

import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.bean.StoryBean
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder
import jp.wasabeef.glide.transformations.BlurTransformation

class InfoStoryHolder(parent: ViewGroup) : BaseViewHolder<StoryBean>(parent, R.layout.info_story_item) {

    private val mAvatar: ImageView

    init {
        mAvatar = `$`(R.id.angle_avatar)
    }

    override fun setData(data: StoryBean?) {
        super.setData(data)
        when (data?.type) {
            1 -> Glide.with(context)
                .load(R.mipmap.me_user_head_default_female)
                .centerCrop()
                .error(R.mipmap.me_user_head_default_female)
                .placeholder(R.mipmap.me_user_head_default_female)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mAvatar)
            else -> {
                val path = data!!.path
                LogUtil.d(TAG, "InfoStoryHolder path:$path")
                if (SPUserUtils.getInstance().plusStep>0){
                    Glide.with(context)
                        .setDefaultRequestOptions(
                            RequestOptions()
                                .frame(1000000)
                                .centerCrop()
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .error(R.mipmap.me_user_head_default_female)
                                .placeholder(R.mipmap.me_user_head_default_female)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        )
                        .load(path)
                        .into(mAvatar)
                }else{
                    // Only the first story stays unblurred
                    if (dataPosition ==0){
                        Glide.with(context)
                            .setDefaultRequestOptions(
                                RequestOptions()
                                    .frame(1000000)
                                    .centerCrop()
                                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                    .error(R.mipmap.me_user_head_default_female)
                                    .placeholder(R.mipmap.me_user_head_default_female)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                            .load(path)
                            .into(mAvatar)
                    }else{
                        Glide.with(context)
                            .setDefaultRequestOptions(
                                RequestOptions()
                                    .frame(1000000)
                                    .centerCrop()
                                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                    .error(R.mipmap.me_user_head_default_female)
                                    .placeholder(R.mipmap.me_user_head_default_female)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                            .load(path)
                            .transform(
                                BlurTransformation(25, 2),
                                CircleCrop()
                            )
                            .into(mAvatar)
                    }


                }

            }
        }
    }

    companion object {
        const val TAG = "InfoStoryHolder"
    }
}
