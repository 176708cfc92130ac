/*
 * Presents a full-width, dialog-style screen for picking a search gender from three fixed rows:
 * all, male and female. The current choice comes in as the "selectPos" extra. Tapping a row passes
 * its index to the SearchGenderChangeListener held by UiChangeControlUtils through onEnsure. The
 * OK button passes the gender price as a string through onBuy. Both actions then finish the
 * activity. The listener is fetched at click time, so if none is registered in
 * UiChangeControlUtils, a tap only closes the screen.
 */
package com.code.popchat.activity.setting

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.code.library.utils.SPCommonUtils
import com.code.library.utils.SPUserUtils
import com.code.popchat.R
import com.code.popchat.base.MvpActivity
import com.code.popchat.utils.UiChangeControlUtils
import com.code.popchat.widget.SearchGenderChangeListener

import kotlinx.android.synthetic.main.gender_select_dialog_layout.*

class GenderSelectActivity : MvpActivity(){


    private var mRecycler: RecyclerView?=null
    private var mTvTitle: TextView ?= null
    private var mTvOk: TextView ?= null
    // Index of the chosen row; initView replaces it with the intent extra, which defaults to 0
    // (the "all" row).
    private var mSlectedPos = -1

    private var mAdapter: Adapter ?= null

    private var onGeneralDialogListener: SearchGenderChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_HARDWARE_ACCELERATED is passed as both value and mask, so only that bit is changed.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.gender_select_dialog_layout)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // After the MATCH_PARENT layout request, the width is set again to the display width in
        // pixels, read from the default display.
        val display = windowManager.defaultDisplay
        val lp = window.attributes
        val point = Point()
        display.getSize(point)
        lp.width = point.x
        window.attributes = lp

        initView()

    }

    fun initView(){
        mSlectedPos = intent.getIntExtra("selectPos",0)
        mTvTitle = findViewById(R.id.tv_title)
        mTvOk = findViewById(R.id.tv_ok)
        mRecycler = findViewById(R.id.recycler)
        // The callback stores the tapped index, forwards it through onEnsure when a listener is
        // registered, and closes the screen.
        mAdapter = Adapter(this, mSlectedPos, object :OnItemClickListener{
            override fun onItemClick(data: Int) {
                mSlectedPos = data
                onGeneralDialogListener = UiChangeControlUtils.getSearchGenderChangeListener()
                if(onGeneralDialogListener != null){
                    onGeneralDialogListener?.onEnsure(mSlectedPos)
                }
                finish()
            }
        })
        mRecycler?.layoutManager = LinearLayoutManager(this)
        mRecycler?.adapter = mAdapter

        mTvOk?.setOnClickListener {
            onGeneralDialogListener = UiChangeControlUtils.getSearchGenderChangeListener()
            // The male and female rows display this same chooseGenderPrice value, so the amount
            // sent to onBuy matches what the user saw.
            val price = SPCommonUtils.getInstance().chooseGenderPrice
            onGeneralDialogListener?.onBuy(price.toString())
            finish()
        }
        close_ll.setOnClickListener {
            finish()
        }
        my_coin_tv.text = SPUserUtils.getInstance().coin
    }

    // mSelectPos starts as the activity's selectPos and only controls which row is drawn selected;
    // the choice itself reaches the activity through the listener.
    private class Adapter(private val mContext: Context, selectPos: Int, l: OnItemClickListener) : RecyclerView.Adapter<Adapter.Holder>() {
        private val mOnItemClickListener: OnItemClickListener
        private var mSelectPos:Int ?= null
        private var mShowIcon = true

        init {
            mSelectPos = selectPos
            mOnItemClickListener = l

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_gender_select_dialog, parent, false)
            val holder = Holder(view)
            return holder
        }

        override fun getItemCount(): Int {
            // There are always three rows: position 0 is all, 1 is male, and any other position is
            // female.
            return 3
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val context = holder.itemView.context
            holder.tvDiamond.text = SPCommonUtils.getInstance().chooseGenderPrice.toString()
            // Row 0 shows the free label and hides the price, while rows 1 and 2 show the price
            // from chooseGenderPrice.
            if (position == 0) {
                holder.ivFree.visibility = View.VISIBLE
                //免费没有钻石数量
                holder.tvDiamond.visibility = View.GONE
            } else {
                holder.ivFree.visibility = View.GONE
                holder.tvDiamond.visibility = View.VISIBLE
            }
            when  (position) {
                0 -> {
                    holder.llCoin.visibility = View.GONE
                    holder.tvGender.text = context.resources.getString(R.string.all)
                    holder.ivGender.setImageResource(R.mipmap.pop_matching_gender_all)
                }
                1 ->{
                    holder.llCoin.visibility = View.VISIBLE
                    holder.tvGender.text = context.resources.getString(R.string.male)
                    holder.ivGender.setImageResource(R.mipmap.pop_matching_gender_male)
                }
                else ->{
                    holder.llCoin.visibility = View.VISIBLE
                    holder.tvGender.text = context.resources.getString(R.string.female)
                    holder.ivGender.setImageResource(R.mipmap.pop_matching_gender_female)
                }
            }

            // For example, with selectPos 1 only the male row is drawn selected.
            holder.itemView.isSelected = mSelectPos != null && mSelectPos == position

            holder.itemView.setOnClickListener {
                if (mOnItemClickListener != null) {
                    // The listener calls finish(), but that does not stop this method, so
                    // mSelectPos and the rebind below still run afterwards.
                    mOnItemClickListener.onItemClick(position)
                }
                mSelectPos = position
                notifyDataSetChanged()
            }
        }

        /**
         * Looks up the row's child views once per holder, so onBindViewHolder does no findViewById
         * calls.
         */
        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvGender: TextView = itemView.findViewById(R.id.tv_gender)
            var ivState: ImageView = itemView.findViewById(R.id.iv_selected_state)
            var ivGender: ImageView = itemView.findViewById(R.id.iv_gender)
            var ivFree: TextView = itemView.findViewById(R.id.tv_free)
            var tvDiamond: TextView = itemView.findViewById(R.id.diamond_tv)
            val llCoin: LinearLayout = itemView.findViewById(R.id.ll_coin)
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(data: Int)
    }

    companion object {
        const val TAG = "GenderSelectActivity"
    }
}
