/*
 * Keeps app and device state in the preference file that SPCommonBase opens: login routing flags,
 * a device id, the connection index and handshake keys, matching choices, prices and pending
 * purchases. Every accessor reads and writes the static mSharedPreferences, so
 * SPCommonBase.initContent must run before any call, or that field is still null. Writes use
 * apply(), so a value reads back at once from memory while the disk write finishes in the
 * background. Missing keys come back as "", false or 0 unless a getter names another default.
 */
package com.code.library.utils;

import android.util.Base64;

import java.util.UUID;

/**
 * The app's and device's state: login routing, connection, matching, purchases, prices and flags.
 */
public class SPCommonUtils extends SPCommonBase {

    private static final String TAG = "SPCommonUtils";

    /**
     * User type of a support ("KF") account.
     */
    private static final int USER_TYPE_KF = 7;

    /**
     * volatile makes the instance written inside the lock visible to threads that pass the
     * unlocked null check.
     */
    private static volatile SPCommonUtils instance;

    private SPCommonUtils() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from making two. The object has no fields
     * of its own, so any instance would reach the same static store.
     */
    public static SPCommonUtils getInstance() {
        if (instance == null) {
            synchronized (SPCommonUtils.class) {
                if (instance == null) {
                    instance = new SPCommonUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every key in this file, including uuid, so the next setUUID makes a new device id;
     * the other preference files have their own mSharedPreferences and are untouched.
     */
    public void Clear() {
        mSharedPreferences.edit().clear().apply();
    }

    private void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Missing keys read as "", so callers test isEmpty() rather than null, as setUUID and
     * getClientPriKey do.
     */
    private String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    private void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Missing flags read as false, so each boolean read through here is off until written.
     */
    private boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    /*---------------- login routing ----------------*/

    /**
     * Registered once a login succeeded; with whetherToGoOut false the next start opens the main
     * screen, otherwise the login screen.
     */
    public void putIsRegisted(boolean isRegisted) {
        putBoolean("isRegisted", isRegisted);
    }

    public boolean getIsRegisted() {
        return getBoolean("isRegisted");
    }

    /**
     * The user logged out.
     */
    public void putWhetherToGoOut(boolean goOut) {
        putBoolean("whetherToGoOut", goOut);
    }

    public boolean getWhetherToGoOut() {
        return getBoolean("whetherToGoOut");
    }

    public void setNeedAutoLogin(boolean needAutoLogin, String from) {
        // from only names the caller in the log line; it is not stored.
        LogUtil.d(TAG, "setNeedAutoLogin::" + needAutoLogin + " from " + from);
        putBoolean("needAutoLogin", needAutoLogin);
    }

    /**
     * defValue is returned only while needAutoLogin has never been written, or after Clear.
     */
    public boolean getNeedAutoLogin(boolean defValue) {
        return mSharedPreferences.getBoolean("needAutoLogin", defValue);
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        putBoolean("isAutoLogin", isAutoLogin);
    }

    public void putWelcomeInit(boolean welcomeInit) {
        putBoolean("welcomeInit", welcomeInit);
    }

    public boolean isWelcomeInit() {
        return getBoolean("welcomeInit");
    }

    public void putSettingInit(boolean settingInit) {
        putBoolean("settingInit", settingInit);
    }

    /**
     * A device id, made once.
     */
    public void setUUID() {
        // Writes only when no id exists, so repeated calls keep the first random UUID; two calls
        // in a row leave one value.
        if (getString("uuid").isEmpty()) {
            putString("uuid", UUID.randomUUID().toString());
        }
    }

    public String getUUID() {
        return getString("uuid");
    }

    /*---------------- connection and handshake ----------------*/

    /**
     * Index into MyConfig.msgIpList / fileIpList.
     */
    public void putCurrentConnectIPIndex(int index) {
        putInt("currentConnectIPIndex", index);
    }

    public int getCurrentConnectIPIndex() {
        // Defaults to 0, the first entry, before any index was stored.
        return mSharedPreferences.getInt("currentConnectIPIndex", 0);
    }

    /**
     * The handshake finished and the session is set.
     */
    public void putIsDC(boolean isDC) {
        putBoolean("isDC", isDC);
    }

    public boolean getIsDC() {
        return getBoolean("isDC");
    }

    public void putClientPriKey(byte[] key) {
        // A null key is stored as "" and getClientPriKey turns "" back into null, so an absent key
        // round-trips. NO_WRAP keeps the text on one line; for example, 32 bytes become 44
        // characters.
        putString("clientPriKey", key == null ? "" : Base64.encodeToString(key, Base64.NO_WRAP));
    }

    /**
     * null until the handshake stored one.
     */
    public byte[] getClientPriKey() {
        String key = getString("clientPriKey");
        return key.isEmpty() ? null : Base64.decode(key, Base64.NO_WRAP);
    }

    public void putClientPubKey(byte[] key) {
        // Same encoding as the private key; null becomes "".
        putString("clientPubKey", key == null ? "" : Base64.encodeToString(key, Base64.NO_WRAP));
    }

    /**
     * Keep-alive service on.
     */
    public void setSaveActivity(boolean saveActivity) {
        putBoolean("saveActivity", saveActivity);
    }

    public boolean geSaveActivity() {
        return getBoolean("saveActivity");
    }

    /**
     * 1 online, 0 offline.
     */
    public void setPingState(int pingState) {
        putInt("pingState", pingState);
    }

    public int getPingState() {
        // Defaults to 0, offline, before any ping state was stored.
        return mSharedPreferences.getInt("pingState", 0);
    }

    /*---------------- account ----------------*/

    /**
     * Kept from the login ack: the account is a support ("KF") account.
     */
    public void putIsKF(int userType) {
        // Keeps only the derived flag, not the type: userType 7 stores true, and 3 or any other
        // value stores false.
        putBoolean("isKF", userType == USER_TYPE_KF);
    }

    public boolean isKF() {
        return getBoolean("isKF");
    }

    public void putIsDebug(boolean isDebug) {
        putBoolean("isDebug", isDebug);
    }

    public void putIsMultiLanguage(boolean isMultiLanguage) {
        putBoolean("isMultiLanguage", isMultiLanguage);
    }

    public boolean getThemeNight() {
        return getBoolean("themeNight");
    }

    public boolean getGeneralRed() {
        return getBoolean("generalRed");
    }

    public boolean getShowSecurityRed() {
        return getBoolean("showSecurityRed");
    }

    public boolean hasDiamond() {
        return getBoolean("hasDiamond");
    }

    /**
     * The user declined the notification prompt.
     */
    public void putIsShowOpenNotify(boolean isShow) {
        putBoolean("isShowOpenNotify", isShow);
    }

    public boolean isShowOpenNotify() {
        return getBoolean("isShowOpenNotify");
    }

    public void setIsShowShakeTip(boolean isShow) {
        putBoolean("isShowShakeTip", isShow);
    }

    /*---------------- matching and calls ----------------*/

    /**
     * "uid_roomId" of the running match; "" = none.
     */
    public void setMatchInfo(String matchInfo) {
        putString("matchInfo", matchInfo);
    }

    public String getMatchInfo() {
        return getString("matchInfo");
    }

    public void setMatchId(String matchId) {
        putString("matchId", matchId);
    }

    public String getMatchId() {
        return getString("matchId");
    }

    public void setIsMatching(boolean isMatching) {
        putBoolean("isMatching", isMatching);
    }

    /**
     * Gender filter of matching: 0 all, 1, 2.
     */
    public void setSearchGender(int searchGender) {
        putInt("searchGender", searchGender);
    }

    public int getSearchGender() {
        return mSharedPreferences.getInt("searchGender", 0);
    }

    /**
     * Icon resource of the camera switch; -1 = unset.
     */
    public void setCameraState(int cameraState) {
        putInt("cameraState", cameraState);
    }

    public int getCameraState() {
        // Defaults to -1 so callers can tell an unset icon from a stored resource id.
        return mSharedPreferences.getInt("cameraState", -1);
    }

    public void setChooseGenderPrice(int price) {
        putInt("chooseGenderPrice", price);
    }

    public int getChooseGenderPrice() {
        return mSharedPreferences.getInt("chooseGenderPrice", 0);
    }

    public void setChooseCountryPrice(int price) {
        putInt("chooseCountryPrice", price);
    }

    public void setChooseModelPrice(int price) {
        putInt("chooseModelPrice", price);
    }

    /**
     * The model price request came from the main screen (true) or from a call (false).
     */
    public void setPriceFrom(boolean fromMain) {
        putBoolean("priceFrom", fromMain);
    }

    public boolean getPriceFrom() {
        return getBoolean("priceFrom");
    }

    /*---------------- purchases and withdrawals ----------------*/

    /**
     * The purchase JSON kept per SKU until the server has checked it; "" clears it.
     */
    public void setOrderInfo(String orderInfo, String sku) {
        // The SKU is part of the key, so purchases of different SKUs are kept side by side; for
        // example, sku "a1" uses key "orderInfo_a1". Storing "" makes getOrderInfo return the same
        // value as when nothing was ever stored.
        putString("orderInfo_" + sku, orderInfo);
    }

    public String getOrderInfo(String sku) {
        return getString("orderInfo_" + sku);
    }

    /**
     * SKU of the purchase waiting for the server's check; "" = none.
     */
    public void setTempleGoodSku(String sku) {
        putString("templeGoodSku", sku);
    }

    public String getTempleGoodSku() {
        return getString("templeGoodSku");
    }

    public void setPayAccount(long accountId) {
        // There is no private putLong helper in this class, so the long is written directly;
        // getPayAccount reads 0 until then.
        mSharedPreferences.edit().putLong("payAccount", accountId).apply();
    }

    public long getPayAccount() {
        return mSharedPreferences.getLong("payAccount", 0L);
    }

    public void setPayName(String payName) {
        putString("payName", payName);
    }

    public String getPayName() {
        return getString("payName");
    }

    public void setDiscount(String discount) {
        putString("discount", discount);
    }

    public void setRechargeCoin(int coins) {
        putInt("rechargeCoin", coins);
    }

    public void setPresents(int presents) {
        putInt("presents", presents);
    }

    public void setRechargePrice(String price) {
        putString("rechargePrice", price);
    }
}
