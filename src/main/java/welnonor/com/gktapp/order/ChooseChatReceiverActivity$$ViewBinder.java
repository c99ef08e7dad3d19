/*
 * Looks up each view the activity needs in its layout, stores it in the matching activity field,
 * and sends clicks on four of those views to the activity's one onClick method. unbind clears the
 * same fields, so the activity no longer holds the views.
 */
package welnonor.com.gktapp.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class ChooseChatReceiverActivity$$ViewBinder<T extends ChooseChatReceiverActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.dadui_tv, "field 'mDaduiTv'");
    target.mDaduiTv = finder.castView(view, R.id.dadui_tv, "field 'mDaduiTv'");
    view = finder.findRequiredView(source, R.id.daduizhang_tv, "field 'mDaduizhangTv' and method 'onClick'");
    target.mDaduizhangTv = finder.castView(view, R.id.daduizhang_tv, "field 'mDaduizhangTv'");
    // ButterKnife's debouncing listener drops a click that follows another too quickly, so a
    // double tap runs onClick once; the activity tells the four buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.expand_listview, "field 'mExpandListview'");
    target.mExpandListview = finder.castView(view, R.id.expand_listview, "field 'mExpandListview'");
    view = finder.findRequiredView(source, R.id.search_edit, "field 'mSearchEdit'");
    target.mSearchEdit = finder.castView(view, R.id.search_edit, "field 'mSearchEdit'");
    view = finder.findRequiredView(source, R.id.title_back_btn, "field 'mTitleBackIBn' and method 'onClick'");
    target.mTitleBackIBn = finder.castView(view, R.id.title_back_btn, "field 'mTitleBackIBn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.title_right_btn, "field 'mTitleRightTV' and method 'onClick'");
    target.mTitleRightTV = finder.castView(view, R.id.title_right_btn, "field 'mTitleRightTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.title_left_btn, "field 'mTitleLeftTV' and method 'onClick'");
    target.mTitleLeftTV = finder.castView(view, R.id.title_left_btn, "field 'mTitleLeftTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Nulls exactly the seven fields that bind set; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mDaduiTv = null;
    target.mDaduizhangTv = null;
    target.mExpandListview = null;
    target.mSearchEdit = null;
    target.mTitleBackIBn = null;
    target.mTitleRightTV = null;
    target.mTitleLeftTV = null;
  }
}
