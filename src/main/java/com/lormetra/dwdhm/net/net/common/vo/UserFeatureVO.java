/*
 * Read-only record of one feature a user holds. AppValidationMgr.isVIP counts it as active when
 * expireTime is later than the current clock.
 */
package com.lormetra.dwdhm.net.net.common.vo;

import com.lormetra.dwdhm.net.net.constants.FeatureEnum;

import java.sql.Timestamp;

/**
 * 用户拥有的一项权益；expireTime 为空表示永久有效
 */
public class UserFeatureVO {
    private FeatureEnum feature;
    private Timestamp expireTime;

    public FeatureEnum getFeature() {
        return feature;
    }

    public Timestamp getExpireTime() {
        return expireTime;
    }
}
