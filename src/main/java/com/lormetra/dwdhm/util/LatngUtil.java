/*
 * Wraps the Baidu map distance call. The arguments come longitude first, but LatLng takes latitude
 * first, so each pair is swapped.
 */
package com.lormetra.dwdhm.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 两点距离
 */
public class LatngUtil {
    /**
     * 单位：米
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        return DistanceUtil.getDistance(new LatLng(latitude1, longitude1), new LatLng(latitude2, longitude2));
    }
}
