/*
 * Read-only order record with no setters, so its fields come only from the data it is built from.
 * PayInterface gets one from createOrder and passes it whole to PayDao.pay.
 */
package com.lormetra.dwdhm.net.net.common.vo;

import com.lormetra.dwdhm.net.net.constants.PayStatusEnum;
import com.lormetra.dwdhm.net.net.constants.PayTypeEnum;

/**
 * 订单；payInfo 是交给支付 SDK 的支付参数
 */
public class OrderVO {
    private String orderNo;
    private PayTypeEnum payType;
    private PayStatusEnum payStatus;
    private String payInfo;

    public String getOrderNo() {
        return orderNo;
    }

    public PayTypeEnum getPayType() {
        return payType;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
