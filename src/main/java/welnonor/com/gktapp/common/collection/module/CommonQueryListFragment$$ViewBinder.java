/*
 * Binds the two view fields of CommonQueryListFragment by id from the inflated view and clears
 * them on unbind.
 */
package welnonor.com.gktapp.common.collection.module;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.XListView;

public class CommonQueryListFragment$$ViewBinder<T extends CommonQueryListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the view lacks this id, so the inflated layout must contain both
    // ids.
    view = finder.findRequiredView(source, R.id.query_lv, "field 'mQueryLv'");
    target.mQueryLv = finder.castView(view, R.id.query_lv, "field 'mQueryLv'");
    view = finder.findRequiredView(source, R.id.tip_title, "field 'mTipTitle'");
    target.mTipTitle = finder.castView(view, R.id.tip_title, "field 'mTipTitle'");
  }

  @Override public void unbind(T target) {
    // Nulling these lets the fragment tell that its view is gone and skip updates.
    target.mQueryLv = null;
    target.mTipTitle = null;
  }
}
