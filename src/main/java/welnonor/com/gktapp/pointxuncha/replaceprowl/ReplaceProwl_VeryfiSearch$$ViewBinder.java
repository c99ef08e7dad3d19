/*
 * Copies the views named by the activity's @Bind fields onto that activity and clears them again.
 * The ButterKnife Finder locates each view by its resource id and casts it to the field's type.
 * The quoted field name is passed along with each call for use in any error message. bind must run
 * after the layout is set, because it looks the ids up in the view hierarchy that already exists.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class ReplaceProwl_VeryfiSearch$$ViewBinder<T extends ReplaceProwl_VeryfiSearch> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, so a layout that lacks any of these ten ids fails
   * at bind time rather than leaving a null field. castView then narrows the view to the declared
   * type, for example Spinner for reason_sp.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.startTime_tv, "field 'mStartTimeTv'");
    target.mStartTimeTv = finder.castView(view, R.id.startTime_tv, "field 'mStartTimeTv'");
    view = finder.findRequiredView(source, R.id.endTime_tv, "field 'mEndTimeTv'");
    target.mEndTimeTv = finder.castView(view, R.id.endTime_tv, "field 'mEndTimeTv'");
    view = finder.findRequiredView(source, R.id.daixunren_tv, "field 'mDaixunrenTv'");
    target.mDaixunrenTv = finder.castView(view, R.id.daixunren_tv, "field 'mDaixunrenTv'");
    view = finder.findRequiredView(source, R.id.daixunren_edit, "field 'mDaixunrenEdit'");
    target.mDaixunrenEdit = finder.castView(view, R.id.daixunren_edit, "field 'mDaixunrenEdit'");
    view = finder.findRequiredView(source, R.id.reason_textview, "field 'mReasonTextview'");
    target.mReasonTextview = finder.castView(view, R.id.reason_textview, "field 'mReasonTextview'");
    view = finder.findRequiredView(source, R.id.reason_sp, "field 'mReasonSp'");
    target.mReasonSp = finder.castView(view, R.id.reason_sp, "field 'mReasonSp'");
    view = finder.findRequiredView(source, R.id.replaceprowl_btn, "field 'mReplaceprowlBtn'");
    target.mReplaceprowlBtn = finder.castView(view, R.id.replaceprowl_btn, "field 'mReplaceprowlBtn'");
    view = finder.findRequiredView(source, R.id.xuncha_type, "field 'xunchaTypeLinear'");
    target.xunchaTypeLinear = finder.castView(view, R.id.xuncha_type, "field 'xunchaTypeLinear'");
    view = finder.findRequiredView(source, R.id.wangge_linear, "field 'wanggeLinear'");
    target.wanggeLinear = finder.castView(view, R.id.wangge_linear, "field 'wanggeLinear'");
    view = finder.findRequiredView(source, R.id.wangge_edit, "field 'wanggeEdit'");
    target.wanggeEdit = finder.castView(view, R.id.wangge_edit, "field 'wanggeEdit'");
  }

  /**
   * Sets every bound field back to null in the same order as bind, so the target no longer holds
   * references to its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mStartTimeTv = null;
    target.mEndTimeTv = null;
    target.mDaixunrenTv = null;
    target.mDaixunrenEdit = null;
    target.mReasonTextview = null;
    target.mReasonSp = null;
    target.mReplaceprowlBtn = null;
    target.xunchaTypeLinear = null;
    target.wanggeLinear = null;
    target.wanggeEdit = null;
  }
}
