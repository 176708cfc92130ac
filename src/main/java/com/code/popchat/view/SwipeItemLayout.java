/*
 * Slides a row sideways by scrolling its own content rather than by moving its children. Child 0
 * fills the width, the other children sit past its right edge, and a scrollX between 0 and
 * getMenuWidth brings them into view. moveTo clamps every position, whether a drag sets it or the
 * 200 ms animation behind open and close does. The nested listener hit-tests each finger-down on
 * the RecyclerView and feeds horizontal drags of the touched row into moveTo. On release it snaps
 * the row open or shut, and it keeps the row it left open so the next touch elsewhere closes that
 * row first.
 */
package com.code.popchat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List row that slides left to show its menu. The first child is the row itself and fills the
 * width; the other children (the menu buttons) sit in a line to its right. A list that adds
 * OnSwipeItemTouchListener lets the finger open one row at a time; touching elsewhere closes it.
 */
public class SwipeItemLayout extends ViewGroup {
    private ValueAnimator animator;

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Child 0 is held to exactly this row's width. Later children get an unspecified
            // width, so each takes its natural size, and getMenuWidth later adds those sizes up.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are placed end to end from x 0 and stretched to the full row height. With a
            // 1080 px row and two 200 px buttons, the buttons land at 1080–1280 and 1280–1480, and
            // they show only once scrollX moves the content left.
            child.layout(left, 0, left + child.getMeasuredWidth(), height);
            left += child.getMeasuredWidth();
        }
    }

    /**
     * Width of everything right of the first child: how far the row can slide.
     */
    public int getMenuWidth() {
        // The sum uses measured widths, so it is meaningful only after a measure pass. A row with
        // no visible menu children gives 0 and can never slide.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    void moveTo(int x) {
        // The position is clamped to the range 0 to menu width. With a 400 px menu, 500 becomes
        // 400 and -50 becomes 0.
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    void smoothTo(int x) {
        // Cancelling a running animation keeps two animators from writing scrollX at once. Each
        // frame then goes through moveTo, so animated targets are clamped the same way drags are.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> moveTo((int) animation.getAnimatedValue()));
        animator.start();
    }

    public void open() {
        smoothTo(getMenuWidth());
    }

    public void close() {
        smoothTo(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        // Resetting the scroll as well means that a row attached again starts closed.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    /**
     * Drives the SwipeItemLayout rows of a RecyclerView: a horizontal drag slides the touched row,
     * release leaves it open past half its menu, and a touch while another row is open only closes
     * that row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        /**
         * The row the last release left open. touchItem is the row under the current finger-down,
         * and startScroll is its scrollX at that moment.
         */
        private SwipeItemLayout openItem;
        private SwipeItemLayout touchItem;
        private float downX;
        private float downY;
        private int startScroll;
        private boolean dragging;
        /**
         * Set when the finger-down only closed another row, so that onTouchEvent ignores the rest
         * of that gesture.
         */
        private boolean swallow;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    swallow = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touchItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // A touch on the open row itself is let through. Its menu buttons can still be
                    // clicked, and the row can be dragged from where it stands.
                    if (openItem != null && openItem.isOpen() && openItem != touchItem) {
                        openItem.close();
                        openItem = null;
                        swallow = true;
                        // Returning true takes the whole gesture away from the rows, so the tap
                        // that closed one row does not also click another.
                        return true;
                    }
                    if (touchItem != null) {
                        startScroll = touchItem.getScrollX();
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchItem == null) {
                        return false;
                    }
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // A drag starts only once the horizontal travel passes the slop and is larger
                    // than the vertical travel. Mostly vertical gestures are left to the list.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (swallow || !dragging || touchItem == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left makes dx negative and raises the scroll. From
                    // startScroll 0, a drag of -150 px gives 150; from an open row at 400, a drag
                    // 100 px to the right gives 300.
                    touchItem.moveTo(startScroll - (int) (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The row snaps on half its menu width: with a 400 px menu, 201 opens and 200
                    // closes. A cancel is handled like a release.
                    if (touchItem.getScrollX() > touchItem.getMenuWidth() / 2) {
                        touchItem.open();
                        openItem = touchItem;
                    } else {
                        touchItem.close();
                        openItem = null;
                    }
                    dragging = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
