/*
 * Shows a person's details, passed in by the caller as a list of name/value rows, adds a group
 * number fetched from the server, and turns taps on numbers or buttons into phone calls or
 * launches of the voice call screen. onCreate reads the row list, fixes the twelve row labels in
 * w020302, seeds an empty group-number row and starts an executor with call id 2. That executor
 * queries the server, writes the group number into the shared m_rowdatalist and reports back
 * through onREUser and handleGui. handleGui then draws the rows and, when a 照片 value exists,
 * starts a second executor with call id 3 to load the photo. onClick reads the same list to pick
 * the number and SourceType for each Intent.
 */
package welnonor.com.gktapp.w020300_voicecall;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 概况
public class VoiceUsrInfor extends BPowerRPCActivity implements
        OnClickListener {
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    // 列表显示数据
    private List<RowDataItem> m_rowdatalist = new ArrayList<RowDataItem>();
    /**
     * The order of these labels is the row order: iniRowData assumes child i of the view group is
     * the row built for entry i, and each " " entry becomes a grey separator row.
     */
    private List<String> w020302 = new ArrayList<String>();// 里面显示数据项名称集合

    /**
     * Taken from the SourceWorkItem extra and handed to every executor; setWorkItem ignores null,
     * so the executor keeps its "" default when the extra is absent.
     */
    private String m_workeitem;
    private String m_callNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, m_rowdatalist stays the empty list created at its declaration, so only
        // the seeded group-number row below exists.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            m_rowdatalist = bundle
                    .getParcelableArrayList("RowDataItem");
            m_workeitem = bundle.getString("SourceWorkItem");
        }

        // The layout must be set before the findViewById calls below and in the row-drawing
        // methods.
        PublicTools.setActivityLayout(this,
                R.layout.c023_activity_voice_user,
                R.string.c023_app_name);

        w020302.add("联系人");
        w020302.add("职务");
        w020302.add("呼叫号码");
        w020302.add(" ");
        w020302.add("街道");
        w020302.add("社区");
        w020302.add("所属网格");
        w020302.add("所属单位");
        w020302.add("所属单位组号码");
        w020302.add(" ");
        w020302.add("单位");
        w020302.add("证号");

        // Seeds an empty group-number row. Branch 2 of the executor looks this item up, removes it
        // and re-adds it with the fetched value. Until that happens, onClick reads "" for the
        // group number.
        RowDataItem rowitem = new RowDataItem();
        rowitem.setFieldName("所属单位组号码");
        rowitem.setFieldValue("");
        m_rowdatalist.add(rowitem);

        // All five buttons share this activity as listener, and onClick tells them apart by view
        // id.
        Button btncallnum = (Button) findViewById(R.id.c023_btn_callnum);
        Button btnmsg = (Button) findViewById(R.id.c023_btn_msg);
        Button btnchakanduifangshipin = (Button) findViewById(R.id.c023_btn_chakanduifangshipin);
        Button btnrangduifangshipin = (Button) findViewById(R.id.c023_btn_rangduifangshipin);
        Button btnhujiaoquanzu = (Button) findViewById(R.id.c023_btn_hujiaoquanzu);

        btncallnum.setOnClickListener(this);
        btnmsg.setOnClickListener(this);
        btnchakanduifangshipin.setOnClickListener(this);
        btnrangduifangshipin.setOnClickListener(this);
        btnhujiaoquanzu.setOnClickListener(this);

        // 取消息
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
                    this, 0);
        // Call id 2 selects the group query in internalRun. Its result comes back as code 102,
        // which onREUser turns into case 2 of handleGui.
        cExecutor.setID(2);
        cExecutor.setCallId(2);
        cExecutor.setWorkItem(m_workeitem);
        // Required before start, because internalRun resolves this string id outside its try
        // block.
        cExecutor.setFormTitle(R.string.c023_app_name);
        cExecutor.start();

    }

    // 显示的左侧标题
    private void iniRowDataHead(int resid, int tasktype) {
        // Appends one row per label to the group, so it has to run once, before iniRowData, for
        // the index-to-label match to hold.
        ViewGroup vg = (ViewGroup) findViewById(resid);
        int icount = 0;
        // Only tasktype 0 is handled; any other value leaves icount at 0 and adds no rows.
        switch (tasktype) {
            case 0:
                icount = w020302.size();
                break;
        }

        for (int i = 0; i < icount; i++) {

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            TextView text = new TextView(this);
            text.setSingleLine(false);
            text.setGravity(Gravity.LEFT);

            text.setTextSize(18);
            text.setTextColor(getResources().getColor(R.color.gray));

            ll.addView(text, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.7));

            TextView text2 = new TextView(this);
            text2.setSingleLine(false);
            text2.setGravity(Gravity.LEFT);
            text2.setTextSize(18);
            text2.setTextColor(getResources().getColor(R.color.gray_qian));

            // Phone-like labels get a nested layout. For example, "所属单位组号码" ends with 组号码, so its
            // row becomes title + [value, 50x50 icon]. Other rows are just title + value, and
            // iniRowData and isSameText rely on exactly these child positions.
            String sFieldName = w020302.get(i).toString();
            if (("移动电话".equalsIgnoreCase(sFieldName))
                    || ("呼叫号码".equalsIgnoreCase(sFieldName))
                    || (sFieldName.endsWith("组号码"))) {

                LinearLayout ll2 = new LinearLayout(this);
                ll2.setOrientation(LinearLayout.HORIZONTAL);

                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.search);
                iv.setOnClickListener(this);
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.CENTER);

                // Only the value text of a phone-like row gets a click listener here. Other rows
                // have their listener cleared in the else branch.
                text2.setOnClickListener(this);

                ll2.addView(text2, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.1));
                ll2.addView(iv, new LinearLayout.LayoutParams(50, 50));

                ll.addView(ll2, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.3));
            } else {
                text2.setOnClickListener(null);
                ll.addView(text2, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.3));
            }

            vg.addView(ll, new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    // 处理显示数据
    private String getDisplayFieldValue(String sfieldname, String sValue) {
        // Appends the ton unit only for 预警实测重量, e.g. "12" becomes "12吨". None of the labels in
        // w020302 match, so values on this screen pass through unchanged.
        String sValueDisplay = sValue;
        if ("预警实测重量".equalsIgnoreCase(sfieldname)) {
            sValueDisplay = String.format("%s吨", sValueDisplay);
        }
        return sValueDisplay;
    }

    // 左侧字段名称处理（转显示名称）
    private String getDisplayFieldName(String sfieldname) {
        // Maps stored field names to row titles, e.g. 呼叫号码 becomes 语音号码. Unmapped names such as 职务
        // come back as they are. onClick calls this for 呼叫号码 so its title match follows this
        // mapping.
        String sFieldNameDisplay = sfieldname;
        if ("联系人".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "姓名";
        } else if ("呼叫号码".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "语音号码";
        } else if ("证号".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "身份证号";
        } else if ("单位".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "单位名称";
        }else if("所属网格".equalsIgnoreCase(sfieldname)){
            sFieldNameDisplay="网格";
        }
        return sFieldNameDisplay;
    }

    // 显示数据 调用前先把viewgroup显示的数据展开
    private void iniRowData(int resid, int tasktype) {
        // Fills the rows built by iniRowDataHead. Child i of the group is read as the row for
        // w020302 entry i.
        ViewGroup vg = (ViewGroup) findViewById(resid);

        int icount = 0;
        switch (tasktype) {
            case 0:
                icount = w020302.size();
                break;
        }

        for (int i = 0; i < icount; i++) {
            ViewGroup vw = (ViewGroup) vg.getChildAt(i);

            String sfildname = "";

            switch (tasktype) {
                case 0:
                    sfildname = w020302.get(i).toString();
                    break;
            }

            // A separator row is only shaded. Since " " is not empty it still goes on to the
            // lookup, and the row keeps its blank texts unless the list holds an item named " ".
            if (" ".equals(sfildname)) {
                vw.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }

            if (sfildname == null || "".equalsIgnoreCase(sfildname)) {
                continue;
            }

            // Items are found by field name in m_rowdatalist. When none matches, both texts of the
            // row stay empty.
            RowDataItem aitem = PublicTools.getRowDataItem(m_rowdatalist,
                    sfildname);
            if (aitem != null) {
                TextView txtview = (TextView) vw.getChildAt(0);
                String sfieldname = aitem.getFieldName();
                // The title shown here is what isSameText later compares against when a value is
                // tapped.
                String sFieldNameDisplay = getDisplayFieldName(sfieldname);
                txtview.setText(sFieldNameDisplay);
                String sValue = aitem.getFieldValue();
                String sValueDisplay = getDisplayFieldValue(sfieldname, sValue);

                TextView txtview2;
                // For phone-like rows the value TextView sits at child 0 of the nested layout at
                // child 1, matching the structure built in iniRowDataHead.
                if (("移动电话".equalsIgnoreCase(sfildname))
                        || ("呼叫号码".equalsIgnoreCase(sfildname))
                        || (sfildname.endsWith("组号码"))) {
                    ViewGroup vw2 = (ViewGroup) vw.getChildAt(1);
                    txtview2 = (TextView) vw2.getChildAt(0);
                    txtview.setOnClickListener(this);
                    txtview2.setOnClickListener(this);

                    View vwtmp = vw2.getChildAt(1);
                    // The icon is child 1 of the nested layout; the null check covers a nested
                    // layout holding only the text.
                    if (vwtmp != null) {
                        ImageView iv = (ImageView) vwtmp;
                        if (iv != null) {
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    txtview2 = (TextView) vw.getChildAt(1);
                }

                txtview2.setText(sValueDisplay);

            }
        }
    }

    /**
     * Works out which field a tapped TextView belongs to from the title of its row, using
     * endsWith. Trace for a tapped value on the call-number row: its parent is the two-child
     * nested layout, the grandparent is the row, and the row's child 0 is the title "语音号码", which
     * ends with "语音号码", so the result is true. The class tests compare the class name text, so
     * only views whose class name ends exactly as given pass.
     */
    private boolean isSameText(View v, String sFieldname) {
        if ((v != null) && (v.getParent() != null)
                && (v.getParent().getClass().toString().endsWith("LinearLayout"))) {
            ViewGroup vparant = (ViewGroup) v.getParent();
            int ichildcount = vparant.getChildCount();
            // With four siblings the tapped view's own text is compared; with two, the first child
            // of the grandparent (the row title) is compared.
            switch (ichildcount) {
                case 4: {
                    if (v.getClass().toString().endsWith("TextView")) {
                        TextView tv = (TextView) v;
                        String sTitle = tv.getText().toString();
                        if (sTitle.endsWith(sFieldname)) {
                            return true;
                        }
                    }
                    break;
                }
                case 2: {
                    if ((vparant.getParent() != null)
                            && (vparant.getParent().getClass().toString()
                            .endsWith("LinearLayout"))) {
                        ViewGroup vparantparant = (ViewGroup) vparant
                                .getParent();

                        View v2 = vparantparant.getChildAt(0);
                        if (v2.getClass().toString().endsWith("TextView")) {
                            TextView tv = (TextView) v2;
                            String sTitle = tv.getText().toString();
                            if (sTitle.endsWith(sFieldname)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The numbers are read again on every click, so the group number fetched after onCreate is
        // used once it has arrived.
        Uri calluri = Uri.parse("calltype://w020300");
        String callnum = PublicTools.getRowDataItemValue(m_rowdatalist, "呼叫号码");
        String callzunum = PublicTools.getRowDataItemValue(m_rowdatalist, "所属单位组号码");

        String mobilenum = PublicTools.getRowDataItemValue(m_rowdatalist, "移动电话");

        // Button is a TextView subclass, but its class name ends with "Button", so button taps
        // skip this block and reach the id switch below.
        if (v.getClass().toString().endsWith("TextView")) {
            TextView tv = (TextView) v;
            String sTitle = tv.getText().toString();
            if (isSameText(v, "移动电话")) {
                // ACTION_CALL dials the mobile number directly rather than opening the dialer,
                // which on Android requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(String.format("tel:%s",
                        mobilenum)));
                startActivity(intent);
                return;
            } else if (isSameText(v, getDisplayFieldName("呼叫号码"))) {
                Intent intent = new Intent(
                        "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity",
                        calluri);
                intent.putExtra("SourceWorkItem", "w020300");
                intent.putExtra("SourceType", 1);
                intent.putExtra("CallNum", callnum);// 呼叫号码
                // The cast holds because the list is either the ArrayList from the declaration or
                // the one returned by getParcelableArrayList.
                intent.putParcelableArrayListExtra(
                        "RowDataItem",
                        (ArrayList<RowDataItem>) m_rowdatalist);
                startActivity(intent);
                return;
            }else if(isSameText(v,"所属单位组号码")){
                Intent intent = new Intent(
                        "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity",
                        calluri);
                intent.putExtra("SourceWorkItem", "w020300");
                intent.putExtra("SourceType", 5);
                intent.putExtra("CallNum", callzunum);// 呼叫号码
                intent.putParcelableArrayListExtra(
                        "RowDataItem",
                    (ArrayList<RowDataItem>) m_rowdatalist);
                startActivity(intent);
                return;
            }
        }

        // Every button opens the voice call screen with the full row list. c023_btn_callnum sends
        // SourceType 1, c023_btn_msg 4, c023_btn_hujiaoquanzu 5 with the group number,
        // c023_btn_chakanduifangshipin 2 and c023_btn_rangduifangshipin 3; all but the group
        // button send the call number.
        switch (v.getId()) {
            case R.id.c023_btn_callnum: {
                Intent intent = new Intent(
                        "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity",
                        calluri);
                intent.putExtra("SourceWorkItem", "w020300");
                intent.putExtra("SourceType", 1);
                intent.putExtra("CallNum", callnum);// 呼叫号码
                intent.putParcelableArrayListExtra(
                        "RowDataItem",
                        (ArrayList<RowDataItem>) m_rowdatalist);
                startActivity(intent);
            }
            break;
            // 发短信
            case R.id.c023_btn_msg: {
                Intent intent = new Intent(
                        "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity",
                        calluri);
                intent.putExtra("SourceWorkItem", "w020300");
                intent.putExtra("SourceType", 4);
                intent.putExtra("CallNum", callnum);// 呼叫号码
                intent.putParcelableArrayListExtra(
                        "RowDataItem",
                        (ArrayList<RowDataItem>) m_rowdatalist);
                startActivity(intent);
            }
            break;

            // 所属组单位
            case R.id.c023_btn_hujiaoquanzu: {
                Intent intent = new Intent(
                        "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity",
                        calluri);
                intent.putExtra("SourceWorkItem", "w020300");
                intent.putExtra("SourceType", 5);
                intent.putExtra("CallNum", callzunum);// 呼叫号码
                intent.putParcelableArrayListExtra(
                        "RowDataItem",
                        (ArrayList<RowDataItem>) m_rowdatalist);
                startActivity(intent);
            }
            break;

            case R.id.c023_btn_chakanduifangshipin: {
                Intent intent = new Intent(
                        "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity",
                        calluri);
                intent.putExtra("SourceWorkItem", "w020300");
                intent.putExtra("SourceType", 2);
                intent.putExtra("CallNum", callnum);// 呼叫号码
                intent.putParcelableArrayListExtra(
                        "RowDataItem",
                        (ArrayList<RowDataItem>) m_rowdatalist);
                startActivity(intent);
            }
            break;

            case R.id.c023_btn_rangduifangshipin: {
                Intent intent = new Intent(
                        "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity",
                        calluri);
                intent.putExtra("SourceWorkItem", "w020300");
                intent.putExtra("SourceType", 3);
                intent.putExtra("CallNum", callnum);// 呼叫号码
                intent.putParcelableArrayListExtra(
                        "RowDataItem",
                        (ArrayList<RowDataItem>) m_rowdatalist);
                startActivity(intent);
            }
            break;

        }

    }

    /**
     * The executor posts codes as callThreadType + 100, so subtracting 100 maps them back to 2 or
     * 3. The cancel message, posted as 100, becomes 0 and is shown as a toast.
     */
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
                         int nArg1, int nArg2) {
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    private void handleGui(Message message) {
        switch (message.what) {
            case 0:
                PublicTools.displayLongToast((String) message.obj);
                break;
            case 2: {// 组信息
                // Progress messages arrive here with arg1 = 1 and failures with -1. 0 and -1 draw
                // the rows, and -1 also shows the error.
                if (message.arg1 == 0) {// 成功，获取照片
                    iniRowDataHead(R.id.c023_lly_userdata, 0);// 画空白行
                    iniRowData(R.id.c023_lly_userdata, 0);// 画数据
                    // The photo address comes from the 照片 item of the passed-in list; when it is
                    // missing or empty, no second request is made.
                    String surl = PublicTools.getRowDataItemValue(m_rowdatalist,
                            "照片");
                    if ((surl != null) && !("".equalsIgnoreCase(surl))) {
                        // 取消息
                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
                                this, 0);
                        // Call id 3 selects the photo download branch; its result returns here as
                        // case 3.
                        cExecutor.setID(3);
                        cExecutor.setCallId(3);
                        cExecutor.setWorkItem(m_workeitem);
                        cExecutor.setFormTitle(R.string.c023_app_name);
                        cExecutor.setImageUrl(surl);
                        cExecutor.start();
                    }
                } else if (message.arg1 == -1) {
                    // Rows are drawn on failure too, so the passed-in data still appears without
                    // the group number.
                    PublicTools.displayLongToast((String) message.obj);
                    iniRowDataHead(R.id.c023_lly_userdata, 0);// 画空白行
                    iniRowData(R.id.c023_lly_userdata, 0);// 画数据
                }
            }
            break;
            case 3: {// 获取照片
                if (message.arg1 == 0) {// 执行成功
                    // obj is a Bitmap only when arg1 is 0; on failure it holds the error text
                    // instead.
                    Bitmap bmp = (Bitmap) message.obj;
                    if (bmp != null) {
                        ImageView iv = (ImageView) findViewById(R.id.c023_imgrenyuanzhaopian);
                        iv.setImageBitmap(bmp);
                        iv.setVisibility(View.VISIBLE);
                    }
                } else if (message.arg1 == -1) {
                    // A failed photo load shows no toast; only the inherited m_bHideProgressDialog
                    // flag is cleared.
                    m_bHideProgressDialog = false;
                }
            }
            break;

        }

    }

    /**
     * A serializable bundle of public task fields with no behaviour of its own. The fixed
     * serialVersionUID keeps its serialized form compatible while the fields stay the same.
     */
    class ObjPass implements Serializable {
        private static final long serialVersionUID = -8669881590375802342L;

        public int iResult;
        public String sHint;
        public int callThreadType = 0;
        public int frmTitleResId = 0;

        public int zhilingzhuangtai = 0;
        public String workeitem = "";
        public int tasktype = 0;

        public Cursor cursor = null;
        public int cursorCount = 0;
        // 开始时间
        public String sKaishiShijian = "";
        public String sJieShuShijian = "";

        public int daohangwancheng = 0;
        public BPowerGPSInfo fromgpsinfo = null;
        public String toplace = "";
        public String fromplace = "";
        public double tolng = 0;
        public double tolat = 0;
        public long iCid;
        public long iLac;
        public long iMnc;
        public String sParamType;
        public String sParamContex;
        public boolean bMap;
        public String sArea;

    }

    /**
     * Inner executor that reads the enclosing activity's m_rowdatalist and resources. Once started
     * it runs internalRun and posts results with sendUserMessage(callThreadType + 100, obj, arg1,
     * 0), where arg1 is 1 for progress, 0 for success and -1 for failure. Of its fields,
     * internalRun reads callThreadType, frmTitleResId and imgurl.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
        private String renwuid = "";// 任务编号

        private String sParamType;
        private String sParamContex;
        private int zhilingzhuangtai = 0;// 指令状态
        private boolean bBackTaskSubmit = false;

        private int callThreadType = 0;
        private int frmTitleResId;
        private int tasktype = 0;
        private String workeitem = "";
        // 终点
        private double tolng;
        private double tolat;
        private String toplace = "";
        private String fromplace = "";
        // 取人员图片
        private String imgurl = "";
        // 是否有地图
        private boolean bMap = false;
        private String color = "";
        private String sArea = "深圳";

        /**
         * 构造函数。
         *
         * @param iProc   操作完成调用接口。
         * @param nFlags: 控制标志。
         */
        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            // Binds the executor to the client kernel and to this activity; both shown uses pass
            // flags 0.
            super(ClientKernel.getKernel(), VoiceUsrInfor.this, iProc, nFlags);
        }

        public void setArea(String value) {
            sArea = value;
        }

        public void setChePaiColor(String value) {
            color = value;
        }

        public void setParamType(String value) {
            sParamType = value;
        }

        public void setParamContex(String value) {
            sParamContex = value;
        }

        public void setHasMap(boolean value) {
            bMap = value;
        }

        public void setImageUrl(String value) {
            imgurl = value;
        }

        public void setToLng(double value) {
            tolng = value;
        }

        public void setToLat(double value) {
            tolat = value;
        }

        public void setToPlace(String value) {
            toplace = value;
        }

        public void setFromPlace(String value) {
            fromplace = value;
        }

        /**
         * Only the key 任务编号 is stored; any other key is ignored.
         */
        public void setParam(String key, String value) {
            if ("任务编号".equals(key)) {
                renwuid = value;
            }
        }

        /**
         * Only the key 指令状态 is stored; any other key is ignored.
         */
        public void setParam(String key, int value) {
            if ("指令状态".equals(key)) {
                zhilingzhuangtai = value;
            }
        }

        public void setTaskSubmit(boolean value) {
            bBackTaskSubmit = value;
        }

        /**
         * Selects the internalRun branch. 2 queries the group number, 3 downloads the photo, and
         * any other value does nothing and returns 0.
         */
        public void setCallId(int value) {
            callThreadType = value;
        }

        public void setWorkItem(String value) {
            if (value != null) {
                workeitem = value;
            }
        }

        public void setTaskType(int value) {
            tasktype = value;
        }

        public void setFormTitle(int value) {
            frmTitleResId = value;
        }

        /**
         * The title string is resolved before the try block, so an unset or invalid frmTitleResId
         * is not caught here. The result is 0 in every case except a cancel in branch 2, which
         * returns -1.
         */
        @Override
        protected int internalRun() {
            // 取得此界面的标题作为调试标记
            String debugTag = VoiceUsrInfor.this.getResources().getString(frmTitleResId);
            try {
                switch (callThreadType) {

                    case 2: {
                        // 获取用户组信息
                        if (ClientKernel.getKernel() != null) {
                            // The progress message carries arg1 = 1, which handleGui ignores.
                            String shint = "获取普天用户组信息";
                            PublicTools.logDebug(debugTag,
                                    String.format("正在%s...", shint));
                            sendUserMessage(callThreadType + 100,
                                    String.format("正在%s...", shint), 1, 0);
                            // The left join keeps a row for a user with no group, and its null
                            // number is turned into "" below.
                            StringBuffer sParam = new StringBuffer();
                            sParam.append("select a.用户编号 as _id,z.所属单位组号码 ");
                            sParam.append(" from 普天用户组角色台帐 a ");
                            sParam.append("  left join 普天语音组织台帐 z on a.用户组编号=z.用户组编号 ");
                            // The user is matched by the _id value of the passed-in list. Single
                            // quotes are doubled, so a'b becomes a''b inside the literal.
                            String userId = PublicTools.getRowDataItemValue(
                                    m_rowdatalist, "_id");
                            // 单引号转义，避免拼接SQL时被注入
                            sParam.append(String
                                    .format(" where a.用户编号='%s'",
                                            userId == null ? null : userId.replace("'", "''")));

                            String stblname = "普天语音组织台帐";
                            AndroidDatasetExport cExport = new AndroidDatasetExport(
                                    ClientKernel.getAppContext(), "", stblname,
                                    null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(
                                    cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.SQLType = 0;
                            cQryParam.ReleaseType = 1;

                            // Cancellation is checked both before and after the remote call. It is
                            // reported with code 100, which handleGui shows as a toast, and no
                            // rows are drawn.
                            if (m_bCancel) {
                                sendUserMessage(100,
                                        String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }

                            // A count of -1 marks failure, with the reason left in
                            // cQryParam.ErrMsg.
                            int icount = remoteQuery(cQryParam, 30);

                            if (m_bCancel) {
                                sendUserMessage(100,
                                        String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            } else {
                                if (icount > -1) {
                                    // Each cursor row overwrites the same item, so the last row
                                    // wins. For example, rows with "A" then "B" leave 所属单位组号码 as
                                    // "B", and the item ends up at the end of the list.
                                    Cursor cursor = cExport.query(
                                            new String[]{"_id"}, null);
                                    if (cursor.moveToFirst()) {
                                        do {
                                            // 单位号码
                                            String sdanweihaoma = cursor
                                                    .getString(cursor
                                                            .getColumnIndex("所属单位组号码"));
                                            if (sdanweihaoma == null
                                                    || "".equals(sdanweihaoma)) {
                                                sdanweihaoma = "";
                                            }
                                            // The item is found because onCreate seeded it.
                                            // Removing it and re-adding the same object moves it
                                            // to the end of the list.
                                            RowDataItem rowitem = PublicTools
                                                    .getRowDataItem(
                                                            m_rowdatalist,
                                                            "所属单位组号码");
                                            if (rowitem != null) {
                                                m_rowdatalist.remove(rowitem);
                                            }
                                            rowitem.setFieldName("所属单位组号码");
                                            rowitem.setFieldValue(sdanweihaoma);
                                            m_rowdatalist.add(rowitem);

                                        } while (cursor.moveToNext());
                                    }
                                    // Success is reported even when the query returns no rows, in
                                    // which case the group number stays "".
                                    sendUserMessage(callThreadType + 100, null,
                                            0, 0);
                                } else {
                                    PublicTools.logDebug(debugTag, String
                                            .format("%s失败，原因：%s", shint,
                                                    cQryParam.ErrMsg));
                                    // On failure the text carries the server's reason, which
                                    // handleGui shows before drawing the rows.
                                    sendUserMessage(callThreadType + 100, String
                                                    .format("%s失败，原因：%s", shint,
                                                            cQryParam.ErrMsg), -1,
                                            0);
                                }
                            }
                        } else {
                            // Without a kernel no query is made and the same failure path is
                            // taken.
                            sendUserMessage(callThreadType + 100,
                                    "获取普天用户组信息失败", -1, 0);
                        }
                    }
                    break;
                    case 3: {
                        // 获得人员图片
                        Bitmap bmp = PublicTools.getRemoteImage(imgurl);
                        // A null image counts as failure and is reported as a text message rather
                        // than a Bitmap.
                        if (bmp != null) {
                            sendUserMessage(callThreadType + 100, bmp, 0,
                                    0);
                        } else {
                            sendUserMessage(callThreadType + 100,
                                    "获取人员照片失败", -1, 0);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                // Any exception in either branch is logged and reported with arg1 = -1, and
                // internalRun still returns 0.
                PublicTools.logDebug(debugTag,
                        String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callThreadType + 100,
                        String.format("远程调用异常，原因：%s", e.getMessage()), -1, 0);
            }
            return 0;
        }
    }
}
