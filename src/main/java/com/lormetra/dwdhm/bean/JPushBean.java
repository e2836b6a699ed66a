/*
 * Holder for one friend request, with getters and no setters, so its fields are filled when parsed
 * from JSON, such as the requestFriendList response.
 */
package com.lormetra.dwdhm.bean;

/**
 * 好友请求：userName 发起，otherUserName 被请求
 */
public class JPushBean {
    private long id;
    private String userName;
    private String otherUserName;
    private FriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
