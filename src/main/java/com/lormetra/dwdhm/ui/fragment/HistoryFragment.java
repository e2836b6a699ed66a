/*
 * Shows one contact's movement track on a Baidu map for today, yesterday or two days ago.
 * Arguments from startIntent supply the phone number and a starting centre. initView centres the
 * map, builds three day tabs and requests today's history, and each tab selection requests another
 * day through HistoryInterface. Results come back on the main thread through EventBus at
 * historyEvent, which turns them into points and draws a polyline with start and end markers. The
 * fragment's own lifecycle callbacks are forwarded to the map view, and the host activity must
 * implement OnFragmentInteractionListener.
 */
package com.lormetra.dwdhm.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.net.net.common.dto.QueryLocationHistoryDto;
import com.lormetra.dwdhm.net.net.common.vo.LocationHistory;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.HistoryInterface;
import com.lormetra.dwdhm.util.DensityUtil;
import com.lormetra.dwdhm.util.NetUtil;
import com.lormetra.dwdhm.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    private BaiduMap mBaiduMap;
    private MapView mMapView = null;
    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    /**
     * Label of the selected day, used only in the empty-track toast. It starts as the first tab's
     * label to match the request made at the end of initView.
     */
    private String mDay = "今天";

    private String phoneNumber;
    /**
     * Centre used before any track arrives. showLocation replaces it with cached coordinates when
     * it is null or either coordinate is exactly zero.
     */
    private LatLng latLng;
    private List<LocationHistory> mList = new ArrayList<>();

    public HistoryFragment() {
    }

    /**
     * Stores the phone number and centre under the same keys that initView reads back, so the
     * fragment can be recreated from its arguments.
     */
    public static HistoryFragment startIntent(String phoneNumber, LatLng latLng) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putParcelable("latLng", latLng);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * EventBus calls this on the main thread, so the map can be changed directly. Progress is
     * hidden even for a null result, and in that case the map is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> result) {
        hideProgress();
        if (result != null) {
            showHistory(result);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // Registered here and unregistered in onDestroy, so history results reach this instance
        // for its whole life.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            latLng = getArguments().getParcelable("latLng");
        }

        mMapView = view.findViewById(R.id.bmapView);
        tabLayout = view.findViewById(R.id.tabLayout);
        mBaiduMap = mMapView.getMap();
        // Own-location and indoor layers are turned off so only the track overlays appear. The
        // load callback runs mapConfig once the map is ready.
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        view.findViewById(R.id.iv_return).setOnClickListener(this);


        // Builds exactly three custom-view tabs. Position 0 starts with the selected style and the
        // others get white text, matching the day offsets 0, -1 and -2 used in onTabSelected.
        for (int i = 0; i < 3; i++) {

            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(getActivity());

            if (i == 0) {
                textView.setText("今天");
                selectView(textView);

            }
            else if (1 == i) {
                textView.setText("昨天");
                textView.setTextColor(Color.parseColor("#ffffff"));

            }
            else if (2 == i) {
                textView.setText(TimeUtils.getMonthAndDay(-2));
                textView.setTextColor(Color.parseColor("#ffffff"));
            }

            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DensityUtil.dp2px(5));
            textView.setPadding(0, 10, 0, 10);
            tab.setCustomView(textView);
            tabLayout.addTab(tab);

        }

        // The listener is attached after the tabs are added, so adding them fires no request. The
        // first tab's data comes from the explicit call at the end of initView.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position maps to a day offset (0 to 0, 1 to -1, 2 to -2), and TimeUtils formats
                // that offset into the request's day string.
                int position = tab.getPosition();

                int day = 0;
                mDay = "今天";

                if (position == 1) {
                    day = -1;
                    mDay = "昨天";
                }
                else if (position == 2) {
                    day = -2;
                    mDay = "前天";
                }

                TextView textView = (TextView) tab.getCustomView();
                selectView(textView);
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(day));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the default style so only the selected tab keeps the highlighted
                // background.
                TextView textView = (TextView) tab.getCustomView();
                defaultView(textView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Centres the map first so something is visible while today's track request is in flight.
        showLocation();
        getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
    }

    /**
     * Hides child index 1 only when it is an ImageView or ZoomControls, so any other child at that
     * index is left alone. Zoom controls stay on here so the user can scale the track.
     */
    private void mapConfig() {
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        mMapView.showZoomControls(true);
    }

    /**
     * Pauses or resumes the map when a fragment transaction hides or shows this fragment, because
     * hide and show do not call onPause or onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mMapView.onPause();
        } else {
            mMapView.onResume();
        }
    }

    /**
     * With no network a toast is shown and neither progress nor a request starts, so the current
     * track stays on screen. Otherwise progress is shown and later hidden by historyEvent.
     */
    private void getLocationData(String day) {
        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress();
        HistoryInterface.history(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));
    }

    private void selectView(TextView textView) {
        textView.setBackgroundResource(R.drawable.tab_check_background);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    private void defaultView(TextView textView) {
        textView.setBackgroundResource(R.drawable.tab_default_background);
        textView.setTextColor(getResources().getColor(R.color.ad_prefix_white));
    }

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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Throws unless the host implements OnFragmentInteractionListener, so mListener is set from
     * attach until onDestroy.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering before the map is destroyed stops late history events from drawing on a
        // destroyed map view.
        EventBus.getDefault().unregister(this);

        mListener = null;
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.iv_return) {
            onSwitchover();
        }
    }

    public void onSwitchover() {
        if (mListener != null) mListener.onFragmentSwitchover();
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
    }

    private void showLocation() {
        final CacheInteracter cacheInteracter = new CacheInteracter(getActivity());

        // A zero latitude or longitude counts as missing, so a point exactly on the equator or
        // prime meridian is also replaced by the cached coordinates.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0)
            latLng = new LatLng(cacheInteracter.getLatitude(), cacheInteracter.getLongitude());

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Clears every overlay first so switching days never stacks tracks. An empty or null list
     * leaves the map blank and shows a toast with mDay.
     */
    private void addLineOption(final List<LatLng> points) {
        mBaiduMap.clear();

        if (points == null || points.size() == 0) {
            Toast.makeText(context, "没有" + mDay + "的运动轨迹", Toast.LENGTH_SHORT).show();
            return;
        }

        // Polyline creation is wrapped so a failure there still lets the markers and camera move
        // run. Z-index 3 keeps the line beneath the markers at 8.
        try {
            OverlayOptions ooPolyline = new PolylineOptions().width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark))
                    .points(points);

            Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            mPolyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first and last points become the start and end markers. With a single point both
        // markers sit at the same place.
        LatLng p1 = points.get(0);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
        OverlayOptions option = new MarkerOptions().position(p1).icon(bitmap).zIndex(8).draggable(true);

        LatLng p2 = points.get(points.size() - 1);
        BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
        OverlayOptions option2 = new MarkerOptions().position(p2).icon(bitmap2).zIndex(8).draggable(true);

        mBaiduMap.addOverlay(option);
        mBaiduMap.addOverlay(option2);

        // The camera target is the plain average of the two endpoints; intermediate points are not
        // considered.
        LatLng pCenter = new LatLng((p1.latitude + p2.latitude) / 2, (p1.longitude + p2.longitude) / 2);

        // Distance thresholds in metres, in descending order. The index of the first threshold
        // below the endpoint distance becomes the zoom base.
        int[] dis = new int[]{2000000, 1000000, 500000, 200000, 100000,
                50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};

        // Worked examples: 3000 m passes 2000000 through 5000 and stops at 2000 (index 10), giving
        // zoom 13. 30 m stops at 20 (index 15), giving 18. 0 m matches nothing, so zoom stays 17
        // and the final level is 20.
        int distance = (int) DistanceUtil.getDistance(p1, p2);

        // zoom level grows as the distance between start and end shrinks
        int zoom = dis.length;

        for (int x = 0; x < dis.length; x++) {
            if (dis[x] < distance) {
                zoom = x;
                break;
            }
        }

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(pCenter, zoom + 3);
        mBaiduMap.animateMapStatus(status);
    }

    /**
     * Converts each record into a LatLng in the order received, so the first and last records
     * become the start and end markers.
     */
    private void showHistory(List<LocationHistory> result) {
        if (result != null) {
            List<LatLng> points = new ArrayList<>();

            for (LocationHistory resultVO : result) {
                points.add(new LatLng(resultVO.getLatituide(), resultVO.getLogituide()));
            }

            addLineOption(points);
        }
    }

    /**
     * Implemented by the host activity; onFragmentSwitchover is called when the return button is
     * tapped.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentSwitchover();
    }
}
