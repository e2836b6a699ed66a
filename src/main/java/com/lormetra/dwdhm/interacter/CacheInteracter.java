/*
 * Stores latitude and longitude in a private SharedPreferences file as raw long bits, because
 * SharedPreferences has no double type; doubleToLongBits and back keeps each value exact.
 */
package com.lormetra.dwdhm.interacter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存的本机经纬度；没有时为 0
 */
public class CacheInteracter {
    private final SharedPreferences preferences;

    public CacheInteracter(Context context) {
        // Uses the application context, so holding the preferences does not keep an activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences("location_cache", Context.MODE_PRIVATE);
    }

    public double getLatitude() {
        // The default is the bits of 0.0, so an unset coordinate reads back as 0.0, the same as a
        // stored 0.0.
        return Double.longBitsToDouble(preferences.getLong("latitude", Double.doubleToLongBits(0)));
    }

    public void setLatitude(double latitude) {
        // apply writes asynchronously, and latitude and longitude are written in two separate
        // edits.
        preferences.edit().putLong("latitude", Double.doubleToLongBits(latitude)).apply();
    }

    public double getLongitude() {
        return Double.longBitsToDouble(preferences.getLong("longitude", Double.doubleToLongBits(0)));
    }

    public void setLongitude(double longitude) {
        preferences.edit().putLong("longitude", Double.doubleToLongBits(longitude)).apply();
    }
}
