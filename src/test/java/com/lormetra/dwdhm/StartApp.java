/*
 * Starts the backend on the port named in the app's API_BASE_URL, resolves the launcher activity,
 * and shows it the way the device would. Each shown screen's visible texts are printed. If a
 * dialog is open after the first screen, its primary button is tapped once. The run then loops: it
 * lets the looper run and real time pass until the app starts another activity, builds that one,
 * and repeats up to five times, or stops when nothing opens.
 */
package com.lormetra.dwdhm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.lormetra.dwdhm.util.PublicUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the backend stand-in and launches the manifest's MAIN/LAUNCHER
 * activity under Robolectric as a new user would, doing only the host's part (the user's tap on
 * "同意"), and prints each screen it reaches with its visible texts. Not part of the test suite:
 * run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // URI.getPort gives -1 when API_BASE_URL has no explicit port, so the metadata must name
        // one.
        BackendServer.start(URI.create(PublicUtil.metadata("API_BASE_URL")).getPort());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match only; if no activity is resolved, get(0) throws
        // IndexOutOfBoundsException.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Intent intent = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity screen = show(intent);
        // Only the first screen is checked for a dialog, such as the consent prompt; later
        // screens' dialogs are printed by nothing and never tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
            View consent = dialog.findViewById(R.id.tvPrimary);
            System.out.println("[tap] " + ((TextView) consent).getText());
            consent.performClick();
        }
        // Bounded to five further screens, so a loop between screens cannot run forever.
        for (int i = 0; i < 5 && screen != null; i++) {
            Intent next = waitForNextScreen(screen);
            screen = next == null ? null : show(next);
        }
    }

    private Activity show(Intent intent) {
        // setup runs create, start and resume; idling the main looper then runs what the screen
        // posted, so the printed texts include it.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": "
                + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Relies on an explicit component; an intent without one gives a null component and
            // throws a NullPointerException here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the network replies and timers run for up to 10 s; the next screen opened, or null. */
    private static Intent waitForNextScreen(Activity current) throws InterruptedException {
        // Each of the 100 rounds advances the looper by 100 ms of fake time and then sleeps 100 ms
        // of real time, letting background threads such as network calls finish. The bound is
        // about 10 s of each.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Walks the tree depth-first and skips any view that is not shown, together with its children.
     * An empty EditText shows its hint in brackets. Any other TextView with text, including a
     * filled EditText or a button, gives its text with newlines turned into spaces.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            out.add("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
