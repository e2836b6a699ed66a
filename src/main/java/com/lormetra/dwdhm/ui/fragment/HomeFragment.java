/*
 * Runs the home screen: a Baidu map centred on the device's own position, a horizontal list of
 * friends, and a phone-number box for asking to see another user's location. A LocationClient
 * supplies own-position fixes. It is started when the map loads, when the bound LocationService
 * calls back, or when the user returns from GPS settings with GPS on. showLocation handles the
 * first fix or a requested one: it centres the map, caches the point, uploads it when it is old
 * and far enough, and stops the client. Friend lookups pass through VIP, friendship and
 * share-permission checks, and server replies arrive as EventBus events on the main thread. A
 * main-looper handler sends a location-time report ten minutes after each handled fix and every
 * ten minutes after that, until onDestroy clears it.
 */
package com.lormetra.dwdhm.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.lormetra.dwdhm.ILocationService;
import com.lormetra.dwdhm.ILocationServiceCallback;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.eventbus.HomeIsFriendEvent;
import com.lormetra.dwdhm.bean.eventbus.IsCityFreeEvent;
import com.lormetra.dwdhm.bean.eventbus.ProcessRequestFriendEvent;
import com.lormetra.dwdhm.bean.eventbus.RequestFriendEvent;
import com.lormetra.dwdhm.bean.eventbus.RequestLocationHomeEvent;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.listener.MyOrientationListener;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.PagedList;
import com.lormetra.dwdhm.net.net.common.CommonApiService;
import com.lormetra.dwdhm.net.net.common.dto.AddLocationDto;
import com.lormetra.dwdhm.net.net.common.dto.FriendListDto;
import com.lormetra.dwdhm.net.net.common.dto.IsUserLocationSharedDto;
import com.lormetra.dwdhm.net.net.common.dto.LastLocationDto;
import com.lormetra.dwdhm.net.net.common.dto.RequestFriendDto;
import com.lormetra.dwdhm.net.net.common.vo.UserVO;
import com.lormetra.dwdhm.service.LocationService;
import com.lormetra.dwdhm.ui.activity.AddFriendActivity;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.FriendInterface;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.LocationInterface;
import com.lormetra.dwdhm.ui.activity.PayActivity;
import com.lormetra.dwdhm.ui.activity.SettingActivity;
import com.lormetra.dwdhm.ui.activity.ShareActivity;
import com.lormetra.dwdhm.ui.adapter.FriendHomeAdapter;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.util.AppPhoneMgr;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.LatngUtil;
import com.lormetra.dwdhm.util.PermissionUtil;
import com.lormetra.dwdhm.util.SharePreferenceUtils;
import com.lormetra.dwdhm.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Acts as map-load, location, orientation, map-status and click listener for its own views; the
 * orientation and map-status callbacks have empty bodies.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BDLocationListener, MyOrientationListener.OnOrientationListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    /**
     * Receives the fragment's resume, pause, save-state and destroy calls below; mapConfig also
     * hides one of its child views.
     */
    private MapView mMapView = null;
    // 定位相关
    private LocationClient mLocClient;
    /**
     * Started in onResume and stopped in onPause; its readings reach onOrientationChanged, which
     * does nothing with them.
     */
    private MyOrientationListener myOrientationListener;
    int mXDirection;
    private LocationClientOption option;

    // UI相关
    private BaiduMap mBaiduMap;
    private EditText etPhone;
    /**
     * Cleared only once a handled fix carries both a province and a city, so the city-free query
     * is retried on later handled fixes until one does.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * Set by the service callback and by a return from GPS settings with GPS on, so showLocation
     * processes the next fix even after the first one; showLocation clears it once that fix is
     * handled.
     */
    private boolean isRequest = false; //是否手动触发请求定位

    /**
     * Read from etPhone in clickLocation and reused after returning from payment and in the
     * friendship reply, so it keeps the last validated number.
     */
    private String mPhoneNumber; //输入的手机号

    /**
     * Baseline for the distance test in saveLocationBean; initView seeds it from the position
     * cached by showLocation, and it moves only when an upload happens.
     */
    private double lastLatitude,lastLongitude;
    /**
     * Zoom level for the plus and minus buttons, kept between 4 and 21; centring on a fix uses
     * zoom 18 directly and does not change this counter.
     */
    private float mapScale=18f;
    /**
     * Stays null until the first usable fix; currentPosition, setMapScale and shardUrl depend on
     * it.
     */
    private LatLng textOverlayLatLng;//地图定位点
    private ShareUrlSearch mShareUrlSearch; //分享位置

    /**
     * REQUEST_PAY comes back to onActivityResult from locationQuery, REQUEST_GAP_CODE from the GPS
     * settings screen, REQUEST_LOCATION from the runtime permission prompt, and
     * PERMISSION_LOCATION from the app-details settings screen.
     */
    public final static int REQUEST_PAY = 2000;
    public final static int REQUEST_GAP_CODE = 2002;
    private final static int REQUEST_LOCATION = 100;
    private final static int PERMISSION_LOCATION = 2001;
    /**
     * Both entries must be granted; isLocationPermissionGranted checks the same pair.
     */
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Holds the last good coordinates, which showLocation falls back to when a fix reports zero or
     * Double.MIN_VALUE.
     */
    private CacheInteracter interacter;
    /**
     * Message 0 drives the report loop: showLocation removes any pending 0 and posts a new one, so
     * the first report comes 600000 ms (10 minutes) after the latest handled fix.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {//更新时间
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LocationInterface.updaeLocationTime(new LastLocationDto());
                // Reposting from inside the handler keeps the 10-minute loop running until
                // onDestroy removes all messages.
                handler.sendEmptyMessageDelayed(0, 600000);
            }
        }
    };

    //常用用户
    private FriendHomeAdapter friendHomeAdapter;
    private RecyclerView recyclerView;
    /**
     * Placeholder shown instead of the list when the friend list comes back empty.
     */
    private View simulation;

    /**
     * Only the two connection callbacks below touch this field: it is set on connect and cleared
     * on disconnect.
     */
    private ILocationService iLocationService;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            iLocationService = ILocationService.Stub.asInterface(iBinder);
            try {
                // The callback is registered before startRequest, so the service can already reach
                // requestLocation when it begins requesting.
                iLocationService.registerCallback(callback);
                iLocationService.startRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (iLocationService != null) {
                try {
                    iLocationService = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The service calls this through the binder. It starts the client and marks the next fix as
     * requested. If initLocationSdk has not run yet, mLocClient is null and nothing happens.
     */
    private ILocationServiceCallback.Stub callback = new ILocationServiceCallback.Stub() {
        @Override
        public void requestLocation() throws RemoteException {
            if (mLocClient != null) {
                mLocClient.start();
                isRequest = true;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        initMain(view);
        initShard();
        openGPS();
        // Paired with the unregister in onDestroy; the @Subscribe methods below receive events
        // only while the fragment is registered.
        EventBus.getDefault().register(this);
        //设置使用自定义地图
        MapView.setMapCustomEnable(true);
        Intent intent = new Intent(context, LocationService.class);
        // BIND_AUTO_CREATE creates LocationService if it is not running; onServiceConnected then
        // receives the binder, and onDestroy unbinds.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return view;
    }

    /**
     * Wires the click handlers and map listeners, then seeds the upload baseline from the cached
     * position of an earlier fix.
     */
    public void initView(View view) {
        etPhone = view.findViewById(R.id.etPhone);
        view.findViewById(R.id.fabCurrentPosition).setOnClickListener(this);
        view.findViewById(R.id.addLayout).setOnClickListener(this);
        view.findViewById(R.id.minLayout).setOnClickListener(this);
        view.findViewById(R.id.fabSetting).setOnClickListener(this);
        view.findViewById(R.id.tvLocate).setOnClickListener(this);
        // 地图初始化
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();// 获取地图对象
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
        mBaiduMap.setIndoorEnable(false); //关闭室内图
        mBaiduMap.setOnMapLoadedCallback(this); // 地图加载完成回调接口。
        mBaiduMap.setOnMapStatusChangeListener(this); //地图状态发生变化

        // 初始化方向传感器
        myOrientationListener = new MyOrientationListener(context);
        myOrientationListener.setOnOrientationListener(this);

        interacter=new CacheInteracter(context);
        lastLatitude=interacter.getLatitude();
        lastLongitude=interacter.getLongitude();
    }

    /**
     * Sets up the friend list with a horizontal layout and starts loading its first page.
     */
    protected void initMain(View view){
        etPhone = view.findViewById(R.id.etPhone);
        simulation = view.findViewById(R.id.simulation);
        recyclerView=view.findViewById(R.id.recyclerView);
        friendHomeAdapter = new FriendHomeAdapter(context);
        // A tapped friend's phone goes to checkFriendLocation, which checks the share setting
        // before offering to send a request.
        friendHomeAdapter.setListener(this::checkFriendLocation);
        recyclerView.setAdapter(friendHomeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        view.findViewById(R.id.llAddFriend).setOnClickListener(this);
        getData();
    }

    /**
     * The progress shown here is hidden by friendEventBus when the PagedList event arrives.
     */
    private void getData() {
        showProgress();
        FriendInterface.friendList(new FriendListDto().setPageIndex(0));
    }

    /**
     * Must run before shardUrl and before onDestroy, which destroys this search object.
     */
    private void initShard(){
        mShareUrlSearch= ShareUrlSearch.newInstance();
        mShareUrlSearch.setOnGetShareUrlResultListener(onGetShareUrlResultListener);
    }

    /**
     * On API 23 and above, location starts here only if both permissions are already granted, and
     * no prompt is shown. The prompt comes from needLocationPermissions on button taps. Below API
     * 23, the client starts unconditionally.
     */
    @Override
    public void onMapLoaded() {
        mapConfig();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.isAllAccredit(context, PERMISSIONS_LOCATION)) {
                initLocationSdk();
            }
        } else {
            initLocationSdk();
        }

    }

    @Override
    public void onResume() {
        mMapView.onResume();
        // 为系统方向传感器注册监听器
        myOrientationListener.start();
        // mapConfig runs again on every resume, as well as after the map loads.
        mapConfig();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // 取消注册传感器监听
        myOrientationListener.stop();
        super.onPause();
    }

    /**
     * Resumes the flow that launched each screen: payment, GPS settings, or the app-details
     * settings page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK){
            // Retries the lookup with the stored mPhoneNumber; locationQuery checks VIP again, so
            // PayActivity reopens if the user is still not VIP.
            locationQuery();
        }else if (requestCode == REQUEST_GAP_CODE) {
            //再次检测是否打开GPS，已打开则定位
            if (AppPhoneMgr.isOpenGPS(context)) {
                // Marks the fix as requested so showLocation handles it even though the first fix
                // has already passed.
                isRequest = true;
                if (mLocClient != null) {
                    mLocClient.start();
                }
            } else {
                // GPS is still off, so the GPS dialog is shown again.
                openGPS();
            }
        }else if (requestCode ==PERMISSION_LOCATION && isLocationPermissionGranted()){
            initLocationSdk();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        //销毁定时器
        if (handler != null) {
            // A null token removes every pending message, which ends the 10-minute report loop.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        // Releases the share search created in initShard, and stops a client still waiting for a
        // fix.
        mShareUrlSearch.destroy();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // Pairs with the bindService call in onCreateView.
        context.unbindService(connection);
        super.onDestroy();
    }

    //设置百度地图的一些属性
    private void mapConfig(){
        // Looks at the MapView's second child and hides it only when it is an ImageView or
        // ZoomControls; INVISIBLE keeps its layout space.
        View childAt = mMapView.getChildAt(1);
        if (childAt != null && (childAt instanceof ImageView || childAt instanceof ZoomControls)) {
            childAt.setVisibility(View.INVISIBLE);
        }

        // The built-in zoom buttons are turned off; zooming goes through setMapScale instead.
        mMapView.showZoomControls(false);
    }

    /**
     * The action runs only when permission is already granted. Otherwise the listener is dropped,
     * and a grant leads to initLocationSdk instead of the tapped action.
     */
    public void needLocationPermissions(AllowListener listener) {
        if (isLocationPermissionGranted()) {
            listener.onAllow();
        } else {
            requestPermissionsDialog();
        }
    }

    public void requestPermissionsDialog(){
        // Confirming asks for both permissions with REQUEST_LOCATION, which
        // onRequestPermissionsResult answers; cancelling does nothing.
        new DialogTextViewBuilder.Builder(context, "申请权限",
                "请授予应用开启位置权限，用于首页地图定位获取当前位置功能。", "开启")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
                    }

                    @Override
                    public void twoClick() {

                    }
                })
                .build(false);
    }

    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the location SDK if permission is already granted; otherwise it shows the permission
     * dialog.
     */
    public void verifyPermissions() {
        needLocationPermissions(() -> initLocationSdk());
    }


    /**
     * 创建定位
     */
    public void initLocationSdk() {
        //隐私保护请求同意
        LocationClient.setAgreePrivacy(true);

        // 定位初始化
        try {
            // Built on the application context. If construction throws, the exception is only
            // printed.
            mLocClient = new LocationClient(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置定位模式
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setOpenGps(true);// 打开gps
        // 1000 ms between fixes while running; because showLocation stops the client after each
        // handled fix, the interval matters mostly when a fix is skipped before that stop.
        option.setScanSpan(1000);//定位时间间隔
        option.setIsNeedAltitude(true); //设置是否需要海拔信息
        option.setIsNeedAddress(true); //可选，是否需要地址信息，默认为不需要
        option.setLocationNotify(true); //可选，设置是否当GPS有效时，每1S定位一次
        option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this); // 注册监听函数
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
        // NORMAL mode shows the position without moving the camera. True enables the direction
        // arrow, the marker uses location_icon, and both colour arguments get the same value.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker, 0x323F51B5, 0x323F51B5);
        mBaiduMap.setMyLocationConfiguration(config);
        // Fixes from here on arrive at onReceiveLocation.
        mLocClient.start();// 开启定位;
    }

    /**
     * 接收定位事件
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // mapView 销毁后不在处理新接收的位置
        if (location == null || mMapView == null)
            return;
        // Reached only for a non-null fix while mMapView is still set.
        showLocation(location);
    }

    /**
     * Fixes that are neither the first nor requested skip straight to stopping the client.
     */
    private void showLocation(BDLocation location) {
        if (isFirstLoc || isRequest) {
            textOverlayLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            // A zero or Double.MIN_VALUE in either coordinate means the fix is unusable, so the
            // cached point is used instead. If the cache also holds a zero, the method returns
            // before stopping the client, and the next fix arrives about 1000 ms later.
            if (textOverlayLatLng==null || textOverlayLatLng.latitude==0||textOverlayLatLng.longitude==0
                    ||textOverlayLatLng.latitude==Double.MIN_VALUE || textOverlayLatLng.longitude==Double.MIN_VALUE){
                    if (interacter.getLatitude()==0 || interacter.getLongitude()==0){
                        return;
                    }
                textOverlayLatLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
            }

            MapStatus.Builder builder = new MapStatus.Builder();
            // Centres at zoom 18 whatever mapScale currently holds.
            builder.target(textOverlayLatLng).zoom(18f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Every handled position is cached, including a fallback one, and becomes the fallback
            // for later fixes.
            interacter.setLatitude(textOverlayLatLng.latitude);
            interacter.setLongitude(textOverlayLatLng.longitude);
            // The logged-in user name is passed to saveLocationBean as the net name.
            String userName = CacheUtils.getUserPassword().getUserName();
            if (mBaiduMap != null) {
                if (textOverlayLatLng != null) {
                    mBaiduMap.clear();
                    // The location layer uses the raw fix coordinates and radius; the camera,
                    // cache and upload use textOverlayLatLng.
                    MyLocationData locationData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locationData); // 设置定位数据
                }
            }

            if (isFirstLoc) {
                // The result comes back as IsCityFreeEvent; isFirstLoc is cleared only after a
                // query has been sent.
                String cityName = location.getProvince() + location.getCity();
                if (location.getProvince() != null && location.getCity() != null) {
                    LocationInterface.isCityFree(cityName);
                    isFirstLoc = false;
                }
            }
            // The address argument is empty; the fix's full address string goes in as the detail
            // address.
            saveLocationBean(textOverlayLatLng.latitude, textOverlayLatLng.longitude, "",userName,location.getAddrStr());
            isRequest = false;
            // Restarts the 10-minute report timer from this fix.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 600000);
        }
        // Each started client yields at most one handled fix; the callback, GPS return, permission
        // grant or map load starts it again.
        mLocClient.stop();
    }

    @Override
    public void onOrientationChanged(float x) {
    }

    /**
     * The map-status callbacks are required by the interface but take no action.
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

    /**
     * The current-position and add-friend buttons wait for location permission; zoom, settings and
     * the lookup do not.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabCurrentPosition://定位当前
                needLocationPermissions(() -> currentPosition());
                break;
            case R.id.addLayout:
                setMapAddScale();
                break;
            case R.id.minLayout:
                setMapMinusScale();
                break;
            case R.id.fabSetting://打开设置界面
                startActivity(new Intent(context,SettingActivity.class));
                break;
            case R.id.llAddFriend:
                needLocationPermissions(() -> addFriendWithTip());
                break;
            case R.id.tvLocate:
                clickLocation(false);
                break;
        }
    }

    //定位当前
    private void currentPosition(){
        if (textOverlayLatLng != null && mBaiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(textOverlayLatLng).zoom(18f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    //放大
    private void setMapAddScale() {
        if (mapScale >= 21) {
            return;
        }
        mapScale++;
        setMapScale();
    }

    //缩小
    private void setMapMinusScale() {
        if (mapScale <= 4) {
            return;
        }
        mapScale--;
        setMapScale();
    }

    /**
     * Sets only the zoom, so the map keeps its current centre.
     */
    private void setMapScale() {
        if (textOverlayLatLng != null && mBaiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(mapScale);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    //查询位置
    private void clickLocation(boolean isWithNetName) {
        mPhoneNumber = etPhone.getText().toString();
        if (TextUtils.isEmpty(mPhoneNumber)) {
            T.showShort(context, "请输入手机号码");
            return;
        }
        if (!AppValidationMgr.isPhone(mPhoneNumber)) {
            T.show(context,"请输入正确的手机号码",Toast.LENGTH_SHORT);
            return;
        }
        // Compared with the login data's user name, so the user cannot look up their own number.
        if (mPhoneNumber.equals(CacheUtils.getLoginData().getUserName())) {
            T.showShort(context, "请勿定位本用户号码");
            return;
        }
        locationQuery();
    }

    /**
     * The reply to homeIsNotFriend arrives as HomeIsFriendEvent in requestFriend.
     */
    private void locationQuery(){
        if (!AppValidationMgr.isVIP()) {
            startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY);
            return;
        }
        FriendInterface.homeIsNotFriend(new RequestFriendDto().setOtherUserName(mPhoneNumber));
    }
    /**
     * Unlike locationQuery, this opens PayActivity without a result, so nothing retries after
     * payment.
     */
    private void addFriend(){
        if (!AppValidationMgr.isVIP()) {
            startActivity(new Intent(context, PayActivity.class));
        }else {
            startActivity(new Intent(context, AddFriendActivity.class));
        }
    }

    //是否为好友的查询回调
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(HomeIsFriendEvent isAddFriendEvent) {
        if (isAddFriendEvent.success()) {
            showAddDialog();
        } else if (isAddFriendEvent.getCode() == 101) {
            // The key joins "firstFree" with the user name, so the flag is stored per logged-in
            // user.
            SharePreferenceUtils.put("firstFree"+ CacheUtils.getLoginData().getUserName(), true);
            new DialogTextViewBuilder.Builder(context, "提示", "对方未安装软件", "确定").build(false);
        } else if (isAddFriendEvent.getCode() == 102) {
            requestGetShareApi(mPhoneNumber, ()->locateFriendByPhone());
        } else {
            Toast.makeText(context, isAddFriendEvent.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void addFriendWithTip(){
        addFriendDialogTipListener(() -> addFriend());
    }

    private void addFriendDialogTipListener(DialogConfirmListener listener){
        // The tip appears when the config flag (default false) is set or the user is VIP;
        // otherwise the action runs at once.
        boolean show = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip",false);
        if (show||AppValidationMgr.isVIP()){
            new DialogTextViewBuilder.Builder(context, "温馨提示", "1、添加对方为好友时，对方同意您的请求后，您将获取对方的位置、轨迹，用于守护对方。\n" +
                    "2、对方还未安装软件时，您可以分享给对方安装。", "确定").twoButton("取消").listener(
                    new DialogTextViewBuilder.ListenerRealize(){
                        @Override
                        public void oneClick() {
                            super.oneClick();
                            listener.onConfirm();
                        }
                    }
            ).build(false);
        } else {
            listener.onConfirm();
        }
    }

    private void showAddDialog(){
        // Adding opens AddFriendActivity with the number typed in the box.
        new DialogTextViewBuilder.Builder(context, "提示", "请先添加为好友", "添加").twoButton("取消").listener(new DialogTextViewBuilder.DialogOnClickListener() {
            @Override
            public void oneClick() {
                AddFriendActivity.startIntent(context, mPhoneNumber);
            }

            @Override
            public void twoClick() {

            }
        }).build(false);
    }

    /*** 请求发送位置查询信息  请求对方是否同意发送位置信息。****/
    private void requestGetShareApi(String toPhone,FriendFragment.AllowGetLocation allowListener){
        showProgress();
        new Thread(() -> {
            fetchLocationShareStatus(toPhone, allowListener);
        }).start();
    }

    private void fetchLocationShareStatus(String toPhone, FriendFragment.AllowGetLocation allowListener) {
        // A blocking HTTP call, which is why it runs on the worker thread started above.
        DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(toPhone));
        // Switches back to the UI thread, because the handler shows dialogs and toasts and hides
        // progress.
        runOnUiThread(() -> handleLocationShareResponse(response, allowListener));
    }

    /**
     * A null response means the request failed, and a failed response shows the server message.
     * Only a successful true result runs allowListener; false shows the closed-sharing dialog.
     */
    private void handleLocationShareResponse(DataResponse<Boolean> response, FriendFragment.AllowGetLocation allowListener) {
        hideProgress();
        if (response == null) {
            T.show(context, "请求失败，请重试");
        } else if (!response.success()) {
            T.show(context, response.getMessage());
        } else {
            if (response.getData()) {
                allowListener.allow();
            } else {
                new DialogTextViewBuilder.Builder(context, "无法查询数据", "该好友关闭了开放位置，所以您无法查看该好友的位置信息", "知道了").build(false);
            }
        }
    }

    //定位好友
    private void locateFriend(String friendPhone){        locationFriend(friendPhone);}

    //定位输入框的好友
    private void locateFriendByPhone(){
        locationFriend(mPhoneNumber);
    }

    /**
     * Sending calls requestGetLocationHome with 0 as its second argument; the reply arrives as
     * RequestLocationHomeEvent.
     */
    private void locationFriend(String friendPhone){

        new DialogTextViewBuilder.Builder(context, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送"
        ).twoButton("取消").isCancelable().
                listener(new DialogTextViewBuilder.ListenerRealize(){
                    @Override
                    public void oneClick() {
                        LocationInterface.requestGetLocationHome(friendPhone, 0);
                    }
                }).build(false);
    }

    /**
     * Gives the confirm action for addFriendDialogTipListener.
     */
    interface DialogConfirmListener{
        void onConfirm();
    }

    /**
     * Gives the action needLocationPermissions runs when permission is already granted.
     */
    public interface AllowListener {
        void onAllow();
    }

    //请求定位好友
    private void checkFriendLocation(String friendPhone){
        requestGetShareApi(friendPhone,()-> locateFriend(friendPhone));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationHomeEvent requestLocationHomeEvent) {
        if (requestLocationHomeEvent.success()) {
            T.show(context, "已发送请求");
        }else {
            T.show(context,requestLocationHomeEvent.getMessage(),Toast.LENGTH_SHORT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> list) {
        hideProgress();
        if (list!=null && list.getContent()!=null){
            friendHomeAdapter.setDatas(list.getContent());
            simulation.setVisibility(list.getContent().size()==0?View.VISIBLE:View.GONE);
            recyclerView.setVisibility(list.getContent().size()==0?View.GONE:View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event){
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent event){
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void isCityFreeEvent(IsCityFreeEvent event) {
        if (event != null) {
            DataResponse<Boolean> dataResponse = event.getCityFree();
            SharePreferenceUtils.put("save_is_city_free", dataResponse.success() ? dataResponse.getData() : Boolean.FALSE);
            // The confirm action is empty, so the only visible effect is the tip dialog when the
            // flag is set or the user is VIP.
            addFriendDialogTipListener(() -> {
            });
        }
    }

    /**********重新上传位置提示，延时后提示成功**********/
    private void uploadingLocation(){
        new DialogTextViewBuilder.Builder(context, "提示", "是否重新上传您的位置", "确定").twoButton("取消").listener(
                new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        showProgress();
                        new Handler().postDelayed(() -> showUploadDone(), 700L);
                    }

                    @Override
                    public void twoClick() {

                    }

                    private void showUploadDone() {
                        hideProgress();
                        T.showShort(context, "成功");
                    }
                }
        ).build(false);
    }

    /**
     * Progress is hidden when onGetLocationShareUrlResult runs.
     */
    private void shareLocation(){
        showProgress();
        shardUrl();
    }

    //保存位置信息
    private void saveLocationBean(double latitude,double longitude,String address,String netName,String detailAddress){
        // The save time is kept in preferences, so the 60 s throttle carries across fragment
        // instances.
        long lastTime = (long) SharePreferenceUtils.get("save_time", 0L);
        // LatngUtil.getDistance takes longitude before latitude for both points.
        double distance = LatngUtil.getDistance(lastLongitude,lastLatitude,longitude,latitude);
        boolean isSave = lastTime <(System.currentTimeMillis()-60000) && distance>30;
        if (isSave){
            //上传 位置信息
            LocationInterface.addLocation(new AddLocationDto().setAddress(detailAddress).setLatituide(latitude).setLogituide(longitude).setNetName(netName));
            lastLatitude = latitude;
            lastLongitude = longitude;
            SharePreferenceUtils.put("save_time",System.currentTimeMillis());
        }
    }

    /**
     * Builds a share URL for the last handled position; the name and snippet share one text.
     */
    public void shardUrl() {
        mShareUrlSearch.requestLocationShareUrl(new LocationShareURLOption().location(textOverlayLatLng).name("分享位置").snippet("分享位置"));
    }

    /**
     * Only the location share result is handled; it hides progress and passes the URL to
     * ShareActivity.
     */
    OnGetShareUrlResultListener onGetShareUrlResultListener=new OnGetShareUrlResultListener() {
        @Override
        public void onGetPoiDetailShareUrlResult(ShareUrlResult shareUrlResult) {

        }

        @Override
        public void onGetLocationShareUrlResult(ShareUrlResult shareUrlResult) {
            hideProgress();
            String url = shareUrlResult.getUrl();
            ShareActivity.shareText(context,"分享位置","分享位置："+url);
        }

        @Override
        public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {

        }
    };

    //    跳到设置页面
    private void goIntentSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            startActivityForResult(intent, PERMISSION_LOCATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant starts the location SDK. A denial offers the settings page, and any other
        // request code goes to the superclass.
        if (requestCode == REQUEST_LOCATION) {
            if (PermissionUtil.verifyPermissions(grantResults)) { // 授权申请
                initLocationSdk();
            } else {
                //弹出对话框，去授权
                new DialogTextViewBuilder.Builder(context, "权限提示",
                        "授权失败，请到应用详情设置页面手动开启定位权限", "设置")
                        .twoButton("取消")
                        .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                            @Override
                            public void oneClick() {
                                goIntentSetting();
                            }

                            @Override
                            public void twoClick() {

                            }
                        })
                        .build(false);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks only on API 23 and above. The cancelable dialog opens location settings with
     * REQUEST_GAP_CODE, and onActivityResult checks GPS again on return.
     */
    private void openGPS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppPhoneMgr.isOpenGPS(context)) {
                new DialogTextViewBuilder.Builder(context, "提示",
                        "您的GPS未打开，不能进行定位，请打开GPS", "我知道了")
                        .isCancelable()
                        .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                            @Override
                            public void oneClick() {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GAP_CODE);
                            }

                            @Override
                            public void twoClick() {

                            }
                        })
                        .build(false);
            }
        }
    }

}
