/*
 * Paging body: pageIndex defaults to 0 and pageSize to 20 unless set; chained setters return this,
 * so a caller wanting 200 per page calls setPageSize(200).
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;

/**
 * 分页查询（好友列表、好友请求列表）
 */
public class FriendListDto extends BaseDto {
    private int pageIndex;
    private int pageSize = 20;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public FriendListDto setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
