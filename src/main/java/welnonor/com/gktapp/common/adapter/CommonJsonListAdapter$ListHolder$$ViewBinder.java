/*
 * ButterKnife binder for CommonJsonListAdapter.ListHolder. bind finds title, lly, distanceShow_tv
 * and arrow in the source view and casts each into the holder's matching field, and
 * findRequiredView fails if a view is absent. unbind sets all four fields back to null.
 * ListHolder's constructor runs bind through ButterKnife.bind.
 */
package welnonor.com.gktapp.common.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class CommonJsonListAdapter$ListHolder$$ViewBinder<T extends CommonJsonListAdapter.ListHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the holder field in the error raised when the view is missing
    // or of the wrong type.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.lly, "field 'mLly'");
    target.mLly = finder.castView(view, R.id.lly, "field 'mLly'");
    view = finder.findRequiredView(source, R.id.distanceShow_tv, "field 'mDistanceShowTv'");
    target.mDistanceShowTv = finder.castView(view, R.id.distanceShow_tv, "field 'mDistanceShowTv'");
    view = finder.findRequiredView(source, R.id.arrow, "field 'mArrow'");
    target.mArrow = finder.castView(view, R.id.arrow, "field 'mArrow'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mLly = null;
    target.mDistanceShowTv = null;
    target.mArrow = null;
  }
}
