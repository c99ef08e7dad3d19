/*
 * Pager dialog that previews the selected entries of a file list. At creation it keeps only
 * FileInfo items marked isSelsected and inflates one page view for each kept file. The adapter
 * fills a page's ImageView only when the pager instantiates it: office documents show nothing, mp4
 * and 3gp get a video thumbnail, and anything else is decoded through MediaProcess. A destroyed
 * page has its bitmap recycled, so images are held only for the current page and the one neighbour
 * kept by the offscreen limit.
 */
package com.android.mediaupload;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mediaupload.AFileManagerAdapter.FileInfo;
import com.android.mediaupload.AsyncImageListLoader.BmpCallbackInfo;
import com.android.mediaupload.AsyncImageListLoader.ImageCallback;
import com.pribebex.uct.ui.sdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/***
 * 上传文件 图片预览
 */
public class ImageViewDialog extends Dialog implements OnPageChangeListener,
		ImageCallback {
	private Bitmap bitmap;
	private List<File> filesList;
	public int[] thumbs;
	private Context context;
	private List<View> views = new ArrayList<View>();
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private ArrayList<FileInfo> fileInfos;

	public ImageViewDialog(Context context,
			ArrayList<FileInfo> fileInfos, int[] thumbs) {
		super(context);
		this.context = context;
		this.fileInfos = fileInfos;
		this.thumbs = thumbs;
	}

	@Override
	public void onBackPressed() {
		views.clear();
		filesList.clear();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.imageview_show);
		inflater = this.getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// initData has to run before setAdapter, because getCount reads views.size() and
		// instantiateItem indexes views and filesList by the same position.
		initData();
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOffscreenPageLimit(1);
	}

	private Bitmap getBitmap(File f) {
		InputStream is = null;
		try {
			is = new FileInputStream(f.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		return bitmap;
	}

	private void initData() {
		filesList = new ArrayList<File>();
		File file;
		for (FileInfo info : fileInfos) {
			if (!info.isSelsected)
				continue;
			file = info.file;
			filesList.add(file);
		}
		// views is filled in step with filesList, so page i maps to filesList.get(i) and
		// views.get(i); three selected files give three pages.
		for (int i = 0, size = filesList.size(); i < size; i++) {
			View v = inflater.inflate(R.layout.view_item, null);
			views.add(v);
		}
	}
	
	/**
	 * Uses the same isSelsected test as initData, so right after creation the count equals the
	 * number of pages.
	 */
	public int getSelectNum() {
		int numm = 0;
		for (FileInfo info : fileInfos) {
			if (info.isSelsected) {
				numm++;
			}
		}
		return numm;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetpixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	public class MyAdapter extends PagerAdapter {
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
			View v = views.get(position);
			ImageView iv = (ImageView) v.findViewById(R.id.image_view);
			// The same page view is reused when the page comes back, and instantiateItem then sets
			// a newly loaded bitmap in place of the one recycled here.
			BitmapDrawable da = (BitmapDrawable) iv
					.getDrawable();
			if (da != null && da.getBitmap() != null) {
				da.getBitmap().recycle();
			}

		}

		@Override
		public Object instantiateItem(View view, int position) {
			View v = views.get(position);
			ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
			String filePath = filesList.get(position).getAbsolutePath();
			// Lower-casing makes the extension checks below case-insensitive; the file is opened by
			// its own path (DCIM/Camera).
			filePath = filePath.toLowerCase();
			if (filePath.endsWith(".txt") || filePath.endsWith(".doc")
					|| filePath.endsWith(".docx") || filePath.endsWith(".ppt")
					|| filePath.endsWith(".pptx") || filePath.endsWith(".xls")
					|| filePath.endsWith(".xlsx")) {
				// A null bitmap clears the ImageView, so document pages appear blank.
				bitmap = null;
			} else if (filePath.endsWith(".mp4") || filePath.endsWith(".3gp")) {
				bitmap = ThumbnailUtils.createVideoThumbnail(filesList.get(position).getAbsolutePath(), 2);
			} else {
				bitmap = MediaProcess.getBmp(filesList.get(position).getAbsolutePath());
			}
			// The bitmap field is overwritten on every call and holds only the image of the most
			// recently instantiated page.
			imageView.setImageBitmap(bitmap);
			((ViewGroup) view).addView((View) views.get(position));
			return views.get(position);
		}
	}

	@Override
	public boolean onImageChanged(BmpCallbackInfo loadinfo) {
		return false;
	}
}
