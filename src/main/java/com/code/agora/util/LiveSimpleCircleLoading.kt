/*
 * Draws a filled background circle with a gradient-colored arc on top and spins the arc by
 * rotating the canvas to the value of a looping animator. The full constructor runs initAttr
 * before init, because init copies the colors and duration read from XML into the paints and the
 * animator. onMeasure sets the radius and center that onDraw relies on. onDraw starts the
 * animation on a draw when auto-start is on. Window attach and detach resume and pause the
 * animator, and hiding the view cancels it.
 */
package com.code.agora.util

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.code.agora.R
import kotlin.math.ceil

class LiveSimpleCircleLoading : View{

    constructor(context: Context):this(context,null)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int):this(context, attrs,defStyleAttr,0)
    /**
     * All shorter constructors end here. Swapping initAttr and init would build the paints and
     * animator from the default values instead of the XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int, defStyleRes : Int):super(context, attrs, defStyleAttr, defStyleRes) {
        initAttr(context,attrs)
        init()
    }

    private var mCenterX = 0f
    private var mCenterY = 0f
    private var mCanvasRotate = 0f

    private var mAutoStart = true
    /**
     * Used only when the size spec is not EXACTLY. mRadius is recomputed on every measure.
     */
    private var mDefaultRadius = 76
    private var mRadius = 76

    /**
     * Gradient stops for end, middle and start colors, as fractions of a full turn around the
     * center.
     */
    private val min = 0.1f
    private val max = 1.0f
    private val mid = 0.5f

    private var mStartAngle = 10F
    private var mSweepAngle = 340F
    private var mStartColor = Color.WHITE
    private var mMiddleColor = Color.parseColor("#1957A4")
    private var mEndColor = Color.parseColor("#1957A4")
    private var mBgColor = Color.parseColor("#1957A4")
    private var mStrokeWidth = 10f

    private val mBgPaint = Paint()
    private val mStrokePaint = Paint()
    private val mAnimator = ValueAnimator()
    private var mDuration = 4000

    private fun initAttr(context: Context, attrs: AttributeSet?){
        val tArray: TypedArray? = context.obtainStyledAttributes(attrs, R.styleable.LiveSimpleCircleLoading)
        tArray ?: return
        mAutoStart = tArray.getBoolean(R.styleable.LiveSimpleCircleLoading_AutoStart, true)
        mStartColor = tArray.getColor(R.styleable.LiveSimpleCircleLoading_StartColor, mStartColor)
        mMiddleColor = tArray.getColor(R.styleable.LiveSimpleCircleLoading_MiddleColor, mMiddleColor)
        mEndColor = tArray.getColor(R.styleable.LiveSimpleCircleLoading_EndColor, mEndColor)
        mBgColor = tArray.getColor(R.styleable.LiveSimpleCircleLoading_BgColor, mBgColor)
        mDuration = tArray.getInteger(R.styleable.LiveSimpleCircleLoading_Duration, mDuration)
        // rem keeps the magnitude below 360 and keeps the sign: 400 becomes 40, -370 becomes -10,
        // and 360 becomes 0, which draws no arc.
        mSweepAngle = tArray.getFloat(R.styleable.LiveSimpleCircleLoading_SweepAngle, mSweepAngle).rem(360)
        mStartAngle = tArray.getFloat(R.styleable.LiveSimpleCircleLoading_StartAngle, mStartAngle).rem(360)
        tArray.recycle()
    }

    fun init(){
        mBgPaint.isAntiAlias = true
        mBgPaint.color = mBgColor
        mBgPaint.style = Paint.Style.FILL
        mStrokePaint.isAntiAlias = true
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.strokeCap = Paint.Cap.ROUND
        // The gradient is centered at the origin because onDraw first translates to the circle's
        // center. The canvas rotation also turns the shader, so the colors move with the arc.
        mStrokePaint.shader = SweepGradient(0f, 0f, intArrayOf(mEndColor, mMiddleColor, mStartColor), floatArrayOf(min, mid, max))
        mAnimator.repeatMode = ValueAnimator.RESTART
        mAnimator.repeatCount = ValueAnimator.INFINITE
        mAnimator.duration = mDuration.toLong()
        mAnimator.interpolator = LinearInterpolator()
        // One loop covers 0 to 360 degrees in mDuration ms, so the default 4000 ms gives 90
        // degrees per second.
        mAnimator.setFloatValues(0f, 360f)
        mAnimator.addUpdateListener {
            mCanvasRotate = (it.animatedValue as Float)
            // Each animator tick stores the angle and schedules a redraw, which drives the
            // spinning.
            postInvalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeWidth: Int = MeasureSpec.getMode(widthMeasureSpec)
        var sizeWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val modeHeight: Int = MeasureSpec.getMode(heightMeasureSpec)
        var sizeHeight: Int = MeasureSpec.getSize(heightMeasureSpec)
        val stroke = ceil(mStrokeWidth.toDouble()).toInt()

        // For AT_MOST and UNSPECIFIED the parent's size is ignored. A default radius of 76 with 8
        // px of padding on each side gives 168.
        if (modeWidth != MeasureSpec.EXACTLY) {
            sizeWidth = paddingLeft + mDefaultRadius * 2 + paddingRight
        }
        if (modeHeight != MeasureSpec.EXACTLY) {
            sizeHeight = paddingTop + mDefaultRadius * 2 + paddingBottom
        }
        // Integer half of the smaller content side: a 200 by 150 content area gives 75. The center
        // is offset only by left and top padding, so the circle sits at the top-left of a
        // non-square area.
        mRadius = (Math.min(sizeWidth - paddingLeft - paddingRight,
            sizeHeight - paddingTop - paddingBottom) / 2)
        mCenterX = mRadius.toFloat() + paddingLeft
        mCenterY = mRadius.toFloat() + paddingTop
        setMeasuredDimension(sizeWidth, sizeHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.translate(mCenterX, mCenterY)
        canvas?.drawCircle(0f, 0f, mRadius.toFloat(), mBgPaint)
        // The arc's bounds are inset by half the stroke, so its outer edge meets the background
        // circle: radius 76, stroke 10 and no padding give -71 to 71. Padding widens these bounds
        // by the same amount.
        val r = RectF(
            (-(mRadius + paddingLeft - mStrokeWidth / 2)), (-(mRadius + paddingTop - mStrokeWidth / 2)),
            (mRadius + paddingRight - mStrokeWidth / 2), (mRadius + paddingBottom - mStrokeWidth / 2))
        // Rotating after the background is drawn affects only the arc, by the current animator
        // angle.
        canvas?.rotate(mCanvasRotate)
        canvas?.drawArc(r, mStartAngle, mSweepAngle, false, mStrokePaint)

        // Runs on every draw, but startLoading does nothing once the animator has started. After
        // stopLoading, the next draw starts it again while auto-start is on.
        if(mAutoStart){ startLoading() }
    }

    fun startLoading(){
        // isStarted also covers an animator that has started but not yet begun running.
        if (!mAnimator.isStarted && !mAnimator.isRunning) {
            mAnimator.start()
        }
    }

    fun stopLoading(){
        if (mAnimator.isRunning) {
            mAnimator.cancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // resume has no effect unless the animator was paused, for example by an earlier detach.
        mAnimator.resume()
    }

    override fun onDetachedFromWindow() {
        mAnimator.pause()
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility != VISIBLE) {
            stopLoading()
        }
    }

    /**
     * Removing the update listener added in init stops redraws on later animator ticks. Only a new
     * call to init restores them.
     */
    fun clearAll(){
        if (mAnimator.isRunning) {
            mAnimator.cancel()
        }
        mAnimator.removeAllUpdateListeners()
        mAnimator.removeAllListeners()
    }

}
