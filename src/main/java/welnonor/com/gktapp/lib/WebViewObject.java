/*
 * Bridges pages shown in a WebView to the hosting activity. initWebView enables JavaScript and
 * registers this object as "webViewObject" and a Constant as "constant", so page scripts can call
 * the annotated methods. Calls arrive on the WebView's bridge thread: methods that touch the
 * WebView or UI post a Runnable to the supplied handler, and the others run at once. Most actions
 * go to the activity through a reflective lookup of a fixed method name, and failures are printed
 * and swallowed. Page data flows through m_json, and Java calls back into pages with javascript:
 * URLs.
 */
package welnonor.com.gktapp.lib;

import android.webkit.JavascriptInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Toast;

import bpower.mobile.android.BPowerBaseActivity;

import welnonor.com.gktapp.map.GpsMapImage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewObject {
    BPowerBaseActivity activity;
    private Handler handler = null;
    public WebView webView = null;
    private int resid = 0;
    public JSONArray jsonArray = new JSONArray();
    public JSONObject jsonObject = new JSONObject();
    public String m_json = "";
    public ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    public String m_callformtype = "";
    private final int ID_PIC = 555;
    public String m_sTitle = "";
    /**
     * Base directory for bundled pages; webViewLoadUrl and webViewloadSDCardData resolve their
     * page names against it.
     */
    private String innerHtmlPath = PublicTools.INNER_BPOWER + "html/";
    String m_sResult = "";
    String funcName = "";
    public boolean mIsFinish = false;
    public boolean mDataFinish = false;
    public String elementListResult = "";
    public int PROGRESS_ID = 0X0001;
    public Constant constant;

    /**
     * Returns 1 or 0 rather than a boolean, so page script gets a plain number; setDataFinish sets
     * the flag.
     */
    @JavascriptInterface
    public int isDataFinish() {
        return this.mDataFinish ? 1 : 0;

    }

    @JavascriptInterface
    public void setDataFinish(boolean dataFinish) {
        this.mDataFinish = dataFinish;
    }

    /**
     * Looks up the WebView by resid at once and keeps data as the initial m_json that setData
     * hands to the page; initWebView must still be called to configure the view.
     */
    public WebViewObject(BPowerBaseActivity htmlActivity, Handler handler, int resid, String data, String callformtype) {
        activity = htmlActivity;
        this.resid = resid;
        webView = (WebView) activity.findViewById(resid);
        this.handler = handler;
        m_json = data;
        m_callformtype = callformtype;

    }

    @JavascriptInterface
    public void initWebView() {
        webView = (WebView) activity.findViewById(resid);
        // JavaScript must be enabled or none of the bridge methods can be reached; DOM storage
        // lets pages use localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Objects added here become visible to page script only after the next page load, so this
        // must run before the first loadUrl.
        webView.addJavascriptInterface(this, "webViewObject");
        webView.addJavascriptInterface(constant, "constant");
        // The Constant shares this object's activity and handler and is registered under
        // "constant" on the next line.
        constant = new Constant(activity, handler);
        webView.addJavascriptInterface(constant, "constant");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                PublicTools.displayLongToast(String.format("%s", message));
                result.cancel();
                return true;
            }

        });
        // 处理WebView加载异常
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Load errors are only logged, and the default handling still runs afterwards.
                System.out.println("errorCode：" + errorCode + "描述:"
                        + description + "failingurl" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page sets the activity title from m_sTitle and sets mIsFinish.
                PublicTools.setActivityTitleNew(activity, m_sTitle, webView);
                mIsFinish = true;
            }
        });
        // 监听长按事件
        webView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press, so the WebView's default
                        // long-press handling, such as text selection, does not start.
                        return true;
                    }
                });
    }

    @JavascriptInterface
    public void pageFinished() {
        // Bridge calls arrive off the WebView's thread, so the DataReady('true') script call is
        // posted to the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:DataReady('true')");
            }
        });
    }

    @JavascriptInterface
    public void takePhoto() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // getDeclaredMethod sees only methods declared on the activity's own runtime
                // class, not inherited ones, so that class must itself declare a no-argument
                // takePhoto; any lookup or invocation failure is only printed.
                Class cls = activity.getClass();
                try {
                    Method m = cls.getDeclaredMethod("takePhoto", new Class[]{});
                    m.invoke(activity, new Object[]{});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void webViewloadSDCardData(String callformtype, String path) {
        // path is relative to innerHtmlPath, so "a/b.html" gives innerHtmlPath + "a/b.html"; if
        // nothing exists there, a directory of that name is created before the load.
        final String sPath = innerHtmlPath + path;
        File out = new File(sPath);
        if (!out.exists()) {
            out.mkdirs();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The default text encoding is set to GBK after the load is requested.
                webView.loadUrl("file://" + sPath);
                webView.getSettings().setDefaultTextEncodingName("gbk");
            }
        });
    }

    @JavascriptInterface
    public void webViewLoadUrl(final String callformtype, final String path) {
        final String spre = "file://" + innerHtmlPath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Two callformtype codes map to fixed bundled pages; any other value loads path
                // unchanged, so it must be a complete URL.
                if ("w006200".equals(callformtype)) {
                    webView.loadUrl(spre + "guzhangbaoxiu.html");
                } else if ("w009040".equals(callformtype)) {
                    webView.loadUrl(spre + "weifashangbao.html");
                } else {
                    webView.loadUrl(path);
                }
                webView.getSettings().setDefaultTextEncodingName("gbk");
            }
        });


    }

    @JavascriptInterface
    public void setWebViewData(JSONObject object) {
        // Appends to the shared jsonArray, so entries from every call are kept.
        jsonArray.put(object);
    }

    @JavascriptInterface
    public void initWeb(final String json) {
        System.out.println("init");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The assignment is posted to the handler, so a setData call made before the
                // Runnable runs still returns the earlier value; setWebViewJson assigns at once
                // instead.
                m_json = json;
            }
        });

    }


    @JavascriptInterface
    public void webViewQuery(String sType, String subtype, String leibie, String sQryTxt) {
    }

    @JavascriptInterface
    public void C020OnItemClick(final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void attItemClick(final String name) {

        // Runs directly on the bridge thread rather than through the handler, so the activity's
        // attItemClick(String) must post any view work itself.
        Class cls = activity.getClass();
        try {
            Method m = cls.getDeclaredMethod("attItemClick", new Class[]{String.class});
            m.invoke(activity, new Object[]{name});

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public ArrayList<HashMap<String, String>> getWebViewData(String data, String arrayName) {
        // Expects, for example, {"rows":[{"name":"a","value":"1"}]} with arrayName "rows", which
        // adds the map {name=a, value=1}; name and value must be JSON strings, or the casts throw
        // a ClassCastException, which is not caught.
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonArray = json.getJSONArray(arrayName);
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                JSONObject obj = (JSONObject) jsonArray.get(i);
                String name = (String) obj.get("name");
                hm.put("name", name);
                String value = (String) obj.get("value");
                hm.put("value", value);
                // Rows go into the arrayList field, so repeated calls also return earlier rows;
                // after a JSONException, the rows parsed before it stay in the returned list.
                arrayList.add(hm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @JavascriptInterface
    public String setData() {
        // Despite its name, this is a getter: page script reads m_json through it.
        return m_json;
    }

    @JavascriptInterface
    public String setDetailData() {
        String sResult = "";
        Class cls = activity.getClass();
        try {
            // The activity's class must declare getDataObject returning a JSONObject; if lookup or
            // invocation fails, an empty string is returned.
            Method m = cls.getDeclaredMethod("getDataObject", new Class[]{});
            JSONObject obj = (JSONObject) m.invoke(activity, new Object[]{});
            sResult = obj.toString();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return sResult;
    }

    @JavascriptInterface
    public void onButtonClick(final String json) {
        // Posted to the handler, so the activity's onSubClick(String) runs on the handler's thread
        // with the raw JSON string.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Class cls = activity.getClass();
                try {
                    Method m = cls.getDeclaredMethod("onSubClick", new Class[]{String.class});
                    m.invoke(activity, new Object[]{json});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setWebViewJson(String Data) {
        m_json = Data;
    }

    @JavascriptInterface
    public void submitEventActivity(String result) {
        Class cls = activity.getClass();
        try {
            // Called synchronously on the bridge thread; the activity's class must declare
            // submit2Server(String).
            Method m = cls.getDeclaredMethod("submit2Server", new Class[]{String.class});
            m.invoke(activity, new Object[]{result});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void saveData(String sData) {
        Class cls = activity.getClass();
        try {
            // Same reflective dispatch as submitEventActivity, to a declared saveData(String),
            // without posting to the handler.
            Method m = cls.getDeclaredMethod("saveData", new Class[]{String.class});
            m.invoke(activity, new Object[]{sData});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void tempList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Class cls = activity.getClass();
                try {
                    // Same posted reflective dispatch as takePhoto, to a declared no-argument
                    // tempList.
                    Method m = cls.getDeclaredMethod("tempList", new Class[]{});
                    m.invoke(activity, new Object[]{});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public String getArea() {
        String sResult = "";
        Class cls = activity.getClass();
        try {
            Method m = cls.getDeclaredMethod("getArea", new Class[]{});
            // Returns "" if getArea cannot be found or invoked; a result that is not a String
            // throws a ClassCastException here.
            sResult = (String) m.invoke(activity, new Object[]{});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return sResult;
    }

    @JavascriptInterface
    public void tagMap() {
        System.out.println("tagmap");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Class cls = activity.getClass();
                try {
                    // Same posted reflective dispatch as takePhoto, to a declared no-argument
                    // tagMap.
                    Method m = cls.getDeclaredMethod("tagMap", new Class[]{});
                    m.invoke(activity, new Object[]{});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setGPS(final String sObj) {
        // The activity must be a GpsMapImage, or the cast throws a ClassCastException; setGPS runs
        // on the handler's thread, while refreshMap below is called directly on the bridge thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((GpsMapImage) activity).setGPS(sObj);
            }
        });
    }

    @JavascriptInterface
    public void refreshMap() {
        ((GpsMapImage) activity).refreshMap();
    }

    @JavascriptInterface
    public void backPress() {
        // onBackPressed is posted so it runs on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void listSelect(String result) {
        // Forwarded synchronously on the bridge thread.
        activity.listSelect(result);
    }

    @JavascriptInterface
    public void callFunction(final String name, final String webMessage) {
        System.out.println("name is " + name);
        funcName = name;
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The name "showMessage" is handled here by showing webMessage as a long toast;
                // any other name goes to the activity's callFunction with the message.
                if ("showMessage".equals(funcName)) {
                    PublicTools.displayLongToast(webMessage);
                } else {
                    activity.callFunction(name, webMessage);

                }
            }
        });
    }

    @JavascriptInterface
    public void callFunction(final String name) {
        funcName = name;
        handler.post(new Runnable() {

            @Override
            public void run() {
                System.out.println("name is " + name);
                // With no message argument, "showMessage" toasts the name itself, and other names
                // reach the activity with an empty message.
                if ("showMessage".equals(funcName)) {
                    PublicTools.displayLongToast(name);
                } else {
                    activity.callFunction(name, "");
                }
            }
        });
    }

    @JavascriptInterface
    public void setMessage(final String col, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The column "showMessage" shows message as a long toast; any other column is
                // passed to the activity's setMessage with its message.
                if ("showMessage".equals(col)) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                } else {
                    activity.setMessage(col, message);
                }

            }
        });
    }

    @JavascriptInterface
    public String getTitle() {
        // The same title that the page-finished handler applies to the activity.
        return m_sTitle;
    }

    /**
     * Both marker calls run directly on the bridge thread and need the activity to be a
     * GpsMapImage.
     */
    @JavascriptInterface
    public void markToFeitian() {
        System.out.println("markToFeitian");
        ((GpsMapImage) activity).markToFeitian();
    }

    @JavascriptInterface
    public void markToDetail() {
        System.out.println("markToFeitian");
        ((GpsMapImage) activity).markToDetail();
    }

    @JavascriptInterface
    public void onItemSelect(final String key, String value, String defaultValue, final String sid, final String sData, final String funcName, final String subFuncName) {
        // value is array-like text: for ["a","b","c"], stripping the brackets and quotes and
        // splitting on commas gives {a, b, c}. An item that contains a comma is split too.
        String[] arr = value.replace("[", "").replace("]", "").replace("\"", "").split(",");
        if (defaultValue != null && !"".equals(defaultValue)) {
            for (int i = 0; i < arr.length; i++) {
                if (defaultValue.equals(arr[i])) {
                    break;
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown through the handler, and the chosen position indexes the
                // same arr.
                PublicTools.showSingleChoiceDialog(activity, arr, "请选择其中一项", new PublicTools.OnItemClick() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Sends the chosen item back to the page as SetCMB(key, item, sid, sData),
                        // each argument in single quotes.
                        webView.loadUrl("javascript:SetCMB('" + key + "','" + arr[position] + "','" + sid + "','" + sData + "')");
                        // Optional callbacks are called with an empty-string argument; each is
                        // skipped when its name is null, empty, the text "null", or "undefined" in
                        // any letter case.
                        if (funcName != null && !"".equals(funcName) && !"null".equals(funcName) && !"undefined".equalsIgnoreCase(funcName)) {
                            webView.loadUrl("javascript:" + funcName + "('')");
                        }
                        if (subFuncName != null && !"".equals(subFuncName) && !"null".equals(subFuncName) && !"undefined".equalsIgnoreCase(subFuncName)) {
                            webView.loadUrl("javascript:" + subFuncName + "('')");
                        }
                    }
                });
            }
        });
    }


}
