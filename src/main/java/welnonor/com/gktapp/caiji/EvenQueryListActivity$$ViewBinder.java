/*
 * Binds EvenQueryListActivity's annotated view fields to the views with matching ids in source,
 * and sends clicks on the three buttons to the activity's onClick. bind looks up each view, casts
 * it into its field, and gives each button a DebouncingOnClickListener, so taps that arrive
 * together reach onClick only once. unbind clears the same six fields. bind has to run after the
 * activity's layout is set, which the activity does in iniView.
 */
package welnonor.com.gktapp.caiji;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class EvenQueryListActivity$$ViewBinder<T extends EvenQueryListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every id listed
    // here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.fujin_lv, "field 'fujinLv'");
    target.fujinLv = finder.castView(view, R.id.fujin_lv, "field 'fujinLv'");
    view = finder.findRequiredView(source, R.id.comm_title_tv, "field 'commTitleTv'");
    target.commTitleTv = finder.castView(view, R.id.comm_title_tv, "field 'commTitleTv'");
    view = finder.findRequiredView(source, R.id.tips, "field 'tips'");
    target.tips = finder.castView(view, R.id.tips, "field 'tips'");
    view = finder.findRequiredView(source, R.id.all_btn, "field 'allBtn' and method 'onClick'");
    target.allBtn = finder.castView(view, R.id.all_btn, "field 'allBtn'");
    // The listener captures target, so the click reaches the same activity instance whose fields
    // were just filled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.category_btn, "field 'mCategoryBtn' and method 'onClick'");
    target.mCategoryBtn = finder.castView(view, R.id.category_btn, "field 'mCategoryBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.floating_btn, "field 'mFloatingBtn' and method 'onClick'");
    target.mFloatingBtn = finder.castView(view, R.id.floating_btn, "field 'mFloatingBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.fujinLv = null;
    target.commTitleTv = null;
    target.tips = null;
    target.allBtn = null;
    target.mCategoryBtn = null;
    target.mFloatingBtn = null;
  }
}
