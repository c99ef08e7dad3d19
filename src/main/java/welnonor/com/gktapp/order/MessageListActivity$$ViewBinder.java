/*
 * Connects MessageListActivity's views for ButterKnife: bind finds each required view by id in the
 * source, casts it into the matching field of the target, and sends clicks on five of them to
 * target.onClick. unbind clears the same seven fields so the activity no longer holds the views.
 */
package welnonor.com.gktapp.order;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class MessageListActivity$$ViewBinder<T extends MessageListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so the
    // ids must match the bound fields in MessageListActivity.
    view = finder.findRequiredView(source, R.id.message_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.message_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.search_edit, "field 'mSearchET'");
    target.mSearchET = finder.castView(view, R.id.search_edit, "field 'mSearchET'");
    view = finder.findRequiredView(source, R.id.title_select_tv, "field 'mSelectTV' and method 'onClick'");
    target.mSelectTV = finder.castView(view, R.id.title_select_tv, "field 'mSelectTV'");
    // DebouncingOnClickListener drops repeated taps that come in quick succession, so a double tap
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_add_btn, "field 'mTitleAddBtn' and method 'onClick'");
    target.mTitleAddBtn = finder.castView(view, R.id.title_add_btn, "field 'mTitleAddBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_cancel_tv, "field 'mCancelTV' and method 'onClick'");
    target.mCancelTV = finder.castView(view, R.id.title_cancel_tv, "field 'mCancelTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_back_btn, "field 'mBackBtn' and method 'onClick'");
    target.mBackBtn = finder.castView(view, R.id.title_back_btn, "field 'mBackBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.delete_tv, "field 'mDeleteTV' and method 'onClick'");
    target.mDeleteTV = finder.castView(view, R.id.delete_tv, "field 'mDeleteTV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay on the views.
    target.mListView = null;
    target.mSearchET = null;
    target.mSelectTV = null;
    target.mTitleAddBtn = null;
    target.mCancelTV = null;
    target.mBackBtn = null;
    target.mDeleteTV = null;
  }
}
