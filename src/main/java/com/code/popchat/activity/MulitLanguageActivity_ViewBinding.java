/*
 * Connects MulitLanguageActivity to its layout by looking up four views and storing them in the
 * activity's fields. Clicks on both language items are routed to the activity's onClick through a
 * debouncing listener. unbind reverses all of this and may run only once.
 */
package com.code.popchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.code.popchat.R;
import com.code.popchat.view.MultiLanguageItem;

public class MulitLanguageActivity_ViewBinding implements Unbinder {
  private MulitLanguageActivity target;

  private View multiZhTwView;
  private View multiEnView;

  public MulitLanguageActivity_ViewBinding(MulitLanguageActivity target) {
    // Uses the window's decor view as the search root, so it must run after the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  public MulitLanguageActivity_ViewBinding(MulitLanguageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the message names the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.multi_zh_tw, "field 'multiZhTw' and method 'onClick'");
    target.multiZhTw = Utils.castView(view, R.id.multi_zh_tw, "field 'multiZhTw'", MultiLanguageItem.class);
    multiZhTwView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.multi_en, "field 'multiEn' and method 'onClick'");
    target.multiEn = Utils.castView(view, R.id.multi_en, "field 'multiEn'", MultiLanguageItem.class);
    multiEnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back icon and Done text get no listener here; the activity's initListener sets them.
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tvDone, "field 'tvDone'", TextView.class);
  }

  @Override
  public void unbind() {
    MulitLanguageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw at the check above.
    this.target = null;

    target.multiZhTw = null;
    target.multiEn = null;
    target.iv_back = null;
    target.tvDone = null;

    multiZhTwView.setOnClickListener(null);
    multiZhTwView = null;
    multiEnView.setOnClickListener(null);
    multiEnView = null;
  }
}
