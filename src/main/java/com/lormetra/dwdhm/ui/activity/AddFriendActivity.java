/*
 * Screen for sending a friend request by phone number and remark name. The phone can arrive as an
 * intent extra or be picked from the system contacts, which may first need the READ_CONTACTS
 * permission; the picked Intent is parked in mIntent across that permission round trip. Tapping
 * add sends non-VIP users to PayActivity, while VIP users' input is validated and passed to
 * FriendInterface.requestFriend. The answer comes back as an ApiResponse on EventBus and is
 * handled on the main thread in requestFriend.
 */
package com.lormetra.dwdhm.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.net.net.ApiResponse;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.common.dto.RequestFriendDto;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.FriendInterface;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.SharePreferenceUtils;
import com.lormetra.dwdhm.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity {
    private EditText etPhone, etName;
    //选择联系人
    private static final int PICK_CONTACT = 1001;

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1002;

    @Override
    protected int layoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so the requestFriend subscriber only
        // receives events while this screen exists.
        EventBus.getDefault().register(this);
        showBack();
        setTitle("添加好友");

        String phone = getIntent().getStringExtra("phone");
        findViewById(R.id.tvAddFriend).setOnClickListener(this);
        findViewById(R.id.tvGetContacts).setOnClickListener(this);
        etPhone = findViewById(R.id.etPhone);
        etName = findViewById(R.id.etName);
        etPhone.setText(phone);
        // With a number already filled in, focus moves to the name field, since that is what
        // remains to enter.
        if (!TextUtils.isEmpty(phone)) {
            etName.requestFocus();
        }
    }

    /**
     * Opens the screen with the phone prefilled; a null or empty phone leaves the field blank.
     */
    public static void startIntent(Context context, String phone) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * 添加好友
     */
    private void addFriend() {
        // Checks run in order and the first failure shows a toast and stops: empty phone, empty
        // name, phone rejected by AppValidationMgr.isPhone, then the user's own login name. Only
        // input that passes all four is sent.
        String phone = etPhone.getText().toString().trim();
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            T.showShort(AddFriendActivity.this, "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            T.showShort(AddFriendActivity.this, "请输入姓名备注");
            return;
        }
        if (!AppValidationMgr.isPhone(phone)) {
            T.showShort(AddFriendActivity.this, getResources().getString(R.string.username_only_input_phone_number));
            return;
        }
        // Blocks adding yourself by matching the trimmed phone against the logged-in user name.
        if (phone.equals(CacheUtils.getLoginData().getUserName())) {
            T.showShort(AddFriendActivity.this, "不能添加自己为好友");
            return;
        }
        FriendInterface.requestFriend(new RequestFriendDto()
                .setOtherUserName(phone)
                .setFriendRemark(name));
    }

    /**
     * 跳转到系统通讯录
     */
    private void selectConnection() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_CONTACT:
                // Kept in a field because, when permission must be asked first, the contact data
                // is needed later in onRequestPermissionsResult. A pick that returns no data ends
                // at getContacts' null checks.
                mIntent = data;
                // Below API 23 permissions are granted at install, so only M and later need the
                // runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    getContacts(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Intent mIntent;

    /**
     * 权限通过回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                // An empty grantResults comes from an interrupted request and is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContacts(mIntent);
                } else {
                    Toast.makeText(this, "请开启读取联系人权限，否则无法使用该功能", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Reads the picked contact's display name, then, if it has a number, queries the Phone table
     * by contact id. The loop keeps the last number row, so a contact with numbers 111 and 222
     * fills in 222.
     */
    private void getContacts(Intent data) {
        if (data == null) return;
        if (data.getData() == null) {
            return;
        }
        Uri contactData = data.getData();
        Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Only "1" in the HAS_PHONE_NUMBER column counts as having a number.
            String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String _id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Boolean hasPhone = Boolean.parseBoolean(hasPhoneNumber.equalsIgnoreCase("1") ? "true" : "false");
            String phoneNumber = "";
            if (hasPhone) {
                Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + _id,
                        null,
                        null);
                while (phones.moveToNext()) {
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phones.close();
            }
            etName.setText(name);
            // Spaces are removed, so "12 34 56" becomes "123456"; with no number the phone field
            // is cleared.
            etPhone.setText(phoneNumber.replace(" ", ""));
        }
        cursor.close();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.tvAddFriend:
                // The VIP check comes before any validation, so non-VIP users reach PayActivity
                // even with empty fields.
                if (!AppValidationMgr.isVIP()) {
                    startActivity(new Intent(context, PayActivity.class));
                } else {
                    addFriend();
                }
                break;
            case R.id.tvGetContacts:
                selectConnection();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse result) {
        // Set for every response, success or not, before the code is examined, under a key made of
        // firstFree plus the login name.
        SharePreferenceUtils.put("firstFree" + CacheUtils.getLoginData().getUserName(), true);
        // Code 101 gets its own invite message and keeps the screen open; otherwise success closes
        // the screen and failure shows the server message.
        if (result.getCode() == 101) {
            Toast.makeText(context, "对方还未安装本软件，请邀请对方安装", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, result.success() ? "发送请求成功，请稍后刷新好友列表" : result.getMessage(), Toast.LENGTH_LONG).show();
            if (result.success()) {
                finish();
            }
        }

    }
}
