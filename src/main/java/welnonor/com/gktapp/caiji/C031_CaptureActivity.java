/*
 * Lets the user add photos to one photo group, by taking a picture with the system camera or by
 * importing files chosen in ImageBrowseActivity, and lists the group's photos so each can be
 * viewed or deleted. The photo list and the group arrive as intent extras. Each accepted photo is
 * decoded at the service image size, stamped in red with a label, a time and the GPS position,
 * saved as a JPEG in the group's folder, appended to the list and added to the group's collected
 * count. Capture and import share the fields holding the target folder and file name, so getPhoto
 * or getImagePath must set them before a result is handled. Going back returns the updated group
 * as the activity result.
 */
package welnonor.com.gktapp.caiji;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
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

import bpower.common.delphi.SysUtils;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.collection.bean.PhotoGroup;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.batchimport.ImageBrowseActivity;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;

public class C031_CaptureActivity extends Activity implements View.OnClickListener {
    private TextView comm_title_tv;
    private RelativeLayout title_back_btn;
    private ListView my_lv;

    //操作类型
    private String action;
    /**
     * The group being filled. Its most and need counts (numeric strings) and its rule-list flag
     * gate the two buttons. Its collected count is raised for each saved photo and lowered for
     * each deleted one.
     */
    private PhotoGroup pGroup;

    private ImageButton takePhoto_btn;
    private ImageButton capture_btn;

    /**
     * Rows shown by the adapter. Photos are appended here on the main thread and removed by a
     * row's delete button.
     */
    private List<PhotoItem> photoList;

    /**
     * Overwritten by getView with the row being bound; it only carries data within that call.
     */
    private PhotoItem photoItem = new PhotoItem();

    private PhotoListAdapter photoLvAdapter;
    /**
     * Set by getImagePath to the group prefix plus a sequence number; getPhoto builds its name
     * from a local of the same name instead.
     */
    private String sPrefix;
    /**
     * Name of the photo being produced. getPhoto or getImagePath sets it, and the result handlers
     * read it to find and save the file.
     */
    private String m_sImageName;
    private String[] m_yCaiJiDian;
    private int mcaijidianindex;


    //照片分辨率控制变量
    private Integer m_nWidthLimit;
    private Integer m_nHeightLimit;

    /**
     * Folder the camera app writes its full-size picture into; the stamped copy goes to ImagesPath
     * instead.
     */
    private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
    private final String IMG_PATH = PublicTools.PATH_BPOWER + "dir_img/";
    /**
     * The group's subfolder under IMG_PATH, ending in a slash (IMG_PATH + savepath + "/"); set by
     * getPhoto and getImagePath.
     */
    private String ImagesPath;
    /**
     * ImagesPath plus m_sImageName; the result handlers write to this path and check that it
     * exists before listing the photo.
     */
    private String m_sFullFileImageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.takephoto);

        // The list and the group come from the caller as serializable extras, and pGroup is given
        // this list as its items before any photo is added.
        photoList = (List<PhotoItem>) this.getIntent().getSerializableExtra("PhotoList");
        pGroup = (PhotoGroup) this.getIntent().getSerializableExtra("pGroup");
        action = this.getIntent().getExtras().getString("action");
        pGroup.setpItems(photoList);
        my_lv = (ListView) this.findViewById(R.id.my_lv);
        comm_title_tv = (TextView) this.findViewById(R.id.comm_title_tv);
        title_back_btn = (RelativeLayout) this.findViewById(R.id.comm_title_back);

        takePhoto_btn = (ImageButton) this.findViewById(R.id.pickphotobtn);
        capture_btn=(ImageButton) this.findViewById(R.id.capturebtn);
        // For this action only the camera is offered: the import button is removed and the camera
        // button is centred as a 50dp square, converted to pixels for the screen density.
        if("定点巡查".equals(action)){
            int size = DensityUtil.dip2px(this,50);
            capture_btn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            takePhoto_btn.setLayoutParams(params);
        }
        setListener();
        setDatas();
        ini();

    }

    private void ini(){
        getPhotoLimit();
    }


    private void setDatas() {
        comm_title_tv.setText("图片选择器");
        // A null or empty list only shows a toast; the adapter is still attached and reports zero
        // rows for a null list.
        if (photoList == null || photoList.isEmpty()) {
            PublicTools.displayToast(this, "暂时无照片");
        }
        if (photoLvAdapter == null) {
            photoLvAdapter = new PhotoListAdapter();
        }
        my_lv.setAdapter(photoLvAdapter);
    }

    private void setListener() {
        title_back_btn.setOnClickListener(this);
        takePhoto_btn.setOnClickListener(this);
        capture_btn.setOnClickListener(this);
    }

    // 获得摄像图像分辨率
    private void getPhotoLimit() {
        // Reads both limits from the user properties. A missing or non-numeric value makes
        // Integer.valueOf throw, and both limits then fall back to 0.
        try {
            m_nWidthLimit = Integer.valueOf(ClientKernel.getKernel()
                    .getUserPropertyStr(getString(R.string.c001_photox)));
            m_nHeightLimit = Integer.valueOf(ClientKernel.getKernel()
                    .getUserPropertyStr(getString(R.string.c001_photoy)));
        } catch (Exception ex) {
            m_nWidthLimit = 0;
            m_nHeightLimit = 0;
        }

        // A zero in either limit switches to the global resolution parameter, written as width x
        // height. For "1280x720" the 'x' is at index 4, giving 1280 and 720, and both are written
        // back to the user properties so the next read finds them.
        if (m_nWidthLimit == 0 || m_nHeightLimit == 0) {
            String sParam;
            int k;

            sParam = ClientKernel.getKernel().getUserPropertyStr(
                    "全局参数.智慧安全照片分辨率");
            // 参数格式为 宽x高
            if (sParam != null && sParam.length() > 1) {
                k = sParam.indexOf('x');
                // With no 'x', or an 'x' at index 0, the limits keep their zero values; a
                // non-numeric part throws NumberFormatException out of this method.
                if (k > 0) {
                    m_nWidthLimit = Integer.valueOf(sParam.substring(0, k));
                    m_nHeightLimit = Integer.valueOf(sParam.substring(k + 1));

                    ClientKernel.getKernel().setUserPropertyStr(
                            getString(R.string.c001_photox),
                            String.valueOf(m_nWidthLimit));
                    ClientKernel.getKernel().setUserPropertyStr(
                            getString(R.string.c001_photoy),
                            String.valueOf(m_nHeightLimit));
                }
            } else {
                // A missing or one-character parameter selects the default of 1024 by 768, which
                // is not written back.
                m_nWidthLimit = 1024;
                m_nHeightLimit = 768;
            }
        }
    }
    /**
     * 拍照
     */
    private void getPhoto() {
        // Any exception while building the name, the folders or the intent is swallowed, so the
        // camera simply isn't launched.
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String sPrefix = pGroup.getPrefixFormat();
            if (sPrefix == null) {
                sPrefix = "";
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            final String sDate = format.format(new Date());
            // The name is the prefix, an underscore and a seconds-resolution stamp: prefix "XC"
            // gives "XC_" followed by 14 digits and ".jpg". A null prefix gives a name starting
            // with "_".
            m_sImageName = String.format("%s_%s%s", sPrefix, sDate, ".jpg");

            final String sPath = IMG_PATH;
            File out=new File(sPath);
            if(!out.exists()){
                out.mkdirs();
            }
            if(pGroup!=null){
               ImagesPath=String.format("%s%s/",sPath,pGroup.getSavepath());
            }
            // Both folders are created before the camera runs: the temporary one the camera writes
            // to and the group folder the result handler opens its output file in.
            File out_temp=new File(ImagesPath_tmp);
            if(!out_temp.exists()){
                out_temp.mkdirs();
            }

            File out_save = new File(ImagesPath);
            if(!out_save.exists()){
                out_save.mkdirs();
            }

            m_sFullFileImageName = String.format("%s%s", ImagesPath,m_sImageName);

            // The camera is asked to write the full picture to the temporary file, and the result
            // handler reads it back by rebuilding the same path, so m_sImageName must not change
            // in between.
            Uri uri = Uri.fromFile(new File(ImagesPath_tmp,m_sImageName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // The answer arrives in onActivityResult under request code PHOTO.
            startActivityForResult(intent, PHOTO);
        }catch (Exception ex){}
    }

    /**
     * 相册选择照片导入
     */
    private void importPhoto(){
        Intent intent=new Intent(this,ImageBrowseActivity.class);
        // Request code 101 is matched by the batch-import case in onActivityResult, which expects
        // the chosen paths in the string list extra "data".
        startActivityForResult(intent,101);
    }


    // 生成导入照片的保存路径和文件名
    private void getImagePath(int number) {
        // Unlike getPhoto, this creates no folder; handleImportPhoto creates the parent folder
        // when it opens the output file.
        if (pGroup != null) {
            ImagesPath = String.format("%s%s/", IMG_PATH,pGroup.getSavepath());
        }
        // The number keeps names apart when several photos are imported within the same second.
        // With prefix "XC" and three photos listed, number 4 gives "XC4_" plus the stamp. The
        // prefix is concatenated as is, so a null prefix becomes "null4".
        sPrefix=pGroup.getPrefixFormat()+number;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        final String sDate = format.format(new Date());
        m_sImageName = String.format("%s_%s%s", sPrefix, sDate, ".jpg");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                onBackPressed();
                break;
            // Camera button. A most count of 0, which is also the result when the value isn't a
            // number, means no upper limit. With most "5" and 5 already collected, the
            // enough-photos dialog is shown instead of the camera.
            case R.id.pickphotobtn:
                if (photoList != null) {
                    int mostCount=0;
                    try{
                       mostCount = Integer.parseInt(pGroup.getMostCount());
                    }catch(NumberFormatException e){}
                    int needCount=0;
                    try{
                        needCount = Integer.parseInt(pGroup.getNeedCount());
                    }catch(NumberFormatException e){}
                    if (mostCount == 0 || pGroup.getCollectedCount()<mostCount) {
                        // On a rule list the camera opens only from the reminder dialog, which
                        // appears while fewer than needCount photos are collected. The message
                        // shows the taken count and the full needCount: 1 taken of 3 shows 1 and
                        // 3. Once needCount is reached, this branch starts nothing.
                        if (pGroup.isRuleList()) {
                            if (pGroup.getCollectedCount() < needCount) {
                                PublicTools.showWebDialog(C031_CaptureActivity.this, "提示",
                                        "请拍摄必需的照片：" + "已拍" + pGroup.getCollectedCount() + "仍需要" + needCount, new PublicTools.DialogAsk() {
                                            @Override
                                            public boolean confirm() {
                                                getPhoto();
                                                return false;
                                            }

                                            @Override
                                            public boolean cancel() {
                                                return false;
                                            }
                                        }, R.drawable.dialog_tip);
                            }
                        } else {
                            getPhoto();
                        }
                    } else {
                        PublicTools.showWebDialog(C031_CaptureActivity.this, "提示",
                                "已拍摄足够的照片，如继续请先删除相应照片，谢谢！", false, R.drawable.dialog_ask);
                    }
                }
                break;
            // Import button. Unlike the camera button, on a rule list the need count is checked
            // first and the dialog shows the remainder: 1 taken of 3 shows 2. The most count only
            // limits imports once the need is met.
            case R.id.capturebtn:
                if (photoList != null) {
                    int mostCount=0;
                   try{
                       mostCount = Integer.parseInt(pGroup.getMostCount());
                    }catch(NumberFormatException e){}
                    int needCount=0;
                    try{
                        needCount = Integer.parseInt(pGroup.getNeedCount());
                    }catch(NumberFormatException e){}

                    if (pGroup.isRuleList()) {
                        if (pGroup.getCollectedCount() < needCount) {
                            PublicTools.showWebDialog(C031_CaptureActivity.this, "提示",
                                    "请拍摄必需的照片：" + "已拍" + pGroup.getCollectedCount() + "仍需要" + (needCount-pGroup.getCollectedCount()), new PublicTools.DialogAsk() {
                                        @Override
                                        public boolean confirm() {
                                            importPhoto();
                                            return false;
                                        }

                                        @Override
                                        public boolean cancel() {
                                            return false;
                                        }
                                    }, R.drawable.dialog_tip);
                        }else{
                            if (mostCount == 0 ) {
                                importPhoto();
                            }else{
                                if(pGroup.getCollectedCount()<mostCount){
                                    importPhoto();
                                }else{
                                    PublicTools.displayToast(this,"已录入足够数量的照片！");
                                }
                            }
                        }
                    }else {
                            // Outside rule lists, import is started with no count check.
                            importPhoto();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    /**
     * Request code for camera results. The batch-import code 101 and TAKE_PHOTO_WITH_ALBUM are the
     * other codes onActivityResult acts on.
     */
    private static final int PHOTO = 604;// 拍摄照片
    private static final int TAKE_PHOTO_WITH_ALBUM = 103;
    private static final int IMPORT=102;
    private static final int BATCHIMPORT=606;


    /**
     * 获取选择或拍摄后的照片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Holds the decoded camera picture so the tail of this method can recycle it; it stays
        // null for the other request codes.
        Bitmap bmp = null;
        switch (requestCode) {
            // The paths come from ImageBrowseActivity as the string list extra "data". They are
            // processed on the CommonAsyncTask worker, and handleImportPhoto adds each photo to
            // the list on the main thread.
            case 101:// 批量导入的照片
            if (resultCode == RESULT_OK) {
                List<String> result = data.getStringArrayListExtra("data");
                new CommonAsyncTask<List<String>, Integer, String>(this) {
                    @Override
                    protected String internalRun(List<String>... params) throws Exception {
                        List<String> datas = params[0];
                        if (datas != null && datas.size() > 0) {
                            for (int i = 0; i < datas.size(); i++) {
                                // Must run before each handleImportPhoto call, because that method
                                // writes to ImagesPath and m_sImageName, which this sets using the
                                // next list number.
                                getImagePath(photoList.size()+1);
                                handleImportPhoto(datas.get(i));
                            }

                        }

                        return "0";
                    }

                    @Override
                    protected void onError(String error) {

                    }

                    @Override
                    protected void onFinish(String datas) {
                        photoLvAdapter.notifyDataSetChanged();
                    }
                }.execute(result);
            }
            break;
        case PHOTO:// 获拍摄的图片
            try {
                // The picture is looked for in this order: the temporary file when no intent came
                // back, else the file at the returned URI, else the bitmap in the "data" extra.
                // Both file reads decode at the service image size.
                if (null == data) {
                    bmp = PublicTools.getBitmapFromFile(new File(ImagesPath_tmp+m_sImageName),StaticValue.getServiceImageWidth(),
                            StaticValue.getServiceImageHeight());
                } else {
                    Uri uriphoto = data.getData();
                    if (null != uriphoto) {
                        bmp = PublicTools.getBitmapFromFile(new File(uriphoto.getPath()),
                                StaticValue.getServiceImageWidth(),
                                StaticValue.getServiceImageHeight());
                    }else{
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bmp = (Bitmap) extras.get("data");
                        }
                    }
                }
                // If the intent yielded nothing, the temporary file written via EXTRA_OUTPUT is
                // tried as a last source before reporting a camera failure.
                if (bmp == null) {
                    bmp = PublicTools.getBitmapFromFile(new File(ImagesPath_tmp + m_sImageName), StaticValue.getServiceImageWidth(),
                            StaticValue.getServiceImageHeight());
                }
                if (bmp == null) {
                    PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                    return;
                }
                FileOutputStream outputStream = null;
                try {
                    // The stamped copy is written to the group folder under the same name, which
                    // is m_sFullFileImageName. If the file can't be opened, the stream stays null
                    // and nothing is saved.
                    String sPath=ImagesPath;
                    File out = new File(sPath, m_sImageName);
                    outputStream = new FileOutputStream(out);
                } catch (FileNotFoundException ve) {
                }
                if(outputStream!=null){
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final String sTime = formatter.format(new Date());

                    // The three lines are drawn at baselines 40, 80 and 120, each 20 px from the
                    // left edge.
                    String sbmptxt0 = "管控通";
                    setTextToBmp(bmp, sbmptxt0, 40);

                    String sbmptxt = String.format("拍摄时间:%s",sTime);
                    setTextToBmp(bmp, sbmptxt, 80);

                    BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                    String sLat = "";
                    String sLng = "";
                    // Coordinates use four decimals, so 31.23456 becomes "31.2346". Without a GPS
                    // fix both stay empty and the line is drawn with blank values.
                    if (PublicTools.getGPSInfo(cGPSInfo)) {
                        sLat = String
                                .valueOf(String.format("%.4f", cGPSInfo.Latitude));
                        sLng = String.valueOf(String.format("%.4f", cGPSInfo.Longitude));
                    }

                    String sbmptxt2 = String.format("经度:%s  纬度:%s", sLng, sLat);
                    setTextToBmp(bmp, sbmptxt2, 120);

                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream) )
                    {
                        // 如果存在，则刷新列表
                        if (SysUtils.FileExists(m_sFullFileImageName)) {
                            File f = new File(m_sFullFileImageName);
                            FileInputStream fis = null;
                            // The size is the byte count reported by available(). A file of 524288
                            // bytes prints 0.5 as megabytes, and the item stores the bytes.
                            double size=0;
                            try {
                                fis = new FileInputStream(f);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            try {
                                size = fis.available();
                                System.out.println("the size is " + size/1024.0/1024.0);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            PhotoItem pItem = new PhotoItem();
                            pItem.setFullName(m_sFullFileImageName);
                            pItem.setFileName(m_sImageName);
                            pItem.setType("照片");
                            pItem.setTime(sTime);
                            pItem.setSize(size);
                            pItem.setUser(ClientKernel.getKernel().getUserFullName());
                            pItem.setStatus("正常");
                            photoList.add(pItem);
                            // The collected count is incremented here and for each imported photo.
                            int tempCount=pGroup.getCollectedCount()+1;
                            pGroup.setCollectedCount(tempCount);
                            if(photoLvAdapter!=null){
                                photoLvAdapter.notifyDataSetChanged();
                            }
                            // On a rule list that still lacks required photos, the reminder is
                            // shown again, and confirming it opens the camera for the next photo,
                            // so required photos are taken one after another.
                            if(pGroup.isRuleList()&&photoList!=null){
                                int needCount=0;
                               try{
                                   needCount=Integer.parseInt(pGroup.getNeedCount());
                               }catch(NumberFormatException e){
                                   needCount=0;
                                   PublicTools.displayToast(this,e.toString());
                               }
                                if (pGroup.getCollectedCount()<needCount) {
                                    PublicTools.showWebDialog(C031_CaptureActivity.this, "提示",
                                            "请拍摄必需的照片：" + "已拍" + pGroup.getCollectedCount() + "仍需要" + needCount, new PublicTools.DialogAsk() {
                                                @Override
                                                public boolean confirm() {
                                                    getPhoto();
                                                    return false;
                                                }

                                                @Override
                                                public boolean cancel() {
                                                    return false;
                                                }
                                            }, R.drawable.dialog_tip);
                                }


                            }
                            // Only this path breaks out of the switch normally, so the tail below
                            // recycles bmp and calls super. If the stream wasn't opened,
                            // compression failed or the file is missing, the return below ends the
                            // method first.
                            break;
                        }
                    }
                }
                return;
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(),e.toString());
                PublicTools.displayToast(this, "拍照失败！请重试");
            }
            break;
            default:
                break;
        }
        // Album picks are resolved through the media store: the DATA column of the returned URI
        // gives the file path. If the query fails, the path stays empty and handleImportPhoto
        // reports an error. The saved name and folder are whatever getPhoto or getImagePath last
        // set.
        if (requestCode == TAKE_PHOTO_WITH_ALBUM) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            Uri uri = data.getData();
            String photofilename = "";
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                photofilename = cursor.getString(column_index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleImportPhoto(photofilename);
        }

        // Only the camera case leaves a bitmap here, after its JPEG has been written.
        if (bmp != null)
            bmp.recycle();
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Stamps one image file and saves it as m_sFullFileImageName; the caller must set ImagesPath
     * and m_sImageName first. It can run on a worker thread because the list change is posted to
     * the main thread.
     */
    @Nullable
    private void handleImportPhoto(String photofilename) {
        if (TextUtils.isEmpty(photofilename)) {
            PublicTools.displayLongToast("照片导入有误，请重新导入！");
            return;
        } else {
            Bitmap bmp = null;
            try {
               // The decoded bitmap is copied as mutable ARGB_8888 because drawing text through a
               // Canvas needs a mutable bitmap. A null decode makes copy throw, which lands in the
               // catch.
               bmp=PicUtils.getBitmapFromFile(new File(photofilename),StaticValue.getServiceImageWidth(),
                        StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888,  true);
            } catch (Exception e) {
                PublicTools.displayLongToast("照片导入有误，请重新导入！");
                return;
            }
            if (bmp == null) {
                PublicTools.displayLongToast("装载照片文件出错，请检查照片格式是否正确！");
                return;
            }
            if (bmp == null) {
                PublicTools.displayLongToast("照片格式错误");
                PublicTools.freebmp(bmp);
                return;
            }
            FileOutputStream outputStream = null;
            try {
                // The output path comes from the fields set beforehand, for batch imports by
                // getImagePath.
                m_sFullFileImageName = String.format("%s%s", ImagesPath, m_sImageName);
                File out = new File(m_sFullFileImageName);
                if (!out.getParentFile().exists()) {
                    out.getParentFile().mkdirs();// 创建文件根目录
                }
                outputStream = new FileOutputStream(out);
            } catch (Exception ve) {
                PublicTools.freebmp(bmp);
            }
            if (outputStream != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String sTime = formatter.format(new Date());

                String sbmptxt0 = "管控通";
                setTextToBmp(bmp, sbmptxt0, 40);

                String sbmptxt = String.format("导入时间:%s", sTime);
                setTextToBmp(bmp, sbmptxt, 80);

                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                String sLat = "";
                String sLng = "";
                if (PublicTools.getGPSInfo(cGPSInfo)) {
                    sLat = String
                            .valueOf(String.format("%.4f", cGPSInfo.Latitude));
                    sLng = String.valueOf(String.format("%.4f", cGPSInfo.Longitude));
                }

                String sbmptxt2 = String.format("经度:%s  纬度:%s", sLng, sLat);
                setTextToBmp(bmp, sbmptxt2, 120);

                // The item is listed only if the file exists after compression. Its size is
                // recorded as 0, unlike camera photos, which record their byte count.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
                    // 如果存在，则加入列表
                    File out = new File(m_sFullFileImageName);
                    if (!out.exists()) {
                        PublicTools.freebmp(bmp);
                        return;
                    }
                    PhotoItem pItem = new PhotoItem();
                    pItem.setFullName(m_sFullFileImageName);
                    pItem.setType("照片");
                    pItem.setTime(sTime);
                    pItem.setSize(0);
                    pItem.setUser(ClientKernel.getKernel().getUserFullName());
                    pItem.setStatus("正常");
                    pItem.setTime(sTime);
                    pItem.setFileName(out.getName());
                    // The batch import runs here on its worker: the item joins the list the adapter
                    // reads on the main thread, which tells the adapter at once, and the worker
                    // waits for it, so the next photo's number counts this one.
                    FutureTask<Void> add = new FutureTask<Void>(new Runnable() {
                        @Override
                        public void run() {
                            photoList.add(pItem);
                            pGroup.setCollectedCount(pGroup.getCollectedCount() + 1);
                            photoLvAdapter.notifyDataSetChanged();
                        }
                    }, null);
                    runOnUiThread(add);
                    try {
                        add.get();
                    } catch (Exception e) {
                    }
                }
            }
            // The stamped bitmap is freed once its JPEG has been written or the save was skipped.
            PublicTools.freebmp(bmp);
        }
    }

    private Bitmap getImageView(String absolutePath) {
        // Decodes a preview bounded by 200 by 200 pixels.
        Bitmap bitmap = PublicTools.decodeBitmapFromFile(absolutePath, 200,  200);

        return bitmap;
    }


    // 摄像照片加水印
    private void setTextToBmp(Bitmap bmp, String txt, int ntop) {

        // Draws straight onto bmp, so bmp must be mutable; a null bitmap or null text leaves it
        // unchanged.
        if (bmp == null || txt == null) {
            return;
        }

        // 直接在原图上创建绘图区域
        Canvas canvasTmp = new Canvas(bmp);

        // drawColor uses source-over blending, so a transparent fill leaves the existing pixels
        // unchanged.
        canvasTmp.drawColor(Color.TRANSPARENT);
        // 设置画笔
        Paint p = new Paint();
        // 设置字体家族
        Typeface font = Typeface.create("宋体", android.graphics.Typeface.BOLD);
        p.setColor(Color.RED);// 设置红色
        p.setTypeface(font);// 设置字体
        p.setTextSize(20);// 设置字体大小
        canvasTmp.drawBitmap(bmp, 0, 0, p);// 在 0，0坐标开始画入原始图片

        // ntop is the text baseline, so the glyphs sit just above it. With 20 px text at baselines
        // 40, 80 and 120, the lines are separated by gaps of about 20 px.
        canvasTmp.drawText(txt, 20, ntop, p);// 添加字符串

        // The save and restore pair leaves the canvas state as it was.
        canvasTmp.save(Canvas.ALL_SAVE_FLAG);// 保存

        canvasTmp.restore();
    }

    // 摄像照片加水印
    private void setTextToBmp2(Bitmap bmp, String txt, int ntop) {

        // Uses the same text settings as setTextToBmp, but draws onto a new bitmap with bmp's size
        // and config rather than onto bmp.
        if (bmp == null || txt == null) {
            return;
        }

        Bitmap resizedBitmap = Bitmap.createBitmap(
                bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        if (resizedBitmap == null) {
            PublicTools.displayLongToast("图片格式错误");
            return;
        }
        Canvas canvasTmp = new Canvas(resizedBitmap);
        canvasTmp.drawColor(Color.TRANSPARENT);
        // 设置画笔
        Paint p = new Paint();
        // 设置字体家族
        Typeface font = Typeface.create("宋体", android.graphics.Typeface.BOLD);
        p.setColor(Color.RED);// 设置红色
        p.setTypeface(font);// 设置字体
        p.setTextSize(20);// 设置字体大小
        canvasTmp.drawBitmap(resizedBitmap, 0, 0, p);// 在 0，0坐标开始画入原始图片

        canvasTmp.drawText(txt, 20, ntop, p);// 添加字符串

        canvasTmp.save(Canvas.ALL_SAVE_FLAG);// 保存

        canvasTmp.restore();
    }

    @Override
    public void onBackPressed() {
        // The group, with the collected count this screen kept up to date, is returned as
        // RESULT_OK whether the screen is left by the back key or by the title-bar button.
        Intent intent = new Intent();
        intent.putExtra("pGroup",pGroup);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Row views cached in each row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageButton lv_garbage;
        TextView lv_tx;
        ImageView lv_photo;
    }

    /**
     * Reads photoList directly, so list changes show up once notifyDataSetChanged is called.
     */
    private class PhotoListAdapter extends BaseAdapter {
        private DisplayImageOptions options;

        /**
         * Built once per adapter: images are cached in memory and on disk and drawn with corners
         * rounded by 20.
         */
        public DisplayImageOptions getOptions() {
            if (options == null) {
                options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new RoundedBitmapDisplayer(20))
                        .build();
            }
            return options;
        }

        @Override
        public int getCount() {
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public Object getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            photoItem = photoList.get(position);// 得到缓冲数据中指定行
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // 创建每行View及产生相关的实例
                convertView = View.inflate(C031_CaptureActivity.this, R.layout.photolist_item, null);
                holder.lv_garbage = (ImageButton) convertView.findViewById((R.id.lv_garbage));
                holder.lv_tx = (TextView) convertView.findViewById(R.id.lv_tx);
                holder.lv_photo = (ImageView) convertView.findViewById(R.id.lv_photo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.lv_tx.setText(photoItem.getFileName());
            String imageUri = "file://" + photoItem.getFullName();
            ImageLoader.getInstance().displayImage(imageUri, holder.lv_photo, getOptions());

            // 垃圾箱监听
            holder.lv_garbage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean flag = false;
                    PhotoItem photoClass = photoList.get(position);

                    File file = new File(photoClass.getFullName());
                    if (file.exists() && file.isFile()) {
                        flag = file.delete();
                    }
                    if (flag) {
                        // position is the one bound for this row; notifyDataSetChanged rebinds the
                        // rows, so the rows after it move up by one with fresh positions.
                        photoList.remove(position);
                        pGroup.setCollectedCount(pGroup.getCollectedCount() - 1);
                        photoLvAdapter.notifyDataSetChanged();
                    } else {
                        System.out.println("删除文件失败，可能是文件不存在！");
                    }
                    return;
                }
            });
            // Tapping the name opens a photo in the image viewer with the whole list, starting at
            // this row, and a video with a video intent.
            holder.lv_tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoItem pItem = (PhotoItem) getItem(position);
                    String sFileType = pItem.getType();
                    Intent intent = null;
                    if ("图片".equals(sFileType) || "照片".equals(sFileType)) {

                        int index = position;
                        int icount = photoList.size();
                        String[] arrayurl = new String[icount];
                        String[] arrayfile = new String[icount];
                        String sURL, sFileName, sfiletype, sPath;
                        int ipos;
                        for (int i = 0; i < icount; i++) {
                            sURL = photoList.get(i).getUrl();
                            arrayurl[i] = sURL;
                            sFileName = photoList.get(i).getFileName();
                            // Items without a file name get one from their URL. For "a.jpg" the
                            // text after the first dot is "jpg", so the path becomes PATH_BPOWER +
                            // "dir_img//a.jpg", where the empty segment gives the double slash.
                            // Other types keep the bare name.
                            if (sFileName.equals("")) {
                                sFileName = SysUtils.ExtractFileName(sURL);
                                ipos = sFileName.indexOf(".");
                                sfiletype = sFileName.substring(ipos + 1);
                                if ("jpg".equals(sfiletype)) {
                                    sPath = String.format("%s%s/%s", PublicTools.PATH_BPOWER, "dir_img", "");
                                    File out = new File(sPath);
                                    if (!out.exists())
                                        out.mkdirs();
                                    sFileName = String.format("%s%s/%s/%s",
                                            PublicTools.PATH_BPOWER, "dir_img", "",
                                            sFileName);
                                }
                            } else {
                                sFileName = photoList.get(i).getFullName();
                            }
                            arrayfile[i] = sFileName;
                        }
                        // url and file are parallel arrays of the same length, indexed like the
                        // list, and position says which one to show first.
                        Intent intentViewImage = new Intent(C031_CaptureActivity.this, C001_ViewImages.class);
                        intentViewImage.putExtra("url", arrayurl);
                        intentViewImage.putExtra("file", arrayfile);
                        intentViewImage.putExtra("position", index);
                        intentViewImage.putExtra("count", icount);
                        startActivity(intentViewImage);
                    } else if ("录像".equals(sFileType)) {
                        // 打开视频
                        intent = PublicTools.getVideoFileIntent(pItem.getFileName());
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }


}
