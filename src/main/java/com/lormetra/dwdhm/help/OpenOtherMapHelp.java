/*
 * Opens external map apps to show or navigate to a coordinate, and checks by package name which
 * apps are installed. Each launcher builds an app-specific URI string from the LatLng and passes
 * it to startActivity. openMap chains the install checks into a fallback order that ends with a
 * generic view intent and then a store page. All methods are static and keep no state.
 */
package com.lormetra.dwdhm.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.lormetra.dwdhm.util.PublicUtil;
import com.lormetra.dwdhm.util.T;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class OpenOtherMapHelp {
    /**
     * 百度地图
     * @param context
     * @param endPosition
     */
    public static void invokeBaiDuMap(Context context, LatLng endPosition){
        try {
            // Coordinates are appended with Java's default double formatting and are not
            // converted, so latitude 30.5 and longitude 114.3 give location=30.5,114.3.
            String url = "baidumap://map/geocoder?location="
                    + endPosition.latitude + "," + endPosition.longitude
                    + "&name=目的地&coord_type=gcj02";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            // With the package set, a missing app makes startActivity throw; the catch below only
            // logs it.
            intent.setPackage("com.baidu.BaiduMap");
            intent.setData(uri);
            context.startActivity(intent); // 启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否安装高德地图
     *
     * @return
     */
    public static boolean isAmapAvilible(Context context) {
        // This and the other two wrappers pass a fixed package name to isAvilible, so each call
        // rescans the installed-package list.
        return isAvilible(context, "com.autonavi.minimap");
    }


    /**
     * 打开高德地图导航功能
     * @param context
     * @param endPosition
     */
    public static void openAmapMap(final Context context, LatLng endPosition) {
        try {
            // Intent.getIntent parses like Intent.parseUri with no flags. The string has no
            // #Intent; suffix, so the result is an ACTION_VIEW intent with this URI as its data
            // and no package set. Any app registered for the scheme can receive it.
            Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=" + PublicUtil.getAppName()
                    + "&poiname=目的地&lat=" + endPosition.latitude + "&lon=" + endPosition.longitude + "&dev=0");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否安装百度
     *
     * @return
     */
    public static boolean isBaiduAvilible(Context context) {
        return isAvilible(context, "com.baidu.BaiduMap");
    }

    /**
     * 判断是否安装腾讯
     *
     * @return
     */
    public static boolean isTencentAvilible(Context context) {
        return isAvilible(context, "com.tencent.map");
    }

    /**
     * 判断是否安装了某个应用
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // A null list or a package not in it yields false. The name list is searched linearly, so
        // the cost grows with the number of installed packages.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有true，没有false
    }

    /**
     * 用手机已安装的App应用打开地图
     *
     * @param context
     */
    public static void openMap(final Context context,
                               final LatLng latLng,
                               final String destinationName){
        // This view intent is built first but started only in the third branch, when neither
        // checked package is installed and some activity resolves the URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String qqmapUri = "qqmap://map/routeplan?type=drive&to=" + destinationName + "&tocoord="
                + latLng.latitude + "," + latLng.longitude;
        intent.setData(Uri.parse(qqmapUri));

        // Preference order is isAmapAvilible, then isBaiduAvilible, then any handler for the
        // prepared URI, then the store. The first two branches catch only URISyntaxException, so
        // an exception from startActivity there reaches the caller.
        if (isAmapAvilible(context)) {
            try {
                Intent intent2 = Intent
                        .getIntent("androidamap://navi?sourceApplication=新疆和田"
                                + "&poiname=" + destinationName
                                + "&lat=" + latLng.latitude
                                + "&lon=" + latLng.longitude + "&dev=0");
                context.startActivity(intent2);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (isBaiduAvilible(context)) {
            try {
                Intent intent2 = Intent
                        .getIntent("intent://map/direction?destination=latlng:"
                                + latLng.latitude
                                + ","
                                + latLng.longitude
                                + "|name:"
                                + destinationName
                                + "&mode=driving&region=武汉&src=东风标致"
                                + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                context.startActivity(intent2);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            T.showShort(context,"您尚未安装地图");
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
            // NEW_TASK lets the store intent start even when context is not an Activity.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }

    /**
     * 打开百度地图导航功能
     *
     * @param context
     * @param endPosition
     */
    public static void openBaiduMap(final Context context, LatLng endPosition) {

        try {
            // This uses the same intent-URI form as the second branch of openMap, but with
            // coord_type=gcj02, a fixed destination label and the literal text appname as the
            // source.
            String endPoint = "intent://map/direction?destination=latlng:"
                    + endPosition.latitude
                    + ","
                    + endPosition.longitude
                    + "|name:目的地&coord_type=gcj02"
                    + // 终点
                    "&mode=driving" // 导航路线方式
                    + "&&src="
                    + "appname"
                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            Intent intent = Intent.getIntent(endPoint);
            context.startActivity(intent); // 启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openTencentMap(final Context context, LatLng endPosition,
                                      String endPoiName) {

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            String qqmapUri = "qqmap://map/routeplan?type=drive&to=" + endPoiName + "&tocoord="
                    + endPosition.latitude + "," + endPosition.longitude;
            intent.setData(Uri.parse(qqmapUri));
            // No resolve check is made first: if nothing handles the qqmap URI, startActivity
            // throws and the catch shows a toast instead.
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
        }
    }
}
