/*
 * Robolectric tests of the friend-location screens, run against the in-process backend. They cover
 * LocationActivity (the friend's last fix, the navigation picker, the street-view button and the
 * track tab), HistoryActivity with one tab per day, and PanoramaActivity. friendWithTrack stores
 * two fixes for FRIEND, an hour apart, today. The assertions read the later one, 科技园 at 22.54,
 * 113.95, as the last location, and both fixes together as today's track.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.ui.activity.HistoryActivity;
import com.lormetra.dwdhm.ui.activity.LocationActivity;
import com.lormetra.dwdhm.ui.activity.PanoramaActivity;
import com.lormetra.dwdhm.ui.dialog.MapTipsDialog;
import com.lormetra.dwdhm.util.TimeUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A friend's location, the track of a day, street view. */
public class LocationTest extends AppTest {

    /**
     * Computed once when the class loads, so every test and every fix built from it uses the same
     * noon.
     */
    private static final long NOON_TODAY = noon(0);

    /**
     * Returns 12:00:00 local time on the day dayOffset days from today. The add rolls across month
     * ends, so noon(-2) on the 1st falls in the previous month. Milliseconds are kept from the
     * current time.
     */
    private static long noon(int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return day.getTimeInMillis();
    }

    private void friendWithTrack() {
        loginAs(ME);
        server.addUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND, "小明");
        server.storeLocation(FRIEND, 22.50, 113.90, "深圳湾公园", NOON_TODAY - 3600000);
        // The later fix uses whichever is earlier of noon and now, so it is never in the future.
        // The earlier fix is 3600000 ms, one hour, before noon.
        server.storeLocation(FRIEND, 22.54, 113.95, "科技园", Math.min(NOON_TODAY, System.currentTimeMillis()));
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * The friend's number goes in EXTRA_BEAN, and the activity is built through its full setup.
     */
    private static LocationActivity openLocation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra(LocationActivity.EXTRA_BEAN, FRIEND);
        return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
    }

    @Test
    public void lastLocationShowsMarkerAddressAndTime() {
        friendWithTrack();
        LocationActivity activity = openLocation();
        // Waiting for the address text shows the latest fix has arrived, before the time line,
        // phone, marker and centre are checked.
        await(() -> "科技园".equals(text(activity, R.id.tvAddress)));
        // The time line is the latest fix's time, formatted with the same pattern the test passes
        // to TimeUtils and prefixed with the label.
        assertEquals("定位时间:" + TimeUtils.convertTime(Math.min(NOON_TODAY, System.currentTimeMillis()), "yyyy年MM月dd日 HH:mm:ss"),
                text(activity, R.id.tvLocationTime));
        assertEquals(FRIEND, text(activity, R.id.tvPhone));
        // The first overlay is the marker for the latest fix, and the map is centred on it.
        Marker marker = (Marker) map(activity).getOverlays().get(0);
        assertEquals(22.54, marker.getPosition().latitude, 1e-9);
        assertEquals(22.54, map(activity).getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void noLocationShowsToast() {
        loginAs(ME);
        server.addUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND, "小明");
        // FRIEND is a friend but has no stored fix, so the screen only shows a toast.
        openLocation();
        awaitToast("该好友暂未使用定位");
    }

    @Test
    public void navigationOffersInstalledMapApps() {
        friendWithTrack();
        LocationActivity activity = openLocation();
        await(() -> "科技园".equals(text(activity, R.id.tvAddress)));
        click(activity, R.id.navi);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof MapTipsDialog);
        // Without the AMap package installed, the tap shows a toast and closes the picker.
        picker.findViewById(R.id.tvAmap).performClick();
        awaitToast("未安装高德地图");
        assertTrue(!picker.isShowing());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once a package with that name is installed, the same tap starts a navigation intent
        // whose URI carries the latest fix as lat and lon.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        click(activity, R.id.navi);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAmap).performClick();
        Intent navigation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(navigation.getDataString().startsWith("androidamap://navi?"));
        assertTrue(navigation.getDataString().contains("lat=22.54&lon=113.95"));
    }

    @Test
    public void streetViewAndTrackTabAndBack() {
        friendWithTrack();
        LocationActivity activity = openLocation();
        await(() -> "科技园".equals(text(activity, R.id.tvAddress)));
        click(activity, R.id.btPanorama);
        // The street-view button starts an activity for a result and passes the latest fix in the
        // latLng extra.
        LatLng point = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("latLng");
        assertEquals(113.95, point.longitude, 1e-9);

        // The track tab hides the title bar and draws three overlays, the first a Polyline through
        // both of today's fixes.
        click(activity, R.id.switchover);
        idleFor(50);
        assertEquals(View.GONE, activity.findViewById(R.id.rlTitleLayout).getVisibility());
        await(() -> map(activity).getOverlays().size() == 3);
        assertEquals(2, ((Polyline) map(activity).getOverlays().get(0)).getPoints().size());

        // Return brings back the title bar, the street-view button and the switch.
        click(activity, R.id.iv_return);
        idleFor(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlTitleLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btPanorama).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switchover).getVisibility());
    }

    @Test
    public void trackOfADayIsALineWithStartAndEnd() {
        friendWithTrack();
        // A third fix, two days back, lies outside today, so today's line still holds only the two
        // points from friendWithTrack.
        server.storeLocation(FRIEND, 22.60, 114.00, "罗湖", noon(-2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)
                .putExtra("phoneNumber", FRIEND).putExtra("latLng", new LatLng(22.54, 113.95));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        BaiduMap map = map(activity);
        await(() -> map.getOverlays().size() == 3);
        Polyline line = (Polyline) map.getOverlays().get(0);
        assertEquals(22.50, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(R.mipmap.ic_start, ((Marker) map.getOverlays().get(1)).getIcon().getResourceId());
        assertEquals(22.54, ((Marker) map.getOverlays().get(2)).getPosition().latitude, 1e-9);
        // The centre is the midpoint of the two fixes: (22.50 + 22.54) / 2 = 22.52.
        assertEquals(22.52, map.getMapStatus().target.latitude, 1e-9);

        // Tab 1, yesterday, has no fixes, so it shows a toast and leaves the map empty. Tab 2, two
        // days back, has one fix and two overlays, the second carrying the end icon.
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        awaitToast("没有找到昨天轨迹记录");
        assertEquals(0, map.getOverlays().size());
        tabs.getTabAt(2).select();
        await(() -> map.getOverlays().size() == 2);
        assertEquals(R.mipmap.ic_end, ((Marker) map.getOverlays().get(1)).getIcon().getResourceId());
    }

    @Test
    public void panoramaLoadsTheGivenPointOrTheCachedOne() {
        loginAs(ME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
                .putExtra("latLng", new LatLng(22.54, 113.95)).putExtra("phone", FRIEND);
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        // The expected position is the same point passed through CoordinateConverter from COMMON,
        // and the panorama view is compared with that.
        LatLng expected = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(22.54, 113.95)).convert();
        PanoramaView view = activity.findViewById(R.id.panorama);
        assertEquals(expected.longitude, view.getPanoramaLongitude(), 1e-9);
        assertEquals(expected.latitude, view.getPanoramaLatitude(), 1e-9);
        assertEquals(View.VISIBLE, view.getVisibility());

        // The second build has no intent extras, so the panorama uses the coordinates stored
        // through CacheInteracter before it was built.
        CacheInteracter cache = new CacheInteracter(RuntimeEnvironment.getApplication());
        cache.setLatitude(30.0);
        cache.setLongitude(120.0);
        PanoramaActivity cached = Robolectric.buildActivity(PanoramaActivity.class).setup().get();
        LatLng fromCache = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(30.0, 120.0)).convert();
        assertEquals(fromCache.latitude, ((PanoramaView) cached.findViewById(R.id.panorama)).getPanoramaLatitude(), 1e-9);
    }
}
