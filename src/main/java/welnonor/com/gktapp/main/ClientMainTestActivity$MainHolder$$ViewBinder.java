/*
 * Fills MainHolder's two RecyclerView fields from the view handed to ButterKnife.bind in
 * MainHolder.initView. Both lookups are required, so a layout without onelevel_rc or twolevel_rc
 * fails at bind time. unbind sets both fields back to null and drops the holder's references to
 * the grids.
 */
package welnonor.com.gktapp.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class ClientMainTestActivity$MainHolder$$ViewBinder<T extends ClientMainTestActivity.MainHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the id is absent from the view.
    view = finder.findRequiredView(source, R.id.onelevel_rc, "field 'onelevelRc'");
    target.onelevelRc = finder.castView(view, R.id.onelevel_rc, "field 'onelevelRc'");
    view = finder.findRequiredView(source, R.id.twolevel_rc, "field 'twolevelRc'");
    target.twolevelRc = finder.castView(view, R.id.twolevel_rc, "field 'twolevelRc'");
  }

  @Override public void unbind(T target) {
    target.onelevelRc = null;
    target.twolevelRc = null;
  }
}
