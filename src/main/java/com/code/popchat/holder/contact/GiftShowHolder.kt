package com.code.popchat.holder.contact

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.code.popchat.R
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder

class GiftShowHolder(parent: ViewGroup) : BaseViewHolder<ModelGiftBean>(parent, R.layout.gift_show_avatar) {

    private val mAvatar: ImageView

    private val giftNum: TextView

    init {
        mAvatar = `$`(R.id.gift_image)
        giftNum = `$`(R.id.gift_num)

    }

    override fun setData(data: ModelGiftBean?) {
        super.setData(data)
        LogUtils.d(TAG, "GiftShowHolder get data imagePath:$data")
        giftNum.text = String.format(context.resources.getString(R.string.model_num_show),data?.giftNum)
        Glide.with(context)
            .load(data?.giftUrl)
            .centerInside()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(mAvatar)
    }

    companion object {
        const val TAG = "GiftShowHolder"
    }
}
