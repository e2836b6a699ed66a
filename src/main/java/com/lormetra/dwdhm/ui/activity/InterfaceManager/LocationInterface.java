/*
 * Location calls to the server. addLocation, updaeLocationTime and replyGetLocation only send: the
 * reply is dropped and nothing is posted. The other methods post a result through Api.post.
 * requestGetLocation and requestGetLocationHome share requestLocation and differ only in the
 * wrapping event class, so each subscriber reacts only to its own request.
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import com.lormetra.dwdhm.bean.eventbus.IsCityFreeEvent;
import com.lormetra.dwdhm.bean.eventbus.RequestLocationEvent;
import com.lormetra.dwdhm.bean.eventbus.RequestLocationHomeEvent;
import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.common.dto.AddLocationDto;
import com.lormetra.dwdhm.net.net.common.dto.CityDto;
import com.lormetra.dwdhm.net.net.common.dto.LastLocationDto;
import com.lormetra.dwdhm.net.net.common.dto.LocationRequestDto;
import com.lormetra.dwdhm.net.net.common.vo.LocationHistory;

/**
 * 位置接口
 */
public class LocationInterface {

    public static void addLocation(AddLocationDto dto) {
        AppExecutors.runNetworkIO(() -> Api.service().addLocation(dto));
    }

    public static void updaeLocationTime(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> Api.service().updateLocationTime(dto));
    }

    /**
     * 没有位置或失败时发布一条空记录
     */
    public static void lastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> response = Api.service().lastLocation(dto);
            boolean found = response != null && response.success() && response.getData() != null;
            // One empty LocationHistory stands for both missing data and failure, so subscribers
            // detect it by its unset fields.
            Api.post(found ? response.getData() : new LocationHistory());
        });
    }

    public static void isCityFree(String city) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Boolean> response = Api.service().isCityFree(new CityDto(city));
            // A missing reply is rebuilt as a DataResponse from ApiResponse.failed()'s code and
            // message. IsCityFreeEvent therefore never holds null, and subscribers check success
            // before reading the Boolean.
            Api.post(new IsCityFreeEvent(response == null ? new DataResponse<Boolean>(ApiResponse.failed().getCode(), ApiResponse.failed().getMessage()) : response));
        });
    }

    public static void requestGetLocation(String userName, int requestType) {
        AppExecutors.runNetworkIO(() -> Api.post(new RequestLocationEvent(requestLocation(userName, requestType))));
    }

    /**
     * 与 requestGetLocation 同一请求，结果发给首页
     */
    public static void requestGetLocationHome(String userName, int requestType) {
        AppExecutors.runNetworkIO(() -> Api.post(new RequestLocationHomeEvent(requestLocation(userName, requestType))));
    }

    /**
     * Builds the request from the other user's name and requestType. Returns the server reply, or
     * the failed response when there is none.
     */
    private static ApiResponse requestLocation(String userName, int requestType) {
        return Api.orFailed(Api.service().requestLocation(
                new LocationRequestDto().setOtherUserName(userName).setRequestType(requestType)));
    }

    /**
     * Answers the request identified by requestCode, with agreement as given. The reply is neither
     * read nor posted.
     */
    public static void replyGetLocation(String friendUserName, String requestCode, boolean agreement) {
        AppExecutors.runNetworkIO(() -> Api.service().replyLocation(new LocationRequestDto()
                .setOtherUserName(friendUserName).setRequestCode(requestCode).setAgreement(agreement)));
    }
}
