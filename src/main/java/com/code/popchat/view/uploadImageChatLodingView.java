package com.code.popchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload progress over an outgoing chat image: a dark veil over the part not yet sent and the
 * percent in the middle. At 100 it draws nothing.
 */
public class uploadImageChatLodingView extends View {
    private final Paint veilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentProgress;

    public uploadImageChatLodingView(Context context) {
        this(context, null);
    }

    public uploadImageChatLodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        veilPaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /**
     * percent runs from 0 to 100.
     */
    public void setCurrentProgress(int percent) {
        currentProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentProgress >= 100) {
            return;
        }
        float top = getHeight() * currentProgress / 100f;
        // the veil shrinks from the top as the upload goes on
        canvas.drawRect(0, top, getWidth(), getHeight(), veilPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(currentProgress + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
