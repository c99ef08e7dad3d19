/*
 * Binds Message_List_Activity's four annotated view fields to views in the given source, and sends
 * clicks on the two buttons to the activity's onClick. bind looks up each id with
 * findRequiredView, which fails with the quoted field description if the view is missing, then
 * casts the view and stores it. unbind sets the same four fields back to null so the activity
 * drops its view references.
 */
package welnonor.com.gktapp.message;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.MarqueeTextView;

@SuppressWarnings("ALL") public class Message_List_Activity$$ViewBinder<T extends welnonor.com.gktapp.message.Message_List_Activity>
    implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comm_title_back, "field 'commTitleBack'");
    target.commTitleBack = finder.<RelativeLayout>castView(view, R.id.comm_title_back, "field 'commTitleBack'");
    view = finder.findRequiredView(source, R.id.comm_title_tv, "field 'commTitleTv'");
    target.commTitleTv = finder.<MarqueeTextView>castView(view, R.id.comm_title_tv, "field 'commTitleTv'");
    view = finder.findRequiredView(source, R.id.message_markread_btn, "field 'messageMarkreadBtn' and method 'onClick'");
    target.messageMarkreadBtn = finder.<Button>castView(view, R.id.message_markread_btn, "field 'messageMarkreadBtn'");
    // The listener goes on the same view that was just stored in messageMarkreadBtn.
    // DebouncingOnClickListener drops rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.message_cleanreaded_btn, "field 'messageCleanreadedBtn' and method 'onClick'");
    target.messageCleanreadedBtn = finder.<Button>castView(view, R.id.message_cleanreaded_btn, "field 'messageCleanreadedBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.commTitleBack = null;
    target.commTitleTv = null;
    target.messageMarkreadBtn = null;
    target.messageCleanreadedBtn = null;
  }
}
