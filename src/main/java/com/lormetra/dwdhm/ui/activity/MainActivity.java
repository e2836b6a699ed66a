/*
 * Hosts the app's home screen: it puts a HomeFragment in the container, registers for push
 * notifications and subscribes on EventBus to friend-request list and token events. Friend
 * requests are fetched page by page through FriendInterface; each reply arrives as a
 * GetRequestAddFriendListEvent, is appended to addFriendList, and either triggers the next page or
 * starts a dialog walk. The walk shows one request dialog at a time, using requestFriendPosition
 * as a cursor and containList to skip user names already answered, and each dialog button resumes
 * it. Clicks on menu views open other screens, a QQ chat, or the logout dialog.
 */
package com.lormetra.dwdhm.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.lormetra.dwdhm.MyApplication;
import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.JPushBean;
import com.lormetra.dwdhm.bean.eventbus.GetRequestAddFriendListEvent;
import com.lormetra.dwdhm.bean.eventbus.TokenEvent;
import com.lormetra.dwdhm.interacter.CacheInteracter;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.common.dto.FriendListDto;
import com.lormetra.dwdhm.net.net.common.dto.ProcessRequestFriendDto;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.FriendInterface;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.ui.fragment.HomeFragment;
import com.lormetra.dwdhm.util.PhoneLocationJpushManager;
import com.lormetra.dwdhm.util.PublicUtil;
import com.lormetra.dwdhm.util.SharePreferenceUtils;
import com.lormetra.dwdhm.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts at 0 and only grows; each reply that meets the paging threshold bumps it before the
     * next request is sent.
     */
    private int addFriendListPage = 0;//添加好友列表的页码
    /**
     * Cursor into addFriendList for the dialog walk; it is never reset, so the walk continues from
     * where it last stopped.
     */
    private int requestFriendPosition = 0;//添加好友的列表的position
    private List<JPushBean> addFriendList = new ArrayList<>();//添加好友的列表
    /**
     * Matched by user name, so a later request from a name already answered is skipped without a
     * dialog.
     */
    private List<String> containList = new ArrayList<>();//已处理过请求的用户名



    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before requestGetAddFriendList below, so the reply event has a subscriber
        // when it is posted; onDestroy undoes this.
        EventBus.getDefault().register(this);
        initView();

        //设置主页
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container,  new HomeFragment())
                .commitAllowingStateLoss();

        //注册极光通知
        PhoneLocationJpushManager.registerJpushManager(getApplicationContext());

        //请求好友添加列表
        requestGetAddFriendList();

        // Looks up the payment entry activity by reflection under this package; if the class is
        // absent, a dialog is shown that cannot be dismissed by touching outside it.
        try {
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage("还未添加微信支付WXPayEntryActivity")
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //后台运行
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        // Sends the whole task to the background instead of finishing, so Back does not destroy
        // this activity or end its EventBus registration.
        moveTaskToBack(true); //true对任何Activity都适用
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvQQ:
                try {
                    // The number comes from PublicUtil.metadata; if no app can handle this URI,
                    // startActivity throws and the catch shows the not-installed message.
                    String url="mqqwpa://im/chat?chat_type=wpa&uin="+ PublicUtil.metadata("KEFU_QQ");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(context, "未安装QQ");
                }
                break;
            case R.id.feedback:
                //用户反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.protocolRelative:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.tvLogout:
                logoutDialog();
                break;
            default:
                break;
        }
    }




    /*
     * 退出登录弹框
     */
    private void logoutDialog() {
        new DialogTextViewBuilder.Builder(context, "退出", "确定退出登录？", "退出")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        // Logout resets the saved user name and password to empty strings, sets
                        // the cached coordinates to 0.0, removes the save_time preference and then
                        // opens LoginActivity.
                        MapView.setMapCustomEnable(false);
                        MyApplication.exitApp();
                        CacheUtils. setUserNamePassword("", "");
                        CacheInteracter cache = new CacheInteracter(context);
                        cache.setLatitude(0.0);
                        cache.setLongitude(0.0);
                        SharePreferenceUtils.remove("save_time");
                        startActivity(new Intent(context, LoginActivity.class));
                    }

                    @Override
                    public void twoClick() {
                    }
                }).build(true);
    }

    //请求添加好友的列表
    private void requestGetAddFriendList(){
        // Requests the page held in addFriendListPage; the result comes back later as a
        // GetRequestAddFriendListEvent handled in requestListEvent.
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(addFriendListPage));

    }
    /*
     * 从assets写到缓存文件中
     */
    private void setMapCustomFile(Context context, String PATH) {
        FileOutputStream out = null;
        InputStream is = null;
        String cotentTemp = null;
        try {
            is = context.getAssets().open("customConfigDir/" + PATH);
            // The buffer is sized from available() and filled by a single read call, then written
            // out in one piece.
            byte[] b = new byte[is.available()];
            is.read(b);

            cotentTemp = context.getFilesDir().getAbsolutePath();
            File file = new File(cotentTemp + "/" + PATH);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(b);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        MapView.setCustomMapStylePath(cotentTemp + "/" + PATH);
    }
    /*
     * 好友添加请求列表
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent event) {
        // A null event or null list is ignored, leaving the page counter and the walk untouched,
        // so no further page is requested.
        if(event != null) {
            List<JPushBean> jPushBeanList = event.getjPushBeanList();
            if(jPushBeanList != null) {
                addFriendList.addAll(jPushBeanList);
                // Pages keep being fetched and appended to addFriendList while a page comes back
                // full (200 requests). Otherwise the accumulated list is walked to show request
                // dialogs.
                if (event.getTotalPage() >= 200) {
                    // For example, a reply whose getTotalPage() is 200 moves the page from 0 to 1
                    // and requests again; a reply with 150 stops paging and starts the walk.
                    addFriendListPage ++;
                    requestGetAddFriendList();
                }
                else{
                    judgeHashDateAndShowDialog();
                }

            }
        }

    }
/*
            判断是否同意添加好友并展示dialog
             */
    private void judgeHashDateAndShowDialog(){
        // The walk goes on only while the cursor is a valid index. Example: list [A, B, A] with
        // nothing answered shows A; answering moves to 1 and shows B; answering moves to 2, where
        // A is already in containList, so the cursor goes to 3 and the walk ends.
        if(addFriendList.size() -1  >= requestFriendPosition ) {
            JPushBean jPush = addFriendList.get(requestFriendPosition);
            if (!containList.contains(jPush.getUserName())) {
                showRequestFriendDialog(jPush);
            }
            else{
                // An already-answered name is skipped by advancing and recursing without a dialog;
                // a run of such entries recurses once per entry.
                requestFriendPosition ++;
                judgeHashDateAndShowDialog();
            }
        }
    }

    /**
     * Both buttons send processRequest with the request id and accept true or false, record the
     * name and advance the cursor before recursing, so the next dialog appears only after this one
     * is answered.
     */
    protected void showRequestFriendDialog(final JPushBean jPushBean){
        new DialogTextViewBuilder.Builder(context, "提示", jPushBean.getUserName()+"\t请求添加好友", "同意")
                .twoButton("拒绝")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        FriendInterface.processRequest(new ProcessRequestFriendDto()
                                .setRequestId(jPushBean.getId())
                                .setAccept(true));
                        requestFriendPosition ++;
                        containList.add(jPushBean.getUserName());
                        judgeHashDateAndShowDialog();
                    }

                    @Override
                    public void twoClick() {
                        FriendInterface.processRequest(new ProcessRequestFriendDto()
                                .setRequestId(jPushBean.getId())
                                .setAccept(false));
                        requestFriendPosition ++;
                        containList.add(jPushBean.getUserName());
                        judgeHashDateAndShowDialog();
                    }
                }).build(false);
    }

    /*
     * 登录失效提示
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        // Only shows a message; it does not log out or leave this screen.
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }
}
