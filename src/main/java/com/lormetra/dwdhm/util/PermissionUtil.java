/*
 * Runs the runtime-permission flow. requestPermission calls onConsent at once when every
 * permission is already held; otherwise it shows an explanation dialog. Cancel calls onReject.
 * Authorize adds a headless RequestFragment, which asks the system, reports through the same
 * listener, and removes itself. The activity must be a FragmentActivity, since it is cast to one
 * to add the fragment.
 */
package com.lormetra.dwdhm.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;

/**
 * 运行时权限：先说明用途，再向系统申请，结果交给 OnGrantedListener
 */
public class PermissionUtil {
    public static final String[] writeReadPermission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String writeReadPermissionDescribe = "分享二维码需要保存图片，请授予存储权限";
    /**
     * Lets onRequestPermissionsResult recognise the answer to this fragment's own request.
     */
    private static final int REQUEST_CODE = 3001;

    public static void requestPermission(Activity activity, String describe, String[] permissions, OnGrantedListener listener) {
        if (isAllAccredit(activity, permissions)) {
            // Called on the caller's thread before requestPermission returns. On the other paths
            // the listener fires later, from a click or from the system result.
            listener.onConsent();
            return;
        }
        // build(false) keeps outside taps from closing the dialog, and isCancelable is not set, so
        // the dialog can be left only through one of its buttons.
        new DialogTextViewBuilder.Builder(activity, "申请权限", describe, "授权")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        // The fields are set before the add is committed, so they already hold
                        // values when onCreate runs. commitAllowingStateLoss lets the add go
                        // through even after the activity has saved its state.
                        RequestFragment fragment = new RequestFragment();
                        fragment.permissions = permissions;
                        fragment.listener = listener;
                        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                                .add(fragment, "permission_request").commitAllowingStateLoss();
                    }

                    @Override
                    public void twoClick() {
                        listener.onReject();
                    }
                }).build(false);
    }

    /**
     * An empty array returns true, because no permission fails the check.
     */
    public static boolean isAllAccredit(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 全部授予才为 true；空结果视为拒绝
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array comes back when the system request is interrupted, so it is treated as a
        // refusal.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface OnGrantedListener {
        void onConsent();

        void onReject();
    }

    /**
     * 无界面的 Fragment，负责申请并接收结果
     */
    public static class RequestFragment extends Fragment {
        private String[] permissions;
        private OnGrantedListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When the system recreates the fragment, these fields return as null because they are
            // not saved, so the fragment removes itself without asking.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Fragment.requestPermissions routes the answer to this fragment's own
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Other request codes are ignored and leave the fragment attached.
            if (requestCode == REQUEST_CODE) {
                if (verifyPermissions(grantResults)) {
                    listener.onConsent();
                } else {
                    listener.onReject();
                }
                // Removed after each handled result, so one fragment serves exactly one request.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
