/*
 * Shows a horizontal strip of photo thumbnails for a data-entry form and opens CaptureActivity to
 * view or change the list. Both constructors call setTouch2CaptureAC, which wires taps on the
 * strip to PicPreviewUI and draws thumbnails through updatePhoto. PicPreviewUI sends the list, UI
 * flag, save path and import flag with request code ONLYREAD_UI, from the fragment if one is set
 * and otherwise from the context cast to Activity. handleResult takes back the returned list,
 * stores it in the holder table's photo group and redraws. Static helpers compute a bitmap sample
 * size and write a bitmap as PNG.
 */
package welnonor.com.gktapp.common.collection.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.collection.CaiJiHolder;
import welnonor.com.gktapp.common.collection.CaptureActivity;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.lib.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * @class describe 图片适配器
 */
public class PhotoHandler implements View.OnClickListener {

	// 文件保存路径
	private String savePath;
	private List<PhotoItem> attList;
	// 拍照view
	private View photo_content;
	// 上下文
	private Context context;
	// 添加显示图片容器LinearLayout
	private LinearLayout mLinearLayout;
	/**
	 * Sent as the "UIFlag" extra; stays DEFAULT_UI unless setUI changes it.
	 */
	private int flag = DEFAULT_UI;
	/**
	 * When set, the result arrives in that fragment's onActivityResult; when null, context must be
	 * an Activity because PicPreviewUI casts it.
	 */
	private Fragment fragment;
	private boolean enableImport;

	/**
	 * @param enableImport the enableImport to set
	 */
	public void setEnableImport(boolean enableImport) {
		this.enableImport = enableImport;
	}

	/* UI 状态标记 */
	public final static int ONLYREAD_UI = 102;
	public final static int DEFAULT_UI = 103;
	private CaiJiHolder caiJiHolder;

	/**
	 * @param fragment the fragment to set
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * @return the savePath
	 */
	public String getSavePath() {
		return savePath;
	}

	/**
	 * @param savePath the savePath to set
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * @return the photo_content
	 */
	public View getPhoto_content() {
		return photo_content;
	}

	/**
	 * @param photo_content the photo_content to set
	 */
	public void setPhoto_content(View photo_content) {
		this.photo_content = photo_content;
	}

	/**
	 * @return the attList
	 */
	public List<PhotoItem> getAttList() {
		return attList;
	}

	/**
	 * @param attList the attList to set
	 */
	public void setAttList(List<PhotoItem> attList) {
		this.attList = attList;
	}

	public void setUI(int flag) {
		this.flag = flag;
	}

	/**
	 * 
	 * @param context 上下文
	 * @param caiJiHolder 大卡片管理器
	 * @param layoutID 拍照view的布局id
	 * @param attlist  图片列表
	 */
	public PhotoHandler(Context context, CaiJiHolder caiJiHolder, int layoutID, List<PhotoItem> attlist) {
		this.context = context;
		// Inflated without a parent, so the caller has to attach photo_content to a layout itself.
		photo_content = View.inflate(context, layoutID, null);
		this.caiJiHolder = caiJiHolder;
		setTouch2CaptureAC(attlist);
	}

	/**
	 * @param context 上下文
	 * @param caiJiHolder 大卡片管理器
	 * @param photo_content caiJiHolder中对应的view
	 * @param attlist  图片列表
	 */

	public PhotoHandler(Context context, CaiJiHolder caiJiHolder, View photo_content, List<PhotoItem> attlist) {
		this.context = context;
		this.photo_content = photo_content;
		this.caiJiHolder = caiJiHolder;
		setTouch2CaptureAC(attlist);
	}

	/**
	 * @param attlist
	 *            pics pre item
	 */
	public void setTouch2CaptureAC(List<PhotoItem> attlist) {
		this.attList = attlist;
		// photo_content must contain mygallery, photo_horizon and arrow_right_gray, or the
		// listener calls below fail on a null view.
		mLinearLayout = (LinearLayout) photo_content.findViewById(R.id.mygallery);
		HorizontalScrollView photo_horizon = (HorizontalScrollView) photo_content.findViewById(R.id.photo_horizon);
		ImageView arrow_right_gray = (ImageView) photo_content.findViewById(R.id.arrow_right_gray);
		arrow_right_gray.setOnClickListener(this);
		mLinearLayout.setOnClickListener(this);
		photo_horizon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				switch (paramMotionEvent.getAction()) {
					case MotionEvent.ACTION_UP:
						PicPreviewUI();
						break;
				}
				// Returning false lets the scroll view still scroll; every ACTION_UP, including
				// the end of a drag, opens the preview.
				return false;
			}
		});
		updatePhoto();
	}

	public void PicPreviewUI() {
		new Bundle();
		Intent intent = new Intent(context, CaptureActivity.class);
		/** 向下一个页面传递参数 */
		intent.putExtra("attachList", (Serializable) attList);
		intent.putExtra("UIFlag", flag);
		intent.putExtra("savePath", savePath);
		intent.putExtra("enableImport",enableImport);
		if (fragment != null) {
			fragment.startActivityForResult(intent, ONLYREAD_UI);
		} else {
			((Activity) context).startActivityForResult(intent, ONLYREAD_UI);
		}
	}

	public void updatePhoto() {
		// Clearing first keeps repeated calls from stacking duplicate thumbnails.
		mLinearLayout.removeAllViews();
		if (attList != null && attList.size() > 0) {
			for (int i = 0; i < attList.size(); i++) {
				String filePath = attList.get(i).getFilePath();
				// 判断文件是否存在
				File photoFile = new File(filePath);
				// A missing file still gets a thumbnail, the defaultpic image, so there is one
				// thumbnail per list entry.
				if (photoFile.exists()) {
					Bitmap bp = PicUtils.decodeBitmapFromFile(photoFile.getAbsolutePath(), 800, 600);
					mLinearLayout.addView(getImageView(context, bp));
				} else {
					Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultpic);
					mLinearLayout.addView(getImageView(context, bp));
				}
			}
		} else {
			// 没有图片时添加占位view
			mLinearLayout.addView(new View(context), new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 23), DensityUtil.dip2px(context, 200)));
		}

	}

	public View getImageView(Context context, Bitmap bitmap) {
		// A 50 dp image centred in a 60 dp square, leaving 5 dp on each side.
		int llParams = DensityUtil.dip2px(context, 60);
		int imgParams = DensityUtil.dip2px(context, 50);
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams param_ll = new LinearLayout.LayoutParams(llParams, llParams);
		layout.setLayoutParams(param_ll);
		layout.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(imgParams, imgParams));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
		layout.addView(imageView);
		return layout;
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the shown list stays as it was.
		if (requestCode == ONLYREAD_UI && resultCode == Activity.RESULT_OK) {
			attList = (List<PhotoItem>) data.getSerializableExtra("attachList");
			// Writes the returned list into the table, so the form's data holds the changed
			// photos.
			caiJiHolder.getTable().getPhotoGroup().setpItems(attList);
			updatePhoto();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mygallery:
				PicPreviewUI();
				break;
			case R.id.arrow_right_gray:
				PicPreviewUI();
				break;
		}

	}

	/**
	 * The ratio of the shorter side sets the scale. A 4000x3000 image with a requested 800x600
	 * takes heightRatio 3000/600 = 5. A 1000x2000 image takes widthRatio 1000/800, which rounds to
	 * 1. A ratio under 0.5 rounds to 0, which the decoder treats as 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		// inSampleSize是缩放的比例 ，因为由于算出来的值可能比1小，而Android官方
		// 文档中提示该值小于1时按照1来处理，所以只对大于1的情况做处理
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Calculate ratios of height and width to requested height and width
		float heightRatio = (float) height / (float) reqHeight;
		float widthRatio = (float) width / (float) reqWidth;
		// 按图片较短边的比例计算缩放值
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round(heightRatio);
			} else {
				inSampleSize = Math.round(widthRatio);
			}
		}
		return inSampleSize;
	}

	/**
	 * 
	 * @param bm
	 * @param pngfilename
	 */
	public static boolean bitmap2file(Bitmap bm, String pngfilename) {
		// Becomes true only when compress reports success and no exception follows.
		boolean flag = false;
		File imgFile = new File(pngfilename);
		if (!imgFile.getParentFile().exists()) {
			imgFile.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(imgFile);
			// PNG is lossless, so Android ignores the quality value of 50 for this format.
			if (bm.compress(Bitmap.CompressFormat.PNG, 50, out)) {
				flag = true;
			}
			if (null != out) {
				out.close();
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

}
