/*
 * Binds the two view fields of a CustomAdapter.MyHolder for ButterKnife: bind looks up the
 * required icon and title views in the source view and casts them onto the holder, and unbind
 * clears both references.
 */
package welnonor.com.gktapp.main.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import welnonor.com.gktapp.R;

public class CustomAdapter$MyHolder$$ViewBinder<T extends CustomAdapter.MyHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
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
