/*
 * Fills the seven view fields of NotificationsActivity from its layout. The constructor finds each
 * required view by resource id and casts it to the field's type, using the window's decor view as
 * the search root when only the activity is given. unbind sets the same fields to null and clears
 * the stored target, so a second unbind throws IllegalStateException. No listeners are attached
 * here, because the activity sets its own.
 */
package com.code.popchat.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.code.popchat.R;

public class NotificationsActivity_ViewBinding implements Unbinder {
  private NotificationsActivity target;

  public NotificationsActivity_ViewBinding(NotificationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NotificationsActivity_ViewBinding(NotificationsActivity target, View source) {
    this.target = target;

    target.mSingleMsgNotify = Utils.findRequiredViewAsType(source, R.id.notification_sb, "field 'mSingleMsgNotify'", Switch.class);
    target.mSingleMsgReview = Utils.findRequiredViewAsType(source, R.id.previews_sb, "field 'mSingleMsgReview'", Switch.class);
    target.mSoundNotify = Utils.findRequiredViewAsType(source, R.id.sound_sb, "field 'mSoundNotify'", Switch.class);
    target.mVibrateNotify = Utils.findRequiredViewAsType(source, R.id.vibrate_sb, "field 'mVibrateNotify'", Switch.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // settingConnect is bound to msg_notification_sb, the keep-alive switch that the activity
    // handles with its own lambda.
    target.settingConnect = Utils.findRequiredViewAsType(source, R.id.msg_notification_sb, "field 'settingConnect'", Switch.class);
  }

  @Override
  public void unbind() {
    NotificationsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSingleMsgNotify = null;
    target.mSingleMsgReview = null;
    target.mSoundNotify = null;
    target.mVibrateNotify = null;
    target.iv_back = null;
    target.tv_title = null;
    target.settingConnect = null;
  }
}
