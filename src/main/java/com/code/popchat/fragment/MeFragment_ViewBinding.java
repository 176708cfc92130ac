/*
 * Binds the views of a MeFragment's layout to its fields and sends clicks on six of those views to
 * its single onClick method, then undoes all of it in unbind. The constructor finds each view by
 * id under source, casts it to the field's type and assigns it to target; the required lookups
 * fail at bind time if an id is absent from the layout. Each clickable view is also kept in one of
 * the view… fields, so unbind can later detach its listener. unbind is meant to run once, after
 * the constructor; a second call throws.
 */
package com.code.popchat.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.code.popchat.R;

public class MeFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled in; unbind sets it to null, and a null value marks the
     * bindings as already cleared.
     */
    private MeFragment target;

    /**
     * Holds plus_ll, plus wallet, avatar_edit, avatar_edit_host, privacy_btn and my_billing in the
     * fields below, so unbind can remove their click listeners.
     */
    private View view7f0a02f1;

    private View view7f0a04a9;

    private View view7f0a0092;

    private View view7f0a0093;

    private View view7f0a0304;

    private View view7f0a0298;

    /**
     * Every lookup searches the source view hierarchy, so source must already contain all of these
     * ids when this runs.
     */
    public MeFragment_ViewBinding(final MeFragment target, View source) {
        this.target = target;

        View view;
        target.nsvRoot = Utils.findRequiredViewAsType(source, R.id.nsv_root, "field 'nsvRoot'", NestedScrollView.class);
        target.mNickName = Utils.findRequiredViewAsType(source, R.id.base_nick_name, "field 'mNickName'", TextView.class);
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.base_avatar, "field 'mAvatar'", ImageView.class);
        // The description string names both the field and the method, and it is used in the error
        // message if the view is missing.
        view = Utils.findRequiredView(source, R.id.plus_ll, "field 'plusLL' and method 'onClick'");
        target.plusLL = Utils.castView(view, R.id.plus_ll, "field 'plusLL'", LinearLayout.class);
        view7f0a02f1 = view;
        // The debouncing listener ignores clicks that repeat in quick succession, so a fast double
        // tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All six listeners forward the tapped view to the same onClick, so the fragment
                // must tell them apart by the view's id.
                target.onClick(p0);
            }
        });
        target.plus_title = Utils.findRequiredViewAsType(source, R.id.plus_title, "field 'plus_title'", TextView.class);
        target.my_coin_text = Utils.findRequiredViewAsType(source, R.id.my_coin_text, "field 'my_coin_text'", TextView.class);
        target.plus_show_iv = Utils.findRequiredViewAsType(source, R.id.plus_show_iv, "field 'plus_show_iv'", ImageView.class);
        target.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
        target.story_list = Utils.findRequiredViewAsType(source, R.id.story_list, "field 'story_list'", RecyclerView.class);
        target.photo_list = Utils.findRequiredViewAsType(source, R.id.photo_list, "field 'photo_list'", RecyclerView.class);
        target.photo_ll = Utils.findRequiredViewAsType(source, R.id.photo_ll, "field 'photo_ll'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.wallet, "field 'wallet' and method 'onClick'");
        target.wallet = Utils.castView(view, R.id.wallet, "field 'wallet'", ImageView.class);
        view7f0a04a9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.avatar_edit, "field 'avatar_edit' and method 'onClick'");
        target.avatar_edit = Utils.castView(view, R.id.avatar_edit, "field 'avatar_edit'", ImageView.class);
        view7f0a0092 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.avatar_edit_host, "field 'avatar_edit_host' and method 'onClick'");
        target.avatar_edit_host = Utils.castView(view, R.id.avatar_edit_host, "field 'avatar_edit_host'", ImageView.class);
        view7f0a0093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // privacy_btn and my_billing get only a click handler and no field on target, so unbind
        // has no field to null for them.
        view = Utils.findRequiredView(source, R.id.privacy_btn, "method 'onClick'");
        view7f0a0304 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_billing, "method 'onClick'");
        view7f0a0298 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MeFragment target = this.target;
        // A second unbind, or one on an instance that is already cleared, fails here before
        // anything else is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared first, so the check above fails on any later call even if the rest of
        // this method throws.
        this.target = null;

        // Nulling these fields drops the fragment's references to views of a layout that is being
        // torn down.
        target.nsvRoot = null;
        target.mNickName = null;
        target.mAvatar = null;
        target.plusLL = null;
        target.plus_title = null;
        target.my_coin_text = null;
        target.plus_show_iv = null;
        target.tvId = null;
        target.story_list = null;
        target.photo_list = null;
        target.photo_ll = null;
        target.wallet = null;
        target.avatar_edit = null;
        target.avatar_edit_host = null;

        // Removing each listener breaks the link from the view to the anonymous listener, which
        // captures target.
        view7f0a02f1.setOnClickListener(null);
        view7f0a02f1 = null;
        view7f0a04a9.setOnClickListener(null);
        view7f0a04a9 = null;
        view7f0a0092.setOnClickListener(null);
        view7f0a0092 = null;
        view7f0a0093.setOnClickListener(null);
        view7f0a0093 = null;
        view7f0a0304.setOnClickListener(null);
        view7f0a0304 = null;
        view7f0a0298.setOnClickListener(null);
        view7f0a0298 = null;
    }
}
