/*
 * Friend calls to the server. Each method runs its request inside AppExecutors.runNetworkIO and
 * publishes the outcome with Api.post, so callers get no return value and must subscribe on
 * EventBus to the type each method posts. A failed or missing reply becomes an empty page, a null
 * list, or ApiResponse.failed() rather than an exception.
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import com.lormetra.dwdhm.bean.JPushBean;
import com.lormetra.dwdhm.bean.eventbus.GetRequestAddFriendListEvent;
import com.lormetra.dwdhm.bean.eventbus.HomeIsFriendEvent;
import com.lormetra.dwdhm.bean.eventbus.ProcessRequestFriendEvent;
import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.PagedList;
import com.lormetra.dwdhm.net.net.common.dto.FriendListDto;
import com.lormetra.dwdhm.net.net.common.dto.ProcessRequestFriendDto;
import com.lormetra.dwdhm.net.net.common.dto.RequestFriendDto;
import com.lormetra.dwdhm.net.net.common.vo.UserVO;

import java.util.List;

/**
 * 好友接口
 */
public class FriendInterface {

    /**
     * 失败时发布空的一页
     */
    public static void friendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = Api.service().friendList(dto);
            // Subscribers receive a PagedList either way, so an empty page is the only sign of
            // failure.
            Api.post(response != null && response.success() ? response.getData() : new PagedList<UserVO>());
        });
    }

    /**
     * 等待我处理的好友请求，每页 200 条；事件带本页条数，调用方在满页时再取下一页；失败时列表为 null
     */
    public static void requestGetAddFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<JPushBean>> response = Api.service().requestFriendList(dto.setPageSize(200));
            if (response != null && response.success()) {
                List<JPushBean> content = response.getData().getContent();
                // The count lets the caller compare against 200. For example, pages of 200 and
                // then 37 stop after the second fetch, because 37 is short of a full page.
                Api.post(new GetRequestAddFriendListEvent(content, content.size()));
            } else {
                Api.post(new GetRequestAddFriendListEvent(null, 0));
            }
        });
    }

    public static void processRequest(ProcessRequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            // The reply is not inspected: ProcessRequestFriendEvent is posted after the call
            // returns, whatever the server answered.
            Api.service().processRequestFriend(dto);
            Api.post(new ProcessRequestFriendEvent());
        });
    }

    public static void requestFriend(RequestFriendDto dto) {
        // Posts the bare ApiResponse, or the failed one when there is no reply, so subscribers
        // read success and code from it.
        AppExecutors.runNetworkIO(() -> Api.post(Api.orFailed(Api.service().requestFriend(dto))));
    }

    /**
     * 成功：已注册且还不是好友；101：未注册；102：已是好友
     */
    public static void homeIsNotFriend(RequestFriendDto dto) {
        // The wrapper event keeps this response apart from the bare ApiResponse that requestFriend
        // posts, since EventBus routes by class.
        AppExecutors.runNetworkIO(() -> Api.post(new HomeIsFriendEvent(
                Api.orFailed(Api.service().isNotFriend(dto)))));
    }
}
