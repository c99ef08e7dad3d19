/*
 * Does for TwoLevelHolder what the OneLevelHolder binder does: the holder's constructor binds its
 * item view, and each of icon and title must be found in item_layout and cast to the field's type.
 * unbind nulls both fields so the holder keeps no view references.
 */
package welnonor.com.gktapp.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class ClientMainTestActivity$TwoLevelAdapter$TwoLevelHolder$$ViewBinder<T extends ClientMainTestActivity.TwoLevelAdapter.TwoLevelHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.title = null;
  }
}
