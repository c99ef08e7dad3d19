/*
 * Binds the fragment's views and click handlers from an inflated layout, then releases them again.
 * bind finds each view by resource id, casts it to the type of the matching field and writes it
 * into the target. Three views get a click listener that calls the target's single onClick method.
 * unbind clears the six fields again, so bind must have run first for them to have been set.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.ClearEditText;

public class ReplaceProwlFragment$$ViewBinder<T extends ReplaceProwlFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when the id is missing from the layout, and
   * castView's return type is inferred from the field being assigned, so each field keeps its
   * declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reason_edit, "field 'mReasonEdit'");
    target.mReasonEdit = finder.castView(view, R.id.reason_edit, "field 'mReasonEdit'");
    view = finder.findRequiredView(source, R.id.startTime_tv, "field 'mStartTimeTv' and method 'onClick'");
    target.mStartTimeTv = finder.castView(view, R.id.startTime_tv, "field 'mStartTimeTv'");
    // The start-time, end-time and submit views all forward to the same target.onClick, which
    // tells them apart by view id; the debouncing wrapper drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.endTime_tv, "field 'mEndTimeTv' and method 'onClick'");
    target.mEndTimeTv = finder.castView(view, R.id.endTime_tv, "field 'mEndTimeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_edit, "field 'mFilterEdit'");
    target.mFilterEdit = finder.castView(view, R.id.filter_edit, "field 'mFilterEdit'");
    view = finder.findRequiredView(source, R.id.contactor_rcv, "field 'mContactor_rcv'");
    target.mContactor_rcv = finder.castView(view, R.id.contactor_rcv, "field 'mContactor_rcv'");
    view = finder.findRequiredView(source, R.id.tip_title_tv, "field 'mTipTitleTv'");
    target.mTipTitleTv = finder.castView(view, R.id.tip_title_tv, "field 'mTipTitleTv'");
    // The submit button is bound only to the click method and has no field, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.replaceprowl_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mReasonEdit = null;
    target.mStartTimeTv = null;
    target.mEndTimeTv = null;
    target.mFilterEdit = null;
    target.mContactor_rcv = null;
    target.mTipTitleTv = null;
  }
}
