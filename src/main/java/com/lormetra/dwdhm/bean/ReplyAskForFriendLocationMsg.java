/*
 * Getter-only message naming the replying friend and the answer; nothing here sets the fields, so
 * they come from parsing.
 */
package com.lormetra.dwdhm.bean;

/**
 * 好友对位置请求的答复
 */
public class ReplyAskForFriendLocationMsg {
    private String friendUserName;
    private boolean agreement;

    public String getFriendUserName() {
        return friendUserName;
    }

    public boolean getAgreement() {
        return agreement;
    }
}
