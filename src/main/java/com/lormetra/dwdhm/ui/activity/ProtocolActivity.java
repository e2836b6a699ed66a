/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the int extra that
 * startIntent stores under EXTRA_TYPE. JavaScript is enabled, and JsInterface hands the page the
 * app name, company name and support QQ read through PublicUtil.
 */
package com.lormetra.dwdhm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.util.PublicUtil;

public class ProtocolActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "type";
    public static class JsInterface {
        private Context mContext;
        private String qq;
        private String companyName;
        private String appName;

        public JsInterface(Context mContext, String appName, String companyName, String qq) {
            this.mContext = mContext;
            this.appName = appName;
            this.companyName = companyName;
            this.qq = qq;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

        @JavascriptInterface
        public String getKeFuQQ() {
            return qq;
        }
    }
    private int type = 1;

    @Override
    protected int layoutId() {
        return R.layout.dialog_protocol;
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            // A missing extra keeps the default 1. Only 2 selects the privacy policy; any other
            // value shows the user agreement.
            type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        }
        showBack();

        if(type == 2){
            setTitle("隐私协议");
        }else{
            setTitle("用户协议");
        }

        Button agree = findViewById(R.id.bt_ok);
        agree.setOnClickListener(v->onOkClick(v));
        WebView mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // Registered before any page loads, so the object already exists when the page scripts
        // run.
        mWebView.addJavascriptInterface(new JsInterface(this,
                PublicUtil.getAppName(), PublicUtil.metadata("COMPANY_NAME"),
                PublicUtil.metadata("KEFU_QQ")), "DuanZiObject");

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if(type == 2){
            // The privacy page is remote and gets the same three values as query parameters; the
            // user agreement is a bundled asset.
            mWebView.loadUrl("https://api.policy-pages.example/static/privacy/dingwei.html?n="+PublicUtil.getAppName()
                    +"&gs="+PublicUtil.metadata("COMPANY_NAME")+"&qq="+PublicUtil.metadata("KEFU_QQ"));
        }else{ mWebView.loadUrl("file:///android_asset/user_agreement.html");
        }

    }

    private void onOkClick(View v) {
        finish();
    }

    /**
     * Pass 1 for the user agreement and 2 for the privacy policy, as RegisterActivity does.
     */
    public static void startIntent(Context context,int type) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra(EXTRA_TYPE,type);
        context.startActivity(intent);
    }

}
