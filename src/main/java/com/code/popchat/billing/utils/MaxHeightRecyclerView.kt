/*
 * Caps a RecyclerView's height at a maximum read from the MaxHeightRecyclerView styleable in XML;
 * a zero, negative or absent value leaves measuring unchanged.
 */
package com.code.popchat.billing.utils

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.code.popchat.R

/**
 * 限制RecyclerView的最大高度
 */
class MaxHeightRecyclerView : RecyclerView {
    private var mMaxHeight = 0
    private lateinit var mContext: Context

    /**
     * Instances built in code skip initialize, so mMaxHeight stays 0 and they are never capped.
     */
    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mContext = context
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // getLayoutDimension also accepts match_parent and wrap_content, which come back as
        // negative numbers and so disable the cap just like the default 0.
        mMaxHeight = a.getLayoutDimension(0, mMaxHeight)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        /**
         * 设置了最高高度 使用处理后的高度测量 未设置 使用原高度测量
         */
        if (mMaxHeight > 0) heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST)
        // The parent's height spec is replaced by AT_MOST mMaxHeight, so with a 600 px cap, 900 px
        // of content is held to 600 and scrolls, while shorter content may measure smaller.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
