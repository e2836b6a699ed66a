/*
 * Detail screen for one contact, switching fragment_container between a LocationFragment (current
 * position) and a HistoryFragment (track), both created with the phone number from the intent.
 * Switching is driven by the switchover button, by callbacks from both fragments and by key
 * presses while the track is shown. The panorama action opens PanoramaActivity at the location
 * fragment's text overlay position when one exists. The screen closes when a screen started with
 * JUMPCODE returns RESULT_OK, or after a dialog confirms that this contact turned off location
 * sharing.
 */
package com.lormetra.dwdhm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.SetSharingLocationMsg;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.ui.fragment.HistoryFragment;
import com.lormetra.dwdhm.ui.fragment.LocationFragment;
import com.lormetra.dwdhm.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LocationActivity extends BaseActivity implements HistoryFragment.OnFragmentInteractionListener, LocationFragment.OnLocationFragmentListener {

    /**
     * Intent key that carries the contact's phone number string.
     */
    public static final String EXTRA_BEAN = "extra_bean";
    private Button btPanorama;
    private View switchover;
    /**
     * Its visibility doubles as the mode flag: GONE means the history fragment is shown, which
     * onKeyDown relies on.
     */
    private View rlTitleLayout;

    /**
     * Both fragments are created lazily on first use and reused on every later switch.
     */
    private HistoryFragment historyFragment;
    private LocationFragment locationFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private String phoneNumber;
    private DialogTextViewBuilder dialogTextViewBuilder;
    //跳转置上面使用 需要上个页面的返回值
    public static int JUMPCODE = 1002;

    @Override
    protected int layoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void initView() {
        // Without the extra, phoneNumber stays null and is passed as null to both fragments.
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra(EXTRA_BEAN);
        }
        fragmentManager = getSupportFragmentManager();
        rlTitleLayout = findViewById(R.id.rlTitleLayout);
        btPanorama = findViewById(R.id.btPanorama);
        switchover = findViewById(R.id.switchover);
        btPanorama.setOnClickListener(this);
        switchover.setOnClickListener(this);
        // The location fragment must come first, because creating the history fragment reads its
        // position.
        setTabSelection("定位");
        // Registered so the sharing-off event reaches requestListEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only JUMPCODE returning RESULT_OK closes this screen; other results are ignored.
        if (requestCode == JUMPCODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 跳转到定位详情页
     */
    public static void startIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra(EXTRA_BEAN, phoneNumber);
        // Started without a result, so a plain Context is enough.
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.switchover:
                setTabSelection("轨迹");

                break;
            case R.id.btPanorama:
                // A null position means the contact has no location yet, so a toast is shown
                // instead of opening the panorama.
                if (locationFragment.getTextOverlayLatLng() != null) {
                    PanoramaActivity.startIntent(this, locationFragment.getTextOverlayLatLng(), phoneNumber);

                } else {
                    T.showShort(this, "该好友暂未使用定位");
                }
                break;
        }
    }

    /**
     * 隐藏已存在的fragment
     */
    private void highFragment(FragmentTransaction transaction) {
        if (locationFragment != null) {
            transaction.hide(locationFragment);
        }
        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
    }

    /**
     * 切换Fragment
     */
    @SuppressLint("NewApi")
    public void setTabSelection(String index) {
        //开启事物
        fragmentTransaction = fragmentManager.beginTransaction();
        // Switches on the label string; any other label commits an empty transaction.
        switch (index) {
            case "定位":
                if (locationFragment == null) {
                    locationFragment = LocationFragment.startIntent(phoneNumber);
                }
                // replace swaps the displayed fragment, but the instance stays in its field for
                // reuse.
                fragmentTransaction.replace(R.id.fragment_container, locationFragment);
                btPanorama.setVisibility(View.VISIBLE);
                switchover.setVisibility(View.VISIBLE);
                rlTitleLayout.setVisibility(View.VISIBLE);
                setTitle("定位");
                break;
            case "轨迹":
                if (historyFragment == null) {
                    // Built once with the location fragment's position at the first switch; later
                    // switches reuse that first position. locationFragment is non-null here
                    // because initView shows it first.
                    historyFragment = HistoryFragment.startIntent(phoneNumber, locationFragment.getTextOverlayLatLng());
                }
                fragmentTransaction.replace(R.id.fragment_container, historyFragment);
                btPanorama.setVisibility(View.GONE);
                switchover.setVisibility(View.GONE);
                // Hiding the title bar marks history mode for onKeyDown.
                rlTitleLayout.setVisibility(View.GONE);
                setTitle("轨迹");
                break;
        }
        //如果不提交 则界面为空白
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onFragmentSwitchover() {
        setTabSelection("定位");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In history mode any key returns to the location view and is consumed; in location mode
        // keys get the default handling.
        if (rlTitleLayout.getVisibility() == View.GONE) {
            setTabSelection("定位");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSwitchover() {
        // LocationFragment asks to show the track.
        setTabSelection("轨迹");
    }

    @Override
    public void onPanorama() {
        // Same null check and toast as the btPanorama click.
        if (locationFragment.getTextOverlayLatLng() != null) {
            PanoramaActivity.startIntent(this, locationFragment.getTextOverlayLatLng(), phoneNumber);
        } else {
            T.showShort(this, "该好友暂未使用定位");
        }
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
                        setSharingLocationMsg.getUserName() + " 关闭了开放位置，您不能再查看该好友的位置信息。", "立即退出")
                        .isCancelable()
                        .listener(new DialogTextViewBuilder.ListenerRealize() {
                            @Override
                            public void oneClick() {
                                // Finishes without setting a result.
                                finish();
                            }
                        })
                        .build(false);
            }
        }
    }
}
