/*
 * Binds gift rows for the item_gift_send layout: an image through Glide, the name, the price, and
 * a highlight when the ChooseGiftBean is selected. Taps are passed by position to an optional
 * listener. The adapter never changes isSelect itself, so the highlight moves only when the beans
 * change and the rows are rebound.
 */
package com.code.popchat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import batprotobuf.Gift
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.code.popchat.R
import com.code.popchat.bean.ChooseGiftBean
import com.code.popchat.rv.BaseViewHolder
import com.code.popchat.rv.OnItemClickListener

class SendGiftAdapter(private val context: Context, private val list : List<ChooseGiftBean>) : RecyclerView.Adapter<BaseViewHolder>() {
    companion object {
        const val TAG = "SendGiftAdapter"
    }
    private val inflater = LayoutInflater.from(context)
    /**
     * Stays null until setOnItemClickListener is called, and taps before that are dropped.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(inflater.inflate(R.layout.item_gift_send, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val iv = holder.getView(R.id.new_photoIv) as ImageView
        val bgLayout = holder.getView(R.id.gift_bg) as LinearLayout
        val giftName = holder.getView(R.id.gift_name) as TextView
        val giftPrice = holder.getView(R.id.gift_price) as TextView
        val chooseGiftBean = list[position]
        val gift: Gift.gift? = chooseGiftBean.gift
        val isSelect = chooseGiftBean.isSelect
        if (isSelect) {
            bgLayout.setBackgroundResource(R.drawable.bg_choose_gift)
        } else {
            // Recycled holders may carry a previous row's highlight, so unselected rows clear it
            // explicitly.
            bgLayout.background = null
        }
        // Glide first shows a half-size thumbnail and caches both the original and the resized
        // image on disk (DiskCacheStrategy.ALL).
        Glide.with(context).load(gift?.url)
            .thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(iv)
        giftName.text = gift?.name
        giftPrice.text = gift?.price.toString()

        // The listener field is read when the tap happens, so it can be set after binding; the
        // position passed is the one captured at bind time.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }


}
