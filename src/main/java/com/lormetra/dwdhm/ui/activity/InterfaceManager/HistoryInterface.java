/*
 * Fetches location history and posts the result through Api.post. Subscribers receive a list in
 * every case.
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.common.dto.QueryLocationHistoryDto;
import com.lormetra.dwdhm.net.net.common.vo.LocationHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹接口
 */
public class HistoryInterface {

    /**
     * 失败时发布空列表
     */
    public static void history(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<LocationHistory>> response = Api.service().queryLocationHistory(dto);
            // A successful reply with null data also becomes an empty list. An empty list can
            // therefore mean no history, no reply, or an error.
            Api.post(response != null && response.success() && response.getData() != null
                    ? response.getData() : new ArrayList<LocationHistory>());
        });
    }
}
