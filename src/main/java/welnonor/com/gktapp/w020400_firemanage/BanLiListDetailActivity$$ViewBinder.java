/*
 * Finds eleven required views by id, casts them into the detail activity's fields, and routes
 * clicks on the building-code text, the address icon and the commit button to the activity's
 * single onClick method. onClick tells the three apart by view id. unbind sets every bound field
 * back to null.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import welnonor.com.gktapp.R;

public class BanLiListDetailActivity$$ViewBinder<T extends BanLiListDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.miaoshu_tv, "field 'mMiaoshuTv'");
    target.mMiaoshuTv = finder.castView(view, R.id.miaoshu_tv, "field 'mMiaoshuTv'");
    view = finder.findRequiredView(source, R.id.last_result_tv, "field 'mLastResultTv'");
    target.mLastResultTv = finder.castView(view, R.id.last_result_tv, "field 'mLastResultTv'");
    view = finder.findRequiredView(source, R.id.last_miaoshu_tv, "field 'mLastMiaoshuTv'");
    target.mLastMiaoshuTv = finder.castView(view, R.id.last_miaoshu_tv, "field 'mLastMiaoshuTv'");
    view = finder.findRequiredView(source, R.id.limit_time_tv, "field 'mLimitTimeTv'");
    target.mLimitTimeTv = finder.castView(view, R.id.limit_time_tv, "field 'mLimitTimeTv'");
    // The failure description names both the field and the method because this view also carries a
    // click handler.
    view = finder.findRequiredView(source, R.id.bianhao_tv, "field 'mBianhaoTv' and method 'onClick'");
    target.mBianhaoTv = finder.castView(view, R.id.bianhao_tv, "field 'mBianhaoTv'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap triggers onClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rwdd_address_tv, "field 'mRwddAddressTv'");
    target.mRwddAddressTv = finder.castView(view, R.id.rwdd_address_tv, "field 'mRwddAddressTv'");
    view = finder.findRequiredView(source, R.id.address_icon, "field 'mAddressIcon' and method 'onClick'");
    target.mAddressIcon = finder.castView(view, R.id.address_icon, "field 'mAddressIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_jieguo_tv, "field 'title_jieguoTv'");
    target.title_jieguoTv = finder.castView(view, R.id.title_jieguo_tv, "field 'title_jieguoTv'");
    view = finder.findRequiredView(source, R.id.reason_sp, "field 'mReasonSp'");
    target.mReasonSp = finder.castView(view, R.id.reason_sp, "field 'mReasonSp'");
    view = finder.findRequiredView(source, R.id.miaoshu_edit, "field 'mMiaoshuEdit'");
    target.mMiaoshuEdit = finder.castView(view, R.id.miaoshu_edit, "field 'mMiaoshuEdit'");
    view = finder.findRequiredView(source, R.id.commit_btn, "field 'mCommitBtn' and method 'onClick'");
    target.mCommitBtn = finder.castView(view, R.id.commit_btn, "field 'mCommitBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here. The click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mMiaoshuTv = null;
    target.mLastResultTv = null;
    target.mLastMiaoshuTv = null;
    target.mLimitTimeTv = null;
    target.mBianhaoTv = null;
    target.mRwddAddressTv = null;
    target.mAddressIcon = null;
    target.title_jieguoTv = null;
    target.mReasonSp = null;
    target.mMiaoshuEdit = null;
    target.mCommitBtn = null;
  }
}
