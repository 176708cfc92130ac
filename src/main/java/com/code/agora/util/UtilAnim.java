/*
 * Shows a view by making it visible. On API 21 and later showToUp also plays a circular reveal
 * that grows from near the bottom centre of the view, and older devices skip the animation.
 * hideToDown removes the view from layout at once.
 */
package com.code.agora.util;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class UtilAnim {

    public static void showToUp(final View view, final int duration) {
        if (Build.VERSION.SDK_INT >= 21) {
            view.setAlpha(1);
            view.setVisibility(View.INVISIBLE);
            // Wait for layout so the view has its size before starting the reveal
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The radius is the view's diagonal, so the circle reaches every corner from
                    // any centre inside the view; a 300x400 view gives 500.
                    float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
                    view.setVisibility(View.VISIBLE);
                    // The centre is half the width across and 80 percent of the height down, for
                    // example (150, 320) for a 300x400 view.
                    Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, (int) (view.getHeight() * 0.8), 0, radius);
                    animator.setDuration(duration);
                    animator.start();
                }
            });

        } else {
            view.setAlpha(1);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void showToUp(final View view) {
        showToUp(view, 50);
    }

    public static void hideToDown(final View view, final int duration) {
        view.setVisibility(View.GONE);
    }

    public static void hideToDown(final View view) {
        hideToDown(view, 10);
    }


}
