/*
 * Lists ProductVO offers with their old and current price and a feature summary, and keeps one of
 * them selected. Selection lives in two places: each ProductVO's checked flag, which
 * onBindViewHolder turns into the row background, and the checkedProduct field read by
 * getCheckedProduct. A row tap clears every flag, marks the tapped item, stores it in
 * checkedProduct and redraws all rows. setCheckedProduct only sets the field and changes no flag
 * or row.
 */
package com.lormetra.dwdhm.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormetra.dwdhm.R;
import com.lormetra.dwdhm.net.net.Linq;
import com.lormetra.dwdhm.net.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProductVO> datas;
    private Context context;
    private ProductVO checkedProduct;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public List<ProductVO> getDatas() {
        return datas;
    }

    public ProductAdapter setDatas(List<ProductVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder pro = (ViewHolder) holder;
        ProductVO productVO = this.datas.get(position);
        pro.oldPriceTextView.setText(String.valueOf(productVO.getOldPrice()));
        // The old price is struck through to set it apart from the current price.
        pro.oldPriceTextView.setPaintFlags(pro.oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Copies the old price's paint flags, which already include the strike, so the unit is
        // struck through the same way.
        pro.tvUnit.setPaintFlags(pro.oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        pro.currentPriceTextView.setText(String.valueOf(productVO.getPrice()));
        pro.featuresTextView.setText(getProductFeatureStr(productVO));
        // A product whose features give no text hides that line instead of leaving a blank gap.
        visibleOrGone(pro.featuresTextView);
        visibleOrGone(pro.oldPriceTextView);
        // The background comes from the item's own checked flag, not from checkedProduct, so the
        // two agree only after a tap.
        pro.ll_product_wrapper.setBackground(productVO.isChecked() ? ContextCompat.getDrawable(context, R.drawable.bg_common_product_item_checked) : ContextCompat.getDrawable(context, R.drawable.bg_common_product_item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Resets the flag on every item so that at most one stays checked once the tap sets its own. A
     * missing list is skipped.
     */
    private void clearChecked() {
        if (datas != null) {
            for (ProductVO productVo : datas) {
                productVo.setChecked(false);
            }
        }
    }

    /**
     * Text made only of whitespace counts as empty.
     */
    private void visibleOrGone(TextView tv) {
        if (tv.getText().toString().trim().length() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }

    public ProductVO getCheckedProduct() {
        return checkedProduct;
    }

    public ProductAdapter setCheckedProduct(ProductVO checkedProduct) {
        this.checkedProduct = checkedProduct;
        return this;
    }

    /**
     * Builds one line per feature and joins the lines with newlines. Each line is the description,
     * then the amount text if the amount is limited, then a validity period of expire length and
     * unit if expiry is limited, or a permanent-validity note if neither is. For example, a
     * feature limited only by expiry, with length 30 and unit description U, gives its description
     * followed by "， 有效期30U".
     */
    private String getProductFeatureStr(ProductVO item) {
        return Linq.of(item.getProductFeatures())
                .map(f -> {
                            StringBuilder builder = new StringBuilder();
                            builder.append(f.getFeature().getDesc());
                            if (f.isLimitAmount()) {
                                builder.append("， " + f.getAmountDesc());
                            }
                            if (f.isLimitExpireTime()) {
                                builder.append("， 有效期" + f.getExpireLength() + f.getExpireUnit().getDesc());
                            }
                            if (!f.isLimitAmount() && !f.isLimitExpireTime()) {
                                builder.append("永久有效！");
                            }
                            return builder.toString();
                        }
                )
                .join("\n");
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout ll_product_wrapper;
        private TextView featuresTextView;
        private TextView oldPriceTextView;
        private TextView tvUnit;
        private TextView currentPriceTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_product_wrapper = itemView.findViewById(R.id.ll_product_wrapper);
            featuresTextView = itemView.findViewById(R.id.tv_product_features);
            oldPriceTextView = itemView.findViewById(R.id.tv_old_price);
            tvUnit = itemView.findViewById(R.id.tv_unit);
            currentPriceTextView = itemView.findViewById(R.id.tv_current_price);
            // A freshly inflated row has no listener yet, so the holder itself handles taps on the
            // whole row.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap before the refresh below has laid the list out again has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            clearChecked();
            // getAdapterPosition gives the item's current index in datas, even if rows have
            // shifted since binding.
            checkedProduct = datas.get(getAdapterPosition());
            checkedProduct.setChecked(true);
            // Redraws every row so the background of the previously checked row returns to the
            // plain one.
            notifyDataSetChanged();
        }
    }
}
