/*
 * Connects EditInfoActivity's view fields and click handling to a layout. The constructor finds
 * each required view by resource id, casts it to its field's type, and sends clicks on four views
 * to the activity's single onViewClicked method. It keeps those four views so that unbind can
 * detach their listeners. unbind clears the activity's fields and the listeners and can succeed
 * only once; a second call throws IllegalStateException.
 */
package com.code.popchat.activity.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.code.popchat.R;

public class EditInfoActivity_ViewBinding implements Unbinder {
  private EditInfoActivity target;

  private View view7f0a02d8;

  private View view7f0a0098;

  private View view7f0a0061;

  private View view7f0a014f;

  public EditInfoActivity_ViewBinding(EditInfoActivity target) {
    // With only the activity given, the window's decor view becomes the root that every id is
    // searched under.
    this(target, target.getWindow().getDecorView());
  }

  public EditInfoActivity_ViewBinding(final EditInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is not found under source or the view is not of
    // the given class; the quoted text names the field in that message.
    target.photo_list = Utils.findRequiredViewAsType(source, R.id.picture_list, "field 'photo_list'", RecyclerView.class);
    target.Region = Utils.findRequiredViewAsType(source, R.id.Region, "field 'Region'", TextView.class);
    target.nickNameText = Utils.findRequiredViewAsType(source, R.id.nick_name_text, "field 'nickNameText'", TextView.class);
    target.birthdayText = Utils.findRequiredViewAsType(source, R.id.birthday_text, "field 'birthdayText'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tvGender, "field 'tvGender'", TextView.class);
    // photo_tips is both a field and a click target, so a single lookup serves both: the same view
    // is cast for the field and also receives the listener.
    view = Utils.findRequiredView(source, R.id.photo_tips, "field 'photo_tips' and method 'onViewClicked'");
    target.photo_tips = Utils.castView(view, R.id.photo_tips, "field 'photo_tips'", LinearLayout.class);
    view7f0a02d8 = view;
    // The debouncing listener drops a click that comes too soon after another, so a fast double
    // tap calls onViewClicked only once; the clicked view is passed on so the activity can tell
    // the four apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // back_btn, add_more_photos and edit_nickname are needed only for clicks, so no activity field
    // is set for them, but they are still kept for unbind.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onViewClicked'");
    view7f0a0098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_more_photos, "method 'onViewClicked'");
    view7f0a0061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_nickname, "method 'onViewClicked'");
    view7f0a014f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind call fail at the check above.
    this.target = null;

    target.photo_list = null;
    target.Region = null;
    target.nickNameText = null;
    target.birthdayText = null;
    target.tvGender = null;
    target.photo_tips = null;

    // Removing each listener stops the view from holding the anonymous listener, which refers back
    // to the activity.
    view7f0a02d8.setOnClickListener(null);
    view7f0a02d8 = null;
    view7f0a0098.setOnClickListener(null);
    view7f0a0098 = null;
    view7f0a0061.setOnClickListener(null);
    view7f0a0061 = null;
    view7f0a014f.setOnClickListener(null);
    view7f0a014f = null;
  }
}
