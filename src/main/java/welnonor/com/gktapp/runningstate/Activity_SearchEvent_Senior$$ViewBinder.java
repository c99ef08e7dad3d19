/*
 * Wires the views of Activity_SearchEvent_Senior. bind looks up each required view by resource ID
 * in the given source, casts it to the type of the matching field and stores it on the target;
 * unbind clears those same fields. ButterKnife.bind(this) in the activity's onCreate reaches this
 * binder, so bind runs right after setContentView and before any bound field is read. The fields
 * handled here must stay in step with the @Bind fields of the activity: a field present on only
 * one side is either never filled or never released.
 */
package welnonor.com.gktapp.runningstate;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

public class Activity_SearchEvent_Senior$$ViewBinder<T extends Activity_SearchEvent_Senior>
    implements ButterKnife.ViewBinder<T> {

    /**
     * Every lookup follows one pattern. findRequiredView fails with an error naming the quoted
     * field when the ID is missing from the source layout. castView fails when the found view is
     * not of the field's type. A layout mismatch therefore surfaces at bind time rather than as a
     * later null. The local view is reused for each lookup; only the cast result is kept.
     */
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View)finder.findRequiredView(source, R.id.businesstype_sp, "field \'businesstype_sp\'");
        target.businesstype_sp = (Spinner)finder.castView(view, R.id.businesstype_sp, "field \'businesstype_sp\'");
        view = (View)finder.findRequiredView(source, R.id.eventtype_sp, "field \'eventtype_sp\'");
        target.eventtype_sp = (Spinner)finder.castView(view, R.id.eventtype_sp, "field \'eventtype_sp\'");
        view = (View)finder.findRequiredView(source, R.id.eventname_sp, "field \'eventname_sp\'");
        target.eventname_sp = (Spinner)finder.castView(view, R.id.eventname_sp, "field \'eventname_sp\'");
        // From here on, some quoted descriptions name the Java field rather than the ID, because
        // those fields are named differently from their IDs. The text only feeds the error message
        // and has no effect on the lookup.
        view = (View)finder.findRequiredView(source, R.id.people_edit, "field \'shangBaoRenEdit\'");
        target.shangBaoRenEdit = (EditText)finder.castView(view, R.id.people_edit, "field \'shangBaoRenEdit\'");
        view = (View)finder.findRequiredView(source, R.id.shijianbianhao_edit, "field \'bianHaoEdit\'");
        target.bianHaoEdit = (EditText)finder.castView(view, R.id.shijianbianhao_edit, "field \'bianHaoEdit\'");
        view = (View)finder.findRequiredView(source, R.id.startTime, "field \'startTimeTv\'");
        target.startTimeTv = (TextView)finder.castView(view, R.id.startTime, "field \'startTimeTv\'");
        view = (View)finder.findRequiredView(source, R.id.endTime, "field \'endTimeTv\'");
        target.endTimeTv = (TextView)finder.castView(view, R.id.endTime, "field \'endTimeTv\'");
        view = (View)finder.findRequiredView(source, R.id.state_checkbox1, "field \'state_checkbox1\'");
        target.state_checkbox1 = (CheckBox)finder.castView(view, R.id.state_checkbox1, "field \'state_checkbox1\'");
        view = (View)finder.findRequiredView(source, R.id.state_checkbox2, "field \'state_checkbox2\'");
        target.state_checkbox2 = (CheckBox)finder.castView(view, R.id.state_checkbox2, "field \'state_checkbox2\'");
        view = (View)finder.findRequiredView(source, R.id.state_checkbox3, "field \'state_checkbox3\'");
        target.state_checkbox3 = (CheckBox)finder.castView(view, R.id.state_checkbox3, "field \'state_checkbox3\'");
        view = (View)finder.findRequiredView(source, R.id.type_checkbox1, "field \'type_checkbox1\'");
        target.type_checkbox1 = (CheckBox)finder.castView(view, R.id.type_checkbox1, "field \'type_checkbox1\'");
        view = (View)finder.findRequiredView(source, R.id.type_checkbox2, "field \'type_checkbox2\'");
        target.type_checkbox2 = (CheckBox)finder.castView(view, R.id.type_checkbox2, "field \'type_checkbox2\'");
        view = (View)finder.findRequiredView(source, R.id.type_checkbox3, "field \'type_checkbox3\'");
        target.type_checkbox3 = (CheckBox)finder.castView(view, R.id.type_checkbox3, "field \'type_checkbox3\'");
        view = (View)finder.findRequiredView(source, R.id.shequ_sp, "field \'shequ_sp\'");
        target.shequ_sp = (Spinner)finder.castView(view, R.id.shequ_sp, "field \'shequ_sp\'");
        // These layout containers are later shown or hidden by the activity according to its entry
        // mode. Because the lookup is required, their IDs must exist in the layout even in the
        // mode where they stay hidden.
        view = (View)finder.findRequiredView(source, R.id.shequ_relative, "field \'shequ_relative\'");
        target.shequ_relative = (RelativeLayout)finder.castView(view, R.id.shequ_relative, "field \'shequ_relative\'");
        view = (View)finder.findRequiredView(source, R.id.address_relative, "field \'address_relative\'");
        target.address_relative = (RelativeLayout)finder.castView(view, R.id.address_relative, "field \'address_relative\'");
        view = (View)finder.findRequiredView(source, R.id.address_edit, "field \'address_edit\'");
        target.address_edit = (EditText)finder.castView(view, R.id.address_edit, "field \'address_edit\'");
        view = (View)finder.findRequiredView(source, R.id.jiedao_checkbox_relative, "field \'jiedao_checkbox_relative\'");
        target.jiedao_checkbox_relative = (RelativeLayout)finder.castView(view, R.id.jiedao_checkbox_relative, "field \'jiedao_checkbox_relative\'");
        view = (View)finder.findRequiredView(source, R.id.jiedao_relative, "field \'jiedao_relative\'");
        target.jiedao_relative = (RelativeLayout)finder.castView(view, R.id.jiedao_relative, "field \'jiedao_relative\'");
        view = (View)finder.findRequiredView(source, R.id.jiedao_sp, "field \'jiedao_sp\'");
        target.jiedao_sp = (Spinner)finder.castView(view, R.id.jiedao_sp, "field \'jiedao_sp\'");
        view = (View)finder.findRequiredView(source, R.id.wangge_relative, "field \'wangge_relative\'");
        target.wangge_relative = (RelativeLayout)finder.castView(view, R.id.wangge_relative, "field \'wangge_relative\'");
        view = (View)finder.findRequiredView(source, R.id.wangge_sp, "field \'wangge_sp\'");
        target.wangge_sp = (Spinner)finder.castView(view, R.id.wangge_sp, "field \'wangge_sp\'");
    }

    /**
     * Nulls every field that bind set, so the target no longer references the inflated views. Any
     * read of these fields after this call gives null.
     */
    public void unbind(T target) {
        target.businesstype_sp = null;
        target.eventtype_sp = null;
        target.eventname_sp = null;
        target.shangBaoRenEdit = null;
        target.bianHaoEdit = null;
        target.startTimeTv = null;
        target.endTimeTv = null;
        target.state_checkbox1 = null;
        target.state_checkbox2 = null;
        target.state_checkbox3 = null;
        target.type_checkbox1 = null;
        target.type_checkbox2 = null;
        target.type_checkbox3 = null;
        target.shequ_sp = null;
        target.shequ_relative = null;
        target.address_relative = null;
        target.address_edit = null;
        target.jiedao_checkbox_relative = null;
        target.jiedao_relative = null;
        target.jiedao_sp = null;
        target.wangge_relative = null;
        target.wangge_sp = null;
    }
}
