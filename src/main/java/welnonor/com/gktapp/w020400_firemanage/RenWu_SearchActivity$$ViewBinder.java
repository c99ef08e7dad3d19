/*
 * Wires the search screen's views into RenWu_SearchActivity. bind looks up each required view in
 * the source by resource id, casts it into the matching activity field, and routes clicks on the
 * back bar, search button and scan icon to the activity's onClick. unbind clears those fields
 * again.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class RenWu_SearchActivity$$ViewBinder<T extends RenWu_SearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted description if the id is absent from the
   * layout, so every listed view must exist before the activity can use its fields.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comm_title_back, "field 'commTitleBack' and method 'onClick'");
    target.commTitleBack = finder.castView(view, R.id.comm_title_back, "field 'commTitleBack'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // sends only one onClick to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.c001_datetype, "field 'c001Datetype'");
    target.c001Datetype = finder.castView(view, R.id.c001_datetype, "field 'c001Datetype'");
    view = finder.findRequiredView(source, R.id.startTime, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.startTime, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.endTime, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.endTime, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'c001Bchaxun' and method 'onClick'");
    target.c001Bchaxun = finder.castView(view, R.id.search_btn, "field 'c001Bchaxun'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_list_plan, "field 'lvPlan'");
    target.lvPlan = finder.castView(view, R.id.lv_list_plan, "field 'lvPlan'");
    view = finder.findRequiredView(source, R.id.llt_query_plan, "field 'lltQueryPlan'");
    target.lltQueryPlan = finder.castView(view, R.id.llt_query_plan, "field 'lltQueryPlan'");
    view = finder.findRequiredView(source, R.id.comm_title_tv, "field 'commTitleTv'");
    target.commTitleTv = finder.castView(view, R.id.comm_title_tv, "field 'commTitleTv'");
    view = finder.findRequiredView(source, R.id.jianzhuwubianma_edit, "field 'mBuildingCodeEdit'");
    target.mBuildingCodeEdit = finder.castView(view, R.id.jianzhuwubianma_edit, "field 'mBuildingCodeEdit'");
    // The scan icon has no field, only a click listener, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.jianzhuwubianma_iv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls every bound field so the activity stops referencing its views. The click listeners stay
   * on the views themselves.
   */
  @Override public void unbind(T target) {
    target.commTitleBack = null;
    target.c001Datetype = null;
    target.startTime = null;
    target.endTime = null;
    target.c001Bchaxun = null;
    target.lvPlan = null;
    target.lltQueryPlan = null;
    target.commTitleTv = null;
    target.mBuildingCodeEdit = null;
  }
}
