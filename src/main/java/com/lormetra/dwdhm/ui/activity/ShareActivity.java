/*
 * Shows a QR code for the app's download URL and shares it. The URL comes from the cached login
 * config; if it is blank, the app name is used instead. The bitmap is built on a worker thread,
 * which then sends message 0 to mHandler; the handler hides the progress indicator and shows the
 * image on the main thread. Tapping share first requests storage permission. It then shares the
 * bitmap as an image, or the URL as plain text if no bitmap exists.
 */
package com.lormetra.dwdhm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.util.PermissionUtil;
import com.lormetra.dwdhm.util.PublicUtil;
import com.lormetra.dwdhm.util.T;
import com.lormetra.dwdhm.util.ZxingUtils;

/**
 * 分享App的二维码
 */
public class ShareActivity extends BaseActivity {

    private TextView tvShare;
    private ImageView ivQrCode;
    private String fileName = "AppShareQRCode.png";
    private String url;
    /**
     * Written by the worker thread and read on the main thread. It stays null until generation
     * finishes, or if generation fails; share() falls back to text in that case.
     */
    private Bitmap QRCodeBitmap;

    @Override
    protected int layoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initView() {
        tvShare = findViewById(R.id.tvShare);
        ivQrCode = findViewById(R.id.ivQrCode);
        tvShare.setOnClickListener(v -> checkPermissionAndShare(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享应用");
        initData();
    }

    private void generateQrCode(){
        // A 400 by 400 pixel code, drawn black on white.
        QRCodeBitmap = ZxingUtils.createQRCodeBitmap(url,
                400,
                400,
                "UTF-8",
                "H",
                "1",
                Color.BLACK,
                Color.WHITE);
        // Views cannot be updated from this worker thread, so message 0 hands the result to the
        // main thread. It is sent even when the bitmap is null, so the progress indicator is
        // always hidden.
        mHandler.sendEmptyMessage(0);
    }

    private void checkPermissionAndShare(View view){
        // share() runs only on consent. Rejecting does nothing, and no message is shown.
        PermissionUtil.requestPermission(this,
                PermissionUtil.writeReadPermissionDescribe,
                PermissionUtil.writeReadPermission,
                new PermissionUtil.OnGrantedListener() {
                    @Override
                    public void onConsent() {
                        share();
                    }

                    @Override
                    public void onReject() {
                    }
                });
    }

    private void initData() {
        // The empty default, like null or whitespace, leads to the app name fallback, so the QR
        // code then encodes the name rather than a link.
        url = CacheUtils.getLoginData().getConfig("app_download_url", "");
        if (url==null || url.trim().equals("")){
            url = PublicUtil.getAppName();
        }
        // The progress indicator stays up until mHandler handles message 0.
        showProgress();
        new Thread(() -> generateQrCode()).start();
    }

    private void share() {
        // A null bitmap means generation has not finished or produced nothing, so the URL is
        // shared as text instead.
        if (QRCodeBitmap!=null){
            shareImg(context, "分享应用", QRCodeBitmap);
        }else{
            shareText(context, "分享应用", url);
        }
    }

    /**
     * Created without a Looper argument, this Handler binds to the thread that creates the
     * activity, the main thread, which lets it touch ivQrCode.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 0:
                    hideProgress();
                    if (QRCodeBitmap!=null) {
                        ivQrCode.setImageBitmap(QRCodeBitmap);
                    }
                    break;
            }
        }
    };

    /**
     * 分享图片
     *
     * @param context 上下文
     * @param content 选择器标题
     * @param bitmap  图片
     */
    public static void shareImg(Context context,
                                String content,
                                Bitmap bitmap) {
        // insertImage writes the bitmap into the shared image store and returns its content URI as
        // a string, or null on failure. Null ends the share with a toast.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
        if (uri == null) {
            T.showShort(context, "分享失败");
            return;
        }
        Uri imageUri = Uri.parse(uri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        context.startActivity(Intent.createChooser(intent, content));
    }

    /**
     * 分享文本
     *
     * @param context 上下文
     * @param content 选择器标题
     * @param text    文本
     */
    public static void shareText(Context context,
                                 String content,
                                 String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The text is sent as EXTRA_TEXT with a chooser titled by content, as in shareImg.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, content));
    }
}
