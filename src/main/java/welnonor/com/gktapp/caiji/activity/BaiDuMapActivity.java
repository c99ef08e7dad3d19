/*
 * Shows a location in a WebView running a local HTML page. onCreate reads optional lng and lat
 * extras, converts them with GPSConvetor.wgs2bd and keeps them in fields. initView loads the page
 * and, once it has finished, passes the coordinates to the page's setLatLng script function. The
 * progress bar is visible from page start to page finish, and both the title back area and bdNavi
 * just leave the screen.
 */
package welnonor.com.gktapp.caiji.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.PublicTools;

public class BaiDuMapActivity extends Activity {


    @Bind(R.id.bar)
    ProgressBar bar;
    @Bind(R.id.bdWebview)
    WebView bdWebview;
    @Bind(R.id.bdNavi)
    Button bdNavi;


    /**
     * Both stay 0.0 when the intent lacks either extra, and those zeros are still sent to the
     * page.
     */
    private double lat;
    private double lng;
    private boolean isShowRealAdd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidu_layout);
        ButterKnife.bind(this);
        Intent  intent = this.getIntent();


        ((RelativeLayout) findViewById(R.id.comm_title_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        bdNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.comm_title_tv))
                .setText("地图展示");
        if(intent.hasExtra("lng") && intent.hasExtra("lat")){
            Bundle bundle = intent.getExtras();
            // The result is read with index 0 as longitude and index 1 as latitude, matching the
            // argument order.
            double[] temp = GPSConvetor.wgs2bd(bundle.getDouble("lng"),bundle.getDouble("lat"));
            lat = temp[1];
            lng = temp[0];
        }
        initView();
    }

    private void initView() {
        /*显示百度的地图*/

        bdWebview.getSettings().setJavaScriptEnabled(true);
        bdWebview.getSettings().setDomStorageEnabled(true);//是否支持HTML5的存储
        // Makes this activity reachable from page scripts as webViewObject, which only works with
        // JavaScript enabled as above.
        bdWebview.addJavascriptInterface(this, "webViewObject");


        bdWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message,result);
            }
        });

        bdWebview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                bar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                    // Runs after the page has loaded, so setLatLng exists; lat 1.5 and lng 2.5
                    // give javascript:setLatLng(1.5,2.5).
                    bdWebview.loadUrl("javascript:setLatLng("+lat+","+lng+")");
                bar.setVisibility(View.GONE);
            }
        });
        bdWebview.loadUrl("file://" + PublicTools.INNER_BPOWER + "html/overlay.html");
        bdWebview.getSettings().setDefaultTextEncodingName("gbk");
    }

    /**
     * These lifecycle hooks only forward to Activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
