/*
 * Body for createOrder, fixed at construction: product id, PayTypeEnum and phone. PayDao later
 * branches on the pay type of the returned OrderVO to pick WeChat or Alipay.
 */
package com.lormetra.dwdhm.net.net.common.dto;

import com.lormetra.dwdhm.net.net.BaseDto;
import com.lormetra.dwdhm.net.net.constants.PayTypeEnum;

/**
 * 创建订单
 */
public class CreateOrderDto extends BaseDto {
    private long productId;
    private PayTypeEnum payType;
    private String phone;

    public CreateOrderDto(long productId, PayTypeEnum payType, String phone) {
        this.productId = productId;
        this.payType = payType;
        this.phone = phone;
    }
}
