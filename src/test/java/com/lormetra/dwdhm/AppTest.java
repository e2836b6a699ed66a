/*
 * Base class for the Robolectric tests. Before each test it starts the backend server on the port
 * of the app's API_BASE_URL metadata, then resets the default EventBus and the NoticeManager's
 * notice list. Subclasses log in through the app's own HTTP client and drive screens with the
 * click helpers. They wait with await, which idles the main looper until a condition holds, and
 * read dialogs, toasts and started activities from Robolectric's shadows.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;

import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.common.CommonApiService;
import com.lormetra.dwdhm.net.net.common.dto.LoginDto;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.service.LocationService;
import com.lormetra.dwdhm.util.NoticeManager;
import com.lormetra.dwdhm.util.PublicUtil;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/**
 * Starts the backend stand-in on the manifest's port and gives each test a fresh event bus and
 * notice routing (static state outlives a Robolectric test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Account numbers and a password shared across tests; PASSWORD passes the login and register
     * field checks.
     */
    protected static final String ME = "13800000001";
    protected static final String FRIEND = "13900000002";
    protected static final String PASSWORD = "abc123";
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The server must listen where the app's client sends requests, so its port is taken from
        // the same metadata URL.
        server = BackendServer.start(URI.create(PublicUtil.metadata("API_BASE_URL")).getPort());
        // Nulling this field makes EventBus.getDefault() build a new bus, which drops the
        // subscribers registered in earlier tests.
        resetStatic(EventBus.class, "defaultInstance", null);
        // The notice list is private, so it is cleared through reflection on the singleton.
        Field notifies = NoticeManager.class.getDeclaredField("notifies");
        notifies.setAccessible(true);
        ((List<?>) notifies.get(NoticeManager.getInstance())).clear();
        MyApplication.exitApp();
    }

    /**
     * Writes a field by reflection with a null target, which works only for static fields.
     */
    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Registers the account on the backend and logs in through the app's client, as a saved login. */
    protected LoginVO loginAs(String userName) {
        // The service call returns its response directly on the test thread, so no await is needed
        // before caching the credentials and the login data.
        server.addUser(userName, PASSWORD);
        DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                .login(new LoginDto().setUserName(userName).setPassword(PASSWORD));
        CacheUtils.setUserNamePassword(userName, PASSWORD);
        CacheUtils.setLoginData(response.getData());
        return response.getData();
    }

    /** Makes the backend's charge switch off, then logs in again so the cached config holds it. */
    protected void loginAsMember(String userName) {
        // The config change must come before the login, because the login reply carries the config
        // that gets cached.
        server.config().put("ischarge", "false");
        loginAs(userName);
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    protected static void await(BooleanSupplier condition) {
        // Ten-second deadline; each pass runs pending main-looper work, checks the condition, then
        // sleeps 10 ms so background replies can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the replies held by the backend go and waits for the given call's answer: the worker
     * thread that waited for it must end without throwing once the screen is gone.
     */
    protected void releaseRepliesExpectingNoWorkerCrash(String call) throws InterruptedException {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // The default handler is swapped so an exception on any worker thread is collected instead
        // of lost; the finally block restores it even if the wait fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            server.releaseReplies();
            await(() -> server.answered(call) > 0);
            // The extra 300 ms lets the worker thread handle the reply, and idleFor then runs
            // anything it posted to the main thread.
            Thread.sleep(300);
            idleFor(100);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list prints every collected throwable when the check fails.
        assertEquals(Collections.emptyList(), thrown);
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until a dialog with the given message is showing and returns it. */
    protected static Dialog awaitDialog(String message) {
        await(() -> showing(message) != null);
        return showing(message);
    }

    /**
     * Searches newest first and returns the latest dialog that is still showing with exactly this
     * message, or null.
     */
    protected static Dialog showing(String message) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && message.equals(dialogMessage(shown.get(i)))) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected static String dialogMessage(Dialog dialog) {
        // Only dialogs that use the standard android.R.id.message view have a message; any other
        // dialog gives null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void clickButton(Dialog dialog, int which) {
        // Handles both the support and the framework AlertDialog; any other dialog class fails
        // with ClassCastException.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Idling after the click runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view fails here with an assertion instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock and runs the tasks due within that span, which is how
        // the tests check countdowns and delays.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Class<?> expected) {
        // Each call consumes one intent from the application's started-activity queue, so
        // successive calls check the starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Robolectric starts no bound service by itself: the host hands over the real binder. */
    protected static LocationService bindLocationService() {
        // setupService creates the service, and registering its onBind result makes bindService on
        // the application deliver that binder for this component.
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), service.onBind(null));
        return service;
    }
}
