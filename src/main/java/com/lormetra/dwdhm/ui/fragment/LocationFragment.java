/*
 * Shows where a contact was last located on a Baidu map, with name, phone, address and time in
 * text views. Buttons open history, panorama or navigation for that point. initView reads the
 * phone number from the arguments, sets up the map and asks LocationInterface for the last
 * location, and the reply arrives on the main thread through EventBus at lastLocation. Progress
 * and toasts go through UIHandler messages, which hold the fragment weakly and are dropped in
 * onDestroy. textOverlayLatLng is the shared point read by the click actions and
 * getTextOverlayLatLng, and the host must implement OnLocationFragmentListener.
 */
package com.lormetra.dwdhm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.net.net.common.dto.LastLocationDto;
import com.lormetra.dwdhm.net.net.common.vo.LocationHistory;
import com.lormetra.dwdhm.ui.activity.HistoryActivity;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.LocationInterface;
import com.lormetra.dwdhm.ui.activity.PanoramaActivity;
import com.lormetra.dwdhm.ui.dialog.MapTipsDialog;
import com.lormetra.dwdhm.util.NetUtil;
import com.lormetra.dwdhm.util.ScreenUtils;
import com.lormetra.dwdhm.util.T;
import com.lormetra.dwdhm.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class LocationFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {

    /**
     * Argument key under which startIntent stores the phone number and initView reads it back.
     */
    public static final String EXTRA_BEAN = "extra_bean";
    public static final String EXTRA_NAME = "extra_name";

    /**
     * Message codes for UIHandler. handleMessage acts on SHOW_PROGRESS, HIDE_PROGRESS,
     * SHOW_CACHE_LOCATION and UNFIND_ADDRESS; any other code falls through the switch with no
     * effect.
     */
    public static final int SHOW_PROGRESS = 3;
    public static final int HIDE_PROGRESS = 4;
    public static final int SHOW_LOCATION = 5;
    public static final int SHOW_CACHE_LOCATION = 6;
    public static final int SHOW_UNFIND_DIALOG = 7;
    public static final int UNFIND_ADDRESS = 8;

    private BaiduMap mBaiduMap;
    private MapView mMapView = null;
    private OnLocationFragmentListener mListener;

    private LocationHistory locationBean;

    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvLocationTime;

    /**
     * Point of the shown location. It stays null until initLocation accepts a fix or showLocation
     * falls back to cached coordinates, and the history, navigation and panorama actions check it.
     */
    private LatLng textOverlayLatLng;
    private UIHandler uiHandler;
    private String phoneNumber;

    /**
     * Keeps only a weak reference so queued messages do not keep the fragment alive. A message
     * that arrives after the fragment is collected is ignored.
     */
    private static class UIHandler extends Handler {
        WeakReference<LocationFragment> weakReference;

        private UIHandler(LocationFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LocationFragment fragment = weakReference.get();
            if (fragment == null) return;

            switch (msg.what) {
                case SHOW_PROGRESS:
                    fragment.showProgress(true);
                    break;

                // msg.obj must be a String, since showCacheLocation casts it and calls replace on
                // it.
                case SHOW_CACHE_LOCATION:
                    fragment.showCacheLocation((String) msg.obj);
                    break;

                case HIDE_PROGRESS:
                    fragment.hideProgress();
                    break;

                case UNFIND_ADDRESS:
                    T.showShort(fragment.getActivity(), "无法找到该号码归属地！");
                    break;
            }
        }
    }

    public static LocationFragment startIntent(String phoneNumber) {
        LocationFragment fragment = new LocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BEAN, phoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    public LatLng getTextOverlayLatLng() {
        return textOverlayLatLng;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        initView(view);
        return view;
    }

    /**
     * The handler is created before the request so getLocationData can post SHOW_PROGRESS. The
     * EventBus registration is undone in onDestroy.
     */
    public void initView(View view) {
        uiHandler = new UIHandler(this);
        EventBus.getDefault().register(this);

        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvLocationTime = view.findViewById(R.id.tvLocationTime);

        view.findViewById(R.id.fabStreetscape).setOnClickListener(this);
        view.findViewById(R.id.fabHistory).setOnClickListener(this);
        view.findViewById(R.id.navi).setOnClickListener(this);
        view.findViewById(R.id.panorama).setOnClickListener(this);

        // Without arguments phoneNumber stays null, and that null is sent as the other user name
        // in the request.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(EXTRA_BEAN);
            tvPhone.setText(phoneNumber);
        }

        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        getLocationData();
    }

    /**
     * Hides child index 1 under the same type checks as the history map, but turns the zoom
     * controls off here.
     */
    private void mapConfig() {
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        mMapView.showZoomControls(false);
    }

    /**
     * Offline, it shows a toast and returns without showing progress. Online, progress is posted
     * through the handler and hidden again when lastLocation runs.
     */
    private void getLocationData() {
        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(phoneNumber));
    }

    /**
     * Receives the last-location reply on the main thread. Progress is hidden whether or not
     * initLocation accepts the location.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory locationHistory) {
        initLocation(locationHistory);

        uiHandler.sendEmptyMessage(HIDE_PROGRESS);
    }

    private void initLocation(LocationHistory locationBean) {
        // Both coordinates must be strictly positive. A null bean or a zero or negative coordinate
        // keeps the earlier state and only shows a toast, so the map and text fields are not
        // updated.
        if (locationBean != null && locationBean.getLatituide() > 0 && locationBean.getLogituide() > 0) {
            this.locationBean = locationBean;
            textOverlayLatLng = new LatLng(this.locationBean.getLatituide(), this.locationBean.getLogituide());
            showLocation();
            return;
        }

        T.showShort(getContext(), "该好友暂未使用定位");
    }

    private void showCacheLocation(String unFindAddress) {
        showLocation();
        // Removes three fixed substrings from the text before it is shown, so the toast carries
        // only the remaining place text.
        unFindAddress = unFindAddress.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + unFindAddress, Toast.LENGTH_LONG).show();
    }

    /**
     * uiHandler is null after onDestroy, so a late call returns here instead of touching a
     * destroyed map.
     */
    private void showLocation() {
        if (uiHandler == null) {
            return;
        }

        final CacheInteracter cacheInteracter = new CacheInteracter(getActivity());

        // A zero latitude or longitude counts as missing and is replaced by cached coordinates, so
        // the camera always has a target. The marker and text fields are filled only once
        // locationBean is set.
        if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0)
            textOverlayLatLng = new LatLng(cacheInteracter.getLatitude(), cacheInteracter.getLongitude());

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(textOverlayLatLng).zoom(18f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        if (locationBean == null) {
            return;
        }

        tvName.setText(locationBean.getUserName());
        String timeStamp = "";

        // The time text stays empty for a null or zero timestamp. Otherwise it is formatted as a
        // date with 24-hour time to the second.
        Timestamp timestamp = locationBean.getLocationTime();
        if (timestamp != null && timestamp.getTime() != 0)
            timeStamp = TimeUtils.convertTime(timestamp.getTime(), "yyyy年MM月dd日 HH:mm:ss");


        // The marker is added without clearing the map, so each accepted reply adds another
        // marker.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
        OverlayOptions option = new MarkerOptions().position(textOverlayLatLng).icon(bitmap);
        mBaiduMap.addOverlay(option);

        tvLocationTime.setText("定位时间:" + timeStamp);
        tvAddress.setText(locationBean.getAddress());
    }

    /**
     * Builds a popup from infowindow_location with the bean's address and the given time, offset
     * by 85 dp converted to pixels at textOverlayLatLng. It reads locationBean, so a bean must
     * already be set.
     */
    private void addInfoWindow(String timeStamp) {
        View view = LayoutInflater.from(context).inflate(R.layout.infowindow_location, null, false);

        TextView tvAddress = view.findViewById(R.id.tvAddress);
        TextView tvLocationTime = view.findViewById(R.id.tvLocationTime);

        tvAddress.setText(locationBean.getAddress());
        tvLocationTime.setText(timeStamp);

        InfoWindow mInfoWindow = new InfoWindow(view, textOverlayLatLng, ScreenUtils.dp2px(context, 85));
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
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
     * Throws unless the host implements OnLocationFragmentListener, so onClick can call mListener
     * without a null check while the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnLocationFragmentListener) {
            mListener = (OnLocationFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        mMapView.onDestroy();
        // Removing all callbacks and messages, then nulling uiHandler, stops queued progress or
        // toast messages from running after destruction and makes showLocation return early.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;

        mListener = null;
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

    /**
     * History and navigation need textOverlayLatLng and show a toast when it is null. The
     * streetscape button goes through onPanorama, which makes the same check, while the panorama
     * and switchover buttons defer to the host.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switchover:
                mListener.onSwitchover();
                break;

            case R.id.panorama:
                mListener.onPanorama();
                break;

            case R.id.fabHistory:
                if (textOverlayLatLng == null) {
                    T.showShort(getContext(), "该好友暂未使用定位");
                    break;
                }

                HistoryActivity.startIntent(getActivity(), phoneNumber, textOverlayLatLng);
                break;

            case R.id.fabStreetscape:
                onPanorama();
                break;

            case R.id.navi:
                if (textOverlayLatLng == null) {
                    T.showShort(getContext(), "该好友暂未使用定位");
                    break;
                }

                MapTipsDialog mapTipsDialog = new MapTipsDialog(getActivity());
                mapTipsDialog.setLatLng(textOverlayLatLng).show();
                break;
        }
    }

    /**
     * Opens PanoramaActivity for the current point and phone number, or shows a toast when no
     * point is known yet.
     */
    public void onPanorama() {
        if (getTextOverlayLatLng() != null)
            PanoramaActivity.startIntent(getActivity(), getTextOverlayLatLng(), phoneNumber);
        else
            T.showShort(context, "该好友暂未使用定位");
    }

    /**
     * Implemented by the host activity, which onAttach enforces.
     */
    public interface OnLocationFragmentListener {
        void onSwitchover();
        void onPanorama();
    }
}
