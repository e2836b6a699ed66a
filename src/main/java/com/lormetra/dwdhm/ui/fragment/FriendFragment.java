/*
 * A friend list screen that loads friends page by page. Requests go out through
 * FriendInterface.friendList, and results come back as EventBus events handled on the main thread.
 * The fragment registers with EventBus in onCreateView and unregisters in onDestroyView. pageIndex
 * and LOAD_TYPE are shared between the request side and the event handler, which uses them to
 * replace or append rows. Tapping a friend's location action runs a background check that the
 * friend shares their location, then asks the user to confirm sending a request. Adding a friend
 * may show a tip first, then sends non-VIP users to PayActivity.
 */
package com.lormetra.dwdhm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.bean.eventbus.RequestFriendEvent;
import com.lormetra.dwdhm.bean.eventbus.RequestLocationEvent;
import com.lormetra.dwdhm.net.net.CacheUtils;
import com.lormetra.dwdhm.net.net.DataResponse;
import com.lormetra.dwdhm.net.net.HttpUtils;
import com.lormetra.dwdhm.net.net.PagedList;
import com.lormetra.dwdhm.net.net.common.CommonApiService;
import com.lormetra.dwdhm.net.net.common.dto.FriendListDto;
import com.lormetra.dwdhm.net.net.common.dto.IsUserLocationSharedDto;
import com.lormetra.dwdhm.net.net.common.vo.UserVO;
import com.lormetra.dwdhm.ui.activity.AddFriendActivity;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.FriendInterface;
import com.lormetra.dwdhm.ui.activity.InterfaceManager.LocationInterface;
import com.lormetra.dwdhm.ui.activity.PayActivity;
import com.lormetra.dwdhm.ui.adapter.FriendAdapter;
import com.lormetra.dwdhm.ui.dialog.DialogTextViewBuilder;
import com.lormetra.dwdhm.util.AppValidationMgr;
import com.lormetra.dwdhm.util.T;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Objects;

public class FriendFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Zero-based page requested next; refresh resets it and load-more increments it before calling
     * getData.
     */
    private int pageIndex = 0;
    /**
     * LOAD_TYPE records whether the next page event should replace the list (REFRESH) or append to
     * it (LOADMORE).
     */
    private int REFRESH = 0, LOADMORE = 1, LOAD_TYPE = 0;
    private FriendAdapter adapter;

    private SmartRefreshLayout swipeToLoadLayout;
    private RecyclerView recycler;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // Registered before the first getData so the page result event has a subscriber.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        initView(view);
        getData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private LinearLayout addContainer;

    /**
     * 提示开启或会员时先弹出添加好友说明，否则直接继续
     */
    private void addFriendDialogTipListener(HomeFragment.DialogConfirmListener listener) {
        String tip = "1、添加对方为好友时，对方同意您的请求后，您将获取对方的位置、轨迹，用于守护对方。\n" +
                "2、对方还未安装软件时，您可以分享给对方安装。";
        // The tip is skipped only when the config flag is false (it defaults to false if absent)
        // and the user is not VIP. A VIP user, or any user when the flag is true, sees it first.
        if (!CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false) && !AppValidationMgr.isVIP()) {
            listener.onConfirm();
        } else {
            new DialogTextViewBuilder.Builder(context, "温馨提示", tip, "确定")
                    .twoButton("取消")
                    .listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            super.oneClick();
                            // Only the confirm button continues; cancelling leaves the flow
                            // without opening anything.
                            listener.onConfirm();
                        }
                    }).build(false);
        }
    }

    public void initView(View view) {
        TextView tvTitle = view.findViewById(R.id.toolbar_title);
        tvTitle.setText("好友列表");
        recycler = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        adapter = new FriendAdapter(context);
        // A row's location action goes through the sharing check in requestShareLocation.
        adapter.setListener(this::requestShareLocation);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        view.findViewById(R.id.ivReturn).setOnClickListener(this);
        view.findViewById(R.id.tvAddFriend).setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    private void openAddFriend() {
        // A non-VIP user is sent to the payment screen instead of the add-friend screen.
        if (!AppValidationMgr.isVIP()) {
            startActivity(new Intent(context, PayActivity.class));
            return;
        }
        AddFriendActivity.startIntent(context, "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivReturn:
                // requireNonNull throws if the fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.tvAddFriend:
                addFriendDialogTipListener(new HomeFragment.DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openAddFriend();
                    }
                });
                break;
        }
    }

    public void refresh() {
        // Switches to replace mode and restarts from page 0, so the next event overwrites the
        // adapter's data.
        LOAD_TYPE = REFRESH;
        pageIndex = 0;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        LOAD_TYPE = LOADMORE;
        pageIndex++;
        getData();
    }

    private void requestShareLocation(String userId, String name) {
        // The confirmation dialog appears only if the server reports that this friend shares their
        // location.
        requestGetShareApi(userId, () -> showLocationTip(userId));
    }

    private void showLocationTip(String userId) {
        requestLocationTip(userId);
    }

    private void requestLocationTip(String userId) {
        new DialogTextViewBuilder.Builder(context, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送")
                .twoButton("取消")
                .isCancelable()
                .listener(new DialogTextViewBuilder.ListenerRealize() {
                    @Override
                    public void oneClick() {
                        LocationInterface.requestGetLocation(userId, 0);
                    }
                }).build(false);
    }

    interface AllowGetLocation {
        void allow();
    }

    private void requestGetShareApi(String userId, AllowGetLocation callback) {
        showProgress();
        // The service call returns its response synchronously, so it runs on a new thread to keep
        // network work off the main thread. The result is then passed back through runOnUiThread.
        new Thread(() -> checkUserLocationShared(userId, callback)).start();
    }

    private void checkUserLocationShared(String userId, AllowGetLocation callback) {
        DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(userId));
        runOnUiThread(() -> handleLocationShared(response, callback));
    }

    private void handleLocationShared(DataResponse<Boolean> response, AllowGetLocation callback) {
        hideProgress();
        // A null response is treated as a failed request and only shows a retry toast.
        if (response == null) {
            T.show(context, "请求失败，请重试");
            return;
        }
        if (!response.success()) {
            T.show(context, response.getMessage());
            return;
        }
        if (response.getData()) {
            callback.allow();
        } else {
            // When sharing is off, only an informational dialog is shown and the callback is not
            // run.
            new DialogTextViewBuilder.Builder(context, "无法查询数据", "该好友关闭了开放位置，所以您无法查看该好友的位置信息", "知道了")
                    .build(false);
        }
    }

    private void getData() {
        showProgress();
        // The result arrives later through friendEventBus, which hides the progress shown here.
        FriendInterface.friendList(new FriendListDto().setPageIndex(pageIndex));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> data) {
        hideProgress();
        if (data == null) {
            return;
        }
        // More can load while pages remain. With 3 total pages, pageIndex 1 allows it (1 < 2) and
        // pageIndex 2 stops it.
        swipeToLoadLayout.setEnableLoadMore(pageIndex < data.getTotalPages() - 1);
        if (LOAD_TYPE == REFRESH) {
            adapter.setDatas(data.getContent());
            swipeToLoadLayout.finishRefresh();
        } else {
            // Only the new rows are announced. For example, 20 existing rows plus 10 new ones
            // gives notifyItemRangeInserted(20, 10), which avoids rebinding the whole list.
            int oldSize = adapter.getDatas().size();
            adapter.getDatas().addAll(data.getContent());
            int newSize = adapter.getDatas().size();
            adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            swipeToLoadLayout.finishLoadMore();
        }
        // The add-friend placeholder shows only when the list ends up empty after either mode.
        addContainer.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        // Another screen posts RequestFriendEvent to make this list reload from the first page.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestLocationEvent(RequestLocationEvent event) {
        // This event carries the result of the location request sent from the confirmation dialog.
        if (event.success()) {
            T.show(context, "已发送请求");
        } else {
            T.show(context, event.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
