/*
 * Singleton that hands a server-created order to a payment SDK and reports failures, and Alipay
 * success, as PayEvent on the EventBus. setActivity must be called before pay; with no activity,
 * pay posts a cancelled event. The Alipay branch blocks in payV2 until the user finishes, while
 * the WeChat branch only sends the request and reports an immediate launch failure.
 */
package com.lormetra.dwdhm.net;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.lormetra.dwdhm.bean.eventbus.PayEvent;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.common.vo.OrderVO;
import com.lormetra.dwdhm.net.net.constants.PayTypeEnum;
import com.lormetra.dwdhm.util.Constant;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 把订单交给支付 SDK：支付宝同步返回结果；微信的结果由 WXPayEntryActivity 发布
 */
public class PayDao {
    private static final PayDao INSTANCE = new PayDao();
    /**
     * The singleton holds the last activity set until it is replaced with another one or null.
     */
    private Activity activity;

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public PayDao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * 在网络线程调用
     */
    public void pay(OrderVO order) {
        // Reads the field once into a local so a concurrent setActivity(null) cannot change it
        // mid-call.
        Activity current = activity;
        if (current == null) {
            post(new PayEvent(false, null, "支付已取消"));
        } else if (order.getPayType() == PayTypeEnum.WXPAY_APP) {
            payByWechat(current, order);
        } else {
            Map<String, String> result = new PayTask(current).payV2(order.getPayInfo(), true);
            // "9000" is the Alipay resultStatus for success; every other status is reported with
            // the SDK's memo text.
            if ("9000".equals(result.get("resultStatus"))) {
                post(new PayEvent(true, order.getOrderNo(), null));
            } else {
                post(new PayEvent(false, null, result.get("memo")));
            }
        }
    }

    private void payByWechat(Activity current, OrderVO order) {
        // The app id comes from the cached login config, so getLoginData must not be null here,
        // meaning the user must be logged in.
        String appId = CacheUtils.getLoginData().getConfig(Constant.WXAPPID_KEY, "");
        IWXAPI api = WXAPIFactory.createWXAPI(current, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.prepayId = order.getPayInfo();
        req.packageValue = "Sign=WXPay";
        // The order number doubles as nonce and extData, and extData comes back in the WeChat pay
        // response.
        req.nonceStr = order.getOrderNo();
        // WeChat expects seconds, so milliseconds are divided by 1000, e.g. 12345678 ms becomes
        // "12345".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.extData = order.getOrderNo();
        // Only a launch failure is posted here; a sent request posts nothing from this method, and
        // the same message covers both a missing app and sendReq returning false.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            post(new PayEvent(false, null, "未安装微信，无法完成支付"));
        }
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
