package com.code.popchat.bean;

/**
 * A withdraw account row: the account address, whether it is the chosen one (select) and whether
 * it is the default account.
 */
public class ChooseAccountBean {
    private long accountId;
    private String address;
    private boolean select;
    private boolean isDefault;

    public ChooseAccountBean() {
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
