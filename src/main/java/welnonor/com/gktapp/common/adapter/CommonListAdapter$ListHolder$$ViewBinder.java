/*
 * Fills the four view fields of a CommonListAdapter.ListHolder from a row view, in the form
 * ButterKnife's ViewBinder interface expects, and nulls them again on unbind.
 */
package welnonor.com.gktapp.common.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class CommonListAdapter$ListHolder$$ViewBinder<T extends CommonListAdapter.ListHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup is required, so a row layout without one of these ids fails here; the quoted
    // field name goes into that error message.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.lly, "field 'mLly'");
    target.mLly = finder.castView(view, R.id.lly, "field 'mLly'");
    view = finder.findRequiredView(source, R.id.distanceShow_tv, "field 'mDistanceShowTv'");
    target.mDistanceShowTv = finder.castView(view, R.id.distanceShow_tv, "field 'mDistanceShowTv'");
    view = finder.findRequiredView(source, R.id.arrow, "field 'mArrow'");
    target.mArrow = finder.castView(view, R.id.arrow, "field 'mArrow'");
  }

  /**
   * Nulling the fields lets the holder drop its views once binding ends.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mLly = null;
    target.mDistanceShowTv = null;
    target.mArrow = null;
  }
}
