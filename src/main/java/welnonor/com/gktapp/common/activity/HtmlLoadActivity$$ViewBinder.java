/*
 * Generated ButterKnife binder for HtmlLoadActivity. It finds the title text view and the web view
 * by id, stores them in the activity's fields, and routes clicks on the back control to onClick.
 * unbind clears the two fields again.
 */
package welnonor.com.gktapp.common.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.MarqueeTextView;

public class HtmlLoadActivity$$ViewBinder<T extends HtmlLoadActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comm_title_tv, "field 'mCommTitleTv'");
    target.mCommTitleTv = finder.castView(view, R.id.comm_title_tv, "field 'mCommTitleTv'");
    view = finder.findRequiredView(source, R.id.html_load_webview, "field 'mHtmlLoadWebview'");
    target.mHtmlLoadWebview = finder.castView(view, R.id.html_load_webview, "field 'mHtmlLoadWebview'");
    view = finder.findRequiredView(source, R.id.comm_title_back, "method 'onClick'");
    // DebouncingOnClickListener filters out repeated taps that arrive together before calling
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are released here; the click listener stays on the view.
    target.mCommTitleTv = null;
    target.mHtmlLoadWebview = null;
  }
}
