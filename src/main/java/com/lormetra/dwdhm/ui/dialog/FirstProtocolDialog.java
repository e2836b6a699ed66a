/*
 * A welcome-time consent dialog that shows the user agreement and privacy policy notice and
 * reports the user's choice. When the dialog is created it sets a layout 80% of the screen wide
 * and builds a styled text whose two bracketed titles are tappable and open ProtocolActivity with
 * type 1 or 2. Tapping the primary or secondary button dismisses the dialog and calls onConsent or
 * onReject on the ProtocolClickListener. Back calls onReject without dismissing. setListener must
 * therefore be called before the dialog is shown.
 */
package com.lormetra.dwdhm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.ui.activity.ProtocolActivity;
import com.lormetra.dwdhm.util.PublicUtil;

/**
 * 欢迎页信息弹窗
 */
public class FirstProtocolDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the consent or reject decision; it is called without a null check, so it has to be
     * set first.
     */
    private ProtocolClickListener listener;
    private Context mContext;

    /**
     * Only applies the theme here; the layout and text are built later in onCreate through init,
     * when the dialog is first shown.
     */
    public FirstProtocolDialog(Context context) {
        super(context, R.style.dialog_translation);
        this.mContext = context;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private void init() {
        //设置对话框布局
        setContentView(R.layout.dialog_first_protocol);
        // Outside taps do nothing, so the dialog ends only through one of its two buttons.
        setCanceledOnTouchOutside(false);

        Window mWindow = this.getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            double screenWidth = getScreenWidth(mContext);
            // Width is 80% of the screen's pixel width, e.g. a 1080px screen gives 864px; height
            // follows the content.
            lp.width = (int) (screenWidth * 0.8);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            mWindow.setAttributes(lp);
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvContent = findViewById(R.id.tvContent);
        PublicUtil.setTextViewBold(tvTitle);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String appName = PublicUtil.getAppName();
        builder.append("欢迎您使用").append(appName).append("，请您充分阅读并理解\n《用户协议》和《隐私政策》，点击同意按钮表示您同意以上协议\n")
                .append("1、位置权限：地图功能中需获取位置信息，用于显示您当前的位置和经纬度；\n")
                .append("2、存储权限：分享App二维码需要获取文件读取权限；");
        ClickableSpan userProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.startIntent(mContext, 1);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.startIntent(mContext, 2);
            }
        };
        // The span offsets below count characters in the literal text, shifted by the app name's
        // length. The 5-character greeting plus the 11 characters up to and including the newline
        // put 《用户协议》 at 16+len, and it is 6 characters long. One connecting character puts 《隐私政策》
        // at 23+len. For example, a 4-character app name gives ranges 20–26 and 27–33. Any change
        // to the literal text must also change these numbers.
        int len = appName.length();

        int s1 = 16 + len;
        int e1 = 22 + len;
        builder.setSpan(userProtocol, s1, e1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int s2 = 23 + len;
        int e2 = 29 + len;
        builder.setSpan(privacyPolicy, s2, e2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(builder);
        // Ends one character before the newline that closes the first paragraph (46+len
        // characters), so the grey covers that paragraph only; the permission lines keep the
        // view's own color.
        int e3 = 45 + len;
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, e3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#5E56E5")), s1, e1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#5E56E5")), s2, e2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpans, and
        // the two titles would not open anything.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(builder);

        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Treated as a rejection, but the dialog is not dismissed here; closing it is left to the
        // listener.
        listener.onReject();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, and a click on any other view only dismisses.
        dismiss();
        switch (v.getId()) {
            case R.id.tvPrimary:
                listener.onConsent();
                break;
            case R.id.tvSecondary:
                listener.onReject();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public FirstProtocolDialog setListener(ProtocolClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ProtocolClickListener {
        /**
         * 点击同意按钮
         */
        void onConsent();

        /**
         * 点击拒绝按钮或返回键
         */
        void onReject();

    }
}
