/*
 * Paints a speech-bubble background behind a FrameLayout's children. onDraw builds one path from a
 * triangle on the arrow side plus a rounded rectangle for the rest and fills it with a nearly
 * opaque black. Sizes start from density-scaled defaults; changing arrow height or direction
 * redoes the padding, while a new arrow position only needs a redraw.
 */
package com.code.popchat.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A dark rounded bubble around its children with an arrow on the top or bottom edge. The arrow's
 * left edge sits arrowPosition px from the bubble's left; the arrow side gets arrowHeight of extra
 * padding so the children stay inside the body.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private float arrowWidth;
    private float arrowHeight;
    private float arrowPosition;
    private float cornersRadius;
    private ArrowDirection arrowDirection = ArrowDirection.BOTTOM;
    private final int basePadding;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this no bubble would be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        arrowWidth = 12 * density;
        arrowHeight = 6 * density;
        cornersRadius = 6 * density;
        basePadding = (int) (4 * density);
        // ARGB colour: alpha E6 over black.
        paint.setColor(0xE6000000);
        updatePadding();
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public float getArrowHeight() {
        return arrowHeight;
    }

    public void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        updatePadding();
    }

    public void setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
    }

    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        updatePadding();
    }

    private void updatePadding() {
        // Truncated to whole pixels; for example, 6 dp at density 2.75 is 16.5 and becomes 16.
        int arrow = (int) arrowHeight;
        if (arrowDirection == ArrowDirection.TOP) {
            setPadding(basePadding, basePadding + arrow, basePadding, basePadding);
        } else {
            setPadding(basePadding, basePadding, basePadding, basePadding + arrow);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Keeps the arrow clear of the rounded corners. At density 2, width is 24 and radius 12,
        // so on a 200 px bubble the arrow's left edge stays within 12 to 164, and arrowPosition
        // 180 draws at 164. On a too-narrow bubble Math.max wins and the arrow sits at the radius.
        float left = Math.max(cornersRadius, Math.min(arrowPosition, w - cornersRadius - arrowWidth));
        path.reset();
        if (arrowDirection == ArrowDirection.TOP) {
            body.set(0, arrowHeight, w, h);
            path.moveTo(left, arrowHeight);
            path.lineTo(left + arrowWidth / 2f, 0);
            path.lineTo(left + arrowWidth, arrowHeight);
        } else {
            body.set(0, 0, w, h - arrowHeight);
            path.moveTo(left, h - arrowHeight);
            path.lineTo(left + arrowWidth / 2f, h);
            path.lineTo(left + arrowWidth, h - arrowHeight);
        }
        path.close();
        // Both shapes are in one path filled once, so the arrow and body join without a seam.
        path.addRoundRect(body, cornersRadius, cornersRadius, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // The bubble is painted first, so the view's own content and then the children are drawn
        // on top.
        super.onDraw(canvas);
    }
}
