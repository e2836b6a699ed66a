/*
 * Body for isCityFree: the base token and device id plus the city name given at construction.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 查询城市是否免费
 */
public class CityDto extends BaseDto {
    private String city;

    public CityDto(String city) {
        this.city = city;
    }
}
