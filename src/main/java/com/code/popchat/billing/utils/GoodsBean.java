package com.code.popchat.billing.utils;

import batprotobuf.Charge;

/**
 * A store product row: the server's product, its cate (4 = first-recharge offer) and whether it is
 * the chosen one.
 */
public class GoodsBean {
    private Charge.product data;
    private int cate;
    private boolean isSelected;

    public GoodsBean() {
    }

    public Charge.product getData() {
        return data;
    }

    public void setData(Charge.product data) {
        this.data = data;
    }

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
