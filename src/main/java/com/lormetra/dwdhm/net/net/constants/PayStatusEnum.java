/*
 * Order payment states read through OrderVO.getPayStatus. The constants carry no data.
 */
package com.lormetra.dwdhm.net.net.constants;

/**
 * 订单支付状态
 */
public enum PayStatusEnum {
    PENDING,

    PAID,

    REFUNDED,

    CLOSED
}
