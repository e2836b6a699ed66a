/*
 * Exercises the friend list and the add-friend screen against the backend. The tests cover
 * pull-to-refresh and load-more through synthetic touch drags, a row's location request dialog,
 * and a list fragment whose view is detached and reattached. They also cover the member gate
 * before adding, the add form's checks and server answers, and filling the form from a contact
 * picker backed by a test ContentProvider.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lormetra.dwdhm.ui.activity.AddFriendActivity;
import com.lormetra.dwdhm.ui.activity.FriendActivity;
import com.lormetra.dwdhm.ui.activity.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The friend list and adding a friend. */
public class FriendTest extends AppTest {

    /**
     * Builds the list screen, then runs 50 ms of looper time so delayed work posted during setup
     * runs before the test goes on.
     */
    private FriendActivity launchList() {
        FriendActivity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
        idleFor(50);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler);
    }

    /** A finger drag over the refresh layout, as the user pulls the list. */
    private static void drag(Activity activity, float fromY, float toY) {
        // Sends a down event, two moves and an up event 10 ms apart at x = 100; the tests drag
        // from 100 to 400 to refresh and from 400 to 100 to load the next page.
        View layout = activity.findViewById(R.id.swipeToLoadLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void emptyListShowsTheAddPromptAndRefreshFetchesAgain() {
        loginAs(ME);
        FriendActivity activity = launchList();
        // With no friends, the empty-state container becomes visible once the first fetch has
        // answered.
        await(() -> activity.findViewById(R.id.addContainer).getVisibility() == View.VISIBLE);
        assertEquals("好友列表", text(activity, R.id.toolbar_title));

        // The friend is added on the server after the first fetch, so only a refresh can show the
        // new row.
        server.addUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND, "小明");
        drag(activity, 100, 400);
        await(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.addContainer).getVisibility());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivReturn).getVisibility());
        click(activity, R.id.ivReturn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesLoadMoreAtTheEndOfTheList() {
        loginAs(ME);
        // Creates 25 friends; the format pads i to four digits, so i = 7 gives 13900000007.
        for (int i = 0; i < 25; i++) {
            String friend = String.format("1390000%04d", i);
            server.addUser(friend, PASSWORD);
            server.makeFriends(ME, friend, "好友" + i);
        }
        FriendActivity activity = launchList();
        // The first page holds 20 rows, the next drag loads the remaining 5, and a third drag
        // leaves the count at 25.
        await(() -> list(activity).getAdapter().getItemCount() == 20);
        drag(activity, 400, 100);
        await(() -> list(activity).getAdapter().getItemCount() == 25);
        drag(activity, 400, 100);
        // Half a second of looper time gives any extra load a chance to change the count before it
        // is checked.
        idleFor(500);
        assertEquals(25, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void rowLocateButtonAsksThatFriend() {
        loginAs(ME);
        server.addUser(FRIEND, PASSWORD);
        // A null remark name makes the row show a placeholder text instead of a name.
        server.makeFriends(ME, FRIEND, null);
        FriendActivity activity = launchList();
        await(() -> list(activity).getAdapter().getItemCount() == 1);
        // Lets the list lay out so that a view holder for position 0 exists.
        idleFor(50);
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("无", ((android.widget.TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.tvLocation).performClick();
        // Confirming the request dialog sends a push to the friend, and the backend records its
        // title.
        clickButton(awaitDialog("查看好友位置需征求对方同意才能查看，是否发送请求信息"), DialogInterface.BUTTON_POSITIVE);
        awaitToast("已发送请求");
        assertEquals("ASK_FOR_FRIEND_LOCATION", server.takePushes(FRIEND).get(0).title);
    }

    @Test
    public void rebuiltListStillLoadsAndLeavingBeforeTheShareCheckIsSafe() throws Exception {
        loginAs(ME);
        server.addUser(FRIEND, PASSWORD);
        server.makeFriends(ME, FRIEND, null);
        ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class).setup();
        FriendActivity activity = controller.get();
        // the fragment's view is torn down and built again while the fragment lives on
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // commitNow applies each step at once, so the view is destroyed and rebuilt before the
        // list is checked.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        await(() -> list(activity).getAdapter().getItemCount() == 1);
        idleFor(50);

        // Replies are held so the share check is still pending when the screen is destroyed;
        // releasing them afterwards must not crash the worker thread that was waiting for it.
        server.holdReplies();
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLocation).performClick();
        controller.pause().stop().destroy();
        releaseRepliesExpectingNoWorkerCrash("isUserLocationShared");
    }

    @Test
    public void addFriendFromTheListPassesTipAndMemberGate() {
        // Turning on the tip config makes the add button show the tip dialog first.
        server.config().put("dw_show_addfriend_tip", "true");
        loginAs(ME);
        FriendActivity activity = launchList();
        click(activity, R.id.tvAddFriend);
        clickButton(awaitDialog("1、添加对方为好友时，对方同意您的请求后，您将获取对方的位置、轨迹，用于守护对方。\n"
                + "2、对方还未安装软件时，您可以分享给对方安装。"), DialogInterface.BUTTON_POSITIVE);
        // Without member status, the confirmed tip leads to the pay screen.
        nextStarted(PayActivity.class);

        // Logging in again with charging off refreshes the cached config, so the same screen now
        // opens the add screen.
        loginAsMember(ME);
        click(activity, R.id.tvAddFriend);
        clickButton(awaitDialog("1、添加对方为好友时，对方同意您的请求后，您将获取对方的位置、轨迹，用于守护对方。\n"
                + "2、对方还未安装软件时，您可以分享给对方安装。"), DialogInterface.BUTTON_POSITIVE);
        nextStarted(AddFriendActivity.class);
    }

    /**
     * Fills the phone and remark fields and presses the add button.
     */
    private static void type(Activity activity, String phone, String name) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        click(activity, R.id.tvAddFriend);
    }

    @Test
    public void addFriendRulesGateAndServerAnswers() {
        loginAs(ME);
        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        // A non-member is sent to the pay screen before any field check runs.
        type(activity, FRIEND, "小明");
        nextStarted(PayActivity.class);

        loginAsMember(ME);
        // Each case breaks one rule, in order: empty phone, empty name, a seven-digit number, then
        // the user's own number.
        type(activity, "", "小明");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(activity, FRIEND, "");
        assertEquals("请输入姓名备注", ShadowToast.getTextOfLatestToast());
        type(activity, "1390000", "小明");
        assertEquals("用户名只能输入手机号码", ShadowToast.getTextOfLatestToast());
        type(activity, ME, "我");
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());

        // The friend's number is not registered yet, so the server answers that the app is not
        // installed.
        type(activity, FRIEND, "小明");
        awaitToast("对方还未安装本软件，请邀请对方安装");

        // Once the number is registered, the request succeeds, closes the screen and sends the
        // friend a FRIEND_REQUEST push.
        server.addUser(FRIEND, PASSWORD);
        type(activity, FRIEND, "小明");
        awaitToast("发送请求成功，请稍后刷新好友列表");
        assertTrue(activity.isFinishing());
        assertEquals("FRIEND_REQUEST", server.takePushes(FRIEND).get(0).title);
    }

    /** The device's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone lookups get one number written with spaces, and the test below expects the
            // form to hold it without them.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"139 0000 0002"});
                return phones;
            }
            // Any other query, such as one for the picked contact's URI, returns one contact with
            // id 7 that has a phone number.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{"7", "小明", "1"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickerFillsNameAndNumber() {
        // Registers the provider under the contacts authority so the app's contact queries reach
        // it, and grants READ_CONTACTS so a permission check passes.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        click(activity, R.id.tvGetContacts);
        // The picker is started for a result, so the test answers it directly with the contact URI
        // ending in 7.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("小明", text(activity, R.id.etName));
        assertEquals(FRIEND, text(activity, R.id.etPhone));
    }
}
