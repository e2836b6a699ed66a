/*
 * Feedback screen: a live counter shows how many characters are typed out of 200, and confirm
 * rejects blank input with a toast. Non-blank input shows the progress dialog, and one second
 * later a Handler hides the dialog, clears the field and shows a thank-you toast.
 */
package com.lormetra.dwdhm.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.util.T;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private TextView tvInputNumber;
    private EditText etContent;

    @Override
    protected int layoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, where the title bar views are found, so the title can be set
        // here rather than in initView.
        setTitle("意见反馈");
    }

    @Override
    protected void initView() {
        tvInputNumber = findViewById(R.id.tvInputNumber);
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.tvConfirm).setOnClickListener(view -> submitFeedback(view));
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters with spaces included; typing "hello" shows 5/200.
                tvInputNumber.setText(s.length() + "/200");
            }
        });
    }


    private void submitFeedback(View view) {
        if (etContent.getText().toString().trim().equals("")) {
            T.showShort(context, "请输入你的意见反馈");
            return;
        }
        showProgress();
        // Handler() binds to the looper of the calling thread, here the main thread, so the
        // delayed callback can touch views.
        new Handler().postDelayed(() -> {
            onSubmitSuccess();
        }, 1000);
    }

    private void onSubmitSuccess() {
        hideProgress();
        etContent.setText("");
        T.showShort(context, "提交成功，感谢您的意见");
    }
}
