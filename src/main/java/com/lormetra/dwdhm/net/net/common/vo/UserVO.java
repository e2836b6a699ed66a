/*
 * Read-only friend entry holding a user name and a remark. friendList pages carry these.
 */
package com.lormetra.dwdhm.net.net.common.vo;

/**
 * 好友
 */
public class UserVO {
    private String userName;
    private String friendRemark;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
