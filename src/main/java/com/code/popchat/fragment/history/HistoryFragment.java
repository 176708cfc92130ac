/*
 * Hosts a three-page history pager (all, missed, matches) under a tab header that restyles itself
 * to match the selected page, with a plus-status icon and coin balance above it. onCreateView
 * inflates the layout and binds the view fields; onActivityCreated then runs initViews,
 * initListener and mInitData in that order, so the pager already has its listener when mInitData
 * builds the page list and setAdapter attaches it. Header taps and radio checks move the pager
 * with setCurrentItem, and onPageSelected feeds changeTop. The icon and coin text are refreshed
 * from SPUserUtils in onResume and whenever the fragment is shown again.
 */
package com.code.popchat.fragment.history;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.activity.PlusActivity;
import com.code.popchat.adapter.FeedsVpAdapter;
import com.code.popchat.base.BaseFragment;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Match history screen with "all", "missed" and "matches" tabs.
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {
    public static final String TAG = "HistoryFragment";
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.llMissed)
    LinearLayout llMissed;
    @BindView(R.id.tvMissed)
    TextView tvMissed;
    @BindView(R.id.llMatches)
    LinearLayout llMatches;
    @BindView(R.id.tvMatches)
    TextView tvMatches;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.vp)
    LazyViewPager vp;
    @BindView(R.id.rl_root)
    LinearLayout rlRoot;
    @BindView(R.id.iv_plus_icon)
    ImageView plusIconIv;
    /**
     * Child pages are kept in fields so a repeat call to mInitData on the same instance reuses
     * them instead of creating new ones.
     */
    private HistoryMissFragment matchHistoryFragmentMiss;
    private HistoryAllFragment matchHistoryFragmentAll;
    private MatchHistoryFragment matchHistoryFragment;
    /**
     * Page order here fixes the index every other method uses: 0 is all, 1 is missed, 2 is
     * matches.
     */
    private List<Fragment> fragments;
    @BindView(R.id.my_coin_text)
    TextView myCoinText;
    @BindView(R.id.coin_ll)
    LinearLayout coin_ll;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_history, container, false);
        ButterKnife.bind(this, view);
        LogUtil.d(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListener();
        mInitData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserAvatarView();

    }

    /**
     * Refreshes the plus icon, its click target and the coin text from SPUserUtils, so values
     * changed on other screens show when this one returns.
     */
    private void setUserAvatarView() {
        // A plus step of 0 shows the non-plus icon, and any other value, including negatives,
        // shows the plus icon.
        if (SPUserUtils.getInstance().getPlusStep() == 0) {
            plusIconIv.setImageResource(R.mipmap.no_vip_icon);
        } else {
            plusIconIv.setImageResource(R.mipmap.vip_ic_yes);
        }
        // The listener is set again on every refresh, which replaces the previous one, so only one
        // click handler is ever attached.
        plusIconIv.setOnClickListener(v -> AppManager.getAppManager().simpleStartActivity(context, new Intent(context, PlusActivity.class)));

        myCoinText.setText(SPUserUtils.getInstance().getCoin());
    }

    private void initViews() {
        rg.setWeightSum(3f);

    }

    private void initListener() {
        coin_ll.setOnClickListener(this);
        llAll.setOnClickListener(this);
        llMissed.setOnClickListener(this);
        llMatches.setOnClickListener(this);
        rg.setOnCheckedChangeListener(this);
        LogUtil.d(TAG, "initListener");
        // The listener is registered before setAdapter runs, so later page changes reach
        // changeTop.
        vp.setOffscreenPageLimit(0);
        vp.setOnPageChangeListener(this);
    }


    private void mInitData() {
        // The list is rebuilt on every call, while the page fragments themselves are created only
        // when their fields are still null.
        fragments = new ArrayList<>();
        if (matchHistoryFragmentAll == null) {

            matchHistoryFragmentAll = new HistoryAllFragment();
        }
        if (matchHistoryFragmentMiss == null) {
            matchHistoryFragmentMiss = new HistoryMissFragment();
        }
        if (matchHistoryFragment == null) {
            matchHistoryFragment = new MatchHistoryFragment();
        }
        fragments.add(matchHistoryFragmentAll);
        fragments.add(matchHistoryFragmentMiss);
        fragments.add(matchHistoryFragment);
        setAdapter();
    }

    private void setAdapter() {
        // Child fragment manager is used because the pages live inside this fragment, not inside
        // the activity.
        FeedsVpAdapter adapter = new FeedsVpAdapter(getChildFragmentManager(), fragments);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
    }

    /**
     * Restyles the three headers so only the one at the given position gets the selected
     * background and dark text, for example position 1 gives tvMissed pony_general_8 with
     * color_323232 and both others pony_general_8_ececec with color_646464. All three stay bold in
     * every case, and a position outside 0 to 2 leaves the headers unchanged.
     */
    private void changeTop(int position) {
        switch (position) {
            case 0:
                tvAll.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvAll.setBackgroundResource(R.drawable.pony_general_8);
                tvAll.setTextColor(ContextCompat.getColor(context, R.color.color_323232));
                tvMissed.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMissed.setBackgroundResource(R.drawable.pony_general_8_ececec);
                tvMissed.setTextColor(ContextCompat.getColor(context, R.color.color_646464));
                tvMatches.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMatches.setBackgroundResource(R.drawable.pony_general_8_ececec);
                tvMatches.setTextColor(ContextCompat.getColor(context, R.color.color_646464));
                break;
            case 1:
                tvAll.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvAll.setBackgroundResource(R.drawable.pony_general_8_ececec);
                tvAll.setTextColor(ContextCompat.getColor(context, R.color.color_646464));
                tvMissed.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMissed.setBackgroundResource(R.drawable.pony_general_8);
                tvMissed.setTextColor(ContextCompat.getColor(context, R.color.color_323232));
                tvMatches.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMatches.setBackgroundResource(R.drawable.pony_general_8_ececec);
                tvMatches.setTextColor(ContextCompat.getColor(context, R.color.color_646464));
                break;
            case 2:
                tvAll.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvAll.setBackgroundResource(R.drawable.pony_general_8_ececec);
                tvAll.setTextColor(ContextCompat.getColor(context, R.color.color_646464));
                tvMissed.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMissed.setBackgroundResource(R.drawable.pony_general_8_ececec);
                tvMissed.setTextColor(ContextCompat.getColor(context, R.color.color_646464));
                tvMatches.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvMatches.setBackgroundResource(R.drawable.pony_general_8);
                tvMatches.setTextColor(ContextCompat.getColor(context, R.color.color_323232));
                break;

        }
    }


    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick");
        // A container and its text share a page index, so a tap on either one selects the same
        // page.
        switch (v.getId()) {
            case R.id.ll_all:
            case R.id.tv_all:
                vp.setCurrentItem(0);
                break;
            case R.id.llMissed:
            case R.id.tvMissed:
                vp.setCurrentItem(1);
                break;
            case R.id.llMatches:
            case R.id.tvMatches:
                vp.setCurrentItem(2);
                break;

            // The coin row opens GoogleBillingActivity instead of changing the page.
            case R.id.coin_ll:
                Intent payCoinsIntent = new Intent(mActivity, GoogleBillingActivity.class);
                AppManager.getAppManager().simpleStartActivity(mActivity, payCoinsIntent);
                break;
            default:
                break;
        }

    }


    @Override
    protected void injectIn(AppComponent appComponent) {
    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public View initData() {
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.d(TAG, "onCheckedChanged");
        // Only these two ids map to pages 0 and 1; any other checked id leaves the pager where it
        // is.
        switch (checkedId) {
            case R.id.ll_all:
                vp.setCurrentItem(0);
                break;
            case R.id.llMissed:
                vp.setCurrentItem(1);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Every page change, whether from a swipe or from setCurrentItem, ends here, which keeps the
     * header in step with the pager.
     */
    @Override
    public void onPageSelected(int position) {
        changeTop(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Show and hide transactions do not call onResume, so the header is refreshed here when the
     * fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setUserAvatarView();
        }
    }
}
