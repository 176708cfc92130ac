/*
 * Full-screen bottom sheet of chat settings with report, block and cancel rows.
 * setChatFailPopListener stores a ChatSetPopListener, shows the sheet and dims the host window to
 * 0.6. The constructor also applies 0.6, and the dismiss listener restores 1.0. Report dismisses
 * and then calls chatReport, block calls chartBlack and then dismisses, and cancel or a tap on
 * Overall_Rl just closes the sheet.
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

public class HaloChatSetPop extends BasePopupWindow implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout rl_report;
    private RelativeLayout rl_cancel;
    private RelativeLayout rl_add_black;
    private RelativeLayout Overall_Rl;
    private ChatSetPopListener chatSetPopListener;


    public HaloChatSetPop(Activity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        rl_report = findViewById(R.id.rl_report);
        rl_cancel = findViewById(R.id.cancel);
        rl_add_black = findViewById(R.id.rl_add_black);
        Overall_Rl = findViewById(R.id.Overall_Rl);
        // Overall_Rl is both the animated content and a click target here, so a tap on it that no
        // row handles closes the sheet.
        this.setViewClickListener(this, rl_report, rl_cancel, rl_add_black, Overall_Rl);
        setBackGround(0.6f);
        setOnDismissListener(dismissListener);
    }

    @Override
    protected Animation initShowAnimation() {
        return getTranslateVerticalAnimation(800, 0, 300);
    }

    @Override
    protected Animation initExitAnimation() {
        return getTranslateVerticalAnimation(0, 800, 300);
    }

    @Override
    public View getClickToDismissView() {
        // quan_Rl is the tap-to-dismiss area, separate from the animated Overall_Rl content.
        return findViewById(R.id.quan_Rl);
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.halo_pop_chat_set);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.Overall_Rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_report:
                dismiss();
                chatSetPopListener.chatReport();
                break;
            // Block calls the listener before dismissing, the reverse of the report order.
            case R.id.rl_add_black:
                chatSetPopListener.chartBlack();
                dismiss();
                break;
            case R.id.Overall_Rl:
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public void setChatFailPopListener(ChatSetPopListener chatSetPopListener) {
        this.chatSetPopListener = chatSetPopListener;
        showPopupWindow();
        // Applies 0.6 again after showing, so the dimming is back in place even if an earlier
        // dismiss of this instance reset it to 1.0.
        setBackGround(0.6f);
    }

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
        // An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value sets it; setAttributes
        // then applies the alpha and the flag together.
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

    public interface ChatSetPopListener {
        void chatReport();

        void chartBlack();
    }
}
