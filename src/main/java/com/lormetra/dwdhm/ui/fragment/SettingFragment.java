/*
 * A settings screen fragment that shows and toggles whether the user's location may be viewed, and
 * sends taps to the agreement, privacy, feedback, about, share, payment, logout and
 * account-deletion screens. Each network request runs on its own new Thread. The result is handed
 * to runOnUiThread and then to a handle method, which hides the progress indicator and updates the
 * UI or shows a toast. The sharing state in isSwitch is fetched when the view is created and again
 * after a successful payment, and it is flipped when a set request succeeds. Logout and successful
 * account deletion both end in the same cache-clearing logout routine.
 */
package com.lormetra.dwdhm.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.lormetra.dwdhm.MyApplication;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.common.CommonApiService;
import com.lormetra.dwdhm.net.net.common.dto.DeleteUserBySelfDto;
import com.lormetra.dwdhm.net.net.common.dto.IsUserLocationSharedDto;
import com.lormetra.dwdhm.net.net.common.dto.SetSharingLocationDto;
import com.lormetra.dwdhm.ui.activity.AboutActivity;
import com.lormetra.dwdhm.ui.activity.FeedbackActivity;
import com.lormetra.dwdhm.ui.activity.LoginActivity;
import com.lormetra.dwdhm.ui.activity.PayActivity;
import com.lormetra.dwdhm.ui.activity.ProtocolActivity;
import com.lormetra.dwdhm.ui.activity.ShareActivity;
import com.lormetra.dwdhm.ui.dialog.DialogInputPassword;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.PublicUtil;
import com.lormetra.dwdhm.util.SharePreferenceUtils;
import com.lormetra.dwdhm.util.T;

import java.util.Objects;

@SuppressLint("NonConstantResourceId")
public class SettingFragment extends BaseFragment {

    private ImageView ivTrackSwitch;
    private TextView tvTrackSwitchDescribe;
    private TextView tvQQ;
    private RelativeLayout protocolRelative, aboutRelative;
    private ImageView iv_click;
    private View tvMember, tvLogout, cvMember;

    /**
     * Local copy of the server's sharing state, and the only input to setSwitch. It is false until
     * the first fetch succeeds, so a tap before then asks the server to turn sharing on.
     */
    private boolean isSwitch; // 是否开放位置

    /**
     * Request code for PayActivity, matched in onActivityResult to tell a payment result apart
     * from other results.
     */
    public static final int REQUEST_PAY = 2002;

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Only views registered in initView with this
        // fragment as listener reach this switch; any other id falls through and nothing happens.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivTrackSwitch: {
                // The value sent is always the opposite of isSwitch. isSwitch itself changes only
                // in handleSetShareResult after the server accepts the change, so a failed request
                // leaves the switch as it was.
                if (isSwitch) {
                    // 关闭开放位置
                    new DialogTextViewBuilder.Builder(context,
                            "关闭开放位置",
                            "关闭开放位置后，你的好友将不能查看你的位置信息",
                            "是")
                            .twoButton("否")
                            .listener(new DialogTextViewBuilder.ListenerRealize() {
                                @Override
                                public void oneClick() {
                                    // Turning sharing off needs confirmation; turning it on is
                                    // sent at once.
                                    requestSetShareApi(false);
                                }
                            }).build(true);
                } else {
                    requestSetShareApi(true);
                }
                break;
            }
            // The chat target is read from app metadata under the key KEFU_QQ, not from the text
            // shown in tvQQ.
            case R.id.tvCustomerServiceQQ: {
                // 客服qq
                PublicUtil.openQQChat(context, PublicUtil.metadata("KEFU_QQ"));
                break;
            }
            // The integer passed to ProtocolActivity picks the document: 1 here for the user
            // agreement, 2 below for the privacy policy.
            case R.id.protocolRelative: {
                // 加载用户协议
                ProtocolActivity.startIntent(context, 1);
                break;
            }
            case R.id.privacy_policy: {
                // 加载隐私政策
                ProtocolActivity.startIntent(context, 2);
                break;
            }
            case R.id.feedback: {
                // 意见反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            }
            case R.id.aboutRelative: {
                // 关于应用
                startActivity(new Intent(context, AboutActivity.class));
                break;
            }
            case R.id.ivClear: {
                getActivity().onBackPressed();
                break;
            }
            // Deletion takes two steps. First comes a warning dialog; its first button opens a
            // password dialog, which passes the entered password and itself to requestApi. The
            // password dialog is dismissed only after the server confirms the deletion.
            case R.id.deleteAccount: {
                // 注销账号
                new DialogTextViewBuilder.Builder(
                        context,
                        "注销账号提示",
                        "注销账号后，账号所有信息将被删除，且不能恢复，请您谨慎操作！",
                        "注销")
                        .twoButton("取消")
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                super.oneClick();
                                new DialogInputPassword(context)
                                        .setListener((password, dialog) -> requestApi(password, dialog))
                                        .show();
                            }
                        }).build(false);
                break;
            }
            case R.id.share: {
                startActivity(new Intent(context, ShareActivity.class));
                break;
            }
            case R.id.tvLogout: {
                logoutDialog();
                break;
            }
            // Only non-VIP users are sent to PayActivity, and its result returns through
            // onActivityResult with REQUEST_PAY. For a VIP user the tap does nothing.
            case R.id.cvMember: {
                if (!AppValidationMgr.isVIP()) {
                    // 非会员
                    startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY);
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment framework adds the
        // returned view to the container itself.
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(root);
        // initData runs after initView because the fetch result is written through setSwitch into
        // ivTrackSwitch and tvTrackSwitchDescribe, which must already be bound.
        initData();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the payment screen reloads the sharing state. A cancelled
        // payment or any other request code leaves the screen unchanged.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    @SuppressLint("SetTextI18n")
    public void initView(View root) {
        ivTrackSwitch = root.findViewById(R.id.ivTrackSwitch);
        tvTrackSwitchDescribe = root.findViewById(R.id.tvTrackSwitchDescribe);
        protocolRelative = root.findViewById(R.id.protocolRelative);
        aboutRelative = root.findViewById(R.id.aboutRelative);
        tvMember = root.findViewById(R.id.tvMember);
        tvLogout = root.findViewById(R.id.tvLogout);
        cvMember = root.findViewById(R.id.cvMember);
        iv_click = root.findViewById(R.id.iv_click);
        tvQQ = root.findViewById(R.id.tvCustomerServiceQQ);
        // 添加下划线
        tvQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ivTrackSwitch.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        cvMember.setOnClickListener(this);
        protocolRelative.setOnClickListener(this);
        root.findViewById(R.id.ivClear).setOnClickListener(this);
        root.findViewById(R.id.privacy_policy).setOnClickListener(this);
        root.findViewById(R.id.feedback).setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        root.findViewById(R.id.deleteAccount).setOnClickListener(this);
        root.findViewById(R.id.share).setOnClickListener(this);
        TextView tvName = root.findViewById(R.id.tvName);
        // The displayed name comes from the cached user credentials, not from a network call.
        tvName.setText(CacheUtils.getUserPassword().getUserName());
    }

    private void initData() {
        /* 定位开放状态 */
        requestGetShareApi();
    }

    /**
     * 设置开放状态
     */
    private void setSwitch() {
        // Callers must assign isSwitch before calling this. Both images and both description texts
        // depend only on that field.
        ivTrackSwitch.setImageResource(
                isSwitch ? R.drawable.ic_switch_check :
                        R.drawable.ic_switch_default);
        tvTrackSwitchDescribe.setText(
                isSwitch ? "（位置可被查看）" : "（位置拒绝查看）");
    }

    /**
     * 退出登陆
     */
    private void logout() {
        // Runs in this order: disable the custom map style, call MyApplication.exitApp, blank the
        // cached credentials, zero the cached coordinates, drop the save_time preference, then
        // open LoginActivity.
        MapView.setMapCustomEnable(false);
        MyApplication.exitApp();
        CacheUtils.setUserNamePassword("", "");// 清除账号密码缓存
        // 清除经纬度缓存
        CacheInteracter cacheInteracter = new CacheInteracter(context);
        cacheInteracter.setLatitude(0);
        cacheInteracter.setLongitude(0);

        SharePreferenceUtils.remove("save_time");

        // 界面跳转
        startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * 退出登录
     */
    private void logoutDialog() {
        new DialogTextViewBuilder.Builder(context,
                "退出",
                "确定退出登录？",
                "退出")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        logout();
                    }

                    @Override
                    public void twoClick() {

                    }
                }).build(true);
    }

    /**
     * 处理注销
     */
    private void handleDeleteAccountResult(ApiResponse response,
                                           DialogInputPassword dialog) {
        // This default text is shown for a null response, and also for a failure whose message is
        // the empty string. For example, a failure carrying "" shows the default text, while a
        // failure carrying a server message shows that message.
        String msg = "请求失败，请重试";
        if (response == null) {
            T.show(context, msg, Toast.LENGTH_SHORT);
        } else if (!response.success()) {
            String message = response.getMessage();
            msg = message.equals("") ? msg : message;
            T.show(context, msg, Toast.LENGTH_SHORT);
        } else {
            // Dismissal happens only on success; on any failure the password dialog stays open so
            // the user can try again.
            dialog.dismiss();
            logout();
        }
    }

    /**
     * 注销账号
     */
    private void deleteAccount(String password,
                               DialogInputPassword dialog) {
        // Runs on the worker thread started by requestApi. The service call returns the response
        // directly, so it blocks that thread until the reply arrives. The toast and dialog work is
        // then posted to the UI thread.
        final ApiResponse response = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .deleteUserBySelf(new DeleteUserBySelfDto(password));
        runOnUiThread(
                () -> handleDeleteAccountResult(response, dialog)
        );
    }

    /**
     * 处理获取定位开放状态
     *
     * @param response 返回对象
     */
    private void handleLocationSharedResult(DataResponse<Boolean> response) {
        // Balances the showProgress call in requestGetShareApi on every outcome: null, failure or
        // success.
        hideProgress();
        if (null == response) {
            // 为null
            T.show(context, "请求失败，请重试");
        } else if (!response.success()) {
            T.show(context, response.getMessage());
        } else {
            // On success, the server's value replaces the local state outright instead of toggling
            // it.
            isSwitch = response.getData();
            setSwitch();
        }
    }

    /**
     * 处理设置定位开放状态
     *
     * @param response 返回对象
     */
    private void handleSetShareResult(ApiResponse response) {
        hideProgress();
        if (null == response) {
            // 为null
            T.show(context, "请求失败，请重试");
        } else if (!response.success()) {
            T.show(context, response.getMessage());
        } else {
            // Toggling gives the requested value because requestSetShareApi is always called with
            // the opposite of isSwitch.
            isSwitch = !isSwitch; // 取反
            setSwitch();
        }
    }

    /**
     * 获取定位开放状态
     */
    private void fetchLocationShared() {
        // The user name comes from the cached login data. Objects.requireNonNull throws on this
        // worker thread when no login data is cached, and in that case no handler runs.
        DataResponse<Boolean> response = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .isUserLocationShared(
                        new IsUserLocationSharedDto(
                                Objects.requireNonNull(CacheUtils.getLoginData()).getUserName()));

        runOnUiThread(() -> handleLocationSharedResult(response));
    }

    /**
     * 设置定位开放状态
     *
     * @param shared 新状态
     */
    private void sendLocationShare(boolean shared) {
        ApiResponse response = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .setShareMyLocation(new SetSharingLocationDto(shared));
        // The response, which may be null, is passed unchanged to handleSetShareResult, which
        // tells null, failure and success apart.
        runOnUiThread(() -> handleSetShareResult(response));
    }

    private void requestApi(String password, DialogInputPassword dialog) {
        // Unlike the two share requests, this one shows no progress indicator; the open password
        // dialog is the only feedback while it runs.
        new Thread(() -> deleteAccount(password, dialog)).start();
    }

    /**
     * 获取定位开放状态
     */
    private void requestGetShareApi() {
        // The indicator is shown before the thread starts, and handleLocationSharedResult hides it
        // once the result is posted back.
        showProgress();
        new Thread(this::fetchLocationShared).start();
    }

    /**
     * 设置定位开放状态
     *
     * @param shared 新状态
     */
    private void requestSetShareApi(boolean shared) {
        showProgress();
        // Every call starts a new thread, and nothing here prevents a second request while one is
        // still pending.
        new Thread(() -> sendLocationShare(shared)).start();
    }
}
