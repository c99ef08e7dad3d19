/*
 * Binds the map screen's web view, progress bar and navigation button from the layout into
 * BaiDuMapActivity's fields by id, each required and cast to its field type; unbind sets all three
 * back to null.
 */
package welnonor.com.gktapp.caiji.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class BaiDuMapActivity$$ViewBinder<T extends welnonor.com.gktapp.caiji.activity.BaiDuMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.bdWebview, "field 'bdWebview'");
    target.bdWebview = (WebView) finder.castView(view, R.id.bdWebview, "field 'bdWebview'");
    view = (View) finder.findRequiredView(source, R.id.bar, "field 'bar'");
    target.bar = (ProgressBar) finder.castView(view, R.id.bar, "field 'bar'");
    view = (View) finder.findRequiredView(source, R.id.bdNavi, "field 'bdNavi'");
    target.bdNavi = (Button) finder.castView(view, R.id.bdNavi, "field 'bdNavi'");
  }

  /**
   * Clears exactly the three fields bind assigned.
   */
  @Override
  public void unbind(T target) {
    target.bdWebview = null;
    target.bar = null;
    target.bdNavi = null;
  }
}
