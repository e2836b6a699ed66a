/*
 * Receives push callbacks through the JPush SDK's JPushMessageReceiver base class. Custom messages
 * are routed by their title: the JSON body is parsed with Gson into a message bean and handed
 * either to EventBus or to a NoticeManager callback. Opening a notification starts MainActivity
 * with the notification's title and text as extras. The remaining callbacks either do nothing or
 * defer to the base class.
 */
package com.lormetra.dwdhm.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lormetra.dwdhm.bean.JPushBean;
import com.lormetra.dwdhm.bean.ReplyAskForFriendLocationMsg;
import com.lormetra.dwdhm.bean.RequestAskForFriendLocationMsg;
import com.lormetra.dwdhm.bean.SetSharingLocationMsg;
import com.lormetra.dwdhm.ui.activity.MainActivity;
import com.lormetra.dwdhm.util.ExampleUtil;
import com.lormetra.dwdhm.util.NoticeManager;

import de.greenrobot.event.EventBus;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "PushMessageReceiver";

    /**
     * processCustomMessage compares the incoming title exactly against these constants, and a
     * title that matches none of them is dropped without any action.
     */
    public static final String TITLE_FRIEND_REQUEST = "FRIEND_REQUEST";//加好友消息

    public static final String TITLE_SET_SHARING_LOCATION = "SET_SHARING_LOCATION";//接受设置共享位置

    public static final String TITLE_ACCEPT_FRIEND_REQUEST = "ACCEPT_FRIEND_REQUEST";//接受加好友消息

    public static final String TITLE_ASK_FOR_FRIEND_LOCATION = "ASK_FOR_FRIEND_LOCATION";//接受请求当前位置消息

    public static final String TITLE_REPLY_ASK_FOR_FRIEND_LOCATION = "REPLY_ASK_FOR_FRIEND_LOCATION";//接受响应当前位置消息


    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Every custom (non-notification) message is handled by processCustomMessage; nothing is
        // shown to the user here.
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        try {
            //打开自定义的Activity
            Intent i = new Intent(context, MainActivity.class);

            Bundle bundle = new Bundle();
            // The title and content are stored under these literal key strings, which the started
            // activity must use to read them back.
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", message.notificationContent);
            i.putExtras(bundle);
            // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP clears
            // any activities above an existing MainActivity in the task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

        } catch (Throwable throwable) {

        }
    }


    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // The action extra identifies which notification button was pressed. A missing extra
        // returns early, and known values are matched by exact string comparison.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (nActionExtra == null) {
            return;
        }
        if (nActionExtra.equals("my_extra1")) {//按键1的逻辑
        } else if (nActionExtra.equals("my_extra2")) {//按键2的逻辑
        } else if (nActionExtra.equals("my_extra3")) {//按键3的逻辑
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    @Override
    public void onRegister(Context context, String registrationId) {
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The tag, alias and mobile-number result callbacks only delegate to the base class and
        // add no handling of their own.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * 解析自定义推送消息
     *
     * @param context  上下文
     * @param msg      推送消息
     */
    private void processCustomMessage(Context context, CustomMessage msg) {
        String message = msg.message;
        String title = msg.title;
        // The emptiness check also guards the switch, since switching on a null String throws
        // NullPointerException.
        if (!TextUtils.isEmpty(title)) {
            switch (title) {
                case TITLE_SET_SHARING_LOCATION://接受设置共享位置
                    // Gson returns null for a null or empty body, and the null check below catches
                    // that. The event is posted only when the bean names this app's own package
                    // and isShareLocation() is false, so messages for other packages or with
                    // sharing on are dropped.
                    SetSharingLocationMsg setSharingLocationMsg = new Gson().fromJson(message, SetSharingLocationMsg.class);
                    if (setSharingLocationMsg == null || setSharingLocationMsg.getAppPackage() == null ||
                            !setSharingLocationMsg.getAppPackage().equals(context.getPackageName())
                            || setSharingLocationMsg.isShareLocation()) {
                        break;
                    }
                    EventBus.getDefault().post(setSharingLocationMsg);
                    break;
                case TITLE_FRIEND_REQUEST://接受好友请求
                    // Only this case skips empty bodies before parsing. The bean goes to
                    // onNoticeChanged, while the same bean type under ACCEPT_FRIEND_REQUEST goes
                    // to onNoticeArrived.
                    if (!ExampleUtil.isEmpty(message)) {
                        JPushBean jPushBean = new Gson().fromJson(message, JPushBean.class);
                        NoticeManager.getInstance().onNoticeChanged(jPushBean);
                    }
                    break;
                case TITLE_ASK_FOR_FRIEND_LOCATION://请求当前位置消息
                    // This body is parsed without an emptiness check, so whatever Gson returns,
                    // including null for an empty body, is passed straight to NoticeManager.
                    RequestAskForFriendLocationMsg requestAskForFriendLocationMsg = new Gson().fromJson(message,
                            RequestAskForFriendLocationMsg.class);
                    NoticeManager.getInstance().onNoticeRequestLocation(requestAskForFriendLocationMsg);
                    break;

                case TITLE_REPLY_ASK_FOR_FRIEND_LOCATION://回复位置消息
                    ReplyAskForFriendLocationMsg replyAskForFriendLocationMsg = new Gson()
                            .fromJson(message, ReplyAskForFriendLocationMsg.class);
                    NoticeManager.getInstance().onNoticeReplyLocation(replyAskForFriendLocationMsg);
                    break;
                case TITLE_ACCEPT_FRIEND_REQUEST://接受加好友消息
                    JPushBean jPushBean = new Gson().fromJson(message, JPushBean.class);
                    NoticeManager.getInstance().onNoticeArrived(jPushBean);
                    break;
            }

        }
    }

}
