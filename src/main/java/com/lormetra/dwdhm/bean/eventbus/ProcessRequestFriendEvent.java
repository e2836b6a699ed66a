package com.lormetra.dwdhm.bean.eventbus;

/**
 * 处理好友请求后发出，订阅者刷新好友列表；不是 ApiResponse，免得被等待其他接口返回的页面当作自己的结果
 */
public class ProcessRequestFriendEvent {
}
