/*
 * Shared helpers for the interface classes. service() asks HttpUtils for CommonApiService on every
 * call, and orFailed replaces a null reply with ApiResponse.failed().
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import android.os.Handler;
import android.os.Looper;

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

    /**
     * 在主线程发布，这样在请求之后才注册的界面（如 HomeFragment 先请求后注册）也能收到结果
     */
    static void post(Object event) {
        // Returns at once. EventBus routes the object by its runtime class, so bare lists and
        // beans reach subscribers of those types.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
    }
}
