/*
 * Tests the welcome screen's first-launch paths. Consent stores the read flag, fetches server
 * config and then opens login after a delay. Backing out during that delay opens nothing. A saved
 * account logs in again and opens the main screen, and refusing consent closes the app. State is
 * checked through SharePreferenceUtils, CacheUtils and the intents recorded by Robolectric.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.ui.activity.LoginActivity;
import com.lormetra.dwdhm.ui.activity.MainActivity;
import com.lormetra.dwdhm.ui.activity.WelcomeActivity;
import com.lormetra.dwdhm.ui.dialog.FirstProtocolDialog;
import com.lormetra.dwdhm.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** First launch and consent. */
public class WelcomeTest extends AppTest {

    private WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void consentStoresItFetchesConfigAndOpensLogin() {
        // The server offers need_sms_verification_code as true, so the local preference turning
        // true shows the config was fetched.
        server.config().put("need_sms_verification_code", "true");
        WelcomeActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstProtocolDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tvPrimary).performClick();
        assertTrue((boolean) SharePreferenceUtils.get("is_read_protocol", false));
        await(() -> (boolean) SharePreferenceUtils.get("need_sms_verification_code", false));
        // Advances 1.6 s of looper time before the next screen is expected.
        idleFor(1600);
        nextStarted(LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringTheSplashDelayOpensNothing() {
        SharePreferenceUtils.put("is_read_protocol", true);
        server.config().put("need_sms_verification_code", "true");
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        await(() -> (boolean) SharePreferenceUtils.get("need_sms_verification_code", false));
        // Back is pressed during the delay and the activity is destroyed; 1.6 s later, no activity
        // has been started.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        idleFor(1600);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savedAccountLogsInAndOpensMain() {
        SharePreferenceUtils.put("is_read_protocol", true);
        loginAs(ME);
        // Clearing the cached login data makes the later await prove that the welcome screen
        // logged in again with the saved account.
        CacheUtils.setLoginData(null);
        WelcomeActivity activity = launch();
        await(() -> CacheUtils.getLoginData() != null);
        // Idling inside the condition moves the clock 100 ms on each poll until the activity
        // finishes.
        await(() -> {
            idleFor(100);
            return activity.isFinishing();
        });
        nextStarted(MainActivity.class);
        assertEquals(ME, CacheUtils.getLoginData().getUserName());
    }

    @Test
    public void rejectClosesTheApp() {
        WelcomeActivity activity = launch();
        // Refusing consent finishes the activity, leaves is_read_protocol false and starts
        // nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSecondary).performClick();
        assertTrue(activity.isFinishing());
        assertFalse((boolean) SharePreferenceUtils.get("is_read_protocol", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
