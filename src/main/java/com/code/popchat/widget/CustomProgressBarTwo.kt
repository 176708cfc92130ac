/*
 * Draws a horizontal progress bar by hand in onDraw: a background strip, a fill proportional to
 * progress/maxProgress, and an end indicator that is either a circle or a rectangular block.
 * Colours, progress, max and shape are read from styled attributes during construction, before the
 * paints are built. setProgress and setMaxProgress store the value and invalidate, so the next
 * draw picks it up. With wrap_content the view measures to 100dp by 6dp.
 */
package com.code.popchat.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.code.popchat.R

/**
 *进度条
 *
 */
class CustomProgressBarTwo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val mContext: Context = context

    private var bgColor = 0 // 背景颜色

    private var progressColor = 0 // 进度颜色

    private var defaultWidth = 0// 默认宽度

    private var defaultHeight = 0// 默认高度

    private var progress = 0// 默认进度

    private var maxProgress = 100// 最大值

    /**
     * Only 1 (CIRCLE_TYPE) and 2 (RECTANGLE_TYPE) draw any progress; any other value leaves just
     * the background strip.
     */
    private var indicatorShape = 1// 指示器形状：圆形、矩形

    private var bgPaint: Paint? = null // 画进度条背景

    private var progressPaint: Paint? = null // 画进度条

    init {
        initAttrs(attrs)
        // Order matters: the paints copy bgColor and progressColor, so the attributes must be
        // parsed first.
        init()
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CustomProgressBarTwo)
        typedArray?.let {
            // Attributes are read by raw index (0 max, 1 progress, 2 background colour, 3 progress
            // colour, 4 shape), so these indices must match the attribute order in the styleable.
            bgColor = it.getColor(2, ContextCompat.getColor(mContext, R.color.color_DBDBDB))
            progressColor = it.getColor(3, ContextCompat.getColor(mContext, R.color.color_4DAEF0))
            progress = it.getInt(1, progress)
            maxProgress = it.getInt(0, maxProgress)
            indicatorShape = it.getInt(4, indicatorShape)

            it.recycle()
        }
    }

    private fun init() {
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bgPaint?.color = bgColor

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint?.color = progressColor

        defaultWidth = SizeUtils.dp2px(100f)
        defaultHeight = SizeUtils.dp2px(6f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 这里就是计算画布大小，如果是wrap_content，那么就使用defaultWidth,defaultHeight
        val width = resolveSize(defaultWidth, widthMeasureSpec)
        // resolveSize uses the default under UNSPECIFIED, the smaller of default and limit under
        // AT_MOST, and the exact size under EXACTLY.
        val height = resolveSize(defaultHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The save here is paired with the restore at the end of onDraw.
        canvas?.save()
        // 绘制背景进度
        val bgRectF = RectF(paddingStart.toFloat(), (paddingTop + SizeUtils.dp2px(2f)).toFloat(),
            (measuredWidth - paddingEnd).toFloat(),
            (measuredHeight - paddingBottom - SizeUtils.dp2px(2f)).toFloat())
        canvas?.drawRect(bgRectF, bgPaint!!)
        // 绘制进度
        val ratio: Float = progress.toFloat() / maxProgress // 进度比例
        val totalWidth: Float = (measuredWidth - paddingStart - paddingEnd).toFloat() // 进度条最大宽度
        val progressWidth: Float = ratio * totalWidth // 进度条当前宽度
        if (indicatorShape == CIRCLE_TYPE) {
            val progressRectF = RectF(paddingStart.toFloat(), (paddingTop + SizeUtils.dp2px(2f)).toFloat(),
                paddingStart + progressWidth,
                (measuredHeight - paddingBottom - SizeUtils.dp2px(2f)).toFloat())
            canvas?.drawRect(progressRectF, progressPaint!!)

            // The circle has a radius of half the height, and its centre is clamped to [radius,
            // totalWidth - radius] measured from the start padding; with height 18, width 300 and
            // no padding the centre x stays within 9..291.
            val indicatorLen = measuredHeight / 2
            // indicatorX is the largest centre offset that keeps the whole circle inside the
            // track.
            val indicatorX = totalWidth - indicatorLen
            if (progressWidth > indicatorX) {
                // The centre y is half the measured height and ignores the top padding; the
                // diameter equals the full view height.
                canvas?.drawCircle(paddingStart + indicatorX, indicatorLen.toFloat(), indicatorLen.toFloat(), progressPaint!!)
            } else if (progressWidth < indicatorLen) {
                // Near zero progress, the circle is held at one radius from the start so it is not
                // clipped.
                canvas?.drawCircle(paddingStart + indicatorLen.toFloat(), indicatorLen.toFloat(), indicatorLen.toFloat(), progressPaint!!)
            } else {
                canvas?.drawCircle(paddingStart + progressWidth, indicatorLen.toFloat(), indicatorLen.toFloat(), progressPaint!!)
            }
        } else if (indicatorShape == RECTANGLE_TYPE) {
            // The block is 2dp wider than the view is tall. In this mode no fill strip is drawn,
            // only this block over the background.
            val indicatorLen = measuredHeight + SizeUtils.dp2px(2f)
            val indicatorX = totalWidth - indicatorLen
            if (progressWidth > indicatorX) {
                // Once the fill end passes the last full block position, the block is pinned
                // against the end padding.
                val progressRectF = RectF(indicatorX, paddingTop.toFloat(),
                    (measuredWidth - paddingEnd).toFloat(),
                    (measuredHeight - paddingBottom).toFloat())
                canvas?.drawRect(progressRectF, progressPaint!!)
            } else {
                // Otherwise the block starts at the fill end and extends to the right. It spans
                // the full padded height, so it sticks out past the 2dp-inset background strip.
                val progressRectF = RectF(paddingStart.toFloat() + progressWidth, paddingTop.toFloat(),
                    paddingStart.toFloat() + progressWidth + indicatorLen,
                    (measuredHeight - paddingBottom).toFloat())
                canvas?.drawRect(progressRectF, progressPaint!!)
            }
        }
        canvas?.restore()
    }

    fun setProgress(progress: Int) {
        // Values above max are clamped to max; negative values are stored as given.
        this.progress = if (progress > maxProgress) maxProgress else progress
        invalidate()
    }

    fun getProgress(): Int {
        return progress
    }

    fun setMaxProgress(maxProgress: Int) {
        // Zero is ignored, so the division in onDraw keeps a non-zero divisor.
        if (maxProgress == 0) return
        this.maxProgress = maxProgress
        invalidate()
    }

    fun getMaxProgress(): Int {
        return maxProgress
    }

    companion object {
        const val CIRCLE_TYPE = 1  // 圆形

        const val RECTANGLE_TYPE = 2 // 矩形
    }
}
