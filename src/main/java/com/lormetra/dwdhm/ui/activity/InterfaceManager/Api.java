package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.common.CommonApiService;

import de.greenrobot.event.EventBus;

/**
 * 各接口类共用：接口服务、失败兜底、发布结果
 */
final class Api {
    private Api() {
    }

    static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * 无响应时换成“请求失败”的返回
     */
    static ApiResponse orFailed(ApiResponse response) {
        return response == null ? ApiResponse.failed() : response;
    }

    static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
