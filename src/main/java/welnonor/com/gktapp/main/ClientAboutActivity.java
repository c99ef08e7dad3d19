/*
 * Shows an about page in a WebView loaded from a local about.html and fills it with device,
 * network and login data. onCreate gathers the OS line, the version extra and a JSON summary from
 * getData. Once the page has loaded, the WebViewClient pushes these values into page functions
 * through javascript: URLs. The page can call back through GuanYuObject, registered as
 * webViewObject, to leave the screen, and tel: links are handed to the system. A pinch with three
 * or more fingers, detected in onTouchEvent, also leaves the screen; doRefresh, callMap and
 * callPhone offer TextView output, a map view and a confirmed hotline call.
 */
package welnonor.com.gktapp.main;

import android.webkit.JavascriptInterface;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import bpower.mobile.android.BPowerAndroidMobile;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

//关于界面

public class ClientAboutActivity extends BPowerBaseActivity {

    private Intent m_intent;

    BPowerSystemParameters m_cParams;
    BPowerAndroidMobile m_cMobile;

    TextView m_imsi;
    TextView m_imei;
    TextView m_mobile;
    TextView m_server;
    TextView m_user;
    TextView m_loginimsi;
    TextView m_pos;
    TextView m_cell;
    TextView m_connname;
    TextView m_sd;
    private WebView webView;
    private String tvAboutOS;
    /**
     * Read from the launching intent's "version" extra; if the extra is absent this is null, and
     * the concatenation in setVersion then appends the text "null".
     */
    private String version;
    /**
     * JSON text from getData, passed to the page's SetValueToUi once the page has loaded.
     */
    private String result;

    private static String company_address = "示例地址1号";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PublicTools.setActivityLayoutNew(this, R.layout.client_about, "关于");
        PublicTools.setAppContext(this);

        m_intent = getIntent();
        m_cParams = ClientKernel.getSysParams();
        m_cMobile = ClientKernel.getMobile();
        // For example, an "os" property of "Android 9" and a phone ident of "X1" give "Android 9;
        // X1".
        tvAboutOS = String.format("%s; %s", m_cMobile.getProperty("os"), BPowerSystemParameters.getPhoneIdent());
        version = m_intent.getStringExtra("version");
        // initView starts loading the page before result is computed; this works because
        // onPageFinished runs on the main thread only after onCreate returns, and by then result
        // is set.
        initView();
        result = getData();
        System.out.println(result);
        System.out.println("交运版本" + version);
        System.out.println("安卓版本号" + tvAboutOS);
    }

    private void initView() {

        webView = (WebView) findViewById(R.id.guanyuWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes the bridge to page scripts as webViewObject; handler is already built here
        // because field initialisers run before onCreate.
        webView.addJavascriptInterface(new GuanYuObject(this, handler), "webViewObject");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String name = ClientAboutActivity.this.getResources().getString(R.string.app_name);
                // Each value is placed inside single quotes in a javascript: URL, so the page
                // functions receive string arguments; setVersion gets the app name immediately
                // followed by the version.
                webView.loadUrl("javascript:setVersion('" + name + version + "')");
                webView.loadUrl("javascript:setAndroid('" + tvAboutOS + "')");
                // If getData returned null, string concatenation passes the text 'null' to the
                // page.
                webView.loadUrl("javascript:SetValueToUi('" + result + "')");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("shouldOverrideUrlLoading");
                System.out.println("url is " + url);
                // Any URL containing tel: anywhere in it is handed to the system, and returning
                // true stops the WebView from loading it; all other URLs get the default handling.
                if (url.indexOf("tel:") > -1) {
                    System.out.println("tel is ok");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });

        // The page is read from the html folder under PublicTools.INNER_BPOWER.
        webView.loadUrl("file://" + PublicTools.INNER_BPOWER + "html/about.html");
        webView.getSettings().setDefaultTextEncodingName("gbk");
    }

    private View.OnClickListener onCallMapClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            callMap();
        }
    };

    /**
     * Builds a geo: URI from fixed coordinates and a label query; if no installed app accepts it,
     * startActivity throws and a toast asks for a map app.
     */
    private void callMap() {
        double lat = 22.55201;
        double lng = 113.92269;
        try {
            Uri mUri;
            mUri = Uri.parse("geo:" + lat + "," + lng + "?q=示例企业");
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(mIntent);
        } catch (Exception e) {
            PublicTools.displayLongToast("无法调用地图apk，请安装地图apk。");
        }

    }

    private View.OnClickListener onCallPhoneClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            callPhone();
        }
    };

    /**
     * The hotline from ClientConst.getHotLine() is dialled only after a yes answer; any other
     * answer just closes the box.
     */
    private void callPhone() {
        // 36: yes/no buttons with question icon; 6: "yes" result
        new BPowerAndroidMsgBox(this, "是否确认拨打技术支持热线电话?", "询问", 36, 0, new BPowerMsgBoxResult() {
            @Override
            public boolean onMsgBoxResult(int nID, int nResult) {
                if (6 == nResult) {
                    ClientKernel.getMobile().makeCall(ClientConst.getHotLine(), 0);
                }
                return true;
            }
        }).show();
    }


    /**
     * Native counterpart of getData: it reads the same GPS and cell data, writes it into the m_
     * TextViews and then toasts 已刷新, so those fields must be set before this runs.
     */
    private void doRefresh() {
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        m_cMobile.getGPSInfo(cGPSInfo);
        BPowerCellItem cCell = new BPowerCellItem();
        m_cMobile.getCurrentCell(cCell);

        DecimalFormat df = new DecimalFormat(BPowerSystemParameters.GPSValueFormat);

        String sPos;
        // A value of 999.0 in either coordinate is treated as no fix; for example, longitude 113.9
        // with latitude 999.0 shows 无法获取 instead of a position.
        if (cGPSInfo.Longitude == 999.0 || cGPSInfo.Latitude == 999.0) {
            sPos = "无法获取";
        } else {
            sPos = String.format("%s, %s",
                    df.format(cGPSInfo.Longitude),
                    df.format(cGPSInfo.Latitude));
        }

        m_pos.setText(sPos);

        df = new DecimalFormat("#0.0");

        // For example, Mnc 0, Lac 9520, Cid 4011 and accuracy 12.34 give "0, 9520, 4011 (12.3M)"
        // with the one-decimal format.
        m_cell.setText(String.format("%d, %d, %d (%sM)",
                cCell.Mnc,
                cCell.Lac,
                cCell.Cid,
                df.format(cGPSInfo.Accuracy)));

        // %n puts the connection name and the IP address on separate lines.
        m_connname.setText(String.format("%s%n%s",
                m_cParams.getConnectionName(),
                m_cMobile.getProperty("ip")));
        System.out.println(m_cParams.getConnectionName() + "||||" + m_cMobile.getProperty("ip"));
        m_imsi.setText(BPowerSystemParameters.getIMSI());
        m_imei.setText(BPowerSystemParameters.getIMEI());
        m_mobile.setText(ClientKernel.getKernel().getPhoneNum());
        m_server.setText(String.format("%s (%s,%d)", m_cParams.getConnectHost(),
                m_cParams.getConnectedHost(),
                m_cParams.getConnectedPort()));
        System.out.println(m_cParams.getConnectHost() + m_cParams.getConnectedHost() + m_cParams.getConnectedPort());
        m_user.setText(BPowerSystemParameters.getLoginUser());
        System.out.println("m_user" + BPowerSystemParameters.getLoginUser());
        m_loginimsi.setText(ClientConst.getLoginIMSI());
        System.out.println("IMSI" + ClientConst.getLoginIMSI());
        m_sd.setText(m_cMobile.getProperty("sdpath"));
        PublicTools.displayToast("已刷新");
    }

    public class GuanYuObject {
        Activity activity;
        private Handler handler = null;
        private WebView webView = null;

        /**
         * activity must be a ClientAboutActivity, because backPress casts it to that type.
         */
        public GuanYuObject(Activity activity, Handler handler) {
            this.handler = handler;
            this.webView = (WebView) activity.findViewById(R.id.guanyuWebView);
            this.activity = activity;
        }

        @JavascriptInterface
        public void backPress() {
            // The page calls this on the WebView's bridge thread; the back press runs on the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ClientAboutActivity) activity).onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Used only so backPress can post work to the main thread; messages sent to it are read but
     * cause no action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

    /**
     * Collects the same readings as doRefresh into one JSON object keyed by Chinese labels and
     * returns it as text for the page.
     */
    private String getData() {
        JSONObject data = new JSONObject();
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        m_cMobile.getGPSInfo(cGPSInfo);
        BPowerCellItem cCell = new BPowerCellItem();
        m_cMobile.getCurrentCell(cCell);

        DecimalFormat df = new DecimalFormat(BPowerSystemParameters.GPSValueFormat);

        String sPos;
        if (cGPSInfo.Longitude == 999.0 || cGPSInfo.Latitude == 999.0) {
            sPos = "无法获取";
        } else {
            sPos = String.format("%s, %s",
                    df.format(cGPSInfo.Longitude),
                    df.format(cGPSInfo.Latitude));
        }
        df = new DecimalFormat("#0.0");

        String sBasic = String.format("%d, %d, %d (%sM)",
                cCell.Mnc,
                cCell.Lac,
                cCell.Cid,
                df.format(cGPSInfo.Accuracy));
        String mConName = String.format("%s:%s",
                m_cParams.getConnectionName(),
                m_cMobile.getProperty("ip"));
        // Each double quote in the connection text gets a backslash in front of it before the text
        // is stored.
        mConName = mConName.replace("\"", "\\\"");

        String m_imsi, m_imei, m_sd, m_loginimsi, m_loginUser, m_Server;


        m_imsi = BPowerSystemParameters.getIMSI();
        m_imei = BPowerSystemParameters.getIMEI();
        m_Server = String.format("%s (%s,%d)", m_cParams.getConnectHost(),
                m_cParams.getConnectedHost(), m_cParams.getConnectedPort());
        m_loginimsi = ClientConst.getLoginIMSI();
        m_loginUser = BPowerSystemParameters.getLoginUser();
        // The 本机 entry joins the phone number and the SD path with no separator between them.
        m_sd = ClientKernel.getKernel().getPhoneNum() + m_cMobile.getProperty("sdpath");

        try {
            data.put("服务器", m_Server);
            data.put("登录号", m_loginimsi);
            data.put("用户名", m_loginUser);
            data.put("连接名", mConName);
            data.put("经纬度", sPos);
            data.put("基站", sBasic);
            data.put("IMSI", m_imsi);
            data.put("IMEI", m_imei);
            data.put("本机", m_sd);
        } catch (JSONException e) {
            System.out.println("JSON保存数据失败！");
            e.printStackTrace();
            // Any failed put makes the whole summary null instead of returning a partly filled
            // object.
            return null;
        }
        return data.toString();
    }


    /**
     * 手势
     **/
    private static final int MAX_TOUCHPOINTS = 10;
    /**
     * Set when a second or later finger goes down and cleared when any finger lifts, so a pinch
     * must start again after a lift.
     */
    private boolean bMultiPoint = false;
    /**
     * Finger spacing and polygon area recorded at the last extra-finger press; oldarea is
     * refreshed only when at least three fingers are down.
     */
    private float oldDist, oldarea;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Float x[] = null;
        Float y[] = null;
        int pointercount = ev.getPointerCount();
        // Caps the copied pointers at 10 so the coordinate arrays stay bounded.
        if (pointercount > MAX_TOUCHPOINTS)
            pointercount = MAX_TOUCHPOINTS;
        x = new Float[pointercount];
        y = new Float[pointercount];
        for (int i = 0; i < pointercount; ++i) {
            x[i] = ev.getX(i);
            y[i] = ev.getY(i);
        }
        // ACTION_MASK strips the pointer-index bits, so presses and lifts of extra fingers match
        // the POINTER cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = PublicTools.spacing(ev);
                if (pointercount > 2) {
                    oldarea = PublicTools.area_of_polygon(pointercount, x, y);
                }
                bMultiPoint = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                bMultiPoint = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (bMultiPoint && pointercount > 2) {
                    float newDist = PublicTools.spacing(ev);
                    float newarea = PublicTools.area_of_polygon(pointercount, x, y);
                    if (newDist - oldDist > 300) {
                    }
                    // Leaves the screen when three or more fingers pinch inward far enough; for
                    // example, an area shrinking from 5000 to 4100 drops by 900, which is over
                    // 800. Calling super.onBackPressed skips this class's own override.
                    if ((oldarea - newarea) > 800) {
                        super.onBackPressed();
                    }
                }
                break;

        }
        // Every touch is consumed, whether or not it matched a gesture.
        return true;
    }

}
