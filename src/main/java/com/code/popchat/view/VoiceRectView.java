/*
 * Draws eight rounded volume bars from a fixed array of levels, which setVolume shifts along and
 * reset zeroes. Each change triggers a redraw.
 */
package com.code.popchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Volume bars shown while a voice message is recorded. Each setVolume adds the newest level (0 to
 * 1) and the older ones move one bar along; reset lowers every bar.
 */
public class VoiceRectView extends View {
    private static final int BAR_COUNT = 8;
    private final float[] levels = new float[BAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public VoiceRectView(Context context) {
        this(context, null);
    }

    public VoiceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4DAEF0);
    }

    public void setVolume(float level) {
        // The overlapping arraycopy moves every level up one index and drops the oldest. Index 0,
        // the leftmost bar, holds the newest level.
        System.arraycopy(levels, 0, levels, 1, BAR_COUNT - 1);
        levels[0] = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    public void reset() {
        for (int i = 0; i < BAR_COUNT; i++) {
            levels[i] = 0f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / (float) BAR_COUNT;
        float barWidth = slot / 2f;
        float h = getHeight();
        // A silent bar keeps one eighth of the height. With h at 80, level 0 gives 10 px and level
        // 0.5 gives 45 px, and each bar is centred vertically.
        float minHeight = h / 8f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float barHeight = minHeight + (h - minHeight) * levels[i];
            // Each bar is half its slot wide and centred in that slot. On a 160 px view the slots
            // are 20 px wide, so bar i starts at 20i + 5.
            float left = i * slot + (slot - barWidth) / 2f;
            float top = (h - barHeight) / 2f;
            bar.set(left, top, left + barWidth, top + barHeight);
            canvas.drawRoundRect(bar, barWidth / 2f, barWidth / 2f, paint);
        }
    }
}
