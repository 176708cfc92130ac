/*
 * Fills a RecyclerView with one text row per CountryRep from a fixed list, and passes each row
 * tap, with the row's position, to an optional click listener.
 */
package com.code.popchat.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.code.library.bean.responsebean.CountryRep
import com.code.popchat.R
import com.code.popchat.rv.BaseViewHolder
import com.code.popchat.rv.OnItemClickListener

class ChoiceCountryAdapter(
    private val activity: Activity,
    private val list: List<CountryRep>,
) : RecyclerView.Adapter<BaseViewHolder>() {

    private val inflater = LayoutInflater.from(activity)
    /**
     * Null until setOnItemClickListener is called, so taps before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = inflater.inflate(R.layout.choice_country_item_layout, null)
        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tvContent = holder.getView(R.id.tv_content) as TextView
        val countryRep = list[position]
        // Fills the country_space string resource with the country name first and its number
        // second.
        val text =
            String.format(activity.getString(R.string.country_space, countryRep.countryName, countryRep.countryNum));
            tvContent.text = text

        // The lambda reads the listener field when the tap happens, so a listener set after
        // binding still gets the tap; position is the value captured when this row was bound.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(it, position)
        }

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
