/*
 * Shows a dialog where the user picks an abort-report type from a string-array resource, types a
 * reason and, for types containing "已找到目标", supplies a position. The three-argument constructor
 * inflates and binds the layout, and the spinner listener records selectedType and toggles the
 * place row. Confirm validates through checkDatas and passes the JSON built by getDatas to the
 * callback. Cancel dismisses and then notifies, and the map button raises tagMap; a position is
 * stored through setLatLng.
 */
package welnonor.com.gktapp.caiji.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * @description 申请废单对话框
 */
public class XunCha_AbortReport_Dialog extends Dialog {
    @Bind(R.id.abort_report_type_spinner)
    Spinner mAbortReportTypeSpinner;
    @Bind(R.id.abort_report_edit)
    EditText mAbortReportEdit;
    @Bind(R.id.place_rlt)
    RelativeLayout mPlace_rlt;

    private Context ctx;
    private DialogCallBack callBack;
    private ArrayAdapter<String> abortAdapter;
    private String[] reportTypes;
    private String selectedType;
    /**
     * Stays null until setLatLng or getLatLng creates it; checkDatas relies on that null to tell
     * whether a position was supplied.
     */
    private double[] latLng;

    /**
     * Creates a zeroed pair on first use, so callers always get a two-slot array of latitude then
     * longitude.
     */
    public double[] getLatLng() {
        if (latLng == null)
            latLng = new double[2];
        return latLng;
    }

    /**
     * Returns true only when type and reason are non-empty and, for found-target types, a position
     * exists; otherwise it shows a toast and returns false. For example, a found-target selection
     * with a reason but no setLatLng call yields the GPS toast.
     */
    private boolean checkDatas() {
        boolean flag = false;
        String abortType = mAbortReportTypeSpinner.getSelectedItem().toString();
        String abortReason = mAbortReportEdit.getText().toString();
        if (TextUtils.isEmpty(abortType) || TextUtils.isEmpty(abortReason))
            PublicTools.displayToast(ctx, "申请原因未输入");
        else if (selectedType.contains("已找到目标") && latLng == null)
            PublicTools.displayToast(ctx, "gps地址信息未收集,请先点击图标收集,谢谢");
        else
            flag = true;
        return flag;
    }

    /**
     * Does not inflate or bind the layout, so the view fields stay null with this constructor;
     * only the three-argument one calls inits.
     */
    public XunCha_AbortReport_Dialog(Context context) {
        super(context);
    }

    public XunCha_AbortReport_Dialog(Context context, int themeResId, DialogCallBack callBack) {
        super(context, themeResId);
        this.ctx = context;
        this.callBack = callBack;
        inits();
    }

    @Bind(R.id.title_tv)
    TextView mTitleTv;

    private void inits() {
        View root = LayoutInflater.from(ctx).inflate(R.layout.xuncha_abort_dialog, null);//加载布局
        // Binding must follow inflation so the view fields exist before the adapter and listener
        // are attached below.
        ButterKnife.bind(this, root);
        reportTypes = ctx.getResources().getStringArray(R.array.xuncha_abort_report_type);
        //初始化
        abortAdapter = new ArrayAdapter<>(ctx, R.layout.spinner_item_style, reportTypes);
        abortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAbortReportTypeSpinner.setAdapter(abortAdapter);
        mAbortReportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexing reportTypes by position matches the spinner because the adapter was
                // built from the same array.
                selectedType = reportTypes[position];
                if (selectedType.contains("已找到目标"))
                    mPlace_rlt.setVisibility(View.VISIBLE);
                else
                    mPlace_rlt.setVisibility(View.GONE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setContentView(root);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
    }

    @OnClick({R.id.confirm, R.id.cancel, R.id.tag_map_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // Confirm does not dismiss the dialog, unlike cancel; a failed check leaves it
                // open with the toast shown.
                if (checkDatas())
                    callBack.confirm(getDatas());
                break;
            case R.id.cancel:
                // Dismisses first, then notifies the callback.
                this.dismiss();
                callBack.cancel();
                break;
            case R.id.tag_map_btn:
                callBack.tagMap();
                break;
        }
    }

    /**
     * Builds the payload from the spinner and edit text, adding lat and lgt as strings only for
     * found-target types; for example, setLatLng(30.5, 114.3) gives "lat":"30.5","lgt":"114.3".
     */
    private String getDatas() {
        JSONObject json = new JSONObject();
        String abortType = mAbortReportTypeSpinner.getSelectedItem().toString();
        String abortReason = mAbortReportEdit.getText().toString();
        json.put("shenqingleixing", abortType);
        json.put("shenqingyuanyin", abortReason);
        if (selectedType.contains("已找到目标")) {
            json.put("lat", getLatLng()[0] + "");
            json.put("lgt", getLatLng()[1] + "");
        }
        return json.toString();
    }

    /**
     * Goes through getLatLng so the array exists before writing, which is what later lets
     * checkDatas pass for found-target types.
     */
    public void setLatLng(double lat, double lng) {
        getLatLng()[0] = lat;
        getLatLng()[1] = lng;
    }

    /**
     * Supplied to the constructor: confirm receives the JSON string, cancel follows dismissal, and
     * tagMap is raised by the map button.
     */
    public interface DialogCallBack {
        void confirm(String datas);

        void cancel();

        void tagMap();
    }

}
