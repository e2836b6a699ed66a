/*
 * Login screen that fills its fields from cached credentials and logs in automatically when both
 * are present. Manual and automatic logins both go through onLogin, which re-reads and validates
 * the fields before LoginInterface sends them. The reply arrives on the main thread as a
 * LoginResponseBean event: result code "0" opens MainActivity and closes this screen, and any
 * other code shows the server message. The register link opens SMS or plain registration depending
 * on a stored preference flag.
 */
package com.lormetra.dwdhm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.net.LoginResponseBean;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.LoginInterface;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.NetUtil;
import com.lormetra.dwdhm.util.SharePreferenceUtils;
import com.lormetra.dwdhm.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Login
 */

public class LoginActivity extends BaseActivity {

    /******
     * View
     */
    private EditText username_edt;
    private EditText password_edt;
    /******
     * Data
     */
    private String username;
    /**
     * Last trimmed credentials; onLogin overwrites both from the fields before sending.
     */
    private String password;


    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Must be registered before initData, because auto-login can send a request whose reply
        // arrives as an event.
        EventBus.getDefault().register(this);
        setTitle("登录");
        initViews();
        // initViews must run first, because initData writes into the edit fields.
        initData();
    }

    private void initViews() {
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvToRegister).setOnClickListener(this);
    }

    private void initData() {
        //读取缓存的账号密码，都不为空则自动登录
        username = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        username_edt.setText(username);
        password_edt.setText(password);
        // The auto-login still passes every check in onLogin, since that method re-reads the
        // fields just filled in.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            onLogin();
        }
    }


    /*****************
     * listener
     */

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvLogin:
                onLogin();
                break;
            case R.id.tvToRegister:
                // An unset flag counts as false, which leads to RegisterActivity.
                boolean needVerification = (boolean) SharePreferenceUtils.get("need_sms_verification_code", false);
                if (needVerification) {
                    startActivity(new Intent(this, RegisterSmsActivity.class));
                } else {
                    startActivity(new Intent(this, RegisterActivity.class));
                }
                break;
        }
    }

    /*****************
     * method
     */


    private void login() {
        // The progress indicator is hidden in loginEventBus.
        showProgress();
        LoginInterface.Login(username, password);
    }

    private void onLogin() {
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(this, "请链接网络");
            return;
        }
        // Values are trimmed, so surrounding spaces neither count toward length nor get sent.
        username = username_edt.getText().toString().trim();
        password = password_edt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showShort(this, getString(R.string.username_not_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            T.showShort(this, getString(R.string.password_not_null));
            return;
        }
        // Checks run in order and the first failure shows its message and stops. For example, a
        // 5-character password fails here, while one of 16 characters passes the next check and
        // one of 17 does not.
        if (username.length() < 6) {
            T.showShort(this, getString(R.string.username_length_not_short_six));
            return;
        }
        if (password.length() < 6) {
            T.showShort(this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            T.showShort(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        // The username must also pass AppValidationMgr.isPhone.
        if (!AppValidationMgr.isPhone(username)) {
            T.showShort(this, getString(R.string.username_only_input_phone_number));
            return;
        }
        if (AppValidationMgr.hasSpecialCharacter(password)) {
            T.showShort(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        login();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so a late login reply does not reach a destroyed screen.
        EventBus.getDefault().unregister(this);

    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean loginBean) {
        // Success requires a non-null head with result code "0". A null head shows nothing and
        // only hides the progress indicator.
        if (loginBean.getHead() != null && "0".equals(loginBean.getHead().getResultCode())) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (loginBean.getHead() != null) {
            T.showShort(this, loginBean.getHead().getResultMsg());
            // The password field is cleared only when the message matches this exact text.
            if ("用户名或密码错误".equals(loginBean.getHead().getResultMsg())) {
                password_edt.setText(null);
            }
        }
        hideProgress();
    }
}
