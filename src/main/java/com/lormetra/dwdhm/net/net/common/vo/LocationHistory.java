/*
 * Parsed location record with getters only; locationTime arrives as epoch milliseconds and becomes
 * a Timestamp through HttpUtils.GSON's adapter, while latituide and logituide match the JSON keys
 * AddLocationDto sends.
 */
package com.lormetra.dwdhm.net.net.common.vo;

import java.sql.Timestamp;

/**
 * 一条位置记录
 */
public class LocationHistory {
    private String userName;
    private double latituide;
    private double logituide;
    private String address;
    private Timestamp locationTime;

    public String getUserName() {
        return userName;
    }

    public double getLatituide() {
        return latituide;
    }

    public double getLogituide() {
        return logituide;
    }

    public String getAddress() {
        return address;
    }

    public Timestamp getLocationTime() {
        return locationTime;
    }
}
