/*
 * Connects the review-detail activity's package-private view fields to the views of its layout,
 * and releases them again. bind looks up each of 19 ids in source and casts each view to its
 * field's declared type. unbind clears the same 19 fields so the activity no longer holds its
 * views. The quoted field text passed with each lookup only labels the error raised when a view or
 * cast fails.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import welnonor.com.gktapp.R;

/**
 * T is bounded to the activity so the binder can assign its fields directly. This works because
 * those fields are package-private and the binder lives in the same package.
 */
public class XinxiShengheActivityDetail$$ViewBinder<T extends XinxiShengheActivityDetail>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fangdongType_tv, "field 'mFangdongTypeTv'");
        target.mFangdongTypeTv = finder.castView(view, R.id.fangdongType_tv, "field 'mFangdongTypeTv'");
        view = finder.findRequiredView(source, R.id.renyuanType_tv, "field 'mRenyuanTypeTv'");
        target.mRenyuanTypeTv = finder.castView(view, R.id.renyuanType_tv, "field 'mRenyuanTypeTv'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'mNameTv'");
        target.mNameTv = finder.castView(view, R.id.name_tv, "field 'mNameTv'");
        view = finder.findRequiredView(source, R.id.sex_tv, "field 'mSexTv'");
        target.mSexTv = finder.castView(view, R.id.sex_tv, "field 'mSexTv'");
        view = finder.findRequiredView(source, R.id.idenType_tv, "field 'mIdenTypeTv'");
        target.mIdenTypeTv = finder.castView(view, R.id.idenType_tv, "field 'mIdenTypeTv'");
        view = finder.findRequiredView(source, R.id.idenNumber_tv, "field 'mIdenNumberTv'");
        target.mIdenNumberTv = finder.castView(view, R.id.idenNumber_tv, "field 'mIdenNumberTv'");
        view = finder.findRequiredView(source, R.id.idenAddress_tv, "field 'mIdenAddressTv'");
        target.mIdenAddressTv = finder.castView(view, R.id.idenAddress_tv, "field 'mIdenAddressTv'");
        view = finder.findRequiredView(source, R.id.phone_tv, "field 'mPhoneTv'");
        target.mPhoneTv = finder.castView(view, R.id.phone_tv, "field 'mPhoneTv'");
        view = finder.findRequiredView(source, R.id.address_tv, "field 'mAddressTv'");
        target.mAddressTv = finder.castView(view, R.id.address_tv, "field 'mAddressTv'");
        // The three image fields bind like the rest. Their ids are the ones the activity's onClick
        // switches on to open the image viewer.
        view = finder.findRequiredView(source, R.id.peoplecapture_iv_fangdong, "field 'people_image'");
        target.people_image = finder.castView(view, R.id.peoplecapture_iv_fangdong, "field 'people_image'");
        view = finder.findRequiredView(source, R.id.idencapture_zheng_iv_fangdong, "field 'zheng_image'");
        target.zheng_image = finder.castView(view, R.id.idencapture_zheng_iv_fangdong, "field 'zheng_image'");
        view = finder.findRequiredView(source, R.id.idencapture_fan_iv_fangdong, "field 'fan_image'");
        target.fan_image = finder.castView(view, R.id.idencapture_fan_iv_fangdong, "field 'fan_image'");
        view = finder.findRequiredView(source, R.id.bianma_tv, "field 'mBianmaTv'");
        target.mBianmaTv = finder.castView(view, R.id.bianma_tv, "field 'mBianmaTv'");
        view = finder.findRequiredView(source, R.id.rwdd_address_tv, "field 'mRwddAddressTv'");
        target.mRwddAddressTv = finder.castView(view, R.id.rwdd_address_tv, "field 'mRwddAddressTv'");
        view = finder.findRequiredView(source, R.id.button_ok, "field 'mButtonOk'");
        target.mButtonOk = finder.castView(view, R.id.button_ok, "field 'mButtonOk'");
        // Both LinearLayout rows are looked up whatever the person category is, and the activity
        // only hides them afterwards. They must therefore exist in the layout even for records
        // that never show them.
        view = finder.findRequiredView(source, R.id.fangdongType_linear, "field 'mFangdongTypeLinear'");
        target.mFangdongTypeLinear =
                finder.castView(view, R.id.fangdongType_linear, "field 'mFangdongTypeLinear'");
        view = finder.findRequiredView(source, R.id.renyuanType_linear, "field 'mRenyuanTypeLinear'");
        target.mRenyuanTypeLinear =
                finder.castView(view, R.id.renyuanType_linear, "field 'mRenyuanTypeLinear'");
        view = finder.findRequiredView(source, R.id.reason_sp, "field 'mReasonSp'");
        target.mReasonSp = finder.castView(view, R.id.reason_sp, "field 'mReasonSp'");
        view = finder.findRequiredView(source, R.id.miaoshu_edit, "field 'mMiaoshuEdit'");
        target.mMiaoshuEdit = finder.castView(view, R.id.miaoshu_edit, "field 'mMiaoshuEdit'");
    }

    @Override
    public void unbind(T target) {
        target.mFangdongTypeTv = null;
        target.mRenyuanTypeTv = null;
        target.mNameTv = null;
        target.mSexTv = null;
        target.mIdenTypeTv = null;
        target.mIdenNumberTv = null;
        target.mIdenAddressTv = null;
        target.mPhoneTv = null;
        target.mAddressTv = null;
        target.people_image = null;
        target.zheng_image = null;
        target.fan_image = null;
        target.mBianmaTv = null;
        target.mRwddAddressTv = null;
        target.mButtonOk = null;
        target.mFangdongTypeLinear = null;
        target.mRenyuanTypeLinear = null;
        target.mReasonSp = null;
        target.mMiaoshuEdit = null;
    }
}
