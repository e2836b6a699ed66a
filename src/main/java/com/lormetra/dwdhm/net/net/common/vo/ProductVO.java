/*
 * Read-only product data plus one mutable flag, checked. PayInterface.pay sends id in
 * CreateOrderDto, and price and oldPrice are floats.
 */
package com.lormetra.dwdhm.net.net.common.vo;

import java.util.List;

/**
 * 会员商品
 */
public class ProductVO {
    private long id;
    private String name;
    private float price;
    private float oldPrice;
    private List<ProductFeatureVO> productFeatures;
    /**
     * Transient, so Java serialization and field-based mappers that honor the modifier skip it. It
     * changes only through setChecked.
     */
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }

    public float getOldPrice() {
        return oldPrice;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
