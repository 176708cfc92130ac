/*
 * Full-screen bottom sheet shown for a failed chat message, offering resend, delete and cancel
 * rows. The caller passes a ChatFailPopListener to setChatFailPopListener, which also shows the
 * sheet, so no separate show call is needed. The constructor dims the host activity window to 0.8
 * alpha straight away, and the dismiss listener restores it to 1.0. Every row tap goes through
 * onClick, which closes the sheet and forwards resend or delete to the listener.
 */
package com.code.popchat.view.pop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.code.popchat.R;

import razerdp.basepopup.BasePopupWindow;

public class ChatFailPop extends BasePopupWindow implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout retransmission;
    private RelativeLayout cancel;
    private RelativeLayout delet_RL;
    private ChatFailPopListener chatFailPopListener;




    /**
     * The rows are found in the layout returned by onCreatePopupView, and this instance handles
     * clicks on all three.
     */
    public ChatFailPop(Activity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        retransmission = findViewById(R.id.retransmission);
        cancel = findViewById(R.id.cancel);
        delet_RL = findViewById(R.id.delet_RL);
        this.setViewClickListener(this, retransmission, cancel, delet_RL);
        setBackGround(0.8f);
        setOnDismissListener(dismissListener);
    }

    @Override
    protected Animation initShowAnimation() {
        // Slides from an offset of 800 to 0 over a duration of 300; the exit animation runs the
        // same path in reverse.
        return getTranslateVerticalAnimation(800, 0, 300);
    }



    @Override
    protected Animation initExitAnimation() {
        return getTranslateVerticalAnimation(0, 800, 300);
    }

    @Override
    public View getClickToDismissView() {
        // Touching quan_Rl dismisses the sheet; it is a separate view from Overall_Rl, the content
        // that animates.
        return findViewById(R.id.quan_Rl);
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.pop_chatfail);
    }


    @Override
    public View initAnimaView() {
        return findViewById(R.id.Overall_Rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Resend dismisses before calling the listener, while delete calls the listener first
            // and then dismisses.
            case R.id.retransmission:
                dismiss();
                chatFailPopListener.retransmission();
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.delet_RL:
                chatFailPopListener.deletePosition();
                dismiss();
                break;
        }
    }

    /**
     * Stores the listener and shows the sheet in one step. onClick calls this listener for resend
     * and delete, so it must be set through this method before those rows are tapped.
     */
    public void setChatFailPopListener(ChatFailPopListener chatFailPopListener) {
        this.chatFailPopListener = chatFailPopListener;
        showPopupWindow();

    }

    /**
     * Restores full opacity when the sheet closes, undoing the 0.8 set in the constructor.
     */
    private OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            setBackGround(1.0f);
        }
    };

    /**
     * 改变背景透明度
     */
    private void setBackGround(float bgAlpha) {
        // Changes the activity's own window attributes. An alpha of exactly 1 clears
        // FLAG_DIM_BEHIND and any other value sets it, then setAttributes applies both changes;
        // for example, 0.8 adds the flag and 1.0 removes it.
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);

    }

    public interface ChatFailPopListener {

        void retransmission();

        void deletePosition();
    }


}
