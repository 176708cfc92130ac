/*
 * Works out where on screen a popup tied to an anchor view should go: below the anchor when there
 * is room under it, above it otherwise, with its right edge on the screen's right edge.
 */
package com.code.popchat.utils;

import android.view.View;

public class PopupWindowUtil {
    /**
     * Returns {x, y} in screen pixels. For example, with a screen height of 1920, an anchor top of
     * 1500, an anchor height of 100 and a popup height of 400, the space below is 1920-1500-100 =
     * 320. That is less than 400, so the popup opens upward at y = 1500-400 = 1100.
     */
    public static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        //测量布局大小
        contentView.measure(0, 0);
        int popHeight = contentView.getMeasuredHeight();
        int popWindowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = ((screenHeight - anchorLoc[1] - anchorHeight) < popHeight);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - popWindowWidth;
            windowPos[1] = anchorLoc[1] - popHeight;
        } else {
            windowPos[0] = screenWidth - popWindowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;

    }
}
