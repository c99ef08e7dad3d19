package welnonor.com.gktapp.w020400_firemanage;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import bpower.mobile.common.BPowerGPSInfo;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;

public class LouDongXinXiActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        PopupMenu.OnMenuItemClickListener, TextWatcher {
    private final String[] w0201031;
    private final String[] w0201030;
    private final String[] w0201032;
    private final String[] w0201034;
    private final String[] w0201036;

    /**
     * Builds the <数据项> payload for rejecting a task, with the server time and current coordinates.
     */
    private String genParams_jujue() {
        StringBuffer sParams = new StringBuffer();
        sParams.append("<数据项>");
        // Code 6 is the one getDisplayFieldValue shows as 已拒绝.
        sParams.append(PublicTools.genParam("指令状态", "6"));
        String sfldname1 = "反馈内容";
        String sfldname2 = "反馈时间";
        sParams.append(PublicTools.genParam(sfldname1, "拒绝任务"));
        sParams.append(PublicTools.genParam(sfldname2, PublicTools.getServerTime()));
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        // This must run before Longitude and Latitude are read, since both come from cGPSInfo.
        PublicTools.getBaiduGps(cGPSInfo);
        sParams.append(PublicTools.genParam("指令动态经度", cGPSInfo.Longitude));
        sParams.append(PublicTools.genParam("指令动态纬度", cGPSInfo.Latitude));
        sParams.append("</数据项>");
        return sParams.toString();
    }

    private String genParams_fankui() {
        StringBuffer sParams = new StringBuffer();
        sParams.append("<数据项>");
        String sfldname1 = "反馈内容";
        String sfldname2 = "反馈时间";
        // Unlike the reject payload, this one carries no 指令状态 item, only the feedback text, time
        // and position.
        sParams.append(PublicTools.genParam(sfldname1, "接受任务"));
        sParams.append(PublicTools.genParam(sfldname2, PublicTools.getServerTime()));
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        PublicTools.getBaiduGps(cGPSInfo);
        sParams.append(PublicTools.genParam("指令动态经度", cGPSInfo.Longitude));
        sParams.append(PublicTools.genParam("指令动态纬度", cGPSInfo.Latitude));
        sParams.append("</数据项>");
        return sParams.toString();
    }

    /**
     * Adds one label/value row per entry of the array picked by tasktype; resid must name a
     * ViewGroup in the current layout.
     */
    private void iniRowDataHead(int resid, int tasktype) {
        ViewGroup vg = (ViewGroup) this.findViewById(resid);
        int icount = 0;
        // A tasktype other than 0, 1, 2, 4 or 6 leaves icount at 0, so no rows are added and no
        // error is raised.
        switch (tasktype) {
            case 1:
                icount = this.w0201031.length;
                break;
            case 0:
                icount = this.w0201030.length;
                break;
            case 2:
                icount = this.w0201032.length;
                break;
            case 4:
                icount = this.w0201034.length;
                break;
            case 6:
                icount = this.w0201036.length;
                break;
        }
        for (int i = 0; i < icount; i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            TextView text = new TextView(this);
            text.setSingleLine(false);
            text.setGravity(Gravity.LEFT);
            text.setTextSize(18);
            // The label gets weight 0.7 and the value 0.3, so the label takes most of the row.
            ll.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.7));
            TextView text2 = new TextView(this);
            text2.setSingleLine(false);
            text2.setGravity(Gravity.LEFT);
            text2.setTextSize(18);
            text2.setTextColor(Color.GRAY);
            // 目的地一行附带搜索按钮
            if (tasktype == 1 && w0201031[i] != null &&
                    "任务执行目的地".equalsIgnoreCase(w0201031[i])) {
                LinearLayout ll2 = new LinearLayout(this);
                ll2.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iv = new ImageView(this);
                iv.setBackgroundResource(R.drawable.search);
                // A tap on the icon reaches this activity's onClick.
                iv.setOnClickListener(this);
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                ll2.addView(text2, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.1));
                // The icon size is 50 by 50 raw pixels, not dp, so it looks smaller on denser
                // screens.
                ll2.addView(iv, new LinearLayout.LayoutParams(50, 50));
                ll.addView(ll2, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.3));
            } else {
                ll.addView(text2,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.3));
            }
            vg.addView(ll,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Turns stored codes into display text; a field that is not listed returns sValue unchanged.
     */
    private String getDisplayFieldValue(String sfieldname, String sValue) {
        String sValueDisplay = sValue;
        if ("指令状态".equalsIgnoreCase(sfieldname)) {
            // A status code outside 0 to 6, or null, is returned as it is.
            if ("0".equalsIgnoreCase(sValue))
                sValueDisplay = "未开始";
            else if ("1".equalsIgnoreCase(sValue))
                sValueDisplay = "已开始";
            else if ("2".equalsIgnoreCase(sValue))
                sValueDisplay = "进行中";
            else if ("3".equalsIgnoreCase(sValue))
                sValueDisplay = "已取消";
            else if ("4".equalsIgnoreCase(sValue))
                sValueDisplay = "已完成";
            else if ("5".equalsIgnoreCase(sValue))
                sValueDisplay = "已申请取消";
            else if ("6".equalsIgnoreCase(sValue))
                sValueDisplay = "已拒绝";
        } else if ("指令来源".equalsIgnoreCase(sfieldname)) {
            // Any value except "1", null included, is shown as 来自手机.
            if ("0".equalsIgnoreCase(sValue))
                sValueDisplay = "来自手机";
            else if ("1".equalsIgnoreCase(sValue))
                sValueDisplay = "来自网页";
            else sValueDisplay = "来自手机";
        } else if ("是否有照片".equalsIgnoreCase(sfieldname)
                || "是否有音频".equalsIgnoreCase(sfieldname)
                || "是否有文字".equalsIgnoreCase(sfieldname)
                || "是否有视频".equalsIgnoreCase(sfieldname)) {
            // Any value except "1", null included, is shown as 否.
            if ("0".equalsIgnoreCase(sValue))
                sValueDisplay = "否";
            else if ("1".equalsIgnoreCase(sValue))
                sValueDisplay = "是";
            else sValueDisplay = "否";
        } else if ("预警车型".equalsIgnoreCase(sfieldname)) {
            // For example, "3" becomes "3轴"; a null value becomes "null轴".
            sValueDisplay = String.format("%s轴", sValueDisplay);
        } else if ("预警实测重量".equalsIgnoreCase(sfieldname)) {
            // For example, "49.5" becomes "49.5吨".
            sValueDisplay = String.format("%s吨", sValueDisplay);
        }
        return sValueDisplay;
    }

    /**
     * Shortens known field names for display; any other name is returned unchanged.
     */
    private String getDisplayFieldName(String sfieldname) {
        String sFieldNameDisplay = sfieldname;
        if ("指令内容".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "内容";
        } else if ("指令状态".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "状态";
        } else if ("任务执行目的地".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "目的地";
        } else if ("任务开始时间".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "开始时间";
        } else if ("任务结束时间".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "结束时间";
        } else if ("任务有效期".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "有效期";
        } else if ("预警指令车牌号".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "车牌号";
        } else if ("预警治超点".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "治超点";
        } else if ("预警车型".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "车型";
        } else if ("预警实测重量".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "实测重量";
        } else if ("预警车辆照片".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "车辆照片";
        }
        return sFieldNameDisplay;
    }
}
