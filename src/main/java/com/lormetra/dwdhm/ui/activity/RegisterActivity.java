/*
 * Collects a phone number and a password typed twice, checks them locally, and sends them to
 * RegisterInterface.loadRegister. The server's answer returns over EventBus as a
 * RegisterResponseBean to registerEventBus, which closes the screen on success. The agreement
 * checkbox text holds two tappable links that open ProtocolActivity. register fills the username
 * and password fields before loadRegister reads them.
 */
package com.lormetra.dwdhm.ui.activity;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.net.RegisterResponseBean;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.RegisterInterface;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.NetUtil;
import com.lormetra.dwdhm.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity {

    private EditText username_edt, //用户名编辑框
            password_edt,  //密码编辑框
            confirm_edt;   //再次输入密码编辑框
    private String username, //用户名
            password, //密码
            confirmPwd;  //再次输入的新密码

    private CheckBox checkbox;//同意《用户协议》和《隐私政策》

    private void initViews() {
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        confirm_edt = findViewById(R.id.con_edt);
        checkbox = findViewById(R.id.checkbox);

        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvToLogin).setOnClickListener(this);

        SpannableStringBuilder span = new SpannableStringBuilder();
        String value = "同意《用户协议》和《隐私政策》";
        span.append(value);
        ClickableSpan userProtocol = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.startIntent(RegisterActivity.this.context, 1);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.startIntent(RegisterActivity.this.context, 2);
            }
        };
        // Span ranges are end-exclusive offsets into the 15-character text. Offsets 2 to 8 cover
        // the first bracketed title, and 9 to the end cover the second, skipping the joining
        // character at 8.
        span.setSpan(userProtocol,2,8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(privacyPolicy,9,span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkbox.setText(span);

        // The color spans are added after the first setText, so the text is set again to show
        // them. LinkMovementMethod is what makes the clickable spans respond to taps.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1975FE")),2,8,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#1975FE")),9,span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        checkbox.setMovementMethod(LinkMovementMethod.getInstance());
        checkbox.setText(span);
    }

    private void loadRegister() {
        RegisterInterface.loadRegister(username, password);
    }

    private void register() {
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(RegisterActivity.this, "请连接网络");
            return;
        }
        // Kept in fields because loadRegister reads username and password from them.
        username = username_edt.getText().toString().trim();  //获取账户文本框账号
        password = password_edt.getText().toString().trim();     //获取登录密码文本框密码
        confirmPwd = confirm_edt.getText().toString().trim();
        // The checks run in order and only the first failure is shown. Both entries must be
        // non-empty, 6 to 16 characters long and free of special characters. The user name must be
        // a phone number, and the two passwords must match. For example, a 5-character password
        // stops at the length check, even if the two entries differ.
        if (TextUtils.isEmpty(username)) {
            //判断用户名是否为空
            T.showShort(RegisterActivity.this, getString(R.string.username_not_null));
        } else if (TextUtils.isEmpty(password)) {
            //判断密码是否为空
            T.showShort(RegisterActivity.this, getString(R.string.password_not_null));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            //确认密码是否为空
            T.showShort(RegisterActivity.this, getString(R.string.confirm_password_not_null));
        } else if (password.length() < 6) {
            //判断密码不能少于6位
            T.showShort(RegisterActivity.this, getString(R.string.password_length_not_short_six));
        } else if (password.length() > 16) {
            //判断密码不能多于16位
            T.showShort(RegisterActivity.this, getString(R.string.confirm_password_length_not_long_32));
        } else if (confirmPwd.length() < 6) {
            //判断确认密码不能少于6位
            T.showShort(RegisterActivity.this, getString(R.string.confirm_password_length_not_short_six));
        } else if (confirmPwd.length() > 16) {
            //判断确认密码不能多于16位
            T.showShort(RegisterActivity.this, getString(R.string.confirm_password_length_not_long_32));
        } else if (!AppValidationMgr.isPhone(username)) {
            //判断用户名是否是手机号
            T.showShort(RegisterActivity.this, getString(R.string.username_only_input_phone_number));
        } else if (AppValidationMgr.hasSpecialCharacter(password)) {
            //检查密码是否包含特殊字符串
            T.showShort(RegisterActivity.this, getString(R.string.password_only_input_char_and_number));
        } else if (AppValidationMgr.hasSpecialCharacter(confirmPwd)) {
            //检查确认密码是否包含特殊字符串
            T.showShort(RegisterActivity.this, getString(R.string.confirm_password_only_input_char_and_number));
        } else if (!confirmPwd.equals(password)) {
            // Equality is tested only after each entry has passed its own checks, so this message
            // appears only for two individually valid passwords.
            T.showShort(RegisterActivity.this, getString(R.string.password_compare_fail));
        }
        else if (!checkbox.isChecked()) {
            // The agreement box is checked last, after all field errors have been reported.
            T.showShort(this, "请勾选同意《用户协议》与《隐私政策》");
        } else {
            loadRegister();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // Registers before any request can be sent, so the reply reaches registerEventBus;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setTitle("注册");
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegister: //点击注册
                register();
                break;
            case R.id.tvToLogin://返回登录
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 注册信息回调
     *
     * @param dto
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean dto) {
        // Calling equals on the literal keeps a null result code from throwing. Any code other
        // than "0" shows the server's message and keeps the screen open for another try.
        if ("0".equals(dto.getHead().getResultCode())) {
            T.showShort(RegisterActivity.this, "注册成功!");
            finish();
        } else {
            T.showShort(RegisterActivity.this, dto.getHead().getResultMsg());
        }
    }

}
