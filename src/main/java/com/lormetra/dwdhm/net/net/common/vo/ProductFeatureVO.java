/*
 * Read-only description of one product feature, with no setters. Each flag sits beside the values
 * it qualifies: limitAmount with amountDesc, and limitExpireTime with expireLength and expireUnit.
 * For example, length 3 with MONTH pairs 3 with MONTH's getDesc text.
 */
package com.lormetra.dwdhm.net.net.common.vo;

import com.lormetra.dwdhm.net.net.constants.ExpireUnitEnum;
import com.lormetra.dwdhm.net.net.constants.FeatureEnum;

/**
 * 商品包含的一项权益
 */
public class ProductFeatureVO {
    private FeatureEnum feature;
    private boolean limitAmount;
    private String amountDesc;
    private boolean limitExpireTime;
    private int expireLength;
    private ExpireUnitEnum expireUnit;

    public FeatureEnum getFeature() {
        return feature;
    }

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }
}
