/*
 * Holds a list of image attachments received through the launching Intent, lets the user add
 * photos by camera capture or by importing a file, and returns the edited list when the screen
 * closes. onCreate reads the extras, initView sets controls by mode, and setDatas binds a list
 * adapter that reads attachList directly. Each click first prepares a new image name and target
 * folders; imports are handled in a dialog callback, while camera captures come back through
 * onActivityResult. Both paths save the full image, make a thumbnail, append an AttachInfor and
 * refresh the adapter; back() hands the list back as the result.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.customui.FileBrowseDialog;
import welnonor.com.gktapp.customui.FileBrowseDialog.OnResultBack;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;
import welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.ObjectAttach;
import welnonor.com.gktapp.w020001_diaoduguanli.handler.PhotoHandler;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs in one of two modes, chosen by the "UIFlag" extra: BPHOTO allows adding and deleting
 * photos, while IMPORT only shows the list, with the button group and delete buttons hidden.
 */
public class CaptureActivity extends Activity implements OnClickListener {
	/**
	 * 拍照，可增删图片
	 */
	private static final int BPHOTO = 103;
	/**
	 * 仅查看，不显示按钮组
	 */
	private static final int IMPORT = 102;

	/**
	 * 缓存目录
	 */
	private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
	/**
	 * 图片目录
	 */
	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";

	/**
	 * Set on every click to ImagesPath + "调度指令/" + sImageName, then read later by the import
	 * callback and by onActivityResult, so it must come from the click that started the add.
	 */
	private String sFullFileImageName;
	/**
	 * 附件列表
	 */
	private List<AttachInfor> attachList;

	/**
	 * 标题栏标题
	 */
	private TextView comm_title_tv;
	/**
	 * 标题栏返回按钮left
	 */
	private RelativeLayout title_back_btn;
	/**
	 * 拍照按钮
	 */
	private ImageButton takePhoto_btn;
	/**
	 * 导入
	 */
	private ImageButton capture_btn;
	/**
	 * 按钮组
	 */
	private RelativeLayout rl_btn_group;
	/**
	 * 列表控件
	 */
	private ListView my_lv;
	/**
	 * 文件对象
	 */
	private AttachInfor objectAttach;

	/**
	 * 列表适配器
	 */
	private PhotoListAdapter photoLvAdapter;
	/**
	 * 为空时显示的提示文字
	 */
	private TextView empty_tv;

	private int index;

	/** 图片名称 */
	private String sImageName;

	/** 本地缓存目录名称 */
	private String sTempFileImageName;
	/**
	 * 照片作用标志
	 */
	private int uiFlag;
	/*
	 *附件列表控件下分割线 
	 */
	private View my_line;
	/*
	 * 所有文件类型的Map集合
	 */
	private Map<String, String> fileTypes;
	/*
	 * 调用来源类型
	 */
	private String callformtype = "";

	/**
	 * initView must run before setDatas, because setDatas binds the adapter to my_lv, which
	 * initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.takephoto);
		attachList = (List<AttachInfor>) getIntent().getSerializableExtra(
				"attachList");
		fileTypes = (Map<String, String>) getIntent().getSerializableExtra(
				"fileTypes");
		// A missing extra becomes an empty list, so initView's size check and the adapter never
		// see null.
		if (attachList == null) {
			attachList = new ArrayList<AttachInfor>();
		}
		// With no "UIFlag" extra the screen opens in the editable BPHOTO mode.
		uiFlag = getIntent().getIntExtra("UIFlag", BPHOTO);
		callformtype = getIntent().getStringExtra("calltype");
		initView();
		setDatas();
	}

	@Override
	protected void onResume() {
		System.out.println("resume");
		super.onResume();
	}

	private void initView() {
		/**
		 * 列表
		 */
		my_lv = (ListView) findViewById(R.id.my_lv);
		comm_title_tv = (TextView) findViewById(R.id.comm_title_tv);
		title_back_btn = (RelativeLayout) findViewById(R.id.comm_title_back);
		takePhoto_btn = (ImageButton) findViewById(R.id.pickphotobtn);
		capture_btn = (ImageButton) findViewById(R.id.capturebtn);
		rl_btn_group = (RelativeLayout) findViewById(R.id.rl_btn_group);
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		my_line = findViewById(R.id.my_line);

		// Any flag other than BPHOTO or IMPORT leaves the layout's own visibility and wires no add
		// buttons; the back button is wired in every mode.
		if (uiFlag == BPHOTO) {
			rl_btn_group.setVisibility(View.VISIBLE);
			my_lv.setVisibility(View.VISIBLE);
			my_line.setVisibility(View.VISIBLE);
			takePhoto_btn.setOnClickListener(this);
			capture_btn.setOnClickListener(this);
		} else if (uiFlag == IMPORT) {
			rl_btn_group.setVisibility(View.INVISIBLE);
			my_line.setVisibility(View.INVISIBLE);
		}
		title_back_btn.setOnClickListener(this);

		if (attachList.size() == 0) {
			empty_tv.setVisibility(View.VISIBLE);
		} else {
			empty_tv.setVisibility(View.GONE);

		}
	}

	private void setDatas() {

		comm_title_tv.setText("图片选择器");

		// The adapter is made only once; later adds and removes change attachList and call
		// notifyDataSetChanged.
		if (photoLvAdapter == null) {
			photoLvAdapter = new PhotoListAdapter();
			my_lv.setAdapter(photoLvAdapter);
		}

	}

	/**
	 * Every click, including back, first makes a new name, genFileName() + ".jpg", and creates the
	 * image, function and temp folders before the switch picks the action.
	 */
	@Override
	public void onClick(View v) {
		sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");
		String sFuncName = "调度指令";
		String sPath = ImagesPath;
		File out = new File(sPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		// For example, with ImagesPath = P + "dir_img/", the folder becomes P + "dir_img/调度指令/".
		sPath = String.format("%s%s/", ImagesPath, sFuncName);
		File dir = new File(sPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File out1 = new File(ImagesPath_tmp);
		if (!out1.exists()) {
			out1.mkdirs();
		}
		sFullFileImageName = String.format("%s%s", sPath, sImageName);

		switch (v.getId()) {
		case R.id.comm_title_back:
			back();
			break;
		case R.id.pickphotobtn:
			try {
				// The camera writes the full image to ImagesPath_tmp/sImageName through
				// EXTRA_OUTPUT, and the result arrives in onActivityResult under request code
				// BPHOTO. Any exception from starting the camera is caught, so the click then does
				// nothing.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, BPHOTO);
			} catch (Exception e) {
			}
			break;
		case R.id.capturebtn:
			// The file browser starts at "/sdcard" and passes the chosen path to onResultBack.
			FileBrowseDialog fileBrowse = new FileBrowseDialog(this, "/sdcard");
			fileBrowse.setTitle("文件管理器");
			fileBrowse.setListener(new OnResultBack() {
				@Override
				public void onResultBack(String path) {

					if (path == null || "".equals(path)) {
						PublicTools.displayLongToast("照片导入有误，请重新导入！");
						return;
					}
					// The chosen image is decoded within 800 by 600, then rescaled to the service
					// image size and written to sFullFileImageName. An attachment is added only
					// when that write returns true. Its type is the "图片" entry of fileTypes, or
					// "0" when no map was passed in.
					Bitmap bm = PublicTools.decodeBitmapFromFile(path, 800, 600);
					try {
						if (PublicTools.bitmap2fileNew(bm, sFullFileImageName,
								sImageName, StaticValue.getServiceImageWidth(),
								StaticValue.getServiceImageHeight(), true)) {
							AttachInfor att = new AttachInfor();
							att.sFilePath = sFullFileImageName;
							att.sFileName = sImageName;
							SimpleDateFormat formatter2 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							att.Time = formatter2.format(PublicTools
									.getServerTime_Date());
							if(fileTypes!=null){
								att.sFileType = fileTypes.get("图片");
							}else{
								att.sFileType="0";
							}
							// The thumbnail is stored under SmallImagesPath with the same file
							// name. sSmallPicPath is set only if that save succeeds, but the
							// string form is kept whenever a thumbnail was decoded, so getView can
							// rebuild the picture later.
							String smallPicPath = C021_RenWuActivity.SmallImagesPath
									+ att.sFileName;
							// 取缩略图
							Bitmap bp = PhotoHandler
									.decodeSmallPicFromFile(att.sFilePath);
							// 保存
							if (bp != null) {
								if (PhotoHandler.bitmap2file(bp, smallPicPath)) {
									att.sSmallPicPath = smallPicPath;
								}
								att.sSmallPicString = PublicTools.convertIconToString(bp);
							}
							attachList.add(att);
							photoLvAdapter.notifyDataSetChanged();
							// Right after an add the list holds at least one item, so this hides
							// the empty hint.
							if (attachList.size() == 0) {
								empty_tv.setVisibility(View.VISIBLE);
							} else {
								empty_tv.setVisibility(View.GONE);
							}
						}

					} catch (Exception e) {
						PublicTools.displayToast(CaptureActivity.this, "导入出错！");
						e.printStackTrace();
					}
				}
			});
			fileBrowse.show();

			break;
		default:
			break;
		}
	}

	/**
	 * 返回的事件
	 */
	private void back() {
		// Returns the whole current list, including adds and deletes, under "attachList" with
		// RESULT_OK. Both the title back button and the system back key end here.
		Intent intent = new Intent();
		intent.putExtra("attachList", (Serializable) attachList);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only BPHOTO is handled, and resultCode is not checked. After a cancelled capture the
		// temp file is decoded anyway; if none exists, bmp stays null and the failure toast is
		// shown.
		switch (requestCode) {
		/** 拍照返回 */
		case BPHOTO: {
			Bitmap bmp = null;
			// The bitmap is sought in order: the temp file when no data Intent came back;
			// otherwise the data URI, then the "data" extra thumbnail, then the temp file again.
			if (data == null) {
				bmp = PublicTools.decodeBitmapFromFile(ImagesPath_tmp + sImageName,
						StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
			} else {
				Uri uriphoto = data.getData();
				if (uriphoto != null)
					bmp = BitmapFactory.decodeFile(uriphoto.getPath());
				else {
					Bundle extras = data.getExtras();
					// 取得回传的缩略图
					if (extras != null) {
						bmp = (Bitmap) extras.get("data");
					}
				}
				if (bmp == null) {
					bmp = PublicTools.decodeBitmapFromFile(ImagesPath_tmp + sImageName,
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
				}
			}

			if (bmp == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
				return;
			}
			try {
				// The returned ObjectAttach supplies the stored name, full path and time; null
				// means the save failed, and the same failure toast is shown.
				ObjectAttach object = PublicTools.bitmap2file(bmp, sFullFileImageName,
						sImageName, StaticValue.getServiceImageWidth(),
						StaticValue.getServiceImageHeight(), true);
				if (object != null) {

					AttachInfor att = new AttachInfor();
					att.sFileName = object.m_sFileName;
					att.sFilePath = object.m_sFullName;
					if(fileTypes!=null){
						att.sFileType = fileTypes.get("图片");
					}else{
						att.sFileType="0";
					}
					att.Time = object.m_sTime;

					String smallPicPath = C021_RenWuActivity.SmallImagesPath
							+ att.sFileName;
					// 取缩略图
					Bitmap bm = PhotoHandler
							.decodeSmallPicFromFile(att.sFilePath);
					if (bm != null) {
						// 保存
						if (PhotoHandler.bitmap2file(bm, smallPicPath)) {
							att.sSmallPicPath = smallPicPath;
						}
						att.sSmallPicString = PublicTools.convertIconToString(bm);
					}
					attachList.add(att);
					photoLvAdapter.notifyDataSetChanged();
					if (attachList.size() == 0) {
						empty_tv.setVisibility(View.VISIBLE);
					} else {
						empty_tv.setVisibility(View.GONE);

					}

				} else {

					PublicTools.displayLongToast("拍照失败，请检查你的相机！");
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			break;
		}

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Caches the three row views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageButton lv_garbage;
		TextView lv_tx;
		ImageView lv_photo;
	}

	/**
	 * Backed directly by attachList, with each row's position used as its id.
	 */
	private class PhotoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return attachList.size();
		}

		@Override
		public Object getItem(int position) {
			return attachList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			// The objectAttach field is overwritten on every getView call, so it only describes
			// the row currently being bound.
			objectAttach = attachList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CaptureActivity.this,
						R.layout.photolist_item, null);
				holder.lv_garbage = (ImageButton) convertView
						.findViewById(R.id.lv_garbage);
				holder.lv_tx = (TextView) convertView.findViewById(R.id.lv_tx);
				holder.lv_photo = (ImageView) convertView
						.findViewById(R.id.lv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.lv_tx
					.setText(TextUtils.isEmpty(objectAttach.sFileName) ? "未命名.jpg"
							: objectAttach.sFileName);
			// The thumbnail comes from the first source that works: the file at sSmallPicPath,
			// then decoding sSmallPicString, then the defaultpic drawable. When sSmallPicPath is
			// empty, a path is built from SmallImagesPath + sFileName and written back into the
			// list item.
			String filePath = objectAttach.sSmallPicPath;
			File photoFile = new File(filePath);
			Bitmap bm = null;
			if (photoFile.exists()) {
				// 图片存在，直接读取
				bm = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
			} else {
				// 图片不存在，从缓存字段中读取
				String picString = objectAttach.sSmallPicString;
				if (!"".equals(picString)) {
					String smallPicPath;
					if (TextUtils.isEmpty(filePath)) {
						// 设置小图存放路径
						smallPicPath = C021_RenWuActivity.SmallImagesPath
								+ objectAttach.sFileName;
						attachList.get(position).sSmallPicPath = smallPicPath;
					} else {
						smallPicPath = filePath;
					}
					// 转图
					bm = PublicTools.convertStringToIcon(picString,
							smallPicPath);
				}
			}
			if (bm == null) {
				// 设置默认图片
				Resources res = getResources();
				bm = BitmapFactory.decodeResource(res, R.drawable.defaultpic);
			}
			holder.lv_photo.setImageBitmap(bm);
			// The delete button is shown only in BPHOTO mode.
			if (uiFlag == BPHOTO) {
				holder.lv_garbage.setVisibility(View.VISIBLE);
			} else {
				holder.lv_garbage.setVisibility(View.INVISIBLE);
			}
			holder.lv_garbage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item leaves the list only when its sFilePath is an existing file and
					// delete() returns true; otherwise the list stays unchanged.
					// notifyDataSetChanged rebinds the rows, so each listener then captures its
					// new position.
					boolean flag = false;
					AttachInfor photoClass = (AttachInfor) attachList
							.get(position);
					File file = new File(photoClass.sFilePath);
					// 判断是否有图片，且是否为文件
					if (file.exists() && file.isFile())
						flag = file.delete();

					if (flag) {
						attachList.remove(position);
						photoLvAdapter.notifyDataSetChanged();
						if (attachList.size() == 0) {
							empty_tv.setVisibility(View.VISIBLE);
						} else {
							empty_tv.setVisibility(View.GONE);
						}

					} else {
						System.out.println("删除文件失败，可能是文件不存在！");
					}

				}
			});
			holder.lv_tx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					AttachInfor aitem = (AttachInfor) getItem(position);
					String sFileType = aitem.sFileType;
					boolean flag = false;
					Intent intent = null;
					String type = "";
					if (getFileTypes() != null) {
						type = getFileTypes().get("图片");
					}
					if (TextUtils.isEmpty(type)) {
						type = "0";
					}
				 // The viewer opens only for items whose type equals the image code: the "图片"
				 // entry of fileTypes, or "0" when that is missing or empty.
				 if (type.equals(sFileType)) {
						int index = position;
						int icount = attachList.size();
						String[] arrayurl = new String[icount];
						String[] arrayfile = new String[icount];

						// Builds parallel arrays of URL and local file for every item in the list,
						// so the viewer's indices match list positions.
						for (int i = 0; i < icount; i++) {
							String sURL = attachList.get(i).URL;
							arrayurl[i] = sURL;

							String sFileName = attachList.get(i).sFileName;
							// An unnamed item takes its name from the URL, and its extension is
							// the text after the first dot. For example, "a.jpg" maps to
							// PATH_BPOWER + "dir_img/temp/a.jpg", while "a.b.jpg" gives "b.jpg",
							// which does not match "jpg", so the bare name is kept.
							if (TextUtils.isEmpty(sFileName)) {
								sFileName = SysUtils.ExtractFileName(sURL);
								int ipos = sFileName.indexOf(".");
								String sfiletype = sFileName.substring(ipos + 1);
								if ("jpg".equals(sfiletype)) {
									String sPath = String.format("%s%s",
											PublicTools.PATH_BPOWER,
											"dir_img/temp");
									File out = new File(sPath);
									if (!out.exists()) {
										out.mkdirs();
									}
									sFileName = String
											.format("%s%s/%s",
													PublicTools.PATH_BPOWER,
													"dir_img/temp", sFileName);
								}
							} else {
								// A named item uses its stored full path instead.
								sFileName = attachList.get(i).sFilePath;
							}
							arrayfile[i] = sFileName;
						}

						// The viewer receives both arrays, the tapped row as its starting
						// position, and the total count.
						Intent intentViewImage = new Intent(CaptureActivity.this, C001_ViewImages.class);
						intentViewImage.putExtra("url", arrayurl);
						intentViewImage.putExtra("file", arrayfile);
						intentViewImage.putExtra("position", index);
						intentViewImage.putExtra("count", icount);
						CaptureActivity.this.startActivity(intentViewImage);
					}

					if (flag)
						CaptureActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Decodes the file within a 200 by 200 bound.
	 */
	private Bitmap getImageView(String absolutePath) {
		int height = 200;
		int width = 200;
		Bitmap bitmap = PublicTools.decodeBitmapFromFile(absolutePath, height,
				width);
		return bitmap;
	}

	public Map<String, String> getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(Map<String, String> fileTypes) {
		this.fileTypes = fileTypes;
	}
	/**
	 * Sends the system back key through back(), so the edited list is always returned as the
	 * result.
	 */
	@Override
	public void onBackPressed() {
		back();
	};
	
	
}
