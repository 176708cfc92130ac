/*
 * ButterKnife view binding for MeSettingActivity. The constructor looks up each required id in the
 * source view, assigns the activity's annotated fields and attaches a debouncing click listener
 * that forwards to onViewClicked. Ten views forward clicks. Six of them also fill a field, and
 * four are kept only for their listener. tv_title fills a field but has no listener. unbind
 * reverses all of this and may be called only once.
 */
package com.code.popchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.code.popchat.R;
import com.code.popchat.view.NewSettingItem;

public class MeSettingActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the binding as already released.
     */
    private MeSettingActivity target;
    /**
     * These views are kept only so that unbind can remove the click listeners attached in the
     * constructor.
     */
    private View ivBackView;
    private View notificationView;
    private View signOutView;
    private View deleteAccountView;
    private View kefuView;
    private View modifyPasswordView;
    private View changeLanguageView;
    private View ppSiView;
    private View tsSiView;
    private View publishSiView;

    /**
     * Binds against the activity's decor view, so every id must already be in the window content;
     * MeSettingActivity binds only after setContentView.
     */
    public MeSettingActivity_ViewBinding(MeSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * findRequiredView throws when an id is missing. The description string names the field and
     * method for that error message.
     */
    public MeSettingActivity_ViewBinding(final MeSettingActivity target, View source) {
        this.target = target;

        View view;
        // The view is cast to the field's type, and castView fails on a mismatch. It is then
        // stored for unbind and given a DebouncingOnClickListener, which drops rapid repeat
        // clicks.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tv_title is bound as a field only; it gets no click listener.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.notification, "field 'notification' and method 'onViewClicked'");
        target.notification = Utils.castView(view, R.id.notification, "field 'notification'", NewSettingItem.class);
        notificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.signOut, "field 'signOut' and method 'onViewClicked'");
        target.signOut = Utils.castView(view, R.id.signOut, "field 'signOut'", TextView.class);
        signOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.deleteAccount, "field 'deleteAccount' and method 'onViewClicked'");
        target.deleteAccount = Utils.castView(view, R.id.deleteAccount, "field 'deleteAccount'", TextView.class);
        deleteAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.kefu_id, "field 'kefu_backgroup' and method 'onViewClicked'");
        target.kefu_backgroup = Utils.castView(view, R.id.kefu_id, "field 'kefu_backgroup'", NewSettingItem.class);
        kefuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.modifyPassword, "field 'modifyPassword' and method 'onViewClicked'");
        target.modifyPassword = Utils.castView(view, R.id.modifyPassword, "field 'modifyPassword'", NewSettingItem.class);
        modifyPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // change_language and the three views below have no field in the activity, so only their
        // click listener is wired.
        view = Utils.findRequiredView(source, R.id.change_language, "method 'onViewClicked'");
        changeLanguageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.pp_si, "method 'onViewClicked'");
        ppSiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ts_si, "method 'onViewClicked'");
        tsSiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.publish_si, "method 'onViewClicked'");
        publishSiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * A second call throws IllegalStateException. Otherwise it clears the target first, then nulls
     * each bound field on the activity, then removes each click listener and drops the stored
     * views.
     */
    @Override
    public void unbind() {
        MeSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.notification = null;
        target.signOut = null;
        target.deleteAccount = null;
        target.kefu_backgroup = null;
        target.modifyPassword = null;

        // Removing the listeners stops these views from calling onViewClicked on an activity whose
        // fields are already null.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        notificationView.setOnClickListener(null);
        notificationView = null;
        signOutView.setOnClickListener(null);
        signOutView = null;
        deleteAccountView.setOnClickListener(null);
        deleteAccountView = null;
        kefuView.setOnClickListener(null);
        kefuView = null;
        modifyPasswordView.setOnClickListener(null);
        modifyPasswordView = null;
        changeLanguageView.setOnClickListener(null);
        changeLanguageView = null;
        ppSiView.setOnClickListener(null);
        ppSiView = null;
        tsSiView.setOnClickListener(null);
        tsSiView = null;
        publishSiView.setOnClickListener(null);
        publishSiView = null;
    }
}
