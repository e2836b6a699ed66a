/*
 * Splash screen. It first gets protocol consent, which is remembered in preferences, then
 * initialises the application and requests the server config. Config failures only show a toast
 * and leave the screen as it is. A good config stores the SMS-verification flag and attempts an
 * automatic login with cached credentials. Both outcomes reach the handler no sooner than 1500 ms
 * after autoLogin started. Message 0 opens the login screen, and message 1 opens the main screen
 * only for a successful login event. onDestroy unregisters from EventBus and clears the handler.
 */
package com.lormetra.dwdhm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetra.dwdhm.MyApplication;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.eventbus.AutoLoginEvent;
import com.lormetra.dwdhm.bean.eventbus.ConfigEvent;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.WelecomeInterface;
import com.lormetra.dwdhm.ui.dialog.FirstProtocolDialog;
import com.lormetra.dwdhm.util.PublicUtil;
import com.lormetra.dwdhm.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

/**
 * 启动页
 */
public class WelcomeActivity extends AppCompatActivity {

    private Context context;

    /**
     * Set when autoLogin starts; both navigation delays are measured from this time.
     */
    private long mTime = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        context = this;
        initView();
    }

    private void autoLogin() {
        mTime = System.currentTimeMillis();
        String username = CacheUtils.getUserPassword().getUserName();
        String password = CacheUtils.getUserPassword().getPassword();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            // The delay is 1500 ms minus the time elapsed, floored at 0. For example, 200 ms
            // elapsed gives 1300 ms, and 1800 ms elapsed gives -300, sent as 0. On this branch
            // almost no time has passed, so the delay is about 1500 ms.
            long handTime = (System.currentTimeMillis() - mTime);
            long handlerTime = 1500 - handTime;
            // Dropping any pending message 0 keeps a repeated call from navigating twice.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, handlerTime < 0 ? 0 : handlerTime);
        } else {
            // The outcome comes back as an AutoLoginEvent to loginEventBus, which schedules
            // message 1.
            WelecomeInterface.Login(username, password);
        }

    }

    private void initView() {
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tvAppName)).setText(PublicUtil.getAppName());
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        protocol();
    }

    private void protocol() {
        // The flag defaults to false, so the first launch shows the dialog.
        boolean isRead = (boolean) SharePreferenceUtils.get("is_read_protocol", false);
        if (!isRead) {
            new FirstProtocolDialog(context).setListener(new FirstProtocolDialog.ProtocolClickListener() {
                @Override
                public void onConsent() {
                    // Storing consent before initData means later launches skip the dialog.
                    SharePreferenceUtils.put("is_read_protocol", true);
                    initData();
                }

                @Override
                public void onReject() {
                    // Rejecting closes the splash screen, with no initialisation and no config
                    // request.
                    WelcomeActivity.this.finish();
                }
            }).show();
        } else {
            initData();
        }
    }

    private void initData() {
        MyApplication.initData(getApplicationContext());
        WelecomeInterface.getConfig();
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Both branches call newDeviceUser before leaving the splash screen.
                    WelecomeInterface.newDeviceUser();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 1:
                    WelecomeInterface.newDeviceUser();
                    AutoLoginEvent event = (AutoLoginEvent) msg.obj;
                    // A null event, or one that is not successful, goes to the login screen.
                    if (event != null && event.isSuccess()) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    }
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A screen left during the splash delay opens nothing afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void configEventBus(ConfigEvent configEvent) {
        // Types 0 and 1 only show a toast. No navigation is scheduled, so the splash screen stays
        // open.
        if (configEvent.getType() == 0) {
            Toast.makeText(WelcomeActivity.this, "网络未打开，请打开网络重试", Toast.LENGTH_SHORT).show();
        } else if (configEvent.getType() == 1) {
            Toast.makeText(WelcomeActivity.this, "请求配置失败，请重新打开App", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> configMap = configEvent.getMap();
            if (configMap != null && configMap.containsKey("need_sms_verification_code")) {
                // parseBoolean returns true only for "true" in any letter case; any other value,
                // including null, stores false. A missing map or missing key also stores false.
                boolean need = Boolean.parseBoolean(configEvent.getMap().get("need_sms_verification_code"));
                SharePreferenceUtils.put("need_sms_verification_code", need);
            } else {
                SharePreferenceUtils.put("need_sms_verification_code", false);
            }
            autoLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent loginEvent) {
        long handTime = (System.currentTimeMillis() - mTime);
        long handlerTime = 1500 - handTime;
        // Removing any pending message 1 means only the latest login event navigates.
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        // Case 1 of the handler reads the event back from obj to choose between the main and login
        // screens.
        message.obj = loginEvent;
        handler.sendMessageDelayed(message, handlerTime < 0 ? 0 : handlerTime);
    }
}
