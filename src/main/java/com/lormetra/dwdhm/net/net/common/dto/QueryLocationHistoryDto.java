/*
 * Body for queryLocationHistory with chained setters; day is a formatted string, not a Timestamp,
 * so callers format it themselves, and a null otherUserName is omitted from the JSON.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 查询某天的轨迹，day 为 yyyy-MM-dd
 */
public class QueryLocationHistoryDto extends BaseDto {
    private String day;
    private String otherUserName;

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
