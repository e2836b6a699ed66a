/*
 * Hosts a FriendFragment in the fragment_container of the activity_setting layout, with the back
 * control shown, and adds no behaviour of its own.
 */
package com.lormetra.dwdhm.ui.activity;

import android.view.View;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.ui.fragment.FriendFragment;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int layoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        showBack();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,new FriendFragment()).commitAllowingStateLoss();
    }

}
