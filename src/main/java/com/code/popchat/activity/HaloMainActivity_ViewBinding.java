/*
 * Fills ten view fields of HaloMainActivity from its layout by id, casting each to its widget type
 * through ButterKnife's Utils, and clears them again on unbind. The one-argument constructor
 * searches the window's decor view, while the two-argument one accepts any root view. A missing id
 * or a view of the wrong type fails during binding with a message naming the field, so every id
 * here must exist in the bound layout.
 */
package com.code.popchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.code.popchat.R;
import com.code.popchat.widget.GifTextView;

/**
 * Binds the main screen's views; it has no click bindings.
 */
public class HaloMainActivity_ViewBinding implements Unbinder {
  private HaloMainActivity target;

  public HaloMainActivity_ViewBinding(HaloMainActivity target) {
    // The decor view holds the views only once the activity's content view is set, so this must
    // run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public HaloMainActivity_ViewBinding(final HaloMainActivity target, View source) {
    this.target = target;

    target.ponyCoinText = Utils.findRequiredViewAsType(source, R.id.pony_coin_text, "field 'ponyCoinText'", TextView.class);
    target.addTab = Utils.findRequiredViewAsType(source, R.id.addTab, "field 'addTab'", LinearLayout.class);
    target.msgTextView = Utils.findRequiredViewAsType(source, R.id.msg_textView, "field 'msgTextView'", GifTextView.class);
    target.userNikeName = Utils.findRequiredViewAsType(source, R.id.userNikeName, "field 'userNikeName'", TextView.class);
    target.headImage = Utils.findRequiredViewAsType(source, R.id.headImage, "field 'headImage'", ImageView.class);
    target.llCoin = Utils.findRequiredViewAsType(source, R.id.llCoin, "field 'llCoin'", CardView.class);
    target.rlItem = Utils.findRequiredViewAsType(source, R.id.rlItem, "field 'rlItem'", RelativeLayout.class);
    target.net_rl = Utils.findRequiredViewAsType(source, R.id.net_rl, "field 'net_rl'", RelativeLayout.class);
    target.re_img = Utils.findRequiredViewAsType(source, R.id.re_img, "field 're_img'", ProgressBar.class);
    target.neterror_Re = Utils.findRequiredViewAsType(source, R.id.neterror_Re, "field 'neterror_Re'", TextView.class);
  }

  @Override
  public void unbind() {
    HaloMainActivity target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be collected; the activity must not use these fields after
    // unbind.
    target.ponyCoinText = null;
    target.addTab = null;
    target.msgTextView = null;
    target.userNikeName = null;
    target.headImage = null;
    target.llCoin = null;
    target.rlItem = null;
    target.net_rl = null;
    target.re_img = null;
    target.neterror_Re = null;
  }
}
