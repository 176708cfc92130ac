/*
 * Binds one MatchHistoryBean into an inflated item_match_history row. The constructor looks up the
 * child views once, and setData fills them for each bean the list hands over. A listener set
 * through setOnCallItemClick is called from the call icon. Because holders are recycled, each bind
 * of a non-null bean sets every view's text or visibility for that bean.
 */
package com.code.popchat.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.code.data.sql.sqlbean.MatchHistoryBean;
import com.code.library.utils.TimeUtils;
import com.code.popchat.R;
import com.code.popchat.utils.CountryUtils;
import com.code.popchat.utils.UserNameUtils;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;

/**
 * One row of the match/call history: avatar, name, age, country and how the call went. The call
 * button reports the row's bean through OnCallItemClick.
 */
public class MatchHistoryAdapter extends BaseViewHolder<MatchHistoryBean> {
    private final Activity mActivity;
    private final ImageView ivAvatar;
    private final TextView tvName;
    private final ImageView ivVip;
    private final ImageView ivGender;
    private final TextView tvAge;
    private final TextView tvCountry;
    private final TextView tvCall;
    private final ImageView ivCall;
    /**
     * May stay null, in which case a tap on the call icon does nothing.
     */
    private OnCallItemClick onCallItemClick;

    public interface OnCallItemClick {
        void onCall(MatchHistoryBean bean);
    }

    public MatchHistoryAdapter(ViewGroup parent, Activity activity) {
        super(parent, R.layout.item_match_history);
        mActivity = activity;
        ivAvatar = $(R.id.iv_history_avatar);
        tvName = $(R.id.tv_history_name);
        ivVip = $(R.id.iv_history_vip);
        ivGender = $(R.id.iv_history_gender);
        tvAge = $(R.id.tv_history_age);
        tvCountry = $(R.id.tv_history_country);
        tvCall = $(R.id.tv_history_call);
        ivCall = $(R.id.iv_history_call);
    }

    public void setOnCallItemClick(OnCallItemClick onCallItemClick) {
        this.onCallItemClick = onCallItemClick;
    }

    @Override
    public void setData(MatchHistoryBean data) {
        super.setData(data);
        // A null bean leaves the views showing whatever the row held before.
        if (data == null) {
            return;
        }
        tvName.setText(data.getName());
        UserNameUtils.getInstance().showAvatar(ivAvatar, data.getAvatar(), data.getName(), data.getGender(), mActivity);
        ivVip.setVisibility(data.getPlusStep() > 0 ? View.VISIBLE : View.GONE);
        // Gender 1 shows the boy icon and 2 the girl icon; any other value hides the icon.
        if (data.getGender() == 1) {
            ivGender.setImageResource(R.mipmap.pony_ic_boy);
            ivGender.setVisibility(View.VISIBLE);
        } else if (data.getGender() == 2) {
            ivGender.setImageResource(R.mipmap.pony_ic_girl);
            ivGender.setVisibility(View.VISIBLE);
        } else {
            ivGender.setVisibility(View.GONE);
        }
        // A value from 0 to 100 is already an age; anything else is a birthday.
        long age = data.getAge();
        // For example 25 shows "25", while a negative value or one above 100 is passed to
        // TimeUtils.getAge for display.
        tvAge.setText(age >= 0 && age <= 100 ? String.valueOf(age) : TimeUtils.getAge(age));
        // An empty or null region code gives a blank country without a lookup.
        tvCountry.setText(TextUtils.isEmpty(data.getRegin()) ? "" : CountryUtils.Companion.getCountryName(getContext(), data.getRegin()));
        // A call that lasted is shown with its direction and length; one that did not was missed.
        if (data.getDuration() > 0) {
            String format = getContext().getResources().getString(data.getOut() ? R.string.call_out : R.string.call_in);
            // For example duration 30 with getOut() true formats 30 into the call_out string; with
            // getOut() false the call_in string is used.
            tvCall.setText(String.format(format, data.getDuration()));
        } else {
            tvCall.setText(R.string.call_missed);
        }
        // The listener is set again on each bind, so a recycled row reports its current bean. The
        // callback field is read at tap time, so a listener set after binding still applies.
        ivCall.setOnClickListener(v -> {
            if (onCallItemClick != null) {
                onCallItemClick.onCall(data);
            }
        });
    }
}
