/*
 * Shows one contact's movement track for today, yesterday or the day before on a Baidu map.
 * initView reads the phone number and a start position from the intent, builds three day tabs,
 * centres the map and requests today's history, and each later tab selection requests that day
 * instead. The reply comes back on the main thread as an EventBus List<LocationHistory> event,
 * which becomes a polyline with start and end markers and a zoom chosen from the start-to-end
 * distance. If a SetSharingLocationMsg arrives for the same number, a dialog returns RESULT_OK and
 * closes the screen.
 */
package com.lormetra.dwdhm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.SetSharingLocationMsg;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.net.net.common.dto.QueryLocationHistoryDto;
import com.lormetra.dwdhm.net.net.common.vo.LocationHistory;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.HistoryInterface;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.util.DensityUtil;
import com.lormetra.dwdhm.util.NetUtil;
import com.lormetra.dwdhm.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener {

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private TabLayout tabLayout;
    /**
     * Label of the selected day, set by the tab listener before each request and used in the "no
     * track" toast.
     */
    private String mDay = "今天";
    /**
     * Position used to centre the map before any track arrives; replaced by cached coordinates
     * when missing or zero.
     */
    private LatLng latLng;
    /**
     * Number whose history is requested, also matched against sharing-off events.
     */
    private String phoneNumber;
    /**
     * Kept so a second sharing-off event does not stack another dialog while one is showing.
     */
    private DialogTextViewBuilder dialogTextViewBuilder;
    private List<LocationHistory> mList = new ArrayList<>();

    @Override
    protected int layoutId() {
        return R.layout.activity_history;
    }

    /**
     * 跳转到轨迹页，需要返回值
     */
    public static void startIntent(Activity activity, String phoneNumber, LatLng latLng) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("latLng", latLng);
        // Request code JUMPCODE lets LocationActivity.onActivityResult finish itself when this
        // screen returns RESULT_OK. LatLng is Parcelable, so it travels as an extra and is read
        // back with getParcelableExtra.
        activity.startActivityForResult(intent, LocationActivity.JUMPCODE);
    }

    @Override
    public void initView() {
        // Registered before any request is sent, so the history reply can be delivered;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        showBack();
        setTitle("今日活动轨迹");
        // Without extras, phoneNumber and latLng stay null, and showLocation falls back to the
        // cached position.
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            latLng = getIntent().getParcelableExtra("latLng");
        }

        mMapView = findViewById(R.id.bmapView);
        tabLayout = findViewById(R.id.tabLayout);


        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        // setIndoorEnable设置为false表示不显示室内图。只在开启了室内图的情况下才有作用
        mBaiduMap.setIndoorEnable(false);
        //只有在设置监听 MapLoadedCallback 之后才会调用此方法。
        mBaiduMap.setOnMapLoadedCallback(this);
        //表示监听地图状态的变化。
        mBaiduMap.setOnMapStatusChangeListener(this);

        //添加今天、昨天、前天三个标签
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();

            TextView textView = new TextView(this);

            // Tab index i becomes the tab position, which the listener maps back to the same day
            // offset (0, -1, -2).
            if (i == 0) {
                textView.setText("今天" + "\n" + TimeUtils.getMonthAndDay(0));
            } else if (1 == i) {
                textView.setText("昨天" + "\n" + TimeUtils.getMonthAndDay(-1));
            } else if (2 == i) {
                textView.setText("前天" + "\n" + TimeUtils.getMonthAndDay(-2));
            }
            textView.setGravity(Gravity.CENTER);

            textView.setTextSize(DensityUtil.dp2px(5));
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }

        // Attached after the tabs are added, so the automatic selection of the first added tab
        // fires no request; today's data is requested explicitly below. Reselecting the current
        // tab does nothing, so it does not reload.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Reset first so position 0 keeps the defaults. For example, position 2 gives day
                // -2 and label "前天", and that date's formatted string is requested.
                mDay = "今天";
                int day = 0;
                if (position == 1) {
                    day = -1;
                    mDay = "昨天";
                } else if (position == 2) {
                    day = -2;
                    mDay = "前天";
                }
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(day));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Centres the map right away, before the asynchronous track reply arrives.
        showLocation();

        // Explicit first request, because the first tab's selection happened before the listener
        // existed.
        getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
    }

    /**
     * 设置地图
     */
    private void mapConfig() {
        //去掉百度LogoView
        View child = mMapView.getChildAt(1);
        // Only the child at index 1 is checked, and it is hidden only if it is an ImageView or
        // ZoomControls. INVISIBLE keeps its layout space.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        //显示缩放控件
        mMapView.showZoomControls(true);
    }

    /**
     * 显示第一次定位的位置
     */
    private void showLocation() {
        CacheInteracter cacheInteracter = new CacheInteracter(this);
        //第一次定位展示
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            // A position with latitude or longitude exactly 0 is treated like a missing one.
            latLng = new LatLng(cacheInteracter.getLatitude(), cacheInteracter.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 获取定位信息
     */
    private void getLocationData(String date) {
        // Without a network the whole screen closes, including when the user only switches tabs.
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The progress indicator is hidden only in historyEvent.
        showProgress();
        // No result is returned here; the reply comes back through historyEvent.
        HistoryInterface.history(new QueryLocationHistoryDto().setDay(date).setOtherUserName(phoneNumber));
    }

    /**
     * 轨迹数据回调
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> list) {
        hideProgress();
        // The progress indicator is hidden even for a null list. A null list leaves the previous
        // overlays in place, while an empty list clears the map in addLineOption.
        if (list != null) {
            showHistory(list);
        }
    }

    /**
     * 设置坐标
     */
    private void showHistory(List<LocationHistory> list) {
        if (list != null) {
            List<LatLng> points = new ArrayList<>();

            for (LocationHistory locationHistory :
                    list) {
                // One point per record in list order, so the first record becomes the start marker
                // and the last becomes the end marker.
                points.add(new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide()));
            }
            addLineOption(points);
        }
    }

    /**
     * 设置轨迹
     */
    private void addLineOption(List<LatLng> list) {
        // Clears earlier overlays, including the previous day's track, before the empty check, so
        // a day with no records leaves a blank map.
        mBaiduMap.clear();
        if (list == null || list.size() == 0) {
            Toast.makeText(context, "没有找到" + mDay + "轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }
        // A failure while building or adding the polyline is only printed; the markers and zoom
        // below are still applied.
        try {
            OverlayOptions mOverlayOptions = new PolylineOptions().width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark))
                    .points(list);
            //在地图上绘制折线
            Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(mOverlayOptions);
            //设置折线覆盖物索引
            mPolyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a single point, the start and end markers sit at the same place and the distance is
        // 0.
        LatLng startLatlng = list.get(0);
        BitmapDescriptor startBitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_start);
        // zIndex 8 keeps both markers above the polyline, which has zIndex 3.
        OverlayOptions startOptions = new MarkerOptions().position(startLatlng).icon(
                startBitmapDescriptor).zIndex(8).draggable(true);

        LatLng endLatLng = list.get(list.size() - 1);
        BitmapDescriptor endBitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_end);
        OverlayOptions endOptions = new MarkerOptions().position(endLatLng).icon(
                endBitmapDescriptor).zIndex(8).draggable(true);

        mBaiduMap.addOverlay(startOptions);
        mBaiduMap.addOverlay(endOptions);

        //中点
        double centerLatitude = (startLatlng.latitude + endLatLng.latitude) / 2;
        // Midpoint of the start and end points only, not of the whole track. For example, start
        // (30.0, 120.0) and end (30.2, 120.4) give (30.1, 120.2), so intermediate points can fall
        // outside the view.
        double centerLongitude = (startLatlng.longitude + endLatLng.longitude) / 2;
        LatLng centerLatlng = new LatLng(centerLatitude, centerLongitude);

        //更新地图缩放等级
        int level = 3;
        // Level starts at 3 and rises by one for each leading gear value not below the distance,
        // stopping at the first smaller one. For 1500 m, the eleven values 2000000 to 2000 count,
        // so the level is 14; a distance of 0 counts all seventeen and gives 20; beyond 2000000 m
        // it stays 3.
        int[] gear = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000,
                5000, 2000, 1000, 500, 100, 50, 20, 0};
        // Straight-line distance in metres between start and end, truncated to an int.
        int distance = (int) DistanceUtil.getDistance(startLatlng, endLatLng);//两地的距离(米)
        for (int i = 0; i < gear.length; i++) {
            if (gear[i] < distance) {
                break;
            }
            level++;
        }
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(centerLatlng, level);
        mBaiduMap.animateMapStatus(status);
    }

    @Override
    protected void onPause() {
        // The MapView must follow the activity lifecycle, so pause, resume and destroy are
        // forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered so no history or sharing event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onMapLoaded() {
        //地图加载完成后才去配置
        mapConfig();
    }

    /**
     * These status callbacks are required by the listener interface; none of them react, so
     * panning or zooming loads nothing.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 好友关闭开放位置时，提示并退出。
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(SetSharingLocationMsg setSharingLocationMsg) {
        // Only events for the contact shown here matter.
        if (setSharingLocationMsg.getUserName().equals(phoneNumber)) {
            // A new dialog is built only if none exists yet or the previous one is no longer
            // showing.
            if (dialogTextViewBuilder == null || !dialogTextViewBuilder.getAlertDialog().isShowing()) {
                dialogTextViewBuilder = new DialogTextViewBuilder.Builder(
                        context, "开放位置提示",
                        setSharingLocationMsg.getUserName() + "关闭了开放位置，您不能再查看该好友的位置信息。", "我知道了")
                        .isCancelable()
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                // RESULT_OK makes LocationActivity, which started this screen with
                                // JUMPCODE, finish as well, so both screens close.
                                HistoryActivity.this.setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        })
                        .build(false);
            }
        }
    }
}
