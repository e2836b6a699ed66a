/*
 * Immutable payment result posted by PayDao: a success carries the order number and no message, a
 * failure carries no order number and a message.
 */
package com.lormetra.dwdhm.bean.eventbus;

/**
 * 支付 SDK 的结果：成功时带订单号，失败时带说明
 */
public class PayEvent {
    private final boolean succeed;
    private final String orderNo;
    private final String msg;

    public PayEvent(boolean succeed, String orderNo, String msg) {
        this.succeed = succeed;
        this.orderNo = orderNo;
        this.msg = msg;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }
}
