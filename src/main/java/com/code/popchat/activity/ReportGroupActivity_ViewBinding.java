/*
 * Binds ReportGroupActivity's back icon, title, submit button, list and reason text, and sends
 * clicks from the submit button and the reason row to its onClick through
 * DebouncingOnClickListener. That listener ignores a click that comes right after another. The two
 * clicked views are also kept here, so unbind can remove their listeners; the other views exist
 * only as fields on the activity.
 */
package com.code.popchat.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.code.popchat.R;
import com.code.popchat.widget.easyrecyclerview.EasyRecyclerView;

/**
 * Binds the report screen's views; the reason row and the submit button send their clicks to
 * onClick.
 */
public class ReportGroupActivity_ViewBinding implements Unbinder {
  private ReportGroupActivity target;

  private View llReasonView;

  private View submitBtnView;

  public ReportGroupActivity_ViewBinding(ReportGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReportGroupActivity_ViewBinding(final ReportGroupActivity target, View source) {
    this.target = target;

    View view;
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The submit button is looked up once as a plain view and then cast, so the same view fills
    // the field and takes the listener.
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submit_btn' and method 'onClick'");
    target.submit_btn = Utils.castView(view, R.id.submit_btn, "field 'submit_btn'", Button.class);
    submitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", EasyRecyclerView.class);
    target.reasons_tv = Utils.findRequiredViewAsType(source, R.id.reasons_tv, "field 'reasons_tv'", TextView.class);
    // The reason row has no field on the activity; llReasonView keeps it only so unbind can detach
    // it.
    view = Utils.findRequiredView(source, R.id.llReason, "method 'onClick'");
    llReasonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReportGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_back = null;
    target.tv_title = null;
    target.submit_btn = null;
    target.mRecyclerView = null;
    target.reasons_tv = null;

    // Both listeners capture target, so removing them frees the activity even if the views live
    // on.
    llReasonView.setOnClickListener(null);
    llReasonView = null;
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
  }
}
