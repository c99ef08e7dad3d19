/*
 * Connects TestFrag's four @Bind fields to views. bind looks up each id in the inflated source and
 * casts the view into the matching field, and unbind clears the same four fields.
 */
package welnonor.com.gktapp.framework.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class TestFrag$$ViewBinder<T extends TestFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent from the layout,
    // so all four views must exist in it.
    view = (View) finder.findRequiredView(source, R.id.title_back, "field 'mTitleBack'");
    target.mTitleBack = finder.castView(view, R.id.title_back, "field 'mTitleBack'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, R.id.inspection_middle, "field 'mInspectionMiddle'");
    target.mInspectionMiddle = finder.castView(view, R.id.inspection_middle, "field 'mInspectionMiddle'");
  }

  /**
   * Nulling the fields drops the view references once the view is gone; TestFrag reaches this
   * through ButterKnife.unbind in onDestroyView.
   */
  @Override public void unbind(T target) {
    target.mTitleBack = null;
    target.mTitle = null;
    target.mToolbar = null;
    target.mInspectionMiddle = null;
  }
}
