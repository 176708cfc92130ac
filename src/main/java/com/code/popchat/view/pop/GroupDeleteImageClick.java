/*
 * Anchored popup with one action: tapping its icon or its container dismisses it and calls the
 * listener's delete. setChatMessagePopListener stores the listener and shows the popup against the
 * given view, with offsets worked out from the anchor's size and the popup's own size. It slides
 * up by dp2px(350) when shown and back down on exit, each over a duration of 450.
 */
package com.code.popchat.view.pop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.code.popchat.R;
import com.code.popchat.utils.Utils;

import razerdp.basepopup.BasePopupWindow;

public class GroupDeleteImageClick extends BasePopupWindow implements View.OnClickListener {

    private ImageView retransmission;

    private ChatMessagePopListener chatMessagePopListener;

    public GroupDeleteImageClick(Activity context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        retransmission = findViewById(R.id.retransmission);
        setViewClickListener(this, retransmission, findViewById(R.id.pop_ll));
    }

    @Override
    public void showPopupWindow(View anchorView) {
        // Integer arithmetic on the anchor and popup sizes: a 200x100 anchor with an 80x40 popup
        // gives x = 200 - 80*3/4 = 140 and y = -100 - 40/4 = -110.
        setOffsetX(anchorView.getWidth() - getWidth() * 3 / 4);
        setOffsetY(-anchorView.getHeight() - getHeight() / 4);
        setAutoLocatePopup(true);
        setDismissWhenTouchOutside(true);
        super.showPopupWindow(anchorView);

    }

    @Override
    protected Animation initShowAnimation() {
        // Starts dp2px(350) below its resting place and moves to 0; the exit runs from 0 back to
        // the same distance.
        TranslateAnimation showAlpha = new TranslateAnimation(0.0f, 0.0f, Utils.getInstance().dp2px(getContext(),350),0);
        showAlpha.setDuration(450);
        return showAlpha;
    }

    @Override
    public Animation initExitAnimation() {
        TranslateAnimation dismissAlpha = new TranslateAnimation(0.0f, 0.0f, 0.0f, Utils.getInstance().dp2px(getContext(),350));
        dismissAlpha.setDuration(450);
        return dismissAlpha;
    }

    @Override
    public View getClickToDismissView() {
        //点这个View会触发dismiss，一般就是自身，直接返回getPopupWindowView即可~
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {

        return createPopupById(R.layout.pop_chatlong);
    }

    @Override
    public View initAnimaView() {

        return findViewById(R.id.pop_ll);
    }

    @Override
    public void onClick(View v) {
        // Both targets dismiss and then call the same delete callback; with no listener set, the
        // popup simply closes.
        switch (v.getId()) {
            case R.id.pop_ll:
                dismiss();
                if (chatMessagePopListener != null) {
                    chatMessagePopListener.delete();
                }
                break;
            case R.id.retransmission:
                dismiss();
                if (chatMessagePopListener != null) {
                    chatMessagePopListener.delete();
                }
                break;

        }
    }

    /**
     * Setting the listener also shows the popup anchored to view.
     */
    public void setChatMessagePopListener(View view,ChatMessagePopListener chatMessagePopListener) {
        this.chatMessagePopListener = chatMessagePopListener;
        showPopupWindow(view);
    }

    public interface ChatMessagePopListener {
        void delete();
    }


}
