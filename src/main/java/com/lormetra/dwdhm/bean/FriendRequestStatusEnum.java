/*
 * The three states a friend request can be in, as carried by JPushBean.
 */
package com.lormetra.dwdhm.bean;

/**
 * 好友请求状态
 */
public enum FriendRequestStatusEnum {
    PENDING,

    ACCEPT,

    DENIED
}
