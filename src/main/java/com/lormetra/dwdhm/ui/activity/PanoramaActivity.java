/*
 * Shows a street-view panorama for a location passed in by startIntent, or for the cached location
 * when none usable is given. initView reads the intent extras, sets up the PanoramaView and loads
 * the picture through showPanoramaView, which converts the coordinates and checks the network
 * first. Load callbacks switch the view's visibility on the UI thread. Over EventBus it watches
 * SetSharingLocationMsg and, when the friend being viewed stops sharing, shows a dialog whose
 * button returns RESULT_OK and closes the screen.
 */
package com.lormetra.dwdhm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.SetSharingLocationMsg;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.util.NetUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {

    private LatLng mLatlng;
    private PanoramaView mPanoramaView;
    private String phone;
    private DialogTextViewBuilder dialogTextViewBuilder;

    @Override
    protected int layoutId() {
        return R.layout.activity_panorama;
    }

    @Override
    public void initView() {
        showBack();//返回按钮
        setTitle("街景");
        // Extras may be absent; a missing latLng leaves mLatlng null, which showPanoramaView
        // replaces with the cached location.
        if(getIntent() != null) {
            mLatlng = getIntent().getParcelableExtra("latLng");
            phone = getIntent().getStringExtra("phone");
        }
        mPanoramaView = findViewById(R.id.panorama);

        mPanoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        mPanoramaView.setPanoramaViewListener(this);
        showPanoramaView();
        // Registered after the panorama load has started; onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the SDK manager is set up ahead of the base class's
        // onCreate; its permission callback ignores the error code.
        if (!BMapManager.isIllegalPanoSDKUser()) {
            BMapManager bMapManager = new BMapManager(getApplicationContext());
            bMapManager.init(new MKGeneralListener() {
                @Override
                public void onGetPermissionState(int iError) {
                }
            });
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // mPanoramaView stays null if initView never ran, hence the check before destroy.
        if (mPanoramaView != null) {
            mPanoramaView.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     *  展示街景图，传入要展示的百度经纬度
     */
    private void showPanoramaView() {
        double geoLat;
        double geoLng;
        // A zero in either coordinate counts as no location, so (31.2, 0.0) falls back to the
        // cached pair; that cache holds 0.0 after logout.
        if(mLatlng == null || mLatlng.latitude == 0 || mLatlng.longitude == 0) {
            CacheInteracter cache = new CacheInteracter(context);
            mLatlng = new LatLng(cache.getLatitude(), cache.getLongitude());
        }
        // The point is converted from the COMMON coordinate type with the map SDK's
        // CoordinateConverter before it is used.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(mLatlng);
        LatLng desLatLng = converter.convert();
        geoLat = desLatLng.latitude;
        geoLng = desLatLng.longitude;
        if(NetUtil.isNetWorkAvailable(this)) {
            // setPanorama takes longitude first, then latitude.
            mPanoramaView.setPanorama(geoLng, geoLat);
            mPanoramaView.setVisibility(View.VISIBLE);
        }
        else{
            mPanoramaView.setVisibility(View.GONE);
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * 加载机制结束回调
     *
     */
    @Override
    public void onLoadPanoramaEnd(String s) {
        // Wrapped in runOnUiThread so the visibility change happens on the main thread, whichever
        // thread the SDK calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPanoramaView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 加载机制错误回调
     */
    @Override
    public void onLoadPanoramaError(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPanoramaView.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "加载错误，该位置没有实景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onDescriptionLoadEnd(String arg0) {

    }

    @Override
    public void onMessage(String arg0, int arg1) {

    }

    @Override
    public void onCustomMarkerClick(String arg0) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    public static void startIntent(Activity activity, LatLng latLng, String phone) {
        Intent intent = new Intent(activity, PanoramaActivity.class);
        intent.putExtra("latLng", latLng);
        intent.putExtra("phone", phone);
        // Started for a result under LocationActivity.JUMPCODE; the only result set here is
        // RESULT_OK from the sharing-closed dialog.
        activity.startActivityForResult(intent, LocationActivity.JUMPCODE);
    }


    /*
     * 好友关闭开放位置时提示并退出
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(SetSharingLocationMsg setSharingLocationMsg) {
        // Only messages about the friend this screen was opened for are handled; a null phone
        // never matches.
        if(setSharingLocationMsg.getUserName().equals(phone)) {
            // A new dialog is built only when none exists or the last one is no longer showing, so
            // repeated messages do not stack dialogs.
            if (dialogTextViewBuilder == null || !dialogTextViewBuilder.getAlertDialog().isShowing()) {
                dialogTextViewBuilder = new DialogTextViewBuilder.Builder(context, "开放位置提示", setSharingLocationMsg.getUserName() + "关闭了开放位置，您不能再查看该好友的位置信息。", "我知道了")
                        .isCancelable()
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                // Delivered to the caller under LocationActivity.JUMPCODE.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        })
                        .build(false);
            }
        }

    }

}
