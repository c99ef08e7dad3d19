/*
 * Shows a horizontal strip of attachment thumbnails inside a given or inflated layout and hands
 * the attachment list to CaptureActivity for previewing. Both constructors store the view and then
 * call setTouch2CaptureAC, which finds R.id.mygallery, photo_horizon and arrow_right_gray, routes
 * clicks and touch releases to PicPreviewUI, and fills the strip through updatePhoto. The host
 * Activity has to forward its activity results to handleResult, which takes the returned list and
 * rebuilds the strip. setUI and setFileTypes only affect previews launched after they are called.
 * Static helpers decode a downsampled bitmap and write a bitmap to a PNG file.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.util.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/****
 * 此类是用于使用单独的图片预览，但是注意在使用此类之前，需要给出UI布局的内含
 *	需要给出id，就是底部图片预览的那个区域。
 *	
 **/
public class PhotoHandler implements View.OnClickListener{
	/**
	 * Sent to CaptureActivity as the "UIFlag" extra; setUI picks one, and DEFAULT_UI applies
	 * otherwise.
	 */
	public static final int  ONLYREAD_UI = 0x066;	//只读情况下的UI
	public static final int  DEFAULT_UI = 0x067;	//默认情况下的UI
	/**
	 * Target width and height passed to calculateInSampleSize by decodeSmallPicFromFile.
	 */
	public static int[] smallPic_PX = {50,50};
	/**
	 * Request code for the preview; handleResult acts only on results that carry it.
	 */
	public static int RETURNPHOTO = 101;
	
	private View photo_content;
	private LinearLayout mLinearLayout;
	private List<AttachInfor> attList;
	private Context context;
	private Map<String ,String> fileTypes;	
	private int flag = DEFAULT_UI;
	
	public PhotoHandler(Context context,
			int layoutID,
			List<AttachInfor> attList){
		this.context = context;
		// Inflated without a parent, so the caller has to add getPhoto_content() to its own
		// layout.
		photo_content = View.inflate(context,layoutID,null);
		setTouch2CaptureAC(attList);
	}

	

	public PhotoHandler(Context context,
			View photo_content,
			List<AttachInfor> attList) {
		super();
		this.context =context;
		this.photo_content = photo_content;			
		setTouch2CaptureAC(attList);		
	}


	public View getPhoto_content() {
		return photo_content;
	}


	public void setPhoto_content(View photo_content) {
		this.photo_content = photo_content;
	}

	


	public Map<String, String> getFileTypes() {
		return fileTypes;
	}


	public void setFileTypes(Map<String, String> fileTypes) {
		this.fileTypes = fileTypes;
	}


	public List<AttachInfor> getAttList() {
		return attList;
	}


	public void setAttList(List<AttachInfor> attList) {
		this.attList = attList;
	}


	public void setUI(int flag){
		this.flag = flag;
	}
	
	public void setTouch2CaptureAC(List<AttachInfor> attList){
		//防止出现空指针，需要在attlist赋值之后再来更改！
		this.attList = attList;
		// photo_content must contain all three ids; otherwise findViewById returns null and the
		// listener calls below throw.
		mLinearLayout = (LinearLayout)photo_content.findViewById(R.id.mygallery);
		HorizontalScrollView photo_horizon = (HorizontalScrollView) photo_content.findViewById(R.id.photo_horizon);
		ImageView arrow_right_gray = (ImageView) photo_content.findViewById(R.id.arrow_right_gray);
		
		arrow_right_gray.setOnClickListener(this);
		mLinearLayout.setOnClickListener(this);
		photo_horizon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle the gesture; any release,
				// including one ending a scroll, opens the preview.
				if(event.getAction() == MotionEvent.ACTION_UP){
					PicPreviewUI();
				}
				
				return false;
			}
		});
		updatePhoto();
	}

	/****
	 * 跳转到调度预览界面
	 * */
	public void PicPreviewUI(){
		Bundle extras = new Bundle();
		
		Intent intent = new Intent(context,CaptureActivity.class);
		// The cast requires the list object itself to be Serializable, such as an ArrayList;
		// fileTypes is sent even while it is still null.
		intent.putExtra("attachList", (Serializable)attList);
		intent.putExtra("UIFlag", flag);
		intent.putExtra("fileTypes",(Serializable)fileTypes);
		
		((Activity)context).startActivityForResult(intent, RETURNPHOTO);
	}
	
	/**
	 * 添加图片
	 * */
	public void updatePhoto(){
		// The strip is cleared first so repeated calls do not stack duplicate thumbnails.
		mLinearLayout.removeAllViews();
		if(attList==null||attList.size()<=0)
			return;
		for (int i=0;i<attList.size();i++) {
			String photoPath = attList.get(i).sSmallPicPath;
			// A null path becomes "", which does not exist, so the entry falls through to the
			// string branch.
			File photoFile = new File(photoPath == null ? "" : photoPath);
			if (photoFile.exists()) {
				Bitmap bp = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
				mLinearLayout.addView(this.getImageView(context, bp));
			}else {
				String picString = attList.get(i).sSmallPicString;
				// Entries with no thumbnail file and an empty sSmallPicString add no view, so the
				// strip can hold fewer children than attList has entries.
				if(!"".equals(picString)){
					if (TextUtils.isEmpty(photoPath)) {
						// A missing path is built from SmallImagesPath plus sFileName and stored
						// on the attachment, so the list later sent to CaptureActivity carries it.
						photoPath = C021_RenWuActivity.SmallImagesPath + attList.get(i).sFileName;
						attList.get(i).sSmallPicPath = photoPath;
					}
					//加载小图
					Bitmap bp = PublicTools.convertStringToIcon(picString, photoPath);
					if(bp!=null)
						mLinearLayout.addView(this.getImageView(context, bp));
					else {
						// The defaultpic drawable is shown when the string gives no bitmap.
						bp = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultpic);
						mLinearLayout.addView(this.getImageView(context, bp));
					}
				}		
							
			}
		}
	}

	/**
	 * 生成ImageView容器
	 * */
	public View getImageView(Context context,Bitmap bitmap) {
		// 代表一个像素单位
		int llParams = DensityUtil.dip2px(context, 60),
				imgParams = DensityUtil.dip2px(context, 50);
		// Each thumbnail is a 60dp square cell holding a centred 50dp image, centre-cropped;
		// DensityUtil converts dp to pixels.
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params_ll = new LinearLayout.LayoutParams(llParams, llParams);
		layout.setLayoutParams(params_ll);
		layout.setGravity(Gravity.CENTER); // 设置布局管理器的内容居中显示
		ImageView image = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgParams,
				imgParams);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(bitmap);
		layout.addView(image);
		return layout;
	}
	
	
	/****
	 * 从预览的activity中返回数据
	 * */
	public void handleResult(int requestCode, int resultCode, Intent data){
		if (requestCode == RETURNPHOTO && resultCode == Activity.RESULT_OK) {
			// attList is replaced with the returned object, so a list fetched earlier through
			// getAttList no longer matches the strip.
			attList =(List<AttachInfor>) data.getSerializableExtra("attachList");
			updatePhoto();
		    }		
	}



	
	@Override
	public void onClick(View v) {		
		int id =  v.getId();
		switch (id) {
		// Both the gallery strip and the arrow open the preview; clicks on other ids are ignored.
		case R.id.mygallery:
		case R.id.arrow_right_gray:
			PicPreviewUI();		
			break;
		}
	}
	
	// 根据图片的路径获取适当的压缩的缩略图
	public static Bitmap decodeSmallPicFromFile(String path) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, smallPic_PX[0], smallPic_PX[1]);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * The ratio is taken on the shorter side and rounded. Example: a 400x300 image with a 50x50
	 * target gives round(300/50) = 6; a 60x40 image gives round(40/50) = 1; an image within 50x50
	 * keeps 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	

	/**
	 * Creates missing parent directories and returns true only when compress reports success and
	 * no exception is thrown; for PNG the quality value 50 is ignored because PNG is lossless.
	 */
	public static boolean bitmap2file(Bitmap bm, String path) {
		boolean flag = false;
		
		File imgFile = new File(path);
		if (!imgFile.getParentFile().exists()) {
			imgFile.getParentFile().mkdirs();
		}
		try {
			FileOutputStream os = new FileOutputStream(imgFile);
			if (bm.compress(Bitmap.CompressFormat.PNG, 50, os)) {
				flag = true;
			}
			if (os != null) {
				os.close();
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	
	
}
