/*
 * Drives the select, login, register and SMS register screens through Robolectric by typing into
 * fields and clicking views. The tests check toasts, started activities, cached login data and the
 * backend's user list. Field-rule cases read the toast right after the click. Cases that need a
 * server answer wait with await or awaitToast, because replies arrive off the main thread.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.ui.activity.LoginActivity;
import com.lormetra.dwdhm.ui.activity.MainActivity;
import com.lormetra.dwdhm.ui.activity.RegisterActivity;
import com.lormetra.dwdhm.ui.activity.RegisterSmsActivity;
import com.lormetra.dwdhm.ui.activity.SelectActivity;
import com.lormetra.dwdhm.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Entry chooser, log in, register, register with an SMS code. */
public class AccountTest extends AppTest {

    private static void type(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Fills the account, password and confirm fields in one step for both register screens.
     */
    private static void fill(android.app.Activity activity, String user, String password, String confirm) {
        type(activity, R.id.account_edt, user);
        type(activity, R.id.pwd_edt, password);
        type(activity, R.id.con_edt, confirm);
    }

    /**
     * Reads the latest toast at once, so it suits checks that need no network reply.
     */
    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void selectShowsNameAndVersionAndOpensLoginOrRegister() {
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
        assertEquals("好友定位", text(activity, R.id.tvName));
        assertEquals("V1.0.0", text(activity, R.id.tvVersionName));
        // Each nextStarted call consumes one started intent, so the login start is checked before
        // the register button is clicked.
        click(activity, R.id.tvLogin);
        nextStarted(LoginActivity.class);
        click(activity, R.id.tvRegister);
        nextStarted(RegisterActivity.class);
    }

    @Test
    public void loginRulesShowTheirMessagesInOrder() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row breaks one rule while passing the rules before it, so the toast proves the
        // check order; for example "13800" has only 5 digits and "abcdefgh123456789" has 17
        // characters.
        String[][] cases = {
                {"", "abc123", "用户名不能为空"},
                {ME, "", "密码不能为空"},
                {"13800", "abc123", "用户名不能少于6位"},
                {ME, "abc12", "密码不能少于6位"},
                {ME, "abcdefgh123456789", "密码不能多于16位"},
                {"23800000001", "abc123", "用户名只能输入手机号码"},
                {ME, "abc12#", "密码只能输入字母和数字"},
        };
        // The same activity is reused, and each row overwrites both fields before the click.
        for (String[] c : cases) {
            type(activity, R.id.account_edt, c[0]);
            type(activity, R.id.pwd_edt, c[1]);
            click(activity, R.id.tvLogin);
            assertEquals(c[2], lastToast());
        }
    }

    @Test
    public void goodLoginSavesAccountAndOpensMain() {
        server.addUser(ME, PASSWORD);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account is typed with surrounding spaces, and the asserts below require the saved
        // user name without them.
        type(activity, R.id.account_edt, " " + ME + " ");
        type(activity, R.id.pwd_edt, PASSWORD);
        click(activity, R.id.tvLogin);
        // The login reply comes from another thread, so the test waits until the screen finishes
        // before it checks the started activity.
        await(activity::isFinishing);
        nextStarted(MainActivity.class);
        assertEquals(ME, CacheUtils.getUserPassword().getUserName());
        assertEquals(PASSWORD, CacheUtils.getUserPassword().getPassword());
        assertEquals(ME, CacheUtils.getLoginData().getUserName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndClearsPassword() {
        server.addUser(ME, PASSWORD);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.account_edt, ME);
        type(activity, R.id.pwd_edt, "wrong123");
        click(activity, R.id.tvLogin);
        // The message comes from the server reply, so the test waits for it; afterwards the
        // password field is empty, the screen stays open and no login data is cached.
        awaitToast("用户名或密码错误");
        assertEquals("", text(activity, R.id.pwd_edt));
        assertFalse(activity.isFinishing());
        assertEquals(null, CacheUtils.getLoginData());
    }

    @Test
    public void registerLinkFollowsTheSmsFlag() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the need_sms_verification_code flag, the link opens the plain register screen;
        // setting the flag to true switches the same link to the SMS screen.
        click(activity, R.id.tvToRegister);
        nextStarted(RegisterActivity.class);
        SharePreferenceUtils.put("need_sms_verification_code", true);
        click(activity, R.id.tvToRegister);
        nextStarted(RegisterSmsActivity.class);
    }

    @Test
    public void registerRulesInOrderThenAgreement() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Rows fail one rule each, in order; the last row passes every field check and is stopped
        // only by the unchecked agreement box.
        String[][] cases = {
                {"", "abc123", "abc123", "用户名不能为空"},
                {ME, "abc123", "", "确认密码不能为空"},
                {ME, "abc123", "abc12", "确认密码不能少于6位"},
                {"12345678901", "abc123", "abc123", "用户名只能输入手机号码"},
                {ME, "abc123", "abc12!", "确认密码只能输入字母和数字"},
                {ME, "abc123", "abc124", "两次输入的密码不一致"},
                {ME, "abc123", "abc123", "请勾选同意《用户协议》与《隐私政策》"},
        };
        for (String[] c : cases) {
            fill(activity, c[0], c[1], c[2]);
            click(activity, R.id.tvRegister);
            assertEquals(c[3], lastToast());
        }
        // None of the rejected rows may have created the account on the server.
        assertFalse(server.hasUser(ME));
    }

    @Test
    public void registerCreatesTheAccountOnceOnly() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, ME, PASSWORD, PASSWORD);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        click(activity, R.id.tvRegister);
        awaitToast("注册成功!");
        assertTrue(activity.isFinishing());
        assertTrue(server.hasUser(ME));

        // A second screen that registers the same number must get the server's already-registered
        // message and stay open.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(again, ME, PASSWORD, PASSWORD);
        ((CheckBox) again.findViewById(R.id.checkbox)).setChecked(true);
        click(again, R.id.tvRegister);
        awaitToast("该手机号已注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void smsRegisterSendsCodeCountsDownAndChecksTheCode() {
        RegisterSmsActivity activity = Robolectric.buildActivity(RegisterSmsActivity.class).setup().get();
        // A seven-digit number is rejected before any code is sent.
        type(activity, R.id.account_edt, "1380000");
        click(activity, R.id.tvGetSmsCode);
        assertEquals("请输入正确的手机号码", lastToast());

        type(activity, R.id.account_edt, ME);
        click(activity, R.id.tvGetSmsCode);
        awaitToast("验证码已发送");
        // Reads the code the backend generated for this number, which must have six digits.
        String code = server.smsCodeOf(ME);
        assertEquals(6, code.length());
        // After one simulated second the button shows a countdown and ignores clicks; 90 more
        // seconds bring back the retry label.
        idleFor(1000);
        assertTrue(text(activity, R.id.tvGetSmsCode).endsWith("秒"));
        assertFalse(activity.findViewById(R.id.tvGetSmsCode).isClickable());
        idleFor(90000);
        assertEquals("重新获取", text(activity, R.id.tvGetSmsCode));

        fill(activity, ME, PASSWORD, PASSWORD);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        click(activity, R.id.tvRegister);
        // With every other field valid and the box checked, the empty code is the first failure.
        assertEquals("验证码不能为空", lastToast());
        // Picks a six-digit code certain to be wrong: "000000", unless that is the real code, in
        // which case "111111".
        type(activity, R.id.etSmsCode, code.equals("000000") ? "111111" : "000000");
        click(activity, R.id.tvRegister);
        awaitToast("验证码错误");
        assertFalse(server.hasUser(ME));
        type(activity, R.id.etSmsCode, code);
        click(activity, R.id.tvRegister);
        awaitToast("注册成功!");
        assertTrue(server.hasUser(ME));
    }
}
