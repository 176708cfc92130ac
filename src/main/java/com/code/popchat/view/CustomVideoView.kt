/*
 * A VideoView whose measured height follows the aspect ratio set through setWH. It falls back to
 * the parent-given size until both stored dimensions are non-zero.
 */
package com.code.popchat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

class CustomVideoView : VideoView {
    private lateinit var mContext: Context
    private var mWidth = 0
    private var mHeight = 0

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
    }

    // Keeps the video's aspect ratio, capped at the available height
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // A zero in either stored dimension also avoids dividing by mWidth below.
        if (mWidth==0||mHeight==0){
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        }else{
            val width = getDefaultSize(0, widthMeasureSpec)
            val height = getDefaultSize(0, heightMeasureSpec)
            // Example: a width of 1080 with a 1920x1080 video gives 1080 * 0.5625 = 607. If only
            // 500 px of height are available, the height is capped to 500 while the width stays
            // 1080, so the ratio is not kept in that case.
            var tempHeight= (width*(mHeight.toDouble()/mWidth)).toInt()
            if (tempHeight >height){
                tempHeight=height
            }

            setMeasuredDimension(width, tempHeight);
        }

    }

    /**
     * Takes effect at the next measure pass; it does not request a layout itself.
     */
    fun setWH(width: Int, height: Int) {
        this.mWidth = width
        this.mHeight = height
    }

    companion object {
        const val TAG = "BirthdayEditText"
    }
}
