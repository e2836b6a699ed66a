/*
 * Modal dialog that asks for a password and hands it to a PasswordListener. The layout and window
 * size are set up once in the constructor. The close button dismisses the dialog. Confirm shows a
 * toast for blank input, and otherwise passes the text and the dialog to the listener given by
 * setListener.
 */
package com.lormetra.dwdhm.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.util.ScreenUtils;
import com.lormetra.dwdhm.util.T;

public class DialogInputPassword extends Dialog implements View.OnClickListener {
    private EditText etPassword;
    private PasswordListener passwordListener;
    private Context context;

    public DialogInputPassword(@NonNull Context context) {
        super(context, R.style.mDialog);
        this.context = context;
        init();
    }

    private void init() {
        // The back key and taps outside cannot close it; only the close button or the listener
        // can.
        setCancelable(false);
        setContentView(R.layout.dialog_input_password);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        // lp is assigned only when the window exists, so window is non-null inside this block.
        if (lp != null) {
            // Fills the screen width minus 50dp; with 50dp converting to 150px, a 1080px screen
            // gives a 930px dialog.
            lp.width = ScreenUtils.getScreenWidth(context) - (ScreenUtils.dp2px(getContext(), 50.0F));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        etPassword = findViewById(R.id.etName);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tvConfirm:
                String password = etPassword.getText().toString();
                if (password.trim().equals("")) {
                    T.show(context, "密码不能为空", Toast.LENGTH_SHORT);
                } else {
                    // The untrimmed text is passed on, and the dialog stays open, so the listener
                    // decides whether to dismiss it. setListener must be called before confirm is
                    // tapped.
                    passwordListener.onConfirm(password, this);
                }
                break;
        }
    }

    public DialogInputPassword setListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
        return this;
    }

    public interface PasswordListener {
        void onConfirm(String password, DialogInputPassword dialog);
    }
}
