/*
 * Robolectric tests of push handling, run against the in-process backend. Calls go through the
 * app's own API client, with as() switching to another user for a single call. deliverPushes then
 * replays the backend's pushes for an alias as JPush message broadcasts. The tests check the
 * dialog the open screen shows and what its buttons send back. firstPushField reads ids and
 * request codes out of a push's JSON message to build replies, and further tests cover a tapped
 * notification, the push alias set on login and WeChat's refresh receiver.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import backend.BackendServer;

import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.common.CommonApiService;
import com.lormetra.dwdhm.net.net.common.dto.LocationRequestDto;
import com.lormetra.dwdhm.net.net.common.dto.ProcessRequestFriendDto;
import com.lormetra.dwdhm.net.net.common.dto.RequestFriendDto;
import com.lormetra.dwdhm.net.net.common.dto.SetSharingLocationDto;
import com.lormetra.dwdhm.bean.eventbus.ProcessRequestFriendEvent;
import com.lormetra.dwdhm.receiver.AppRegister;
import com.lormetra.dwdhm.ui.activity.AboutActivity;
import com.lormetra.dwdhm.ui.activity.AddFriendActivity;
import com.lormetra.dwdhm.ui.activity.LocationActivity;
import com.lormetra.dwdhm.ui.activity.MainActivity;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/** Push notices reach the open screen; WeChat's refresh broadcast. */
public class PushTest extends AppTest {

    /**
     * The service comes from the HttpUtils singleton, so each call runs under whatever login is
     * current.
     */
    private static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** Runs a call as another user (logged in through the app's client), then logs ME in again. */
    private void as(String userName, Runnable call) {
        // ME is logged in again only after the call returns, so a call that throws leaves the
        // other user logged in.
        loginAs(userName);
        call.run();
        loginAs(ME);
    }

    /** Delivers what the backend pushed to the alias, as the push service does: by its broadcast. */
    private void deliverPushes(String alias) {
        // Taking the pushes removes them from the server, so each push is delivered once, and an
        // empty list fails the test.
        List<BackendServer.Push> pushes = server.takePushes(alias);
        assertFalse("nothing pushed", pushes.isEmpty());
        for (BackendServer.Push push : pushes) {
            // One broadcast goes out per push, in the order the server returns them, with the
            // push's title and message as JPush extras.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                    .putExtra(JPushInterface.EXTRA_TITLE, push.title)
                    .putExtra(JPushInterface.EXTRA_MESSAGE, push.message));
        }
        idleFor(10);
    }

    /** A field of the oldest push waiting for the alias (taking the alias's pushes out). */
    private String firstPushField(String alias, String field) {
        // Only the first push is read; the alias's other pushes are taken out with it and lost.
        return JsonParser.parseString(server.takePushes(alias).get(0).message).getAsJsonObject().get(field).getAsString();
    }

    private AboutActivity openScreen() {
        server.addUser(FRIEND, PASSWORD);
        loginAs(ME);
        // The pushes arrive while AboutActivity is in front, and the tests find their dialogs
        // there.
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * Counts the ProcessRequestFriendEvent posts received on the main thread while this test
     * object is registered with the default EventBus.
     */
    private int processed;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processed(ProcessRequestFriendEvent event) {
        processed++;
    }

    @Test
    public void friendRequestNoticeSendsAcceptOrRefuse() {
        String third = "13700000003";
        server.addUser(third, PASSWORD);
        server.addUser(FRIEND, PASSWORD);
        loginAs(ME);
        // Taken on the add-friend screen, the answer must not pass for that screen's own request.
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        // Registration comes before the request, so the event from accepting it is counted.
        EventBus.getDefault().register(this);
        as(FRIEND, () -> api().requestFriend(new RequestFriendDto().setOtherUserName(ME).setFriendRemark("老同学")));
        deliverPushes(ME);
        clickButton(awaitDialog(FRIEND + "\t请求添加好友"), DialogInterface.BUTTON_POSITIVE);
        await(() -> processed == 1);
        // The remark FRIEND gave with the request, 老同学, is the name under which FRIEND's list
        // holds ME.
        assertEquals("老同学", server.friendsOf(FRIEND).get(ME));
        assertFalse(add.isFinishing());

        as(third, () -> api().requestFriend(new RequestFriendDto().setOtherUserName(ME)));
        deliverPushes(ME);
        clickButton(awaitDialog(third + "\t请求添加好友"), DialogInterface.BUTTON_NEGATIVE);
        // Refusing third's request sends third a push but adds no friend.
        await(() -> !server.takePushes(third).isEmpty());
        assertFalse(server.friendsOf(ME).containsKey(third));
    }

    @Test
    public void acceptedAndDeniedRequestsAreAnnounced() {
        openScreen();
        api().requestFriend(new RequestFriendDto().setOtherUserName(FRIEND));
        // The request id comes from the push FRIEND received, and FRIEND answers with it. The
        // answer reaches ME as a push and then as a dialog.
        long id = Long.parseLong(firstPushField(FRIEND, "id"));
        as(FRIEND, () -> api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(id).setAccept(true)));
        deliverPushes(ME);
        awaitDialog(FRIEND + "\t通过好友请求");

        String third = "13700000003";
        server.addUser(third, PASSWORD);
        api().requestFriend(new RequestFriendDto().setOtherUserName(third));
        long second = Long.parseLong(firstPushField(third, "id"));
        as(third, () -> api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(second).setAccept(false)));
        deliverPushes(ME);
        awaitDialog(third + "\t拒绝好友请求");
    }

    @Test
    public void locationAskIsAnsweredAndTheReplyOpensTheFriendsLocation() {
        openScreen();
        server.makeFriends(ME, FRIEND, "小明");
        for (boolean allow : new boolean[]{true, false}) {
            // In each round FRIEND asks for ME's location, and the button chosen comes back to
            // FRIEND as a push whose agreement field matches it.
            as(FRIEND, () -> api().requestLocation(new LocationRequestDto().setOtherUserName(ME)));
            deliverPushes(ME);
            clickButton(awaitDialog(FRIEND + " 请求获取您的位置，是否允许"),
                    allow ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            List<BackendServer.Push> reply = new java.util.ArrayList<>();
            // addAll returns true only once it has taken at least one push, so await keeps taking
            // until FRIEND's reply arrives, and reply.get(0) is the first push taken.
            await(() -> reply.addAll(server.takePushes(FRIEND)));
            assertEquals(allow, JsonParser.parseString(reply.get(0).message).getAsJsonObject().get("agreement").getAsBoolean());
        }

        as(FRIEND, () -> api().requestLocation(new LocationRequestDto().setOtherUserName(ME)));
        // This ask's push to ME is taken out without being delivered, so the next
        // deliverPushes(ME) carries only FRIEND's agreement.
        server.takePushes(ME);
        api().requestLocation(new LocationRequestDto().setOtherUserName(FRIEND));
        // The requestCode from ME's request is echoed back in FRIEND's reply, and confirming the
        // dialog opens LocationActivity on FRIEND.
        String code = firstPushField(FRIEND, "requestCode");
        as(FRIEND, () -> api().replyLocation(new LocationRequestDto().setOtherUserName(ME).setRequestCode(code).setAgreement(true)));
        deliverPushes(ME);
        clickButton(awaitDialog(FRIEND + " 同意了您的查看位置请求，您可以立即查看他的位置"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(FRIEND, nextStarted(LocationActivity.class).getStringExtra(LocationActivity.EXTRA_BEAN));
    }

    @Test
    public void refusedLocationReplyIsAnnounced() {
        openScreen();
        server.makeFriends(ME, FRIEND, "小明");
        api().requestLocation(new LocationRequestDto().setOtherUserName(FRIEND));
        String code = firstPushField(FRIEND, "requestCode");
        as(FRIEND, () -> api().replyLocation(new LocationRequestDto().setOtherUserName(ME).setRequestCode(code).setAgreement(false)));
        deliverPushes(ME);
        awaitDialog(FRIEND + " 拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置");
    }

    @Test
    public void sharingTurnedOffClosesTheFriendsLocation() {
        server.addUser(FRIEND, PASSWORD);
        loginAs(ME);
        server.makeFriends(ME, FRIEND, "小明");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra(LocationActivity.EXTRA_BEAN, FRIEND);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        // When FRIEND turns sharing off, ME gets a push, and confirming the dialog finishes the
        // open LocationActivity.
        as(FRIEND, () -> api().setShareMyLocation(new SetSharingLocationDto(false)));
        deliverPushes(ME);
        clickButton(awaitDialog(FRIEND + " 关闭了开放位置，您不能再查看该好友的位置信息。"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(location.isFinishing());
    }

    @Test
    public void tappedNotificationOpensMain() {
        // The notification's title and alert are copied onto the MainActivity intent under the
        // JPush extra keys.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "好友请求")
                .putExtra(JPushInterface.EXTRA_ALERT, "有人请求添加您为好友"));
        idleFor(10);
        Intent main = nextStarted(MainActivity.class);
        assertEquals("好友请求", main.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        assertEquals("有人请求添加您为好友", main.getStringExtra("cn.jpush.android.ALERT"));
    }

    @Test
    public void loggedInNumberBecomesThePushAlias() {
        loginAs(ME);
        // As in HomeTest's launch, the service is bound first. After setup, the push alias is the
        // logged-in number.
        bindLocationService();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ME, JPushInterface.currentAlias());
    }

    @Test
    public void wechatRefreshBroadcastRegistersTheApp() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The app registers a receiver for the refresh action. The test calls AppRegister directly
        // and also through a broadcast, and passes as long as neither call throws.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
        AppRegister receiver = new AppRegister();
        receiver.onReceive(RuntimeEnvironment.getApplication(), refresh);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        idleFor(10);
    }
}
