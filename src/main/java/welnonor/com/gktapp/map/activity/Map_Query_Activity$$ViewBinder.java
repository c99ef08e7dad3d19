/*
 * Connects the query screen's layout to Map_Query_Activity. bind looks up each view by id, casts
 * it to its field's type and stores it, and routes the back and confirm buttons to the activity's
 * onClick; unbind clears the same fields. It has to run after the layout is set: every lookup is
 * required, so a missing id makes ButterKnife throw, naming the quoted field or method in the
 * message.
 */
package welnonor.com.gktapp.map.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class Map_Query_Activity$$ViewBinder<T extends Map_Query_Activity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched and then cast using the same id and description, so a type mismatch
   * between layout and field also reports which field was meant.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.man_tab, "field 'mManTab'");
    target.mManTab = finder.castView(view, R.id.man_tab, "field 'mManTab'");
    view = finder.findRequiredView(source, R.id.event_tab, "field 'mEventTab'");
    target.mEventTab = finder.castView(view, R.id.event_tab, "field 'mEventTab'");
    view = finder.findRequiredView(source, R.id.group_tab, "field 'mGroupTab'");
    target.mGroupTab = finder.castView(view, R.id.group_tab, "field 'mGroupTab'");
    // The person-panel spinners and edit field come next, then the event-panel spinners; the
    // activity fills their adapters only after its remote region data arrives.
    view = finder.findRequiredView(source, R.id.man_street_spinner, "field 'mManStreetSpinner'");
    target.mManStreetSpinner = finder.castView(view, R.id.man_street_spinner, "field 'mManStreetSpinner'");
    view = finder.findRequiredView(source, R.id.man_shequ_spinner, "field 'mManShequSpinner'");
    target.mManShequSpinner = finder.castView(view, R.id.man_shequ_spinner, "field 'mManShequSpinner'");
    view = finder.findRequiredView(source, R.id.man_usertype_spinner, "field 'mManUsertypeSpinner'");
    target.mManUsertypeSpinner = finder.castView(view, R.id.man_usertype_spinner, "field 'mManUsertypeSpinner'");
    view = finder.findRequiredView(source, R.id.man_username_edit, "field 'mManUsernameEdit'");
    target.mManUsernameEdit = finder.castView(view, R.id.man_username_edit, "field 'mManUsernameEdit'");
    view = finder.findRequiredView(source, R.id.man_content, "field 'mManContent'");
    target.mManContent = finder.castView(view, R.id.man_content, "field 'mManContent'");
    view = finder.findRequiredView(source, R.id.event_type_spinner, "field 'mEventTypeSpinner'");
    target.mEventTypeSpinner = finder.castView(view, R.id.event_type_spinner, "field 'mEventTypeSpinner'");
    view = finder.findRequiredView(source, R.id.event_abc_spinner, "field 'mEventAbcSpinner'");
    target.mEventAbcSpinner = finder.castView(view, R.id.event_abc_spinner, "field 'mEventAbcSpinner'");
    view = finder.findRequiredView(source, R.id.event_street_spinner, "field 'mEventStreetSpinner'");
    target.mEventStreetSpinner = finder.castView(view, R.id.event_street_spinner, "field 'mEventStreetSpinner'");
    view = finder.findRequiredView(source, R.id.event_shequ_spinner, "field 'mEventShequSpinner'");
    target.mEventShequSpinner = finder.castView(view, R.id.event_shequ_spinner, "field 'mEventShequSpinner'");
    view = finder.findRequiredView(source, R.id.event_status_spinner, "field 'mEventStatusSpinner'");
    target.mEventStatusSpinner = finder.castView(view, R.id.event_status_spinner, "field 'mEventStatusSpinner'");
    view = finder.findRequiredView(source, R.id.event_content, "field 'mEventContent'");
    target.mEventContent = finder.castView(view, R.id.event_content, "field 'mEventContent'");
    // DebouncingOnClickListener collapses clicks in quick succession into one, which keeps a
    // double tap from running onClick twice.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // Confirm shares the same onClick as back; the activity tells them apart by view id.
    view = finder.findRequiredView(source, R.id.confirm, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mManTab = null;
    target.mEventTab = null;
    target.mGroupTab = null;
    target.mManStreetSpinner = null;
    target.mManShequSpinner = null;
    target.mManUsertypeSpinner = null;
    target.mManUsernameEdit = null;
    target.mManContent = null;
    target.mEventTypeSpinner = null;
    target.mEventAbcSpinner = null;
    target.mEventStreetSpinner = null;
    target.mEventShequSpinner = null;
    target.mEventStatusSpinner = null;
    target.mEventContent = null;
  }
}
