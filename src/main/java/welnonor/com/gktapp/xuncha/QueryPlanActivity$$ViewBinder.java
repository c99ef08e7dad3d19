/*
 * Binds the ten view fields of a QueryPlanActivity to the views in its inflated layout, and later
 * clears them. bind looks up each view by resource id and casts it to the type of the field it
 * fills. unbind sets each of those fields back to null, so any field added to one method must also
 * be added to the other. The text passed with each lookup names the field, and ButterKnife uses it
 * in the error it raises when a view is missing or has the wrong type.
 */
package welnonor.com.gktapp.xuncha;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;

public class QueryPlanActivity$$ViewBinder<T extends QueryPlanActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, the view is first found under source, and binding fails if it is absent; it is
   * then cast to the field's type. A layout that lacks one of these ids makes binding throw at
   * that id, and only the fields before it have been set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comm_title_back, "field 'commTitleBack'");
    target.commTitleBack = finder.castView(view, R.id.comm_title_back, "field 'commTitleBack'");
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
    view = finder.findRequiredView(source, R.id.c001_bchaxun, "field 'c001Bchaxun'");
    target.c001Bchaxun = finder.castView(view, R.id.c001_bchaxun, "field 'c001Bchaxun'");
    view = finder.findRequiredView(source, R.id.lv_list_plan, "field 'lvPlan'");
    target.lvPlan = finder.castView(view, R.id.lv_list_plan, "field 'lvPlan'");
    view = finder.findRequiredView(source, R.id.llt_query_plan, "field 'lltQueryPlan'");
    target.lltQueryPlan = finder.castView(view, R.id.llt_query_plan, "field 'lltQueryPlan'");
    view = finder.findRequiredView(source, R.id.comm_title_tv, "field 'commTitleTv'");
    target.commTitleTv = finder.castView(view, R.id.comm_title_tv, "field 'commTitleTv'");
  }

  /**
   * Drops every view reference taken in bind, so the activity no longer holds its views through
   * these fields; any use of them after this sees null.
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
  }
}
