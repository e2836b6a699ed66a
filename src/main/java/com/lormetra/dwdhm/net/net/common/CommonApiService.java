/*
 * Lists the backend endpoints as methods that HttpUtils.getService turns into blocking POST calls;
 * each method name becomes the path and its single DTO argument the JSON body. Methods taking a
 * bare BaseDto send only the token and device id. Return types decide parsing: ApiResponse for
 * status-only endpoints, DataResponse<T> where data comes back. Renaming a method changes the URL
 * it calls, and results can be null on failure, so every call needs a null check before success().
 */
package com.lormetra.dwdhm.net.net.common;

import com.lormetra.dwdhm.bean.JPushBean;
import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.net.net.BaseDto;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.PagedList;
import com.lormetra.dwdhm.net.net.common.dto.AddLocationDto;
import com.lormetra.dwdhm.net.net.common.dto.CityDto;
import com.lormetra.dwdhm.net.net.common.dto.CreateOrderDto;
import com.lormetra.dwdhm.net.net.common.dto.DeleteUserBySelfDto;
import com.lormetra.dwdhm.net.net.common.dto.FriendListDto;
import com.lormetra.dwdhm.net.net.common.dto.IsUserLocationSharedDto;
import com.lormetra.dwdhm.net.net.common.dto.LastLocationDto;
import com.lormetra.dwdhm.net.net.common.dto.LocationRequestDto;
import com.lormetra.dwdhm.net.net.common.dto.LoginDto;
import com.lormetra.dwdhm.net.net.common.dto.OrderStatusDto;
import com.lormetra.dwdhm.net.net.common.dto.ProcessRequestFriendDto;
import com.lormetra.dwdhm.net.net.common.dto.QueryLocationHistoryDto;
import com.lormetra.dwdhm.net.net.common.dto.RequestFriendDto;
import com.lormetra.dwdhm.net.net.common.dto.SetSharingLocationDto;
import com.lormetra.dwdhm.net.net.common.vo.LocationHistory;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.net.net.common.vo.OrderVO;
import com.lormetra.dwdhm.net.net.common.vo.ProductVO;
import com.lormetra.dwdhm.net.net.common.vo.UserFeatureVO;
import com.lormetra.dwdhm.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * 后台接口；HttpUtils 以方法名为路径发送请求
 */
public interface CommonApiService {
    DataResponse<Map<String, String>> getConfig(BaseDto dto);

    ApiResponse newDeviceUser(BaseDto dto);

    /**
     * Returns a LoginVO; CacheUtils.setLoginData stores such an object, and its token then goes
     * into every later BaseDto.
     */
    DataResponse<LoginVO> login(LoginDto dto);

    ApiResponse register(LoginDto dto);

    /**
     * sendSmsCode and registerWithSmsCode share LoginDto, whose smsCode field carries the code.
     */
    ApiResponse sendSmsCode(LoginDto dto);

    ApiResponse registerWithSmsCode(LoginDto dto);

    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    /**
     * Pages of pending friend requests; GetRequestAddFriendListEvent carries one such page.
     */
    DataResponse<PagedList<JPushBean>> requestFriendList(FriendListDto dto);

    /**
     * Takes a long request id, the same type as JPushBean.getId, plus an accept flag.
     */
    ApiResponse processRequestFriend(ProcessRequestFriendDto dto);

    ApiResponse requestFriend(RequestFriendDto dto);

    ApiResponse isNotFriend(RequestFriendDto dto);

    ApiResponse addLocation(AddLocationDto dto);

    ApiResponse updateLocationTime(LastLocationDto dto);

    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    DataResponse<Boolean> isCityFree(CityDto dto);

    /**
     * requestLocation and replyLocation share LocationRequestDto; a reply can set the request code
     * received in RequestAskForFriendLocationMsg.
     */
    ApiResponse requestLocation(LocationRequestDto dto);

    ApiResponse replyLocation(LocationRequestDto dto);

    /**
     * Returns a whole day's records as one list, not paged.
     */
    DataResponse<List<LocationHistory>> queryLocationHistory(QueryLocationHistoryDto dto);

    DataResponse<List<ProductVO>> productList(BaseDto dto);

    /**
     * createOrder returns the OrderVO that PayDao.pay hands to the SDK; orderStatus takes an order
     * number to check the outcome.
     */
    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);

    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    /**
     * Needs the password carried by DeleteUserBySelfDto.
     */
    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);
}
