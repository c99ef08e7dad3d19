/*
 * Builds a report from a form described by an XML asset, lets the user attach camera photos and
 * set a location, and uploads everything as one JSON string. Form values arrive in submit and are
 * kept in mResultData; getSubmitStr then merges them with the reporter's phone number, coordinates
 * and Base64-encoded photo files, and doSubmit passes the result to an upload helper. The
 * coordinates mdbLat/mdbLng are shared by updateGPS, the map-picker result and getSubmitStr.
 * Address lookups write to the view whose id getAddress or refreshAddGps saved in addressGps.
 * getPhoto stores the image name and path in fields before starting the camera, and
 * onActivityResult reads them back, so one capture must finish before the next begins.
 */
package welnonor.com.gktapp.caiji.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.callback.StringCallback;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.GridParam;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.collection.BaseCaijiActivity;
import welnonor.com.gktapp.common.collection.ConstantValue;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryCursorModel;
import welnonor.com.gktapp.common.utils.FileUtils;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.common.utils.Statictis_Query_Utils;
import welnonor.com.gktapp.framework.common.ViewUtils;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;
import welnonor.com.gktapp.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HJAQ_Report_Activity extends BaseCaijiActivity {
    /**
     * Latitude of the working point. Zero means no fix yet, and getSubmitStr uses the pair only
     * when both values are above zero.
     */
    private double mdbLat;
    private double mdbLng;
    /**
     * View-map id of the address field that is being filled. getLatLngGrid looks up the grid
     * spinner at this id minus one.
     */
    private int addressGps;
    /**
     * Request codes that tell map-picker results apart from camera results in onActivityResult.
     */
    private static final int TAGMAP = 111;
    private static final int PHOTO = 112;
    /**
     * Set by getPhoto before the camera starts. The camera writes to the temp directory under
     * sImageName, and the stamped copy is saved at sFileFullPath.
     */
    private String sImageName = "";
    private String sFileFullPath = "";
    /**
     * Filled from the grid lookup response, and reset to null when the request or the parsing
     * fails.
     */
    private GridParam gridParam;
    /**
     * Form JSON handed to submit, read later by getSubmitStr when the user confirms.
     */
    private String mResultData;

    @Override
    protected void inits() {

    }

    @Override
    protected void AfterInits() {

    }

    @Override
    protected InputStream getXmlParam() {
        // Opens the form description from assets. On an IOException it shows a toast and returns
        // null.
        InputStream is = null;
        try {
            is = getAssets().open("event_xfaq.xml");
        } catch (IOException e) {
            PublicTools.displayToast(HJAQ_Report_Activity.this, e.toString());
            e.printStackTrace();
        }
        return is;
    }

    @Override
    protected List<BasicItem> getLocalDatas(String paramStr) {
        return null;
    }

    @Override
    protected int getResultType() {
        return 1;
    }

    @Override
    public void submit(View view, String result) {
        // Checks the network before anything else, so with no connection the form data is not
        // stored and no dialog is shown.
        if (!NetUtil.checkNetWork(HJAQ_Report_Activity.this)) {
            NetUtil.showNetSettingDialog(this);
        } else {
            mResultData = result;
            PublicTools.showWebTipDialog(HJAQ_Report_Activity.this, "提示", "确认提交数据吗?", new PublicTools.DialogAsk() {

                @Override
                public boolean confirm() {
                    // The payload is built only at confirm time, so it includes photos taken while
                    // the dialog was open.
                    doSubmit(getSubmitStr());
                    return false;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_ask);
        }
    }

    /**
     * Builds a one-element array whose object holds firegispList (the form fields plus a fixed
     * reporter name, the phone number used twice and the coordinates) and att (one entry per
     * photo). If mResultData is not valid JSON, the JSONException leads to a toast and null is
     * returned, and doSubmit then sends null.
     */
    private String getSubmitStr() {
        String s = null;
        try {
            JSONArray resultArr = new JSONArray();
            JSONObject jsonTable = new JSONObject();
            JSONObject jsonResult = new JSONObject(mResultData);
            jsonResult.put("bjr", "管控通");
            jsonResult.put("bjdh", ClientKernel.getKernel().getPhoneNum());
            jsonResult.put("lxdh", ClientKernel.getKernel().getPhoneNum());
            // Coordinates from the map picker or updateGPS win when both are positive. Otherwise a
            // fresh GPS read is tried, and if it fails, no gisp fields are added at all.
            if (mdbLng > 0 && mdbLat > 0) { //如果填写了新坐标
                jsonResult.put("gisp_x", mdbLng);
                jsonResult.put("gisp_y", mdbLat);
            } else { //否则使用当前GPS定位
                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                if (PublicTools.getGPSInfo(cGPSInfo)) {
                    jsonResult.put("gisp_x", cGPSInfo.Longitude);
                    jsonResult.put("gisp_y", cGPSInfo.Latitude);
                }
            }
            jsonTable.put("firegispList", jsonResult);
            JSONArray jsonArr = new JSONArray();
            // Reads the table's photo group, the same list onActivityResult appends to, so every
            // photo taken is sent.
            for (PhotoItem item : caiJiHolder.getTable().getPhotoGroup().getpItems()) {
                JSONObject fileJson = new JSONObject();
                fileJson.put("filename", item.getPhotoName());
                fileJson.put("kind", 1);
                // Each file is read fully into memory and Base64-encoded inline, so payload size
                // grows with photo count and resolution.
                String bmStr = Base64Encoder.encode(FileUtil.getBytes(item.getFilePath()));
                fileJson.put("url", bmStr);
                jsonArr.put(fileJson);
            }
            jsonTable.put("att", jsonArr);
            resultArr.put(jsonTable);
            s = resultArr.toString();
        } catch (JSONException e) {
            PublicTools.displayToast(HJAQ_Report_Activity.this, e.toString());
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 具体的提交方法
     *
     * @param resultStr
     */
    private void doSubmit(String resultStr) {
        // The third argument is a fixed category label passed to the upload helper together with
        // the payload.
        UploadDatasUtils.getInstance().submitDatas(this, resultStr, "消防安全", new UploadDatasUtils.UploadCallBack() {
            @Override
            public void resultCallBack(String[] resultArr) {
                // A null result is reported as a timeout or login failure. Otherwise handleResult
                // answers it: the success dialog, or the error text (index 2, else 1).
                if (resultArr == null) {
                    PublicTools.displayToast(HJAQ_Report_Activity.this,
                            "连接超时,后台登录失败,请重新登录.");
                } else {
                    handleResult(resultArr[0], "", resultArr.length > 2 ? resultArr[2] : resultArr.length > 1 ? resultArr[1] : null);
                }
            }
        });
    }

    /**
     * A status of "0" counts as success. Any other status shows the given error text, or a generic
     * network message when it is null or empty.
     */
    private void handleResult(String s, String eventid, String error) {
        if ("0".equals(s)) {
            // The success dialog cannot be dismissed by tapping outside it, so the user has to
            // confirm, which deletes the photos and closes the screen.
            PublicTools.showWebTipDialog(HJAQ_Report_Activity.this, "提示",
                    "数据已成功提交！", new PublicTools.DialogAsk() {

                        @Override
                        public boolean confirm() {
                            clear();
                            // The calling screen receives result code 20 after a successful
                            // upload.
                            setResult(20);
                            finish();
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            return false;
                        }
                    }, R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
        } else {
            if (TextUtils.isEmpty(error))
                PublicTools.displayToast(HJAQ_Report_Activity.this,
                        "连接失败,可能为网络问题,请重试.");
            else {
                PublicTools.displayToast(HJAQ_Report_Activity.this, error);
            }
        }
    }

    /**
     * 清空数据,删除照片
     */
    private void clear() {
        try {
            // Deletes each photo file listed by the photo handler. Any exception stops the loop
            // and is only logged, so the remaining files stay on disk.
            for (PhotoItem item : caiJiHolder.getPhotoHandler().getAttList()) {
                PublicTools.delFile(item.getFilePath());
            }
        } catch (Exception e) {
            LogUtil.d("CaiJi_XunCha_CreateEvent.class", e.toString());
        }
    }

    /**
     * Enforces the photo group's required and maximum counts. Example with needCount 2 and
     * mostCount 4: at 1 photo a dialog asks for 1 more and its confirm opens the camera; at 3
     * photos the camera opens at once; at 4 photos the "enough photos" dialog is shown.
     */
    public void photo(View view) {
        // Nothing happens on a tap while the photo handler's list is null.
        if (caiJiHolder.getPhotoHandler().getAttList() != null) {
            int mostCount = 0, needCount = 0;
            try {
                // mostCount is parsed first, so if it fails needCount is never read and both stay
                // 0, so every tap falls through to the enough-photos dialog. If only needCount
                // fails, it stays 0 and the parsed mostCount is kept.
                mostCount = Integer.parseInt(caiJiHolder.getTable()
                        .getPhotoGroup().getMostCount());
                needCount = Integer.parseInt(caiJiHolder.getTable()
                        .getPhotoGroup().getNeedCount());
            } catch (NumberFormatException e1) {
                needCount = 0;
            }

            int curCount = caiJiHolder.getPhotoHandler().getAttList().size();
            if (curCount < needCount) {
                PublicTools.showWebDialog(HJAQ_Report_Activity.this, "提示",
                        "请拍摄必需的照片：已拍" + curCount + "张仍需要"
                                + (needCount - curCount) + "张", new PublicTools.DialogAsk() {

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
            } else if (curCount < mostCount) {
                getPhoto();
            } else {
                PublicTools
                        .showWebDialog(
                                HJAQ_Report_Activity.this,
                                "提示",
                                "已拍摄足够的照片，如继续请先删除相应照片，谢谢！",
                                false, R.drawable.dialog_ask);
            }
        }
    }

    /**
     * Creates both target directories if they are missing, fixes the file name for this capture,
     * and starts the camera with its output set to the temp directory. Any exception is caught and
     * ignored, so the camera then simply does not open.
     */
    private void getPhoto() {
        try {
            // The name comes from FileUtils.getFileName plus ".jpg". The same name is reused for
            // both the temp file and the final file.
            sImageName = String.format("%s%s", FileUtils.getFileName(), ".jpg");
            File dir = new File(ConstantValue.ABSOLUTEPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File imageTempFile = new File(ConstantValue.IMAGESPATH_TMP);
            if (!imageTempFile.exists()) {
                imageTempFile.mkdirs();
            }
            sFileFullPath = String.format("%s%s", ConstantValue.ABSOLUTEPATH,
                    sImageName);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(ConstantValue.IMAGESPATH_TMP,
                    sImageName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // set the image file name
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO);
        } catch (Exception ex) {
        }
    }

    public void autoFillTime(View view, int viewID) {
        // Assumes the view-map entry for viewID is a TextView.
        TextView timeEdit = (TextView) caiJiHolder.getConstant()
                .getViewMap().get(viewID);
        timeEdit.setText(TimeUtils.getNowTime());
        // Disables the field after filling it, so the current time cannot be edited by hand.
        timeEdit.setEnabled(false);
    }

    public void autoFillGrid(View view, int viewID) {
        try {
            // Runs only when the StaticValue flag equals "1"; otherwise the spinner is left
            // untouched.
            if ("1".equals(StaticValue.shifouwanggeyuan)) {
                new CommonAsyncTask<Integer, Void, List<String>>(this) {
                    public Integer viewID;

                    @Override
                    protected List<String> internalRun(Integer... integers) throws Exception {
                        // viewID is taken from the execute argument and kept in the task's field
                        // so onFinish can find the spinner on the UI thread.
                        viewID = integers[0];
                        // Remote query 10129, run with the current user number. Each row
                        // contributes the value of its grid column to the spinner list.
                        CommonQueryCursorModel result = CommonRepository.getInstance().getRemoteCursorByMDP(10129,
                                ClientKernel.getKernel().getUserNum(), null);
                        List<String> list = new ArrayList<>();
                        Cursor cursor = result.getCursor();
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String gridName = cursor.getString(cursor.getColumnIndex("网格"));
                                list.add(gridName);
                            }
                        } else {
                            // A missing or empty cursor gives an empty list.
                            list = new ArrayList<>();
                        }
                        return list;
                    }

                    @Override
                    protected void onError(String error) {

                    }

                    @Override
                    protected void onFinish(List<String> results) {
                        // Builds a new adapter on every run, replacing any earlier spinner
                        // contents. An empty list leaves the spinner with no choices.
                        Spinner spinner = (Spinner) caiJiHolder.getConstant().getViewMap().get(viewID);
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(HJAQ_Report_Activity.this, R.layout.spinner_item_style, results);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerAdapter);
                    }
                }.execute(viewID);
            }
        } catch (Exception e) {
            // Catches only exceptions thrown while creating the task, not failures inside it. It
            // shows a debug toast and leaves the screen.
            PublicTools.displayDebugToast(this, "取个人参数配置出错,请重试!");
            onBackPressed();
        }
    }

    public void getAddress(View view, int viewID) {
        // Remembers which field gets the address, refreshes the coordinates, and then starts the
        // address lookup in the background.
        addressGps = viewID;
        updateGPS();
        updateAddress();
    }

    /**
     * 刷新地址
     *
     * @param view
     * @param viewID
     */
    public void refreshAddGps(View view, int viewID) {

        // Opens the map picker instead of using the current fix. The chosen point comes back
        // through onActivityResult under TAGMAP.
        addressGps = viewID;
        tagMap(TAGMAP);
    }

    /**
     * Refreshes the fix first so the map opens at the current point. QueryX carries longitude and
     * QueryY carries latitude.
     */
    private void tagMap(int requestCode) {
        updateGPS();
        Intent intentMap = new Intent(this, Map_MarkPos_Activity.class);
        intentMap.putExtra("tagMap", true);
        intentMap.putExtra("QueryX", mdbLng);
        intentMap.putExtra("QueryY", mdbLat);
        String stitle = "确认地点";
        intentMap.putExtra("FormTitle", stitle);
        startActivityForResult(intentMap, requestCode);
    }

    /**
     * 刷新位置
     */
    private void updateGPS() {
        // Tries GPS first. If that read fails, the previous mdbLat/mdbLng remain and are still
        // checked against the bounds below.
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        if (PublicTools.getGPSInfo(cGPSInfo)) {
            if (cGPSInfo != null) {
                mdbLat = cGPSInfo.Latitude;
                mdbLng = cGPSInfo.Longitude;
            }
        }
        // GPS坐标无效或超出范围时改用基站定位
        if (mdbLat == 0 || mdbLng == 0 || mdbLat <= 22.44
                || mdbLat >= 22.9
                || mdbLng <= 113.63
                || mdbLng >= 114.63
                ) {
            BPowerCellItem cCellItem = new BPowerCellItem();
            // The cell lookup's return value is not checked; whatever it fills in is used.
            ClientKernel.getMobile().getCurrentCell(cCellItem);
            if (cCellItem != null) {
                mdbLat = cCellItem.Latitude;
                mdbLng = cCellItem.Longitude;
            }
        }
    }

    private void updateAddress() {
        // Resolves mdbLng/mdbLat to a text address in the background and writes it into the field
        // saved in addressGps. An empty result shows a location-failure toast instead.
        new CommonAsyncTask<Void, Integer, String>(HJAQ_Report_Activity.this, true) {

            @Override
            protected String internalRun(Void... voids) throws Exception {
                // Converts the stored coordinates with gcj2wgs before the lookup. Index 0 of the
                // result is passed as longitude and index 1 as latitude.
                double[] tempPos = GPSConvetor.gcj2wgs(mdbLng, mdbLat);
                String addStr = PublicTools.getBaiduAddressByLngLat(tempPos[0] + "", tempPos[1] + "");
                return addStr;
            }

            @Override
            protected void onError(String error) {
                PublicTools.displayToast(HJAQ_Report_Activity.this, error);
            }

            @Override
            protected void onFinish(String s) {
                if (TextUtils.isEmpty(s))
                    PublicTools.displayToast(HJAQ_Report_Activity.this,
                            "定位失败,请检查网络或GPS是否开启");
                else
                    ((EditText) caiJiHolder.getConstant()
                            .getViewMap().get(addressGps))
                            .setText(s);
            }
        }.execute();
    }

    /**
     * Posts lng/lat to whereis.ashx at the configured web service URL, but only after loading the
     * account params. If the params fail to load, a toast is shown and no request is made.
     */
    private void getLatLngGrid(String sLat, String sLng) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lng", sLng);
        params.put("lat", sLat);
        if (!AccountTools.getInstance().loadParams(this)) {
            PublicTools.displayToast(this, "params.json参数获取失败！");
        } else {
            Statictis_Query_Utils.queryDataFromUrl(AccountTools.getInstance().getOwnParams().getWebServiceURL() + "whereis.ashx", params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    gridParam = null;
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        gridParam = JSON.parseObject(response, GridParam.class);
                        List<String> results = new ArrayList<String>();
                        results.add(gridParam.getGRIDNAME());
                        // The grid spinner is looked up at the address field's id minus one, so
                        // the form must place it just before the address field.
                        Spinner spinner = (Spinner) caiJiHolder.getConstant().getViewMap().get(addressGps - 1);
                        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
                        // With no adapter yet, a single-item adapter is attached and the spinner
                        // is locked. Otherwise the existing adapter's items are replaced in place.
                        if (adapter == null) {
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(HJAQ_Report_Activity.this, R.layout.spinner_item_style, results);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(spinnerAdapter);
                            spinner.setEnabled(false);
                        } else {
                            adapter.clear();
                            adapter.addAll(results);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any failure here, such as bad JSON or a missing spinner or adapter of
                        // another type, resets gridParam and is only logged.
                        gridParam = null;
                        LogUtil.d(getClass().getSimpleName(), e.toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The map picker reports a chosen point with result code 20 and string extras "lat" and
        // "lng". These are parsed into the fields and then turned into an address.
        if (requestCode == TAGMAP && resultCode == 20) {
            try {
                // This early return also skips super.onActivityResult.
                if (data == null || data.getExtras() == null)
                    return;
                Bundle b = data.getExtras();
                // A missing or non-numeric extra throws, and the exception is caught and logged.
                // If only lng is bad, mdbLat has already been changed.
                mdbLat = Double.parseDouble(b.getString("lat"));
                mdbLng = Double.parseDouble(b.getString("lng"));
                updateAddress();
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), e.toString());
            }
        } else if (requestCode == PHOTO && resultCode == RESULT_OK) {
            caiJiHolder.getTable().getPhotoGroup();
            Bitmap bmp = null;
            // Takes the bitmap from one of three sources. With no intent it reads the temp file by
            // sImageName, scaled to the service image size; with a data URI it reads that file;
            // otherwise it uses the "data" thumbnail from the extras. The copy calls give a
            // mutable ARGB_8888 bitmap.
            if (data == null)
                bmp = PicUtils
                        .getBitmapFromFile(new File(ConstantValue.IMAGESPATH_TMP + sImageName),
                                StaticValue.getServiceImageWidth(),
                                StaticValue.getServiceImageHeight())
                        .copy(Bitmap.Config.ARGB_8888, true);
            else {
                Uri uriphoto = data.getData();
                if (uriphoto != null)
                    bmp = PicUtils
                            .getBitmapFromFile(new File(uriphoto.getPath()),
                                    StaticValue.getServiceImageWidth(),
                                    StaticValue.getServiceImageHeight())
                            .copy(Bitmap.Config.ARGB_8888, true);
                else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {// this is a small sized image
                        bmp = (Bitmap) extras.get("data");
                    }
                }
            }
            if (bmp == null) {
                ViewUtils.showToast(this, "拍照失败，请检查你的相机！");
                return;
            }

            try {
                // One timestamp serves both as the caption drawn onto the saved image and as the
                // photo item's time.
                SimpleDateFormat formatter1 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                //获取系统时间
                String sTime = formatter1.format(new Date());

                String sbmptxt = String.format("拍摄时间:%s", sTime);
                // Writes the captioned bitmap to sFileFullPath in the permanent directory, not the
                // temp one. A false return shows the camera-failure toast and adds no item.
                if (PicUtils.bitmap2fileNew(bmp, sFileFullPath, sbmptxt)) {

                    PhotoItem att = new PhotoItem();
                    att.setFilePath(sFileFullPath);
                    att.setPhotoName(sImageName);
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");

                    att.setTime(sTime);
                    List<PhotoItem> pItems = caiJiHolder
                            .getTable().getPhotoGroup().getpItems();
                    // Appends to the list that getSubmitStr encodes. The whole list is then handed
                    // to the photo handler with code 102 so its view can refresh.
                    pItems.add(att);
                    if (caiJiHolder.getPhotoHandler() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("attachList", (Serializable) pItems);

                        caiJiHolder.getPhotoHandler().handleResult(102, RESULT_OK, intent);
                    }

                } else {
                    ViewUtils.showToast(this, "拍照失败，请检查你的相机！");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached for every other request code too, so the base class still sees results this
        // activity does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
