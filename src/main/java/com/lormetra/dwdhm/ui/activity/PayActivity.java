/*
 * Sells a membership on one screen: it loads the product list at start, lets the user pick a
 * product, a payment type and a contact phone, and hands the order to PayInterface. Results come
 * back over EventBus: VipBus receives the products, payEvent receives the outcome of starting a
 * payment, and payResultEvent receives the final order state. After a payment starts successfully,
 * a background loop queries the order every 3000 ms until a final status arrives or the screen is
 * destroyed. That loop shares only the shouldLoading flag with the main thread. All subscribers
 * depend on the registration made in initView and removed in onDestroy.
 */
package com.lormetra.dwdhm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.eventbus.PayEvent;
import com.lormetra.dwdhm.bean.eventbus.PayResultEvent;
import com.lormetra.dwdhm.net.PayDao;
import com.lormetra.dwdhm.net.net.AppExecutors;
import com.lormetra.dwdhm.net.net.BaseDto;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.common.CommonApiService;
import com.lormetra.dwdhm.net.net.common.dto.OrderStatusDto;
import com.lormetra.dwdhm.net.net.common.vo.LoginVO;
import com.lormetra.dwdhm.net.net.common.vo.OrderVO;
import com.lormetra.dwdhm.net.net.common.vo.ProductVO;
import com.lormetra.dwdhm.net.net.common.vo.UserFeatureVO;
import com.lormetra.dwdhm.net.net.constants.PayTypeEnum;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.PayInterface;
import com.lormetra.dwdhm.ui.adapter.ProductAdapter;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.Constant;
import com.lormetra.dwdhm.util.NetUtil;
import com.lormetra.dwdhm.util.T;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The IWXAPIEventHandler callbacks at the end are empty, so payment outcomes reach this screen
 * only as PayEvent and PayResultEvent posts.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    private View payButton;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    private AppCompatEditText etPhone;
    private AppCompatCheckBox cbAliy, cbWechat;
    private View wechatPayContainer, aliyPayContainer;
    private TextView tvPhone;
    private float payMoney;
    /**
     * Guards the polling loop. It is set true before the background task starts and set false
     * when a final status (paid, refunded or closed) arrives or the screen is destroyed.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(false);

    /**
     * Runs on a network thread and blocks until the flag is cleared. A failed query or an unknown
     * status leaves the flag set, so the loop waits 3000 ms like a pending order and asks again.
     */
    private void pollOrderStatus(String orderNo) {
        CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
        while (shouldLoading.get()) {
            OrderStatusDto orderStatusDto = new OrderStatusDto(orderNo);
            DataResponse<OrderVO> dataResponse = commonApiService.orderStatus(orderStatusDto);
            if (dataResponse != null && dataResponse.success() && dataResponse.getData().getPayStatus() != null) {
                switch (dataResponse.getData().getPayStatus()) {
                    // Still unpaid, so the loop waits before querying again.
                    case PENDING:
                        waitBeforeAskingAgain();
                        break;
                    case PAID://已支付
                        // The flag is cleared first, so the loop ends after this pass even if the
                        // feature reload below fails.
                        shouldLoading.set(false);
                        //重新加载用户权益
                        DataResponse<List<UserFeatureVO>> userFeatures = commonApiService.userFeatures(new BaseDto());
                        if (userFeatures != null && userFeatures.success()) {
                            // The cached login data is read, changed and written back, so later
                            // CacheUtils.getLoginData calls see the new features.
                            LoginVO loginVO = CacheUtils.getLoginData();
                            loginVO.setUserFeatures(userFeatures.getData());
                            CacheUtils.setLoginData(loginVO);
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(true));
                        } else {
                            // The payment went through but the features could not be refreshed, so
                            // this is reported as a failure whose message asks for a restart.
                            EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                        break;
                    case REFUNDED://已退款
                        shouldLoading.set(false);
                        // Refunded and closed orders also end polling, and their message becomes
                        // the dialog text in payResultEvent.
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("已退款"));
                        break;
                    case CLOSED://已关闭
                        shouldLoading.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSuccess(false).setResult("交易已关闭"));
                        break;
                }
            } else {
                waitBeforeAskingAgain();
            }
        }
    }

    /**
     * Waits 3000 ms between order queries. An interruption is only printed and the loop keeps
     * going.
     */
    private static void waitBeforeAskingAgain() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from payEvent on the main thread. The flag must be set before the task is queued,
     * because pollOrderStatus exits at once when it finds the flag false. The progress dialog
     * stays up until payResultEvent hides it.
     */
    private void getOrderStatus(String orderNo) {
        showProgress("温馨提示", "正在同步支付数据,请稍后...", false);
        shouldLoading.set(true);
        // pollOrderStatus blocks on sleeps and synchronous requests, so it runs on the network
        // executor instead of the main thread.
        AppExecutors.runNetworkIO(() -> {
            pollOrderStatus(orderNo);
        });
    }

    /**
     * Shows progress and requests the products; the answer arrives in VipBus, which hides the
     * progress. Runs at start and again from the retry dialog.
     */
    private void getRootVipList() {
        showProgress();
        PayInterface.getProductList();
    }

    private void initRecyclerView() {
        // The adapter holds which product is checked, and payVip reads the choice back from it.
        productAdapter = new ProductAdapter(this);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void initWechatPay() {
    }

    /**
     * Checks network, phone number, payment method and selected product in that order, stopping at
     * the first failure with a message. Only when all four pass does it call PayInterface.pay,
     * whose outcome comes back as a PayEvent.
     */
    private void payVip() {
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppValidationMgr.isPhone(etPhone.getText().toString().trim())) {
            T.showShort(this, "请输入联系手机");
            // The field is marked red on an invalid number, and the next line restores the normal
            // background once a valid one is entered.
            etPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg));
            return;
        }
        etPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
        if (!cbAliy.isChecked() && !cbWechat.isChecked()) {
            Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // onClick keeps the two boxes mutually exclusive, so cbAliy alone decides the type:
        // checked gives ALIPAY_APP, otherwise WXPAY_APP.
        PayTypeEnum payType = cbAliy.isChecked() ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
        if (productAdapter != null && productAdapter.getCheckedProduct() != null) {
            PayInterface.pay(this, productAdapter.getCheckedProduct(), payType, etPhone.getText().toString().trim());
        } else {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
        }
    }

    private void setData(List<ProductVO> dataList) {
        if (productAdapter != null) {
            productAdapter.setDatas(dataList);
        }
    }

    private void showGetDataFail() {
        // Paying stays blocked until a non-empty list arrives in VipBus, which makes the button
        // clickable again.
        payButton.setClickable(false);
        AlertDialog dialog = new AlertDialog.Builder(PayActivity.this)
                .setTitle("提示")
                .setMessage("初始化数据失败，请重试！")
                .setCancelable(true)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getRootVipList();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, so the user must press the button. Pressing it sets
     * RESULT_OK and finishes the screen for every message passed in, success or not.
     */
    private void showPaySuccessDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).show();
    }

    /**
     * A non-empty list preselects its first product and allows payment again. A null or empty
     * list shows the retry dialog. The progress dialog is hidden in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void VipBus(List<ProductVO> dataList) {
        if (dataList != null && dataList.size() > 0) {
            payButton.setClickable(true);
            // The first product is preselected, both in the adapter and on the item itself, before
            // the list is handed to the adapter. A user who pays without choosing therefore buys
            // this product.
            productAdapter.setCheckedProduct(dataList.get(0));
            productAdapter.getCheckedProduct().setChecked(true);
            setData(dataList);
        } else {
            showGetDataFail();
        }
        hideProgress();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        showBack();
        setTitle("开通会员");
        recyclerView = findViewById(R.id.recycler);
        payButton = findViewById(R.id.pay_btn);
        cbAliy = findViewById(R.id.cbAliy);
        etPhone = findViewById(R.id.etPhone);
        cbWechat = findViewById(R.id.cbWechat);
        wechatPayContainer = findViewById(R.id.wechatPayContainer);
        aliyPayContainer = findViewById(R.id.aliyPayContainer);
        tvPhone = findViewById(R.id.tvPhone);
        // Shows the stored user name as the account being upgraded.
        tvPhone.setText(CacheUtils.getUserPassword().getUserName());
        payButton.setOnClickListener(this);
        cbAliy.setOnClickListener(this);
        cbWechat.setOnClickListener(this);
        initWechatPay();
        initRecyclerView();
        //微信appid是否为空
        boolean noWeChat = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig(Constant.WXAPPID_KEY, ""));
        wechatPayContainer.setVisibility(noWeChat ? View.GONE : View.VISIBLE);
        cbAliy.setChecked(noWeChat);
        cbWechat.setChecked(!noWeChat);

        //应用禁用了支付宝
        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean(Constant.disableAlipay_KEY, false);
        aliyPayContainer.setVisibility(disableAlipay ? View.GONE : View.VISIBLE);
        cbAliy.setChecked(!disableAlipay);
        cbWechat.setChecked(disableAlipay);

        // Runs last, because VipBus uses payButton and productAdapter, which must already be set
        // up.
        getRootVipList();
    }

    @Override
    public void onClick(View v) {
        // Each box click forces its own state and clears the other, so exactly one method stays
        // checked after any click.
        switch (v.getId()) {
            case R.id.cbAliy://阿里支付
                cbAliy.setChecked(true);
                cbWechat.setChecked(false);
                break;
            case R.id.cbWechat://微信支付
                cbWechat.setChecked(true);
                cbAliy.setChecked(false);
                break;
            case R.id.pay_btn:
                payVip();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the activity reference held by PayDao and ends order polling before teardown.
        PayDao.getInstance().setActivity(null);
        shouldLoading.set(false);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent payEvent) {
        // On a failed start the message is only shown and no polling begins.
        if (payEvent.isSucceed()) {
            getOrderStatus(payEvent.getOrderNo());
        } else {
            Toast.makeText(context, payEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent payEvent) {
        // Hides the progress dialog opened by getOrderStatus. A null event falls back to a message
        // asking to log in again or contact support.
        hideProgress();
        if (null != payEvent) {
            if (payEvent.isSuccess()) {
                showPaySuccessDialog("提示", "开通成功");
            } else {
                showPaySuccessDialog("提示", payEvent.getResult());
            }
        } else {
            showPaySuccessDialog("提示", "数据同步失败，请重新登录或联系客服");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
}
