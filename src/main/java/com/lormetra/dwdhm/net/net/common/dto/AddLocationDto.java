/*
 * Request body for addLocation, filled by chained setters that each return this. The field
 * spellings latituide and logituide are the JSON keys Gson sends, so renaming them changes the
 * request; unset strings are left out, while unset coordinates go as 0.0.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 上传位置
 */
public class AddLocationDto extends BaseDto {
    private String address;
    private double latituide;
    private double logituide;
    private String netName;

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
