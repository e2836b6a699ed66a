/*
 * Checks the settings screen against the backend: the location-sharing switch is read from and
 * written to the server, and each row opens its screen or link. Logging out, whether from settings
 * or from the main screen, must clear the saved account and cached latitude. Deleting the account
 * goes through a password dialog that stays open on wrong input. Asynchronous results are awaited
 * by polling texts, dialogs and toasts; started activities are read in order from the
 * application's shadow.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.ui.activity.AboutActivity;
import com.lormetra.dwdhm.ui.activity.FeedbackActivity;
import com.lormetra.dwdhm.ui.activity.LoginActivity;
import com.lormetra.dwdhm.ui.activity.MainActivity;
import com.lormetra.dwdhm.ui.activity.PayActivity;
import com.lormetra.dwdhm.ui.activity.ProtocolActivity;
import com.lormetra.dwdhm.ui.activity.SettingActivity;
import com.lormetra.dwdhm.ui.activity.ShareActivity;
import com.lormetra.dwdhm.ui.dialog.DialogInputPassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, log out and delete the account. */
public class SettingTest extends AppTest {

    /**
     * Gives the new activity 50 ms of looper time after setup, so work it posted at start runs
     * before the test acts on it.
     */
    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idleFor(50);
        return activity;
    }

    /**
     * Compares switch states by the resource id the drawable was created from, not by its pixels.
     */
    private static int switchImage(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.ivTrackSwitch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sharingSwitchIsReadAndWrittenOnTheServer() {
        loginAs(ME);
        // A friend is added so that turning sharing off can be seen as a push to that friend.
        server.addUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND, "小明");
        SettingActivity activity = open();
        // The switch state comes from the server, so the test waits for the description text
        // before checking the icon.
        await(() -> "（位置可被查看）".equals(text(activity, R.id.tvTrackSwitchDescribe)));
        assertEquals(R.drawable.ic_switch_check, switchImage(activity));
        assertEquals(ME, text(activity, R.id.tvName));

        click(activity, R.id.ivTrackSwitch);
        // Turning sharing off asks for confirmation first; turning it back on below waits for no
        // dialog.
        clickButton(awaitDialog("关闭开放位置后，你的好友将不能查看你的位置信息"), DialogInterface.BUTTON_POSITIVE);
        await(() -> "（位置拒绝查看）".equals(text(activity, R.id.tvTrackSwitchDescribe)));
        assertFalse(server.isSharing(ME));
        assertEquals(R.drawable.ic_switch_default, switchImage(activity));
        assertEquals("SET_SHARING_LOCATION", server.takePushes(FRIEND).get(0).title);

        click(activity, R.id.ivTrackSwitch);
        await(() -> "（位置可被查看）".equals(text(activity, R.id.tvTrackSwitchDescribe)));
        assertTrue(server.isSharing(ME));
    }

    @Test
    public void leavingBeforeTheSharingStateArrivesDropsIt() throws Exception {
        loginAs(ME);
        // Replies are held, so the activity is destroyed before the sharing-state request is
        // answered. Releasing them afterwards checks that the late reply is handled without a
        // crash on the worker.
        server.holdReplies();
        Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy();
        releaseRepliesExpectingNoWorkerCrash("isUserLocationShared");
    }

    @Test
    public void rowsOpenTheirScreens() {
        loginAs(ME);
        SettingActivity activity = open();
        click(activity, R.id.tvCustomerServiceQQ);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800800800",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(activity, R.id.protocolRelative);
        // getIntExtra defaults to 0, so a missing extra fails the comparison instead of passing.
        assertEquals(1, nextStarted(ProtocolActivity.class).getIntExtra("type", 0));
        click(activity, R.id.privacy_policy);
        assertEquals(2, nextStarted(ProtocolActivity.class).getIntExtra("type", 0));
        click(activity, R.id.feedback);
        nextStarted(FeedbackActivity.class);
        click(activity, R.id.aboutRelative);
        nextStarted(AboutActivity.class);
        click(activity, R.id.share);
        nextStarted(ShareActivity.class);
        click(activity, R.id.cvMember);
        nextStarted(PayActivity.class);

        // After the account becomes a member, the same card starts nothing. The earlier
        // nextStarted calls already took the earlier intents, so null here means no new start.
        loginAsMember(ME);
        click(activity, R.id.cvMember);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A logout must open the login screen, empty the saved user name and password, and reset the
     * cached latitude to exactly 0.0 (delta 0).
     */
    private static void assertLoggedOut() {
        nextStarted(LoginActivity.class);
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertEquals("", CacheUtils.getUserPassword().getPassword());
        assertEquals(0.0, new CacheInteracter(RuntimeEnvironment.getApplication()).getLatitude(), 0);
    }

    @Test
    public void logoutFromSettingsAndFromMainClearsTheAccount() {
        loginAs(ME);
        // The latitude is set to 22.5 first, so the later 0.0 check proves the logout cleared it.
        new CacheInteracter(RuntimeEnvironment.getApplication()).setLatitude(22.5);
        SettingActivity activity = open();
        click(activity, R.id.tvLogout);
        clickButton(awaitDialog("确定退出登录？"), DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut();
        assertTrue(activity.isFinishing());

        loginAs(ME);
        bindLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A bare View given the logout id is passed straight to MainActivity.onClick, so its
        // id-based handling is tested without finding the row on screen.
        View logout = new View(main);
        logout.setId(R.id.tvLogout);
        main.onClick(logout);
        clickButton(awaitDialog("确定退出登录？"), DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut();
    }

    @Test
    public void deleteAccountAsksThePasswordAndKeepsTheDialogWhenWrong() {
        loginAs(ME);
        SettingActivity activity = open();
        click(activity, R.id.deleteAccount);
        clickButton(awaitDialog("注销账号后，账号所有信息将被删除，且不能恢复，请您谨慎操作！"), DialogInterface.BUTTON_POSITIVE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogInputPassword);
        EditText password = dialog.findViewById(R.id.etName);

        // An empty password is refused with an immediate toast and no wait. A wrong one needs the
        // server, so its toast is awaited, and the dialog and the account both remain.
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertEquals("密码不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        password.setText("wrong1");
        dialog.findViewById(R.id.tvConfirm).performClick();
        awaitToast("密码错误");
        assertTrue(dialog.isShowing());
        assertTrue(server.hasUser(ME));

        password.setText(PASSWORD);
        dialog.findViewById(R.id.tvConfirm).performClick();
        // Only the right password closes the dialog, removes the user on the server and logs out
        // locally.
        await(() -> !dialog.isShowing());
        assertFalse(server.hasUser(ME));
        assertLoggedOut();
    }
}
