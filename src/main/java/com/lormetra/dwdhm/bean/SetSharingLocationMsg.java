/*
 * Getter-only message with the user, the app package it concerns and whether that user now shares
 * location; no setters exist, so parsing fills it.
 */
package com.lormetra.dwdhm.bean;

/**
 * 好友修改了开放位置
 */
public class SetSharingLocationMsg {
    private String userName;
    private String appPackage;
    private boolean shareLocation;

    public String getUserName() {
        return userName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }
}
