/*
 * Entry screen that shows the app name and a "V"-prefixed version, plus bold login and register
 * buttons. Login is launched for a result with code 1001, and if it comes back with result code
 * 1001 this screen opens MainActivity and finishes. Register is started without a result, so
 * nothing here reacts when it closes.
 */
package com.lormetra.dwdhm.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.util.PublicUtil;

public class SelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvLogin, tvRegister, tvName, tvVersionName;

    @Override
    protected int layoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void initView() {
        tvLogin = findViewById(R.id.tvLogin);
        tvRegister = findViewById(R.id.tvRegister);
        tvName = findViewById(R.id.tvName);
        tvVersionName = findViewById(R.id.tvVersionName);

        PublicUtil.setTextViewBold(tvLogin);
        PublicUtil.setTextViewBold(tvRegister);
        tvName.setText(PublicUtil.getAppName());
        tvVersionName.setText("V" + PublicUtil.getVersionName());
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is compared, so the returning screen must set 1001 for MainActivity to
        // open.
        if (resultCode == 1001) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first, before the two buttons here are dispatched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvLogin:
                startActivityForResult(new Intent(context, LoginActivity.class), 1001);
                break;
            case R.id.tvRegister:
                startActivity(new Intent(context, RegisterActivity.class));
                break;
            default:
                break;
        }
    }
}
