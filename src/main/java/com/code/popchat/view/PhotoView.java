/*
 * Places one picture with an image matrix built from two parts: baseMatrix fits the drawable,
 * centred, into the padded view, and suppMatrix carries the user's zoom and pan on top.
 * applyMatrix multiplies them into drawMatrix and hands the result to the view. Pinch, drag and
 * double tap change suppMatrix through the two gesture detectors fed from onTouchEvent. fixBounds
 * pulls the picture back over the view, and zoomTo and animaBetween animate suppMatrix through one
 * ValueAnimator that a new touch or animation cancels. resetMatrix drops any zoom whenever the
 * drawable or size changes.
 */
package com.code.popchat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.code.popchat.bean.Info;

/**
 * Full-screen image that fits the view and zooms: pinch from 1x to 4x, drag while zoomed, double
 * tap to switch between 1x and 2.5x. animaFrom opens it from the thumbnail an Info describes and
 * animaTo shrinks it back there. While the picture can still move sideways the pager around it
 * does not take the drag.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Limit on the suppMatrix scale, so 4 means four times the fitted size.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    /**
     * Milliseconds, shared by the double-tap zoom and the open and close animations.
     */
    private static final int ANIMA_DURATION = 300;

    //适配控件的基础矩阵
    private final Matrix baseMatrix = new Matrix();
    //手势缩放、平移
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for baseMatrix × suppMatrix, rewritten by applyMatrix and getDisplayRect.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused output of getDisplayRect for fixBounds and canMoveSideways.
     */
    private final RectF imgRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The one running animation, cancelled before another starts and on each new touch.
     */
    private ValueAnimator animator;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because the override below ignores every scale type; the image matrix only
        // takes effect under MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Example: at scale 3 a factor of 1.5 would give 4.5, so the factor becomes 4/3
                // and the scale lands on 4. There is no lower limit here; a scale below 1 springs
                // back when the fingers lift.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 or below a drag moves nothing; once zoomed, fixBounds stops the pan
                // from opening a gap at an edge.
                if (getScale() > 1f) {
                    // The distances are previous position minus current position, hence the
                    // negation.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    fixBounds();
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to fit; a scale of exactly 1 zooms to 2.5 about the
                // tap point.
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap window has passed, and passes the tap to the
                // view's click listener.
                return performClick();
            }
        });
    }

    /**
     * The view's rect and its drawn picture's rect on screen, for the viewer to open from.
     */
    public static Info getImageViewInfo(ImageView imageView) {
        // rect is the view's bounds on screen; img starts as the drawable's bounds, placed through
        // the view's own image matrix.
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        RectF rect = new RectF(location[0], location[1],
                location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
        RectF img = new RectF(rect);
        Drawable drawable = imageView.getDrawable();
        // Without a drawable of known size, img stays equal to the view rect.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            img.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The image matrix works inside the padding, so the offset below adds the padding as
            // well as the view's screen position.
            imageView.getImageMatrix().mapRect(img);
            img.offset(location[0] + imageView.getPaddingLeft(), location[1] + imageView.getPaddingTop());
            // a centre-crop picture is drawn beyond the view: only the visible part counts
            if (!img.intersect(rect)) {
                // No overlap at all: the view rect stands in for the picture.
                img.set(rect);
            }
        }
        return new Info(rect, img, imageView.getScaleType());
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // always MATRIX: the picture is placed by the matrices below
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the superclass constructor may set a drawable before the matrices exist
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture to the new content area and drops the zoom.
        resetMatrix();
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable of known size or a laid-out view, baseMatrix stays identity and the
        // drawable is drawn at its own size from the content's top-left.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER scales evenly to fit and centres: a 2000×1000 picture in a 1000×1600 area is
            // halved to 1000×500 and moved down by (1600 − 500) / 2 = 550.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // suppMatrix acts after the fit, on the fitted picture's coordinates.
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only the X entry is read; each change to suppMatrix here scales X and Y by the same
        // factor.
        return values[Matrix.MSCALE_X];
    }

    private boolean getDisplayRect(RectF out) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        // The rect is mapped through base × supp, giving where the picture is drawn now.
        out.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(out);
        return true;
    }

    /**
     * Keeps the picture over the view: no gap at an edge unless the picture is smaller than the
     * view that way, in which case it is centred.
     */
    private void fixBounds() {
        if (!getDisplayRect(imgRect)) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // Narrower than the view, so centre it: view 1080 wide, picture 800 wide at left 100 gives
        // dx = 140 − 100 = 40.
        if (imgRect.width() <= width) {
            dx = (width - imgRect.width()) / 2f - imgRect.left;
        } else if (imgRect.left > 0) {
            dx = -imgRect.left;
        } else if (imgRect.right < width) {
            dx = width - imgRect.right;
        }
        if (imgRect.height() <= height) {
            dy = (height - imgRect.height()) / 2f - imgRect.top;
        } else if (imgRect.top > 0) {
            dy = -imgRect.top;
        } else if (imgRect.bottom < height) {
            dy = height - imgRect.bottom;
        }
        // Only suppMatrix moves; callers must run applyMatrix afterwards to show it.
        suppMatrix.postTranslate(dx, dy);
    }

    private void zoomTo(final float target, final float focusX, final float focusY) {
        cancelAnimator();
        // Animates the absolute scale; each frame turns it into a factor relative to the current
        // scale.
        animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(ANIMA_DURATION);
        animator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            // Example: a frame value of 1.6 at a current scale of 1.4 gives a factor of about
            // 1.143, so the frames compound to exactly the target.
            float factor = scale / getScale();
            suppMatrix.postScale(factor, factor, focusX, focusY);
            // fixBounds runs on each frame, so a zoom near an edge does not open a gap while it
            // runs.
            fixBounds();
            applyMatrix();
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // With no picture the view handles touches as a plain image view.
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running zoom or open/close animation where it stands.
            cancelAnimator();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // a zoomed picture keeps the drag until it reaches its side edge
            boolean keep = event.getPointerCount() > 1 || (getScale() > 1f && canMoveSideways());
            // Sent on each event, so the parent regains the drag as soon as keep turns false.
            getParent().requestDisallowInterceptTouchEvent(keep);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Pinched below fit: spring back to 1 around the centre; otherwise snap the edges back
            // over the view.
            if (getScale() < 1f) {
                zoomTo(1f, getWidth() / 2f, getHeight() / 2f);
            } else {
                fixBounds();
                applyMatrix();
            }
        }
        // Consumes every event, so the detectors see each gesture from start to end.
        return true;
    }

    private boolean canMoveSideways() {
        if (!getDisplayRect(imgRect)) {
            return false;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The 1px slack stops rounding at an edge from holding the drag.
        return imgRect.left < -1 || imgRect.right > width + 1;
    }

    /**
     * Matrix that draws the picture where info's picture sat on screen, in this view's coordinates.
     */
    private Matrix matrixFor(Info info) {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Without a drawable size this returns identity, so the animation runs from or to the
            // plain fitted place.
            return matrix;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF target = new RectF(info.mImgRect);
        // Turns the screen rect into this view's content coordinates.
        target.offset(-location[0] - getPaddingLeft(), -location[1] - getPaddingTop());
        RectF fitted = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // fitted is where baseMatrix alone puts the picture; the result is a suppMatrix value that
        // moves that rect onto target.
        baseMatrix.mapRect(fitted);
        // the thumbnail may have cropped the picture: match its width or height, whichever fills
        float scale = Math.max(target.width() / fitted.width(), target.height() / fitted.height());
        matrix.postScale(scale, scale, fitted.centerX(), fitted.centerY());
        matrix.postTranslate(target.centerX() - fitted.centerX(), target.centerY() - fitted.centerY());
        return matrix;
    }

    private void animaBetween(final Matrix from, final Matrix to, final Runnable end) {
        cancelAnimator();
        // Both end matrices are an even scale plus a shift, so blending the nine entries one by
        // one gives the same kind of matrix on each frame.
        final float[] a = new float[9];
        final float[] b = new float[9];
        from.getValues(a);
        to.getValues(b);
        final float[] v = new float[9];
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMA_DURATION);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                v[i] = a[i] + (b[i] - a[i]) * f;
            }
            // Replaces suppMatrix outright, so any zoom the user had is overwritten.
            suppMatrix.setValues(v);
            applyMatrix();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // onAnimationEnd also runs after cancel, so end still runs when a touch or another
                // animation stops this one.
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Grows the picture from where info's thumbnail was to its full-screen place. Call once the
     * picture is set and the view laid out.
     */
    public void animaFrom(Info info) {
        if (info == null) {
            return;
        }
        // Starts at the thumbnail's place and ends at identity, the plain fitted place.
        animaBetween(matrixFor(info), new Matrix(), null);
    }

    /**
     * Shrinks the picture back to where info's thumbnail was, then runs completeCallBack.
     */
    public void animaTo(Info info, Runnable completeCallBack) {
        if (info == null) {
            if (completeCallBack != null) {
                // With no info there is nothing to animate to, so the callback runs at once.
                completeCallBack.run();
            }
            return;
        }
        // Copies suppMatrix, because the animation rewrites suppMatrix on each frame while reading
        // from the start matrix.
        animaBetween(new Matrix(suppMatrix), matrixFor(info), completeCallBack);
    }
}
