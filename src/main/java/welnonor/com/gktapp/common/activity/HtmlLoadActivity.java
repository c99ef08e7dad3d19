/*
 * Shows a web page inside the app. onCreate inflates the layout, binds the title and web view
 * through ButterKnife, reads the url extra and hands off to initView. initView opens a progress
 * dialog and starts loading, and the dialog closes when a page finishes. Links open in the same
 * web view, and the back key walks its history before leaving the activity.
 */
package welnonor.com.gktapp.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.lib.PublicTools;

public class HtmlLoadActivity extends AppCompatActivity {

    @Bind(R.id.comm_title_tv)
    MarqueeTextView mCommTitleTv;
    @Bind(R.id.html_load_webview)
    WebView mHtmlLoadWebview;
    private String loadUrl;
    private CProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_load);
        ButterKnife.bind(this);
        loadUrl = getIntent().getStringExtra("url");
        initView();
        bindView();
    }

    private void initView() {
        // The dialog is opened before loading starts so that onPageFinished has something to
        // close.
        progressDialog = PublicTools.showProgress(this,"管控通","加载中...",null);
        // Without a url extra the fixed site is shown.
        mHtmlLoadWebview.loadUrl(TextUtils.isEmpty(loadUrl) ? "http://baidu.com" : loadUrl);
        mHtmlLoadWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every loaded page, so the check dismisses the dialog
                // only while it is still open.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });


    }

    private void bindView() {

    }

    @OnClick({R.id.comm_title_back})
    public void onClick() {
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first, and the activity closes only when no
        // earlier page remains.
        if(mHtmlLoadWebview.canGoBack()){
            mHtmlLoadWebview.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
