/*
 * Registers a new account using a phone number, password, confirmation and SMS code. Requesting a
 * code sends the phone number through RegisterInterface. The server's replies do not come back
 * from these calls; they arrive as EventBus events on the main thread. A successful
 * SendSmsCodeEvent starts a 90-second countdown that keeps the get-code button disabled.
 * Registration is submitted only after every local check passes, and a success reply closes the
 * screen. The EventBus registration made in initView is undone in onDestroy, which also cancels
 * the countdown.
 */
package com.lormetra.dwdhm.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.eventbus.SendSmsCodeEvent;
import com.lormetra.dwdhm.net.RegisterResponseBean;
import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.RegisterInterface;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.NetUtil;
import com.lormetra.dwdhm.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 注册(短信验证)
 */
public class RegisterSmsActivity extends BaseActivity {

    private EditText username_edt, password_edt, confirm_edt;                       //用户名,密码,确认密码

    /**
     * These hold the trimmed input from the last register() call, and loadRegister sends them.
     * They are only meaningful after register() has passed all of its checks.
     */
    private String username, password, confirmPwd,smsCode;

    /**
     * Created once in initViews and started only by a successful send-code event. onDestroy
     * cancels it and sets it to null so no tick can touch the views afterwards.
     */
    private SmsCountDownTimer mCountDownTimer;

    private CheckBox checkbox;
    private EditText etSmsCode;

    private TextView tvGetSmsCode;

    @Override
    protected void initView() {
        // Without this registration neither @Subscribe handler below receives its event, so
        // registration and code sending would look silent.
        EventBus.getDefault().register(this);
        setTitle("注册");
        initViews();
    }


    private void initViews() {
        // 90 * 1000 = 90000 ms in total, ticking every 1000 ms. onTick shows whole seconds by
        // integer division, for example 45300 ms shows 45秒.
        mCountDownTimer = new SmsCountDownTimer(90 * 1000, 1000);
        checkbox = findViewById(R.id.checkbox);
        etSmsCode =  findViewById(R.id.etSmsCode);
        tvGetSmsCode =  findViewById(R.id.tvGetSmsCode);
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        confirm_edt = findViewById(R.id.con_edt);

        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvToLogin).setOnClickListener(this);
        tvGetSmsCode.setOnClickListener(this);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String value = "同意《用户协议》和《隐私政策》";
        builder.append(value);
        //用户协议
        ClickableSpan userProtocol = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ProtocolActivity.startIntent(context, 1);
            }
        };
        //隐私政策
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ProtocolActivity.startIntent(context, 2);
            }
        };
        // The offsets index into value: 同 and 意 are 0 and 1, 《用户协议》 spans 2 to 7, so end 8 is
        // exclusive; 和 is 8, and 《隐私政策》 spans 9 to 14, ending at length 15. Any change to the text
        // must move these offsets.
        builder.setSpan(userProtocol, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicy, 9, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkbox.setText(builder);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1975FE")), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1975FE")), 9, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps never reach ClickableSpan.onClick and only toggle the
        // checkbox.
        checkbox.setMovementMethod(LinkMovementMethod.getInstance());
        // This second setText shows the text with the colour spans, which were added after the
        // first setText.
        checkbox.setText(builder);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_register_sms;
    }


    @SuppressLint({"NewApi", "SetTextI18n"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvToLogin:
                finish();
                break;
            case R.id.tvRegister:
                register();
                break;
            case R.id.tvGetSmsCode:
                // Unlike register(), this path does not trim the number before isPhone checks it.
                String phone=username_edt.getText().toString();
                if (!AppValidationMgr.isPhone(phone)){
                    T.show(context,"请输入正确的手机号码",Toast.LENGTH_SHORT);
                }else {
                    // The result comes back later as a SendSmsCodeEvent handled in
                    // sendSmsEventBus, not from this call.
                    RegisterInterface.sendSms(phone);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册提交
     */
    private void register() {
        // Each check stops at its first failure with a toast. The order is: network, empty fields,
        // lengths of 6 to 16 inclusive, phone format, special characters, match, then consent. For
        // example, the five-character password "abc12" stops at the length check.
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(this, "请连接网络");
            return;
        }
        username = username_edt.getText().toString().trim();
        password = password_edt.getText().toString().trim();
        confirmPwd = confirm_edt.getText().toString().trim();
        smsCode=etSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showShort(this, getString(R.string.username_not_null));
            return;
        }
        if (TextUtils.isEmpty(smsCode)){
            T.showShort(this, getString(R.string.sms_not_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            T.showShort(this, getString(R.string.password_not_null));
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            T.showShort(this, getString(R.string.confirm_password_not_null));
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
        if (confirmPwd.length() < 6) {
            T.showShort(this, getString(R.string.confirm_password_length_not_short_six));
            return;
        }
        if (confirmPwd.length() > 16) {
            T.showShort(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }

        if (!AppValidationMgr.isPhone(username)) {
            T.showShort(this, getString(R.string.username_only_input_phone_number));
            return;
        }
        if (AppValidationMgr.hasSpecialCharacter(password)) {
            T.showShort(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        if (AppValidationMgr.hasSpecialCharacter(confirmPwd)) {
            T.showShort(this, getString(R.string.confirm_password_only_input_char_and_number));
            return;
        }

        // This comparison only runs after both strings have passed the same length and character
        // checks on their own.
        if (!confirmPwd.equals(password)) {
            T.showShort(this, getString(R.string.password_compare_fail));
            return;
        }
        if (!checkbox.isChecked()){
            T.showShort(this, "请勾选同意《用户协议》与《隐私政策》");
            return;
        }
        // The values checked above are read back from the fields by loadRegister.
        loadRegister();
    }

    /**
     * 注册接口
     */
    private void loadRegister() {
        // The response arrives as a RegisterResponseBean in registerEventBus.
        RegisterInterface.loadSmsCodeRegister(username, password,smsCode);
    }

    /**
     * 内部类 发送短信验证码倒计时
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Once the 90 seconds have run out, the button can be tapped again to request a new code.
         */
        @Override
        public void onFinish() {
            tvGetSmsCode.setText("重新获取");
            tvGetSmsCode.setClickable(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Setting this on every tick keeps the button disabled for the whole countdown, so no
            // second send can start while it runs.
            tvGetSmsCode.setClickable(false);
            tvGetSmsCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise keep updating tvGetSmsCode after the
        // activity is gone.
        if (mCountDownTimer!=null){
            mCountDownTimer.cancel();
            mCountDownTimer=null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 注册
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean responseBean) {
        // A result code of "0" means success and closes the screen. Written this way, a null
        // result code simply falls into the error branch. Any other code shows the server's
        // message and keeps the form.
        if ("0".equals(responseBean.getHead().getResultCode())) {
            T.showShort(this, "注册成功!");
            finish();
        } else {
            T.showShort(this, responseBean.getHead().getResultMsg());
        }
    }

    /**
     * 发送短信验证码
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSmsEventBus(SendSmsCodeEvent event) {
        // Only a successful send starts the countdown. A failure shows the server message and
        // leaves the button clickable for another try.
        if (event != null){
            ApiResponse r = event.getApiResponse();
            if (r.success()){
                T.show(context, "验证码已发送", Toast.LENGTH_SHORT);
                mCountDownTimer.start();
            }else{
                T.show(context,r.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }
}
