/*
 * Wires the detail screen's views into a RenWu_SearchDetailActivity target. bind looks up each
 * view in source by resource id, casts it to the field's declared type and stores it on the
 * target. For four views it also installs a debounced click listener that forwards to
 * target.onClick. unbind nulls the sixteen view fields but leaves the click listeners on the
 * views. The ids here must match the activity's @Bind fields and @OnClick ids, since bind throws
 * for any id missing from the inflated layout.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.ListViewForScrollView;
import welnonor.com.gktapp.customui.MarqueeTextView;

public class RenWu_SearchDetailActivity$$ViewBinder<T extends RenWu_SearchDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup, so each setOnClickListener call must come straight after the lookup
    // of the view it belongs to, before view is reassigned.
    View view;
    // findRequiredView throws when the id is absent, using the quoted text to name the field in
    // the error; castView then checks the view against the field's type.
    view = finder.findRequiredView(source, R.id.miaoshu_tv, "field 'mMiaoshuTv'");
    target.mMiaoshuTv = finder.castView(view, R.id.miaoshu_tv, "field 'mMiaoshuTv'");
    view = finder.findRequiredView(source, R.id.last_result_tv, "field 'mLastResultTv'");
    target.mLastResultTv = finder.castView(view, R.id.last_result_tv, "field 'mLastResultTv'");
    view = finder.findRequiredView(source, R.id.last_miaoshu_tv, "field 'mLastMiaoshuTv'");
    target.mLastMiaoshuTv = finder.castView(view, R.id.last_miaoshu_tv, "field 'mLastMiaoshuTv'");
    view = finder.findRequiredView(source, R.id.limit_time_tv, "field 'mLimitTimeTv'");
    target.mLimitTimeTv = finder.castView(view, R.id.limit_time_tv, "field 'mLimitTimeTv'");
    // This id is both a field and a click source, so the same view is cast for the field and then
    // given a listener.
    view = finder.findRequiredView(source, R.id.bianhao_tv, "field 'mBianhaoTv' and method 'onClick'");
    target.mBianhaoTv = finder.castView(view, R.id.bianhao_tv, "field 'mBianhaoTv'");
    // DebouncingOnClickListener drops a second click that arrives before its reset runs, so a fast
    // double tap calls onClick once; p0 is the clicked view, which lets onClick switch on its id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rwdd_address_tv, "field 'mRwddAddressTv'");
    target.mRwddAddressTv = finder.castView(view, R.id.rwdd_address_tv, "field 'mRwddAddressTv'");
    view = finder.findRequiredView(source, R.id.address_icon, "field 'mAddressIcon' and method 'onClick'");
    target.mAddressIcon = finder.castView(view, R.id.address_icon, "field 'mAddressIcon'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.c040_listview, "field 'mC040Listview'");
    target.mC040Listview = finder.castView(view, R.id.c040_listview, "field 'mC040Listview'");
    view = finder.findRequiredView(source, R.id.comm_title_tv, "field 'mCommTitleTv'");
    target.mCommTitleTv = finder.castView(view, R.id.comm_title_tv, "field 'mCommTitleTv'");
    view = finder.findRequiredView(source, R.id.reason_textview, "field 'mReasonTextview'");
    target.mReasonTextview = finder.castView(view, R.id.reason_textview, "field 'mReasonTextview'");
    view = finder.findRequiredView(source, R.id.xunchamiaoshu_tv, "field 'mXunchamiaoshuTv'");
    target.mXunchamiaoshuTv = finder.castView(view, R.id.xunchamiaoshu_tv, "field 'mXunchamiaoshuTv'");
    view = finder.findRequiredView(source, R.id.c040_txt_title1, "field 'mC040TxtTitle1'");
    target.mC040TxtTitle1 = finder.castView(view, R.id.c040_txt_title1, "field 'mC040TxtTitle1'");
    view = finder.findRequiredView(source, R.id.linearLayout1, "field 'mLinearLayout1'");
    target.mLinearLayout1 = finder.castView(view, R.id.linearLayout1, "field 'mLinearLayout1'");
    view = finder.findRequiredView(source, R.id.linearLayout2, "field 'mLinearLayout2'");
    target.mLinearLayout2 = finder.castView(view, R.id.linearLayout2, "field 'mLinearLayout2'");
    view = finder.findRequiredView(source, R.id.c040_txt_title2, "field 'mC040TxtTitle2'");
    target.mC040TxtTitle2 = finder.castView(view, R.id.c040_txt_title2, "field 'mC040TxtTitle2'");
    view = finder.findRequiredView(source, R.id.c040_txt_title3, "field 'mC040TxtTitle3'");
    target.mC040TxtTitle3 = finder.castView(view, R.id.c040_txt_title3, "field 'mC040TxtTitle3'");
    // The previous and next stage buttons have no field; they are looked up only to attach
    // listeners, which is why unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.last_btn_baseinfo, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.next_btn_baseinfo, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the view tree; the views keep their
    // listeners, which still point at target.
    target.mMiaoshuTv = null;
    target.mLastResultTv = null;
    target.mLastMiaoshuTv = null;
    target.mLimitTimeTv = null;
    target.mBianhaoTv = null;
    target.mRwddAddressTv = null;
    target.mAddressIcon = null;
    target.mC040Listview = null;
    target.mCommTitleTv = null;
    target.mReasonTextview = null;
    target.mXunchamiaoshuTv = null;
    target.mC040TxtTitle1 = null;
    target.mLinearLayout1 = null;
    target.mLinearLayout2 = null;
    target.mC040TxtTitle2 = null;
    target.mC040TxtTitle3 = null;
  }
}
