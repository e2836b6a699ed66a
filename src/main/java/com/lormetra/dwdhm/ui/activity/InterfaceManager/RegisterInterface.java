/*
 * Registration calls: plain register, register with an SMS code, and sending that code. Both
 * register paths post a RegisterResponseBean built by toBean. sendSms posts a SendSmsCodeEvent
 * wrapping the raw response, or the failed one.
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import com.lormetra.dwdhm.bean.eventbus.SendSmsCodeEvent;
import com.lormetra.dwdhm.net.RegisterResponseBean;
import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.common.dto.LoginDto;

/**
 * 注册接口
 */
public class RegisterInterface {

    public static void loadRegister(String userName, String password) {
        AppExecutors.runNetworkIO(() -> Api.post(toBean(Api.service().register(
                new LoginDto().setUserName(userName).setPassword(password)))));
    }

    public static void sendSms(String phone) {
        AppExecutors.runNetworkIO(() -> Api.post(new SendSmsCodeEvent(Api.orFailed(
                Api.service().sendSmsCode(new LoginDto().setUserName(phone))))));
    }

    public static void loadSmsCodeRegister(String userName, String password, String smsCode) {
        AppExecutors.runNetworkIO(() -> Api.post(toBean(Api.service().registerWithSmsCode(
                new LoginDto().setUserName(userName).setPassword(password).setSmsCode(smsCode)))));
    }

    private static RegisterResponseBean toBean(ApiResponse response) {
        ApiResponse result = Api.orFailed(response);
        // Success maps to "0"; otherwise the numeric code becomes text. For example, code 101
        // gives "101", and a null reply gives failed()'s code.
        return new RegisterResponseBean(result.success() ? "0" : String.valueOf(result.getCode()), result.getMessage());
    }
}
