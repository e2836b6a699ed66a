/*
 * Keeps the application context in a static field set during onCreate, and a static list of open
 * activities that screens add and remove so exitApp can finish them all at once. initData is kept
 * apart from onCreate, so the location and push SDKs start only when a caller invokes it.
 */
package com.lormetra.dwdhm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用：保存应用上下文和打开的界面
 */
public class MyApplication extends Application {
    private static Context context;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this assignment runs.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 用户同意协议后才初始化的部分：定位隐私授权、推送
     */
    public static void initData(Context context) {
        LocationClient.setAgreePrivacy(true);
        JPushInterface.init(context);
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public static void exitApp() {
        // Iterates over a copy because a finishing activity may call removeActivity and change the
        // list during the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Clearing afterward drops any entry whose activity did not remove itself.
        activities.clear();
    }
}
