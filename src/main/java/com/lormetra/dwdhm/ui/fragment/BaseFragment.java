/*
 * Base fragment that keeps the attached Context, one reusable ProgressDialog, and a main-thread
 * runner that skips its work once the fragment is no longer added. onAttach must run before
 * showProgress, because the dialog is built from context.
 */
package com.lormetra.dwdhm.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * fragment基类：上下文、等待窗口、点击
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and not cleared afterwards.
     */
    protected Context context;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void showProgress() {
        showProgress(true);
    }

    protected void showProgress(boolean cancelable) {
        // Created once and reused. Later calls only update cancelable and show the dialog if it is
        // hidden, so repeated calls never stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        // Does nothing before the first showProgress; dismissing a hidden dialog has no effect.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hands a worker thread's result to the UI thread. A result that comes back after the user
     * has left the screen is dropped.
     */
    protected void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdded()) {
                action.run();
            }
        });
    }

    /**
     * Empty by default, so subclasses override it only when they attach this as a click listener.
     */
    @Override
    public void onClick(View v) {
    }
}
