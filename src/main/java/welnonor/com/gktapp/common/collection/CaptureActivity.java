/*
 * Photo list screen used both for taking photos and for viewing them. It receives an "attachList"
 * of PhotoItem, a "UIFlag" mode, a "savePath" subfolder and an "enableImport" switch through the
 * intent. In BPHOTO mode the user can shoot with the system camera or pick from the gallery. Each
 * result is decoded at the service image size, saved with a timestamp caption by
 * PicUtils.bitmap2fileNew and appended to the list. Row delete buttons remove both the file and
 * the item. onClick sets sImageName and sFileFullPath before launching either picker, and
 * onActivityResult reads them back. Leaving through the title back button or the system back key
 * returns the current list as RESULT_OK.
 */
package welnonor.com.gktapp.common.collection;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.utils.FileUtils;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.framework.common.ViewUtils;
import welnonor.com.gktapp.lib.DensityUtil;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaptureActivity extends Activity implements View.OnClickListener {
    /**
     * The list shown by the adapter and the one returned in back(); captures and imports append to
     * it, and deletions remove from it.
     */
    private List<PhotoItem> attachList;

    private TextView comm_title_tv;
    private RelativeLayout title_back_btn;
    private ImageButton takePhoto_btn;
    private ListView my_lv;
    private ImageButton capture_btn;
    private RelativeLayout rl_btn_group;
    private View my_line;

    /**
     * Overwritten with the row's item each time getView binds a position.
     */
    private PhotoItem objectAttach;
    /**
     * uiFlag，判断是拍摄还是查看 IMPORT=102,BPHOTO=103
     */
    private int uiFlag ;
    /**
     * 相册中获取
     */
    private static final int TAKE_PHOTO_WITH_ALBUM = 112;
    /**
     * IMPORT hides the capture buttons and divider for viewing only; BPHOTO shows them, wires
     * their clicks and shows each row's delete button.
     */
    private static final int IMPORT = 102;
    private static final int BPHOTO = 103;
    private PhotoListAdapter photoLvAdapter;
    /**
     * Name and full target path of the next saved image, recomputed on every click in onClick and
     * consumed by the matching onActivityResult branch.
     */
    private String sImageName;
    private String sTempFileImageName;
    private String sFileFullPath;
    /**
     * Subfolder under ConstantValue.ABSOLUTEPATH; an empty or missing extra falls back to
     * "collect".
     */
    private String savePath;
    /**
     * When false, the gallery button is hidden and the camera button is re-laid-out in the centre.
     */
    private boolean enableImport=true;
    private TextView empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.takephoto_lib);

        // A missing extra gives an empty list, so the adapter and size checks never see null.
        attachList=(List<PhotoItem>) getIntent().getSerializableExtra("attachList");
        if(attachList==null){
            attachList=new ArrayList<PhotoItem>();
        }


        // Absent flag defaults to BPHOTO; any value other than 102 or 103 leaves the layout's
        // default visibility and sets no capture listeners.
        uiFlag=getIntent().getIntExtra("UIFlag", BPHOTO);
        savePath=getIntent().getStringExtra("savePath");
        enableImport=getIntent().getBooleanExtra("enableImport",true);
        if(TextUtils.isEmpty(savePath)){
            savePath="collect";
        }
        initView();
        setDatas();
    }

    private void initView() {
        my_lv = (ListView) findViewById(R.id.my_lv);
        comm_title_tv = (TextView) findViewById(R.id.comm_title_tv);
        title_back_btn = (RelativeLayout) findViewById(R.id.comm_title_back);
        takePhoto_btn = (ImageButton) findViewById(R.id.pickphotobtn);
        capture_btn = (ImageButton) findViewById(R.id.capturebtn);
        rl_btn_group = (RelativeLayout) findViewById(R.id.rl_btn_group);
        empty_tv= (TextView) findViewById(R.id.empty_tv);
        my_line=findViewById(R.id.my_line);

        if (uiFlag == BPHOTO) {
            rl_btn_group.setVisibility(View.VISIBLE);
            my_lv.setVisibility(View.VISIBLE);
            my_line.setVisibility(View.VISIBLE);
            takePhoto_btn.setOnClickListener(this);
            capture_btn.setOnClickListener(this);
        }else if(uiFlag==IMPORT){
            rl_btn_group.setVisibility(View.INVISIBLE);
            my_line.setVisibility(View.INVISIBLE);
        }

        title_back_btn.setOnClickListener(this);

        if(attachList.size()==0){
            empty_tv.setVisibility(View.VISIBLE);
        }else{
            empty_tv.setVisibility(View.GONE);
        }
        if(!enableImport){
            // The camera button becomes a 50dp square, converted to pixels, centred in its parent
            // once the gallery button is gone.
            int size= DensityUtil.dip2px(this,50);
            capture_btn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(size,size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            takePhoto_btn.setLayoutParams(params);
        }
    }

    /**
     * 该Activity所需要显示的内容
     */
    private void setDatas() {
        comm_title_tv.setText("图片选择器");
        if (photoLvAdapter == null) {
            photoLvAdapter = new PhotoListAdapter();
            my_lv.setAdapter(photoLvAdapter);
        }
    }

    @Override
    public void onClick(View v) {

        // Runs for every click, including the back button, so a new name and path are made and
        // both directories are created before the branch is chosen; for example, savePath
        // "collect" gives ABSOLUTEPATH + "collect/" + the generated name + ".jpg".
        sImageName = String.format("%s%s", FileUtils.getFileName(), ".jpg");
        String sPath=String.format("%s%s/", ConstantValue.ABSOLUTEPATH, savePath);
        File dir=new File(sPath);
        if(!dir.exists()){
            dir.mkdirs();  // 存储目录
        }
        // Temporary directory the camera writes into before the image is re-saved to
        // sFileFullPath.
        File imageTempFile=new File(ConstantValue.IMAGESPATH_TMP);
        if(!imageTempFile.exists()){
            imageTempFile.mkdirs();  // 临时目录
        }

        sFileFullPath=String.format("%s%s", sPath, sImageName);
        int id = v.getId();
        if (id == R.id.pickphotobtn) {
            // A failure to start the camera is swallowed, so the click simply has no effect.
            try {
                //调用系统相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to IMAGESPATH_TMP/sImageName, while the result branch reads
                // IMAGESPATH_TMP+sImageName, which names the same file only if IMAGESPATH_TMP ends
                // with a separator.
                Uri uri = Uri.fromFile(new File(ConstantValue.IMAGESPATH_TMP, sImageName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, BPHOTO);
            } catch (Exception e) {
            }
        } else if (id == R.id.capturebtn) {
            Intent intentGetPhotoFromSD = new Intent(Intent.ACTION_PICK,
                                                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentGetPhotoFromSD, TAKE_PHOTO_WITH_ALBUM);
        } else if (id == R.id.comm_title_back) {
            back();
        }
    }

    /**
     * Always reports RESULT_OK with the whole list, whether or not it changed.
     */
    private void back(){
        Intent data=new Intent();
        data.putExtra("attachList", (Serializable)attachList);
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera and gallery codes are handled here; an unknown code falls through to the
        // superclass.
        switch (requestCode) {
            case BPHOTO: {
                 Bitmap bmp=null;
                 // A cancelled capture returns here without reaching the superclass call at the
                 // end.
                 if (resultCode != Activity.RESULT_OK) {
                     return;
                 }
                 // Decode order: with no result intent, the temp file is used; with a data URI,
                 // the file at the URI's path; otherwise the "data" extra bitmap, then the temp
                 // file.
                 if(data==null){
                	// data为空时从临时目录读取拍摄的照片
                	 bmp = decodeCopy(new File(
                             ConstantValue.IMAGESPATH_TMP+sImageName));
                 }else{
                	   Uri uriphoto = data.getData();
                       if (uriphoto != null) {
                           // The decoded bitmap is bounded by the service image width and height
                           // and turned into a mutable ARGB_8888 copy, as in decodeCopy.
                           bmp = PicUtils.getBitmapFromFile(new File(
                                   uriphoto.getPath()),
                                   StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight())
                                                                 .copy(Bitmap.Config.ARGB_8888, true);
                       } else {
                           // With no URI, the bitmap in the "data" extra is used, else the temp file.
                           Bundle extras = data.getExtras();
                           if (extras != null) {
                               bmp = (Bitmap) extras.get("data");
                           }
                           if (bmp == null) {
                               bmp = decodeCopy(new File(
                                       ConstantValue.IMAGESPATH_TMP+sImageName));
                           }
                       } 
                 }
               
                // A null bitmap from every source is reported as a camera failure and nothing is
                // added.
                if (bmp==null) {
                    ViewUtils.showToast(this, "拍照失败，请检查你的相机！");
                    return;
                } else {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // The same formatted time is drawn onto the image as a caption and stored
                        // on the item.
                        String sTime = formatter.format(new java.util.Date());
                        String sbmptxt = String.format("拍摄时间:%s", sTime);
                        // The item is appended only when the stamped image was written to
                        // sFileFullPath; a write failure only shows a toast.
                        if (PicUtils.bitmap2fileNew(bmp, sFileFullPath, sbmptxt)) {
                            PhotoItem att = new PhotoItem();
                            att.setFilePath(sFileFullPath);
                            att.setPhotoName(sImageName);
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            att.setTime(sTime);
                            attachList.add(att);
                            photoLvAdapter. notifyDataSetChanged();
                            // The list has just grown, so this always hides the empty hint.
                            if(attachList.size()==0){
                                empty_tv.setVisibility(View.VISIBLE);
                            }else{
                                empty_tv.setVisibility(View.GONE);
                            }
                        } else {
                            ViewUtils.showToast(this, "拍照失败，请检查你的相机！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
            // Gallery result: the file path is read from the MediaStore DATA column of the
            // returned URI; if the query throws, photofilename stays empty and decoding is tried
            // on that path.
            case TAKE_PHOTO_WITH_ALBUM: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String photofilename = "";
                    try {
                        Uri uri = data.getData();
                        String[] datas = { MediaStore.Images.Media.DATA };
                        Cursor cursor = this.managedQuery(uri, datas, null, null,
                                                          null);
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        photofilename = cursor.getString(column_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bitmap bmp = decodeCopy(new File(
                            photofilename));
                    if (bmp == null) {
                        ViewUtils.showToast(this, "照片导入失败.");
                        return;
                    } else {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String sTime = formatter.format(new java.util.Date());
                            String sbmptxt = String.format("导入时间:%s", sTime);
                            if (PicUtils.bitmap2fileNew(bmp, sFileFullPath, sbmptxt)) {
                                PhotoItem att = new PhotoItem();
                                att.setFilePath(sFileFullPath);
                                att.setPhotoName(sImageName);
                                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                att.setTime(sTime);
                                attachList.add(att);
                                photoLvAdapter. notifyDataSetChanged();
                                if(attachList.size()==0){
                                    empty_tv.setVisibility(View.VISIBLE);
                                }else{
                                    empty_tv.setVisibility(View.GONE);
                                }
                            } else {
                                ViewUtils.showToast(this, "照片导入失败.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A handled gallery result breaks out to the superclass call below; a
                    // cancelled pick or missing intent returns without it.
                    break;
                }

                return;
            }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads attachList directly, so every change to the list must be followed by
     * notifyDataSetChanged; item ids are simply positions.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            objectAttach = attachList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CaptureActivity.this, R.layout.photolist_item, null);
                holder.lv_garbage = (ImageButton) convertView.findViewById(R.id.lv_garbage);
                holder.lv_tx = (TextView) convertView.findViewById(R.id.lv_tx);
                holder.lv_photo = (ImageView) convertView.findViewById(R.id.lv_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A blank photo name is shown as "未命名.jpg".
            holder.lv_tx.setText(TextUtils.isEmpty(objectAttach.getPhotoName())? "未命名.jpg":objectAttach.getPhotoName());

                String filePath = objectAttach.getFilePath();
                File photoFile = new File(filePath);
                Bitmap bm;
                // The whole image file is decoded on each bind; a missing file shows the
                // defaultpic drawable instead.
                if (photoFile.exists()) {
                    bm = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.defaultpic);
                }
                holder.lv_photo.setImageBitmap(bm);

            // Deleting is offered only in BPHOTO mode.
            if (uiFlag == BPHOTO) {
                holder.lv_garbage.setVisibility(View.VISIBLE);
            } else {
                holder.lv_garbage.setVisibility(View.INVISIBLE);
            }
            // The position captured at bind time is used; after a removal, notifyDataSetChanged
            // rebinds the rows, so later clicks get the new positions.
            holder.lv_garbage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoItem photoClass = (PhotoItem) attachList.get(position);

                    boolean flag=false;

                    File file=new File(photoClass.getFilePath());
                    // The item is removed only when its file existed and was deleted; a missing
                    // file keeps the row and shows the failure toast.
                    if(file.exists()&&file.isFile()){
                        flag=file.delete();
                    }

                    if (flag) {
                        attachList.remove(position);
                        photoLvAdapter.notifyDataSetChanged();
                        if(attachList.size()==0){
                            empty_tv.setVisibility(View.VISIBLE);
                        }else{
                            empty_tv.setVisibility(View.GONE);
                        }
                    } else {

                        ViewUtils.showToast(CaptureActivity.this, "删除文件失败，可能是文件不存在！");
                    }

                }
            });

            holder.lv_tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoItem aitem = (PhotoItem) getItem(position);
                    File file = new File(aitem.getFilePath());
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    Uri mUri = Uri.parse("file://" + file.getPath());
                    it.setDataAndType(mUri, "image/*");
                    startActivity(it);

                }
            });
            return convertView;
        }
    }

    /**
     * Row views cached in the convertView tag so reused rows skip findViewById.
     */
    class ViewHolder {
        ImageButton lv_garbage;
        TextView lv_tx;
        ImageView lv_photo;
    }

    /**
     * Shared decode for camera and gallery files: bounded by the service image size, then copied
     * to a mutable ARGB_8888 bitmap; a failed decode returns null, which callers report as a
     * failure.
     */
    private Bitmap decodeCopy(File file) {
        Bitmap src = PicUtils.getBitmapFromFile(file,
                StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
        return src == null ? null : src.copy(Bitmap.Config.ARGB_8888, true);
    }

    private Bitmap getImageView(String absolutePath) {
        Bitmap bitmap = PicUtils.decodeBitmapFromFile(absolutePath, 200, 200);
        return bitmap;
    }

    /**
     * The system back key returns the list just like the title back button.
     */
    @Override
    public void onBackPressed() {
        back();
    }

}
