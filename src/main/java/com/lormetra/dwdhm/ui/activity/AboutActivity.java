/*
 * Shows the app's name, icon and version, plus a support QQ number read through
 * PublicUtil.metadata under KEFU_QQ. The QQ line is underlined, is hidden when the value is null
 * or blank, and opens a chat through PublicUtil when tapped. Name and version are filled inside
 * one try, so a lookup failure is only printed.
 */
package com.lormetra.dwdhm.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.util.PublicUtil;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int layoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("关于我们");
        TextView tvName = findViewById(R.id.tvName);
        TextView tvVersionName = findViewById(R.id.tvVersionName);
        ImageView ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        TextView tvQq = findViewById(R.id.tvQQ);
        final String qq = PublicUtil.metadata("KEFU_QQ");
        tvQq.setText("客服QQ：" + qq);
        tvQq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The text is set first even for a null value, which would read as "null"; hiding the view
        // keeps that from being seen.
        tvQq.setVisibility(qq == null || qq.trim().equals("") ? View.GONE : View.VISIBLE);
        tvQq.setOnClickListener(v -> PublicUtil.openQQChat(context, qq));
        try {
            tvName.setText(PublicUtil.getAppName());
            tvVersionName.setText("版本：V" + getVersionName(this, this.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags 0 fetch the basic PackageInfo; an unknown package name throws, and initView catches
     * that.
     */
    private String getVersionName(Context context, String packageName) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
        return packInfo.versionName;
    }

}
