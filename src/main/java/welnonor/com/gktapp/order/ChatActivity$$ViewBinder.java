/*
 * Wires a ChatActivity's layout into its fields and its click handler. bind looks up each view by
 * resource id inside source and casts it into the matching field. For the nine clickable ids it
 * attaches a listener that forwards to target.onClick, which then dispatches on the view id.
 * unbind clears only the field references, so bind must run after the layout is set.
 */
package welnonor.com.gktapp.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

/**
 * Typed on T extends ChatActivity so subclasses reuse the same wiring; every field assigned here
 * must stay non-private in ChatActivity for the direct assignments to compile.
 */
public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder abstracts where views are searched and source is the root it searches. findRequiredView
   * fails with an error quoting the description string when an id is absent, so every id listed
   * here must exist in the layout set before binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chatlist, "field 'mChatList'");
    target.mChatList = finder.castView(view, R.id.chatlist, "field 'mChatList'");
    // content_et is both stored and clickable, so the same view reference is reused for its
    // listener right after the cast.
    view = finder.findRequiredView(source, R.id.content_et, "field 'mContentET' and method 'onClick'");
    target.mContentET = finder.castView(view, R.id.content_et, "field 'mContentET'");
    // ButterKnife's debouncing listener drops a click that arrives while an earlier click from any
    // such listener is still pending, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send, "field 'mSendBn' and method 'onClick'");
    target.mSendBn = finder.castView(view, R.id.send, "field 'mSendBn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.record_tv, "field 'mRecordTV'");
    target.mRecordTV = finder.castView(view, R.id.record_tv, "field 'mRecordTV'");
    view = finder.findRequiredView(source, R.id.tv_ontouch_tip, "field 'mRecordStatusTV'");
    target.mRecordStatusTV = finder.castView(view, R.id.tv_ontouch_tip, "field 'mRecordStatusTV'");
    view = finder.findRequiredView(source, R.id.switch_2_edit, "field 'mSwitch2EditIB' and method 'onClick'");
    target.mSwitch2EditIB = finder.castView(view, R.id.switch_2_edit, "field 'mSwitch2EditIB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_audio_sound, "field 'mAudioSound'");
    target.mAudioSound = finder.castView(view, R.id.iv_audio_sound, "field 'mAudioSound'");
    view = finder.findRequiredView(source, R.id.iv_record_status, "field 'mRecordStatusIV'");
    target.mRecordStatusIV = finder.castView(view, R.id.iv_record_status, "field 'mRecordStatusIV'");
    view = finder.findRequiredView(source, R.id.iv_record_status_cancel, "field 'mRecordStatusCancelIV'");
    target.mRecordStatusCancelIV = finder.castView(view, R.id.iv_record_status_cancel, "field 'mRecordStatusCancelIV'");
    view = finder.findRequiredView(source, R.id.rl_touch_tip, "field 'mTouchTipRL'");
    target.mTouchTipRL = finder.castView(view, R.id.rl_touch_tip, "field 'mTouchTipRL'");
    view = finder.findRequiredView(source, R.id.ll_bottom0, "field 'mLlBottom0'");
    target.mLlBottom0 = finder.castView(view, R.id.ll_bottom0, "field 'mLlBottom0'");
    view = finder.findRequiredView(source, R.id.ll_bottom1, "field 'mLlBottom1'");
    target.mLlBottom1 = finder.castView(view, R.id.ll_bottom1, "field 'mLlBottom1'");
    view = finder.findRequiredView(source, R.id.rl_root, "field 'mRootViewRL'");
    target.mRootViewRL = finder.castView(view, R.id.rl_root, "field 'mRootViewRL'");
    // From here the ids are bound for clicks only; no field keeps these views, so unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.title_back_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bn_photo, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bn_reocrd, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.file, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bnsounds, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bn_video, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the thirteen view fields written by bind; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mChatList = null;
    target.mContentET = null;
    target.mSendBn = null;
    target.mRecordTV = null;
    target.mRecordStatusTV = null;
    target.mSwitch2EditIB = null;
    target.mAudioSound = null;
    target.mRecordStatusIV = null;
    target.mRecordStatusCancelIV = null;
    target.mTouchTipRL = null;
    target.mLlBottom0 = null;
    target.mLlBottom1 = null;
    target.mRootViewRL = null;
  }
}
