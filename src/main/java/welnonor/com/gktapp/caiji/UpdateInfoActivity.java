/*
 * Shows an existing record's fields, lets the user edit its description, place, building code and
 * building address, and submits the edit as a JSON array. initData splits the "QueryData" extras
 * with addLocal, and addviews routes four names into fixed edit fields and inflates read-only rows
 * for the rest. Confirming runs updateMethod, which builds the payload with getupdateData, logs in
 * first when no web-service token is held, and submits; on success refreshDatas writes the edits
 * back into queryData and returns it. Map picks and QR scans come back through onActivityResult,
 * and the map result starts GetParamOrSubmitExecutor, whose messages reach handleGui through
 * onREUser to fill the place field.
 */
package welnonor.com.gktapp.caiji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.common.collection.bean.BasicGroup;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.caiji.bean.FlowInst;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：报障事件-本地图层更新界面
 */
public class UpdateInfoActivity extends BPowerRPCActivity implements View.OnClickListener {

    /**
     * The four editable fields; addviews fills them from the incoming data, and getupdateData
     * reads them back on submit.
     */
    private EditText miaoshuEdit, addressEdit, jzwQrcodeEdit, jzwAddressEdit;
    private Button sureBtn;
    private LinearLayout infoLinear;
    private ImageView addressIcon;
    private String uuid;
    /**
     * Raw "name!@!value" entries from the launching intent; refreshDatas edits this same array in
     * place and hands it back as the result extra.
     */
    private String[] queryData;
    /**
     * Request code for the map pick; GET_GPSINFO below is both the executor's call type and the
     * message what that handleGui receives after onREUser subtracts 100.
     */
    private final static int TAGMAP = 1;
    private final static int GET_GPSINFO = 2;
    /**
     * Coordinates read from queryData, replaced by a map pick, and filled by the executor when
     * still zero; they are sent as text in the payload and written back by refreshDatas.
     */
    private double mdbLat;
    private double mdbLng;
    private ArrayList<BasicItem> local_bItems;
    /**
     * Value of the "_id" entry, sent as the instance id; it stays "" when queryData has no such
     * entry.
     */
    private String sFaultId = "";
    /**
     * These four hold the texts last read by getupdateData, and refreshDatas copies them back into
     * queryData after a successful submit.
     */
    private String miaoStr = "";
    private String addStr = "";
    private String jzwQrcodeStr = "";
    private String jzwAddressStr = "";
    /**
     * Scanner request code, kept apart from TAGMAP (1) so onActivityResult can tell the two
     * results apart.
     */
    private static final int REQUEST_CODE_SCAN = 0x0003;
    private BasicGroup bGroup;
    /**
     * Display items built by addLocal in queryData order, for every entry other than the id and
     * the two coordinates.
     */
    private List<BasicItem> bItemList = new ArrayList<BasicItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because addviews writes into the edit fields and
        // infoLinear that initView looks up.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }


    private void initView() {
        setContentView(R.layout.activity_update_info);
        ImageButton back = (ImageButton) findViewById(R.id.capture_imageview_back);
        Button cancle = (Button) findViewById(R.id.update_cancle_btn);
        sureBtn = (Button) findViewById(R.id.update_sure_btn);
        miaoshuEdit = (EditText) findViewById(R.id.miaoshu_edit);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        jzwQrcodeEdit = (EditText) findViewById(R.id.jzwqrcode_edit);
        jzwAddressEdit = (EditText) findViewById(R.id.jzwaddress_edit);
        addressIcon = (ImageView) findViewById(R.id.address_icon);
        infoLinear = (LinearLayout) findViewById(R.id.info_linearlayout);
        ImageView jzwqrcode_icon = (ImageView) findViewById(R.id.jzwqrcode_icon);

        // Back and cancel share one case in onClick, and both close the screen without setting a
        // result.
        back.setOnClickListener(this);
        cancle.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        addressIcon.setOnClickListener(this);

        // The scan icon opens the QR scanner; its result fills the building code and address
        // fields through setInfoData.
        jzwqrcode_icon.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to edit, so the screen closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        // Each element is expected as "name!@!value", for example "地点!@!Main St".
        queryData = bundle.getStringArray("QueryData");

        // addLocal has to fill bItemList and the id and coordinates before the loop below turns
        // the items into views.
        addLocal();
        //动态添加View
        for (int i = 0; i < bItemList.size(); i++) {
            addviews(bItemList.get(i));
        }
    }
    /**
     * Chooses the target by display name: description, place, building code and building address
     * go into their edit fields with the cursor at the end, and any other name becomes a key/value
     * row appended to infoLinear in list order.
     */
    private void addviews(BasicItem basicItem) {
        if (bItemList != null) {
            if ("描述".equals(basicItem.getShowName())) {
                miaoshuEdit.setText(basicItem.getValue());
                miaoshuEdit.setSelection(miaoshuEdit.getText().length());
            } else if ("地点".equals(basicItem.getShowName())) {
                addressEdit.setText(basicItem.getValue());
                addressEdit.setSelection(addressEdit.getText().length());
            } else if ("建筑物编码".equals(basicItem.getShowName())) {
                jzwQrcodeEdit.setText(basicItem.getValue());
                jzwQrcodeEdit.setSelection(jzwQrcodeEdit.getText().length());
            } else if ("建筑物地址".equals(basicItem.getShowName())) {
                jzwAddressEdit.setText(basicItem.getValue());
                jzwAddressEdit.setSelection(jzwAddressEdit.getText().length());
            } else {
                View itemView = LayoutInflater.from(this).inflate(R.layout.activity_update_info_item, null);
                TextView title = (TextView) itemView.findViewById(R.id.key_text);
                TextView neirong = (TextView) itemView.findViewById(R.id.value_text);
                title.setText(basicItem.getShowName());
                neirong.setText(basicItem.getValue());
                infoLinear.addView(itemView);
            }
        }
    }

    /**
     * Splits each entry on the literal "!@!" and sorts it. "_id" is matched ignoring case and the
     * longitude and latitude names exactly; these three set sFaultId, mdbLng and mdbLat and never
     * become display items. Every other entry becomes a BasicItem. An entry with no separator,
     * such as "描述", splits into one part and gets the value "".
     */
    private void addLocal() {
        if (queryData != null) {
            for (int i = 0; i < queryData.length; i++) {
                String[] temp = queryData[i].split("!@!");
                BasicItem bItem = new BasicItem();
                //用来获取故障id和经纬度
                if ("_id".equalsIgnoreCase(temp[0])) {
                    sFaultId = temp[1];
                } else if ("经度".equals(temp[0])) {
                    mdbLng = Double.parseDouble(temp[1]);
                } else if ("纬度".equals(temp[0])) {
                    mdbLat = Double.parseDouble(temp[1]);
                } else {
                    bItem.setShowName(temp[0]);
                    bItem.setInputType("textview");

                    if (temp.length < 2) {
                        bItem.setValue("");
                    } else {
                        bItem.setValue(temp[1]);
                    }
                    bItemList.add(bItem);
                }

            }
        }

    }

    /**
     * Routes clicks. Back and cancel finish with no result, confirm asks first, the address icon
     * opens the map picker, and the scan icon opens the scanner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_imageview_back:
            case R.id.update_cancle_btn:
                finish();
                break;
            case R.id.update_sure_btn:
                String sMsg = "确定修改数据?";
                // updateMethod runs only from the confirm callback; both callbacks return true.
                PublicTools.showWebDialog(UpdateInfoActivity.this, "询问", sMsg, new PublicTools.DialogAsk() {
                    @Override
                    public boolean confirm() {
                        updateMethod();
                        return true;
                    }
                    @Override
                    public boolean cancel() {
                        return true;
                    }
                }, R.drawable.dialog_tip);
                break;
            case R.id.address_icon:
                tagMap();
                break;
            case R.id.jzwqrcode_icon:
                Intent intent = new Intent(UpdateInfoActivity.this, CaptureActivity.class);
                // The scanned text comes back in onActivityResult under REQUEST_CODE_SCAN.
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
        }

    }

    /**
     * getupdateData returns "" after showing a toast when validation fails, so nothing is sent. An
     * exception leaves sData null, which also sends nothing. If no token is held, it loads the
     * parameters and logs in, and submits only inside the login callback on "0". With a token it
     * submits directly.
     */
    private void updateMethod() {
        String sData = null;
        try {
            sData = getupdateData();
        } catch (Exception e) {
            LogUtil.d("--", e.toString());
            e.printStackTrace();
        }
        if (sData != null && !"".equals(sData)) {
            if (TextUtils.isEmpty(PublicTools.WSERVICETOKEN)) {
                // The anonymous callbacks below need an effectively final copy of the payload.
                final String finalSData = sData;
                if (!welnonor.com.gktapp.caiji.utils.AccountTools.getInstance().loadParams(UpdateInfoActivity.this)) {
                    PublicTools.displayToast(UpdateInfoActivity.this, "params.json参数获取失败！");
                } else {
                    Params own = welnonor.com.gktapp.caiji.utils.AccountTools.getInstance().getOwnParams();
                    welnonor.com.gktapp.caiji.utils.AccountTools.getInstance().loginForToken(UpdateInfoActivity.this, own.getWebServiceUser(),
                            own.getWebServicePassword(), new welnonor.com.gktapp.caiji.utils.AccountTools.AccountCallBack() {
                                @Override
                                public void loginCallBack(String[] resultArr) {
                                    if (resultArr == null) {
                                        PublicTools.displayToast(UpdateInfoActivity.this, "连接超时,获取token失败,请重新登录.");
                                    } else {
                                        // Login code "0" leads to the submit. Codes "1" to "4"
                                        // each show their own toast, and any other value does
                                        // nothing.
                                        if ("0".equals(resultArr[0])) {
                                            welnonor.com.gktapp.caiji.utils.UploadDatasUtils.getInstance().submitDatas(UpdateInfoActivity.this, finalSData, "修改", new welnonor.com.gktapp.caiji.utils.UploadDatasUtils.UploadCallBack() {
                                                        @Override
                                                        public void resultCallBack(String[] resultArr) {
                                                            String resultCode = resultArr[0];
                                                            // On this first-login path only "0" reaches
                                                            // handleResult. Any other code shows resultArr[2],
                                                            // and falls back to resultArr[1] when reading index
                                                            // 2 throws, for example with a two-element array.
                                                            if (!"0".equals(resultCode)) {
                                                                try {
                                                                    PublicTools.displayToast(UpdateInfoActivity.this, resultArr[2]);
                                                                } catch (Exception e) {
                                                                    PublicTools.displayToast(UpdateInfoActivity.this, resultArr[1]);
                                                                }
                                                            } else {
                                                                handleResult(resultCode);
                                                            }
                                                        }
                                                    }
                                            );
                                        } else if ("1".equals(resultArr[0])) {
                                            PublicTools.displayToast(UpdateInfoActivity.this, "登录,参数错误.");
                                        } else if ("2".equals(resultArr[0])) {
                                            PublicTools.displayToast(UpdateInfoActivity.this, "登录,表示验证失败（用户名或密码不正确）");
                                        } else if ("3".equals(resultArr[0])) {
                                            PublicTools.displayToast(UpdateInfoActivity.this, "登录,其它错误.");
                                        } else if ("4".equals(resultArr[0])) {
                                            PublicTools.displayToast(UpdateInfoActivity.this, "登录,接口内部异常.");
                                        }
                                    }
                                }
                            }, true);
                }
            } else {
                welnonor.com.gktapp.caiji.utils.UploadDatasUtils.getInstance().submitDatas(UpdateInfoActivity.this, sData, "修改", new welnonor.com.gktapp.caiji.utils.UploadDatasUtils.UploadCallBack() {
                            @Override
                            public void resultCallBack(String[] resultArr) {
                                String resultCode = resultArr[0];
                                // With a held token, result "2" also goes to handleResult, which
                                // logs in again and reruns updateMethod.
                                if (!"0".equals(resultCode) && !"2".equals(resultCode)) {
                                    try {
                                        PublicTools.displayToast(UpdateInfoActivity.this, resultArr[2]);
                                    } catch (Exception e) {
                                        PublicTools.displayToast(UpdateInfoActivity.this, resultArr[1]);
                                    }
                                } else {
                                    handleResult(resultCode);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Checks description, place, building code and building address in that order; the first empty
     * one shows its toast and the method returns "". The code must fully match one of two
     * patterns: "4403", ten digits, one word character, then four digits (19 characters) or ten
     * digits (25 characters). For example, "4403" + "0123456789" + "A" + "1234" matches the first
     * pattern.
     */
    private String getupdateData() {
        miaoStr = miaoshuEdit.getText().toString();
        if (miaoStr != null && !"".equals(miaoStr)) {
            addStr = addressEdit.getText().toString();
            if (addStr != null && !"".equals(addStr)) {
                jzwQrcodeStr = jzwQrcodeEdit.getText().toString();
                if (jzwQrcodeStr != null && !"".equals(jzwQrcodeStr)) {
                    String regEx15 = "4403\\d{10}\\w{1}\\d{4}";
                    String regEx19 = "4403\\d{10}\\w{1}\\d{10}";
                    Pattern pattern1 = Pattern.compile(regEx15);
                    Pattern pattern2 = Pattern.compile(regEx19);
                    Matcher m1 = pattern1.matcher(jzwQrcodeStr);
                    Matcher m2 = pattern2.matcher(jzwQrcodeStr);
                    // A code that matches neither pattern shows a toast and skips the address
                    // check, so the method returns "".
                    if (!m1.matches() && !m2.matches()) {
                        PublicTools.displayToast(UpdateInfoActivity.this, "建筑物编码格式不对！");
                    } else {
                        jzwAddressStr = jzwAddressEdit.getText().toString();
                        if (jzwAddressStr != null && !"".equals(jzwAddressStr)) {
                            FlowInst flowInst = new FlowInst();
                            flowInst.setInstid(sFaultId);
                            flowInst.setDisc(miaoStr + "");
                            // Coordinates become text by concatenation: 22.5 becomes "22.5", and a
                            // value never set becomes "0.0".
                            flowInst.setLgt(mdbLng + "");
                            flowInst.setLat(mdbLat + "");
                            flowInst.setPlace(addStr + "");
                            flowInst.setLoudongbianhao(jzwQrcodeStr + "");
                            flowInst.setLoudongxinxi(jzwAddressStr + "");
                            flowInst.setSrcsysname("管控通");

                            // Payload shape is [{"flowinst": {...}}]. FlowInst is serialized and
                            // then parsed back to a JSONObject, so it nests as an object rather
                            // than as a quoted string.
                            JSONArray resultArr = new JSONArray();
                            JSONObject resultJson = new JSONObject();
                            JSONObject basicJson = JSON.parseObject(JSONObject.toJSONString(flowInst));
                            resultJson.put("flowinst", basicJson);
                            resultArr.add(resultJson);
                            return resultArr.toString();
                        } else {
                            PublicTools.displayToast(UpdateInfoActivity.this, "请输入建筑物地址");
                        }
                    }
                } else {
                    PublicTools.displayToast(UpdateInfoActivity.this, "请输入建筑物编码");
                }

            } else {
                PublicTools.displayToast(UpdateInfoActivity.this, "请输入地点信息");
            }

        } else {
            PublicTools.displayToast(UpdateInfoActivity.this, "请输入描述信息");
        }
        return "";
    }


    /**
     * "0" shows a success dialog that touching outside cannot dismiss, and its confirm calls
     * refreshDatas. "2" reloads the parameters and logs in; a login "0" reruns updateMethod, which
     * validates the fields again and resubmits. Any other code shows a connection-failure toast.
     */
    private void handleResult(String resultCode) {
        if ("0".equals(resultCode)) {
            PublicTools.showWebTipDialog(UpdateInfoActivity.this, "提示", "数据已成功修改！", new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {
                    refreshDatas();
                    return true;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
        } else if ("2".equals(resultCode)) {
            if (!welnonor.com.gktapp.caiji.utils.AccountTools.getInstance().loadParams(UpdateInfoActivity.this)) {
                PublicTools.displayToast(UpdateInfoActivity.this, "params.json参数获取失败！");
            } else {
                Params own = welnonor.com.gktapp.caiji.utils.AccountTools.getInstance().getOwnParams();
                welnonor.com.gktapp.caiji.utils.AccountTools.getInstance().loginForToken(UpdateInfoActivity.this, own.getWebServiceUser(),
                        own.getWebServicePassword(), new welnonor.com.gktapp.caiji.utils.AccountTools.AccountCallBack() {
                            @Override
                            public void loginCallBack(String[] resultArr) {
                                if (resultArr == null) {
                                    PublicTools.displayToast(UpdateInfoActivity.this, "连接超时,获取token失败,请重新登录.");
                                } else {
                                    if ("0".equals(resultArr[0])) {
                                        updateMethod();
                                    } else if ("1".equals(resultArr[0])) {
                                        PublicTools.displayToast(UpdateInfoActivity.this, "登录,参数错误.");
                                    } else if ("2".equals(resultArr[0])) {
                                        PublicTools.displayToast(UpdateInfoActivity.this, "登录,表示验证失败（用户名或密码不正确）");
                                    } else if ("3".equals(resultArr[0])) {
                                        PublicTools.displayToast(UpdateInfoActivity.this, "登录,其它错误.");
                                    } else if ("4".equals(resultArr[0])) {
                                        PublicTools.displayToast(UpdateInfoActivity.this, "登录,接口内部异常.");
                                    }
                                }
                            }
                        }, true);
            }
        } else {
            PublicTools.displayToast(UpdateInfoActivity.this, "连接失败,可能为网络问题,请重试.");
        }
    }

    /**
     * Rewrites only the six known names with current values and leaves "_id" and the read-only
     * entries as they were. For example, "地点!@!Old" becomes "地点!@!New St", and the longitude entry
     * becomes "经度!@!114.05". The same launching intent then carries the array back as RESULT_OK.
     */
    private void refreshDatas() {
        if (queryData != null) {
            for (int i = 0; i < queryData.length; i++) {
                String[] temp = queryData[i].split("!@!");
                if ("经度".equals(temp[0])) {
                    queryData[i] = temp[0] + "!@!" + mdbLng;
                } else if ("纬度".equals(temp[0])) {
                    queryData[i] = temp[0] + "!@!" + mdbLat;
                } else if ("描述".equals(temp[0])) {
                    queryData[i] = temp[0] + "!@!" + miaoStr;
                } else if ("地点".equals(temp[0])) {
                    queryData[i] = temp[0] + "!@!" + addStr;
                } else if ("建筑物编码".equals(temp[0])) {
                    queryData[i] = temp[0] + "!@!" + jzwQrcodeStr;
                } else if ("建筑物地址".equals(temp[0])) {
                    queryData[i] = temp[0] + "!@!" + jzwAddressStr;
                }
            }
        }
        Intent intent = getIntent();
        intent.putExtra("QueryData", queryData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Creates a random UUID on the first call and returns the same value on each later call from
     * this instance.
     */
    public String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * The executor sends what = callType + 100, or a plain 100 on cancel. Subtracting 100 maps 102
     * to GET_GPSINFO (2) and a cancel to 0, which handleGui ignores.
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

    /**
     * arg1 0 carries the resolved address, which is stored in addStr and placed in the field. arg1
     * 1 carries progress or failure text, shown only as a hint so that typed text is kept.
     */
    private void handleGui(Message message) {
        switch (message.what) {
            case GET_GPSINFO:
                if (message.arg1 == 0) {
                    addStr = message.obj.toString();
                    addressEdit.setText(addStr);
                    addressEdit.setSelection(addressEdit.getText().length());
                } else {
                    addressEdit.setHint(message.obj.toString());
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20 from the map screen counts. Parse failures of "lat" or "lng" are
        // logged, and the address lookup is then not started.
        if (requestCode == TAGMAP && resultCode == 20) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            try {
                Bundle b = data.getExtras();
                String sLat = b.getString("lat");
                String sLng = b.getString("lng");
                mdbLat = Double.valueOf(sLat);
                mdbLng = Double.valueOf(sLng);
                // Starts the lookup with call type GET_GPSINFO and flags 0; its outcome comes back
                // through onREUser.
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(UpdateInfoActivity.this, 0);
                cExecutor.setID(GET_GPSINFO);
                cExecutor.setCallType(GET_GPSINFO);
                cExecutor.start();
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), e.toString());
            }
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            if (data == null) {
                Toast.makeText(UpdateInfoActivity.this, "扫描信息失败", Toast.LENGTH_SHORT).show();
            } else {
                // Reading the text's chars back as ISO-8859-1 bytes recovers the raw bytes, which
                // are then decoded as UTF-8 and, when needed, as GB2312.
                String resultStr = data.getStringExtra("codedContent");
                String UTF_Str = "";
                String GB_Str = "";
                try {
                    UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                    boolean is_cN = isChineseCharacter(UTF_Str);
                    // Text that decodes as UTF-8 without a replacement character, or whose raw
                    // text holds the Latin-1 view of U+FFFD's UTF-8 bytes, uses the UTF-8
                    // decoding; any other text is decoded again as GB2312.
                    is_cN = is_cN || isSpecialCharacter(resultStr);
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
            }
        }
    }

    /**
     * Cuts the text at "咨询电话" if present. Text longer than 4 chars that doesn't start with "4403"
     * shows the invalid-code dialog. Otherwise, if it is longer than 25 and chars 20–24 are all
     * digits, the code is the first 25 chars; if not, it is the first 19. The rest becomes the
     * address. Text shorter than 19 throws, which shows the parse-error toast.
     */
    private void setInfoData(String data) {
        if (data != null && !"".equals(data)) {
            try {
                String number;
                String address;
                int i = data.indexOf("咨询电话");
                String newdata;
                if (i == -1) {
                    newdata = data;
                } else {
                    newdata = data.substring(0, i);
                }
                if (newdata.length() > 4 && !"4403".equals(newdata.substring(0, 4))) {
                    showQRcodeDialog(data);
                } else {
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
                    // A text of exactly 19 or 25 characters leaves an empty address and so shows
                    // the dialog instead.
                    if ("".equals(number) || "".equals(address)) {
                        showQRcodeDialog(data);
                    } else {
                        jzwQrcodeEdit.setText(number);
                        jzwAddressEdit.setText(address);
                    }
                }
            } catch (Exception e) {
                LogUtil.d("二维码扫描", e.toString());
                PublicTools.displayToast(UpdateInfoActivity.this, "数据解析错误");
            }
        } else {
            PublicTools.displayToast(UpdateInfoActivity.this, "二维码内容为空");
        }
    }

    /**
     * Shows the full scanned text, including any part cut off at the phone marker.
     */
    private void showQRcodeDialog(String data) {
        PublicTools.showWebTipDialog(UpdateInfoActivity.this, "提示", "不属于有效的房屋编码:\n" + data, new PublicTools.DialogAsk() {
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
    private boolean isInteger(String str) {
        // The star lets an empty string match, so only non-digit characters make this false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
    // false if the text contains U+FFFD or U+FFFF
    private boolean isChineseCharacter(String chineseStr) {
        // Decoding malformed UTF-8 with the String constructor puts U+FFFD in place of bad bytes,
        // so a true result means the bytes decoded cleanly.
        char[] charArray = chineseStr.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (!((charArray[i] >= 0 && charArray[i] < 0xFFFD) || (charArray[i] > 0xFFFD && charArray[i] < 0xFFFF))) {
                return false;
            }
        }
        return true;
    }

    // the UTF-8 bytes of U+FFFD read as ISO-8859-1
    private boolean isSpecialCharacter(String str) {
        return str.contains("\u00ef\u00bf\u00bd");

    }

    /**
     * Picks the map's starting point: bGroup's coordinates when both are positive, otherwise the
     * current GPS fix. If the result is zero or lies outside the latitude window (22.44, 22.9) or
     * the longitude window (113.63, 114.63), the current cell's coordinates replace it. The map
     * receives X as longitude and Y as latitude.
     */
    private void tagMap() {
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        double dblLat = 0;
        double dblLng = 0;

        if (bGroup != null && bGroup.getLat() > 0 && bGroup.getLng() > 0) {
            dblLat = bGroup.getLat();
            dblLng = bGroup.getLng();
        } else {
            if (PublicTools.getGPSInfo(cGPSInfo) && cGPSInfo != null) {
                dblLat = cGPSInfo.Latitude;
                dblLng = cGPSInfo.Longitude;
            }
        }

        // For example, a GPS latitude of 23.1 falls outside the window, so the cell coordinates
        // are used even though a fix exists.
        if (dblLat == 0 || dblLng == 0 || !(dblLat > 22.44 && dblLat < 22.9) || !(dblLng > 113.63 && dblLng < 114.63)) {
            BPowerCellItem cCellItem = new BPowerCellItem();
            ClientKernel.getMobile().getCurrentCell(cCellItem);
            if (cCellItem != null) {
                int cid = cCellItem.Cid;
                int lac = cCellItem.Lac;
                int mnc = cCellItem.Mnc;
                dblLat = cCellItem.Latitude;
                dblLng = cCellItem.Longitude;
            }
        }
        Intent intentMap = new Intent(UpdateInfoActivity.this, Map_MarkPos_Activity.class);
        intentMap.putExtra("tagMap", true);
        intentMap.putExtra("QueryX", dblLng);
        intentMap.putExtra("QueryY", dblLat);
        String stitle = "确认地点";
        intentMap.putExtra("FormTitle", stitle);
        // The picked point returns to onActivityResult under TAGMAP, which accepts it only with
        // result code 20.
        startActivityForResult(intentMap, TAGMAP);
    }

    /**
     * Resolves a place name for the current coordinates. It reports through sendUserMessage, whose
     * what values onREUser decodes by subtracting 100. Only GET_GPSINFO has a case; any other call
     * type sends nothing and returns 0.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
        private int callType;

        public int getCallType() {
            return callType;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), UpdateInfoActivity.this, iProc, nFlags);
        }

        /**
         * Sends a progress hint, settles the coordinates, converts them and looks up an address,
         * then sends it with arg1 0 or a failure hint with arg1 1. Cancellation is checked at
         * three points and returns -1. Exceptions are logged and return 0 with no message, so the
         * field stays unchanged.
         */
        @Override
        protected int internalRun() {
            try {
                switch (callType) {
                    case GET_GPSINFO: {
                        if (ClientKernel.getKernel() != null) {
                            StringBuffer sb = new StringBuffer();
                            PublicTools.logDebug("报障", "正在从服务器获取地址...");
                            sendUserMessage(callType + 100, "正在从服务器获取地址...", 1, 0);

                            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                            double dblLat = 0;
                            double dblLng = 0;
                            if (m_bCancel) {
                                // A what of 100 becomes 0 in onREUser, which handleGui ignores, so
                                // the cancel text is never shown.
                                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                                return -1;
                            }
                            if (PublicTools.getGPSInfo(cGPSInfo) && cGPSInfo != null) {
                                dblLat = cGPSInfo.Latitude;
                                dblLng = cGPSInfo.Longitude;
                            }

                            // Coordinates already set from the data or a map pick win over the GPS
                            // fix. Otherwise the fix is stored in mdbLat and mdbLng, so a later
                            // submit sends it.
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
                                    int cid = cCellItem.Cid;
                                    int lac = cCellItem.Lac;
                                    int mnc = cCellItem.Mnc;
                                }
                            }
                            if (m_bCancel) {
                                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                                return -1;
                            }
                            //添加获取地址
                            double[] tempPos = GPSConvetor.gcj2wgs(dblLng, dblLat);
                            // This local addStr shadows the field; the field changes only when
                            // handleGui receives arg1 0.
                            String addStr = PublicTools.getBaiduAddressByLngLat(tempPos[0] + "", tempPos[1] + "");
                            if (m_bCancel) {
                                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                                return -1;
                            }
                            // An empty lookup result falls back to a hint asking for manual entry.
                            if (!TextUtils.isEmpty(addStr)) {
                                sendUserMessage(callType + 100, addStr, 0, 0);
                            } else {
                                sendUserMessage(callType + 100, "获取道路地址失败,请手动输入...", 1, 0);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                PublicTools.logDebug("update_event", String.format("远程调用异常，原因：%s", e.getMessage()));
            }
            return 0;
        }

    }

}
