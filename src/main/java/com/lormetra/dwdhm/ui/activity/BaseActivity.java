/*
 * Base class for the app's screens. onCreate inflates the subclass layout, records the activity
 * with MyApplication, binds it to NoticeManager, wires the shared title bar and then calls
 * initView, so subclasses can use setTitle and showBack there. It also offers one reusable
 * progress dialog and confirm/cancel alert dialogs. As NoticeManager.NoticeNotify it turns push
 * notices about friend and location requests into DialogTextViewBuilder dialogs, whose buttons
 * answer through FriendInterface or LocationInterface. onDestroy undoes the registrations in
 * reverse order.
 */
package com.lormetra.dwdhm.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormetra.dwdhm.MyApplication;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.FriendRequestStatusEnum;
import com.lormetra.dwdhm.bean.JPushBean;
import com.lormetra.dwdhm.bean.ReplyAskForFriendLocationMsg;
import com.lormetra.dwdhm.bean.RequestAskForFriendLocationMsg;
import com.lormetra.dwdhm.bean.eventbus.RequestFriendEvent;
import com.lormetra.dwdhm.net.net.common.dto.ProcessRequestFriendDto;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.FriendInterface;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.LocationInterface;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.util.NoticeManager;
import com.lormetra.dwdhm.util.PublicUtil;

import de.greenrobot.event.EventBus;

/**
 * activity基类,实现等待窗口,dialog提示等功能
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, NoticeManager.NoticeNotify {
    /**
     * Each screen has its own dialog, tied to its window; destroyProgress, run in onDestroy,
     * sets it to null.
     */
    private ProgressDialog loadingDialog = null; // 加载中
    /**
     * Set to this in onCreate before initView, so subclasses and dialog builders can use it as a
     * Context.
     */
    protected Activity context;
    public ImageView ivReturn;
    private TextView tvTitle; // 标题
    private RelativeLayout rlTitleLayout; // 标题底部

    /**
     * Empty by default; subclasses that register this as a click listener override it, and their
     * super call does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 显示标题 字符串
     * <p>
     * (non-Javadoc)
     *
     * @see Activity#setTitle(CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // Writes to the custom title bar rather than the window title; on layouts without
        // toolbar_title the call is ignored.
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    /**
     * 设置布局id
     *
     * @return
     */
    protected abstract int layoutId();

    /**
     * 初始化布局
     */
    protected abstract void initView();

    /**
     * Takes a drawable or color resource id for setBackgroundResource; without rlTitleLayout
     * nothing happens.
     */
    public void setTitleRootColor(@DrawableRes int color) {
        if (this.rlTitleLayout != null) {
            this.rlTitleLayout.setBackgroundResource(color);
        }
    }

    /**
     * Captured once when the class is loaded and shared by every screen.
     */
    public static long time = System.currentTimeMillis();

    public void showBack() {
        if (this.ivReturn != null) {
            ivReturn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up optional title bar views; each may be null on layouts that lack it, which is why
     * the title and back methods check for null. The title shows the app name until a subclass
     * calls setTitle.
     */
    private void initToolbar() {
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        ivReturn = findViewById(R.id.ivReturn);
        tvTitle = findViewById(R.id.toolbar_title);
        if (tvTitle != null)
            tvTitle.setText(PublicUtil.getAppName());
        if (ivReturn != null) {
            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow behaves like the system back key.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Shorthand for the five-argument form with cancelable set to true.
     */
    protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener posiviteListener,
                                   DialogInterface.OnClickListener nagtiveListener) {
        showAlertDialog(title, message, posiviteListener, nagtiveListener, true);
    }

    /**
     * 显示带有确定 / 取消的Dialog
     *
     * @param title
     * @param message
     * @param posiviteListener
     * @param nagtiveListener
     * @param cancelable
     */
    protected void showAlertDialog(String title, String message,
                                   DialogInterface.OnClickListener posiviteListener,
                                   DialogInterface.OnClickListener nagtiveListener,
                                   boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // A null listener leaves that button out, so passing null for both gives a dialog with no
        // buttons.
        if (posiviteListener != null) {
            builder.setPositiveButton("确定", posiviteListener);
        }
        if (nagtiveListener != null) {
            builder.setNegativeButton("取消", nagtiveListener);
        }
        builder.create().show();
    }

    protected void showProgress() {
        showProgress("", "加载中...", true);
    }

    /**
     * 显示加载中
     *
     * @param title    标题
     * @param msg      描述
     * @param cancelAble 是否可取消
     */
    protected void showProgress(String title, String msg, boolean cancelAble) {
        // The dialog is created once and reused; each call updates title, message and cancelable
        // even while it is visible, and show is only called when it is hidden.
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelAble);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 不销毁dialog隐藏进度条
     */
    protected void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 销毁进度条
     */
    protected void destroyProgress() {
        // Dismissing before dropping the reference keeps a visible dialog from being left attached
        // to a destroyed window.
        hideProgress();
        loadingDialog = null;
    }

    /**
     * 显示标题 id
     * <p>
     * (non-Javadoc)
     *
     * @see Activity#setTitle(int)
     */
    @Override
    public void setTitle(int titleId) {
        if (tvTitle != null)
            tvTitle.setText(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initToolbar and initView, since both look up views in it.
        setContentView(layoutId());
        MyApplication.addActivity(this);
        NoticeManager.getInstance().bindNotify(this);
        context = this;
        // 设置 toolbar
        initToolbar();
        // 视图模型初始化
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unbinding first stops notices from opening dialogs on a screen being destroyed.
        NoticeManager.getInstance().unBindNotify(this);
        destroyProgress();
        MyApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNoticeArrived(JPushBean bean) {
        if (bean != null) {
            // ACCEPT also posts RequestFriendEvent on EventBus before showing its dialog; DENIED
            // only shows a dialog, and any other status is ignored.
            if (bean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                new DialogTextViewBuilder.Builder(BaseActivity.this, "通知", bean.getOtherUserName() + "\t通过好友请求", "确定").build(false);
            } else if (bean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                new DialogTextViewBuilder.Builder(BaseActivity.this, "通知", bean.getOtherUserName() + "\t拒绝好友请求", "确定").build(false);
            }
        }
    }

    @Override
    public void onNoticeReplyLocation(ReplyAskForFriendLocationMsg replyAskForFriendLocationMsg) {
        // Agreement offers a button that opens LocationActivity for that friend; refusal shows a
        // plain acknowledgement dialog.
        if (replyAskForFriendLocationMsg.getAgreement()) {
            new DialogTextViewBuilder.Builder(context, "请求获取位置答复",
                    replyAskForFriendLocationMsg.getFriendUserName() + " 同意了您的查看位置请求，您可以立即查看他的位置", "立即查看")
                    .isCancelable()
                    .listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            LocationActivity.startIntent(BaseActivity.this.context, replyAskForFriendLocationMsg.getFriendUserName());
                        }
                    }).build(false);
        } else {
            new DialogTextViewBuilder.Builder(context, "请求获取位置答复",
                    replyAskForFriendLocationMsg.getFriendUserName() + " 拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置", "我知道了")
                    .isCancelable()
                    .build(false);
        }
    }

    @Override
    public void onNoticeRequest(JPushBean result) {
        if (result != null) {
            showRequestFriendDialog(result);
        }
    }

    @Override
    public void onNoticeRequestLocation(RequestAskForFriendLocationMsg requestAskForFriendLocationMsg) {
        // Both buttons send the reply with the notice's request code, true for allow and false for
        // deny.
        new DialogTextViewBuilder.Builder(context, "请求获取位置提示", requestAskForFriendLocationMsg.getFriendUserName() + " 请求获取您的位置，是否允许", "允许")
                .twoButton("拒绝")
                .isCancelable()
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {

                    @Override
                    public void oneClick() {
                        LocationInterface.replyGetLocation(requestAskForFriendLocationMsg.getFriendUserName(), requestAskForFriendLocationMsg.getRequestCode(), true);
                    }

                    @Override
                    public void twoClick() {
                        LocationInterface.replyGetLocation(requestAskForFriendLocationMsg.getFriendUserName(), requestAskForFriendLocationMsg.getRequestCode(), false);
                    }
                })
                .build(false);
    }

    /**
     * Accept and reject both send a ProcessRequestFriendDto with the push bean's id as the request
     * id and accept set to true or false.
     */
    private void showRequestFriendDialog(JPushBean bean) {
        new DialogTextViewBuilder.Builder(context, "通知", bean.getUserName() + "\t请求添加好友", "同意").twoButton("拒绝").
                listener(new DialogTextViewBuilder.DialogOnClickListener() {

                    @Override
                    public void oneClick() {
                        FriendInterface.processRequest(new ProcessRequestFriendDto().setRequestId(bean.getId())
                                .setAccept(true));
                    }

                    @Override
                    public void twoClick() {
                        FriendInterface.processRequest(new ProcessRequestFriendDto()
                                .setRequestId(bean.getId())
                                .setAccept(false));
                    }
                }).build(false);
    }
}
