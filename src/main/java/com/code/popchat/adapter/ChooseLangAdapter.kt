/*
 * Shows language choices as rows whose look depends on each ChooseLangBean's isSelect flag and on
 * the stored night-theme setting, and passes row taps by position to an optional listener. The
 * adapter only reads the beans. Whoever handles the tap must update isSelect and have the rows
 * rebound for the highlight to move.
 */
package com.code.popchat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.code.library.utils.SPCommonUtils
import com.code.popchat.R
import com.code.popchat.bean.ChooseLangBean
import com.code.popchat.rv.BaseViewHolder
import com.code.popchat.rv.OnItemClickListener

class ChooseLangAdapter(private val context: Context, private val list : List<ChooseLangBean>) : RecyclerView.Adapter<BaseViewHolder>() {
    companion object {
        const val TAG = "ChooseLangAdapter"
    }
    private val inflater = LayoutInflater.from(context)
    /**
     * Stays null until setOnItemClickListener is called, and taps are dropped while it is null.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(inflater.inflate(R.layout.item_lang, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bgLayout = holder.getView(R.id.lang_bg) as LinearLayout
        val langName = holder.getView(R.id.lang_name) as TextView
        val chooseLangBean = list[position]
        langName.text = chooseLangBean.langName
        val isSelect = chooseLangBean.isSelect
        // Selected rows get the bg_choose_gift background with color_2b88fa text in either theme;
        // only unselected rows check the night setting.
        if (isSelect) {
            bgLayout.setBackgroundResource(R.drawable.bg_choose_gift)
            langName.setTextColor(ContextCompat.getColor(context, R.color.color_2b88fa))
        } else {
            bgLayout.setBackgroundResource(R.drawable.bg_lang_gray_gift)
            // Read from SPCommonUtils on every bind, so a theme change reaches rows as they are
            // rebound: color_A6A6A6 text in night mode, color_000000 otherwise.
            if (SPCommonUtils.getInstance().getThemeNight()){
                langName.setTextColor(ContextCompat.getColor(context, R.color.color_A6A6A6))
            }else{
                langName.setTextColor(ContextCompat.getColor(context, R.color.color_000000))
            }
        }
        // The listener is looked up at tap time, so one set after binding still receives the tap,
        // with the position captured at bind time.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
