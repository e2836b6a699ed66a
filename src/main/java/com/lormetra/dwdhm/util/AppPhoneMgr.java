/*
 * Reports whether location is switched on, and returns false when the system LocationManager is
 * unavailable.
 */
package com.lormetra.dwdhm.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 手机功能
 */
public class AppPhoneMgr {

    /**
     * GPS 或网络定位打开其一即可
     */
    public static boolean isOpenGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
