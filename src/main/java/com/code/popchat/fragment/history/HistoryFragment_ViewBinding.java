/*
 * Connects each bound view field of HistoryFragment to its view in the inflated layout by id, and
 * clears those fields again on unbind. The constructor does all the lookups at once, and unbind
 * reverses them and can run only once per binding.
 */
package com.code.popchat.fragment.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.code.popchat.R;
import com.code.popchat.widget.LazyViewPager;

public class HistoryFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled; it is null after unbind, which is how a second unbind is
     * detected.
     */
    private HistoryFragment target;

    public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
        this.target = target;

        // Each lookup finds the view by id and casts it, and it fails with the quoted field name
        // if the view is missing or has a different type.
        target.plusIconIv = Utils.findRequiredViewAsType(source, R.id.iv_plus_icon, "field 'plusIconIv'", ImageView.class);
        target.tvAll = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tvAll'", TextView.class);
        target.llAll = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", LinearLayout.class);
        target.tvMissed = Utils.findRequiredViewAsType(source, R.id.tvMissed, "field 'tvMissed'", TextView.class);
        target.llMissed = Utils.findRequiredViewAsType(source, R.id.llMissed, "field 'llMissed'", LinearLayout.class);
        target.tvMatches = Utils.findRequiredViewAsType(source, R.id.tvMatches, "field 'tvMatches'", TextView.class);
        target.llMatches = Utils.findRequiredViewAsType(source, R.id.llMatches, "field 'llMatches'", LinearLayout.class);
        target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", LazyViewPager.class);
        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", LinearLayout.class);
        target.myCoinText = Utils.findRequiredViewAsType(source, R.id.my_coin_text, "field 'myCoinText'", TextView.class);
        target.coin_ll = Utils.findRequiredViewAsType(source, R.id.coin_ll, "field 'coin_ll'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        HistoryFragment target = this.target;
        // A second call throws instead of quietly nulling fields that may already belong to a
        // newer binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields so that the binding never keeps the fragment
        // alive after unbinding.
        this.target = null;

        // The fields are nulled so the fragment does not hold on to views of a destroyed layout.
        target.plusIconIv = null;
        target.tvAll = null;
        target.llAll = null;
        target.tvMissed = null;
        target.llMissed = null;
        target.tvMatches = null;
        target.llMatches = null;
        target.rg = null;
        target.vp = null;
        target.rlRoot = null;
        target.myCoinText = null;
        target.coin_ll = null;
    }
}
