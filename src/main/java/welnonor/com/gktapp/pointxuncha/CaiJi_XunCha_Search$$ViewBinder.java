/*
 * Copies the views of a CaiJi_XunCha_Search screen into its fields, and later clears them. bind
 * finds each view by its resource id in source and casts it to the field's type. It passes a
 * description of the field with each step, so a missing or mistyped view is reported by name.
 * unbind sets the same nine fields back to null, so the activity no longer holds the views. The
 * fields can only be used after bind has run on a source that already has its layout set.
 */
package welnonor.com.gktapp.pointxuncha;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.MarqueeTextView;

public class CaiJi_XunCha_Search$$ViewBinder<T extends CaiJi_XunCha_Search> implements ButterKnife.ViewBinder<T> {
  /**
   * Each find-and-cast pair touches only its own field, so the order of the pairs has no effect. A
   * new bound field needs a pair here, using the same id and description in both calls, and a
   * matching null assignment in unbind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.wangge_sp, "field 'mWanggeSp'");
    target.mWanggeSp = (Spinner) finder.castView(view, R.id.wangge_sp, "field 'mWanggeSp'");
    view = (View) finder.findRequiredView(source, R.id.type1_sp, "field 'mType1Sp'");
    target.mType1Sp = (Spinner) finder.castView(view, R.id.type1_sp, "field 'mType1Sp'");
    view = (View) finder.findRequiredView(source, R.id.type2_sp, "field 'mType2Sp'");
    target.mType2Sp = (Spinner) finder.castView(view, R.id.type2_sp, "field 'mType2Sp'");
    view = (View) finder.findRequiredView(source, R.id.startTime, "field 'mStartTime'");
    target.mStartTime = (TextView) finder.castView(view, R.id.startTime, "field 'mStartTime'");
    view = (View) finder.findRequiredView(source, R.id.endTime, "field 'mEndTime'");
    target.mEndTime = (TextView) finder.castView(view, R.id.endTime, "field 'mEndTime'");
    view = (View) finder.findRequiredView(source, R.id.c001_bchaxun, "field 'mC001Bchaxun'");
    target.mC001Bchaxun = (Button) finder.castView(view, R.id.c001_bchaxun, "field 'mC001Bchaxun'");
    view = (View) finder.findRequiredView(source, R.id.lv_list_plan, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.lv_list_plan, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.llt_query_plan, "field 'info_linear'");
    target.info_linear = (LinearLayout) finder.castView(view, R.id.llt_query_plan, "field 'info_linear'");
    view = (View) finder.findRequiredView(source, R.id.comm_title_tv, "field 'mCommTitleTv'");
    target.mCommTitleTv = (MarqueeTextView) finder.castView(view, R.id.comm_title_tv, "field 'mCommTitleTv'");
  }

  /**
   * Clears exactly the fields that bind set. A field added to bind must also be cleared here, or
   * the target keeps a reference to that view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mWanggeSp = null;
    target.mType1Sp = null;
    target.mType2Sp = null;
    target.mStartTime = null;
    target.mEndTime = null;
    target.mC001Bchaxun = null;
    target.mListView = null;
    target.info_linear = null;
    target.mCommTitleTv = null;
  }
}
