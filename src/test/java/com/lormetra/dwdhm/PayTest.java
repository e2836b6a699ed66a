/*
 * Robolectric tests of PayActivity and membership, run against the in-process backend. open()
 * waits for the three products the server returns. pay() fills in the contact number and taps pay,
 * which either stops on a validation toast or creates an order that the server records. WeChat's
 * success report is delivered by building WXPayEntryActivity and calling onResp, after which the
 * app asks the server for the order status. Membership is read through AppValidationMgr.isVIP and
 * the payment switch through FreeExpireHelp.isNeedPay.
 */
package com.lormetra.dwdhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lormetra.dwdhm.help.FreeExpireHelp;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.ui.activity.MainActivity;
import com.lormetra.dwdhm.ui.activity.PayActivity;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Buying membership and the payment switch. */
public class PayTest extends AppTest {

    /**
     * The idle after the three items arrive lets the rows be laid out, because the tests read
     * their view holders straight away.
     */
    private PayActivity open() {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView products = activity.findViewById(R.id.recycler);
        await(() -> products.getAdapter().getItemCount() == 3);
        idleFor(50);
        return activity;
    }

    private static void pay(Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        click(activity, R.id.pay_btn);
    }

    @Test
    public void productsPreselectFirstAndRulesStopThePayment() {
        loginAs(ME);
        PayActivity activity = open();
        RecyclerView products = activity.findViewById(R.id.recycler);
        // The first product starts checked and the others plain, and the checked state shows as
        // the row's background drawable.
        assertEquals(R.drawable.bg_common_product_item_checked, shadowOf(
                products.findViewHolderForAdapterPosition(0).itemView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_common_product_item, shadowOf(
                products.findViewHolderForAdapterPosition(1).itemView.getBackground()).getCreatedFromResId());
        assertEquals("查看好友位置与轨迹， 有效期1个月", text(products.findViewHolderForAdapterPosition(0).itemView, R.id.tv_product_features));
        assertEquals("查看好友位置与轨迹永久有效！", text(products.findViewHolderForAdapterPosition(2).itemView, R.id.tv_product_features));
        // The contact field is filled in with the logged-in number.
        assertEquals(ME, text(activity, R.id.tvPhone));

        // a second tap before the list is laid out again keeps the first choice
        android.view.View third = products.findViewHolderForAdapterPosition(2).itemView;
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        third.performClick();
        idleFor(50);
        assertEquals(R.drawable.bg_common_product_item_checked, shadowOf(
                products.findViewHolderForAdapterPosition(1).itemView.getBackground()).getCreatedFromResId());

        // A four-digit number fails first, with a toast and a red background on the field. With
        // both methods unchecked and a valid number, the method check fails and the field's
        // background returns to normal. Neither attempt creates an order.
        pay(activity, "1380");
        assertEquals("请输入联系手机", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.red_bg, shadowOf(activity.findViewById(R.id.etPhone).getBackground()).getCreatedFromResId());
        ((AppCompatCheckBox) activity.findViewById(R.id.cbAliy)).setChecked(false);
        ((AppCompatCheckBox) activity.findViewById(R.id.cbWechat)).setChecked(false);
        pay(activity, ME);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.edittext_bg, shadowOf(activity.findViewById(R.id.etPhone).getBackground()).getCreatedFromResId());
        assertTrue(server.orderNumbers().isEmpty());
    }

    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidOrdersShowTheirMessage() {
        loginAs(ME);
        PayActivity activity = open();
        // Each pay creates an order before the payment outcome is known. Alipay's unfinished
        // payment leaves one order, and the WeChat attempt leaves a second.
        click(activity, R.id.cbAliy);
        pay(activity, ME);
        awaitToast("支付未完成");
        assertEquals(1, server.orderNumbers().size());

        // Checking WeChat unchecks Alipay, so only one method is selected at a time.
        click(activity, R.id.cbWechat);
        assertFalse(((AppCompatCheckBox) activity.findViewById(R.id.cbAliy)).isChecked());
        pay(activity, ME);
        awaitToast("未安装微信，无法完成支付");
        assertEquals(2, server.orderNumbers().size());
        assertFalse(AppValidationMgr.isVIP());
    }

    /** WeChat's answer that the order was paid, as its result screen hands it to the app. */
    private static void weChatReportsPaid(String orderNo) {
        PayResp paid = new PayResp();
        paid.errCode = 0;
        paid.extData = orderNo;
        // errCode 0 is WeChat's success code, and extData carries the order number the app then
        // asks the server about.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
    }

    @Test
    public void failuresAreAskedAgainCalmlyAndPollingEndsWithTheScreen() throws Exception {
        loginAs(ME);
        server.setFailing("productList", true);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity activity = controller.get();
        // While the product list fails, the screen offers a retry dialog and the pay button stays
        // unclickable until a retry succeeds.
        Dialog retry = awaitDialog("初始化数据失败，请重试！");
        assertFalse(activity.findViewById(R.id.pay_btn).isClickable());
        server.setFailing("productList", false);
        clickButton(retry, DialogInterface.BUTTON_POSITIVE);
        await(() -> ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        assertTrue(activity.findViewById(R.id.pay_btn).isClickable());

        click(activity, R.id.cbWechat);
        pay(activity, ME);
        awaitToast("未安装微信，无法完成支付");
        server.setFailing("orderStatus", true);
        weChatReportsPaid(server.orderNumbers().get(0));
        // The status query fails once. Real sleeps, 1 s and then 3 s after the screen is
        // destroyed, check that no further query follows, so the count stays at 1.
        await(() -> server.answered("orderStatus") == 1);
        Thread.sleep(1000);
        assertEquals(1, server.answered("orderStatus"));
        controller.pause().stop().destroy();
        Thread.sleep(3000);
        assertEquals(1, server.answered("orderStatus"));
    }

    @Test
    public void paidOrderIsPolledAndMakesTheUserAMember() {
        loginAs(ME);
        PayActivity activity = open();
        click(activity, R.id.cbWechat);
        pay(activity, ME);
        awaitToast("未安装微信，无法完成支付");
        String orderNo = server.orderNumbers().get(0);

        // test code alone pays: the provider marks the order paid and WeChat reports success
        server.markPaid(orderNo);
        weChatReportsPaid(orderNo);
        // The paid status leads to the success dialog. Confirming it finishes the screen with
        // RESULT_OK, and the cached login data then holds one feature.
        clickButton(awaitDialog("开通成功"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppValidationMgr.isVIP());
        assertEquals(1, CacheUtils.getLoginData().getUserFeatures().size());

        // As a member, locating FRIEND now reaches the server's not-installed dialog instead of
        // the PayActivity gate that numberRulesAndMemberGate meets.
        bindLocationService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etPhone)).setText(FRIEND);
        click(main, R.id.tvLocate);
        awaitDialog("对方未安装软件");
    }

    @Test
    public void paymentSwitchAndMembershipFollowConfigAndExpiry() {
        // The payment switch lives in the config carried by the login data, as the hand-built
        // LoginVO shows, so loginAs runs again after each change. With no ischarge key nobody pays
        // and everyone counts as a member; with "true" a plain login is not a member.
        server.config().remove("ischarge");
        loginAs(ME);
        assertFalse(FreeExpireHelp.isNeedPay());
        assertTrue(AppValidationMgr.isVIP());

        server.config().put("ischarge", "true");
        loginAs(ME);
        assertTrue(FreeExpireHelp.isNeedPay());
        assertFalse(AppValidationMgr.isVIP());

        // A LOCATE_FRIEND feature that expired 1000 ms ago does not make the user a member.
        LoginVO expired = HttpUtils.GSON.fromJson("{\"userName\":\"" + ME + "\",\"config\":{\"ischarge\":\"true\"},"
                + "\"userFeatures\":[{\"feature\":\"LOCATE_FRIEND\",\"expireTime\":" + (System.currentTimeMillis() - 1000) + "}]}", LoginVO.class);
        CacheUtils.setLoginData(expired);
        assertFalse(AppValidationMgr.isVIP());
    }
}
