/*
 * Robolectric tests of the home screen, MainActivity, run against the in-process backend held in
 * server. deviceFix feeds a GPS fix and a geocoder address through Robolectric's location and
 * geocoder shadows. The tests follow that fix to the map centre, the cached coordinates and the
 * uploads the server records. Other tests cover the number field and its member gate, the friend
 * strip, pending friend requests and an expired login. Login, server data and any fix are set up
 * before launch(), which binds the location service and only then builds the activity through its
 * full setup.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import backend.BackendServer;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.common.CommonApiService;
import com.lormetra.dwdhm.net.net.common.dto.RequestFriendDto;
import com.lormetra.dwdhm.service.LocationService;
import com.lormetra.dwdhm.ui.activity.AddFriendActivity;
import com.lormetra.dwdhm.ui.activity.MainActivity;
import com.lormetra.dwdhm.ui.activity.PayActivity;
import com.lormetra.dwdhm.util.SharePreferenceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home map and own location, locating a number, pending friend requests. */
public class HomeTest extends AppTest {

    /**
     * The service is bound before MainActivity is set up, and the short idle afterwards comes
     * before any test reads the screen.
     */
    private MainActivity launch() {
        bindLocationService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(50);
        return activity;
    }

    /** The device's part: location on, permission granted, a GPS fix with its address. */
    private static void deviceFix(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        // Both coarse and fine permissions are granted, so location is allowed whichever of the
        // two the app checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on before the fix is simulated, because the fix is posted
        // under that provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15f);
        // The fix is stamped with the current time, so its age is about zero when it is simulated,
        // and it carries 15 m accuracy.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setAddressLine(0, "广东省深圳市南山区科技园");
        shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /**
     * The tests read the centre, zoom and location layer from the map behind the bmapView MapView.
     */
    private static BaiduMap map(MainActivity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    @Test
    public void deviceFixCentresCachesUploadsAndRepeatsEveryMinute() {
        loginAs(ME);
        // free_cities holds exactly the address's admin area followed by its locality, "广东省" +
        // "深圳市". The test later waits for save_is_city_free to turn true.
        server.config().put("free_cities", "广东省深圳市");
        deviceFix(22.54, 113.95);
        MainActivity activity = launch();

        // The first fix leads to exactly one upload, and the map, the location layer and the cache
        // all carry its coordinates.
        await(() -> server.locationsOf(ME).size() == 1);
        BaiduMap map = map(activity);
        assertEquals(22.54, map.getMapStatus().target.latitude, 1e-9);
        // Zoom is 18 after the first fix, and the buttons below step it by one. Add gives 19, two
        // taps on min give 17, and the current-position button returns it to 18.
        assertEquals(18f, map.getMapStatus().zoom, 0f);
        assertEquals(22.54, map.getLocationData().latitude, 1e-9);
        assertEquals(113.95, new CacheInteracter(activity).getLongitude(), 1e-9);
        assertEquals("广东省深圳市南山区科技园", server.locationsOf(ME).get(0).get("address").getAsString());
        await(() -> (boolean) SharePreferenceUtils.get("save_is_city_free", false));

        click(activity, R.id.addLayout);
        assertEquals(19f, map.getMapStatus().zoom, 0f);
        click(activity, R.id.minLayout);
        click(activity, R.id.minLayout);
        assertEquals(17f, map.getMapStatus().zoom, 0f);
        click(activity, R.id.fabCurrentPosition);
        assertEquals(18f, map.getMapStatus().zoom, 0f);

        // a move of about 100 m: the service asks for a fix after a minute; the upload waits until
        // the last one is a minute old
        deviceFix(22.541, 113.95);
        // After 30000 ms the map still shows the first fix. A further 31000 ms brings the total to
        // 61000, past the minute, and the map moves to 22.541.
        idleFor(30000);
        assertEquals(22.54, map.getMapStatus().target.latitude, 1e-9);
        idleFor(31000);
        assertEquals(22.541, map.getMapStatus().target.latitude, 1e-9);
        idleFor(500);
        assertEquals(1, server.locationsOf(ME).size());
        // Backdating save_time by 61000 ms makes the last upload older than a minute. The next
        // fix, 0.002 degrees of latitude (about 220 m) from the first, then becomes the second
        // record.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000);
        deviceFix(22.542, 113.95);
        idleFor(60000);
        await(() -> server.locationsOf(ME).size() == 2);

        // Back on home shows the background toast and keeps the activity alive instead of
        // finishing it.
        activity.onBackPressed();
        assertEquals("后台运行", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fixWithinThirtyMetresIsNotUploadedAgain() {
        loginAs(ME);
        deviceFix(22.54, 113.95);
        MainActivity activity = launch();
        await(() -> server.locationsOf(ME).size() == 1);
        // save_time is backdated, so the minute rule cannot be what holds the upload back. The fix
        // moves by 0.0001 degrees of latitude, roughly 11 m, which is inside the 30 m in the
        // test's name.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000);
        deviceFix(22.5401, 113.95);
        idleFor(61000);
        // The map still follows the new fix; only the upload is withheld.
        assertEquals(22.5401, map(activity).getMapStatus().target.latitude, 1e-9);
        idleFor(500);
        assertEquals(1, server.locationsOf(ME).size());
    }

    /**
     * Types the number into etPhone and taps tvLocate, the same path a user takes.
     */
    private static void locate(MainActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(number);
        click(activity, R.id.tvLocate);
    }

    @Test
    public void numberRulesAndMemberGate() {
        loginAs(ME);
        MainActivity activity = launch();
        // The checks come in order: an empty field, a 7-digit number, then the user's own number.
        // A valid friend number then meets the member gate, which sends a non-member to
        // PayActivity.
        locate(activity, "");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        locate(activity, "1380000");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        locate(activity, ME);
        assertEquals("请勿定位本用户号码", ShadowToast.getTextOfLatestToast());
        locate(activity, FRIEND);
        nextStarted(PayActivity.class);
    }

    @Test
    public void memberLocatesByNumberThroughEachServerAnswer() {
        loginAsMember(ME);
        MainActivity activity = launch();

        // FRIEND is unknown to the server at first, so the first answer is the not-installed
        // dialog. Each later step adds one server fact and gets the next answer.
        locate(activity, FRIEND);
        clickButton(awaitDialog("对方未安装软件"), DialogInterface.BUTTON_POSITIVE);

        server.addUser(FRIEND, PASSWORD);
        locate(activity, FRIEND);
        // Once FRIEND exists but is not yet a friend, confirming the dialog opens
        // AddFriendActivity with the number in its phone extra.
        clickButton(awaitDialog("请先添加为好友"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(FRIEND, nextStarted(AddFriendActivity.class).getStringExtra("phone"));

        server.makeFriends(ME, FRIEND, "小明");
        locate(activity, FRIEND);
        // As friends, confirming the consent dialog sends FRIEND exactly one push, titled
        // ASK_FOR_FRIEND_LOCATION.
        clickButton(awaitDialog("查看好友位置需征求对方同意才能查看，是否发送请求信息"), DialogInterface.BUTTON_POSITIVE);
        awaitToast("已发送请求");
        List<BackendServer.Push> pushes = server.takePushes(FRIEND);
        assertEquals(1, pushes.size());
        assertEquals("ASK_FOR_FRIEND_LOCATION", pushes.get(0).title);
    }

    @Test
    public void friendStripListsFriendsAndAsksTheTappedOne() {
        loginAsMember(ME);
        server.addUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND, "小明");
        MainActivity activity = launch();
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        // The strip fills once the friend list arrives. The idle lets the row be laid out, since
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        await(() -> strip.getAdapter().getItemCount() == 1);
        idleFor(50);
        RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        // Tapping the row leads to the same consent dialog and push as locating the number by
        // hand.
        row.itemView.performClick();
        clickButton(awaitDialog("查看好友位置需征求对方同意才能查看，是否发送请求信息"), DialogInterface.BUTTON_POSITIVE);
        awaitToast("已发送请求");
        assertEquals("ASK_FOR_FRIEND_LOCATION", server.takePushes(FRIEND).get(0).title);
    }

    @Test
    public void leavingHomeDropsALateShareCheckAndStopsAskingForFixes() throws Exception {
        loginAsMember(ME);
        server.addUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND, "小明");
        // Permissions are granted but no fix is simulated yet, so the service has nothing to
        // report while the activity is alive.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationService service = bindLocationService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView strip = controller.get().findViewById(R.id.recyclerView);
        await(() -> strip.getAdapter().getItemCount() == 1);
        idleFor(50);
        // holdReplies keeps the isUserLocationShared answer back until after the activity is
        // destroyed. Releasing it then checks that a reply reaching a dead screen crashes no
        // worker.
        server.holdReplies();
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // left while no fix has come yet and the share check is still on its way
        controller.pause().stop().destroy();
        releaseRepliesExpectingNoWorkerCrash("isUserLocationShared");

        // A fix that arrives after the activity is gone, then service.onDestroy and 61000 ms (more
        // than the minute), must still leave no upload for ME.
        deviceFix(22.54, 113.95);
        idleFor(1100);
        service.onDestroy();
        idleFor(61000);
        assertEquals(0, server.locationsOf(ME).size());
    }

    @Test
    public void pendingRequestsShowOneDialogEachAndSendTheAnswer() {
        String third = "13700000003";
        server.addUser(ME, PASSWORD);
        // Each sender logs in by turn to send its requests, so ME logs in last. ME's launch then
        // finds 200 + 1 = 201 pending requests.
        for (String from : new String[]{FRIEND, third}) {
            loginAs(from);
            // A full page of 200 from FRIEND puts third's request on the second page.
            for (int i = from.equals(FRIEND) ? 200 : 1; i > 0; i--) {
                HttpUtils.getInstance().getService(CommonApiService.class).requestFriend(new RequestFriendDto().setOtherUserName(ME));
            }
        }
        loginAs(ME);
        MainActivity activity = launch();

        // Dialogs come one at a time: FRIEND's shows while third's does not, and third's appears
        // only after the first is answered.
        Dialog first = awaitDialog(FRIEND + "\t请求添加好友");
        assertEquals(null, showing(third + "\t请求添加好友"));
        clickButton(first, DialogInterface.BUTTON_POSITIVE);
        Dialog second = awaitDialog(third + "\t请求添加好友");
        clickButton(second, DialogInterface.BUTTON_NEGATIVE);

        // Accepting makes FRIEND a friend. Refusing sends third a push but adds no friend.
        await(() -> server.friendsOf(ME).containsKey(FRIEND));
        await(() -> !server.takePushes(third).isEmpty());
        assertFalse(server.friendsOf(ME).containsKey(third));
        assertTrue(activity.findViewById(R.id.bmapView) != null);
    }

    @Test
    public void expiredLoginIsAnnounced() {
        loginAs(ME);
        // The reset comes after the login, so the app starts with a login made before the server
        // was reset, and the test expects the expired-login toast.
        server.reset();
        launch();
        awaitToast("登录失效，请退出重新登录！");
    }
}
