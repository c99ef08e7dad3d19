/*
 * Collects the app's static helpers in one class. Shared state lives in static fields: the storage
 * root that FileUtil and LogUtil read, the debug flag, a stored application context for callers
 * that pass none, a main-thread Handler through which every toast is posted, and the database that
 * finish closes. The dialog builders share buildAskDialog, the view helpers share textOf and the
 * spinner helpers, and row tags written by generateItemDataTag are read back by
 * initRowDataItemList. The GPS helpers read the kernel's fix and convert it with GPSConvetor, and
 * the network helpers block the calling thread.
 */
package welnonor.com.gktapp.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.uct.UctApi;
import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.ZUserModel;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import bpower.mobile.android.BPowerAndroidMobile;
import bpower.mobile.android.BPowerAndroidTTS;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.GpsLib;
import bpower.mobile.lib.RowDataItem;
import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.map.MapUtils;
import welnonor.com.gktapp.w020001_diaoduguanli.ObjectAttach;
import welnonor.com.gktapp.w020001_diaoduguanli.TuiSongDataItem;
import welnonor.com.gktapp.w020400_firemanage.NaGuanRenYuanInfor;

/**
 * The app's shared static helpers: storage paths, toasts, dialogs, view values, parameter text,
 * row tags, preferences, server time, GPS, bitmaps and files.
 */
public class PublicTools {

    /** Storage root of the app's files; ClientLoginActivity sets it from the device's storage. */
    public static String PATH_BPOWER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bpowergkt/";
    /** Folder of the bundled html pages (file://INNER_BPOWER + "html/…"). */
    public static String INNER_BPOWER = "/android_asset/";
    public static String EmmcPath = "";
    public static String THIS_APP_HOTLINE = BPowerSystemParameters.THIS_APP_HOTLINE;
    public static String WSERVICETOKEN = "";
    public static boolean SDcarFlag = false;
    /**
     * Switches on the debug toasts here and LogUtil's log file.
     */
    public static boolean isDebug = false;
    public static BPowerGPSInfo xunChaGPS;
    public static double latOffset = 0;
    public static double lngOffset = 0;
    /**
     * finish closes it and sets it back to null.
     */
    public static DBService_bak dbPower;

    /**
     * Holds the application context rather than an Activity, so this static field does not keep a
     * screen alive.
     */
    private static Context m_AppContext;
    /**
     * Set and read only through setXunCha_Date and getXunCha_Date; being static, it lasts as long
     * as the process.
     */
    private static Date m_XunChaDate;
    /**
     * Bound to the main looper so toasts can be requested from any thread.
     */
    private static final Handler m_MainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callbacks for the OK and Cancel buttons; the dialogs here ignore the returned booleans.
     */
    public interface DialogAsk {
        boolean confirm();

        boolean cancel();
    }

    /**
     * Called after the wait dialog's cancel button has closed it.
     */
    public interface DialogProgress {
        void cancel();
    }

    /**
     * Takes the same arguments as AdapterView.OnItemClickListener and receives them after the list
     * dialog closes.
     */
    public interface OnItemClick {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Receives the JSON text built by showInputDialog.
     */
    public interface DialogInputCallBack {
        void confirm(String content);
    }

    // ------------------------------------------------------------------ context, toasts, log

    public static void setAppContext(Context ctx) {
        // Falls back to ctx itself when it has no application context.
        m_AppContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getAppContext() {
        // Until setAppContext runs, the application object from BaiduLocation serves as the
        // context.
        if (m_AppContext == null)
            return BaiduLocation.getApplication();
        return m_AppContext;
    }

    private static void toast(final Context ctx, final CharSequence msg, final int duration, final boolean center) {
        // A null context drops the toast silently.
        if (ctx == null)
            return;
        // Posting lets worker threads show toasts; even on the main thread, the toast appears only
        // after the current work ends.
        m_MainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(ctx, msg, duration);
                if (center)
                    t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        });
    }

    public static void displayToast(Context ctx, CharSequence msg) {
        toast(ctx, msg, Toast.LENGTH_SHORT, false);
    }

    public static void displayToast(String msg) {
        toast(getAppContext(), msg, Toast.LENGTH_SHORT, false);
    }

    public static void displayLongToast(String msg) {
        toast(getAppContext(), msg, Toast.LENGTH_LONG, false);
    }

    public static void displayLongToast_center(String msg) {
        toast(getAppContext(), msg, Toast.LENGTH_LONG, true);
    }

    /** Shown only in debug mode (bpower.xml debug, or isDebug). */
    public static void displayDebugToast(Context ctx, String msg) {
        // The message is logged whether or not a toast is shown.
        if (isDebug || BPowerObject._DEBUG)
            toast(ctx, msg, Toast.LENGTH_LONG, false);
        logDebug("DebugToast", msg);
    }

    public static void logDebug(String tag, String msg) {
        // Log.d rejects a null message, so null is logged as the text "null".
        Log.d(tag, msg == null ? "null" : msg);
    }

    // ------------------------------------------------------------------ dialogs

    public static AlertDialog showWebDialog(Context act, View view) {
        // The dialog has no buttons, so the caller keeps the returned dialog and dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(act).setView(view).create();
        dialog.show();
        return dialog;
    }

    /** A message with OK and, when ask is given, Cancel; each button calls ask and closes. */
    public static AlertDialog showWebDialog(Context act, String title, String msg, final DialogAsk ask, int icon) {
        return buildAskDialog(act, title, msg, ask, icon, true, true);
    }

    /** A message with one OK button; with bFinish, OK also closes the activity. */
    public static AlertDialog showWebDialog(final Context act, String title, String msg, final boolean bFinish, int icon) {
        AlertDialog.Builder b = new AlertDialog.Builder(act).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only an Activity can be finished; for other contexts, OK just closes the
                        // dialog.
                        if (bFinish && act instanceof Activity)
                            ((Activity) act).finish();
                    }
                });
        // An icon of 0 means no icon.
        if (icon != 0)
            b.setIcon(icon);
        AlertDialog dialog = b.create();
        if (canShow(act))
            dialog.show();
        return dialog;
    }

    private static boolean canShow(Context ctx) {
        // Showing a dialog over a finishing Activity would fail because its window is going away;
        // other contexts always pass.
        return !(ctx instanceof Activity) || !((Activity) ctx).isFinishing();
    }

    /** Like showWebDialog, with the OK button alone; back cancels it (ask.cancel()) unless the caller sets it not cancelable. */
    public static AlertDialog showWebTipDialog(Context act, String title, String msg, final DialogAsk ask, int icon) {
        // Built non-cancelable so that buildAskDialog adds no Cancel button; the next line then
        // allows back and outside touches, which cancel the dialog rather than dismiss it.
        AlertDialog dialog = buildAskDialog(act, title, msg, ask, icon, false, true);
        dialog.setCancelable(true);
        // The cancel listener fires only for back or outside touches, not for OK, which dismisses.
        if (ask != null)
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    ask.cancel();
                }
            });
        return dialog;
    }

    public static AlertDialog showSysWebTipDialog(Context act, String title, String msg, DialogAsk ask, boolean bCancelable, int icon) {
        // With bCancelable false there is no Cancel button and back does nothing, so only OK
        // closes the dialog.
        return buildAskDialog(act, title, msg, ask, icon, bCancelable, true);
    }

    /** Like showWebDialog, but not yet shown. */
    public static AlertDialog genMyWebDialog(Context act, String title, String msg, DialogAsk ask, int icon) {
        return buildAskDialog(act, title, msg, ask, icon, true, false);
    }

    private static AlertDialog buildAskDialog(Context act, String title, String msg, final DialogAsk ask, int icon,
                                              boolean bCancelable, boolean bShow) {
        AlertDialog.Builder b = new AlertDialog.Builder(act).setTitle(title).setMessage(msg)
                .setCancelable(bCancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ask != null)
                            ask.confirm();
                    }
                });
        // The Cancel button needs both a callback and a cancelable dialog; otherwise OK is the
        // only button.
        if (ask != null && bCancelable)
            b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ask.cancel();
                }
            });
        if (icon != 0)
            b.setIcon(icon);
        AlertDialog dialog = b.create();
        // With bShow false, the dialog is returned unshown for the caller to show, as
        // genMyWebDialog does.
        if (bShow && canShow(act))
            dialog.show();
        return dialog;
    }

    /** The app's wait dialog; its cancel button closes it and calls back (no button without one). */
    public static CProgressDialog showProgress(Context ctx, String title, String msg, final DialogProgress callback) {
        final CProgressDialog dialog = new CProgressDialog(ctx);
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        // Back cannot close the dialog; only the cancel button, when shown, or the caller's
        // dismiss can.
        dialog.setCancelable(false);
        // The dialog's layout must contain lib_progress_cancel, since the button is used without a
        // null check.
        Button cancel = (Button) dialog.findViewById(R.id.lib_progress_cancel);
        if (callback == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.cancel();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    public static AlertDialog showMessage(Context act, String msg, String title) {
        // With a null listener, the OK button still closes the dialog and does nothing else.
        return showMessage(act, msg, title, null);
    }

    public static AlertDialog showMessage(Context act, String msg, String title, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(act).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", listener).create();
        if (canShow(act))
            dialog.show();
        return dialog;
    }

    public static AlertDialog showSingleChoiceDialog(Context act, String[] items, String title, OnItemClick event) {
        return showSingleChoiceDialog(act, items, title, event, null);
    }

    /** A list of items; a tap calls event and closes. icons, if given, go left of each item. */
    public static AlertDialog showSingleChoiceDialog(Context act, final String[] items, String title,
                                                     final OnItemClick event, final int[] icons) {
        ListView lv = new ListView(act);
        // Overrides getView to add an icon to the TextView that simple_list_item_1 supplies.
        lv.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Icons are matched by position: items past the end of icons get none, and an
                // entry of 0 shows nothing.
                if (icons != null && position < icons.length)
                    tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
                return tv;
            }
        });
        // The dialog is built before the click listener because the listener has to close it.
        final AlertDialog dialog = new AlertDialog.Builder(act).setTitle(title).setView(lv).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (event != null)
                    event.onItemClick(parent, view, position, id);
            }
        });
        dialog.show();
        return dialog;
    }

    /** Asks for user name and phone number and hands them back as JSON {userName, phoneNum}. */
    public static AlertDialog showInputDialog(Context act, String title, final DialogInputCallBack callBack) {
        LinearLayout lyt = new LinearLayout(act);
        lyt.setOrientation(LinearLayout.VERTICAL);
        final EditText etName = new EditText(act);
        etName.setHint("用户名");
        final EditText etPhone = new EditText(act);
        etPhone.setHint("手机号码");
        etPhone.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        lyt.addView(etName);
        lyt.addView(etPhone);
        // Cancel has no listener, so it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(act).setTitle(title).setView(lyt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields are trimmed: name "a " and phone "123" give
                        // {"userName":"a","phoneNum":"123"}.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userName", etName.getText().toString().trim());
                            json.put("phoneNum", etPhone.getText().toString().trim());
                        } catch (org.json.JSONException e) {
                            return;
                        }
                        dialog.dismiss();
                        if (callBack != null)
                            callBack.confirm(json.toString());
                    }
                }).setNegativeButton("取消", null).create();
        dialog.show();
        return dialog;
    }

    public static PopupWindow getPopupWindow(LinearLayout lyt, int width, int height) {
        // A transparent background lets outside touches dismiss the popup, and focusable lets back
        // close it.
        PopupWindow pw = new PopupWindow(lyt, width, height, true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setOutsideTouchable(true);
        return pw;
    }

    // ------------------------------------------------------------------ layout and title

    public static void setActivityLayout(Activity act, int layoutId, String title) {
        // The content view is set before the title because setActivityTitle searches it for
        // comm_title_tv.
        act.setContentView(layoutId);
        setActivityTitle(act, title);
    }

    public static void setActivityLayout(Activity act, View view, String title) {
        act.setContentView(view);
        setActivityTitle(act, title);
    }

    public static void setActivityLayout(Activity act, int layoutId, int titleId) {
        setActivityLayout(act, layoutId, act.getString(titleId));
    }

    public static void setActivityLayoutNew(Activity act, int layoutId, String title) {
        // Same as setActivityLayout with a String title.
        setActivityLayout(act, layoutId, title);
    }

    /** Sets the title bar text (comm_title_tv) when the layout has one, else the window title. */
    public static void setActivityTitle(Activity act, String title) {
        // When the layout has no comm_title_tv, or that id is not a TextView, the window title is
        // used instead.
        View tv = act.findViewById(R.id.comm_title_tv);
        if (tv instanceof TextView)
            ((TextView) tv).setText(title);
        else
            act.setTitle(title);
    }

    public static void setActivityTitle(Activity act, int titleId) {
        setActivityTitle(act, act.getString(titleId));
    }

    public static void setActivityTitle(View view, String title) {
        // A plain view has no window title, so without comm_title_tv nothing changes.
        View tv = view.findViewById(R.id.comm_title_tv);
        if (tv instanceof TextView)
            ((TextView) tv).setText(title);
    }

    public static void setActivityTitle(View view, int titleId) {
        setActivityTitle(view, view.getContext().getString(titleId));
    }

    public static void setActivityTitleNew(Activity act, String title, WebView webView) {
        setActivityTitle(act, title);
    }

    /** Puts a one-pixel line of the given colour between the children of lyt. */
    public static void setDividerLine(Activity act, LinearLayout lyt, int color) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        line.setSize(1, 1);
        // setSize gives the line its thickness: 1 px tall in a vertical layout, 1 px wide in a
        // horizontal one.
        lyt.setDividerDrawable(line);
        lyt.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    // ------------------------------------------------------------------ view values

    private static String textOf(View v) {
        // Null and non-text views give ""; EditText and Button are TextViews, so they are covered.
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        return "";
    }

    public static void setTextViewText(View parent, int id, String text) {
        View v = parent.findViewById(id);
        // Null text is shown as empty; ids that are missing or not TextViews are ignored.
        if (v instanceof TextView)
            ((TextView) v).setText(text == null ? "" : text);
    }

    public static void setTextViewText(Activity act, int id, String text) {
        // Searches the whole window through its decor view.
        setTextViewText(act.getWindow().getDecorView(), id, text);
    }

    public static String getTextViewText(View parent, int id) {
        // Unlike getEditText, the text is returned untrimmed.
        return textOf(parent.findViewById(id));
    }

    public static String getTextViewText(Activity act, int id) {
        return textOf(act.findViewById(id));
    }

    public static String getEditText(View parent, int id) {
        return textOf(parent.findViewById(id)).trim();
    }

    public static String getEditText(Activity act, int id) {
        return textOf(act.findViewById(id)).trim();
    }

    public static void setEditText(View parent, int id, String text) {
        setTextViewText(parent, id, text);
    }

    /** The text the spinner shows for its selected item (an item that is a map shows one of its values, not toString()). */
    private static String spText(View v) {
        // A view that is not a spinner, or a spinner with no selection, gives "".
        if (!(v instanceof Spinner) || ((Spinner) v).getSelectedItem() == null)
            return "";
        Spinner sp = (Spinner) v;
        // Asks the adapter to build the selected row's view and reads its text, so the result is
        // what the user sees; a row that is not a TextView falls back to the item's toString.
        View shown = sp.getAdapter().getView(sp.getSelectedItemPosition(), null, sp);
        return shown instanceof TextView ? ((TextView) shown).getText().toString() : sp.getSelectedItem().toString();
    }

    public static String getSpText(View parent, int id) {
        return spText(parent.findViewById(id));
    }

    private static void spSelect(View v, String value) {
        if (!(v instanceof Spinner) || value == null)
            return;
        Spinner sp = (Spinner) v;
        // Compares each item's toString and takes the first match; with no match, the current
        // selection stays.
        for (int i = 0; i < sp.getCount(); i++) {
            Object item = sp.getItemAtPosition(i);
            if (item != null && value.equals(item.toString())) {
                sp.setSelection(i);
                return;
            }
        }
    }

    /** Selects the spinner entry whose text equals value; other values leave it as it is. */
    public static void setSpText(View parent, int id, String value) {
        spSelect(parent.findViewById(id), value);
    }

    /** Selects the position of value in items, the array the spinner was filled from. */
    public static void setSpText3(View parent, int id, String value, String[] items) {
        View v = parent.findViewById(id);
        // items must be in the adapter's order, since a position in items is used as the spinner
        // position.
        if (!(v instanceof Spinner) || value == null || items == null)
            return;
        for (int i = 0; i < items.length; i++) {
            if (value.equals(items[i])) {
                ((Spinner) v).setSelection(i);
                return;
            }
        }
    }

    public static void setImageViewImg(View parent, int id, Bitmap bmp) {
        View v = parent.findViewById(id);
        if (v instanceof ImageView)
            ((ImageView) v).setImageBitmap(bmp);
    }

    public static void setImageViewImg(View parent, int id, int resId) {
        View v = parent.findViewById(id);
        if (v instanceof ImageView)
            ((ImageView) v).setImageResource(resId);
    }

    /** Shows a pass/fail result: "不合格" in red, anything else in green. */
    public static void setHeGeSpicalTextView(View parent, int id, String text) {
        View v = parent.findViewById(id);
        // Anything other than exactly "不合格", null included, is shown in green (0,128,0).
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
            ((TextView) v).setTextColor("不合格".equals(text) ? Color.RED : Color.rgb(0, 128, 0));
        }
    }

    /** Returns true, after a toast naming sField, when the text at id is empty. */
    public static boolean checkValueNull(View parent, int id, String sField) {
        // getEditText trims, so text made only of spaces counts as empty. The sense is inverted:
        // true means the check failed, after a toast through the app context.
        if (getEditText(parent, id).length() < 1) {
            displayLongToast(String.format("%s不能为空", sField));
            return true;
        }
        return false;
    }

    /** The texts of the checked boxes, joined by ",". */
    public static String getMultiCheckBoxText(View parent, int[] ids) {
        StringBuilder sb = new StringBuilder();
        // Texts follow the order of ids, not the order in which boxes were checked: with boxes A
        // and C checked, the result is "A,C".
        for (int id : ids) {
            View v = parent.findViewById(id);
            if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(((CheckBox) v).getText());
            }
        }
        return sb.toString();
    }

    /** Checks the boxes whose text is in the ","-joined value and clears the others. */
    public static void setMultiCheckBoxText(View parent, int[] ids, String value) {
        List<String> values = new ArrayList<String>();
        // Each piece is trimmed, so "A, C" checks A and C; a null value clears every box.
        if (value != null)
            for (String s : value.split(","))
                values.add(s.trim());
        for (int id : ids) {
            View v = parent.findViewById(id);
            if (v instanceof CheckBox)
                ((CheckBox) v).setChecked(values.contains(((CheckBox) v).getText().toString()));
        }
    }

    // ------------------------------------------------------------------ parameters and row data

    /** One parameter of the server's parameter text: &lt;name&gt;value&lt;/name&gt;. */
    public static String genParam(String name, String value) {
        // The value is inserted as it is, so run it through encodeString first when it may hold
        // markup characters. Example: genParam("id", 5) gives "<id>5</id>", and a null value gives
        // "<id></id>".
        return "<" + name + ">" + (value == null ? "" : value) + "</" + name + ">";
    }

    public static String genParam(String name, int value) {
        return genParam(name, String.valueOf(value));
    }

    public static String genParam(String name, double value) {
        // String.valueOf keeps the decimal part: 1 becomes "1.0".
        return genParam(name, String.valueOf(value));
    }

    /** The current cursor row as "column=value" pairs joined by "#", the form the row readers split; '%' and '#' in values are written as %25 and %23. */
    public static String generateItemDataTag(Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // '%' must be escaped before '#', or the '%' of a new "%23" would be escaped again.
            // Example: a#b% becomes a%23b%25. A NULL column is stored as "", and column names are
            // not escaped.
            String value = cursor.isNull(i) ? "" : cursor.getString(i).replace("%", "%25").replace("#", "%23");
            sb.append(i == 0 ? "" : "#").append(cursor.getColumnName(i)).append('=').append(value);
        }
        return sb.toString();
    }

    /** Reads a row tag made by generateItemDataTag back into name/value items, in order. */
    public static ArrayList<RowDataItem> initRowDataItemList(String tag) {
        ArrayList<RowDataItem> list = new ArrayList<RowDataItem>();
        if (tag == null || tag.length() == 0)
            return list;
        // Splitting on '#' works because '#' in values was escaped. The first '=' divides name
        // from value, so an '=' inside a value survives, and a pair without '=' becomes a name
        // with value "".
        for (String pair : tag.split("#")) {
            int eq = pair.indexOf('=');
            RowDataItem item = new RowDataItem();
            item.setFieldName(eq < 0 ? pair : pair.substring(0, eq));
            item.setFieldValue(eq < 0 ? "" : unescapeTagValue(pair.substring(eq + 1)));
            list.add(item);
        }
        return list;
    }

    private static String unescapeTagValue(String value) {
        // Undoes generateItemDataTag in the opposite order: "%25" is decoded last, so an original
        // "%23", stored as "%2523", comes back as "%23" and not as "#".
        return value.replace("%23", "#").replace("%25", "%");
    }

    /**
     * Same as the three-argument form, with the index discarded.
     */
    public static RowDataItem getRowDataItem(List<RowDataItem> list, String name) {
        return getRowDataItem(list, name, new StringBuffer());
    }

    /** As above; the item's index in the list is written into index. */
    public static RowDataItem getRowDataItem(List<RowDataItem> list, String name, StringBuffer index) {
        // A null list finds nothing and leaves index untouched.
        if (list == null)
            return null;
        for (int i = 0; i < list.size(); i++) {
            // Names are compared exactly, case included, and the first match wins.
            if (list.get(i).getFieldName().equals(name)) {
                // index is overwritten with the decimal position only when a match is found.
                index.setLength(0);
                index.append(i);
                return list.get(i);
            }
        }
        return null;
    }

    /** The value of the named field, or "" when the list has no such field. */
    public static String getRowDataItemValue(List<RowDataItem> list, String name) {
        RowDataItem item = getRowDataItem(list, name);
        return item == null ? "" : item.getFieldValue();
    }

    /** Sets the named field, adding it when the list has none. */
    public static void setRowDataItemValue(List<RowDataItem> list, String name, String value) {
        // list must not be null, since a missing field is appended to it.
        RowDataItem item = getRowDataItem(list, name);
        if (item == null) {
            item = new RowDataItem();
            item.setFieldName(name);
            list.add(item);
        }
        item.setFieldValue(value);
    }

    /** The person with this name and id number, or null. */
    public static NaGuanRenYuanInfor getNaGuanRenYuanInfor(List<NaGuanRenYuanInfor> list, String name, String idNum) {
        return getNaGuanRenYuanInfor(list, name, idNum, null);
    }

    /** As above, and with the given 流水号 too (null: any). */
    public static NaGuanRenYuanInfor getNaGuanRenYuanInfor(List<NaGuanRenYuanInfor> list, String name, String idNum,
                                                           String liuShuiHao) {
        if (list == null)
            return null;
        for (NaGuanRenYuanInfor item : list) {
            // When a 流水号 is given, entries with a different one are skipped before name and id are
            // compared.
            if (liuShuiHao != null && !liuShuiHao.equals(item.getLiuShuiHao()))
                continue;
            // TextUtils.equals treats two nulls as equal, so a null name matches an entry with no
            // name.
            if (TextUtils.equals(name, item.getXingMing()) && TextUtils.equals(idNum, item.getZhengJianHaoMa()))
                return item;
        }
        return null;
    }

    public static String handleNullValue(String value) {
        // Case is ignored, so "NULL" and "Null" also give "".
        return value == null || "null".equalsIgnoreCase(value) ? "" : value;
    }

    public static String heandleNullValue(String value) {
        return handleNullValue(value);
    }

    /** Escapes the characters that would break parameter text. */
    public static String encodeString(String value) {
        if (value == null)
            return "";
        // '&' is replaced first so the '&' of the entities added afterwards is not escaped again:
        // "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The display text of a stored 是否合格 value: "1" is 合格, "0" is 不合格. */
    public static String getDisplayValue(String value) {
        if ("1".equals(value))
            return "合格";
        if ("0".equals(value))
            return "不合格";
        // Any other value passes through handleNullValue, so null gives "".
        return handleNullValue(value);
    }

    /** The string-array of that name in a resources file's text, or null. */
    public static String[] getStringArray(String xml, String name) {
        if (xml == null)
            return null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            List<String> items = null;
            // Walks every event: the named string-array starts collecting, each item inside it
            // adds its text, and the array's end tag returns the items. Example: <string-array
            // name="s"><item>a</item><item>b</item></string-array> gives {"a","b"}.
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    if ("string-array".equals(parser.getName()) && name.equals(parser.getAttributeValue(null, "name")))
                        items = new ArrayList<String>();
                    else if (items != null && "item".equals(parser.getName()))
                        items.add(parser.nextText());
                } else if (ev == XmlPullParser.END_TAG && items != null && "string-array".equals(parser.getName())) {
                    return items.toArray(new String[items.size()]);
                }
            }
        } catch (Exception e) {
            // Any parse error, including a null name, is logged and gives null, as does an array
            // that is not found.
            logDebug("PublicTools", e.toString());
        }
        return null;
    }

    /** Index of the first entry that starts with prefix, or -1. */
    public static int findArrayStartString(String[] array, String prefix) {
        if (array == null || prefix == null)
            return -1;
        for (int i = 0; i < array.length; i++)
            if (array[i] != null && array[i].startsWith(prefix))
                return i;
        return -1;
    }

    /** The text of the first element of that name in the XML the reader gives. */
    public static String getValue(BufferedReader reader, String tag) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(reader);
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            // nextText needs a text-only element, so one with child elements throws to the caller;
            // the reader is not closed here.
            if (ev == XmlPullParser.START_TAG && tag.equals(parser.getName()))
                return parser.nextText();
        }
        // Gives "" when no such element exists.
        return "";
    }

    public static String generateUniqueID() {
        // The result is 32 upper-case hex characters.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /** A file name from the current time, e.g. 20240501123045123. */
    public static String genFileName() {
        // Two calls in the same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    // ------------------------------------------------------------------ preferences

    public static String getKeyValue(Context ctx, String prefName, String key) {
        // A missing key gives "".
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setKeyValue(Context ctx, String prefName, String key, String value) {
        // commit writes synchronously on the calling thread.
        ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getState(Context ctx, String prefName, String key) {
        // A missing key gives false.
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setState(Context ctx, String prefName, String key, boolean value) {
        SharedPreferences.Editor ed = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        ed.putBoolean(key, value).commit();
    }

    // ------------------------------------------------------------------ time

    /** The server's time now, in the display format (see GpsLib.getServerTime). */
    public static String getServerTime() {
        return GpsLib.getServerTime();
    }

    public static Date getServerTime_Date() {
        try {
            // Parses the server time text with the system's display format; if it does not parse,
            // the device's own clock is used.
            return new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat()).parse(getServerTime());
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static String getDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". */
    public static Date getTimeFromString(String text) throws ParseException {
        ParseException last = null;
        // Longest pattern first: SimpleDateFormat.parse ignores trailing text, so trying
        // "yyyy-MM-dd" first would accept a full date-time and drop its time.
        for (String fmt : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                // A null text throws NullPointerException here, not ParseException.
                return new SimpleDateFormat(fmt).parse(text.trim());
            } catch (ParseException e) {
                last = e;
            }
        }
        // When no pattern fits, the error from the last pattern is thrown.
        throw last;
    }

    public static Date getDateAfter(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar rolls over months and years, and negative days go back.
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    public static void setXunCha_Date(Date date) {
        m_XunChaDate = date;
    }

    public static Date getXunCha_Date() {
        return m_XunChaDate;
    }

    // ------------------------------------------------------------------ GPS and maps

    /** The device's last fix (WGS-84); false when there is none. */
    public static boolean getGPSInfo(BPowerGPSInfo info) {
        BPowerAndroidMobile mobile = ClientKernel.getMobile();
        // Also false when the kernel has no mobile object or info is null.
        return mobile != null && info != null && mobile.getGPSInfo(info);
    }

    /** The device's last fix converted to Baidu (BD-09) coordinates. */
    public static boolean getBaiduGps(BPowerGPSInfo info) {
        // Without a fix, info is left unconverted.
        if (!getGPSInfo(info))
            return false;
        // Converts in place, so afterwards info holds Baidu coordinates.
        double[] bd = GPSConvetor.wgs2bd(info.Longitude, info.Latitude);
        info.Longitude = bd[0];
        info.Latitude = bd[1];
        return true;
    }

    /** WGS-84 longitude/latitude text to Baidu {lng, lat} text. */
    public static String[] getBaiduLngLat2(String lng, String lat) {
        // Text that is not numeric throws NumberFormatException to the caller.
        double[] bd = GPSConvetor.wgs2bd(Double.parseDouble(lng), Double.parseDouble(lat));
        return new String[]{String.valueOf(bd[0]), String.valueOf(bd[1])};
    }

    public static String getBaiduAddressByLngLat(String lng, String lat) throws IOException {
        return MapUtils.getBaiduAddressByLngLat(lng, lat);
    }

    public static String getYiXingWangOrBaiDuAddressByLngLat(String lng, String lat) {
        return MapUtils.getYiXingWangOrBaiDuAddressByLngLat(lng, lat, new StringBuffer());
    }

    /** Baidu's geocoder: the {lng, lat} of an address in a city, or null. */
    public static double[] getAddFromBaidu(String address, String city) {
        try {
            // Blocks on the network for up to httpGet's timeouts, so call it off the main thread;
            // address and city are URL-encoded.
            String json = httpGet(String.format("http://api.map.baidu.com/geocoder?output=json&address=%s&city=%s",
                    URLEncoder.encode(address, "UTF-8"), URLEncoder.encode(city, "UTF-8")));
            // Expects result.location with lng and lat; a missing key or a network error gives
            // null.
            JSONObject loc = new JSONObject(json).getJSONObject("result").getJSONObject("location");
            return new double[]{loc.getDouble("lng"), loc.getDouble("lat")};
        } catch (Exception e) {
            logDebug("PublicTools", e.toString());
            return null;
        }
    }

    /** The grid (网格) name of a point, from the web service's whereis.ashx; null when unknown. */
    public static String getWangGeAddressByLngLat(String lng, String lat) {
        try {
            // The account parameters must load, since they supply the web service base URL, and
            // "whereis.ashx" is appended to that URL directly.
            if (!AccountTools.getInstance().loadParams(getAppContext()))
                return null;
            String json = httpGet(AccountTools.getInstance().getOwnParams().getWebServiceURL()
                    + "whereis.ashx?lng=" + lng + "&lat=" + lat);
            // A missing or empty GRIDNAME both give null.
            String name = new JSONObject(json).optString("GRIDNAME", null);
            return TextUtils.isEmpty(name) ? null : name;
        } catch (Exception e) {
            logDebug("PublicTools", e.toString());
            return null;
        }
    }

    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each wait at most 15 s.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // The body is read as UTF-8; an error status makes getInputStream throw IOException,
            // which reaches the caller.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // disconnect runs whether reading succeeds or not.
            conn.disconnect();
        }
    }

    public static boolean isGpsOpen(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Also false when the location service is unavailable.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Opens the system's location settings, where the user turns GPS on. */
    public static void openGps(Activity act) {
        act.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * The device's fixes come from the kernel's location monitor (getGPSInfo), so the Baidu
     * location service needs no start or stop of its own here.
     */
    public static void startBaiduLbs(BaiduLocation app) {
    }

    public static void closeBaiduLbs(BaiduLocation app) {
    }

    /** Opens a map app at the point (Baidu coordinates) through a geo: intent. */
    public static void jupm2mapApp(Activity act, double lat, double lng) {
        // The geo URI puts latitude first, as "geo:lat,lng?q=lat,lng"; without a map app,
        // startActivity throws ActivityNotFoundException.
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
    }

    /** Area of the polygon through the first n points (shoelace formula). */
    public static float area_of_polygon(int n, Float[] x, Float[] y) {
        float area = 0;
        for (int i = 0; i < n; i++) {
            // j wraps to 0 so the last point closes the polygon. Example: the unit square
            // (0,0),(1,0),(1,1),(0,1) gives terms 0, 1, 1, 0, a sum of 2 and an area of 1. n must
            // not exceed the arrays' lengths, and n 0 gives 0.
            int j = (i + 1) % n;
            area += x[i] * y[j] - x[j] * y[i];
        }
        // abs makes the result the same whichever way the points wind.
        return Math.abs(area) / 2;
    }

    /** Distance between the first two pointers. */
    public static float spacing(MotionEvent ev) {
        // Needs at least two pointers down. Example: points 3 apart in x and 4 apart in y give 5.
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // ------------------------------------------------------------------ bitmaps

    private static int sampleSize(BitmapFactory.Options opts, int width, int height) {
        int size = 1;
        // Doubles the size while both halved dimensions still reach the target, giving the largest
        // power of two that keeps the bitmap at least width x height. Example: a 4000x3000 image
        // with a 800x600 target gives 4 (1000x750), since 8 would give only 500 wide.
        while (opts.outWidth / (size * 2) >= width && opts.outHeight / (size * 2) >= height)
            size *= 2;
        return size;
    }

    /** Decodes a file downsampled to about width x height, mutable: callers draw their watermark on it. */
    public static Bitmap decodeBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size; the second decodes the pixels with the computed
        // sample size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        opts.inMutable = true;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        // A null or missing file gives null without decoding.
        if (file == null || !file.exists())
            return null;
        return decodeBitmapFromFile(file.getAbsolutePath(), width, height);
    }

    public static Bitmap getRemoteImage(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            // The read timeout is 30 s, twice httpGet's 15 s.
            conn.setReadTimeout(30000);
            try {
                byte[] data = readAll(conn.getInputStream());
                // Data that cannot be decoded gives null, as does any IO error.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            logDebug("PublicTools", e.toString());
            return null;
        }
    }

    public static String convertIconToString(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 is ignored. DEFAULT Base64 breaks lines, unlike
        // Base64Encoder's single line, and convertStringToIcon decodes with the same flag.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Decodes an icon string back to a bitmap and, when path is given, saves it there. */
    public static Bitmap convertStringToIcon(String str, String path) {
        try {
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            // An existing file at path is kept, not overwritten; bad Base64 or a failed save gives
            // null.
            if (bmp != null && !TextUtils.isEmpty(path) && !new File(path).exists())
                saveBitmap(bmp, path, Bitmap.CompressFormat.PNG);
            return bmp;
        } catch (Exception e) {
            logDebug("PublicTools", e.toString());
            return null;
        }
    }

    private static void saveBitmap(Bitmap bmp, String path, Bitmap.CompressFormat format) throws IOException {
        File f = new File(path);
        // Parent folders are created; quality 90 affects JPEG and is ignored for PNG.
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            bmp.compress(format, 90, out);
        } finally {
            out.close();
        }
    }

    /** Saves bmp as JPEG at fullName, scaled down to fit width x height when bScale. */
    public static boolean bitmap2fileNew(Bitmap bmp, String fullName, String fileName, int width, int height,
                                         boolean bScale) {
        if (bmp == null)
            return false;
        try {
            Bitmap out = bmp;
            // Scales only down, keeping the aspect ratio. Example: 4000x3000 into 1280x960 gives a
            // scale of 0.32 and 1280x960, while a bitmap already inside the box is saved as it is.
            if (bScale && width > 0 && height > 0 && (bmp.getWidth() > width || bmp.getHeight() > height)) {
                float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
                // max(1, …) keeps each side at least one pixel.
                out = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                        Math.max(1, Math.round(bmp.getHeight() * scale)), true);
            }
            saveBitmap(out, fullName, Bitmap.CompressFormat.JPEG);
            // Only the scaled copy is recycled; the caller's bmp stays usable.
            if (out != bmp)
                out.recycle();
            return true;
        } catch (IOException e) {
            logDebug("PublicTools", e.toString());
            return false;
        }
    }

    /** As bitmap2fileNew; returns the attachment record of the saved file, or null. */
    public static ObjectAttach bitmap2file(Bitmap bmp, String fullName, String fileName, int width, int height,
                                           boolean bScale) {
        if (!bitmap2fileNew(bmp, fullName, fileName, width, height, bScale))
            return null;
        ObjectAttach att = new ObjectAttach();
        att.m_sFullName = fullName;
        att.m_sFileName = fileName;
        // The time comes from the server clock and the size from the file just written.
        att.m_sTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getServerTime_Date());
        att.m_sUser = BPowerSystemParameters.getUserName();
        att.m_size = new File(fullName).length();
        return att;
    }

    public static void freebmp(Bitmap bmp) {
        // Skips null and already recycled bitmaps, so repeated calls do nothing.
        if (bmp != null && !bmp.isRecycled())
            bmp.recycle();
    }

    // ------------------------------------------------------------------ files

    static byte[] readAll(InputStream in) throws IOException {
        // Always closes in, even on error.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The file's text in that encoding, or "" when it cannot be read. */
    public static String file2String(File file, String encoding) {
        try {
            // An unknown encoding is also an IOException, so it gives "".
            return new String(readAll(new FileInputStream(file)), encoding);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean delFile(String path) {
        File f = new File(path);
        // Gives false for folders and for missing files.
        return f.isFile() && f.delete();
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void delAllFile(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            // Depth-first, so a subfolder is emptied before its own delete; failed deletes are
            // ignored.
            if (f.isDirectory())
                delAllFile(f.getAbsolutePath());
            f.delete();
        }
    }

    /** Deletes the folder with its content. */
    public static boolean delFolder(String path) {
        delAllFile(path);
        File dir = new File(path);
        // Gives true when the folder is gone afterwards, including when it never existed.
        return !dir.exists() || dir.delete();
    }

    /** Deletes the files directly inside the folder. */
    public static boolean deleteFilesByDirectory(File dir) {
        if (dir == null || !dir.isDirectory())
            return false;
        File[] files = dir.listFiles();
        // Subfolders and their contents are left alone; true means only that dir was a folder.
        if (files != null)
            for (File f : files)
                if (f.isFile())
                    f.delete();
        return true;
    }

    /** A view intent for a video file, or null when the file is missing. */
    public static Intent getVideoFileIntent(String path) {
        File f = new File(path);
        if (!f.exists())
            return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(Uri.fromFile(f), "video/*");
        return intent;
    }

    // ------------------------------------------------------------------ app and device

    /** True when the named activity is not the one in front. */
    @SuppressWarnings("deprecation")
    public static boolean isActivityBackground(Context ctx, String className) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task's top activity is checked, by full class name; without task
        // information, the activity counts as being in the background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
            return true;
        return !className.equals(tasks.get(0).topActivity.getClassName());
    }

    /** Simple class name of the activity in front, or "". */
    @SuppressWarnings("deprecation")
    public static String getCurRunClassName() {
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
            return "";
        ComponentName top = tasks.get(0).topActivity;
        // Keeps the part after the last dot: ".ui.MainActivity" gives "MainActivity".
        return top.getShortClassName().substring(top.getShortClassName().lastIndexOf('.') + 1);
    }

    /** Whether the voice user with this call number is online on the UCT platform. */
    public static boolean isOnline(String callnum, Context ctx) {
        // Gives false when the data manager or the user is missing.
        UctDataModelMgr dataMgr = UctDataModelMgr.getInstance(ctx);
        if (dataMgr != null) {
            ZUserModel usr = dataMgr.getUser(callnum);
            if (usr != null)
                return usr.isOnline();
        }
        return false;
    }

    /** Plays the default sound of the RingtoneManager type (e.g. 2 notification) once. */
    public static void playSoundOnce(int type) {
        Uri uri = RingtoneManager.getDefaultUri(type);
        // getDefaultUri gives null when no default sound is set, and then nothing plays.
        Ringtone r = uri == null ? null : RingtoneManager.getRingtone(getAppContext(), uri);
        if (r != null)
            r.play();
    }

    /** Starts the speech engine that speaks the app's messages. */
    public static void yuyinchushihua(Activity act) {
        BPowerAndroidTTS.createTTS(act, null, false);
    }

    /**
     * Sends a task notice as a UCT text message to a voice client: the push JSON that the
     * receiver's UCT_ImDataInd reads (TuiSongDataItem).
     */
    public static int sendTouChuanMsg(String content, int taskType, String renWuId, int dnType, String clientId) {
        TuiSongDataItem item = new TuiSongDataItem();
        item.setTaskType(taskType);
        item.setRenwuid(renWuId);
        item.setTuiSongNeiRong(content);
        item.setTuiSongRenId(BPowerSystemParameters.getUserID());
        item.setTuiSongRenName(BPowerSystemParameters.getUserName());
        item.setTuiSongRenClientId(BPowerSystemParameters.getCallNum());
        item.setsTuiSongShiJian(getServerTime());
        // The sender fields come from the logged-in user's system parameters and the time from the
        // server; the result code of do_UCTImDataReq is returned unchanged.
        return UctApi.do_UCTImDataReq(dnType, clientId, item.getTuiSongJson());
    }

    /** Closes the shared local database. */
    public static void finish() {
        if (dbPower != null) {
            // Closing and clearing the field makes a second call do nothing; later database use
            // needs a new dbPower.
            dbPower.closeDb();
            dbPower = null;
        }
    }
}
