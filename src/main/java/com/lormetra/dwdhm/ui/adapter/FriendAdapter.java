/*
 * Shows a list of UserVO friends, each row with the friend's remark as the name and the user name
 * as the phone. setDatas keeps the caller's list and refreshes every row, and getItemCount and
 * onBindViewHolder both read that same list. onCreateViewHolder inflates item_friend rows whose
 * location view reports the tapped row through the FriendSelected listener given to setListener.
 */
package com.lormetra.dwdhm.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.net.net.common.vo.UserVO;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UserVO> datas;
    private FriendSelected friendSelected;

    public FriendAdapter(Context context) {
        this.context = context;
    }

    public List<UserVO> getDatas() {
        return datas;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the adapter can be attached before any
        // data arrives.
        return this.datas == null ? 0 : this.datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UserVO item = this.datas.get(position);
        // A null or empty remark shows a placeholder instead, greyed out, so a placeholder row
        // is styled differently from a named one.
        viewHolder.tvName.setText(TextUtils.isEmpty(item.getFriendRemark()) ? "无" : item.getFriendRemark());
        int color = TextUtils.isEmpty(item.getFriendRemark()) ? this.context.getResources().getColor(R.color.dark_gray) : this.context.getResources().getColor(R.color.text_color);
        viewHolder.tvName.setTextColor(color);
        viewHolder.tvPhone.setText(item.getUserName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_friend, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear only after another refresh.
     * Returns this so calls can be chained.
     */
    public FriendAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
        return this;
    }

    public void setListener(FriendSelected friendSelected) {
        this.friendSelected = friendSelected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private TextView tvPhone;
        private View clItemRoot;
        private View tvLocation;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            clItemRoot = itemView.findViewById(R.id.clItemRoot);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            // Only the location view is clickable; taps elsewhere on the row do nothing here.
            tvLocation.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the values back from the bound views, so the name may be the placeholder text
            // when there is no remark. The phone is trimmed but the name is not. The listener is
            // called without a check, so setListener must come before the first tap.
            friendSelected.onItem(tvPhone.getText().toString().trim(), tvName.getText().toString());
        }
    }

    public interface FriendSelected {
        void onItem(String phone, String name);
    }
}
