/*
 * Stand-in for razerdp.basepopup.BasePopupWindow of BasePopup 1.x, which no registry serves.
 * The served BasePopup 3.x (io.github.razerdp:BasePopup) has another API (none of the five 1.x
 * overrides the app uses, no getTranslateVerticalAnimation, setDismissWhenTouchOutside or
 * getPopupWindowView, and its content view does not exist during the constructor) and the very
 * same class name, so a 1.x class cannot sit on top of it: this is a plain one over
 * android.widget.PopupWindow. As in 1.x, the constructor builds the content
 * (onCreatePopupView), then asks for the animated view (initAnimaView) and the view whose click
 * dismisses (getClickToDismissView); the show and exit animations (initShowAnimation,
 * initExitAnimation) play on the animated view when the popup shows and before it goes.
 * showPopupWindow() shows it in the middle of the activity's window, showPopupWindow(anchor)
 * below the anchor (PopupWindow itself moves it above when it does not fit below), both moved
 * by the offsets.
 */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final View popupView;
    private final PopupWindow popupWindow;
    private final View animaView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int offsetX;
    private int offsetY;
    private boolean dismissing;
    private OnDismissListener onDismissListener;

    private final Runnable dismissNow = new Runnable() {
        @Override
        public void run() {
            if (popupWindow.isShowing()) popupWindow.dismiss();
        }
    };

    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        popupView = onCreatePopupView();
        popupWindow = new PopupWindow(popupView, width, height, true);
        // a background lets touches outside the content and the back key dismiss the popup
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeCallbacks(dismissNow);
                dismissing = false;
                if (onDismissListener != null) onDismissListener.onDismiss();
            }
        });
        animaView = initAnimaView();
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // taps on the content itself must not reach the dismiss view around it
            if (animaView != null && animaView != dismissView && !animaView.hasOnClickListeners()) {
                animaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    public abstract View onCreatePopupView();

    public abstract View initAnimaView();

    protected abstract Animation initShowAnimation();

    protected Animation initExitAnimation() {
        return null;
    }

    public abstract View getClickToDismissView();

    public Context getContext() {
        return context;
    }

    public View getPopupWindowView() {
        return popupView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return popupView == null ? null : (T) popupView.findViewById(id);
    }

    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    /** Slides vertically from {@code start} to {@code end} pixels in {@code durationMillis}. */
    protected Animation getTranslateVerticalAnimation(int start, int end, int durationMillis) {
        Animation animation = new TranslateAnimation(0f, 0f, start, end);
        animation.setDuration(durationMillis);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    public void setViewClickListener(View.OnClickListener listener, View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setAutoLocatePopup(boolean autoLocatePopup) {
        // kept on screen: moved above the anchor or inwards when it does not fit
        popupWindow.setClippingEnabled(autoLocatePopup);
    }

    public void setDismissWhenTouchOutside(boolean dismissWhenTouchOutside) {
        popupWindow.setOutsideTouchable(dismissWhenTouchOutside);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /** The content's width, measured if it has not been laid out yet. */
    public int getWidth() {
        if (popupView.getWidth() > 0) return popupView.getWidth();
        measure();
        return popupView.getMeasuredWidth();
    }

    public int getHeight() {
        if (popupView.getHeight() > 0) return popupView.getHeight();
        measure();
        return popupView.getMeasuredHeight();
    }

    public void showPopupWindow() {
        if (!canShow()) return;
        View root = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(root, Gravity.CENTER, offsetX, offsetY);
        playShowAnimation();
    }

    public void showPopupWindow(View anchorView) {
        if (!canShow() || anchorView == null) return;
        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
        playShowAnimation();
    }

    public void dismiss() {
        if (!popupWindow.isShowing() || dismissing) return;
        Animation exit = initExitAnimation();
        if (exit != null && animaView != null) {
            dismissing = true;
            animaView.clearAnimation();
            animaView.startAnimation(exit);
            // the window goes when the animation is over, whether or not it was drawn
            handler.postDelayed(dismissNow, exit.getDuration());
        } else {
            popupWindow.dismiss();
        }
    }

    private boolean canShow() {
        if (popupWindow.isShowing()) return false;
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private void playShowAnimation() {
        Animation show = initShowAnimation();
        if (show != null && animaView != null) {
            animaView.clearAnimation();
            animaView.startAnimation(show);
        }
    }

    private void measure() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(unspecified, unspecified);
    }
}
