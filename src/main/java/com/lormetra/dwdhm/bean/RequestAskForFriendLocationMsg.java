/*
 * Getter-only message with the requesting friend and a request code, which LocationRequestDto can
 * carry back in a reply.
 */
package com.lormetra.dwdhm.bean;

/**
 * 好友请求查看我的位置
 */
public class RequestAskForFriendLocationMsg {
    private String friendUserName;
    private String requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getRequestCode() {
        return requestCode;
    }
}
