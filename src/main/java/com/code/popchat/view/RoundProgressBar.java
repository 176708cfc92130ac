/*
 * Draws a countdown ring in onDraw from two ints: a full translucent circle, a blue arc covering
 * progress / max of it, and progress as white text in the middle. setMax and setProgress clamp
 * their values against each other and invalidate, so the ring redraws after each change. The
 * getters and setters are synchronized on the view. Values from XML are taken as given in the
 * constructor.
 */
package com.code.popchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring: a grey circle, an arc for progress out of max, and the progress (the seconds
 * left) in the middle. max and progress may also come from android:max / android:progress.
 */
public class RoundProgressBar extends View {
    /**
     * Order matters: index 0 is read as max and index 1 as progress.
     */
    private static final int[] ATTRS = {android.R.attr.max, android.R.attr.progress};
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // Attributes missing from the layout keep the defaults of 100 and 0.
            max = a.getInt(0, max);
            progress = a.getInt(1, progress);
            a.recycle();
        }
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        // Alpha 0x66 is about 40% opaque white.
        ringPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        // Round caps extend each end of the arc by half the stroke width.
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF4DAEF0);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A max below 0 is taken as 0; progress above the new max is cut down to it.
     */
    public synchronized void setMax(int max) {
        this.max = Math.max(0, max);
        // Example: progress 30, then setMax(20), leaves progress at 20.
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Kept between 0 and max.
     */
    public synchronized void setProgress(int progress) {
        // Example: with max 60, setProgress(75) gives 60 and setProgress(-3) gives 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The ring fits the shorter side of the content area and is centred in it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Subtracting the whole stroke width keeps the stroke, which is drawn half on each side of
        // the circle, inside the view: size 48 px and stroke 3 give radius 21 and an outer edge at
        // 22.5.
        float radius = size / 2f - stroke;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // max 0 draws no arc; otherwise, for example, progress 15 of 60 sweeps 90 degrees.
        float sweep = max == 0 ? 0 : 360f * progress / max;
        // the arc starts at 12 o'clock and runs clockwise
        canvas.drawArc(oval, -90, sweep, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so shifting the baseline by minus half their
        // sum centres the glyphs on cy instead of resting them on it.
        canvas.drawText(String.valueOf(progress), cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
