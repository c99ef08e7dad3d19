/*
 * Local media tab: a MediaGridView fills the upper area above a row of equally wide menu buttons.
 * The constructor builds the layout, then defers the first media load by 100 ms. Button clicks are
 * routed by fixed view ids to the grid's upload, reload and delete actions or to the abstract
 * settings hook. Subclasses supply the FTP path, the settings action and how to switch to the
 * upload view.
 */
package com.android.mediaupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class MediaSkimView extends AMediaBaseView implements
        View.OnClickListener {
    private ImageButton mIbUpload;
    private ImageButton mIbRefresh;
    private ImageButton mIbDelete;
    private ImageButton mIbSetting;

    private Context mContext;

    /**
     * These fixed ids are assigned in initView and matched in onClick, so they must stay distinct.
     */
    private final int mIdUpload = 0x10000;
    private final int mIdRefresh = 0x10001;
    private final int mIdDelete = 0x10002;
    private final int mIdSetting = 0x10003;

    private MediaGridView mVideoManagerView;

    public MediaSkimView(Context context, int[] thumbs) {
        super(context);
        mContext = context;
        // The grid forwards FTP path lookups to this view's abstract getFtpPath.
        mVideoManagerView = new MediaGridView(mContext, thumbs) {

            @Override
            protected String getFtpPath() {
                return MediaSkimView.this.getFtpPath();
            }
        };

        initView(context);

        // The first media load runs 100 ms after construction through the view's message queue,
        // and the refresh button repeats the same call.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                mVideoManagerView.setMediaStore(true, true);
            }
        }, 100);
    }

    /**
     * Index 0 is the background shared by all four buttons, and indices 1 to 4 are the icons for
     * upload, refresh, delete and settings. The array therefore needs at least five entries, which
     * the activity checks before calling.
     */
    void setMenuIconResId(int[] resIds) {
        mIbUpload.setBackgroundResource(resIds[0]);
        mIbRefresh.setBackgroundResource(resIds[0]);
        mIbDelete.setBackgroundResource(resIds[0]);
        mIbSetting.setBackgroundResource(resIds[0]);

        mIbUpload.setImageResource(resIds[1]);
        mIbRefresh.setImageResource(resIds[2]);
        mIbDelete.setImageResource(resIds[3]);
        mIbSetting.setImageResource(resIds[4]);
    }

    private void initView(Context context) {

        mIbUpload = new ImageButton(context);
        mIbRefresh = new ImageButton(context);
        mIbDelete = new ImageButton(context);
        mIbSetting = new ImageButton(context);

        mIbUpload.setId(mIdUpload);
        mIbUpload.setOnClickListener(this);
        mIbUpload.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        mIbRefresh.setId(mIdRefresh);
        mIbRefresh.setOnClickListener(this);
        mIbRefresh.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        mIbDelete.setId(mIdDelete);
        mIbDelete.setOnClickListener(this);
        mIbDelete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        mIbSetting.setId(mIdSetting);
        mIbSetting.setOnClickListener(this);
        mIbSetting.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Zero width with weight 1 makes the buttons share the row width equally.
        LinearLayout.LayoutParams lpUpload = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        lpUpload.weight = 1;
        mIbUpload.setLayoutParams(lpUpload);

        LinearLayout.LayoutParams lpRefresh = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        lpRefresh.weight = 1;
        mIbRefresh.setLayoutParams(lpRefresh);

        LinearLayout.LayoutParams lpDelete = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        lpDelete.weight = 1;
        mIbDelete.setLayoutParams(lpDelete);

        LinearLayout.LayoutParams lpSetting = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT);
        lpSetting.weight = 1;
        mIbSetting.setLayoutParams(lpSetting);

        LinearLayout layoutMenu = new LinearLayout(context);
        LinearLayout.LayoutParams layoutMenuParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutMenu.setLayoutParams(layoutMenuParams);
        layoutMenu.addView(mIbUpload, 0);
        layoutMenu.addView(mIbRefresh, 1);
        layoutMenu.addView(mIbDelete, 2);

        LinearLayout.LayoutParams layoutMainParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout layoutMain = new LinearLayout(context);
        layoutMain.setLayoutParams(layoutMainParams);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the grid take all vertical space left after the menu row.
        LinearLayout.LayoutParams layoutMedialParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        layoutMedialParams.weight = 1;
        layoutMain
                .addView(mVideoManagerView, layoutMedialParams);

        DisplayMetrics dm = new DisplayMetrics();
        ((MediaManagerActivity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // The menu row height is a seventh of the screen height, clamped to 50..100 px. For
        // example, 1920 gives 274, capped at 100, and 320 gives 45, raised to 50.
        int height = Math.max(Math.min(dm.heightPixels / 7, 100), 50);
        LinearLayout.LayoutParams layoutMenuParams1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        layoutMain.addView(layoutMenu, layoutMenuParams1);

        addView(layoutMain);

    }

    @Override
    public void dispose() {
        mVideoManagerView.disposed();
    }

    @Override
    public ArrayList<AMenuAction> getActions() {
        return null;
    }

    @Override
    public void setActive(boolean isActive) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case mIdUpload:
            // The upload tab is shown first, and if no FTP path is set, the settings action runs
            // instead of the upload.
            setUpLoadView();
            String ftpPath = getFtpPath();
            if (TextUtils.isEmpty(ftpPath)) {
                doFtpSetting();
            } else {
                mVideoManagerView.upLoad();
            }
            break;
        case mIdRefresh:
            mVideoManagerView.setMediaStore(true, true);
            break;
        case mIdDelete:
            mVideoManagerView.delete();
            break;
        case mIdSetting:
            doFtpSetting();
            break;

        default:
            break;
        }
    }

    abstract protected String getFtpPath();

    abstract protected void doFtpSetting();

    abstract public void setUpLoadView();

}
