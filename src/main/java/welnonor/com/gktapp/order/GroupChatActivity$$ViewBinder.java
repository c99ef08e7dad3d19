/*
 * Binds GroupChatActivity's views. bind finds each required view in the source and casts it into
 * the activity's matching field. It also wires five clickable views to the activity's single
 * onClick, which tells them apart by view ID. unbind clears the ten view fields that bind set and
 * leaves the click listeners on the views.
 */
package welnonor.com.gktapp.order;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class GroupChatActivity$$ViewBinder<T extends GroupChatActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking any of these IDs fails here; the quoted text
   * names the field or method being bound. This must run after the layout is set, as initView does
   * before anything reads the fields.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_root, "field 'mRootViewRL'");
    target.mRootViewRL = finder.castView(view, R.id.rl_root, "field 'mRootViewRL'");
    view = finder.findRequiredView(source, R.id.receivers_tv, "field 'mReceivers' and method 'onClick'");
    target.mReceivers = finder.castView(view, R.id.receivers_tv, "field 'mReceivers'");
    // DebouncingOnClickListener drops clicks that arrive before the previous click's reset has
    // been posted back, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.content_et, "field 'mContentET'");
    target.mContentET = finder.castView(view, R.id.content_et, "field 'mContentET'");
    view = finder.findRequiredView(source, R.id.send, "field 'mSendTV' and method 'onClick'");
    target.mSendTV = finder.castView(view, R.id.send, "field 'mSendTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_reocrd, "field 'mRecordIV'");
    target.mRecordIV = finder.castView(view, R.id.iv_reocrd, "field 'mRecordIV'");
    view = finder.findRequiredView(source, R.id.rl_touch_tip, "field 'mTouchTipRL'");
    target.mTouchTipRL = finder.castView(view, R.id.rl_touch_tip, "field 'mTouchTipRL'");
    view = finder.findRequiredView(source, R.id.iv_record_status, "field 'mRecordStatusIV'");
    target.mRecordStatusIV = finder.castView(view, R.id.iv_record_status, "field 'mRecordStatusIV'");
    view = finder.findRequiredView(source, R.id.iv_record_status_cancel, "field 'mRecordStatusCancelIV'");
    target.mRecordStatusCancelIV = finder.castView(view, R.id.iv_record_status_cancel, "field 'mRecordStatusCancelIV'");
    view = finder.findRequiredView(source, R.id.tv_ontouch_tip, "field 'mRecordStatusTV'");
    target.mRecordStatusTV = finder.castView(view, R.id.tv_ontouch_tip, "field 'mRecordStatusTV'");
    view = finder.findRequiredView(source, R.id.iv_audio_sound, "field 'mAudioSound'");
    target.mAudioSound = finder.castView(view, R.id.iv_audio_sound, "field 'mAudioSound'");
    // Back, photo and file buttons get only a click listener, because the activity keeps no field
    // for them.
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
    view = finder.findRequiredView(source, R.id.file, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the ten fields that bind assigned; code that runs after unbind must not touch them.
   */
  @Override public void unbind(T target) {
    target.mRootViewRL = null;
    target.mReceivers = null;
    target.mContentET = null;
    target.mSendTV = null;
    target.mRecordIV = null;
    target.mTouchTipRL = null;
    target.mRecordStatusIV = null;
    target.mRecordStatusCancelIV = null;
    target.mRecordStatusTV = null;
    target.mAudioSound = null;
  }
}
