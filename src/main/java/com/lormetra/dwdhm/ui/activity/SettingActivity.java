/*
 * Settings screen that shows a back button and title, and places a new SettingFragment in
 * fragment_container.
 */
package com.lormetra.dwdhm.ui.activity;

import android.view.View;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.ui.fragment.SettingFragment;

/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int layoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("我的");
        // commitAllowingStateLoss does not throw if state is already saved, but the transaction
        // may then be lost on restore.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, new SettingFragment()).commitAllowingStateLoss();
    }
}
