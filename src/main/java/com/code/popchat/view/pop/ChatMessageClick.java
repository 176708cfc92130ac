/*
 * Small bubble menu anchored to a tapped chat message, offering copy and delete.
 * setChatMessagePopListener stores the callback, can hide copy, and calls the overridden
 * showPopupWindow. That method measures the bubble, centres it horizontally on the anchor, and
 * picks the arrow side from the space above the anchor once the title bar and status bar are taken
 * off. Any tap on an item or on the bubble dismisses it, and copy or delete is then forwarded to
 * the listener if one is set.
 */
package com.code.popchat.view.pop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.code.popchat.R;
import com.code.popchat.utils.ActivityUtils;
import com.code.popchat.utils.Utils;
import com.code.popchat.widget.bubble.ArrowDirection;
import com.code.popchat.widget.bubble.BubbleLayout;

import razerdp.basepopup.BasePopupWindow;

public class ChatMessageClick extends BasePopupWindow implements View.OnClickListener {

    private RelativeLayout delete;
    private TextView copy;
    private BubbleLayout bubbleLayout;
    private ChatMessagePopListener chatMessagePopListener;
    private int measuredWidth;
    private int measuredHeight;



    public ChatMessageClick(Activity context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        delete = findViewById(R.id.delete);
        copy = findViewById(R.id.copy);
        bubbleLayout = findViewById(R.id.pop_ll);
        setViewClickListener(this, delete, copy, bubbleLayout);

    }

    /**
     * The anchor's screen position supplies parentY, the top edge used in the space check below.
     */
    @Override
    public void showPopupWindow(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int parentX = location[0];
        int parentY = location[1];


        int itemWidth = anchorView.getWidth();
        int itemHeight = anchorView.getHeight();

        // UNSPECIFIED specs let the WRAP_CONTENT bubble report its natural size before it has been
        // shown.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bubbleLayout.measure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = bubbleLayout.getMeasuredWidth();
        measuredHeight = bubbleLayout.getMeasuredHeight();

        // Centres the arrow on the bubble: a bubble 120 wide with an arrow 10 wide puts the arrow
        // at 55.
        bubbleLayout.setArrowPosition((measuredWidth - bubbleLayout.getArrowWidth()) / 2.0f);
        bubbleLayout.setArrowHeight(Utils.getInstance().dp2px(getContext(), 5));



        // Centres the bubble over the anchor: a 300-wide item and a 120-wide bubble give an offset
        // of 90, and a bubble wider than the item gets a negative offset.
        setOffsetX((itemWidth - measuredWidth) / 2);
        float title_height = getContext().getResources().getDimension(R.dimen.title_height);
        int statusHeight = ActivityUtils.getInstance().getStatusHeight(getContext());



        // The space above the anchor is its screen top minus the title bar and status bar heights.
        // With parentY 400, a title of 48 and a status bar of 24, 328 is left, so a bubble 100
        // tall fits. It then moves up by the item height, bubble height and arrow height and
        // points its arrow down; a taller bubble keeps the default vertical offset and points its
        // arrow up.
        if(measuredHeight > (parentY - title_height - statusHeight)) {
            bubbleLayout.setArrowDirection(ArrowDirection.TOP);

        } else {
            setOffsetY((int) (-itemHeight - measuredHeight - bubbleLayout.getArrowHeight()));
            bubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);


        }


        // Fixes the popup window's width to the measured bubble width.
        getPopupWindow().setWidth(measuredWidth);

        setAutoLocatePopup(true);
        setDismissWhenTouchOutside(true);


        super.showPopupWindow(anchorView);
    }

    @Override
    protected Animation initShowAnimation() {
        AlphaAnimation showAlpha = new AlphaAnimation(0.0f, 1.0f);
        showAlpha.setDuration(450);
        return showAlpha;
    }

    @Override
    public Animation initExitAnimation() {
        AlphaAnimation dismissAlpha = new AlphaAnimation(1.0f, 0.0f);
        dismissAlpha.setDuration(200);
        return dismissAlpha;
    }

    @Override
    public View getClickToDismissView() {
        //点这个View会触发dismiss，一般就是自身，直接返回getPopupWindowView即可~
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {

        return createPopupById(R.layout.pop_chickmessage);
    }

    @Override
    public View initAnimaView() {

        return findViewById(R.id.pop_ll);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the bubble background only closes it.
            case R.id.pop_ll:
                dismiss();
                break;
            case R.id.delete:
                dismiss();
                if (chatMessagePopListener != null) {
                    chatMessagePopListener.delete();
                }
                break;
            case R.id.copy:
                dismiss();
                if (chatMessagePopListener != null) {
                    chatMessagePopListener.copy();
                }
                break;

        }
    }

    /**
     * When copyShowType is false, the copy item is hidden. Nothing here makes it visible again, so
     * on the same instance it stays hidden on later calls.
     */
    public void setChatMessagePopListener(View view, boolean copyShowType, ChatMessagePopListener chatMessagePopListener) {
        this.chatMessagePopListener = chatMessagePopListener;
        if (!copyShowType) {
            copy.setVisibility(View.GONE);
        }
        showPopupWindow(view);
    }


    public interface ChatMessagePopListener {

        void copy();

        void delete();
    }


}
