/*
 * Binds the activity's list view field from the inflated layout when ButterKnife.bind runs, and
 * clears that field again on unbind.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class XinxiShengheActivity$$ViewBinder<T extends XinxiShengheActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
  }

  @Override public void unbind(T target) {
    target.mListview = null;
  }
}
