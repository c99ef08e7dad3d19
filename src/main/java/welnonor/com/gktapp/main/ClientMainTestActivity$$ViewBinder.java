/*
 * Binds the activity's contain field to the view with id contain when ButterKnife.bind runs,
 * failing at once if that view is missing, and clears the field again on unbind.
 */
package welnonor.com.gktapp.main;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class ClientMainTestActivity$$ViewBinder<T extends ClientMainTestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contain, "field 'contain'");
    target.contain = finder.castView(view, R.id.contain, "field 'contain'");
  }

  @Override public void unbind(T target) {
    target.contain = null;
  }
}
