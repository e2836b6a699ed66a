/*
 * Immutable pair of a request list and an int, both stored as passed. Worked case: a count of 200
 * means another page should be requested, while 150 means the list is complete.
 */
package com.lormetra.dwdhm.bean.eventbus;

import com.lormetra.dwdhm.bean.JPushBean;

import java.util.List;

/**
 * 一页待处理的好友请求；getTotalPage 是这一页的条数，满页（200）时还有下一页
 */
public class GetRequestAddFriendListEvent {
    private final List<JPushBean> jPushBeanList;
    private final int totalPage;

    public GetRequestAddFriendListEvent(List<JPushBean> jPushBeanList, int totalPage) {
        this.jPushBeanList = jPushBeanList;
        this.totalPage = totalPage;
    }

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
