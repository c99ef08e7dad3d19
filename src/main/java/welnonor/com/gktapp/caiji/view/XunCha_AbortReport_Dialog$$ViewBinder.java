/*
 * Connects the abort-report dialog's layout views to its fields. It routes the map-tag, confirm
 * and cancel buttons to the dialog's single onClick, which switches on the view id. bind must run
 * before the dialog reads any of the four fields; unbind nulls them again but leaves the click
 * listeners on the views.
 */
package welnonor.com.gktapp.caiji.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class XunCha_AbortReport_Dialog$$ViewBinder<T extends XunCha_AbortReport_Dialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the given
    // source, so every bound id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.abort_report_type_spinner, "field 'mAbortReportTypeSpinner'");
    target.mAbortReportTypeSpinner = finder.castView(view, R.id.abort_report_type_spinner, "field 'mAbortReportTypeSpinner'");
    view = finder.findRequiredView(source, R.id.abort_report_edit, "field 'mAbortReportEdit'");
    target.mAbortReportEdit = finder.castView(view, R.id.abort_report_edit, "field 'mAbortReportEdit'");
    view = finder.findRequiredView(source, R.id.place_rlt, "field 'mPlace_rlt'");
    target.mPlace_rlt = finder.castView(view, R.id.place_rlt, "field 'mPlace_rlt'");
    view = finder.findRequiredView(source, R.id.tag_map_btn, "method 'onClick'");
    // The debouncing listener ignores further clicks on any bound view until a re-enable posted
    // after the first click has run, so a quick double tap on confirm reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.confirm, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the four view fields are cleared; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mAbortReportTypeSpinner = null;
    target.mAbortReportEdit = null;
    target.mPlace_rlt = null;
  }
}
