/*
 * Shows one fixed-point patrol task and uploads the patrol result. The task arrives as "QueryData"
 * extras in "key!@!value" form. initData turns these into fields and display rows, and fills the
 * result spinner from a JSON string resource. For "管理对象" and "A类事件" tasks it also loads example
 * photos and extra rows from the server. Photos come either from C031_CaptureActivity, which
 * returns the whole PhotoGroup, or from the system camera, whose image is stamped with text and
 * coordinates before saving. Normal submit runs token checks and login, then
 * UploadDatasUtils.submitDatas. Abnormal submit goes through XunCha_AbortReport_Dialog. pGroup,
 * pItems and submitTime are shared state that submission reads.
 */
package welnonor.com.gktapp.pointxuncha;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.C031_CaptureActivity;
import welnonor.com.gktapp.caiji.C031_caiji_example;
import welnonor.com.gktapp.caiji.Constant;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.common.collection.bean.PhotoGroup;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.caiji.view.XunCha_AbortReport_Dialog;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;
import welnonor.com.gktapp.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定点巡查事件详情页
 */
public class CaiJi_XunCha_Event extends Activity implements View.OnClickListener {

    /**
     * Gallery row of taken photos. updatePhoto rebuilds it from pItems, and tapping it opens the
     * capture screen.
     */
    private LinearLayout mLinearLayout;

    /**
     * Photo group with its limits and items. onCreate hands pItems to it, and a result from the
     * capture screen replaces both pGroup and pItems, so they are always reassigned together.
     */
    private PhotoGroup pGroup = new PhotoGroup();
    private List<PhotoItem> pItems = new ArrayList<>();
    /**
     * Request code for C031_CaptureActivity. PHOTO below is the code for the system camera, and
     * the two values differ so onActivityResult can tell the results apart.
     */
    private final static int RETURNPHOTO = 1;
    private final static int PHOTO = 0x000002;
    /**
     * Filename prefix from pGroup.getPrefixFormat(). getPhoto sets it to "" when the group gives
     * null.
     */
    private String sPrefix = "";
    /**
     * Save folder for stamped photos, built in getPhoto as IMG_PATH plus the group's save path and
     * "/". It is null until getPhoto has run once, and the camera result handler writes into it.
     */
    private String ImagesPath;
    /**
     * Name of the one camera shot in progress. getPhoto sets it and onActivityResult reads it
     * back, so only one pending shot is tracked at a time.
     */
    private String m_sImageName = "";
    private final String IMG_PATH = PublicTools.PATH_BPOWER + "dir_img/";
    /**
     * The camera writes its raw image here through EXTRA_OUTPUT. The stamped copy then goes to
     * ImagesPath under the same name.
     */
    private final String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
    /**
     * ImagesPath plus m_sImageName, the stamped photo's full path. It is stored in the PhotoItem,
     * and getcommitData later reads it as bytes for upload.
     */
    private String m_sFullFileImageName = "";

    //image linear
    private LinearLayout image_linear;
    private LinearLayout linearlayout;
    private LinearLayout morelinear;
    private RelativeLayout detail_relative;

    // 巡查情况
    private Spinner qingkongSpinner;
    // 情况描述
    private EditText miaoshuEdit;
    //摄像头
    private Button cameraBtn;
    //正常提交按钮
    private Button commitBtn;
    //异常提交按钮
    private Button commit_exceptionBtn;

    /**
     * Raw extras, each entry "key!@!value", parsed once by initData.
     */
    private String[] queryData;

    /**
     * Examples actually placed in the thumbnail row by setImageLinear. This list, not exampleList,
     * is passed to the example viewer and the detail page.
     */
    private List<Example> imageList = new ArrayList<>();
    /**
     * Filled by getServiceData from the example-file cursor. It is also passed to the create-event
     * screen when the spinner asks for one.
     */
    private List<Example> exampleList = new ArrayList<>();
    /**
     * Spinner option sets, parsed lazily by getModelList.
     */
    private List<TypeInfoModel> typeModelList;
    //巡查地址
    private TextView xunchaAddress;

    /**
     * 流水号
     */
    private String laiyuanId = "";
    /**
     * liushuhao comes from "流水号". It is sent in every upload and in the create-event data.
     */
    private String liushuhao = "";
    /**
     * type is "任务来源" and decides whether server data is loaded; type_leibie is "巡查对象类型". Both
     * select the spinner options.
     */
    private String type = "";
    private String type_leibie = "";
    private String peopleName = "";
    private String xcAddress = "";
    /**
     * Filled on the first getSubmitTime call and kept after that, so every retry in this screen
     * sends the same completion time.
     */
    private String submitTime = "";

    // 街道、社区、网格
    private String street = "";
    private String shequ = "";
    /**
     * Street, community and grid come from the extras. They are not shown as normal rows, but they
     * feed getShowData and the extra rows from the server.
     */
    private String wangge = "";

    /* 异常上报详细信息定位 */
    private XunCha_AbortReport_Dialog mAbortReportDialog;
    /**
     * Request code for the map picker opened from the abort dialog. onActivityResult passes the
     * picked lat/lng back into that dialog.
     */
    private static final int XUNCHA_ABORTREPORT_TAGMAP = 632;

    // 目标经纬度
    private double mdbLat;
    /**
     * Target coordinates. They stay 0 when the extras lack them or give empty values, and
     * goMapActivity treats any non-positive value as missing.
     */
    private double mdbLng;

    /**
     * Created on first use inside getServiceData's background work.
     */
    private CommonAPI commonApi;

    /**
     * Binds views, wires the photo entry points and limits, then fills the page from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content layout and the title "定点巡查事件信息" in one helper call.
        PublicTools.setActivityLayout(this, R.layout.activity_eventdetail_ddxc, "定点巡查事件信息");
        image_linear = (LinearLayout) findViewById(R.id.image_linear);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        morelinear = (LinearLayout) findViewById(R.id.linearlayout2);
        detail_relative = (RelativeLayout) findViewById(R.id.detail_relative);
        qingkongSpinner = (Spinner) findViewById(R.id.xunchaqingkong_sp);
        miaoshuEdit = (EditText) findViewById(R.id.miaoshu_edit);
        xunchaAddress = (TextView) findViewById(R.id.xuncha_address);
        cameraBtn = (Button) findViewById(R.id.camera_btn);
        commit_exceptionBtn = (Button) findViewById(R.id.commit_exception_btn);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        cameraBtn.setOnClickListener(this);
        commit_exceptionBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        RelativeLayout myphotorl = (RelativeLayout) findViewById(R.id.myphotorl);
        mLinearLayout = (LinearLayout) findViewById(R.id.mygallery);
        HorizontalScrollView photo_horizon = (HorizontalScrollView) findViewById(R.id.photo_horizon);
        myphotorl.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);
        // Action value 1 is MotionEvent.ACTION_UP, so lifting a finger on the photo strip opens
        // the capture screen. Returning false leaves the event to the scroll view, so scrolling
        // still works.
        photo_horizon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 1){
                    goIntentCapture();
                }
                return false;
            }
        });


        // Limits are strings, read later with Integer.parseInt: at least 1 photo is needed and at
        // most 3 are allowed. The camera button and checkDatas both read them.
        pGroup.setpItems(pItems);
        pGroup.setNeedCount("1");
        pGroup.setMostCount("3");
        initData();
        // Runs after initData, so the search-mode hiding applies to views that are already filled.
        checkEnter();
    }

    /**
     * 根据参数做界面处理，例如搜索页进来的不需要显示拍照，提交等
     */
    private void checkEnter(){
        // Only the "enter" extra "CaiJi_XunCha_Search" changes anything. It hides the title, the
        // photo area, the input sections and the bottom buttons, leaving a read-only detail view.
        // Any other value or no extras keeps the full page.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            String enter = bundle.getString("enter");
            if ("CaiJi_XunCha_Search".equals(enter)){
                findViewById(R.id.title_tv).setVisibility(View.GONE);
                findViewById(R.id.photo_content).setVisibility(View.GONE);
                findViewById(R.id.relative1).setVisibility(View.GONE);
                findViewById(R.id.linearLayout1).setVisibility(View.GONE);
                findViewById(R.id.info_linearlayout).setVisibility(View.GONE);
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the string resource xuncha_detial_leibie as a JSON array of TypeInfoModel on first
     * use. An empty parsed list is parsed again on the next call.
     */
    private List<TypeInfoModel> getModelList() {
        if (typeModelList == null || typeModelList.size() == 0) {
            typeModelList = JSON.parseArray(getResources().getString(R.string.xuncha_detial_leibie),
                    TypeInfoModel.class);
        }
        return typeModelList;
    }

    /**
     * Sends the current group and its item list to the capture screen. The edited group comes back
     * in onActivityResult under RETURNPHOTO.
     */
    private void goIntentCapture() {
        Bundle b = new Bundle();

        Intent i = new Intent(CaiJi_XunCha_Event.this, C031_CaptureActivity.class);
        i.putExtra("pGroup", pGroup);
        i.putExtra("action", "定点巡查");
        i.putExtra("PhotoList", (Serializable) pGroup.getpItems());

        startActivityForResult(i, RETURNPHOTO);
    }

    /**
     * Splits each extra on "!@!". For example, "流水号!@!A1" gives key 流水号 and value A1, and an entry
     * with no separator gets value "".
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            queryData = bundle.getStringArray("QueryData");
        }
        List<View> lists = new ArrayList<>();
        if (queryData != null) {
            for (int i = 0; i < queryData.length; i++) {
                String[] temp = queryData[i].split("!@!");
                String key = temp[0];
                String value = "";
                if (temp.length > 1) {
                    value = temp[1];
                }

                // "_id" is matched ignoring case, the other keys exactly. These five keys are
                // stored in fields and get no display row.
                if ("_id".equalsIgnoreCase(temp[0])) {
                    laiyuanId = value;
                } else if ("流水号".equals(temp[0])) {
                    liushuhao = value;
                } else if ("街道".equals(temp[0])) {
                    street = value;
                } else if ("社区".equals(temp[0])) {
                    shequ = value;
                } else if ("网格".equals(temp[0])) {
                    wangge = value;
                } else {
                    // Every other key becomes a row. These four keys are also copied to fields,
                    // but only when a value part exists.
                    if ("任务来源".equals(temp[0]) && temp.length > 1) {
                        type = temp[1];
                    } else if ("巡查对象类型".equals(temp[0]) && temp.length > 1) {
                        type_leibie = temp[1];
                    } else if ("巡查员".equals(temp[0]) && temp.length > 1) {
                        peopleName = temp[1];
                    } else if ("巡查任务地址".equals(temp[0]) && temp.length > 1) {
                        xcAddress = temp[1];
                    } else if ("目标经度".equals(temp[0]) && temp.length > 1) {
                        if (!TextUtils.isEmpty(value)){
                            mdbLng = Double.parseDouble(value);
                        }
                        // 目标经纬度不显示
                        continue;
                    } else if ("目标纬度".equals(temp[0]) && temp.length > 1) {
                        if (!TextUtils.isEmpty(value)){
                            mdbLat = Double.parseDouble(value);
                        }
                        continue;
                    }
                    // A key containing "分割线" becomes a divider row whose text is the value (see
                    // getItemView).
                    lists.add(getItemView(key, value));
                }


            }
        }

        // The layout's own children are replaced only when at least one row was built. With no
        // rows the XML content stays.
        if (lists != null && lists.size() > 0) {
            linearlayout.removeAllViews();
            for (View view : lists) {
                linearlayout.addView(view);
            }
        }
        //设置巡查情况的类型
        checkSpinnerType();

        // Only these two task sources trigger the server load of examples and extra rows. Other
        // sources show extras only.
        if ("管理对象".equals(type) || "A类事件".equals(type)) {
            //2.获取范例照片，更多数据
            getServiceData();
        }
    }

    /**
     * 根据任务来源或巡查对象类型获取对应的typeInfo数据，默认使用正常和发现异常
     */
    private void checkSpinnerType() {
        //1.筛选数据
        boolean isType = false;
        List<String> typeList = new ArrayList<>();
        for (TypeInfoModel bean : getModelList()) {
            if (type.equals(bean.getKey()) || type_leibie.equals(bean.getKey())) {
                if (typeList != null && typeList.size() > 0) {
                    typeList.clear();
                }
                typeList.addAll(bean.getList());
                isType = true;
                break;
            }
        }
        //2.设置数据
        if (isType) {
            // When no model matched, the fallback options are "正常" and "发现异常", with no action
            // part.
            setTypeSpinner(typeList);
        } else {
            if (typeList != null && typeList.size() > 0) {
                typeList.clear();
            }
            typeList.add("正常");
            typeList.add("发现异常");
            setTypeSpinner(typeList);
        }
    }

    /**
     * 选择异常时，选择其中的子选项后的处理
     *
     * @param mlist
     */
    private void setTypeSpinner(List<String> mlist) {
        // Each option is "label!@!action", and only the label is shown. strList keeps mlist's
        // order, so a spinner position indexes straight back into mlist.
        List<String> strList = new ArrayList<>();
        for (String s : mlist) {
            strList.add(s.split("!@!")[0]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, strList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qingkongSpinner.setAdapter(adapter);
        qingkongSpinner.setGravity(Gravity.CENTER);
        qingkongSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Action "生成事件" opens the create-event screen with the task summary, its XML
                // layout name and the example photos. Android also reports the initial selection,
                // so a first option with this action opens the screen without a tap.
                String[] temp = mlist.get(position).trim().split("!@!");
                if (temp.length > 1 && "生成事件".equals(temp[1])) {
                    Intent intent = new Intent(CaiJi_XunCha_Event.this, CaiJi_XunCha_CreateEvent.class);
                    intent.putExtra("datas", getShowData());
                    intent.putExtra("xmlpath", "xuncha_addevent.xml");
                    intent.putExtra("examplePhoto", (Serializable) exampleList);
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds a key/value list for the create-event screen and serializes it with fastjson. Area is
     * "street/shequ", and coordinates become strings, e.g. an unset longitude gives "0.0".
     */
    public String getShowData() {
        //1.拼出source ，将放置在生成的事件
        List<CommonDetailsPageModel> mlist = new ArrayList<>();
        mlist.add(getDataBean("流水号", liushuhao));
        mlist.add(getDataBean("任务来源", type));
        mlist.add(getDataBean("巡查对象类型", type_leibie));
        mlist.add(getDataBean("区域", street + "/" + shequ));
        mlist.add(getDataBean("网格", wangge));
        mlist.add(getDataBean("经度", mdbLng + ""));
        mlist.add(getDataBean("纬度", mdbLat + ""));
        mlist.add(getDataBean("地址", xcAddress));
        mlist.add(getDataBean("巡查员", peopleName));
        return JSON.toJSONString(mlist);
    }

    private CommonDetailsPageModel getDataBean(String key, String value) {
        CommonDetailsPageModel bean = new CommonDetailsPageModel();
        bean.setKey(key);
        bean.setValue(value);
        return bean;
    }

    private void getServiceData() {
        // 流水号liushuh 来源 laiyuan id
        new CommonAsyncTask<String, Void, List<JSONObject>>(this) {

            @Override
            protected List<JSONObject> internalRun(String... strings) throws Exception {
                if (commonApi == null) {
                    commonApi = new CommonAPI(CaiJi_XunCha_Event.this);
                }
                List<JSONObject> data = new ArrayList<>();
                //获取服务的范例图片
                Cursor cursor = null;
                // "管理对象" tasks query by "LiuShuiHao=" plus the "_id" value, and "A类事件" tasks by
                // "instid=" with the same id. In each branch the first call gives JSON rows and
                // the second a cursor of example files.
                if ("管理对象".equals(type)) {
                    data = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), CaiJi_XunCha_Event.this, null, 0), 10160, "LiuShuiHao=" + laiyuanId);
                    cursor = commonApi.getFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), CaiJi_XunCha_Event.this, null, 0), 10164, "LiuShuiHao=" + laiyuanId);
                } else if ("A类事件".equals(type)) {
                    data = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), CaiJi_XunCha_Event.this, null, 0), 10158, "instid=" + laiyuanId);
                    cursor = commonApi.getFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), CaiJi_XunCha_Event.this, null, 0), 10159, "instid=" + laiyuanId);
                }
                // Each cursor row becomes one Example. "文件名" serves as both name and URL, and
                // "显示名" is the display name.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Example example = new Example();
                        StringBuffer url = new StringBuffer();
                        String fileName = cursor.getString(cursor.getColumnIndex("文件名"));
                        url.append(fileName);
                        example.setName(fileName);
                        example.setDisplayName(cursor.getString(cursor.getColumnIndex("显示名")));
                        example.setUrl(url.toString());
                        exampleList.add(example);
                    }
                }
                return data;
            }

            @Override
            protected void onError(String error) {

            }

            @Override
            protected void onFinish(List<JSONObject> jsonObjects) {
                setImageLinear();
                //设置更多内容
                addviewList(jsonObjects);
            }
        }.execute();
    }

    /**
     * 显示更多的数据
     */
    private void addviewList(final List<JSONObject> jsonObjects) {
        // The detail area is shown and cleared even when no rows came back, so stale rows never
        // remain.
        detail_relative.setVisibility(View.VISIBLE);
        morelinear.removeAllViews();
        if (jsonObjects != null && jsonObjects.size() > 0) {
            try {
                // The detail page receives only the first JSON row, plus the thumbnail examples.
                detail_relative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CaiJi_XunCha_Event.this, CaiJi_XunCha_EventDetail.class);
                        intent.putExtra("example", (Serializable) imageList);
                        intent.putExtra("data", jsonObjects.get(0).toString());
                        startActivity(intent);
                    }
                });
                // Each row adds four lines: street, community and grid (the same for every row)
                // and that row's "属性". Two rows give eight lines. A row without "属性" throws
                // JSONException, which ends the loop with later rows not added.
                for (JSONObject json : jsonObjects) {
                    morelinear.addView(getItemView("街道", street));
                    morelinear.addView(getItemView("社区", shequ));
                    morelinear.addView(getItemView("网格", wangge));
                    morelinear.addView(getItemView("属性", json.getString("属性")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置图片
     */
    private void setImageLinear() {
        // Thumbnails are 35x30 dp with 2 dp padding and a raw 10 px left margin, loaded by URL
        // through ImageLoader. Each shown example is also appended to imageList.
        image_linear.removeAllViews();
        int width = DensityUtil.dip2px(this, 35);
        int height = DensityUtil.dip2px(this, 30);
        for (int i = 0; i < exampleList.size(); i++) {
            Example example = exampleList.get(i);
            final ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.leftMargin = 10;
            iv.setLayoutParams(params);
            int padding = DensityUtil.dip2px(this, 2);
            iv.setPadding(padding, padding, padding, padding);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(example.getUrl(), iv);
            image_linear.addView(iv);
            imageList.add(example);
        }

        // The row becomes clickable only when it holds at least one example.
        if (imageList != null && imageList.size() > 0) {
            image_linear.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every clickable view: the thumbnail row, the gallery entry points, both submit
        // buttons and the camera button.
        switch (v.getId()) {
            case R.id.image_linear:
                Intent intent = new Intent(this, C031_caiji_example.class);
                intent.putExtra("example", (Serializable) imageList);
                startActivity(intent);
                break;
            case R.id.myphotorl:
            case R.id.mygallery:
                goIntentCapture();
                break;
            case R.id.commit_btn:
                //正常提交
                if (checkDatas(true)) {
                    PublicTools.showWebDialog(this, "询问", "确定提交数据?",
                            new PublicTools.DialogAsk() {
                                @Override
                                public boolean confirm() {
                                    doSubmitAgain();
                                    return true;
                                }

                                @Override
                                public boolean cancel() {
                                    return true;
                                }
                            }, R.drawable.dialog_tip);
                }
                break;
            case R.id.commit_exception_btn:
                /*异常提交*/
                if (checkDatas(false)) {
                    PublicTools.showWebDialog(CaiJi_XunCha_Event.this, "询问", "确定提交数据?",
                            new PublicTools.DialogAsk() {
                                @Override
                                public boolean confirm() {
                                    showAbortReportDialog();
                                    return true;
                                }

                                @Override
                                public boolean cancel() {
                                    return true;
                                }
                            }, R.drawable.dialog_tip);
                } else {
                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "请先收集好巡查信息后才可异常上报,谢谢！");
                }
                break;
            case R.id.camera_btn:
                if (pItems != null) {
                    // If mostCount fails to parse, it stays 0. Every later press then reports
                    // enough photos, because any collected count is at least 0. If only needCount
                    // fails, it stays 0 and the parsed mostCount is kept.
                    int mostCount = 0;
                    int needCount = 0;

                    try {
                        mostCount = Integer.parseInt(pGroup.getMostCount());
                        needCount = Integer.parseInt(pGroup.getNeedCount());
                    } catch (NumberFormatException e) {
                        needCount = 0;
                    }

                    // With need 1 and most 3: 0 photos shows "已拍0张仍需要1张" and offers the camera, 1
                    // or 2 photos open the camera directly, and 3 photos show the refusal dialog.
                    if (pGroup.getCollectedCount() < needCount) {
                        PublicTools.showWebDialog(this, "提示", "请拍摄必需的照片：已拍" + pGroup.getCollectedCount() + "张仍需要" + (needCount - pGroup.getCollectedCount()) + "张",
                                new PublicTools.DialogAsk() {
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
                    } else {
                        if (pGroup.getCollectedCount() >= mostCount) {
                            PublicTools.showWebDialog(this, "提示", "已拍摄足够的照片，如继续请先删除相应照片，谢谢！", false, R.drawable.dialog_ask);
                        } else {
                            getPhoto();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the abort dialog. Its confirm merges the dialog data with the normal patrol data into
     * one upload.
     */
    private void showAbortReportDialog() {
        mAbortReportDialog = new XunCha_AbortReport_Dialog(CaiJi_XunCha_Event.this, R.style.CustomProgressDialog,
                new XunCha_AbortReport_Dialog.DialogCallBack() {
                    @SuppressLint("SdCardPath")
                    @Override
                    public void confirm(String datas) {
                        // The dialog returns a JSON object string. The task serial number and the
                        // current user's number and name are added, then the object is wrapped in
                        // "[...]" to form a one-element array.
                        com.alibaba.fastjson.JSONObject abortJson = com.alibaba.fastjson.JSONObject.parseObject(datas);
                        abortJson.put("liushuihao", liushuhao);
                        abortJson.put("shenqingrenid", ClientKernel.getKernel().getUserNum());
                        abortJson.put("shenqingren", ClientKernel.getKernel().getUserName());
                        StringBuffer abortSB = new StringBuffer();
                        abortSB.append("[").append(abortJson.toString()).append("]");
                        String xunChadata = null;
                        String sErr = "填写的数据不允许为空";
                        try {
                            // A throw from getcommitData leaves xunChadata null and puts the
                            // exception text in sErr. Either way the toast below shows sErr and
                            // nothing is sent.
                            xunChadata = getcommitData();
                        } catch (Exception e) {
                            sErr = e.toString();
                        }

                        if (TextUtils.isEmpty(xunChadata)) {
                            PublicTools.displayLongToast(sErr);
                            return;
                        } else {
                            // Sends two JSON strings: the abort array first, the patrol data
                            // second.
                            final String[] result = {abortSB.toString(), xunChadata};
                            UploadDatasUtils.getInstance().reportXCAbort(CaiJi_XunCha_Event.this, result,
                                    new UploadDatasUtils.UploadCallBack() {
                                        @Override
                                        public void resultCallBack(String[] results) {
                                            // A null result means no connection. Code "2" means an
                                            // expired token: the user logs in again with the saved
                                            // params and the same two strings are resent. Any
                                            // other code goes to handleResult.
                                            if (results == null) {
                                                PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接失败,可能为网络问题,请重试.");
                                            } else if ("2".equals(results[0])) {
                                                //已经过期了,重新登录,成功后继续上传
                                                Params own = AccountTools.getInstance().getOwnParams();
                                                AccountTools.getInstance().loginForToken(CaiJi_XunCha_Event.this,
                                                        own.getWebServiceUser(),
                                                        own.getWebServicePassword(),
                                                        new AccountTools.AccountCallBack() {
                                                            @Override
                                                            public void loginCallBack(String[] resultArr) {
                                                                if (resultArr == null) {
                                                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接超时,后台登录失败,请重新登录.");
                                                                } else if ("0".equals(resultArr[0])) {
                                                                    //登录成功
                                                                    //登录成功后,继续上传
                                                                    UploadDatasUtils.getInstance().reportXCAbort(CaiJi_XunCha_Event.this, result,
                                                                            new UploadDatasUtils.UploadCallBack() {
                                                                                @Override
                                                                                public void resultCallBack(String[] resultArr) {
                                                                                    if (resultArr == null) {
                                                                                        PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接失败,可能为网络问题,请重试.");
                                                                                    } else {
                                                                                        String error = null;
                                                                                        try {
                                                                                            // The error text is taken from index 2, falling back
                                                                                            // to index 1. For a one-element result both reads
                                                                                            // fail and error stays null, so handleResult shows
                                                                                            // the generic network message.
                                                                                            error = resultArr[2];
                                                                                        } catch (Exception e) {
                                                                                            try {
                                                                                                error = resultArr[1];
                                                                                            } catch (Exception e1) {
                                                                                                LogUtil.d("上传数据:", e1.toString());
                                                                                            }
                                                                                        }
                                                                                        handleResult(resultArr[0], "", error);
                                                                                    }
                                                                                }
                                                                            });

                                                                } else if ("1".equals(resultArr[0])) {
                                                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,参数错误.");
                                                                } else if ("2".equals(resultArr[0])) {
                                                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,服务验证失败");
                                                                } else if ("3".equals(resultArr[0])) {
                                                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,其它错误.");
                                                                } else if ("4".equals(resultArr[0])) {
                                                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,接口内部异常.");
                                                                }
                                                            }
                                                        }, true);
                                            } else {
                                                String error = null;
                                                try {
                                                    error = results[2];
                                                } catch (Exception e) {
                                                    try {
                                                        error = results[1];
                                                    } catch (Exception e1) {
                                                        LogUtil.d("上传数据:", e1.toString());
                                                    }
                                                }
                                                handleResult(results[0], "", error);
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void tagMap() {
                        CaiJi_XunCha_Event.this.tagMap(XUNCHA_ABORTREPORT_TAGMAP);
                    }
                });
        // The dialog starts at the task's target coordinates. Its map button calls tagMap, and the
        // picked point comes back through onActivityResult.
        mAbortReportDialog.setLatLng(mdbLat, mdbLng);
        mAbortReportDialog.show();
    }


    /**
     * Picks a start point for the map picker and opens it. The result returns with requestCode.
     */
    private void tagMap(int requestCode) {
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        double dblLat = 0.0;
        double dblLng = 0.0;

        // 先取gps
        if (PublicTools.getGPSInfo(cGPSInfo) && cGPSInfo != null) {
            dblLat = cGPSInfo.Latitude;
            dblLng = cGPSInfo.Longitude;
        }

        // 如果不在可能的范围，则直接取基站位置
        if (dblLat == 0 || dblLng == 0 || (!(dblLat > 22.44 && dblLat < 22.9 && dblLng > 113.63 && dblLng < 114.63))) {
            BPowerCellItem cCellItem = new BPowerCellItem();
            ClientKernel.getMobile().getCurrentCell(cCellItem);
            if(cCellItem != null){
                dblLat = cCellItem.Latitude;
                dblLng = cCellItem.Longitude;
            }
        }

        // 转到地图
        Intent intentMap = new Intent(CaiJi_XunCha_Event.this, Map_MarkPos_Activity.class);

        // The picker takes longitude as QueryX and latitude as QueryY.
        intentMap.putExtra("tagMap", true);
        intentMap.putExtra("QueryX", dblLng);
        intentMap.putExtra("QueryY", dblLat);
        String stitle = "确认地点";
        intentMap.putExtra("FormTitle", stitle);
        startActivityForResult(intentMap, requestCode);
    }
    /**
     * Normal upload entry point, and the retry path from handleResult. It rebuilds the data each
     * time, and getSubmitTime keeps the time unchanged between tries.
     */
    private void doSubmitAgain(){
        String sData = null;
        try {
            sData = getcommitData();
        } catch (Exception e) {
            PublicTools.displayDebugToast(CaiJi_XunCha_Event.this, e.toString());
            e.printStackTrace();
        }
        if ("".equals(sData)) {
            PublicTools.displayLongToast("填写的数据不允许为空");
            return;
        }
        // With no network only the settings dialog shows. Token checks and login need a network.
        if(!NetUtil.checkNetWork(this)){
            NetUtil.showNetSettingDialog(this);
        }else{
            //有网络才判断token和登录
            if(TextUtils.isEmpty(PublicTools.WSERVICETOKEN)){
                //没有token登录
                final String finalSData = sData;
                if(!AccountTools.getInstance().loadParams(this)){
                    PublicTools.displayToast(CaiJi_XunCha_Event.this,"params.json参数获取失败！");
                }else{
                    //使用loadParams去登录
                    loginForTokenAndSubmit(finalSData);
                }
            }else{
                //有token校验token
                final String finalSData = sData;
                AccountTools.getInstance().isValidateToken(this, PublicTools.WSERVICETOKEN,
                        new ResultCallBack1() {
                            @Override
                            public void resultSuccess(String[] result) {
                                //1.当正常使用token读取到数据
                                //2.直接提交
                                UploadDatasUtils.getInstance().submitDatas(CaiJi_XunCha_Event.this,
                                        finalSData, "定点巡查", new UploadDatasUtils.UploadCallBack() {
                                            @Override
                                            public void resultCallBack(String[] resultArr) {
                                                if (resultArr == null) {
                                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接超时,后台登录失败,请重新登录.");
                                                } else {
                                                    // resultArr[1] goes to handleResult as the event id.
                                                    // A one-element result makes that read throw, and
                                                    // the outer catch calls handleResult(code, "", "").
                                                    // For example, ["0"] still reaches the success
                                                    // dialog.
                                                    String resultCode = resultArr[0];
                                                    try {
                                                        String error = "";
                                                        try {
                                                            error = resultArr[2];
                                                        } catch (Exception e) {
                                                            try {
                                                                error = resultArr[1];
                                                            } catch (Exception e1) {
                                                                LogUtil.d("上传数据:", e1.toString());
                                                            }
                                                        }
                                                        handleResult(resultCode, resultArr[1], error);
                                                    } catch (Exception e) {
                                                        handleResult(resultCode, "", "");
                                                    }
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void resultFail(String[] result) {
                                //当token过期时，使用loadParams去登录
                                if(!AccountTools.getInstance().loadParams(CaiJi_XunCha_Event.this)){
                                    PublicTools.displayToast(CaiJi_XunCha_Event.this,"params.json参数获取失败！");
                                }else{
                                    loginForTokenAndSubmit(finalSData);
                                }
                            }

                            @Override
                                public void onError(String exception) {

                            }
                        });
            }
        }
    }

    /**
     * Requires params already loaded by AccountTools.loadParams. Both callers check that first.
     */
    private void loginForTokenAndSubmit(final String finalSData) {
        Params own = AccountTools.getInstance().getOwnParams();
        AccountTools.getInstance().loginForToken(this,
                own.getWebServiceUser(),
                own.getWebServicePassword(),
                new AccountTools.AccountCallBack() {
                    @Override
                    public void loginCallBack(String[] resultArr) {
                        // Login codes: null means timeout, "0" submits the data, and "1" to "4"
                        // each show their own message. Other codes do nothing.
                        if (resultArr == null) {
                            PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接超时,后台登录失败,请重新登录.");
                        } else if ("0".equals(resultArr[0])) {
                            //token获取成功，提交数据
                            UploadDatasUtils.getInstance().submitDatas(CaiJi_XunCha_Event.this,
                                    finalSData, "定点巡查", new UploadDatasUtils.UploadCallBack() {
                                        @Override
                                        public void resultCallBack(String[] resultArr) {
                                            if (resultArr == null) {
                                                PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接超时,后台登录失败,请重新登录.");
                                            } else {
                                                String resultCode = resultArr[0];
                                                try {
                                                    String error = "";
                                                    try {
                                                        error = resultArr[2];
                                                    } catch (Exception e) {
                                                        try {
                                                            error = resultArr[1];
                                                        } catch (Exception e1) {
                                                            LogUtil.d("上传数据:", e1.toString());
                                                        }
                                                    }
                                                    handleResult(resultCode, resultArr[1], error);
                                                } catch (Exception e) {
                                                    handleResult(resultCode, "", "");
                                                }
                                            }
                                        }
                                    });

                        } else if ("1".equals(resultArr[0])) {
                            PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,参数错误.");
                        } else if ("2".equals(resultArr[0])) {
                            PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,服务验证失败");
                        } else if ("3".equals(resultArr[0])) {
                            PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,其它错误.");
                        } else if ("4".equals(resultArr[0])) {
                            PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,接口内部异常.");
                        }
                    }
                }, true);
    }

    /**
     * Deletes each photo file of the group after a successful upload. The first exception stops
     * the loop and is only logged.
     */
    private void clear() {
        try {
            for (PhotoItem item : pGroup.getpItems()) {
                PublicTools.delFile(item.getFullName());
            }
        } catch (Exception e) {
            LogUtil.d("C031_caijiMain", e.toString());
        }
    }

    /**
     * s is the server result code. "0" ends the screen, "2" re-logs in and retries, and anything
     * else shows error or a network message. eventid is not read here.
     */
    private void handleResult(String s, String eventid, String error) {
        if ("0".equals(s)) {
            // The success dialog cannot be dismissed by an outside tap. Its confirm deletes the
            // photos, sets result code 20 for the caller and finishes the screen.
            PublicTools.showWebTipDialog(CaiJi_XunCha_Event.this, "提示", "数据已成功提交！",
                    new PublicTools.DialogAsk() {
                        @Override
                        public boolean confirm() {
                            clear();
                            setResult(20);
                            finish(); //返回到前一页
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            return false;
                        }
                    }, R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
            return;
        } else if ("2".equals(s)) {
            // 已经过期了,重新登录,成功后继续上传
            if(!AccountTools.getInstance().loadParams(CaiJi_XunCha_Event.this)){
                PublicTools.displayToast(CaiJi_XunCha_Event.this,"params.json参数获取失败！");
            }else{
                Params own = AccountTools.getInstance().getOwnParams();
                AccountTools.getInstance().loginForToken( CaiJi_XunCha_Event.this,
                        own.getWebServiceUser(),
                        own.getWebServicePassword(),
                        new AccountTools.AccountCallBack() {
                            @Override
                            public void loginCallBack(String[] resultArr) {
                                if (resultArr == null) {
                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接超时,后台登录失败,请重新登录.");
                                } else if ("0".equals(resultArr[0])) {
                                    //登录成功
                                    //登录成功后，再执行依次提交
                                    doSubmitAgain();
                                } else if ("1".equals(resultArr[0])) {
                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,参数错误.");
                                } else if ("2".equals(resultArr[0])) {
                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,服务验证失败");
                                } else if ("3".equals(resultArr[0])) {
                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,其它错误.");
                                } else if ("4".equals(resultArr[0])) {
                                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "登录,接口内部异常.");
                                }
                            }
                        }, true);
            }
        } else {
            if (TextUtils.isEmpty(error)) {
                PublicTools.displayToast(CaiJi_XunCha_Event.this, "连接失败,可能为网络问题,请重试.");
            } else {
                PublicTools.displayToast(CaiJi_XunCha_Event.this, error);
            }
            return;
        }
    }

    /**
     * Returns the trimmed selected label, or "" when the spinner is null or has no selection (the
     * null item throws and is caught).
     */
    private String getSpinnerText(Spinner sp) {
        try {
            return (sp == null) ? "" : (sp.getSelectedItem().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return "";
            } catch (Exception e1) {
                e1.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Builds [{"dingdianxuncha": {...}, "att": [...]}] as a string. The outer array always has
     * exactly one element.
     */
    private String getcommitData() {
        com.alibaba.fastjson.JSONArray resultArr = new com.alibaba.fastjson.JSONArray();
        // 1.定点巡查
        com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
        jsonObj.put("xunchajieguo", getSpinnerText(qingkongSpinner));
        jsonObj.put("xunchaqingkuang", miaoshuEdit.getText().toString().trim());
        jsonObj.put("liushuihao", liushuhao);
        jsonObj.put("uid", ClientKernel.getKernel().getUserNum());
        jsonObj.put("wanchengshijian", getSubmitTime());
        jsonObj.put("wanchengzhuangtai", "已完成");
        // Check-in coordinates come from the first photo when both its values are positive, or
        // else from current GPS. With neither, the two keys are left out.
        if ((pItems != null) && (pItems.size() > 0) && (pItems.get(0).Lng > 0) && (pItems.get(0).Lat > 0)) {
            jsonObj.put("qiandaojingdu", pItems.get(0).Lng);
            jsonObj.put("qiandaoweidu", pItems.get(0).Lat);
        } else {
            // 签到经纬度
            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
            if (PublicTools.getGPSInfo(cGPSInfo)) {
                jsonObj.put("qiandaojingdu", cGPSInfo.Longitude);
                jsonObj.put("qiandaoweidu", cGPSInfo.Latitude);
            }
        }

        com.alibaba.fastjson.JSONObject resultJson = new com.alibaba.fastjson.JSONObject();
        resultJson.put("dingdianxuncha", jsonObj);

        // 照片附件
        com.alibaba.fastjson.JSONArray jsonArr = new com.alibaba.fastjson.JSONArray();

        // Every photo file is read whole into memory and Base64-encoded, with kind 1. Request size
        // grows with photo count and size.
        for (PhotoItem item : pGroup.getpItems()) {
            com.alibaba.fastjson.JSONObject fileJson = new com.alibaba.fastjson.JSONObject();
            fileJson.put("filename", item.getFileName());
            fileJson.put("kind", 1);
            String bmStr = Base64Encoder.encode(FileUtil.getBytes(item.getFullName()));
            fileJson.put("byte", bmStr);
            jsonArr.add(fileJson);
        }

        resultJson.put("att", jsonArr);
        resultArr.add(resultJson);

        return resultArr.toString();
    }

    /**
     * Validates before upload. isCheckPhoto selects normal mode, which checks photos and shows
     * toasts; abnormal mode skips the photo check and stays silent.
     */
    private boolean checkDatas(boolean isCheckPhoto) {
        if ((isCheckPhoto) && (pItems != null)) {
            int needCount = 0;

            try {
                // An unparseable needCount stays 0, so the photo check then always passes.
                needCount = Integer.parseInt(pGroup.getNeedCount());
            } catch (NumberFormatException e) {
            }

            if (pGroup.getCollectedCount() < needCount) {
                PublicTools.showWebDialog(this, "提示", "请拍摄必需的照片：已拍" + pGroup.getCollectedCount() + "张仍需要" + (needCount - pGroup.getCollectedCount()) + "张",
                        new PublicTools.DialogAsk() {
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
                return false;
            }
        }

        String miaoshu = miaoshuEdit.getText().toString().trim();
        if (TextUtils.isEmpty(miaoshu)) {
            if (isCheckPhoto) {
                PublicTools.displayToast(this, "请输入情况描述");
            }
            return false;
        }

        return true;
    }

    /**
     * Fixes the completion time at the first call, so retries and re-logins all send the same
     * value.
     */
    public String getSubmitTime() {
        if (TextUtils.isEmpty(submitTime)) {
            submitTime = TimeUtils.getNowTime();
        }
        return submitTime;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle b;
        // The capture screen returns a whole new group, which replaces local state. pItems is
        // re-read from it so both stay paired.
        if (requestCode == RETURNPHOTO && data != null) {
            pGroup = (PhotoGroup) data.getSerializableExtra("pGroup");
            pItems = pGroup.getpItems();
            updatePhoto();
        } else if (requestCode == PHOTO) {
            // Bitmap source order: the file behind a returned Uri scaled to the service size, else
            // the "data" extra, else the tmp file the camera wrote through EXTRA_OUTPUT.
            try {
                Bitmap mImageBitmap = null;
                if (data != null) {
                    Uri uriphoto = data.getData(); // 图片uri,file://类型
                    if (uriphoto != null) {
                        mImageBitmap = PublicTools.getBitmapFromFile(new File(uriphoto.getPath()),
                                StaticValue.getServiceImageWidth(),
                                StaticValue.getServiceImageHeight());
                    } else {
                        b = data.getExtras();
                        if (b != null)
                            mImageBitmap = (Bitmap) b.get("data");
                    }
                }

                if (mImageBitmap == null) {
                    mImageBitmap = PublicTools.getBitmapFromFile(new File(ImagesPath_tmp + m_sImageName),
                            StaticValue.getServiceImageWidth(),
                            StaticValue.getServiceImageHeight());
                }

                if (mImageBitmap == null) {
                    PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                    return;
                }

                FileOutputStream outputStream = null;
                try {
                    // The stamped copy goes to the save folder under the same file name. If the
                    // file cannot be opened, the result is dropped with no message.
                    outputStream = new FileOutputStream(new File(ImagesPath, m_sImageName));
                } catch (FileNotFoundException e) {
                }

                if (outputStream == null) {
                    return;
                }

                // Three red lines are stamped at baselines 40, 80 and 120: the label "管控通", the
                // capture time, and longitude/latitude to 4 decimals. Without GPS the coordinates
                // are blank.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sTime = formatter.format(new java.util.Date());

                String sbmptxt0 = "管控通";
                setTextToBmp(mImageBitmap, sbmptxt0, 40);
                String sbmptxt = String.format("拍摄时间:%s", sTime);
                setTextToBmp(mImageBitmap, sbmptxt, 80);
                String sLat = "";
                String sLng = "";
                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                if (PublicTools.getGPSInfo(cGPSInfo)) {
                    sLat = String.valueOf(String.format("%.4f", cGPSInfo.Latitude));
                    sLng = String.valueOf(String.format("%.4f", cGPSInfo.Longitude));
                }
                String sbmptxt2 = String.format("经度:%s  纬度:%s", sLng, sLat);
                setTextToBmp(mImageBitmap, sbmptxt2, 120);

                // JPEG quality 80. The photo is recorded only if compression succeeds and the
                // saved file exists.
                if (!mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
                    return;
                }

                if (!SysUtils.FileExists(m_sFullFileImageName)) {
                    return;
                }

                File f = new File(m_sFullFileImageName);

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Size in bytes taken from the input stream. The printout shows it in MB.
                double size = 0;
                try {
                    size = fis.available();
                    System.out.println("the size is " + size / 1024.0 / 1024.0 + "");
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

                // Camera shots raise the collected count by one each. The capture-screen path
                // instead replaces the whole group with its own count.
                pItems.add(pItem);
                pGroup.setpItems(pItems);
                int tempCount = pGroup.getCollectedCount();
                tempCount++;
                pGroup.setCollectedCount(tempCount);
                updatePhoto();
                int needCount = 0;
                if (pItems != null) {
                    try {
                        needCount = Integer.parseInt(pGroup.getNeedCount());
                    } catch (NumberFormatException e) {
                    }
                    // After saving, the prompt repeats while still under needCount. With need 1,
                    // the first saved shot makes the count 1 and no prompt appears.
                    if (pGroup.getCollectedCount() < needCount) {
                        PublicTools.showWebDialog(this, "提示", "请拍摄必需的照片：已拍" + pGroup.getCollectedCount() + "张仍需要" + (needCount - pGroup.getCollectedCount()) + "张",
                                new PublicTools.DialogAsk() {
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
            } catch (Exception e) {
                LogUtil.d(this.getClass().getSimpleName(), e.toString());
                PublicTools.displayToast(this, "拍照失败！请重试");
            }
        } else if (requestCode == XUNCHA_ABORTREPORT_TAGMAP) {
            // The map picker returns "lat" and "lng" as strings. They are parsed and pushed into
            // the open abort dialog, and a parse failure is only logged.
            try {
                if (data == null) {
                    return;
                }
                if (data.getExtras() != null) {
                    b = data.getExtras();
                    String sLat = b.getString("lat");
                    String sLng = b.getString("lng");
                    mAbortReportDialog.setLatLng(Double.parseDouble(sLat), Double.parseDouble(sLng));
                    PublicTools.displayToast(CaiJi_XunCha_Event.this, "定位成功！");
                }
            } catch (NumberFormatException e) {
                LogUtil.d(this.getClass().getSimpleName(), e.toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws txt in red bold 20 px type at x 20 with baseline ntop directly onto bmp. Null input
     * does nothing.
     */
    private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
        if ((bmp == null) || (txt == null)) {
            return;
        }
        Canvas canvasTemp = new Canvas(bmp);
        canvasTemp.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        String familyName = "宋体";
        Typeface font = Typeface.create(familyName, Typeface.BOLD);
        p.setColor(Color.RED);
        p.setTypeface(font);
        p.setTextSize(20);
        canvasTemp.drawBitmap(bmp, 0, 0, p);
        canvasTemp.drawText(txt, 20, ntop, p);
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);
        canvasTemp.restore();
    }

    /**
     * Prepares a camera shot. The result comes back under PHOTO and is stamped in
     * onActivityResult.
     */
    @SuppressLint({"SimpleDateFormat", "SdCardPath"})
    private void getPhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 生成存储文件夹,图片名字
            sPrefix = pGroup.getPrefixFormat();
            if (sPrefix == null) {
                sPrefix = "";
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String sDate = format.format(new Date());
            // The name is prefix, "_", a 14-digit second-resolution timestamp and ".jpg". With an
            // empty prefix the name starts with "_".
            m_sImageName = String.format("%s_%s%s", sPrefix, sDate, ".jpg");
            String sPath = IMG_PATH;
            File out = new File(sPath);
            if (!out.exists()) {
                out.mkdirs();
            }

            if (pGroup != null) {
                // The save folder is IMG_PATH plus the group's save path plus "/". Folders are
                // created before the camera starts, because it needs a writable target.
                ImagesPath = String.format("%s%s/", sPath, pGroup.getSavepath());
            }

            File out_temp = new File(ImagesPath_tmp);
            if (!out_temp.exists()) {
                out_temp.mkdirs();
            }

            File out_save = new File(ImagesPath);
            if (!out_save.exists()) {
                out_save.mkdirs();
            }

            // The camera writes to tmp, and the stamped copy later lands at this full path.
            m_sFullFileImageName = String.format("%s%s", ImagesPath, m_sImageName);
            // 照片先存储在 tmp目录，然后添加汉字水印存储save目录
            Uri uri = Uri.fromFile(new File(ImagesPath_tmp, m_sImageName));
            // 指定输出图片的uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // 影像质量，1 为高质量
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO);
        } catch (Exception e) {
        }
    }

    /**
     * Divider row: the text on a grey background with 10 dp left padding and 5 dp elsewhere.
     */
    private View getLineView(String text) {
        TextView tv = new TextView(this);
        tv.setTextSize(16);
        int pad = DensityUtil.dip2px(this, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        tv.setBackgroundColor(getResources().getColor(R.color.divider_grey));
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.black));
        tv.setPadding(DensityUtil.dip2px(this, 10), pad, pad, pad);
        return tv;
    }

    /**
     * 根据key value 返回item的view对象
     *
     * @param key
     * @param value
     * @return
     */
    private View getItemView(String key, String value) {
        // Keys containing "分割线" make a divider; other keys inflate a title/value row.
        View view;
        if (key.contains("分割线")) {
            view = getLineView(value);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.activity_eventdetail_item, null);
            TextView tv = (TextView) view.findViewById(R.id.title);
            TextView text = (TextView) view.findViewById(R.id.text);
            tv.setText(key);
            text.setText(value);
            // A non-empty task address shows a map icon that opens the target point.
            if ("巡查任务地址".equals(key) && !TextUtils.isEmpty(value)) {
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                icon.setVisibility(View.VISIBLE);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goMapActivity();
                    }
                });
            }

        }
        return view;
    }

    /**
     * Opens the map only when both target values are positive. Unset coordinates stay 0 and show a
     * toast instead.
     */
    private void goMapActivity() {
        if (mdbLng > 0 && mdbLat > 0) {
            Intent intent = new Intent();
            intent.putExtra("lng", mdbLng);
            intent.putExtra("lat", mdbLat);
            intent.setClass(this, Map_Show_Activity.class);
            startActivity(intent);
        } else {
            PublicTools.displayToast(this, "无法获取对应gps地址...");
        }
    }

    /*
     * 拍摄完成，将已经存在照片显示到界面
     */
    private void updatePhoto() {

        // Rebuilds the gallery from pItems and skips items whose file no longer exists.
        mLinearLayout.removeAllViews();

        if ((pItems != null) && (pItems.size() > 0)) {
            for (int i = 0; i < pItems.size(); i++) {
                String url = pItems.get(i).getFullName();
                File photoFile = new File(url);

                if (photoFile.exists()) {
                    mLinearLayout.addView(Constant.getImageView(this, photoFile.getAbsolutePath()));
                }
            }
            // The first photo's coordinates are converted with gcj2wgs and reverse-geocoded on a
            // new thread, since a network call must not run on the main thread. The handler then
            // shows the address.
            final double[] tempPos = GPSConvetor.gcj2wgs(pItems.get(0).Lng, pItems.get(0).Lat);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String value = "";
                    try {
                        value = PublicTools.getBaiduAddressByLngLat(tempPos[0] + "", tempPos[1] + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.obj = value;
                    handler.sendMessage(message);

                }
            }).start();
        } else {
            // With no photos the address text is cleared.
            xunchaAddress.setText("");
        }
    }

    /**
     * Created on the main thread during field setup, so handleMessage runs there and may touch
     * views. A failed lookup posts "" and clears the text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            xunchaAddress.setText(msg.obj + "");
            super.handleMessage(msg);
        }
    };
}
