/*
 * Helpers for package info, app name, version, manifest meta-data, opening a QQ chat and fake bold
 * text. The methods that take no Context use MyApplication.getContext(), so they need the
 * application to be set up first.
 */
package com.lormetra.dwdhm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.lormetra.dwdhm.MyApplication;

/**
 * 应用信息与常用操作
 */
public class PublicUtil {

    public static PackageInfo getAppInfo() {
        Context context = MyApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail, so the checked exception is
            // rethrown as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppName() {
        Context context = MyApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName() {
        return getAppInfo().versionName;
    }

    /**
     * manifest 中 application 的 meta-data；没有时返回 null
     */
    public static String metadata(String key) {
        Context context = MyApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Bundle.get returns the stored type, so String.valueOf turns numeric meta-data into
            // text; for example, an integer 5 becomes "5".
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openQQChat(Context context, String qq) {
        try {
            // Any failure, such as no app handling the mqqwpa scheme, goes to T.showShort with the
            // 未安装QQ text instead of propagating.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (Exception e) {
            T.showShort(context, "未安装QQ");
        }
    }

    public static void setTextViewBold(TextView textView) {
        // Fake bold draws thicker strokes without a bold typeface, and it changes the TextView's
        // own Paint.
        textView.getPaint().setFakeBoldText(true);
    }
}
