/*
 * Exercises four screens end to end under Robolectric, using helpers and a backend inherited from
 * AppTest: the feedback form with its counter, the about page, the two agreement pages, and the
 * share screen. Each test builds a fresh activity, drives it through view clicks, and checks what
 * the user sees: toasts, texts, dialogs and started intents. The share test also decodes the drawn
 * QR image with ZXing and routes the media store's output into memory, so it can check both the
 * encoded text and the bytes that were written.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lormetra.dwdhm.ui.activity.AboutActivity;
import com.lormetra.dwdhm.ui.activity.FeedbackActivity;
import com.lormetra.dwdhm.ui.activity.ProtocolActivity;
import com.lormetra.dwdhm.ui.activity.ShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, about, agreements, share the app. */
public class ScreensTest extends AppTest {

    @Test
    public void feedbackCountsRefusesEmptyAndClearsOnSuccess() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("意见反馈", text(activity, R.id.toolbar_title));
        EditText content = activity.findViewById(R.id.etContent);
        // Three spaces give "3/200", so the counter counts the raw length, whitespace included.
        // The confirm click still shows the empty-input toast, so the emptiness check ignores
        // blank text that the counter shows.
        content.setText("   ");
        assertEquals("3/200", text(activity, R.id.tvInputNumber));
        click(activity, R.id.tvConfirm);
        assertEquals("请输入你的意见反馈", ShadowToast.getTextOfLatestToast());
        content.setText("地图很好用");
        click(activity, R.id.tvConfirm);
        // A second of looper time passes before the success toast is checked.
        idleFor(1000);
        assertEquals("提交成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
        // After success the field is emptied and the counter goes back to "0/200", so the counter
        // follows every text change and not only typing.
        assertEquals("", content.getText().toString());
        assertEquals("0/200", text(activity, R.id.tvInputNumber));
    }

    @Test
    public void aboutShowsNameVersionAndQqUnlessEmpty() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("好友定位", text(activity, R.id.tvName));
        assertEquals("版本：V1.0.0", text(activity, R.id.tvVersionName));
        assertEquals("客服QQ：800800800", text(activity, R.id.tvQQ));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvQQ).getVisibility());

        // Rewrites KEFU_QQ in the meta-data Robolectric's package manager serves to a single
        // space. Only an activity built afterwards sees it, and that activity hides the row, so a
        // blank value counts as empty.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("KEFU_QQ", " ");
        AboutActivity empty = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.tvQQ).getVisibility());
    }

    /**
     * Starts ProtocolActivity with the int extra "type"; per the test, 1 opens the user agreement
     * and 2 the privacy policy.
     */
    private static ProtocolActivity protocol(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
    }

    @Test
    public void agreementTypesLoadTheirPages() throws IOException {
        ProtocolActivity user = protocol(1);
        assertEquals("用户协议", text(user, R.id.toolbar_title));
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) user.findViewById(R.id.webView)).getLastLoadedUrl());
        // The user page is loaded from the asset with no query string. This checks that the
        // asset's HTML, read as UTF-8, refers to DuanZiObject.getKeFuQQ().
        assertTrue(new String(readAsset("user_agreement.html"), "UTF-8").contains("DuanZiObject.getKeFuQQ()"));
        click(user, R.id.bt_ok);
        assertTrue(user.isFinishing());

        ProtocolActivity privacy = protocol(2);
        assertEquals("隐私协议", text(privacy, R.id.toolbar_title));
        String url = shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl();
        // The privacy page carries the app name, company and QQ as query parameters. The URL is
        // passed as the failure message, so a mismatch prints it.
        assertTrue(url, url.endsWith("?n=好友定位&gs=Lormetra&qq=800800800"));
    }

    /**
     * Copies the asset in chunks of up to 4096 bytes until read returns -1. try-with-resources
     * closes the stream even if a read throws.
     */
    private static byte[] readAsset(String name) throws IOException {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Fails with a ClassCastException if the view's drawable is not a BitmapDrawable. Pixels are
     * copied row by row with a stride equal to the width, turned into luminance and thresholded.
     * QRCodeReader throws NotFoundException if no code is found, which fails the calling test.
     */
    private static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void shareShowsTheDownloadQrCodeAndSendsTheImage() throws Exception {
        loginAs(ME);
        // the screen below has shown and hidden its own progress
        FeedbackActivity below = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) below.findViewById(R.id.etContent)).setText("地图很好用");
        click(below, R.id.tvConfirm);
        idleFor(1000);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The latest dialog must be a ProgressDialog whose base context is the new ShareActivity.
        // This shows the progress belongs to this screen and is not the one the feedback screen
        // showed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertSame(activity, ((ContextWrapper) progress.getContext()).getBaseContext());
        ImageView qr = activity.findViewById(R.id.ivQrCode);
        // The QR image is set later, not during setup, so the test polls until a drawable appears.
        await(() -> qr.getDrawable() != null);
        assertEquals("http://127.0.0.1/download/app.apk", decodeQr(qr));

        // the device's media store takes the image
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The shadow resolver gives the next insert the row id 1, so the image URI the app
        // receives is EXTERNAL_CONTENT_URI/1. That is the URI whose writes registerOutputStream
        // collects into stored.
        shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        // Both storage permissions are granted so any runtime check on them passes during the
        // share.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.tvShare);
        // The share starts a chooser, and the SEND intent sits in its EXTRA_INTENT extra. A
        // non-null stream plus a non-empty stored buffer show the image was written to the media
        // store before sending.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);

        // With an empty app_download_url, a newly opened share screen encodes the app name in its
        // QR instead of a URL.
        server.config().put("app_download_url", "");
        loginAs(ME);
        ShareActivity named = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView namedQr = named.findViewById(R.id.ivQrCode);
        await(() -> namedQr.getDrawable() != null);
        assertEquals("好友定位", decodeQr(namedQr));

        // a media store that takes no image: the contacts stand-in's insert gives no row
        Robolectric.setupContentProvider(FriendTest.Contacts.class, MediaStore.AUTHORITY);
        click(named, R.id.tvShare);
        // With no row from the insert, the share stops with a failure toast rather than starting a
        // chooser.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
