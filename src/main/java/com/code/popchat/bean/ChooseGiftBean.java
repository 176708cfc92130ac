package com.code.popchat.bean;

import batprotobuf.Gift;

/**
 * A gift of the gift grid; select marks the one chosen (single selection).
 */
public class ChooseGiftBean {
    private Gift.gift gift;
    private boolean select;

    public ChooseGiftBean() {
    }

    public Gift.gift getGift() {
        return gift;
    }

    public void setGift(Gift.gift gift) {
        this.gift = gift;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
