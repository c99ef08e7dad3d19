/*
 * Connects ClientMainActivity's view fields and click handlers to the views in its layout. bind
 * finds each id in source through the finder, casts the view to the field's type and stores it on
 * target. It also attaches debouncing listeners: the three main_btn views forward clicks to
 * onClick, and the aboutUS_rlt, update_rlt, clean_rlt and exit_rlt views forward clicks to
 * setClickEvent. unbind clears the seven view fields but leaves the listeners on the views.
 */
package welnonor.com.gktapp.main;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class ClientMainActivity$$ViewBinder<T extends ClientMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is missing from source, so
    // every id used here must exist in the layout.
    view = finder.findRequiredView(source, R.id.menu, "field 'menu'");
    target.menu = finder.castView(view, R.id.menu, "field 'menu'");
    view = finder.findRequiredView(source, R.id.recycleview, "field 'recycleview'");
    target.recycleview = finder.castView(view, R.id.recycleview, "field 'recycleview'");
    view = finder.findRequiredView(source, R.id.drawerlayout, "field 'drawerlayout'");
    target.drawerlayout = finder.castView(view, R.id.drawerlayout, "field 'drawerlayout'");
    view = finder.findRequiredView(source, R.id.main_btn_home, "field 'mainBtnHome' and method 'onClick'");
    target.mainBtnHome = finder.castView(view, R.id.main_btn_home, "field 'mainBtnHome'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before its previous click is
    // released, so a quick double tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_message, "field 'mainBtnMessage' and method 'onClick'");
    target.mainBtnMessage = finder.castView(view, R.id.main_btn_message, "field 'mainBtnMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_set, "field 'mainBtnSet' and method 'onClick'");
    target.mainBtnSet = finder.castView(view, R.id.main_btn_set, "field 'mainBtnSet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setview, "field 'setview'");
    target.setview = finder.castView(view, R.id.setview, "field 'setview'");
    // These four views get no field; only their clicks are routed, all to the same setClickEvent,
    // which must tell them apart by the view passed in.
    view = finder.findRequiredView(source, R.id.aboutUS_rlt, "method 'setClickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.update_rlt, "method 'setClickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clean_rlt, "method 'setClickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClickEvent(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.exit_rlt, "method 'setClickEvent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClickEvent(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views and still
   * refer to target.
   */
  @Override public void unbind(T target) {
    target.menu = null;
    target.recycleview = null;
    target.drawerlayout = null;
    target.mainBtnHome = null;
    target.mainBtnMessage = null;
    target.mainBtnSet = null;
    target.setview = null;
  }
}
