/*
 * Payment channels. PayInterface.pay sends one in CreateOrderDto, and OrderVO reports it back.
 */
package com.lormetra.dwdhm.net.net.constants;

/**
 * 支付方式
 */
public enum PayTypeEnum {
    ALIPAY_APP,

    WXPAY_APP
}
