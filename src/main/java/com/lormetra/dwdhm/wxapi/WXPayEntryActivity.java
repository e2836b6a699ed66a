/*
 * Receives payment results from the WeChat OpenSDK, posts them as PayEvent on the default
 * EventBus, then closes itself. The SDK handle is created with the app id from the cached login
 * config. It reads each delivered intent and calls back onResp.
 */
package com.lormetra.dwdhm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormetra.dwdhm.bean.eventbus.PayEvent;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.util.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果页：把微信返回的结果作为 PayEvent 发布
 */
public class WXPayEntryActivity extends Activity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginVO loginVO = CacheUtils.getLoginData();
        api = WXAPIFactory.createWXAPI(this, loginVO == null ? "" : loginVO.getConfig(Constant.WXAPPID_KEY, ""));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest result when an existing instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses post an event, and the cast to PayResp relies on this type check.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new PayEvent(true, ((PayResp) resp).extData, null));
            } else {
                // User cancellation and every other error code get separate messages, and neither
                // carries extData.
                EventBus.getDefault().post(new PayEvent(false, null,
                        resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消支付" : "支付失败"));
            }
        }
        // The activity finishes on every response, payment or not, so the page never stays on
        // screen.
        finish();
    }
}
