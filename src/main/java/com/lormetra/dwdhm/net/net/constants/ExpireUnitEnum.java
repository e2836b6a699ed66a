/*
 * Expiry units used by ProductFeatureVO, each holding a Chinese desc that getDesc returns.
 */
package com.lormetra.dwdhm.net.net.constants;

/**
 * 有效期单位
 */
public enum ExpireUnitEnum {
    DAY("天"),

    MONTH("个月"),

    YEAR("年");

    String desc;

    ExpireUnitEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
