/*
 * Copies the views of an Event_QueryOwnAllActivity layout into the activity's fields and routes
 * its clicks, for ButterKnife. bind looks up each view by id in the source and casts it to the
 * field's type. It also attaches a click listener to the back button, the query button and the
 * scan button, and each of these forwards to the activity's single onClick. unbind clears the same
 * thirteen fields that bind set.
 */
package welnonor.com.gktapp.caiji.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class Event_QueryOwnAllActivity$$ViewBinder<T extends Event_QueryOwnAllActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout without one of these ids makes binding fail at
   * once with the quoted field name in the message. The field is never left null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comm_title_back, "field 'commTitleBack' and method 'onClick'");
    target.commTitleBack = finder.castView(view, R.id.comm_title_back, "field 'commTitleBack'");
    // DebouncingOnClickListener drops a repeated click that arrives in quick succession, so a
    // double tap does not run onClick twice.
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
    view = finder.findRequiredView(source, R.id.c001_spyijiquyu, "field 'c001Spyijiquyu'");
    target.c001Spyijiquyu = finder.castView(view, R.id.c001_spyijiquyu, "field 'c001Spyijiquyu'");
    view = finder.findRequiredView(source, R.id.c001_llquyu, "field 'c001Llquyu'");
    target.c001Llquyu = finder.castView(view, R.id.c001_llquyu, "field 'c001Llquyu'");
    view = finder.findRequiredView(source, R.id.c001_bchaxun, "field 'c001Bchaxun' and method 'onClick'");
    target.c001Bchaxun = finder.castView(view, R.id.c001_bchaxun, "field 'c001Bchaxun'");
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
    view = finder.findRequiredView(source, R.id.linkname_spinner, "field 'mLinkname_spinner'");
    target.mLinkname_spinner = finder.castView(view, R.id.linkname_spinner, "field 'mLinkname_spinner'");
    view = finder.findRequiredView(source, R.id.link_llt, "field 'mLinkLlt'");
    target.mLinkLlt = finder.castView(view, R.id.link_llt, "field 'mLinkLlt'");
    view = finder.findRequiredView(source, R.id.building_code_edit, "field 'mBuildingCodeEdit'");
    target.mBuildingCodeEdit = finder.castView(view, R.id.building_code_edit, "field 'mBuildingCodeEdit'");
    // The scan button has no field and only gets a click listener, which is why unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.skip_code_ibtn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls exactly the fields that bind assigned. The click listeners stay on the views, since they
   * go away with the views themselves.
   */
  @Override public void unbind(T target) {
    target.commTitleBack = null;
    target.c001Datetype = null;
    target.startTime = null;
    target.endTime = null;
    target.c001Spyijiquyu = null;
    target.c001Llquyu = null;
    target.c001Bchaxun = null;
    target.lvPlan = null;
    target.lltQueryPlan = null;
    target.commTitleTv = null;
    target.mLinkname_spinner = null;
    target.mLinkLlt = null;
    target.mBuildingCodeEdit = null;
  }
}
