package com.code.popchat.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.code.popchat.R
import com.code.popchat.utils.CaluTextViewSize

/**
 * imageNormal == -1 marks the centre tab. It uses its own layout with no icon, badge or red dot,
 * and every method below returns early for it.
 */
class TabItem(private val imageNormal: Int, private val imageSelected: Int, val fragment: Fragment) {
    private var imageView: ImageView? = null
    private var mTvNewMsg: TextView? = null
    private var ivRed: ImageView? = null
    private var isSet99 = false
    private var isSet99top = false
    private var isExceed99 = false

    /**
     * getTabView must run first, since it assigns imageView; otherwise the non-null assertion
     * throws.
     */
    fun setChecked(checked: Boolean) {
        if (imageNormal == -1) {
            return
        }

        if (checked) {
            imageView!!.setImageResource(imageSelected)
        } else {
            imageView!!.setImageResource(imageNormal)
        }
    }

    fun getTabView(context: Context): View {

        val view: View
        if (imageNormal != -1) {
            view = View.inflate(context, R.layout.item_table, null)
            imageView = view.findViewById(R.id.imgShow)
            mTvNewMsg = view.findViewById(R.id.tv_new_msg)
            ivRed = view.findViewById(R.id.iv_red)
            if (imageView != null) {
                imageView!!.setImageResource(imageNormal)
            }
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1.0f
            view.layoutParams = layoutParams
        } else {

            view = View.inflate(context, R.layout.item_center_table, null)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1.0f
            view.layoutParams = layoutParams
        }

        return view
    }

    fun setNewMsgCount(count: Int) {
        if (this.imageNormal == -1) {
            return
        }
        // While "99+" is already shown, further counts above 99 change nothing.
        if (this.isExceed99 && count > 99) {
            return
        }
        this.isExceed99 = false
        if (count > 0 && this.mTvNewMsg!!.background == null) {
            this.mTvNewMsg!!.setBackgroundResource(R.drawable.new_msg_show)
        }

        // isSet99 and isSet99top record which badge range was last applied, so layout params are
        // only touched when the count crosses between ranges.
        if (count in 1..99) {
            if (!this.isSet99) {
                var params = this.mTvNewMsg!!.layoutParams as RelativeLayout.LayoutParams
                this.isSet99 = true
                this.isSet99top = false
            }
            this.mTvNewMsg!!.text = count.toString()
        } else if (count > 99) {
            if (!this.isSet99top) {
                var params = this.mTvNewMsg!!.layoutParams as RelativeLayout.LayoutParams
                // The badge width is the measured width of "99+" at the current text size, plus
                // 10.
                params.width = CaluTextViewSize.getInstance()
                        .caluSize(this.mTvNewMsg!!.textSize, "99+") + 10
                this.mTvNewMsg!!.layoutParams = params
                this.isSet99top = true
                this.isSet99 = false
            }
            this.mTvNewMsg!!.text = "99+"
            this.isExceed99 = true
        } else {
            this.mTvNewMsg!!.text = null
            this.mTvNewMsg!!.background = null
            this.isSet99top = false
            this.isSet99 = false
        }
    }

    fun deleteMsgCount() {

        if (imageNormal == -1) {
            return
        }

        mTvNewMsg!!.text = null
        mTvNewMsg!!.background = null
    }

    fun showRedPoint(isShow: Boolean) {

        if (imageNormal == -1) {
            return
        }

        if (isShow) {
            ivRed!!.visibility = View.VISIBLE
        } else {
            ivRed!!.visibility = View.GONE
        }

    }

}
