/*
 * Loads membership products and starts payment. getProductList posts the product list. pay
 * registers the activity with PayDao before the request starts, so when createOrder succeeds,
 * PayDao already holds it as the OrderVO is handed over.
 */
package com.lormetra.dwdhm.ui.activity.InterfaceManager;

import android.app.Activity;

import com.lormetra.dwdhm.bean.eventbus.PayEvent;
import com.lormetra.dwdhm.net.PayDao;
import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.BaseDto;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.common.dto.CreateOrderDto;
import com.lormetra.dwdhm.net.net.common.vo.OrderVO;
import com.lormetra.dwdhm.net.net.common.vo.ProductVO;
import com.lormetra.dwdhm.net.net.constants.PayTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员商品与下单
 */
public class PayInterface {

    /**
     * 失败时发布空列表
     */
    public static void getProductList() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = Api.service().productList(new BaseDto());
            // A successful reply with null data also yields the empty list.
            Api.post(response != null && response.success() && response.getData() != null
                    ? response.getData() : new ArrayList<ProductVO>());
        });
    }

    /**
     * 在后台创建订单，再交给支付 SDK；下单失败发布带原因的 PayEvent
     */
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String phone) {
        PayDao.getInstance().setActivity(activity);
        AppExecutors.runNetworkIO(() -> {
            // product must be non-null: getId is called inside the task, so a null product fails
            // there and not at the call site.
            DataResponse<OrderVO> response = Api.service().createOrder(new CreateOrderDto(product.getId(), payType, phone));
            if (response == null || !response.success()) {
                Api.post(new PayEvent(false, null, Api.orFailed(response).getMessage()));
            } else {
                // Nothing is posted on this path; what happens after the order is created is left
                // to PayDao.
                PayDao.getInstance().pay(response.getData());
            }
        });
    }
}
