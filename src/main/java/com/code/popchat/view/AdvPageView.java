/*
 * Builds the Plus offer panel in code as a vertical stack: title, description, expiry line, buy
 * button and subscribed label, with the last three hidden at first. The host calls setPrice once
 * the offer is available and changeVipState with the plan state. isVip, set by changeVipState, is
 * what lets setPrice keep the button hidden, so calling changeVipState(true) before setPrice
 * leaves only the label showing. setTime fills and shows the expiry line, and
 * changeVipState(false) hides it again. A tap on the button reaches the listener as BUY.
 */
package com.code.popchat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.code.popchat.R;

/**
 * The Plus offer: what Plus gives, the expiry date of a running plan and the buy button, which
 * reports BUY. The button shows once the store has the offer (setPrice) and gives way to a
 * "subscribed" label while a plan runs (changeVipState).
 */
public class AdvPageView extends LinearLayout {
    /**
     * The only code this view hands to the listener, on each tap of the buy button.
     */
    public static final int BUY = 1;

    public interface ApvOnClickListener {
        void onClick(int orderId);
    }

    private ApvOnClickListener apvOnClickListener;
    private final TextView tvTime;
    private final TextView tvBuy;
    private final TextView tvSubscribed;
    /**
     * Last value given to changeVipState; false until then, so on a fresh view setPrice shows the
     * button.
     */
    private boolean isVip;

    public AdvPageView(Context context) {
        this(context, null);
    }

    public AdvPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // dp rounds to the nearest pixel: at density 2.625, 16 × 2.625 + 0.5 = 42.5, cast to 42
        // px.
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(R.string.adv_plus_title);
        tvTitle.setTextColor(getResources().getColor(R.color.color_000000));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tvContent = new TextView(context);
        tvContent.setText(R.string.adv_plus_content);
        tvContent.setTextColor(getResources().getColor(R.color.color_646464));
        tvContent.setGravity(Gravity.CENTER);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(8);
        addView(tvContent, contentParams);

        tvTime = new TextView(context);
        tvTime.setTextColor(getResources().getColor(R.color.color_646464));
        // Stays hidden until setTime gives it a text.
        tvTime.setVisibility(GONE);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.topMargin = dp(8);
        addView(tvTime, timeParams);

        tvBuy = new TextView(context);
        tvBuy.setText(R.string.halo_buy_plus_msg);
        tvBuy.setTextColor(Color.WHITE);
        tvBuy.setGravity(Gravity.CENTER);
        GradientDrawable buyBg = new GradientDrawable();
        buyBg.setCornerRadius(dp(24));
        buyBg.setColor(getResources().getColor(R.color.color_2b88fa));
        tvBuy.setBackground(buyBg);
        // Hidden until setPrice or changeVipState decides whether the offer can be bought.
        tvBuy.setVisibility(GONE);
        tvBuy.setOnClickListener(v -> {
            // Taps before setApvOnClickListener is called do nothing.
            if (apvOnClickListener != null) {
                apvOnClickListener.onClick(BUY);
            }
        });
        // Full width and 48dp tall, the same height as the subscribed label that replaces it.
        LayoutParams buyParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        buyParams.topMargin = dp(16);
        addView(tvBuy, buyParams);

        tvSubscribed = new TextView(context);
        tvSubscribed.setText(R.string.adv_plus_subscribed);
        tvSubscribed.setTextColor(getResources().getColor(R.color.color_0CC678));
        tvSubscribed.setGravity(Gravity.CENTER);
        tvSubscribed.setVisibility(GONE);
        addView(tvSubscribed, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
    }

    public void setApvOnClickListener(ApvOnClickListener apvOnClickListener) {
        this.apvOnClickListener = apvOnClickListener;
    }

    /**
     * The store has the offer: it can be bought unless a plan is running.
     */
    public void setPrice() {
        // Does not touch the subscribed label or expiry line; only changeVipState changes those.
        tvBuy.setVisibility(isVip ? GONE : VISIBLE);
    }

    /**
     * autoRenew true: a plan is running, the buy button gives way to "subscribed".
     */
    public void changeVipState(boolean autoRenew) {
        isVip = autoRenew;
        tvSubscribed.setVisibility(autoRenew ? VISIBLE : GONE);
        // false shows the button even if setPrice has not been called yet.
        tvBuy.setVisibility(autoRenew ? GONE : VISIBLE);
        // true leaves the expiry line as setTime last set it.
        if (!autoRenew) {
            tvTime.setVisibility(GONE);
        }
    }

    public void setTime(String time) {
        tvTime.setText(time);
        // Shown whatever the plan state; a later changeVipState(false) hides it again.
        tvTime.setVisibility(VISIBLE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
