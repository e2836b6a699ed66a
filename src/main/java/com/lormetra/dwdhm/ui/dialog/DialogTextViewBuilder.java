/*
 * Builds and shows a text AlertDialog. Builder collects the title, message, button labels and
 * options. build creates, configures and shows the dialog in one step, and returns a wrapper whose
 * getAlertDialog lets the caller dismiss it later. Button handlers read the listener field when
 * clicked, so a listener set after build still takes effect.
 */
package com.lormetra.dwdhm.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * 文字提示框：一个或两个按钮，按任一按钮都会关闭
 */
public class DialogTextViewBuilder {
    private final AlertDialog alertDialog;

    private DialogTextViewBuilder(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String message;
        private final String firstButton;
        private String secondButton;
        /**
         * Defaults to false, so unless isCancelable is called, the back key does not close the
         * dialog.
         */
        private boolean cancelable;
        /**
         * May stay null; clicks then only close the dialog.
         */
        private DialogOnClickListener listener;

        public Builder(Context context, String title, String message, String firstButton) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.firstButton = firstButton;
        }

        /**
         * Without this call, secondButton stays null and build adds no negative button.
         */
        public Builder twoButton(String secondButton) {
            this.secondButton = secondButton;
            return this;
        }

        /**
         * 可用返回键关闭
         */
        public Builder isCancelable() {
            this.cancelable = true;
            return this;
        }

        public Builder listener(DialogOnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 显示对话框
         *
         * @param canceledOnTouchOutside 点击外部是否关闭
         */
        public DialogTextViewBuilder build(boolean canceledOnTouchOutside) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(firstButton, (dialog, which) -> {
                        // Checked at click time, so a null listener still lets the button close
                        // the dialog.
                        if (listener != null) {
                            listener.oneClick();
                        }
                    });
            if (secondButton != null) {
                builder.setNegativeButton(secondButton, (dialog, which) -> {
                    if (listener != null) {
                        listener.twoClick();
                    }
                });
            }
            AlertDialog dialog = builder.create();
            // Dialog.setCanceledOnTouchOutside(true) also turns cancelable on, so build(true) lets
            // the back key close the dialog even without isCancelable.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Shown before returning, so callers never call show themselves.
            dialog.show();
            return new DialogTextViewBuilder(dialog);
        }
    }

    /**
     * oneClick belongs to the first (positive) button and twoClick to the second (negative) one.
     */
    public interface DialogOnClickListener {
        void oneClick();

        void twoClick();
    }

    /**
     * 两个按钮都不做事，子类按需覆盖
     */
    public static class ListenerRealize implements DialogOnClickListener {
        @Override
        public void oneClick() {
        }

        @Override
        public void twoClick() {
        }
    }
}
