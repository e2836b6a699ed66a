/*
 * Lists UserVO friends on the home screen by remark only, and reports the user name of a tapped
 * row through FriendSelected. The list given to setDatas is read both while binding and on clicks.
 * Each ViewHolder records the position it was last bound to, so onClick can find its UserVO again.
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

public class FriendHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<UserVO> datas;
    private FriendSelected friendSelected;

    public FriendHomeAdapter(Context context) {
        this.context = context;
    }

    public List<UserVO> getDatas() {
        return datas;
    }

    @Override
    public int getItemCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UserVO item = this.datas.get(position);
        // Without a remark the row shows a placeholder in dark grey, while a named row is drawn in
        // white.
        viewHolder.tvName.setText(TextUtils.isEmpty(item.getFriendRemark()) ? "还未命名" : item.getFriendRemark());
        int color = TextUtils.isEmpty(item.getFriendRemark()) ? this.context.getResources().getColor(R.color.dark_gray) : this.context.getResources().getColor(R.color.white);
        viewHolder.tvName.setTextColor(color);
        // Recorded for onClick, which looks up datas at this index; it keeps the last bound value
        // until the row is bound again.
        viewHolder.position = position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_home_friend, parent, false);
        return new ViewHolder(view);
    }

    public FriendHomeAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
        return this;
    }

    public void setListener(FriendSelected friendSelected) {
        this.friendSelected = friendSelected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        private TextView tvName;
        private View llItemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            llItemRoot = itemView.findViewById(R.id.llItemRoot);
            // The whole row root takes the tap, not only the name.
            llItemRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llItemRoot) {
                UserVO item = datas.get(position);
                // Passes the user name rather than the remark shown on the row. The listener is
                // used without a check, so setListener must have been called first.
                friendSelected.onItem(item.getUserName());
            }
        }
    }

    public interface FriendSelected {
        void onItem(String userName);
    }
}
