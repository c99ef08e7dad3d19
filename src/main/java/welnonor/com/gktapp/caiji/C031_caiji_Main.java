/*
 * Builds a configurable field-collection form from an XML definition, lets the user fill it, and
 * then either keeps it as a local JSON draft or submits it as a JSON flow-instance payload. The
 * form sections are photos, GPS points, basic fields, example attachments and action buttons.
 * Startup is asynchronous: ini reads the launching URI and extras, and remoteCall_xml starts a
 * GetParamOrSubmitExecutor whose results come back through onREUser as message codes handled by
 * handleGui. Only the GETXML reply triggers iniDatas and iniView, which parse the cached file into
 * a CollectionTable and build the widgets. Widgets are registered in Constant's view cache,
 * numbered from 1 in basic-item order, and public (Integer, String) methods are looked up by name
 * through reflection to fill them. Buttons carry a call-type tag that onClick dispatches; the
 * submit path runs checkDatas, doSubmit, doSubmitAgain and handleResult in that order.
 */
package welnonor.com.gktapp.caiji;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.BPUpdateReceiver;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zhy.http.okhttp.callback.StringCallback;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.common.collection.bean.BasicGroup;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.BtnGroup;
import welnonor.com.gktapp.common.collection.bean.BtnItem;
import welnonor.com.gktapp.common.collection.bean.CollectionTable;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.common.collection.bean.ExampleGroup;
import welnonor.com.gktapp.caiji.bean.FlowInst;
import welnonor.com.gktapp.common.collection.bean.GpsGroup;
import welnonor.com.gktapp.common.collection.bean.GpsItem;
import welnonor.com.gktapp.caiji.bean.GridParam;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.common.collection.bean.PhotoGroup;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.caiji.view.XunCha_AbortReport_Dialog;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.common.utils.SharePrefUtil;
import welnonor.com.gktapp.common.utils.SpannableUtils;
import welnonor.com.gktapp.common.utils.Statictis_Query_Utils;
import welnonor.com.gktapp.common.utils.SystemUtils;
import welnonor.com.gktapp.customui.ListViewForScrollView;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.CPResourceUtil;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.ExDialog;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.ReflectUtils;
import welnonor.com.gktapp.lib.WebServiceUtils;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;
import welnonor.com.gktapp.statistics.activity.Case_QueryList_Activity;
import welnonor.com.gktapp.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;

/**
 * The activity is also the click listener for every configured button, so onClick tells buttons
 * apart by their caiji_btn_method tag rather than by view id. The public methods with an (Integer
 * viewId, String params) signature are reached by reflection, either from the autofill callback in
 * updateUi or from an "onclick" button. Renaming or changing the parameters of such a method
 * silently breaks that lookup.
 */
public class C031_caiji_Main extends BPowerRPCActivity implements View.OnClickListener {
    private static final String TAG = "C031_caiji_Main";
    /**
     * BTNDRAWABLESIZE is the dp size of the left icon drawn into a button label, and TEXTSIZE is
     * the text size applied to every generated button.
     */
    private static final int BTNDRAWABLESIZE = 15;
    private static final int TEXTSIZE = 16;
    /**
     * These are request codes for startActivityForResult, and onActivityResult branches on them.
     * GETXML, GETFUJIAN, GHZHENGGAI and GETRULENUM also act as executor call ids and handleGui
     * message codes. The executor sends callId + 100 and onREUser subtracts 100 again, so these
     * values must stay distinct from each other and from 0, 1 and 4.
     */
    private static final int PHOTO = 604;
    private static final int IMPORT = 605;
    private static final int RETURNPHOTO = 603;
    private static final int STORAGELIST = 606;
    private static final int GETXML = 607;
    private static final int GETFUJIAN = 608;
    private static final int ID_DOWNLOAD = 609;
    private static final int TAGMAP = 610;
    private static final int GETRULENUM = 611;
    private static final int GHZHENGGAI = 612;
    private static final int GETJSONPARAMS = 614;
    private static final int REQUEST_CODE_SCAN = 620;
    private static final int UPDATE_INFO = 621;
    /**
     * btn_group is the bottom button row and lyt is the vertical list shown in the overflow popup.
     * lyt is reused and cleared when iniButton runs again.
     */
    private LinearLayout btn_group;
    private LinearLayout lyt;
    private DisplayImageOptions options;
    /**
     * eventCode holds the item number taken from the part after "!@!" in a business catalogue
     * entry. refreshthird, refresecjson and thirdLevelAutoFill set it, and it is sent as eventcode
     * on a "上报" submit.
     */
    private String eventCode;
    /**
     * erji and yiji are the currently selected second- and first-level area names. refreshSecond
     * sets yiji, and onClick compares both with the bound street and with the grid lookup result
     * before submitting.
     */
    private String erji;
    private String yiji;
    /**
     * bussinessJson maps each 大类 to a JSONArray of single-key objects of the form {小类:
     * "说明!@!事项编号"}. The GETXML call builds it, from a cached string or a fresh query, and the
     * spinner fill and refresh methods read it.
     */
    private JSONObject bussinessJson;
    /**
     * queryData holds "label!@!value" strings passed in the launch extras or returned by
     * UpdateInfoActivity. addLocal turns them into read-only rows, and some labels are copied into
     * fields instead of being shown.
     */
    private String[] queryData;
    private String XCLiuShuiHao;
    private String currentUserType;
    private String renwulaiyuan;
    private String renwuleibie;
    /**
     * These flags limit the preselection of the user's bound street and community in refreshSecond
     * to the first spinner load, so later manual choices are not overridden.
     */
    private boolean isFirstLoadOneSpinner = true;
    private boolean isFirstLoadTwoSpinner = true;
    private WebServiceUtils serviceUtils;
    private String[] oneArr;
    private String[] secondArr;
    private String[] erjiArr;
    private String qyname;
    private List<String> erjiDatas;
    private List<String> yijiDatas;
    /**
     * shequJson maps a first-level area id to a comma-joined list of its second-level names. The
     * joined value begins with a comma, so split(",") yields an empty first entry ahead of the
     * names.
     */
    private JSONObject shequJson;
    /**
     * m_PlanID comes from the "PlanId" extra and is sent as planid on a "上报" submit.
     */
    private String m_PlanID;
    private String XFUrl;
    /**
     * action comes from the URI query parameter. "上报" creates a new record, while other values
     * such as 确认, 接收 and 办理 act on the existing instance sFaultId and are sent as the link name.
     */
    private String action;
    private String nextAction;
    /**
     * callformtype is the host part of the launching URI. It is both the local file name under
     * PATH_BPOWER and the remote name fetched from "全局参数\" when that file is absent.
     */
    private String callformtype = "";
    /**
     * bussinessType is the last path segment of the URI. It is the query parameter for the
     * catalogue queries, the SharedPreferences key of the cached catalogue, and the service field
     * of the payload.
     */
    private String bussinessType;
    private String remoteType;
    private String[] reportTypes;
    private int retryCount;
    private String ImagesPath;
    /**
     * The camera writes into ImagesPath_tmp first, and onActivityResult writes the stamped JPEG
     * into IMG_PATH plus the photo group's savepath folder, which is kept in ImagesPath.
     */
    private final String IMG_PATH = PublicTools.PATH_BPOWER + "dir_img/";
    private final String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
    /**
     * Max_X and Max_Y are the screen size read in iniView. Max_X divided by the per-row button
     * limit gives the overflow popup width.
     */
    private int Max_X;
    private int Max_Y;
    /**
     * m_nWidthLimit and m_nHeightLimit are the target size for imported photos, set by
     * getPhotoLimit. They stay at 0 when no usable setting exists, and the import path then uses
     * StaticValue's service size.
     */
    private Integer m_nWidthLimit;
    private Integer m_nHeightLimit;
    private ScrollView c030_scroll_view;
    private CollectionTable cTable;
    private LinearLayout content_llt;
    private PhotoGroup pGroup;
    private List<PhotoItem> pItems;
    private LinearLayout mLinearLayout;
    private BasicGroup bGroup;
    private List<BasicItem> bItems;
    private RelativeLayout gps_title;
    private GpsGroup gGroup;
    private List<GpsItem> gpsItems;
    private GpsItem gpsItem;
    private RelativeLayout gps_content_rlt;
    private ListViewForScrollView gps_caiji_lv;
    private TextView gps_title_tv;
    private GpsItemAdapter gpsAdapter;
    /**
     * photoCaiJi collects the file names of compulsory photo items each time updateUi runs.
     */
    private List<String> photoCaiJi = new ArrayList<>();
    private ArrayList<BasicItem> local_bItems;
    private String m_sImageName;
    private String m_sFullFileImageName;
    private String sPrefix;
    private String uuid;
    private String submitTime;
    /**
     * gpsItems_ycj holds the collected GPS points in collection order, and GpsItemAdapter displays
     * exactly this list. getGPS matches an existing entry by its order field, which is the item's
     * index in gpsItems.
     */
    private ArrayList<GpsItem> gpsItems_ycj;
    /**
     * mdbLat and mdbLng are the working position. It is set from the 纬度/经度 query rows, from a map
     * pick, or by the address executor when still zero, and it is read by skip2LocationMap and the
     * grid lookup.
     */
    private double mdbLat;
    private double mdbLng;
    private Constant constant;
    private String table;
    private CommonAPI commonApi;
    private CProgressDialog dialog;
    private XunCha_AbortReport_Dialog mAbortReportDialog;
    private AsyncTask<String, Integer, String> task;
    /**
     * isTempStorage is true after a draft has been loaded. It stops updateUi from appending the
     * query rows again, and linkageRefresh clears it on its first call so the restored text is not
     * overwritten.
     */
    private boolean isTempStorage = false;

    /**
     * limitCount is the row limit from the button group. With more buttons than this, iniButton
     * switches to the overflow layout.
     */
    private int limitCount;
    /**
     * addressGps is the view id remembered by refreshAddGps, so that the address fetched after the
     * map returns goes into that field.
     */
    private int addressGps;
    private Timer timer;

    /**
     * Tapping the photo area opens C031_CaptureActivity with the current group and list. The
     * RETURNPHOTO result replaces pGroup and pItems, so deletions made there are reflected on
     * return.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.mygallery || id == R.id.myphotorl || id == R.id.photo_horizon || id == R.id.photo_title_tv) {
                Intent intent = new Intent(C031_caiji_Main.this, C031_CaptureActivity.class);
                intent.putExtra("pGroup", pGroup);
                intent.putExtra("action", action);
                intent.putExtra("PhotoList", (Serializable) pGroup.getpItems());
                startActivityForResult(intent, RETURNPHOTO);
            }
        }
    };

    /**
     * The submit time is fixed on the first call, so a retry after a timeout or a second tap sends
     * the same timestamp as the first attempt.
     */
    public String getSubmitTime() {
        if (TextUtils.isEmpty(submitTime)) {
            submitTime = TimeUtils.getNowTime();
        }
        return submitTime;
    }

    /**
     * The uuid is created once per activity unless a draft supplies one. It tags a "上报" submission
     * and is the key used by the SHANGBAO_FINISHSTATE check that tells whether an earlier attempt
     * already reached the server.
     */
    public String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * These options are built once and used for the example thumbnails. Images are cached in
     * memory and on disk, decoded as RGB_565, scaled exactly and shown with 20 px rounded corners,
     * and error_url is shown for empty or failed URLs.
     */
    public DisplayImageOptions getOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.error_url)
                    .showImageOnFail(R.drawable.error_url)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
        }
        return options;
    }

    public void setOptions(DisplayImageOptions options) {
        this.options = options;
    }

    /**
     * The list is created on first access, so callers such as addLocal and updateUi never see null
     * here.
     */
    public ArrayList<BasicItem> getLocal_bItems() {
        if (local_bItems == null) {
            local_bItems = new ArrayList<>();
        }
        return local_bItems;
    }

    public void setLocal_bItems(ArrayList<BasicItem> local_bItems) {
        this.local_bItems = local_bItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ini();
    }

    /**
     * The form cannot be built here, because the XML may first have to be downloaded. ini only
     * collects the parameters and starts that fetch, and the GETXML message later drives iniDatas
     * and iniView. A launch without a URI leaves callformtype as an empty string and action null.
     */
    private void ini() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            callformtype = uri.getHost();
            bussinessType = uri.getLastPathSegment();
            action = uri.getQueryParameter("action");
            nextAction = uri.getQueryParameter("nextAction");
        }
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            m_PlanID = bundle.getString("PlanId");
            queryData = bundle.getStringArray("QueryData");
        }
        // The Constant singleton must exist before updateUi, which clears its view cache only when
        // constant is non-null.
        constant = Constant.getConstant();
        remoteCall_xml(callformtype);
    }

    /**
     * addLocal rebuilds the read-only rows from queryData on every call. Each "label!@!value"
     * entry either becomes a BasicItem whose show name is the label, or only sets a field and is
     * skipped. For example, "流水号!@!123" sets XCLiuShuiHao and adds no row, and "照片!@!x" becomes an
     * imagebutton row with value "x".
     */
    private void addLocal() {
        getLocal_bItems().clear();
        if (queryData != null) {
            for (int i = 0; i < queryData.length; i++) {
                // An entry without the separator yields a one-element array. Such labels get an
                // empty value below, and the field-setting branches check the length before
                // reading temp[1].
                String[] temp = queryData[i].split("!@!");
                if ("distance".equals(temp[0])) continue;
                BasicItem bItem = new BasicItem();
                // The "_id" entry becomes sFaultId, the flow instance id used by non-"上报" actions,
                // the attachment query and the JIESHOU_FINISHSTATE check.
                if ("_id".equalsIgnoreCase(temp[0])) {
                    if (temp.length > 1) sFaultId = temp[1];
                    continue;
                } else if ("流水号".equals(temp[0]) && temp.length > 1) {
                    XCLiuShuiHao = temp[1];
                    continue;
                }
                // A 对象名称 entry is shown only when its value starts with "http", and then it is
                // formatted as a url; any other value drops the row.
                if ("对象名称".equals(temp[0])) {
                    if (temp.length > 1 && !TextUtils.isEmpty(temp[1]) && temp[1].startsWith("http")) {
                        bItem.setFormat("url");
                    } else {
                        continue;
                    }

                }
                // Valid 经度 and 纬度 values are stored in mdbLng and mdbLat and produce no row. When
                // parsing fails, the exception is printed and execution falls through, so the
                // unparsable value is shown as a normal text row.
                try {
                    if ("经度".equals(temp[0]) && temp.length > 1) {
                        mdbLng = Double.parseDouble(temp[1]);
                        continue;
                    } else if ("纬度".equals(temp[0]) && temp.length > 1) {
                        mdbLat = Double.parseDouble(temp[1]);
                        continue;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // 用户类型 is kept in currentUserType for the "showcase" query and is still shown as a
                // row.
                if ("用户类型".equals(temp[0])) {
                    if (temp.length > 1) currentUserType = temp[1];
                }
                if ("终端号码".equals(temp[0]) || "上报人电话".equals(temp[0])) {
                    bItem.setFormat("phone");
                }
                if ("照片".equals(temp[0])) {
                    bItem.setInputType("imagebutton");
                } else {
                    bItem.setInputType("textview");
                }
                if ("任务来源".equals(temp[0])) {
                    if (temp.length > 1) renwulaiyuan = temp[1];
                }
                if ("任务类别".equals(temp[0])) {
                    if (temp.length > 1) renwuleibie = temp[1];
                }
                // A 地点 row with a value is tagged with the onClick name "skip2location" and a pin
                // logo. skip2location is a public (Integer, String) method of this class that
                // opens the map at mdbLat and mdbLng.
                if ("地点".equals(temp[0])) {
                    if (temp.length > 1) {
                        bItem.setOnClick("skip2location");
                        bItem.setOnClickLogo("pin");
                    }

                }
                bItem.setShowName(temp[0]);
                if (temp.length < 2) {
                    bItem.setValue("");
                } else {
                    bItem.setValue(temp[1]);
                }

                getLocal_bItems().add(bItem);
            }
        }

    }

    /**
     * saveLocal writes drafts into reference/<tabletype>, so any file in that folder means an
     * unfinished draft exists. Only a toast is shown; loading a draft goes through the
     * "storagelist" button.
     */
    private void checkStorage() {
        String location = cTable.getTabletype();
        String path = PublicTools.PATH_BPOWER + "reference/" + location;
        File dir = new File(path);
        if (dir.exists()) {
            File[] storageFiles = dir.listFiles();
            if (storageFiles.length > 0) {
                PublicTools.displayToast(this, "存在暂存文件，请查看.");
            }
        }
    }

    /**
     * The file is read line by line and the lines are joined without separators, then parsed with
     * SAX through MyDefaultHandle into a CollectionTable. A missing file shows an error dialog and
     * returns null. A parse error deletes the cached file, so the next visit downloads it again,
     * because GETXML downloads only when the file is absent.
     */
    private CollectionTable iniXml2Object() {
        MyDefaultHandle myDefaultHandle = null;
        try {
            File file = new File(PublicTools.PATH_BPOWER, callformtype);
            if (!file.exists()) {
                PublicTools.showWebDialog(this, "提示", "服务器读取配置错误。。", false, R.drawable.dialog_wrong);
                return null;
            }
            FileReader reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            StringWriter sw = new StringWriter();
            String str = null;
            while ((str = br.readLine()) != null) {
                sw.write(str);
            }
            // getBytes uses the platform default charset, and the parser then detects the encoding
            // from the XML itself.
            ByteArrayInputStream stream = new ByteArrayInputStream(sw.toString().getBytes());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser s;
            s = spf.newSAXParser();
            myDefaultHandle = new MyDefaultHandle();
            s.parse(stream, myDefaultHandle);
            stream.close();
            br.close();
        } catch (Exception e) {
            LogUtil.d(getClass().getSimpleName(), e.toString());
            PublicTools.delFile(PublicTools.PATH_BPOWER + callformtype);
            PublicTools.showWebDialog(this, "提示", "从服务器取XML配置文件出错,请尝试退出后重新进入", false, R.drawable.dialog_wrong);
        }
        return myDefaultHandle.getcTable();
    }

    /**
     * The executor runs the GETXML branch of internalRun. Its reply arrives in handleGui as GETXML
     * with arg1 0 once the file exists locally, while progress messages with arg1 1 are ignored
     * there.
     */
    private void remoteCall_xml(String remoteXml) {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setCallId(GETXML);
        cExecutor.setRemoteXml(remoteXml);
        cExecutor.setID(ID_DOWNLOAD);
        cExecutor.start();
    }

    /**
     * The display size is read before the layout is set, because iniButton needs Max_X to size the
     * overflow popup. The table type is used both as the screen title and as the draft folder
     * name.
     */
    private void iniView() {
        String sTitle = cTable.getTabletype();
        Display My_Display = getWindow().getWindowManager().getDefaultDisplay();
        Max_X = My_Display.getWidth();
        Max_Y = My_Display.getHeight();
        PublicTools.setActivityLayout(this, R.layout.common_caiji_main, sTitle);
        c030_scroll_view = (ScrollView) findViewById(R.id.c030_scroll_view);
        content_llt = (LinearLayout) findViewById(R.id.content_llt);
        btn_group = (LinearLayout) findViewById(R.id.btn_group);
        updateUi();
    }

    /**
     * updateUi rebuilds the whole form from cTable. It runs on the first load and again after a
     * draft is restored. The view cache is cleared and the id counter reset to 1 first, so widgets
     * created by Constant.iniRelativeLayout get ids 1, 2, 3 in bItems order, which is the
     * alignment updateBasicContent depends on.
     */
    private void updateUi() {
        if (constant != null) {
            Constant.getVIEWCACHE().clear();
            Constant.setViewId(1);
        }
        // jianxi is 10 dp converted to pixels and is used as the side margins of the divider lines
        // between rows.
        int jianxi = DensityUtil.dip2px(this, 10);
        content_llt.removeAllViews();
        btn_group.removeAllViews();
        pGroup = cTable.getPhotoGroup();
        if (pGroup != null) {
            pItems = pGroup.getpItems();
            if (pItems != null && !pItems.isEmpty()) {
                for (int i = 0; i < pItems.size(); i++) {
                    if (pItems.get(i).isCompulsory()) {
                        photoCaiJi.add(pItems.get(i).getFileName());
                    }
                }
            }
            LinearLayout common_photo_widget = Constant.inflateByRes(this, R.layout.common_photo_widget);
            TextView photo_title_tv = (TextView) common_photo_widget.findViewById(R.id.photo_title_tv);
            RelativeLayout myphotorl = (RelativeLayout) common_photo_widget.findViewById(R.id.myphotorl);
            mLinearLayout = (LinearLayout) common_photo_widget.findViewById(R.id.mygallery);
            HorizontalScrollView photo_horizon = (HorizontalScrollView) common_photo_widget.findViewById(R.id.photo_horizon);
            photo_title_tv.setText(pGroup.getShowName());
            photo_title_tv.setOnClickListener(onClick);
            myphotorl.setOnClickListener(onClick);
            mLinearLayout.setOnClickListener(onClick);
            // When a required count is configured, it replaces the group's show name in the title.
            String count = pGroup.getNeedCount();
            if (!TextUtils.isEmpty(count)) {
                photo_title_tv.setText("照片采集(至少" + count + "张)");
            }
            // An ACTION_UP anywhere on the horizontal strip opens the capture screen. Returning
            // false leaves the event to the scroll view, so scrolling still works.
            photo_horizon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(C031_caiji_Main.this, C031_CaptureActivity.class);
                        intent.putExtra("pGroup", pGroup);
                        intent.putExtra("action", action);
                        intent.putExtra("PhotoList", (Serializable) pGroup.getpItems());
                        startActivityForResult(intent, RETURNPHOTO);
                    }
                    return false;
                }
            });
            addView(jianxi, content_llt, common_photo_widget);
            updatePhoto();
        }
        bGroup = cTable.getBasicGroup();
        if (bGroup != null) {
            bItems = bGroup.getbItems();
            boolean isShrink = Boolean.parseBoolean(bGroup.getShrink());
            LinearLayout common_basic_widget = Constant.inflateByRes(this, R.layout.common_basic_widget);
            final RelativeLayout basic_title = (RelativeLayout) common_basic_widget.findViewById(R.id.basic_title);
            basic_content = (LinearLayout) common_basic_widget.findViewById(R.id.basic_content);
            final ImageView arrow_right_down_basic = (ImageView) common_basic_widget.findViewById(R.id.arrow_right_down_basic);
            // Each section title toggles its own collapsed state, which starts expanded. The arrow
            // animation and the content visibility are switched together.
            basic_title.setOnClickListener(new View.OnClickListener() {
                private boolean isDetailBasic = true;

                @Override
                public void onClick(View v) {
                    isDetailBasic = !isDetailBasic;
                    if (isDetailBasic) {
                        arrow_right_down_basic.startAnimation(AnimationUtils.loadAnimation(C031_caiji_Main.this, R.anim.arrow_rotate_0));
                        basic_content.setVisibility(View.VISIBLE);
                    } else {
                        arrow_right_down_basic.startAnimation(AnimationUtils.loadAnimation(C031_caiji_Main.this, R.anim.arrow_rotate_1));
                        basic_content.setVisibility(View.GONE);
                    }
                }
            });


            // The query rows are appended after the configured rows, so row indexes and view ids
            // follow configuration order first. A restored draft skips this step.
            addLocal();
            if (!isTempStorage && getLocal_bItems() != null && getLocal_bItems().size() > 0 && bItems != null) {
                bItems.addAll(getLocal_bItems());
            }


            boolean addFill = false;
            // The item's non-null bean properties are gathered into a map through their getters
            // and handed to Constant.iniRelativeLayout, which builds the row. Any property with a
            // non-empty "autofill" value makes the row use the reflective callback.
            for (int i = 0; i < bItems.size(); i++) {
                BasicItem bItem = bItems.get(i);
                Map<String, Object> params = new HashMap<>();
                // Collect the item's bean properties through its getters
                Field[] fields = bItem.getClass().getDeclaredFields();
                for (Field field : fields) {
                    Object value = null;
                    String name = field.getName();
                    // For example, a field named showName is read through getShowName(). A field
                    // without a matching public getter throws, the exception is printed, and that
                    // property is left out of the map.
                    String upperName = name.substring(0, 1).toUpperCase() + name.substring(1);
                    Method method = null;
                    try {
                        method = bItem.getClass().getMethod("get" + upperName);
                        value = method.invoke(bItem);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (value == null) continue;
                    params.put(name, value);
                    if ("autofill".equalsIgnoreCase(name)) {
                        if (Constant.isValid(((String) value))) {
                            addFill = true;
                        }
                    }
                }
                RelativeLayout rlt = null;
                if (addFill) {
                    // The callback looks up a declared method methodName(Integer, String) on this
                    // class, such as yijiFill or getAddress, and invokes it with the new widget's
                    // id. A missing method only prints a stack trace.
                    rlt = Constant.iniRelativeLayout(this, params, new Constant.iniViewCallBack() {
                        @Override
                        public void autoFill(Integer viewId, String methodName, String params) {
                            Method method = null;
                            try {
                                method = C031_caiji_Main.this.getClass().getDeclaredMethod(methodName, Integer.class, String.class);
                                method.invoke(C031_caiji_Main.this, viewId, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    rlt = Constant.iniRelativeLayout(this, params, null);
                }
                // addFill is reset so that the next item's callback choice depends only on its own
                // properties.
                addFill = false;
                // The four-argument addView adds a 7 dp top margin to the divider. Every row is
                // followed by exactly one divider, so row i sits at child index 2 * i, which
                // checkDatas and isEditUI rely on.
                addView(jianxi, basic_content, rlt, 0);
            }
            content_llt.addView(common_basic_widget);
        }
        // The GPS section starts collapsed because isDetailGps starts false. Both branches of the
        // title toggle call updataGps, which reads the flag to decide whether to show the list.
        gGroup = cTable.getGpsGroup();
        if (gGroup != null) {
            gpsItems = gGroup.getGpsList();
            LinearLayout common_gps_widget = Constant.inflateByRes(this, R.layout.common_gps_widget);
            gps_title = (RelativeLayout) common_gps_widget.findViewById(R.id.gps_title);
            gps_content_rlt = (RelativeLayout) common_gps_widget.findViewById(R.id.gps_content_rlt);
            gps_caiji_lv = (ListViewForScrollView) common_gps_widget.findViewById(R.id.gps_caiji_lv);
            final ImageView arrow_right_down_gps = (ImageView) common_gps_widget.findViewById(R.id.arrow_right_down_gps);
            gps_title_tv = (TextView) common_gps_widget.findViewById(R.id.gps_title_tv);

            content_llt.addView(common_gps_widget);
            gps_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isDetailGps = !isDetailGps;
                    if (isDetailGps) {
                        arrow_right_down_gps.startAnimation(AnimationUtils.loadAnimation(C031_caiji_Main.this, R.anim.c030_rrow_right_main_0));
                        updataGps();
                    } else {
                        arrow_right_down_gps.startAnimation(AnimationUtils.loadAnimation(C031_caiji_Main.this, R.anim.c030_rrow_right_main_1));
                        updataGps();
                    }
                }
            });
        }

        // The example section opens C031_caiji_example with exampleList. That list is filled by
        // the GETFUJIAN call, which runs only for a server-sourced group when an instance id is
        // known.
        eGroup = cTable.geteGroup();
        if (eGroup != null) {
            LinearLayout common_example_widget = Constant.inflateByRes(this, R.layout.common_example_widget);
            example_title_tv = (TextView) common_example_widget.findViewById(R.id.example_title);
            example_photo_llt = (LinearLayout) common_example_widget.findViewById(R.id.example_photo_llt);
            example_title_tv.setText(eGroup.getShowName());
            example_photo_llt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(C031_caiji_Main.this, C031_caiji_example.class);
                    intent.putExtra("example", (Serializable) exampleList);
                    startActivity(intent);
                }
            });
            content_llt.addView(common_example_widget);
        }
        BtnGroup btnGroup = cTable.getBtnGroup();
        if (btnGroup != null) {
            List<BtnItem> btnItems = btnGroup.getBtnItems();
            if (!btnItems.isEmpty()) {
                iniButton(btnItems);
            }
        }

    }

    private TextView submitBtn;
    private int countNum;
    private LinearLayout basic_content;

    /**
     * iniButton lays out the configured buttons. With at most limitCount buttons, all of them
     * share the row with equal weight. Otherwise the first limitCount - 1 are inline and the last
     * slot becomes "更多", which opens a popup holding the remaining ones. For example, 6 buttons
     * with limitCount 4 give buttons 0 to 2 inline and buttons 3 to 5 in the popup.
     */
    private void iniButton(List<BtnItem> btnItems) {
        final int size = btnItems.size();
        if (size > limitCount) {
            // Too many buttons for one row: the last slot opens a popup with the rest
            int scale = limitCount;
            for (int i = 0; i < limitCount; i++) {
                final TextView btn_tv = new TextView(this);
                if (i != limitCount - 1) {
                    if (!TextUtils.isEmpty(btnItems.get(i).getDrawableleft())) {
                        btn_tv.setText(SpannableUtils.getTextImg(btnItems.get(i).getShowName(),
                                getResources().getDrawable(CPResourceUtil.getDrawableId(this, btnItems.get(i).getDrawableleft())),
                                1, DensityUtil.dip2px(this, BTNDRAWABLESIZE)));
                    } else {
                        btn_tv.setText(btnItems.get(i).getShowName());
                    }
                    // Each button carries three tags that onClick and the storage actions read
                    // back: the call type, the list-show setting and the draft location.
                    btn_tv.setTag(R.id.caiji_btn_method, btnItems.get(i).getCallType());
                    btn_tv.setTag(R.id.caiji_btn_listshow, btnItems.get(i).getListShow());
                    btn_tv.setTag(R.id.caiji_btn_localtion, btnItems.get(i).getLocaltion());
                    btn_tv.setOnClickListener(this);
                } else {
                    btn_tv.setText("更多");
                    btn_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup is placed above the button, one button height per popup
                            // entry plus 10 px. With 6 buttons and limitCount 4, count_popBtn = 6
                            // - 3 = 3, so the popup's top edge is placed 3 button heights plus 10
                            // px above the button's top.
                            int count_popBtn = size - (limitCount - 1);
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            pw.showAtLocation(v, 0, location[0], location[1] - v.getHeight() * count_popBtn - 10);

                        }
                    });
                }
                btn_tv.setTextSize(TEXTSIZE);
                btn_tv.setTextColor(Color.WHITE);
                btn_tv.setBackgroundResource(R.drawable.jybluebtntor);
                LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 41));
                btnparam.weight = 1;
                btnparam.leftMargin = 2;
                btn_group.addView(btn_tv, btnparam);
            }

            if (lyt == null) {
                lyt = new LinearLayout(this);
                lyt.setOrientation(LinearLayout.VERTICAL);
            } else {
                lyt.removeAllViews();
            }
            for (int j = limitCount - 1; j < btnItems.size(); j++) {
                final TextView btn_tv = new TextView(this);
                btn_tv.setTextSize(TEXTSIZE);
                btn_tv.setTextColor(Color.WHITE);
                if (!TextUtils.isEmpty(btnItems.get(j).getDrawableleft())) {
                    btn_tv.setText(SpannableUtils.getTextImg(btnItems.get(j).getShowName(),
                            getResources().getDrawable(CPResourceUtil.getDrawableId(this, btnItems.get(j).getDrawableleft())),
                            1, DensityUtil.dip2px(this, BTNDRAWABLESIZE)));
                } else {
                    btn_tv.setText(btnItems.get(j).getShowName());
                }
                btn_tv.setBackgroundResource(R.drawable.jybluebtntor);
                LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 41));
                btnparam.weight = 1;
                btnparam.bottomMargin = 2;
                btn_tv.setTag(R.id.caiji_btn_method, btnItems.get(j).getCallType());
                btn_tv.setTag(R.id.caiji_btn_listshow, btnItems.get(j).getListShow());
                btn_tv.setTag(R.id.caiji_btn_localtion, btnItems.get(j).getLocaltion());
                // The popup tag tells onClick to dismiss the popup before it runs the action.
                btn_tv.setTag(R.id.caiji_btn_popup, true);
                btn_tv.setOnClickListener(this);
                lyt.addView(btn_tv);
                View line = new View(this);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                line.setBackgroundColor(Color.WHITE);
                lyt.addView(line, lineParams);
                PublicTools.setDividerLine(this, lyt, Color.WHITE);
            }
            // The popup window is created once and afterwards only given the rebuilt list and
            // width, so a rebuilt form does not create a second window. Its width is Max_X divided
            // by the original row limit.
            if (pw == null) {
                pw = PublicTools.getPopupWindow(lyt, Max_X / scale, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                pw.setContentView(lyt);
                pw.setWidth(Max_X / scale);
            }
        } else {
            for (int i = 0; i < btnItems.size(); i++) {
                final TextView btn_tv = new TextView(this);
                if (!TextUtils.isEmpty(btnItems.get(i).getDrawableleft())) {
                    btn_tv.setText(SpannableUtils.getTextImg(btnItems.get(i).getShowName(),
                            getResources().getDrawable(CPResourceUtil.getDrawableId(this, btnItems.get(i).getDrawableleft())),
                            1, DensityUtil.dip2px(this, BTNDRAWABLESIZE)));
                } else {
                    btn_tv.setText(btnItems.get(i).getShowName());
                }
                // Only this layout branch records the submit button. handleTimeOut needs it for
                // the countdown lock; in the overflow layout it stays null and a toast is shown
                // instead.
                if ("提交".equals(btnItems.get(i).getShowName())) {
                    submitBtn = btn_tv;
                }
                btn_tv.setTextSize(TEXTSIZE);
                btn_tv.setTag(R.id.caiji_btn_method, btnItems.get(i).getCallType());
                btn_tv.setTag(R.id.caiji_btn_listshow, btnItems.get(i).getListShow());
                btn_tv.setTag(R.id.caiji_btn_localtion, btnItems.get(i).getLocaltion());
                btn_tv.setClickable(true);
                btn_tv.setOnClickListener(this);
                btn_tv.setTextColor(Color.WHITE);
                btn_tv.setBackgroundResource(R.drawable.jybluebtntor);
                btn_tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(this, 41));
                btnparam.weight = 1;
                btnparam.leftMargin = 3;
                btn_group.addView(btn_tv, btnparam);
            }
        }

    }

    /**
     * The thumbnails are rebuilt from pItems, and items whose file no longer exists on disk are
     * skipped. This runs after every photo change.
     */
    private void updatePhoto() {
        mLinearLayout.removeAllViews();
        if (pItems != null && pItems.size() > 0) {
            for (int i = 0; i < pItems.size(); i++) {
                String url = pItems.get(i).getFullName();
                File photoFile = new File(url);
                if (photoFile.exists()) {
                    mLinearLayout.addView(Constant.getImageView(this, photoFile.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * updataGps refreshes the GPS section. With collected points, the list is shown or hidden
     * according to isDetailGps, and the adapter is created on first use and only notified
     * afterwards. With none collected, the title marks the section uncollected and a toast gives
     * the number of configured points.
     */
    private void updataGps() {
        if (gpsItems_ycj != null && gpsItems_ycj.size() > 0) {
            if (isDetailGps) {
                gps_title_tv.setText("GPS采集");
                gps_content_rlt.setVisibility(View.VISIBLE);
                if (gpsAdapter == null) {
                    gpsAdapter = new GpsItemAdapter();
                    gps_caiji_lv.setAdapter(gpsAdapter);
                } else {
                    gpsAdapter.notifyDataSetChanged();
                }
            } else {
                gps_content_rlt.setVisibility(View.GONE);
            }
        } else {
            gps_title_tv.setText("GPS采集(未采集)");
            gps_content_rlt.setVisibility(View.GONE);
            if (gpsItems != null && gpsItems.size() > 0) {
                PublicTools.displayToast(C031_caiji_Main.this, "GPS未采集，需要采集" + gpsItems.size() + "个地点，请点击底部采集按钮采集！");
            } else {
                PublicTools.displayToast(C031_caiji_Main.this, "GPS未采集,请点击底部采集按钮采集！");
            }
        }
    }

    /**
     * Adds the row and a one-pixel gray divider under it, inset by jianxi on both sides; this
     * variant is used for the photo widget.
     */
    private void addView(int jianxi, LinearLayout content, ViewGroup rlt) {
        content.addView(rlt);
        View ruler = new View(this);
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParam.leftMargin = jianxi;
        lineParam.rightMargin = jianxi;
        ruler.setBackgroundColor(getResources().getColor(R.color.gray_qian));
        content.addView(ruler, lineParam);
    }

    private void addView(int jianxi, LinearLayout content, ViewGroup rlt, int top) {
        content.addView(rlt);
        final View ruler = new View(this);
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParam.topMargin = DensityUtil.dip2px(this, 7);
        lineParam.leftMargin = jianxi;
        lineParam.rightMargin = jianxi;
        ruler.setBackgroundColor(getResources().getColor(R.color.gray_qian));
        content.addView(ruler, lineParam);
    }

    /**
     * getAddress is the autofill target for an address field. It starts the executor's callId 1
     * branch with the widget id, and handleGui case 1 writes the returned road address into that
     * field. Because calltype is fixed at 1, the flags argument is always 0.
     */
    public void getAddress(Integer viewId, String params) {
        int calltype = 1;
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, calltype == 4 ? 2 : 0);
        cExecutor.setID(calltype);
        cExecutor.setCallId(calltype);
        cExecutor.setViewId(viewId);
        cExecutor.start();
    }

    /**
     * getPhotoLimit loads the import size. It first reads the user properties, which fall to 0 on
     * any parse failure, and then reads the global "WxH" setting. For example, "1280x960" gives
     * 1280 and 960 and stores them back into the user properties. A setting of one character or
     * less gives 1024 by 768. A setting with no 'x' after its first character leaves both at 0.
     */
    private void getPhotoLimit() {
        try {
            m_nWidthLimit = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(getString(R.string.c001_photox)));
            m_nHeightLimit = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(getString(R.string.c001_photoy)));
        } catch (Exception e) {
            m_nWidthLimit = 0;
            m_nHeightLimit = 0;
        }
        if (m_nWidthLimit == 0 || m_nHeightLimit == 0) {
            String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.智慧安全照片分辨率");
            if (sParam == null || sParam.length() <= 1) {
                m_nWidthLimit = 1024;
                m_nHeightLimit = 768;
            } else {
                int k = sParam.indexOf('x');
                if (k > 0) {
                    m_nWidthLimit = Integer.valueOf(sParam.substring(0, k));
                    m_nHeightLimit = Integer.valueOf(sParam.substring(k + 1));
                    ClientKernel.getKernel().setUserPropertyStr(getString(R.string.c001_photox), String.valueOf(m_nWidthLimit));
                    ClientKernel.getKernel().setUserPropertyStr(getString(R.string.c001_photoy), String.valueOf(m_nHeightLimit));
                }
            }
        }
    }

    /**
     * A single-choice list shows every configured point, with collected ones suffixed "[已采集]". The
     * chosen index goes to getGPS. With no configured points the choice array stays null.
     */
    private void setGPS() {
        String[] choiceItems = null;
        if (gpsItems != null && gpsItems.size() > 0) {
            choiceItems = new String[gpsItems.size()];
            for (int i = 0; i < gpsItems.size(); i++) {
                GpsItem gpsItem = gpsItems.get(i);
                if (gpsItem.isState()) {
                    String temp = gpsItem.getShowName() + "[已采集]";
                    choiceItems[i] = temp;
                } else {
                    choiceItems[i] = gpsItem.getShowName();
                }
            }
        }
        PublicTools.showSingleChoiceDialog(this, choiceItems, "请选择要获取的GPS", new PublicTools.OnItemClick() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                getGPS(position);
            }
        });
    }

    /**
     * getGPS records the current fix on the chosen item and stores the item's index as its order.
     * Coordinates not strictly between 0.00001 and 360 are replaced by 0 and the user is warned. A
     * first collection appends the item to gpsItems_ycj, while a repeat replaces the entry with
     * the same order.
     */
    private void getGPS(int count) {
        GpsItem gpsItem = gpsItems.get(count);
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        PublicTools.getGPSInfo(cGPSInfo);
        BPowerCellItem cCell = new BPowerCellItem();
        ClientKernel.getMobile().getCurrentCell(cCell);
        double m_fLat = cGPSInfo.Latitude;
        double m_fLng = cGPSInfo.Longitude;
        if (!(m_fLat > 0.00001) || !(m_fLng > 0.00001) || !(m_fLat < 360) || !(m_fLng < 360)) {
            m_fLat = 0;
            m_fLng = 0;
            PublicTools.displayLongToast("无法获取gps位置");
        }
        if (gpsItems_ycj == null) {
            gpsItems_ycj = new ArrayList<>();
        }
        gpsItem.setDlat(m_fLat);
        gpsItem.setDlng(m_fLng);
        gpsItem.setOrder(count);
        if (gpsItem.isState()) {
            for (int i = 0; i < gpsItems_ycj.size(); i++) {
                if (count == gpsItems_ycj.get(i).getOrder()) {
                    gpsItems_ycj.remove(i);
                    gpsItems_ycj.add(i, gpsItem);
                }
            }
        } else {
            gpsItems_ycj.add(gpsItem);
        }
        // The item is marked collected and written back at its index, so setGPS labels it
        // collected next time.
        gpsItem.setState(true);
        gpsItems.remove(count);
        gpsItems.add(count, gpsItem);
        // performClick on a collapsed section toggles isDetailGps and calls updataGps through the
        // title listener, which expands the list in one step.
        if (!isDetailGps) gps_title.performClick();
        else updataGps();
    }

    /**
     * getPhoto names the file "<prefix>_<yyyyMMddHHmmss>.jpg", with an empty prefix giving a
     * leading underscore. The camera is told to write into the tmp folder, while
     * m_sFullFileImageName points into the group's savepath folder, where the PHOTO result writes
     * the stamped copy. Any exception is swallowed, so a failure simply opens no camera.
     */
    private void getPhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            sPrefix = pGroup.getPrefixFormat();
            if (sPrefix == null) {
                sPrefix = "";
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String sDate = format.format(new Date());
            m_sImageName = String.format("%s_%s%s", sPrefix, sDate, ".jpg");
            String sPath = IMG_PATH;
            File out = new File(sPath);
            if (!out.exists()) {
                out.mkdirs();
            }
            if (pGroup != null) {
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
            m_sFullFileImageName = String.format("%s%s", ImagesPath, m_sImageName);
            Uri uri = Uri.fromFile(new File(ImagesPath_tmp, m_sImageName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO);
        } catch (Exception e) {

        }

    }

    /**
     * importPhoto prepares the same file-name scheme and the target folder as the camera path,
     * then opens the ExDialog file browser at /sdcard with an image type. The IMPORT result
     * decodes, resizes and stamps the chosen file into m_sImageName.
     */
    private void importPhoto() {
        if (pGroup != null) {
            ImagesPath = String.format("%s%s/", IMG_PATH, pGroup.getSavepath());
        }
        sPrefix = pGroup.getPrefixFormat();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String sDate = format.format(new Date());
        m_sImageName = String.format("%s_%s%s", sPrefix, sDate, ".jpg");
        Intent intent = new Intent();
        intent.putExtra("explorer_title", "文件管理器");
        intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "image/jpg");
        intent.setClass(this, ExDialog.class);
        startActivityForResult(intent, IMPORT);
    }


    // Timestamps of the last two submit attempts, used to reject repeated taps
    private long[] mHits = new long[2];

    /**
     * Throttle: the window keeps the last two tap times, and a tap is rejected when the earlier
     * one is less than 3000 ms old. For example, taps at 1000 and 3500 ms give mHits [1000, 3500],
     * and 1000 >= 3500 - 3000, so the second tap is rejected. A rejected tap still enters the
     * window, so the next tap is measured from it.
     */
    private void doSubmit() {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - 3000)) {
            Toast.makeText(this, "提交太频繁,请稍后再试,谢谢..", Toast.LENGTH_SHORT).show();
            return;
        }
        // The payload is built here only to reject empty data or a build exception before any
        // network work; doSubmitAgain builds it again.
        String sData = null;
        try {
            sData = getSubmitData();
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, e.toString());
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sData)) {
            PublicTools.displayLongToast("填写的数据不允许为空");
            return;
        }
        if (!NetUtil.checkNetWork(this)) {
            NetUtil.showNetSettingDialog(this);
            return;
        }
        // isSecondSubmit becomes true in doSubmitAgain, so the first submit goes straight through.
        // Later ones first ask the server whether the earlier attempt arrived:
        // SHANGBAO_FINISHSTATE looks it up by uuid for "上报", and JIESHOU_FINISHSTATE looks up the
        // instance's last link for 确认 and 接收. handleGui then either resubmits or treats the submit
        // as succeeded.
        if (isSecondSubmit && "submit".equalsIgnoreCase(btn_type)) {
            // A repeated submit first checks whether the previous one already reached the server
            if ("上报".equals(action)) {
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                cExecutor.setCallId(SHANGBAO_FINISHSTATE);
                cExecutor.setID(SHANGBAO_FINISHSTATE);
                cExecutor.start();
            } else if ("确认".equals(action) || "接收".equals(action)) {
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                cExecutor.setCallId(JIESHOU_FINISHSTATE);
                cExecutor.setID(JIESHOU_FINISHSTATE);
                cExecutor.start();
            } else {
                doSubmitAgain();
            }
        } else {
            doSubmitAgain();
        }
    }

    /**
     * doSubmitAgain uploads with a valid token. A non-empty WSERVICETOKEN is checked first; if it
     * is valid the data is uploaded directly, and if not the app logs in again and then uploads.
     * Without a token it logs in first. Every path ends in the same upload callback and
     * handleResult, while login result codes 1 to 4 only show a toast.
     */
    private void doSubmitAgain() {
        isSecondSubmit = true;
        String sData = null;
        try {
            sData = getSubmitData();
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, e.toString());
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sData)) {
            PublicTools.displayLongToast("填写的数据不允许为空");
            return;
        }
        if (!NetUtil.checkNetWork(this)) {
            NetUtil.showNetSettingDialog(this);
            return;
        }
        if (!TextUtils.isEmpty(PublicTools.WSERVICETOKEN)) {
            final String finalSData1 = sData;
            AccountTools.getInstance().isValidateToken(this, PublicTools.WSERVICETOKEN, new ResultCallBack1() {
                @Override
                public void resultSuccess(String[] result) {
                    UploadDatasUtils.getInstance().submitDatas(C031_caiji_Main.this, finalSData1, action, new UploadDatasUtils.UploadCallBack() {
                        @Override
                        public void resultCallBack(String[] resultArr) {
                            // A null result means the upload call did not complete, so the submit
                            // button is locked for a short retry delay.
                            if (resultArr == null) {
                                handleTimeOut();
                                return;
                            }
                            String resultCode = resultArr[0];
                            try {
                                // Error text comes from index 2 if present, otherwise from index
                                // 1. For example, ["3", "x"] throws on index 2 and gives error
                                // "x". A one-element result also fails on resultArr[1], and the
                                // outer catch then calls handleResult with empty strings.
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
                    });
                }

                @Override
                public void resultFail(String[] result) {
                    final String finalSData = finalSData1;
                    if (!AccountTools.getInstance().loadParams(C031_caiji_Main.this)) {
                        PublicTools.displayToast(C031_caiji_Main.this, "params.json参数获取失败！");
                        return;
                    }
                    Params own = AccountTools.getInstance().getOwnParams();
                    AccountTools.getInstance().loginForToken(C031_caiji_Main.this, own.getWebServiceUser(), own.getWebServicePassword(), new AccountTools.AccountCallBack() {
                        @Override
                        public void loginCallBack(String[] resultArr) {
                            if (resultArr == null) {
                                PublicTools.displayToast(C031_caiji_Main.this, "连接超时,后台登录失败,请重新登录.");
                                return;
                            }
                            if ("0".equals(resultArr[0])) {
                                UploadDatasUtils.getInstance().submitDatas(C031_caiji_Main.this, finalSData, action, new UploadDatasUtils.UploadCallBack() {
                                    @Override
                                    public void resultCallBack(String[] resultArr) {
                                        if (resultArr == null) {
                                            handleTimeOut();
                                            return;
                                        }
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
                                });
                            } else if ("1".equals(resultArr[0])) {
                                PublicTools.displayToast(C031_caiji_Main.this, "登录,参数错误.");
                            } else if ("2".equals(resultArr[0])) {
                                PublicTools.displayToast(C031_caiji_Main.this, "登录,服务验证失败");
                            } else if ("3".equals(resultArr[0])) {
                                PublicTools.displayToast(C031_caiji_Main.this, "登录,其它错误.");
                            } else if ("4".equals(resultArr[0])) {
                                PublicTools.displayToast(C031_caiji_Main.this, "登录,接口内部异常.");
                            }

                        }
                    }, true);

                }

                // Errors from the token check are ignored, so no upload and no message follow.
                @Override
                public void onError(String exception) {

                }
            });

        } else {
            final String finalSData2 = sData;
            if (!AccountTools.getInstance().loadParams(C031_caiji_Main.this)) {
                PublicTools.displayToast(C031_caiji_Main.this, "params.json参数获取失败！");
            } else {
                Params own = AccountTools.getInstance().getOwnParams();
                AccountTools.getInstance().loginForToken(C031_caiji_Main.this, own.getWebServiceUser(), own.getWebServicePassword(), new AccountTools.AccountCallBack() {
                    @Override
                    public void loginCallBack(String[] resultArr) {
                        if (resultArr == null) {
                            PublicTools.displayToast(C031_caiji_Main.this, "连接超时,后台登录失败,请重新登录.");
                            return;
                        }
                        if ("0".equals(resultArr[0])) {
                            UploadDatasUtils.getInstance().submitDatas(C031_caiji_Main.this, finalSData2, action, new UploadDatasUtils.UploadCallBack() {
                                @Override
                                public void resultCallBack(String[] resultArr) {
                                    if (resultArr == null) {
                                        handleTimeOut();
                                        return;
                                    }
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
                            });
                        } else if ("1".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,参数错误.");
                        } else if ("2".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,服务验证失败");
                        } else if ("3".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,其它错误.");
                        } else if ("4".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,接口内部异常.");
                        }

                    }
                }, true);
            }
        }
    }


    /**
     * handleTimeOut starts a five-second lock on the submit button. The TimerTask first fires
     * after one second and then every second, decrementing countNum on the UI thread, and at 0 it
     * restores the label, the background and the clickability and cancels the timer.
     */
    private void handleTimeOut() {
        if (submitBtn == null) {
            PublicTools.displayToast(C031_caiji_Main.this, "连接失败,可能为网络问题,请5秒后重试.");
            return;
        }
        // Lock the submit button for a five second countdown
        countNum = 5;
        timer = new Timer();
        TimerTask taskTimer = new TimerTask();
        timer.schedule(taskTimer, 1000, 1000);
        submitBtn.setText(String.format("提交(%s)", countNum));
        submitBtn.setBackgroundResource(R.color.gray_dan);
        submitBtn.setClickable(false);
        PublicTools.displayToast(C031_caiji_Main.this, "连接失败,可能为网络问题,请5秒后重试.");
    }

    /**
     * handleResult handles the server code. "0" shows success, and its confirm clears local files,
     * returns result 20 and finishes. "2" logs in again and reruns doSubmit, which still applies
     * the 3 s throttle. "3" on 确认, 接收 or 办理 shows the error and closes the same way. "6" on "上报"
     * starts an app update with a receiver registered once. Anything else shows a toast.
     */
    private void handleResult(String s, final String eventid, String error) {
        if ("0".equals(s)) {
            PublicTools.showWebTipDialog(this, "提示", "数据已成功提交！", new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {
                    clear();
                    setResult(20);
                    finish();
                    return true;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
        } else if ("2".equals(s)) {
            if (!AccountTools.getInstance().loadParams(C031_caiji_Main.this)) {
                PublicTools.displayToast(C031_caiji_Main.this, "params.json参数获取失败！");
            } else {
                Params own = AccountTools.getInstance().getOwnParams();
                AccountTools.getInstance().loginForToken(C031_caiji_Main.this, own.getWebServiceUser(), own.getWebServicePassword(), new AccountTools.AccountCallBack() {
                    @Override
                    public void loginCallBack(String[] resultArr) {
                        if (resultArr == null) {
                            PublicTools.displayToast(C031_caiji_Main.this, "连接超时,后台登录失败,请重新登录.");
                            return;
                        }
                        if ("0".equals(resultArr[0])) {

                            doSubmit();

                        } else if ("1".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,参数错误.");
                        } else if ("2".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,服务验证失败");
                        } else if ("3".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,其它错误.");
                        } else if ("4".equals(resultArr[0])) {
                            PublicTools.displayToast(C031_caiji_Main.this, "登录,接口内部异常.");
                        }

                    }
                }, true);
            }
        } else if ("3".equals(s) && ("确认".equals(action) || "接收".equals(action) || "办理".equals(action))) {
            PublicTools.showWebTipDialog(this, "提示", error == null ? "连接失败,可能为网络问题,请重试." : error, new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {
                    clear();
                    setResult(20);
                    finish();
                    return false;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_wrong);
        } else if ("6".equals(s) && "上报".equals(action)) {
            // The receiver is registered at most once per activity and is unregistered in
            // onDestroy.
            if (m_cUpdateReceiver == null) {
                ClientKernel.autoUpdate();
                m_cUpdateReceiver = new BPUpdateReceiver();
                m_cUpdateReceiver.register(this);
            }
            PublicTools.displayToast(this, error);
        } else {
            if (TextUtils.isEmpty(error)) {
                PublicTools.displayToast(this, "连接失败,可能为网络问题,请重试.");
            } else {
                PublicTools.displayToast(this, error);
            }
        }
    }

    /**
     * getSubmitData builds the JSON request. Widget values are copied into bItems first, and each
     * item with a submitName is then set on FlowInst by property name; for example submitName
     * "gridno" with value "A1" sets gridno to "A1". The result has the form [{"flowinst": {...},
     * "att": [{"filename", "kind": 1, "byte": base64}]}], with every photo read whole and
     * Base64-encoded.
     */
    private String getSubmitData() throws NoSuchFieldException, IllegalAccessException {
        updateBasicContent();
        table = cTable.getServertbl();
        FlowInst flowInst = new FlowInst();
        for (BasicItem item : bItems) {
            if (!TextUtils.isEmpty(item.getSubmitName())) {
                ReflectUtils.setProperties(flowInst, item.getSubmitName(), item.getValue());
            }

        }
        // With autoGPS, the position captured in iniDatas or by the address lookup is sent as lgt
        // and lat.
        if (bGroup.isAutoGPS()) {
            flowInst.setLgt(bGroup.getLng() + "");
            flowInst.setLat(bGroup.getLat() + "");
        }
        // btn_type selects the payload. "backcase" sends a return (退回) of the existing instance
        // with the reason from the dialog. "submit" with "上报" fills the creation fields, and
        // "submit" with any other action fills the handling fields for sFaultId.
        if ("backcase".equalsIgnoreCase(btn_type)) {
            flowInst.setInstid(sFaultId);
            flowInst.setLink("退回");
            flowInst.setRectime(getSubmitTime());
            flowInst.setOrgid(ClientKernel.getKernel().getUserOrgID());
            flowInst.setOrgname(ClientKernel.getKernel().getUserOrg());
            flowInst.setRecuser(ClientKernel.getKernel().getUserName());
            flowInst.setRecuid(ClientKernel.getKernel().getUserNum());
            flowInst.setContent(backReason);
        } else if ("submit".equalsIgnoreCase(btn_type)) {
            if ("上报".equals(action)) {
                // The configured auto-submit time, which iniDatas sets to the load time and
                // saveLocal to the save time, is preferred; otherwise the fixed time from
                // getSubmitTime is used.
                if (!TextUtils.isEmpty(bGroup.getAutoSubmitTime())) {
                    flowInst.setCreatetime(bGroup.getAutoSubmitTime());
                } else {
                    flowInst.setCreatetime(TextUtils.isEmpty(bGroup.getAutoSubmitTime()) ? getSubmitTime() : bGroup.getAutoSubmitTime());
                }
                flowInst.setCreateorgname(ClientKernel.getKernel().getUserOrg());
                flowInst.setCreateorgid(ClientKernel.getKernel().getUserOrgID());
                flowInst.setCreateuid(ClientKernel.getKernel().getUserNum());
                flowInst.setUser(ClientKernel.getKernel().getUserName());
                flowInst.setSrcsysname("管控通");
                flowInst.setService(bussinessType);
                flowInst.setPlanid(m_PlanID);
                flowInst.setEventcode(eventCode);
                // A grid number entered through a form item is kept. Otherwise the GRIDNAME from
                // the last position lookup is used, and failing that the user's own grid number.
                if (TextUtils.isEmpty(flowInst.getGridno())) {
                    if (gridParam != null && !TextUtils.isEmpty(gridParam.getGRIDNAME())) {
                        flowInst.setGridno(gridParam.getGRIDNAME());
                    } else {
                        flowInst.setGridno(StaticValue.userGridNo);
                    }
                }
                // A draft's stored uuid is preferred, so a restored draft keeps the id that the
                // duplicate check queries.
                flowInst.setUuid(!TextUtils.isEmpty(cTable.getUuid()) ? cTable.getUuid() : getUuid());
                flowInst.setApkversion(SystemUtils.getAppVersion(this));
            } else {
                flowInst.setInstid(sFaultId);
                flowInst.setLink(action);
                // Receiving or confirming also makes the current user the owner of the instance.
                if ("确认".equals(action) || "接收".equals(action)) {
                    flowInst.setOwnerby(ClientKernel.getKernel().getUserName());
                    flowInst.setOwneruid(ClientKernel.getKernel().getUserNum());
                }
                flowInst.setRectime(getSubmitTime());
                flowInst.setOrgid(ClientKernel.getKernel().getUserOrgID());
                flowInst.setOrgname(ClientKernel.getKernel().getUserOrg());
                flowInst.setRecuser(ClientKernel.getKernel().getUserName());
                flowInst.setLink(action);
                flowInst.setRecuid(ClientKernel.getKernel().getUserNum());
            }
        }
        JSONArray resultArr = new JSONArray();
        JSONObject resultJson = new JSONObject();
        // Round-tripping through fastjson turns the bean's properties into a JSONObject, so
        // FlowInst properties left null are dropped from the output.
        JSONObject basicJson = JSON.parseObject(JSON.toJSONString(flowInst));
        resultJson.put("flowinst", basicJson);
        JSONArray jsonArr = new JSONArray();
        for (PhotoItem item : pItems) {
            JSONObject fileJson = new JSONObject();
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
     * updateBasicContent reads the view cache in id order and writes value i - 1 into bItems[i -
     * 1]. This relies on updateUi having created one cached widget per item, numbered from 1 in
     * bItems order. EditText is tested before TextView because it is a subclass. A spinner whose
     * row hideUIItem has hidden gives null.
     */
    private void updateBasicContent() {
        Map<Integer, View> viewMap = Constant.getVIEWCACHE();
        List<String> submit_value = new ArrayList<>();
        for (int i = 1; i < viewMap.size() + 1; i++) {
            String value = null;
            if (viewMap.get(i) instanceof EditText) {
                value = ((EditText) viewMap.get(i)).getText().toString();
            } else if (viewMap.get(i) instanceof TextView) {
                value = ((TextView) viewMap.get(i)).getText().toString();
            } else if (viewMap.get(i) instanceof Spinner) {
                RelativeLayout rlt = (RelativeLayout) viewMap.get(i).getParent().getParent();
                if (rlt.getVisibility() != View.GONE) {
                    value = ((Spinner) viewMap.get(i)).getSelectedItem().toString();
                }
            }
            submit_value.add(value);
        }
        for (int i = 0; i < bItems.size(); i++) {
            bItems.get(i).setValue(submit_value.get(i));
        }
    }

    /**
     * A failed remote call shows its error and closes the form, because the form cannot be built
     * without the XML.
     */
    @Override
    public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError) {
        PublicTools.displayToast(this, sError);
        finish();
    }

    /**
     * iniDatas runs after the XML is available. It parses the table, warns about drafts, reads the
     * button row limit and the photo size, replaces a present auto-submit time with the load time,
     * and captures one GPS fix when autoGPS is set.
     */
    private void iniDatas() {
        cTable = iniXml2Object();
        checkStorage();
        if (cTable.getBtnGroup() != null) {
            limitCount = cTable.getBtnGroup().getRowlimitcount();
        }
        getPhotoLimit();
        if (cTable != null && cTable.getBasicGroup() != null && cTable.getBasicGroup().getAutoSubmitTime() != null) {
            cTable.getBasicGroup().setAutoSubmitTime(TimeUtils.getNowTime());
        }
        if (cTable != null && cTable.getBasicGroup() != null && cTable.getBasicGroup().isAutoGPS()) {
            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
            if (PublicTools.getGPSInfo(cGPSInfo)) {
                cTable.getBasicGroup().setLng(cGPSInfo.Longitude);
                cTable.getBasicGroup().setLat(cGPSInfo.Latitude);
            }
        }
    }

    /**
     * The executor sends what = callId + 100, so subtracting 100 restores the call id. For
     * example, an address reply sent as 101 arrives in handleGui as case 1. Cancellation messages
     * sent as 100 land in case 0.
     */
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);

    }

    private static final int SHANGBAO_FINISHSTATE = 630;
    private static final int JIESHOU_FINISHSTATE = 631;
    private static final int XUNCHA_ABORTREPORT_TAGMAP = 632;

    /**
     * handleGui routes each executor message by its restored call id. Progress messages that carry
     * arg1 1 reach the same cases, and only case 1 does anything with them.
     */
    private void handleGui(Message message) {
        switch (message.what) {
            // Case 0 shows the cancellation and status text sent with what 100.
            case 0:
                PublicTools.displayLongToast((String) message.obj);
                break;
            case 1: {
                // Address lookup result: arg1 == 0 fills the text, otherwise shows it as a hint
                int viewId = message.arg2;
                View widget = Constant.getVIEWCACHE().get(viewId);
                if (message.arg1 == 0) {
                    if (widget instanceof EditText) {
                        ((EditText) widget).setText(message.obj.toString());
                    }
                } else if (widget instanceof EditText) {
                    ((EditText) widget).setHint(message.obj.toString());
                }
                // Each address reply also refreshes gridParam from the working position, which the
                // submit checks then use.
                getLatLngGrid("" + mdbLat, "" + mdbLng);
                break;
            }
            case 4:
                if (message.arg1 == -1) {
                    PublicTools.showWebDialog(this, "查询出错", (String) message.obj, true, R.drawable.dialog_wrong);
                } else {
                    PublicTools.setActivityTitle(this, (String) message.obj);
                }
                break;
            // arg1 0 means exampleList has been filled in internalRun, and the delivered cursor is
            // closed here. Each example becomes a 40 dp cropped thumbnail loaded by URL.
            case GETFUJIAN:
                if (message.arg1 == 0) {
                    if (message.obj instanceof Cursor) {
                        Cursor cur = (Cursor) message.obj;
                        cur.close();
                    }
                    if (exampleList != null && exampleList.size() > 0) {
                        example_photo_llt.removeAllViews();
                        int imgParams = DensityUtil.dip2px(this, 40);
                        for (int i = 0; i < exampleList.size(); i++) {
                            Example example = exampleList.get(i);
                            ImageView iv = new ImageView(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgParams, imgParams);
                            params.leftMargin = 8;
                            iv.setLayoutParams(params);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ImageLoader.getInstance().displayImage(example.getUrl(), iv, getOptions());
                            example_photo_llt.addView(iv);
                        }
                    }
                }

                break;
            case GETRULENUM:
                if (message.arg1 == 0) {
                }
                break;
            // A successful rectification update returns result 20 and closes; a failure only shows
            // a toast.
            case GHZHENGGAI:
                if (message.arg1 == 0) {
                    setResult(20);
                    finish();
                } else if (message.arg1 == 1) {
                    PublicTools.displayToast(this, "更新失败！");
                }
                break;
            // Only arg1 0 means the XML file is ready, so the form is built exactly once per
            // fetch. Attachments are then fetched only for a "server" example group with a known
            // instance id.
            case GETXML:
                if (message.arg1 == 0) {
                    iniDatas();
                    iniView();
                    if (eGroup != null && !TextUtils.isEmpty(sFaultId) && "server".equalsIgnoreCase(eGroup.getSource())) {
                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                        cExecutor.setCallId(GETFUJIAN);
                        cExecutor.setID(ID_DOWNLOAD);
                        cExecutor.start();
                    }
                }
                break;
            // -1 means the earlier submission was found, so it is reported as success with the
            // case number. 0 means nothing was found, so the upload is repeated.
            case SHANGBAO_FINISHSTATE:
                if (message.arg1 == 0) {
                    doSubmitAgain();
                } else if (message.arg1 == -1) {
                    handleResult("0", message.obj.toString(), "");
                }
                break;
            case JIESHOU_FINISHSTATE:
                if (message.arg1 == 0) {
                    doSubmitAgain();
                } else if (message.arg1 == -1) {
                    handleResult("0", "", "");
                }
                break;

            default:
                break;
        }
    }

    /**
     * checkDatas validates the form before submit. Photo count bounds come from the group, with a
     * default maximum of 20. A required count above the maximum is reported as a configuration
     * error. Basic rows are checked through the layout: row i sits at child 2 * i, and its input
     * is the first child of the row's second child.
     */
    private boolean checkDatas(boolean isCheckPhoto) {
        int photoNeedCount = 0;
        int photoMostCount = 20;
        if (pGroup != null && isCheckPhoto) {
            if (!TextUtils.isEmpty(pGroup.getMostCount())) {
                photoMostCount = Integer.parseInt(pGroup.getMostCount());
            }
            if (!TextUtils.isEmpty(pGroup.getNeedCount())) {
                photoNeedCount = Integer.parseInt(pGroup.getNeedCount());
            }
            if (photoNeedCount > photoMostCount) {
                PublicTools.displayToast(this, "附件必须及最大拍摄数量设置有误，请通知管理员！");
                return false;
            }
            if (pItems.size() < photoNeedCount) {
                PublicTools.displayToast(this, "仍需拍摄" + (photoNeedCount - pGroup.getCollectedCount()) + "张照片附件！");
                return false;
            }

            if (pItems.size() > photoMostCount) {
                PublicTools.displayToast(this, "超过拍摄附件最大限制,最多" + photoMostCount + "张");
                return false;
            }
        }
        int count = bItems.size();
        if (count > 0) {
            View child = null;
            for (int i = 0; i < count; i++) {
                // Every item row is followed by a divider line, hence i * 2
                View view = basic_content.getChildAt(i * 2);
                if (view instanceof RelativeLayout) {
                    RelativeLayout child_rlt = (RelativeLayout) view;
                    View child_llt = child_rlt.getChildAt(1);
                    child = ((LinearLayout) child_llt).getChildAt(0);
                }
                BasicItem bItem = bItems.get(i);
                if (child instanceof EditText) {
                    String temp = ((EditText) child).getText().toString();
                    // A required text field that is empty stops the submit. A non-empty
                    // loudongbianhao must be "4403" followed by 10 digits, one word character and
                    // then 4 or 10 digits, which is 19 or 25 characters. For example, "4403" +
                    // "0123456789" + "A" + "0001" passes.
                    if (bItem.getIsnessesary() && TextUtils.isEmpty(temp)) {
                        PublicTools.displayToast(this, "基本信息采集不能留空！");
                        return false;
                    } else if ("loudongbianhao".equals(bItem.getSubmitName()) && !TextUtils.isEmpty(temp)) {
                        Pattern pattern1 = Pattern.compile("4403\\d{10}\\w{1}\\d{4}");
                        Pattern pattern2 = Pattern.compile("4403\\d{10}\\w{1}\\d{10}");
                        Matcher m1 = pattern1.matcher(temp);
                        Matcher m2 = pattern2.matcher(temp);
                        if (!m1.matches() && !m2.matches()) {
                            PublicTools.displayToast(this, "建筑物编码格式不对！");
                            return false;
                        }
                    }
                    // Validated text is written back into the item, so the payload sees the
                    // checked value.
                    bItem.setValue(temp);
                } else if (child instanceof Spinner) {
                    // Spinners in rows hidden by hideUIItem are skipped, so a grid with no options
                    // does not block the submit.
                    RelativeLayout rlt = (RelativeLayout) child.getParent().getParent();
                    if (rlt.getVisibility() != View.GONE) {
                        if (TextUtils.isEmpty(((Spinner) child).getSelectedItem().toString())) {
                            PublicTools.displayToast(this, "基本信息采集不能留空！");
                            return false;
                        }
                    }

                }
            }

        }
        return true;

    }

    /**
     * btn_type is the call type of the last tapped button. getSubmitData and doSubmit read it to
     * choose between submit and return.
     */
    private String btn_type;

    /**
     * saveLocalTips copies the field values first so the saved table holds the current input. A
     * non-empty StorageName means this form was already saved or loaded from a draft, so the user
     * confirms before the same file is overwritten.
     */
    private void saveLocalTips(final String location) {
        updateBasicContent();
        if (!"".equalsIgnoreCase(StorageName)) {
            PublicTools.showWebDialog(C031_caiji_Main.this, "询问", "已经暂存过了，是否继续暂存？", new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {
                    saveLocal(location);
                    return false;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_ask);
        } else {
            saveLocal(location);
        }
    }

    /**
     * The map opens only when both coordinates are positive, that is after the query data, a map
     * pick or an address lookup has set them.
     */
    private void skip2LocationMap() {
        if (mdbLng > 0 && mdbLat > 0) {
            Intent intent = new Intent();
            intent.putExtra("lng", mdbLng);
            intent.putExtra("lat", mdbLat);
            intent.setClass(C031_caiji_Main.this, Map_Show_Activity.class);
            startActivity(intent);
        } else {
            PublicTools.displayToast(C031_caiji_Main.this, "无法获取对应gps地址...");
        }
    }

    /**
     * initBackCase shows the return dialog with a reason spinner. Picking a reason copies its text
     * into the editable description, and confirm sends the description text. btn_type is already
     * "backcase" from onClick, so doSubmit builds a return payload.
     */
    private void initBackCase(String title, String[] back_reasons) {
        backCaseView = LayoutInflater.from(this).inflate(R.layout.c001_customdialog, null);
        Spinner spyuanyin = (Spinner) backCaseView.findViewById(R.id.c001_spxuanzetuihui);
        backDesc_edit = (EditText) backCaseView.findViewById(R.id.c001_ettuihuishuoming);
        ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, back_reasons);
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spyuanyin.setAdapter(reasonAdapter);
        spyuanyin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getId() == R.id.c001_spxuanzetuihui) {
                    backDesc_edit.setText(((TextView) view).getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button confirm_btn = (Button) backCaseView.findViewById(R.id.customview_confirm);
        Button cancel_btn = (Button) backCaseView.findViewById(R.id.customview_cancel);
        TextView tx_title = (TextView) backCaseView.findViewById(R.id.customview_title_tv);
        tx_title.setText(title);
        final AlertDialog backDialog = PublicTools.showWebDialog(this, backCaseView);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backCase(backDesc_edit.getText().toString());
                backDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
    }

    private void backCase(String reasonStr) {
        backReason = reasonStr;
        doSubmit();
    }

    private PopupWindow pw;
    /**
     * qrcodesNumber is the view id of the first of the two fields filled by a scan; the second
     * field is that id + 1.
     */
    private int qrcodesNumber;
    private List<Example> exampleList;
    private View backCaseView;
    private EditText backDesc_edit;
    private String backReason;

    private GridParam gridParam;
    private TextView example_title_tv;
    private LinearLayout example_photo_llt;
    private ExampleGroup eGroup;

    /**
     * onClick dispatches on the tapped button's call-type tag. A popup entry closes the popup
     * first. submit, photo and import check the photo rules; the others open screens, save drafts
     * or go back. An "onclick" button invokes a method named in its tag on this class.
     */
    @Override
    public void onClick(View v) {
        String calltype = (String) ((TextView) v).getTag(R.id.caiji_btn_method);
        Object object_pop = ((TextView) v).getTag(R.id.caiji_btn_popup);
        btn_type = calltype;
        if (object_pop != null) {
            pw.dismiss();
        }
        if ("submit".equalsIgnoreCase(calltype)) {
            StringBuffer sTips = new StringBuffer();
            try {
                // For "上报", a grid member whose bound street differs from the selected street is
                // blocked outright. A street or community that differs from the last position
                // lookup only adds a warning to the confirmation. Exceptions here, for example
                // while the selection is still unset, are logged and leave no warning.
                if ("上报".equals(action)) {
                    if ("1".equals(StaticValue.shifouwanggeyuan) &&
                            (!TextUtils.isEmpty(StaticValue.street) && !yiji.equals(StaticValue.street))) {
                        PublicTools.displayToast(this, "系统检测到所选街道与你绑定信息(" + StaticValue.street + ")不对应");
                        return;
                    } else if (gridParam != null && (!yiji.equals(gridParam.getJDNAME()) || !erji.equals(gridParam.getSQNAME()))) {
                        sTips.append("系统检测到所选地址与区域对应不符");
                    }
                }

            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName().toString(), e.toString());
            }

            if (sTips.length() > 0) {
                PublicTools.showWebDialog(this, "询问", sTips.append(",确认提交?").toString(), new PublicTools.DialogAsk() {
                    @Override
                    public boolean confirm() {
                        if (checkDatas(true)) {
                            doSubmit();
                        }
                        return false;
                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                }, R.drawable.dialog_tip);
            } else {
                String sMsg = "确定提交数据?";
                PublicTools.showWebDialog(this, "询问", sMsg, new PublicTools.DialogAsk() {
                    @Override
                    public boolean confirm() {
                        if (checkDatas(true)) {
                            doSubmit();
                        }
                        return true;
                    }

                    @Override
                    public boolean cancel() {
                        return true;
                    }
                }, R.drawable.dialog_tip);
            }
        } else if ("photo".equalsIgnoreCase(calltype)) {
            // With a rule list, the camera opens only while fewer photos are collected than
            // required, after a prompt. Otherwise the user is told to delete one first. Unparsable
            // counts become 0, so a rule-list group then reports enough photos.
            if (pItems != null) {
                int needCount = 0;
                int mostCount = 0;
                try {
                    mostCount = Integer.parseInt(pGroup.getMostCount());
                    needCount = Integer.parseInt(pGroup.getNeedCount());
                } catch (NumberFormatException e) {
                    mostCount = 0;
                    needCount = 0;
                }
                if (pGroup.isRuleList()) {
                    if (pGroup.getCollectedCount() < needCount) {
                        PublicTools.showWebDialog(C031_caiji_Main.this, "提示", "请拍摄必需的照片：已拍" + pGroup
                                .getCollectedCount()
                                + "张仍需要" + (needCount - pGroup.getCollectedCount()) + "张", new PublicTools.DialogAsk() {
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
                        PublicTools.showWebDialog(C031_caiji_Main.this, "提示", "已拍摄足够的照片，如继续请先删除相应照片，谢谢！", false, R
                                .drawable.dialog_ask);
                    }
                } else {
                    getPhoto();
                }
            }
        } else if ("import".equalsIgnoreCase(calltype)) {


            // Import follows the same rule but also allows imports above the required count up to
            // the maximum. A maximum of 0 or an unparsable one means no limit.
            int mostCount = 0;
            try {
                mostCount = Integer.parseInt(pGroup.getMostCount());
            } catch (NumberFormatException e) {
                mostCount = 0;
            }
            int needCount = 0;
            try {
                needCount = Integer.parseInt(pGroup.getNeedCount());
            } catch (NumberFormatException e) {
                needCount = 0;
            }
            if (pGroup.isRuleList()) {
                if (pGroup.getCollectedCount() < needCount) {
                    PublicTools.showWebDialog(C031_caiji_Main.this, "提示", "请拍摄必需的照片：已拍" + pGroup
                            .getCollectedCount()
                            + "仍需要" + (needCount - pGroup.getCollectedCount()), new PublicTools.DialogAsk() {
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
                } else {
                    if (mostCount == 0) {
                        importPhoto();
                    } else if (pGroup.getCollectedCount() < mostCount) {
                        importPhoto();
                    } else {
                        PublicTools.displayToast(C031_caiji_Main.this, "已录入足够数量的照片！");
                    }
                }
            } else {
                importPhoto();
            }
        } else if ("getgps".equalsIgnoreCase(calltype)) {

            setGPS();
        } else if ("back".equalsIgnoreCase(calltype)) {
            back();
        } else if ("backclear".equalsIgnoreCase(calltype)) {
            onBackPressed();
        } else if ("storage".equalsIgnoreCase(calltype)) {
            // The location tag names the draft subfolder under reference/ used by saveLocal and
            // checkStorage.
            TextView v1 = (TextView) v;
            String location = (String) v1.getTag(R.id.caiji_btn_localtion);
            saveLocalTips(location);
        } else if ("storagelist".equalsIgnoreCase(calltype)) {
            String location = (String) ((TextView) v).getTag(R.id.caiji_btn_localtion);
            TextView v1 = (TextView) v;
            String listShow = (String) v1.getTag(R.id.caiji_btn_listshow);
            Intent intent = new Intent(this, C031_caiji_storage.class);
            intent.putExtra("location", location);
            intent.putExtra("listShow", listShow);
            startActivityForResult(intent, STORAGELIST);
        } else if ("onclick".equalsIgnoreCase(calltype)) {
            // The method name and view id come from tags on the tapped view, and the method must
            // be a declared (Integer, String) method of this class. A missing method or tag only
            // prints a stack trace.
            String methodStr = (String) ((TextView) v).getTag(R.id.caiji_btn_params);
            TextView v1 = (TextView) v;
            int viewId = (Integer) v1.getTag(R.id.caiji_btn_viewId);
            Method method = null;
            try {
                method = getClass().getDeclaredMethod(methodStr, Integer.class, String.class);
                method.invoke(this, viewId, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("backcase".equalsIgnoreCase(calltype)) {
            String[] back_reasons = getResources().getStringArray(R.array.event_back_reasons);
            initBackCase("退回案件", back_reasons);
        } else if ("maplocation".equals(calltype)) {

            skip2LocationMap();
        } else if ("update".equals(calltype)) {
            Intent intent = new Intent(C031_caiji_Main.this, UpdateInfoActivity.class);
            intent.putExtra("QueryData", queryData);
            startActivityForResult(intent, UPDATE_INFO);
        } else if ("showcase".equals(calltype)) {

            // The case query covers today up to tomorrow, both formatted yyyy-MM-dd. Calendar's
            // default lenient mode rolls the last day of a month plus one into the next month, and
            // queryID 10023 is passed on to Case_QueryList_Activity.
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(date);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            Date nextDate = calendar.getTime();
            String nextDay = sdf.format(nextDate);
            String queryText = "userid=" + sFaultId + ",usertype=" + currentUserType + ",starttime=" + today + ",endtime=" +
                    nextDay;
            int queryID = 10023;
            Intent intent = new Intent(C031_caiji_Main.this, Case_QueryList_Activity.class);
            intent.putExtra("queryText", queryText);
            intent.putExtra("queryID", queryID);
            startActivity(intent);
        } else if ("backmain".equalsIgnoreCase(calltype)) {
            // Result 88 tells the caller to go back to its main screen.
            setResult(88);
            finish();
        }
    }

    /**
     * saveLocal writes cTable as JSON into reference/<location>. It stamps the save time and the
     * uuid into the table first, so a restored draft resubmits with them. An existing draft name
     * is reused so the same file is overwritten.
     */
    private void saveLocal(String location) {
        String path = PublicTools.PATH_BPOWER + "reference/" + location;
        String storeTime = TimeUtils.getNowTime();
        cTable.getBasicGroup().setAutoSubmitTime(storeTime);
        cTable.setUuid(getUuid());
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName;
        if (!"".equalsIgnoreCase(StorageName)) {
            fileName = StorageName;
        } else {
            fileName = PublicTools.genFileName();
        }
        File file = new File(path, fileName);
        try {
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
        } catch (IOException e) {
            PublicTools.displayToast(C031_caiji_Main.this, e.toString());
            e.printStackTrace();
        }
        String json_content = JSON.toJSONString(cTable);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(json_content.getBytes(), 0, json_content.getBytes().length);
            out.close();
            // isStorage keeps clear from deleting the photo files the draft still refers to, and
            // tempSaveFilePath lets a later successful submit delete the draft.
            isStorage = true;
            StorageName = fileName;
            tempSaveFilePath = path + "/" + StorageName;
            PublicTools.showWebDialog(C031_caiji_Main.this, "提示", "暂存成功！", false, R.drawable.dialog_tip);

        } catch (Exception e) {
            PublicTools.displayToast(this, e.toString());
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * back asks before leaving when any photo or typed text exists. For "上报" the user may save a
     * draft to the table-type folder before leaving, or discard, which also deletes photos. Other
     * actions only confirm the discard.
     */
    public void back() {
        if (isEditUI(true)) {
            if ("上报".equals(action)) {
                String stitle = "返回将丢失已收集的数据,是否暂存后返回?";
                PublicTools.showWebDialog(C031_caiji_Main.this, "询问", stitle, new PublicTools.DialogAsk() {
                    @Override
                    public boolean confirm() {
                        String location = cTable.getTabletype();
                        saveLocalTips(location);
                        onBackPressed();
                        return true;
                    }

                    @Override
                    public boolean cancel() {
                        clear();
                        onBackPressed();
                        return true;
                    }
                }, R.drawable.dialog_tip);
            } else {
                String stitle = "返回将丢失已收集的数据,是否继续返回?";
                PublicTools.showWebDialog(C031_caiji_Main.this, "询问", stitle, new PublicTools.DialogAsk() {
                    @Override
                    public boolean confirm() {
                        clear();
                        onBackPressed();
                        return false;
                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                }, R.drawable.dialog_tip);
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * isEditUI reports whether the form holds input. It is true with any photo when photos are
     * checked, or with any non-empty text field found by the same row layout walk as checkDatas.
     */
    private boolean isEditUI(boolean isCheckPhoto) {
        if (isCheckPhoto && pItems != null && pItems.size() > 0) {
            return true;
        }
        int count = bItems.size();
        if (bItems != null && count > 0) {
            View child = null;
            for (int i = 0; i < count; i++) {
                View view = basic_content.getChildAt(i * 2);
                if (view instanceof RelativeLayout) {
                    RelativeLayout child_rlt = (RelativeLayout) view;
                    View child_llt = child_rlt.getChildAt(1);
                    child = ((LinearLayout) child_llt).getChildAt(0);
                }
                if (child instanceof EditText) {
                    String temp = ((EditText) child).getText().toString();
                    if (!TextUtils.isEmpty(temp)) {
                        return true;
                    }
                }

            }

        }
        return false;
    }


    /**
     * clear deletes the photo files unless a draft refers to them, deletes the loaded or saved
     * draft file, and resets the shared view cache and id counter for the next form.
     */
    private void clear() {
        try {
            if (!isStorage) {
                for (PhotoItem item : pItems) {
                    PublicTools.delFile(item.getFullName());
                }
            }
            if (!TextUtils.isEmpty(tempSaveFilePath)) {
                PublicTools.delFile(tempSaveFilePath);
            }

        } catch (Exception e) {
            LogUtil.d("C031_caijiMain", e.toString());
        }
        Constant.getVIEWCACHE().clear();
        Constant.setVIEWCACHE(null);
        Constant.setViewId(1);
    }

    private BPUpdateReceiver m_cUpdateReceiver;

    @Override
    protected void onDestroy() {
        if (m_cUpdateReceiver != null) m_cUpdateReceiver.unregister(this);
        super.onDestroy();
    }

    private String tempSaveFilePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The bitmap comes from the returned URI, the "data" extra or the tmp file, in that order.
        // It is stamped and saved as JPEG quality 80 at the final path, and a PhotoItem is
        // recorded. Failures return early without adding an item.
        if ((requestCode == PHOTO)) {
            try {
                Bitmap bmp = null;
                if (data != null) {
                    Uri uriphoto = data.getData();
                    if (uriphoto != null) {
                        bmp = PublicTools.getBitmapFromFile(new File(uriphoto.getPath()), StaticValue
                                .getServiceImageWidth(), StaticValue.getServiceImageHeight());
                    } else {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bmp = (Bitmap) extras.get("data");
                        }
                    }
                }
                if (bmp == null) {
                    bmp = PublicTools.getBitmapFromFile(new File(ImagesPath_tmp + m_sImageName), StaticValue
                            .getServiceImageWidth(), StaticValue.getServiceImageHeight());
                }
                if (bmp == null) {
                    PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                    return;
                }
                FileOutputStream outputStream = null;
                try {
                    String sPath = ImagesPath;
                    File out = new File(sPath, m_sImageName);
                    FileOutputStream fileOut = new FileOutputStream(out);
                    outputStream = fileOut;
                } catch (FileNotFoundException e1) {
                    outputStream = null;
                }
                if (outputStream == null) {
                    return;
                }
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String sTime = formatter.format(new Date());
                String sbmptxt0 = "管控通";
                // Three red lines are drawn into the bitmap at baselines 40, 80 and 120: a label,
                // the capture time and the longitude and latitude to four decimals, or empty
                // coordinates without a fix.
                setTextToBmp(bmp, sbmptxt0, 40);
                String sbmptxt = String.format("拍摄时间:%s", sTime);

                setTextToBmp(bmp, sbmptxt, 80);
                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                String sLat = "";
                String sLng = "";
                if (PublicTools.getGPSInfo(cGPSInfo)) {
                    sLat = String.valueOf(String.format("%.4f",
                            cGPSInfo.Latitude));
                    sLng = String.valueOf(String.format("%.4f",
                            cGPSInfo.Longitude));
                }
                String sbmptxt2 = String.format("经度:%s  纬度:%s", sLng, sLat);
                setTextToBmp(bmp, sbmptxt2, 120);
                // The item is added only when compression succeeds and the final file exists.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
                        || !SysUtils.FileExists(m_sFullFileImageName)) {
                    return;
                }
                File f = new File(m_sFullFileImageName);
                FileInputStream fis = null;
                try {
                    FileInputStream filein = new FileInputStream(f);
                    fis = filein;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                double size = 0;
                try {
                    size = fis.available();
                    System.out.println("the size is " + size / 1024.0 / 1024.0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PhotoItem pItem = new PhotoItem();
                pItem.setFullName(m_sFullFileImageName);
                pItem.setFileName(m_sImageName);
                pItem.setType("照片");
                pItem.setTime(sTime);
                pItem.setSize(size);
                pItem.setUser(ClientKernel.getKernel()
                        .getUserFullName());
                pItem.setStatus("正常");
                pItems.add(pItem);
                pGroup.setpItems(pItems);
                // The camera path raises the collected count used by the rule-list checks, as
                // the import path below does.
                int tempCount = pGroup.getCollectedCount() + 1;
                pGroup.setCollectedCount(tempCount);
                cTable.setPhotoGroup(pGroup);
                updatePhoto();
                c030_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                if (pItems != null) {
                    int needCount = 0;
                    try {
                        needCount = Integer.parseInt(pGroup.getNeedCount());
                    } catch (NumberFormatException e) {
                        needCount = 0;
                    }
                    // When the required count is still not met, the camera is offered again right
                    // away.
                    if (pGroup.getCollectedCount() < needCount) {
                        PublicTools.showWebDialog(C031_caiji_Main.this, "提示", "请拍摄必需的照片：已拍" + pGroup
                                .getCollectedCount()
                                + "张仍需要" + (needCount - pGroup.getCollectedCount()) + "张", new PublicTools.DialogAsk() {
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
                c030_scroll_view.fullScroll(ScrollView.FOCUS_UP);
                if (bmp != null) {
                    bmp.recycle();
                }
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), e.toString());
                PublicTools.displayToast(this, "拍照失败！请重试");
            }
        } else if ((requestCode == RETURNPHOTO)) {
            pGroup = (PhotoGroup) data.getSerializableExtra("pGroup");
            pItems = pGroup.getpItems();
            cTable.setPhotoGroup(pGroup);
            updatePhoto();
        } else if ((requestCode == IMPORT)) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) return;
            // The path comes from the returned URI, or from the "path" extra when the URI has
            // none. Extensions jpeg, jpg, bmp and png are accepted regardless of case.
            String photofilename = data.getData().getPath();
            if (photofilename == null) {
                photofilename = data.getStringExtra("path");
            }
            if ((photofilename != null) && (!photofilename.toLowerCase().endsWith("jpeg"))
                    && (!photofilename.toLowerCase().endsWith("jpg"))
                    && (!photofilename.toLowerCase().endsWith("bmp"))
                    && (!photofilename.toLowerCase().endsWith("png"))) {
                PublicTools.displayLongToast("请选择照片");
                return;
            }
            if (photofilename == null) {
                PublicTools.displayLongToast("照片导入有误，请重新导入！");
                return;
            }

            Bitmap bmp = null;
            try {
                // copy makes a mutable ARGB_8888 bitmap, which the stamping on the resized result
                // works from. A decode failure is caught and reported.
                bmp = BitmapFactory.decodeFile(photofilename)
                        .copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e2) {
                PublicTools.displayLongToast("照片导入有误，请重新导入！");
                return;
            }

            if (bmp == null) {
                PublicTools.displayLongToast("装载照片文件出错，请检查照片格式是否正确！");
                return;
            }
            int width;
            int height;
            float scaleWidth;
            float scaleHeight;
            try {
                width = bmp.getWidth();
                height = bmp.getHeight();
                if (m_nWidthLimit == 0 || m_nHeightLimit == 0) {
                    m_nWidthLimit = StaticValue.getServiceImageWidth();
                    m_nHeightLimit = StaticValue.getServiceImageHeight();
                }

                // The image is scaled by the smaller of the two ratios so that it fits inside the
                // limit while keeping its aspect ratio. For example, 4000 by 3000 into 1024 by 768
                // gives 0.256 and 1024 by 768, while 3000 by 4000 gives min(0.341, 0.192), so
                // 0.192 and 576 by 768. Images smaller than the limit are enlarged.
                scaleWidth = ((float) m_nWidthLimit) / width;
                scaleHeight = ((float) m_nHeightLimit) / height;
            } catch (Exception e) {
                PublicTools.displayLongToast("装载照片文件出错，请检查照片文件是否正确，再重新导入");
                PublicTools.freebmp(bmp);
                return;
            }
            Matrix matrix = new Matrix();
            float minscale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(minscale, minscale);
            Bitmap resizedBitmap = null;
            resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
                    true);
            if (resizedBitmap == null) {
                PublicTools.displayLongToast("照片格式错误");
                PublicTools.freebmp(bmp);
                return;
            }

            FileOutputStream outputStream = null;
            try {
                m_sFullFileImageName = String.format("%s%s", ImagesPath,
                        m_sImageName);
                File out = new File(m_sFullFileImageName);
                FileOutputStream fileOut = new FileOutputStream(out);
                outputStream = fileOut;
            } catch (FileNotFoundException e1) {
                outputStream = null;
                PublicTools.freebmp(bmp);
            }
            File f = new File(m_sFullFileImageName);
            FileInputStream fis = null;
            try {
                FileInputStream filein = new FileInputStream(f);
                fis = filein;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            double size = 0;

            try {
                size = (fis.available());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (outputStream != null) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sTime = timeFormat.format(new Date());
                PhotoItem pItem = new PhotoItem();
                pItem.setFullName(m_sFullFileImageName);
                pItem.setType("照片");
                pItem.setTime(sTime);
                pItem.setSize(size);
                pItem.setUser(ClientKernel.getKernel()
                        .getUserFullName());
                pItem.setStatus("正常");

                // The stamp reads "yy.MM.dd_hh:mm,lng_lat,user", using the source file's
                // modification time in 12-hour format. When the GPS fix is missing or out of
                // range, the coordinates are replaced by 无法获取坐标.
                SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_hh:mm");
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                File m_file = new File(photofilename);
                Date dt = new Date(m_file.lastModified());
                pItem.setTime(dateTimeFormat.format(dt));
                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                String sLat;
                String sLng;
                if (PublicTools.getGPSInfo(cGPSInfo)) {
                    sLat = String.valueOf(String.format("%.4f", cGPSInfo.Latitude));
                    sLng = String.valueOf(String.format("%.4f", cGPSInfo.Longitude));
                } else {
                    sLat = "";
                    sLng = "";
                }
                String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(dt),
                        sLng, sLat, ClientKernel.getKernel().getUserName());
                if ((cGPSInfo.Longitude <= 0) || (cGPSInfo.Longitude >= 360)
                        || (cGPSInfo.Latitude <= 0) || (cGPSInfo.Latitude >= 360)) {
                    sbmptxt = String.format("%s,%s,%s",
                            formatter.format(dt), "无法获取坐标", ClientKernel.getKernel()
                                    .getUserName());
                }
                try {
                    setTextToBmp(resizedBitmap, sbmptxt, 30);
                } catch (Exception e) {
                    setTextToBmp(resizedBitmap, sbmptxt, 30);
                }

                if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
                    File out = new File(m_sFullFileImageName);
                    if (!out.exists()) {
                        PublicTools.freebmp(bmp);
                        return;
                    }
                    pItem.setFileName(out.getName());
                    pItems.add(pItem);
                    pGroup.setCollectedCount(pGroup.getCollectedCount() + 1);
                    updatePhoto();
                }
            }
            PublicTools.freebmp(bmp);
        } else if ((requestCode == STORAGELIST)) {
            if (resultCode != RESULT_OK) {
                return;
            }
            String json_return = data.getStringExtra("return_json");
            String fileName = data.getStringExtra("fileName");
            tempSaveFilePath = data.getStringExtra("filePath");
            StorageName = PublicTools.heandleNullValue(fileName);
            cTable = JSON.parseObject(json_return, CollectionTable.class);
            uuid = cTable.getUuid();
            isTempStorage = true;
            updateUi();
        } else if (requestCode == TAGMAP && resultCode == 20) {
            try {
                if (data == null) return;
                Bundle b = data.getExtras();
                if (b == null) return;
                String sLat = b.getString("lat");
                String sLng = b.getString("lng");
                mdbLat = Double.valueOf(sLat);
                mdbLng = Double.valueOf(sLng);
                getLatLngGrid(sLat, sLng);
                int calltype = 1;
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                cExecutor.setID(calltype);
                cExecutor.setCallId(calltype);
                cExecutor.setViewId(addressGps);
                cExecutor.start();
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), e.toString());
            }
        } else if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode != RESULT_OK || data == null) {
                Toast.makeText(C031_caiji_Main.this, "扫描信息失败", Toast.LENGTH_SHORT).show();
                return;
            }


            // The scanned text is re-read as ISO-8859-1 bytes so it can be decoded again as UTF-8
            // or GB2312.
            String resultStr = data.getStringExtra("codedContent");

            String UTF_Str, GB_Str = "";
            try {
                // Decide between UTF-8 and GB2312 decoding of the scanned bytes: text that decodes
                // as UTF-8 without a replacement character keeps that decoding
                UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                // The GB2312 text is used only when the UTF-8 decoding contains a replacement
                // character and the raw text has no visible UTF-8 replacement sequence.
                boolean is_cN = isChineseCharacter(UTF_Str) || isSpecialCharacter(resultStr);
                if (!is_cN) {
                    GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                }
                if (is_cN) {
                    setInfoData(UTF_Str);
                } else {
                    setInfoData(GB_Str);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        } else if (requestCode == UPDATE_INFO) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                queryData = bundle.getStringArray("QueryData");
            }
            constant = Constant.getConstant();
            remoteCall_xml(callformtype);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getLatLngGrid posts lng and lat to whereis.ashx under the configured service URL and parses
     * the reply into gridParam. Any error or unparsable reply sets gridParam to null, which
     * disables the area checks and the grid fallback in getSubmitData.
     */
    private void getLatLngGrid(String sLat, String sLng) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lng", sLng);
        params.put("lat", sLat);
        if (!AccountTools.getInstance().loadParams(this)) {
            PublicTools.displayToast(this, "params.json参数获取失败！");
        } else {
            String url = AccountTools.getInstance().getOwnParams().getWebServiceURL() + "whereis.ashx";
            Statictis_Query_Utils.queryDataFromUrl(url, params, new StringCallback() {

                @Override
                public void onError(Call arg0, Exception arg1, int arg2) {
                    gridParam = null;
                }

                @Override
                public void onResponse(String response, int arg1) {
                    try {
                        gridParam = JSON.parseObject(response, GridParam.class);

                    } catch (Exception e) {
                        gridParam = null;
                        LogUtil.d(C031_caiji_Main.this.getClass().getSimpleName(), e.toString());
                    }
                }
            });
        }
    }

    /**
     * setInfoData splits a scanned code into two fields. Text from "咨询电话" on is dropped. Text of
     * more than four characters that does not start with "4403" is rejected. Otherwise the split
     * is 25 characters plus the rest when characters 20 to 24 are digits, and 19 plus the rest if
     * not. For example, 30 characters with digits at 20 to 24 split 25 and 5. Text shorter than
     * the split point throws and shows the parse-error toast.
     */
    private void setInfoData(String data) {
        if (data != null && !"".equals(data)) {
            try {
                int i = data.indexOf("咨询电话");
                String newdata = i == -1 ? data : data.substring(0, i);
                if (newdata.length() > 4 && !"4403".equals(newdata.substring(0, 4))) {
                    showQRcodeDialog(data);
                } else {
                    String number = "";
                    String address = "";

                    boolean b = false;
                    if (newdata.length() > 25) {
                        b = isInteger(newdata.substring(20, 25));
                    }

                    if (b) {
                        number = newdata.substring(0, 25);
                        address = newdata.substring(25, newdata.length());
                    } else {
                        number = newdata.substring(0, 19);
                        address = newdata.substring(19, newdata.length());
                    }

                    // An empty part, as with exactly 19 characters, is rejected with the same
                    // dialog as a foreign code.
                    if (!"".equals(number) && !"".equals(address)) {
                        Map<Integer, View> cashMap = Constant.getVIEWCACHE();
                        View view1 = cashMap.get(qrcodesNumber);
                        View view2 = cashMap.get(qrcodesNumber + 1);
                        if (view1 instanceof EditText) {
                            EditText camera_shebeixinghao_et = (EditText) view1;
                            camera_shebeixinghao_et.setText(number);
                        }
                        if (view2 instanceof EditText) {
                            EditText device_ruKuShenPiBianHao_etv = (EditText) view2;
                            device_ruKuShenPiBianHao_etv.setText(address);
                        }
                    } else {
                        showQRcodeDialog(data);
                    }
                }
            } catch (Exception e) {
                LogUtil.d("二维码扫描", e.toString());
                Toast.makeText(this, "数据解析错误", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "二维码内容为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void showQRcodeDialog(String data) {
        PublicTools.showWebTipDialog(this, "提示", "不属于有效的房屋编码:\n" + data, new PublicTools.DialogAsk() {
            @Override
            public boolean confirm() {
                return true;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        }, R.drawable.dialog_tip);
    }

    /**
     * The pattern [0-9]* also matches an empty string, so an empty slice would count as numeric.
     */
    private boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    // False when the text contains the replacement character U+FFFD or U+FFFF
    private boolean isChineseCharacter(String chineseStr) {
        // Only 0xFFFD and 0xFFFF fail the test; every other character, ASCII included, passes.
        char[] charArray = chineseStr.toCharArray();

        for (int i = 0; i < charArray.length; i++) {
            if ((charArray[i] < 0 || charArray[i] >= 0xFFFD)
                    && (charArray[i] <= 0xFFFD || charArray[i] >= 0xFFFF)) {
                return false;
            }
        }
        return true;
    }

    // Detects a UTF-8 replacement character that was decoded as ISO-8859-1
    private static final boolean isSpecialCharacter(String str) {
        return str.contains("ï¿½");
    }

    /**
     * setTextToBmp draws the text into bmp itself, in red, 18 px, from x = 20 at baseline ntop, so
     * the bitmap must be mutable. A null bitmap or text does nothing.
     */
    private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
        if (bmp == null || txt == null) {
            return;
        }
        Canvas canvasTmp = new Canvas(bmp);
        canvasTmp.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        String fontName = "宋体";
        Typeface font = Typeface.create(fontName, Typeface.NORMAL);
        p.setColor(Color.RED);
        p.setTypeface(font);
        p.setTextSize(18);
        canvasTmp.drawBitmap(bmp, 0, 0, p);
        canvasTmp.drawText(txt, 20, ntop, p);
        canvasTmp.save(Canvas.ALL_SAVE_FLAG);
        canvasTmp.restore();
    }

    private void turn2example() {
        Intent intent = new Intent(C031_caiji_Main.this, C031_caiji_example.class);
        intent.putExtra("example", (Serializable) exampleList);
        startActivity(intent);
    }

    /**
     * getGps fills the field with "lat,lng". It uses the GPS fix, but falls back to the serving
     * cell's position when the fix is zero or outside latitude 22.44 to 22.90 and longitude 113.63
     * to 114.63. For example, 22.5 and 114.0 keep the GPS values.
     */
    public void getGps(Integer viewId, String params) {
        PublicTools.displayToast("正在刷新位置...");
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        double dblLat = 0, dblLng = 0;
        int flag = 0;

        if (PublicTools.getGPSInfo(cGPSInfo) && cGPSInfo != null) {
            dblLat = cGPSInfo.Latitude;
            dblLng = cGPSInfo.Longitude;
            flag = 0;
        }
        BPowerCellItem cCellItem = null;
        // Fall back to the cell position when GPS is missing or outside the expected area
        if (dblLat == 0 || dblLng == 0 || !(dblLat > 22.44 && dblLat < 22.90 && dblLng > 113.63 && dblLng < 114.63)) {
            cCellItem = new BPowerCellItem();
            ClientKernel.getMobile().getCurrentCell(cCellItem);
            if (cCellItem != null) {
                int iCi = cCellItem.Cid;
                int iLac = cCellItem.Lac;
                int iMMC = cCellItem.Mnc;
                dblLat = cCellItem.Latitude;
                dblLng = cCellItem.Longitude;
                flag = 1;
            }
        }
        View widget = Constant.getVIEWCACHE().get(viewId);
        if (widget instanceof TextView) {
            TextView gps = (TextView) widget;
            gps.setText(flag == 0 ? dblLat + "," + dblLng : cCellItem.Latitude + "," + cCellItem.Longitude);
        }
    }

    /**
     * The login user name is filled into the field only when the cached view is an EditText.
     */
    public void getCheckMan(Integer viewId, String params) {
        String user = BPowerSystemParameters.getLoginUser();
        View widget = Constant.getVIEWCACHE().get(viewId);
        if (widget instanceof EditText) {
            EditText checkMan = (EditText) widget;
            checkMan.setText(user);
        }
    }

    /**
     * refreshAddGps remembers which field should receive the address, because the map result only
     * brings back coordinates.
     */
    public void refreshAddGps(Integer viewId, String params) {
        addressGps = viewId;
        tagMap(TAGMAP);
    }

    public void skip2location(Integer viewId, String params) {
        skip2LocationMap();
    }

    /**
     * The scan result is written into the fields with ids viewId and viewId + 1, so those two
     * fields must be consecutive in the form.
     */
    public void getQRcodes(Integer viewId, String params) {
        qrcodesNumber = viewId;
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    /**
     * tagMap picks the map's starting point from the stored group position, then from GPS, then
     * from the serving cell when outside the same coordinate box. It passes longitude as QueryX
     * and latitude as QueryY.
     */
    private void tagMap(int requestCode) {
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        double dblLat = 0, dblLng = 0;
        if (bGroup != null && bGroup.getLat() > 0 && bGroup.getLng() > 0) {
            dblLat = bGroup.getLat();
            dblLng = bGroup.getLng();
        } else if (PublicTools.getGPSInfo(cGPSInfo) && cGPSInfo != null) {
            dblLat = cGPSInfo.Latitude;
            dblLng = cGPSInfo.Longitude;
        }
        BPowerCellItem cCellItem = null;
        if (dblLat == 0 || dblLng == 0 || !(dblLat > 22.44 && dblLat < 22.90 && dblLng > 113.63 && dblLng < 114.63)) {
            cCellItem = new BPowerCellItem();
            ClientKernel.getMobile().getCurrentCell(cCellItem);
            if (cCellItem != null) {
                int iCi = cCellItem.Cid;
                int iLac = cCellItem.Lac;
                int iMMC = cCellItem.Mnc;
                dblLat = cCellItem.Latitude;
                dblLng = cCellItem.Longitude;
            }
        }
        Intent intentMap = new Intent(this, Map_MarkPos_Activity.class);
        intentMap.putExtra("tagMap", true);
        intentMap.putExtra("QueryX", dblLng);
        intentMap.putExtra("QueryY", dblLat);
        String stitle = "确认地点";
        intentMap.putExtra("FormTitle", stitle);
        startActivityForResult(intentMap, requestCode);
    }

    /**
     * linkageRefresh splits list[0] on "|" and writes the segment at the selected position into
     * the next view. For example, "x|y|z" with position 1 writes "y". The first call after a draft
     * restore only clears isTempStorage, so the restored text stays.
     */
    public void linkageRefresh(List<?> list, Integer viewId, Integer position, String params1) {
        if (isTempStorage) {
            isTempStorage = false;
            return;
        }
        String params = "";
        if (list != null && list.size() > 0) {
            params = (String) list.get(0);
        }
        list.get(0);
        String[] contents = params.split("\\|");
        Map<Integer, View> cashMap = Constant.getVIEWCACHE();
        View refreshView = cashMap.get(viewId + 1);
        if (refreshView instanceof EditText) {
            EditText contentEt = (EditText) refreshView;
            contentEt.setText(contents[position]);
        }
    }

    /**
     * fillMiaoShu copies the text of the view just before the given id into this field, so the
     * template row must directly precede it.
     */
    public void fillMiaoShu(Integer i, String params) {
        Map<Integer, View> cashMap = Constant.getVIEWCACHE();
        EditText thisView = (EditText) cashMap.get(i);
        TextView moban = (TextView) cashMap.get((i - 1));
        if (thisView instanceof EditText) {
            thisView.setText(moban.getText().toString());
        }
    }

    public void refreshNum(List<?> list, Integer viewId, Integer position, String params1) {
        String params = "";
        if (list != null && list.size() > 0) {
            params = (String) list.get(0);
        }
        String[] contents = params.split("\\|");
    }

    /**
     * refreshSecond runs when the first-level area changes. It reloads the second-level spinner
     * from shequJson, selects the value of the 社区 row if present, and otherwise uses the user's
     * community on the first "上报" load. On that first load it also moves the first spinner to the
     * user's bound street.
     */
    public void refreshSecond(List<?> list, Integer viewId, Integer position, String params) {
        Spinner spinner1 = (Spinner) Constant.getVIEWCACHE().get(viewId);
        yiji = spinner1.getSelectedItem().toString();
        erjiDatas = Arrays.asList(shequJson.getString(yiji).split(","));
        try {
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            View view = cashMap.get(viewId + 1);
            int index = position;
            if (isFirstLoadOneSpinner && !TextUtils.isEmpty(StaticValue.street) && "上报".equals(action)) {
                Spinner oneSpinner = (Spinner) cashMap.get(viewId);
                if (yijiDatas != null && yijiDatas.size() > 0) {
                    for (int j = 0; j < yijiDatas.size(); j++) {
                        String itemStr = yijiDatas.get(j);
                        if (StaticValue.street.equals(itemStr)) {
                            index = j;
                        }
                    }
                    oneSpinner.setSelection(index);
                }
                isFirstLoadOneSpinner = false;
            }
            if (view instanceof Spinner) {
                Spinner erjiSpinner = (Spinner) view;
                String s = erjiDatas.get(0);
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) erjiSpinner.getAdapter();
                adapter.clear();
                adapter.addAll(erjiDatas);
                adapter.notifyDataSetChanged();
                String selectedValue = "";
                for (BasicItem item : bItems) {
                    if ("社区".equals(item.getShowName())) {
                        selectedValue = item.getValue();
                    }
                }
                for (int i = 0; i < erjiDatas.size(); i++) {
                    if (erjiDatas.get(i).equalsIgnoreCase(selectedValue)) {
                        erjiSpinner.setSelection(i);
                        return;
                    }
                }
                if (!TextUtils.isEmpty(StaticValue.shequ) && "上报".equals(action) && isFirstLoadTwoSpinner) {
                    int index1 = 0;
                    for (int i = 0; i < erjiDatas.size(); i++) {
                        String item = erjiDatas.get(i);
                        if (StaticValue.shequ.equals(item))
                            index1 = i;
                    }
                    erjiSpinner.setSelection(index1);
                    isFirstLoadTwoSpinner = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifySeconde(List<?> list, Integer viewId, Integer position, String params) {

    }

    /**
     * refreshthird runs when the 大类 spinner changes. It fills the next spinner with the 小类 names
     * of the chosen 大类 and writes the first entry's description into the view two ids on, using
     * the name when the description is "null". For example, "null!@!E01" shows the first name and
     * sets eventCode "E01".
     */
    public void refreshthird(List<?> list, Integer viewId, Integer position, String params) {
        try {
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            View view = cashMap.get(viewId + 1);
            View view2 = cashMap.get(viewId + 2);
            Spinner spinner = (Spinner) cashMap.get(viewId);
            String selectStr = ((TextView) spinner.getSelectedView()).getText().toString();
            JSONArray secondArrJson = (JSONArray) bussinessJson.get(selectStr);
            String[] secondArr = new String[secondArrJson.size()];
            for (int i = 0; i < secondArrJson.size(); i++) {
                secondArr[i] = (String) ((JSONObject) secondArrJson.get(i)).keySet().iterator().next();
            }
            if (view instanceof Spinner) {
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) ((Spinner) view).getAdapter();
                adapter.clear();
                adapter.addAll(secondArr);
                String[] temp = ((String) ((JSONObject) secondArrJson.get(0)).values().iterator().next()).split("!@!");
                String s = "null".equalsIgnoreCase(temp[0]) ? secondArr[0] : temp[0];
                ((TextView) view2).setText(s);
                eventCode = temp[1];
            }
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, e.toString());
        }
    }

    /**
     * refresecjson runs when the 小类 spinner changes. It looks up the entry at the selected
     * position under the first spinner's 大类 and updates the description and eventCode the same
     * way.
     */
    public void refresecjson(List<?> list, Integer viewId, Integer position, String params) {
        try {
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            View text = cashMap.get(viewId + 1);
            Spinner oneView = (Spinner) cashMap.get(viewId - 1);
            Spinner spinner = (Spinner) cashMap.get(viewId);
            int selectPos = spinner.getSelectedItemPosition();
            String selectStr = spinner.getSelectedItem().toString();
            String oneSelectStr = ((TextView) oneView.getSelectedView()).getText().toString();
            JSONArray secondJsonArr = (JSONArray) bussinessJson.get(oneSelectStr);
            String[] temp = ((String) (((JSONObject) secondJsonArr.get(selectPos)).values()).iterator().next()).split
                    ("!@!");
            String s = "null".equalsIgnoreCase(temp[0]) ? selectStr : temp[0];
            ((TextView) text).setText(s);
            eventCode = temp[1];
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, e.toString());
        }
    }

    /**
     * The field is filled from qyname, or left empty when qyname is null.
     */
    public void fillOrg(Integer viewId, String params) {
        Map<Integer, View> cashMap = Constant.getVIEWCACHE();
        View view = cashMap.get(viewId);
        if (view instanceof EditText) {
            EditText org = (EditText) view;
            org.setText(qyname == null ? "" : qyname);
        }
    }

    /**
     * oneLevelAutoFill fills the 大类 spinner with the catalogue's keys in the JSONObject's
     * iteration order and preselects params when it matches. A failure, such as a missing
     * catalogue, closes the form.
     */
    public void oneLevelAutoFill(Integer viewId, String params) {
        try {
            oneArr = new String[bussinessJson.size()];
            Iterator<String> iter = bussinessJson.keySet().iterator();
            int i = 0;
            int position = 0;
            while (iter.hasNext()) {
                oneArr[i] = iter.next();
                if (params.equals(oneArr[i])) {
                    position = i;
                }
                i++;
            }
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            Spinner spinner = (Spinner) cashMap.get(viewId);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, new
                    ArrayList<>(Arrays.asList(oneArr)));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            if (position > 0) {
                spinner.setSelection(position);
            }
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, "业务类型配置出错!");
            onBackPressed();
        }
    }

    /**
     * twoLevelAutoFill fills the 小类 spinner for the 大类 currently selected in the previous view and
     * preselects params. It also stores secondArr, which thirdLevelAutoFill reads.
     */
    public void twoLevelAutoFill(Integer viewId, String params) {
        try {
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            Spinner spinner = (Spinner) cashMap.get(viewId);
            Spinner lastSpinner = (Spinner) cashMap.get(viewId - 1);
            String oneSelectStr = lastSpinner.getSelectedItem().toString();
            JSONArray secondArrJson = (JSONArray) bussinessJson.get(oneSelectStr);
            secondArr = new String[secondArrJson.size()];
            int position = 0;
            for (int i = 0; i < secondArrJson.size(); i++) {
                secondArr[i] = (String) ((JSONObject) secondArrJson.get(i)).keySet().iterator().next();
                if (params.equals(secondArr[i])) {
                    position = i;
                }
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, new
                    ArrayList<>(Arrays.asList(secondArr)));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            if (position > 0) {
                spinner.setSelection(position);
            }
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, "业务类型配置出错!");
            onBackPressed();
        }
    }

    /**
     * thirdLevelAutoFill sets the initial description and eventCode from the first entry of the
     * first key, matching the spinners' initial selection. It must run after the one- and
     * two-level fills have set oneArr and secondArr.
     */
    public void thirdLevelAutoFill(Integer viewId, String params) {
        try {
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            TextView shuomingtv = (TextView) cashMap.get(viewId);
            String oneSelectStr = oneArr[0];
            String[] tempResult = ((String) ((JSONObject) ((JSONArray) bussinessJson.get(oneSelectStr)).get(0)).values
                    ().iterator().next()).split
                    ("!@!");
            shuomingtv.setText("null".equalsIgnoreCase(tempResult[0]) ? secondArr[0] : tempResult[0]);
            eventCode = tempResult[1];
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, "业务类型配置出错!");
            onBackPressed();
        }
    }

    /**
     * yijiFill fills the first-level area spinner with shequJson's keys and preselects params; any
     * failure closes the form.
     */
    public void yijiFill(Integer viewId, String params) {
        try {
            yijiDatas = new ArrayList<>();
            Iterator<String> iter = shequJson.keySet().iterator();
            int i = 0;
            int position = 0;
            while (iter.hasNext()) {
                yijiDatas.add(iter.next());
                if (params.equals(yijiDatas.get(i))) {
                    position = i;
                }
                i++;
            }
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            Spinner spinner = (Spinner) cashMap.get(viewId);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, new
                    ArrayList<>(yijiDatas));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            if (position > 0) {
                spinner.setSelection(position);
            }
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, "配置出错!");
            onBackPressed();
        }
    }

    /**
     * erjiFill fills the second-level spinner with the names for the area selected in the previous
     * view and preselects params.
     */
    public void erjiFill(Integer viewId, String params) {
        try {
            Map<Integer, View> cashMap = Constant.getVIEWCACHE();
            Spinner lastSpinner = (Spinner) cashMap.get(viewId - 1);
            String oneSelectStr = lastSpinner.getSelectedItem().toString();
            erjiDatas = Arrays.asList(shequJson.getString(oneSelectStr).split(","));
            int position = 0;
            for (int i = 0; i < erjiDatas.size(); i++) {
                if (erjiDatas.get(i).equals(params)) {
                    position = i;
                }
            }
            Spinner spinner = (Spinner) cashMap.get(viewId);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, new
                    ArrayList<>(erjiDatas));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            if (position > 0) {
                spinner.setSelection(position);
            }
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, "配置出错!");
            onBackPressed();
        }
    }


    /**
     * autoFillGrid runs query 10129 with the user number in a background task and lists the 网格
     * column. An empty result hides the whole row and its divider. params is selected when
     * present, and otherwise position 0 is selected.
     */
    public void autoFillGrid(Integer viewId, final String params) {
        try {
            new CommonAsyncTask<Integer, Void, List<String>>(this) {
                public Integer viewID;

                @Override
                protected List<String> internalRun(Integer... integers) throws Exception {
                    viewID = integers[0];
                    Cursor cursor = commonApi.getFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), C031_caiji_Main.this, null, 0), 10129,
                            ClientKernel.getKernel().getUserNum());
                    List<String> list = new ArrayList<String>();
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            list.add(cursor.getString(cursor.getColumnIndex("网格")));
                        }
                    } else {
                        list = null;
                    }
                    return list;
                }

                @Override
                protected void onError(String error) {

                }

                @Override
                protected void onFinish(List<String> results) {
                    Map<Integer, View> cashMap = Constant.getVIEWCACHE();
                    Spinner spinner = (Spinner) cashMap.get(viewID);
                    if (results != null && results.size() != 0) {
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(C031_caiji_Main.this, R.layout.spinner_item_style, results);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerAdapter);
                        if (!TextUtils.isEmpty(params)) {
                            int position = 0;
                            for (int i = 0; i < results.size(); i++) {
                                if (params.equals(results.get(i))) {
                                    position = i;
                                }
                            }
                            spinner.setSelection(position);
                        }
                    } else {
                        hideUIItem(spinner);
                    }
                }
            }.execute(viewId);
        } catch (Exception e) {
            PublicTools.displayDebugToast(this, "取个人参数配置出错,请重试!");
            onBackPressed();
        }
    }

    /**
     * hideUIItem hides an input's row and its divider. The walk goes input, inner LinearLayout,
     * row RelativeLayout, so it depends on the row layout built by Constant.
     */
    private void hideUIItem(View itemView) {
        RelativeLayout rlt = (RelativeLayout) itemView.getParent().getParent();
        LinearLayout parent = ((LinearLayout) rlt.getParent());
        int lineIndex = parent.indexOfChild(rlt);
        View line = parent.getChildAt(lineIndex + 1);
        rlt.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    /**
     * autoFillXCJG loads the options from the mapping JSON resource. The three listed task sources
     * use their own key; any other source uses the task category as the key, so a category missing
     * from the mapping leaves no list.
     */
    public void autoFillXCJG(Integer viewId, String params) {
        Map<Integer, View> cashMap = Constant.getVIEWCACHE();
        Spinner spinner = (Spinner) cashMap.get(viewId);
        String mappingStr = getResources().getString(R.string.xuncha_leibie_mapping);
        JSONObject mappingJson = JSONObject.parseObject(mappingStr);
        String[] listDatas = null;
        if ("领导下达".equals(renwulaiyuan)) {
            listDatas = mappingJson.getString("领导下达").split(",");
        } else if ("A类事件".equals(renwulaiyuan)) {
            listDatas = mappingJson.getString("A类事件").split(",");
        } else if ("紧急情况".equals(renwulaiyuan)) {
            listDatas = mappingJson.getString("紧急情况").split(",");
        } else {
            listDatas = mappingJson.getString(renwuleibie).split(",");
        }
        if (listDatas != null) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style,
                    listDatas);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
        }
    }


    /**
     * GpsItemAdapter shows the collected points from gpsItems_ycj. Deleting one marks it
     * uncollected and removes it from that list only; the same object stays in gpsItems, so setGPS
     * offers it unmarked again.
     */
    private class GpsItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gpsItems_ycj.size();
        }

        @Override
        public Object getItem(int position) {
            return gpsItems_ycj.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            gpsItem = gpsItems_ycj.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(C031_caiji_Main.this, R.layout.c020_gpscj_lv_item, null);
                holder.c020_gps_tv = (TextView) convertView.findViewById(R.id.c020_gps_tv);
                holder.lv_garbage = (ImageButton) convertView.findViewById(R.id.lv_garbage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.c020_gps_tv.setText(gpsItem.getShowName() + "\n" + gpsItem.getDlat() + "," + gpsItem.getDlng());
            holder.lv_garbage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gpsItems_ycj != null && gpsItems_ycj.size() > 0) {
                        gpsItems_ycj.get(position).setState(false);
                        gpsItems_ycj.remove(position);
                        System.out.println("position is :" + position);
                        updataGps();
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView c020_gps_tv;
            public ImageButton lv_garbage;
        }

    }


    /**
     * StorageName is empty until a draft is saved or loaded. sFaultId is the flow instance id from
     * the "_id" query entry, and sEventId is declared alongside them.
     */
    private boolean isDetailGps = false;
    private boolean isStorage = false;
    private String StorageName = "";
    private String sFaultId = "";
    private boolean isSecondSubmit;
    private String sEventId = "";

    /**
     * GetParamOrSubmitExecutor performs the remote work selected by callId inside internalRun.
     * Results go back only through sendUserMessage(callId + 100, obj, arg1, arg2) and reach
     * handleGui. Exceptions are logged and the run still returns 0; only cancellation returns -1,
     * and a failed XML download returns 57345.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {

        public String getRemoteXml() {
            return remoteXml;
        }

        public void setRemoteXml(String remoteXml) {
            this.remoteXml = remoteXml;
        }

        private String remoteXml;
        private List<String> params;
        private String object;
        private int viewId;

        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), C031_caiji_Main.this, iProc, nFlags);
        }

        private int callId = 0;

        public void setParams(List<String> params) {
            this.params = params;
        }

        public void setObject(String object) {
            this.object = object;
        }

        public void setCallId(int value) {
            this.callId = value;
        }

        public void setViewId(int id) {
            viewId = id;
        }

        @Override
        protected int internalRun() {
            try {
                switch (callId) {
                    // The working position wins over a fresh GPS fix; when it is still zero it
                    // takes the fix, and the group position is updated too. The coordinates go
                    // through GPSConvetor.gcj2wgs before reverse geocoding. A found address is
                    // sent with arg1 0 and the view id, and a miss with arg1 1 so it becomes a
                    // hint.
                    case 1:
                        // Resolve the road address of the current (or marked) position
                        if (ClientKernel.getKernel() != null) {
                            PublicTools.logDebug("报障", "正在从服务器获取地址...");
                            sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
                            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                            double dblLat = 0, dblLng = 0;
                            // Cancellation is checked before and after each slow step, with the
                            // message sent as what 100 so it shows as a plain toast.
                            if (m_bCancel) {
                                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                                return -1;
                            }
                            if (PublicTools.getGPSInfo(cGPSInfo) && cGPSInfo != null) {
                                dblLat = cGPSInfo.Latitude;
                                dblLng = cGPSInfo.Longitude;
                            }
                            if (mdbLat != 0 && mdbLng != 0) {
                                dblLat = mdbLat;
                                dblLng = mdbLng;
                            } else {
                                mdbLat = dblLat;
                                mdbLng = dblLng;
                            }
                            if (bGroup != null) {
                                bGroup.setLat(mdbLat);
                                bGroup.setLng(mdbLng);
                            }
                            if (dblLat == 0 || dblLng == 0) {
                                BPowerCellItem cCellItem = new BPowerCellItem();
                                ClientKernel.getMobile().getCurrentCell(cCellItem);
                                if (cCellItem != null) {
                                    int iCi = cCellItem.Cid;
                                    int iLac = cCellItem.Lac;
                                    int iMMC = cCellItem.Mnc;
                                }
                            }
                            if (m_bCancel) {
                                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                                return -1;
                            }
                            double[] tempPos = GPSConvetor.gcj2wgs(dblLng, dblLat);
                            String addStr = PublicTools.getBaiduAddressByLngLat("" + tempPos[0], "" + tempPos[1]);
                            if (m_bCancel) {
                                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                                return -1;
                            }
                            if (!TextUtils.isEmpty(addStr)) {
                                sendUserMessage(callId + 100, addStr, 0, viewId);
                            } else {
                                sendUserMessage(callId + 100, "获取道路地址失败,请手动输入...", 1, viewId);
                            }
                        }
                        break;
                    case GETXML: {
                        try {
                            // Only "上报" forms need the business and area catalogues, which feed
                            // the spinners, so other actions skip both queries.
                            if ("上报".equals(action)) {
                                if (commonApi == null) {
                                    commonApi = new CommonAPI(C031_caiji_Main.this);
                                }

                                // Business item catalogue, cached locally until the server version marker changes
                                String bussinessStr = null;
                                String remoteVersion = getRemoteParamStr("", "全局参数.事项参数更新标记", 40);
                                String localVerion = SharePrefUtil.getString(C031_caiji_Main.this, "事项参数更新标记",
                                        "");
                                // The cached catalogue is used only when the local and remote
                                // markers match and both are non-empty; otherwise it is rebuilt
                                // from query 10003. For example, remote "5" and local "4" clear
                                // the cache, rebuild it and store "5". A non-empty result is saved
                                // together with the marker.
                                if (!localVerion.equals(remoteVersion)) {
                                    SharePrefUtil.saveString(C031_caiji_Main.this, bussinessType, "");
                                } else {
                                    bussinessStr = SharePrefUtil.getString(C031_caiji_Main.this, bussinessType, "");
                                }
                                if (TextUtils.isEmpty(remoteVersion) || TextUtils.isEmpty(localVerion)) {
                                    bussinessStr = null;
                                }
                                if (!TextUtils.isEmpty(bussinessStr)) {
                                    bussinessJson = JSONObject.parseObject(bussinessStr);
                                } else {
                                    Cursor bussinessCursor = commonApi.getFromMobileData(this, 10003, bussinessType);
                                    bussinessJson = new JSONObject();
                                    JSONArray jsonArr = new JSONArray();
                                    String preDaLei = "";
                                    int index = 0;
                                    // Rows must arrive grouped by 大类, because a new array is
                                    // started only when the 大类 changes. A 大类 seen again after
                                    // another one has its earlier array replaced by put.
                                    while (bussinessCursor.moveToNext()) {
                                        String number = bussinessCursor.getString(bussinessCursor
                                                .getColumnIndex("事项编号"));
                                        String dalei = bussinessCursor.getString(bussinessCursor
                                                .getColumnIndex("大类"));
                                        String xiaolei = bussinessCursor.getString(bussinessCursor
                                                .getColumnIndex("小类"));
                                        String shuoming = bussinessCursor.getString(bussinessCursor
                                                .getColumnIndex("说明"));
                                        if (index == 0) {
                                            preDaLei = dalei;
                                            bussinessJson.put(dalei, jsonArr);
                                        }

                                        if (!preDaLei.equals(dalei)) {
                                            preDaLei = dalei;
                                            jsonArr = new JSONArray();
                                            bussinessJson.put(dalei, jsonArr);
                                        }
                                        JSONObject jsonTemp = new JSONObject();
                                        // Each entry stores the description and the item number
                                        // joined by "!@!", which the spinner methods split again.
                                        jsonTemp.put(xiaolei, shuoming + "!@!" + number);
                                        jsonArr.add(jsonTemp);
                                        index++;
                                    }
                                    if (bussinessJson.size() > 0) {
                                        SharePrefUtil.saveString(C031_caiji_Main.this, bussinessType, bussinessJson.toString());
                                        SharePrefUtil.saveString(C031_caiji_Main.this, "事项参数更新标记", remoteVersion);
                                    }
                                }

                                // Street/community table, cached the same way
                                String shequStr = null;
                                String shequRemoteVersion = getRemoteParamStr("", "全局参数.社区表同步标记", 40);
                                String shequLocalVerion = SharePrefUtil.getString(C031_caiji_Main.this, "社区表同步标记",
                                        "");
                                // The area table uses the same marker rule with query 10032.
                                if (!shequLocalVerion.equals(shequRemoteVersion)) {
                                    SharePrefUtil.saveString(C031_caiji_Main.this, "社区", "");
                                } else {
                                    shequStr = SharePrefUtil.getString(C031_caiji_Main.this, "社区", "");
                                }
                                if (TextUtils.isEmpty(shequRemoteVersion) || TextUtils.isEmpty(shequLocalVerion)) {
                                    shequStr = null;
                                }

                                if (!TextUtils.isEmpty(shequStr)) {
                                    shequJson = JSONObject.parseObject(shequStr);
                                } else {
                                    Cursor shequCursor = commonApi.getFromMobileData(this, 10032, bussinessType);
                                    shequJson = new JSONObject();
                                    String preJD = "";
                                    int index = 0;
                                    StringBuffer sb = new StringBuffer();
                                    // Rows are grouped by the first-level id column. For example,
                                    // rows (A, x), (A, y), (B, z) give {"A": ",x,y", "B": ",z"}.
                                    // The final put stores the last group.
                                    while (shequCursor.moveToNext()) {
                                        String yiji = shequCursor.getString(shequCursor.getColumnIndex("_id"));
                                        String erji = shequCursor.getString(shequCursor.getColumnIndex("二级区域"));
                                        if (index == 0) {
                                            preJD = yiji;
                                        }
                                        if (!preJD.equals(yiji)) {
                                            shequJson.put(preJD, sb.toString());
                                            sb.setLength(0);
                                            preJD = yiji;
                                        }
                                        sb.append(",").append(erji);
                                        index++;
                                    }
                                    shequJson.put(preJD, sb.toString());

                                    if (shequJson.size() > 0) {
                                        SharePrefUtil.saveString(C031_caiji_Main.this, "社区", shequJson.toString());
                                        SharePrefUtil.saveString(C031_caiji_Main.this, "社区表同步标记", shequRemoteVersion);
                                    }
                                }
                            }

                            sendUserMessage(callId + 100, "正在从服务器获取配置文件...", 1, 0);
                            // The XML is downloaded only when the local file is missing.
                            // iniXml2Object deletes a file that fails to parse, so the next entry
                            // fetches it again. Either branch finishes with arg1 0, which makes
                            // handleGui build the form.
                            File cFile = new File(PublicTools.PATH_BPOWER, callformtype);
                            if (!cFile.exists()) {
                                cFile.createNewFile();
                                FileOutputStream outStream = new FileOutputStream(cFile);
                                if (m_bCancel) {
                                    outStream.close();
                                    cFile.delete();
                                    sendUserMessage(100, "从服务器获取配置已经被您取消", 0, 0);
                                    return -1;
                                }
                                if (!getRemoteFile("", "全局文件夹", "", "全局参数\\" + callformtype, outStream, 300)) {
                                    m_sError = "不能从服务器取得 配置参数,请联系管理员!";
                                    cFile.delete();
                                    return 57345;
                                }
                                sendUserMessage(callId + 100, ClientConst.CAIJI_TEMP_XML, 0, 0);
                            } else {
                                sendUserMessage(callId + 100, PublicTools.PATH_BPOWER + callformtype, 0, 0);
                            }
                        } catch (IOException e) {
                            onBackPressed();
                        }
                    }
                    break;
                    // GETFUJIAN lists the attachments of the event linked to sFaultId, with single
                    // quotes doubled inside the SQL literal. The server base URL comes from the
                    // GetImageUrl web service and is fetched again only when the server column
                    // changes between consecutive rows. Each URL is base/存放位置/文件名, or the bare
                    // file name without a server.
                    case GETFUJIAN:
                        {
                            if (ClientKernel.getKernel() != null) {

                                PublicTools.logDebug("c031_caiji_Main", "正在获取附件数量...");
                                sendUserMessage(callId + 100, "正在获取附件数量...", 1, 0);
                                StringBuffer sParam = new StringBuffer();
                                sParam.append("select distinct a.事件编号,b.显示名,a.环节名称,b.服务器,b.存放位置,b.文件名 from 事件附件 a join 附件 b on a.附件编号=b.附件编号 where a.事件编号=(select c.事件编号 from 事件 c where c.流程实例编号=")
                                        .append("'").append(sFaultId.replace("'", "''")).append("'").append(") ");

                                AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "流程实例", null);
                                BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);

                                cQryParam.SQL = sParam.toString();
                                cQryParam.ReleaseType = 1;
                                if (m_bCancel) {
                                    sendUserMessage(100, "附件查询已被您取消", 0, 0);
                                    return -1;
                                }
                                int icount = remoteQuery(cQryParam, 30);
                                if (m_bCancel) {
                                    sendUserMessage(100, "附件查询已被您取消", 0, 0);
                                    return -1;
                                }
                                if (icount > -1) {
                                    Cursor cur = cExport.query(new String[]{"_id"}, "");
                                    exampleList = new ArrayList<Example>();
                                    String lastServerPath = "";
                                    String serverPathUrl = "";
                                    WebServiceUtils webServiceUtils = new WebServiceUtils();
                                    webServiceUtils.setIsDotNet(true);
                                    webServiceUtils.setOutLog(true);
                                    webServiceUtils.setIsDebug(true);
                                    while (cur.moveToNext()) {
                                        String serverPath = cur.getString(cur.getColumnIndex("服务器"));
                                        if (!TextUtils.isEmpty(serverPath) && !lastServerPath.equals(serverPath)) {
                                            HashMap<String, String> request = new HashMap<>();
                                            request.put("name", serverPath);
                                            if (!AccountTools.getInstance().loadParams(C031_caiji_Main.this)) {
                                                sendUserMessage(callId + 100, String.format("获取附件数量失败，原因：%s", "params.json参数获取失败！"), -1, 0);
                                            }
                                            Params own = AccountTools.getInstance().getOwnParams();
                                            serverPathUrl = webServiceUtils.GetString(own.getWebServiceFinalURL(), own.getWebServiceNSURL(),
                                                    "GetImageUrl", request);
                                            lastServerPath = serverPath;
                                        }
                                        Example example = new Example();
                                        StringBuffer url = new StringBuffer();

                                        String fileName = cur.getString(cur.getColumnIndex("文件名"));
                                        if (!TextUtils.isEmpty(serverPath)) {
                                            url.append(serverPathUrl).append("/").append(cur.getString(cur.getColumnIndex("存放位置"))).append("/").append(fileName);
                                        } else {
                                            url.append(fileName);
                                        }
                                        example.setName(fileName);
                                        example.setDisplayName(cur.getString(cur.getColumnIndex("显示名")));
                                        example.setUrl(url.toString());
                                        example.setId(cur.getString(cur.getColumnIndex("_id")));
                                        example.setHuanjie(cur.getString(cur.getColumnIndex("环节名称")));
                                        exampleList.add(example);
                                    }
                                    sendUserMessage(callId + 100, cur, 0, 0);
                                } else {
                                    PublicTools.logDebug("C020_EventActivity", String.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
                                    sendUserMessage(callId + 100, String.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg), -1, 0);
                                }
                            }
                        }

                        break;
                    // Query 10061 by uuid finds an already stored report. A hit sends arg1 -1 with
                    // the last case number, which handleGui treats as success, and no hit sends 0
                    // to resubmit.
                    case SHANGBAO_FINISHSTATE:
                        if (commonApi == null) {
                            commonApi = new CommonAPI(C031_caiji_Main.this);
                        }
                        Cursor cursor = commonApi.getFromMobileData(this, 10061, getUuid());
                        if (cursor != null && cursor.getCount() > 0) {
                            String ajbh = "";
                            while (cursor.moveToNext()) {
                                ajbh = cursor.getString(cursor.getColumnIndex("anjianbianhao"));
                            }
                            sendUserMessage(this.callId + 100, ajbh, -1, 0);
                        } else {
                            sendUserMessage(this.callId + 100, "", 0, 0);
                        }
                        break;
                    // Query 10060 by instance id finds the last recorded step. It counts as done,
                    // arg1 -1, only when that step's link equals this action and it was recorded
                    // by the current user.
                    case JIESHOU_FINISHSTATE:
                        if (commonApi == null) {
                            commonApi = new CommonAPI(C031_caiji_Main.this);
                        }
                        Cursor cursor2 = commonApi.getFromMobileData(this, 10060, sFaultId);
                        if (cursor2 != null && cursor2.getCount() > 0) {
                            String link = "";
                            String recuid = "";
                            while (cursor2.moveToNext()) {
                                link = cursor2.getString(cursor2.getColumnIndex("link"));
                                recuid = cursor2.getString(cursor2.getColumnIndex("recuid"));
                            }
                            if (link != null && recuid != null && link.equals(action) && recuid.equals(ClientKernel
                                    .getKernel().getUserNum())) {
                                sendUserMessage(this.callId + 100, "", -1, 0);
                            } else {
                                sendUserMessage(this.callId + 100, "", 0, 0);
                            }
                        } else {
                            sendUserMessage(this.callId + 100, "", 0, 0);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                PublicTools.logDebug("C031_caiji_Main", String.format("远程调用异常，原因：%s", e.getMessage()));
            }
            return 0;
        }
    }

    /**
     * The task runs on the Timer's thread and moves the countdown onto the UI thread. It stops
     * once the button is restored at 0.
     */
    public class TimerTask extends java.util.TimerTask {

        @Override
        public void run() {
            if (submitBtn == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countNum--;
                    if (countNum == 0) {
                        submitBtn.setText("提交");
                        submitBtn.setBackgroundResource(R.drawable.jybluebtntor);
                        submitBtn.setClickable(true);
                        timer.cancel();
                        return;
                    }

                }
            });
        }
    }
}
