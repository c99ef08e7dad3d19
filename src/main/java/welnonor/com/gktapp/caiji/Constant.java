/*
 * Static front for common.collection.Constant. Each iniRelativeLayout call makes a builder, hands
 * it the shared static view cache and the static id counter, lets it build the row, then takes
 * back the advanced counter. It then rewires the row's right-hand children: buttons go to the
 * screen's OnClickListener, and spinners that have an onClick get a reflective call into the
 * screen. The cache and the counter are static, so they are shared by every screen that uses this
 * class until setVIEWCACHE or setViewId replaces them.
 */
package welnonor.com.gktapp.caiji;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welnonor.com.gktapp.lib.LogUtil;

/**
 * Static variant of common.collection.Constant for C031_caiji_Main: the form's input widgets are
 * kept in one static cache by row id, and the rows call back into the screen itself. A row's
 * button is handled by the screen's onClick (its tags name the method, called with (Integer
 * viewId, String)), a spinner with an onClick calls that method of the screen with (List of the
 * item's comma-separated params, Integer viewId, Integer position, String selected text), and
 * autofill calls the callback with (viewId, method name, item value). The rows themselves are
 * built by common.collection.Constant.
 */
public class Constant {
    /**
     * The singleton holds no state of its own; all shared state lives in the static fields.
     */
    private static Constant constant;
    /**
     * Static, so the inputs stay reachable by row id after the row is built and across screens.
     */
    private static Map<Integer, View> VIEWCACHE = new HashMap<>();
    /** Id of the next row; starts at 1, as an anchor id of 0 means none. */
    private static int viewId = 1;

    public interface iniViewCallBack {
        void autoFill(Integer viewId, String methodName, String params);
    }

    public static synchronized Constant getConstant() {
        if (constant == null) {
            constant = new Constant();
        }
        return constant;
    }

    public static Map<Integer, View> getVIEWCACHE() {
        // Null only after setVIEWCACHE(null); a new empty map is made then.
        if (VIEWCACHE == null) {
            VIEWCACHE = new HashMap<>();
        }
        return VIEWCACHE;
    }

    public static void setVIEWCACHE(Map<Integer, View> viewCache) {
        VIEWCACHE = viewCache;
    }

    /**
     * Sets the id the next row is built with; the builder advances it from there.
     */
    public static void setViewId(int id) {
        viewId = id;
    }

    public static LinearLayout inflateByRes(Context ctx, int res) {
        return welnonor.com.gktapp.common.collection.Constant.inflateByRes(ctx, res);
    }

    public static View getImageView(Context ctx, String absolutePath) {
        return welnonor.com.gktapp.common.collection.Constant.getImageView(ctx, absolutePath);
    }

    public static boolean isValid(String value) {
        return welnonor.com.gktapp.common.collection.Constant.isValid(value);
    }

    /**
     * One form row [label, input] for the item's properties (BasicItem field names), its input
     * stored in the cache under the row's id.
     */
    public static RelativeLayout iniRelativeLayout(final Context ctx, Map<String, Object> map,
                                                   final iniViewCallBack callBack) {
        welnonor.com.gktapp.common.collection.Constant builder = new welnonor.com.gktapp.common.collection.Constant(null);
        builder.setViewMap(getVIEWCACHE());
        builder.setViewId(viewId);
        // The item's value is captured when the row is built, so autofill always passes that
        // value, not later input.
        final String value = (String) map.get("value");
        RelativeLayout rlt = builder.iniRelativeLayout(ctx, map,
                callBack == null ? null : new welnonor.com.gktapp.common.collection.Constant.iniViewCallBack() {
                    @Override
                    public void autoFill(View view, Integer id, String autofill) {
                        // Reorders the shared builder's callback: the view is dropped, and the
                        // screen gets (row id, autofill method name, item value).
                        callBack.autoFill(id, autofill, value);
                    }
                });
        // rowId keeps the id handed to the builder. For example, if viewId is 5 and the builder
        // reports 6, the next row starts at 6 and this row's spinner reports 5.
        final int rowId = viewId;
        viewId = builder.getViewId();

        // Child 1 is taken as the container of the row's inputs, as laid out by the shared
        // builder.
        ViewGroup right = (ViewGroup) rlt.getChildAt(1);
        for (int i = 0; i < right.getChildCount(); i++) {
            View child = right.getChildAt(i);
            // Buttons are wired only when the context itself implements OnClickListener; otherwise
            // they are left as the builder made them.
            if (child instanceof Button && ctx instanceof OnClickListener) {
                child.setOnClickListener((OnClickListener) ctx);
            } else if (child instanceof Spinner && isValid((String) map.get("onClick"))) {
                final String method = (String) map.get("onClick");
                String params = (String) map.get("params");
                // For example "a,b" becomes [a, b]. This one list is passed on every selection of
                // the spinner.
                final List<String> datas = isValid(params)
                        ? new ArrayList<>(Arrays.asList(params.split(","))) : new ArrayList<String>();
                ((Spinner) child).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A selected view that is not a TextView gives "" as the selected text.
                        String selected = view instanceof TextView ? ((TextView) view).getText().toString() : "";
                        try {
                            // The method is looked up by name on every selection and must be
                            // public with exactly (List, Integer, Integer, String). If it is
                            // missing or throws, the error is only logged and the selection goes
                            // on.
                            Method m = ctx.getClass().getMethod(method, List.class, Integer.class, Integer.class, String.class);
                            m.invoke(ctx, datas, rowId, position, selected);
                        } catch (Exception e) {
                            LogUtil.d("Constant", e.toString());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
        return rlt;
    }
}
