/*
 * Finds the three views of Case_QueryList_Activity by resource id and stores them in the
 * activity's fields, and unbind sets those fields back to null. bind has to run after the layout
 * is inflated; the activity calls ButterKnife.bind right after setContentView. findRequiredView
 * fails when an id is missing from the layout.
 */
package welnonor.com.gktapp.statistics.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;

public class Case_QueryList_Activity$$ViewBinder<T extends Case_QueryList_Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is found and then cast to its field's type. The quoted text names the field in the
    // error raised when the lookup or the cast fails.
    view = finder.findRequiredView(source, R.id.comm_title_back, "field 'mCommTitleBack'");
    target.mCommTitleBack = finder.castView(view, R.id.comm_title_back, "field 'mCommTitleBack'");
    view = finder.findRequiredView(source, R.id.comm_title_tv, "field 'mCommTitleTv'");
    target.mCommTitleTv = finder.castView(view, R.id.comm_title_tv, "field 'mCommTitleTv'");
    view = finder.findRequiredView(source, R.id.lv_list, "field 'mLvList'");
    target.mLvList = finder.castView(view, R.id.lv_list, "field 'mLvList'");
  }

  /**
   * Sets the fields to null so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mCommTitleBack = null;
    target.mCommTitleTv = null;
    target.mLvList = null;
  }
}
