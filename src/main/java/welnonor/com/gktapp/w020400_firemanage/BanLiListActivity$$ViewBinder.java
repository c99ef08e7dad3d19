/*
 * Looks up the required list view by its layout id, casts it and stores it in the activity's
 * mListView field when bind runs, and sets that field back to null in unbind so the activity no
 * longer holds the view.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class BanLiListActivity$$ViewBinder<T extends BanLiListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.c040_lvxinxixiangqing, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.c040_lvxinxixiangqing, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
