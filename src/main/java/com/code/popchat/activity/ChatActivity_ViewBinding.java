/*
 * Binds ChatActivity's view fields to views found by layout id inside a source view, and unbind
 * later clears every one of them so the activity no longer holds its views. The video button also
 * gets a click listener that forwards to the activity's onViewClicked. Its view is kept in
 * ivVideoView so that unbind can detach that listener. Construction binds all fields at once.
 * Unbind may run only once: a second call throws, because target is already null by then.
 */
package com.code.popchat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.pickerview.lib.WheelView;
import com.code.popchat.R;
import com.code.popchat.view.VoiceRectView;
import com.code.popchat.widget.NoScrollViewPager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds the chat screen's views. The video button (ivVideo, the id @OnClick names by its value)
 * also sends its clicks to onViewClicked.
 */
public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. The constructor sets it and unbind nulls it, and unbind treats null
   * as the mark that the bindings are already cleared.
   */
  private ChatActivity target;

  /**
   * Kept only so that unbind can remove the click listener the constructor set on the video
   * button.
   */
  private View ivVideoView;

  /**
   * For an activity, the search starts at the window's decor view, so any id in its content layout
   * can be found.
   */
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup passes a text naming the field it fills. With ButterKnife's required lookups, a
   * missing id or a view of the wrong type ends construction with an exception that names that
   * field, so the layout and these fields must change together.
   */
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tvSend, "field 'tvSend'", ImageView.class);
    target.mBottomFunction = Utils.findRequiredViewAsType(source, R.id.bottom_function, "field 'mBottomFunction'", LinearLayout.class);
    target.vpItem = Utils.findRequiredViewAsType(source, R.id.vp_item, "field 'vpItem'", ViewPager.class);
    // mReplyIndex, and viewState further down, are found as plain View with no cast, so their
    // fields may be of any View type.
    target.mReplyIndex = Utils.findRequiredView(source, R.id.reply_index, "field 'mReplyIndex'");
    target.voiceIv = Utils.findRequiredViewAsType(source, R.id.voice_iv, "field 'voiceIv'", ImageView.class);
    target.voiceText = Utils.findRequiredViewAsType(source, R.id.voice_text, "field 'voiceText'", TextView.class);
    target.volaLeftIv = Utils.findRequiredViewAsType(source, R.id.left_vola_iv, "field 'volaLeftIv'", VoiceRectView.class);
    target.volaRightIv = Utils.findRequiredViewAsType(source, R.id.right_vola_iv, "field 'volaRightIv'", VoiceRectView.class);
    target.voiceRl = Utils.findRequiredViewAsType(source, R.id.voice_rl, "field 'voiceRl'", RelativeLayout.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.voice_time_tv, "field 'timeTv'", TextView.class);
    target.leftSlideIv = Utils.findRequiredViewAsType(source, R.id.left_slide_iv, "field 'leftSlideIv'", ImageView.class);
    target.del = Utils.findRequiredViewAsType(source, R.id.del_up_iv, "field 'del'", ImageView.class);
    target.del1 = Utils.findRequiredViewAsType(source, R.id.del_on_iv, "field 'del1'", ImageView.class);
    target.rlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'rlTime'", RelativeLayout.class);
    target.ivTime = Utils.findRequiredViewAsType(source, R.id.iv_time, "field 'ivTime'", ImageView.class);
    target.emotionAdd = Utils.findRequiredViewAsType(source, R.id.emotion_add, "field 'emotionAdd'", ImageView.class);
    target.emotionLayout = Utils.findRequiredViewAsType(source, R.id.emotion_layout, "field 'emotionLayout'", RelativeLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", NoScrollViewPager.class);
    target.mychatList = Utils.findRequiredViewAsType(source, R.id.my_chat_list, "field 'mychatList'", RecyclerView.class);
    target.moreList = Utils.findRequiredViewAsType(source, R.id.more_list, "field 'moreList'", RecyclerView.class);
    target.RefreshView = Utils.findRequiredViewAsType(source, R.id.RefreshView, "field 'RefreshView'", SmartRefreshLayout.class);
    target.moreLl = Utils.findRequiredViewAsType(source, R.id.more_ll, "field 'moreLl'", LinearLayout.class);
    target.llreChat = Utils.findRequiredViewAsType(source, R.id.llreChat, "field 'llreChat'", LinearLayout.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvVipLabel = Utils.findRequiredViewAsType(source, R.id.tvVipLabel, "field 'tvVipLabel'", ImageView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.viewState = Utils.findRequiredView(source, R.id.view_state, "field 'viewState'");
    target.wheel = Utils.findRequiredViewAsType(source, R.id.wheel, "field 'wheel'", WheelView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.free_num_tv = Utils.findRequiredViewAsType(source, R.id.free_num_tv, "field 'free_num_tv'", TextView.class);
    target.llNoMessage = Utils.findRequiredViewAsType(source, R.id.llNoMessage, "field 'llNoMessage'", LinearLayout.class);
    target.giftButton = Utils.findRequiredViewAsType(source, R.id.giftButton, "field 'giftButton'", ImageView.class);
    // The same view is both a field and a click source, so it is found once untyped, then cast for
    // the field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.ivVideo, "field 'ivVideo' and method 'onViewClicked'");
    target.ivVideo = Utils.castView(view, R.id.ivVideo, "field 'ivVideo'", ImageView.class);
    ivVideoView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that comes right after another one,
    // so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before anything else, so a second
    // unbind fails with IllegalStateException instead of running again on a cleared binding.
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor sets is reset here. A field added there must also be cleared
    // here, or the activity keeps that view after unbind.
    target.tvSend = null;
    target.mBottomFunction = null;
    target.vpItem = null;
    target.mReplyIndex = null;
    target.voiceIv = null;
    target.voiceText = null;
    target.volaLeftIv = null;
    target.volaRightIv = null;
    target.voiceRl = null;
    target.timeTv = null;
    target.leftSlideIv = null;
    target.del = null;
    target.del1 = null;
    target.rlTime = null;
    target.ivTime = null;
    target.emotionAdd = null;
    target.emotionLayout = null;
    target.editText = null;
    target.viewpager = null;
    target.mychatList = null;
    target.moreList = null;
    target.RefreshView = null;
    target.moreLl = null;
    target.llreChat = null;
    target.llInfo = null;
    target.ivRight = null;
    target.llContent = null;
    target.tvNickName = null;
    target.tvStatus = null;
    target.tvVipLabel = null;
    target.ivHead = null;
    target.viewState = null;
    target.wheel = null;
    target.tvCancel = null;
    target.tvConfirm = null;
    target.free_num_tv = null;
    target.llNoMessage = null;
    target.giftButton = null;
    target.ivVideo = null;
    target.ivBack = null;

    // The listener reaches the activity through target, so it is removed from the view before the
    // view reference is dropped.
    ivVideoView.setOnClickListener(null);
    ivVideoView = null;
  }
}
