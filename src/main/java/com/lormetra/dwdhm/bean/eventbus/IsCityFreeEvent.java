/*
 * Carries a DataResponse<Boolean> unchanged; subscribers read success() and getData() from it, and
 * no null check is made.
 */
package com.lormetra.dwdhm.bean.eventbus;

import com.lormetra.dwdhm.net.net.DataResponse;

public class IsCityFreeEvent {
    private final DataResponse<Boolean> cityFree;

    public IsCityFreeEvent(DataResponse<Boolean> cityFree) {
        this.cityFree = cityFree;
    }

    public DataResponse<Boolean> getCityFree() {
        return cityFree;
    }
}
