/*
 * Features a product or user can hold. LOCATE_FRIEND is the only constant, and getDesc returns its
 * text.
 */
package com.lormetra.dwdhm.net.net.constants;

/**
 * 会员权益
 */
public enum FeatureEnum {
    LOCATE_FRIEND("查看好友位置与轨迹");

    String desc;

    FeatureEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
