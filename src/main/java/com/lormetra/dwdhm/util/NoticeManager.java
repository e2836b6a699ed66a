/*
 * One shared registry of screens that take push notices. Screens bind and unbind themselves, and
 * the list keeps bind order. Each dispatch method looks up the current front and calls only that
 * screen, so earlier screens get nothing while a later one stays bound. A null notice, or an empty
 * registry, drops the notice silently.
 */
package com.lormetra.dwdhm.util;

import com.lormetra.dwdhm.bean.JPushBean;
import com.lormetra.dwdhm.bean.ReplyAskForFriendLocationMsg;
import com.lormetra.dwdhm.bean.RequestAskForFriendLocationMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送通知分发：交给最前面（最后绑定）的界面，只弹一个对话框
 */
public class NoticeManager {
    private static final NoticeManager INSTANCE = new NoticeManager();
    private final List<NoticeNotify> notifies = new ArrayList<>();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public void bindNotify(NoticeNotify notify) {
        // Removing first moves an already bound screen to the end instead of listing it twice. For
        // example, binding A, B, then A again leaves [B, A], so A is front.
        notifies.remove(notify);
        notifies.add(notify);
    }

    public void unBindNotify(NoticeNotify notify) {
        // Unbinding the front hands later notices to the previous binder. For example, removing A
        // from [B, A] sends the next notice to B.
        notifies.remove(notify);
    }

    private NoticeNotify front() {
        // The last element is the most recent bind; returns null when nothing is bound.
        return notifies.isEmpty() ? null : notifies.get(notifies.size() - 1);
    }

    /**
     * 好友请求
     */
    public void onNoticeChanged(JPushBean bean) {
        NoticeNotify notify = front();
        if (notify != null && bean != null) {
            notify.onNoticeRequest(bean);
        }
    }

    /**
     * 好友请求的处理结果
     */
    public void onNoticeArrived(JPushBean bean) {
        NoticeNotify notify = front();
        if (notify != null && bean != null) {
            notify.onNoticeArrived(bean);
        }
    }

    public void onNoticeRequestLocation(RequestAskForFriendLocationMsg msg) {
        NoticeNotify notify = front();
        if (notify != null && msg != null) {
            notify.onNoticeRequestLocation(msg);
        }
    }

    public void onNoticeReplyLocation(ReplyAskForFriendLocationMsg msg) {
        NoticeNotify notify = front();
        if (notify != null && msg != null) {
            notify.onNoticeReplyLocation(msg);
        }
    }

    public interface NoticeNotify {
        void onNoticeArrived(JPushBean bean);

        void onNoticeRequest(JPushBean bean);

        void onNoticeRequestLocation(RequestAskForFriendLocationMsg msg);

        void onNoticeReplyLocation(ReplyAskForFriendLocationMsg msg);
    }
}
