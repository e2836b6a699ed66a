/*
 * Body for setShareMyLocation carrying the new share flag, fixed at construction along with the
 * inherited token and device id.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 设置是否开放位置
 */
public class SetSharingLocationDto extends BaseDto {
    private boolean shareLocation;

    public SetSharingLocationDto(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }
}
