/*
 * Wires the views of AllEventListActivity's layout into its fields and routes clicks. bind finds
 * each view by id through the ButterKnife finder, casts it to the field's type and assigns it. The
 * category and floating buttons also get a debouncing listener that forwards to the activity's
 * onClick. unbind clears the same five fields.
 */
package welnonor.com.gktapp.caiji.activity;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;

public class AllEventListActivity$$ViewBinder<T extends welnonor.com.gktapp.caiji.activity.AllEventListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so an id missing from the layout is reported using the field
   * description string passed with it.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.comm_title_back, "field 'commTitleBack'");
    target.commTitleBack = (RelativeLayout) finder.castView(view, R.id.comm_title_back, "field 'commTitleBack'");
    view = (View) finder.findRequiredView(source, R.id.comm_title_tv, "field 'commTitleTv'");
    target.commTitleTv = (MarqueeTextView) finder.castView(view, R.id.comm_title_tv, "field 'commTitleTv'");
    view = (View) finder.findRequiredView(source, R.id.lv_list, "field 'lvList'");
    target.lvList = (XListView) finder.castView(view, R.id.lv_list, "field 'lvList'");
    view = (View) finder.findRequiredView(source, R.id.category_btn, "field 'mCategoryBtn' and method 'onClick'");
    target.mCategoryBtn = (Button) finder.castView(view, R.id.category_btn, "field 'mCategoryBtn'");
    // The debouncing listener ignores a click that arrives right after one it just handled, so one
    // tap starts one dialog or request.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.floating_btn, "field 'mFloatingBtn' and method 'onClick'");
    target.mFloatingBtn = (FloatingActionButton) finder.castView(view, R.id.floating_btn, "field 'mFloatingBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Must clear exactly the fields bind sets; any field left out keeps its view after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.commTitleBack = null;
    target.commTitleTv = null;
    target.lvList = null;
    target.mCategoryBtn = null;
    target.mFloatingBtn = null;
  }
}
