package com.code.library.utils;

import android.util.Base64;

/**
 * The logged-in user's data: identity, profile, balances, the session from the handshake and the
 * notification switches. Clear() wipes it at logout.
 */
public class SPUserUtils extends SPUserBase {

    private static volatile SPUserUtils instance;

    private SPUserUtils() {
    }

    public static SPUserUtils getInstance() {
        if (instance == null) {
            synchronized (SPUserUtils.class) {
                if (instance == null) {
                    instance = new SPUserUtils();
                }
            }
        }
        return instance;
    }

    public void Clear() {
        mSharedPreferences.edit().clear().apply();
    }

    private void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    private String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    private void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /*---------------- identity ----------------*/

    /**
     * Stored as the text the login ack gives, read back as a number; 0 when nobody is logged in.
     */
    public void putUid(String uid) {
        putString("uid", uid);
    }

    public int getUid() {
        String uid = mSharedPreferences.getString("uid", "0");
        try {
            return Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Token of the HTTP API: the file token the server gave at login.
     */
    public String getToken() {
        return getFileToken(getServerUUID());
    }

    public void setServerUUID(String uuid) {
        putString("serverUUID", uuid);
    }

    public String getServerUUID() {
        return getString("serverUUID");
    }

    /**
     * The file token is kept per server UUID.
     */
    public void setFileToken(String token, String serverUUID) {
        putString("fileToken_" + serverUUID, token);
    }

    public String getFileToken(String serverUUID) {
        return getString("fileToken_" + serverUUID);
    }

    public void putAccountNumber(String accountNumber) {
        putString("accountNumber", accountNumber);
    }

    public String getAccountNumber() {
        return getString("accountNumber");
    }

    /*---------------- session (handshake) ----------------*/

    /**
     * 0 = no session.
     */
    public void setAuthKeyId(long authKeyId) {
        putLong("authKeyId", authKeyId);
    }

    public long getAuthKeyId() {
        return mSharedPreferences.getLong("authKeyId", 0L);
    }

    public void putSalt(long salt) {
        putLong("salt", salt);
    }

    public long getSalt() {
        return mSharedPreferences.getLong("salt", 0L);
    }

    public void putSessionId(long sessionId) {
        putLong("sessionId", sessionId);
    }

    public long getSessionId() {
        return mSharedPreferences.getLong("sessionId", 0L);
    }

    public void putSeqNo(int seqNo) {
        putInt("seqNo", seqNo);
    }

    public int getSeqNo() {
        return mSharedPreferences.getInt("seqNo", 0);
    }

    public void putServerPubKey(byte[] serverPubKey) {
        putString("serverPubKey", serverPubKey == null ? "" : Base64.encodeToString(serverPubKey, Base64.NO_WRAP));
    }

    /**
     * null until the handshake stored one.
     */
    public byte[] getServerPubKey() {
        String key = getString("serverPubKey");
        return key.isEmpty() ? null : Base64.decode(key, Base64.NO_WRAP);
    }

    /*---------------- profile ----------------*/

    public void putNickName(String nickName) {
        putString("nickName", nickName);
    }

    public String getNickName() {
        return getString("nickName");
    }

    public void putAvatar(String avatar) {
        putString("avatar", avatar);
    }

    public String getAvatar() {
        return getString("avatar");
    }

    /**
     * 0 = unknown, 1 = male, 2 = female.
     */
    public void setGender(int gender) {
        putInt("gender", gender);
    }

    public int getGender() {
        return mSharedPreferences.getInt("gender", 0);
    }

    /**
     * The birthday (Unix seconds); 0 = not set.
     */
    public void setAge(long birthday) {
        putLong("age", birthday);
    }

    public long getAge() {
        return mSharedPreferences.getLong("age", 0L);
    }

    public void setContactCountryNum(String country) {
        putString("contactCountryNum", country);
    }

    public String getContactCountryNum() {
        return getString("contactCountryNum");
    }

    /**
     * 3 = host (model).
     */
    public void putUserType(int userType) {
        putInt("userType", userType);
    }

    public int getUserType() {
        return mSharedPreferences.getInt("userType", 0);
    }

    /**
     * The language code chosen in the app ("en", "zh-tw"); "" = the system's. Returns whether it
     * was written.
     */
    public boolean putLanguage(String language) {
        return mSharedPreferences.edit().putString("language", language).commit();
    }

    public String getLanguage() {
        return getString("language");
    }

    public void setHasCover(boolean hasCover) {
        putBoolean("hasCover", hasCover);
    }

    public boolean hasCover() {
        return mSharedPreferences.getBoolean("hasCover", false);
    }

    public void setBestNum(boolean bestNum) {
        putBoolean("bestNum", bestNum);
    }

    public boolean isBestNum() {
        return mSharedPreferences.getBoolean("bestNum", false);
    }

    /**
     * Path of the reference face picture; "" = none yet.
     */
    public void setComparePath(String comparePath) {
        putString("comparePath", comparePath);
    }

    public String getComparePath() {
        return getString("comparePath");
    }

    /**
     * Face similarity (percent) a comparison must exceed.
     */
    public void setFaceT(float faceT) {
        mSharedPreferences.edit().putFloat("faceT", faceT).apply();
    }

    public float getFaceT() {
        return mSharedPreferences.getFloat("faceT", 0f);
    }

    public void setCpsInfo(String cpsInfo) {
        putString("cpsInfo", cpsInfo);
    }

    public String getCpsInfo() {
        return getString("cpsInfo");
    }

    public void setShareUrl(String shareUrl) {
        putString("shareUrl", shareUrl);
    }

    public String getShareUrl() {
        return getString("shareUrl");
    }

    public void setMyPrice(String myPrice) {
        putString("myPrice", myPrice);
    }

    /*---------------- Plus (VIP) ----------------*/

    /**
     * VIP grade; 0 = not bought.
     */
    public void setPlusStep(int plusStep) {
        putInt("plusStep", plusStep);
    }

    public int getPlusStep() {
        return mSharedPreferences.getInt("plusStep", 0);
    }

    /**
     * Avatar frame of the grade.
     */
    public void setPlusCircle(String plusCircle) {
        putString("plusCircle", plusCircle);
    }

    public String getPlusCircle() {
        return getString("plusCircle");
    }

    /**
     * When the Plus grade expires.
     */
    public void setPlusTime(long expiredAt) {
        putLong("plusTime", expiredAt);
    }

    public long getPlusTime() {
        return mSharedPreferences.getLong("plusTime", 0L);
    }

    /*---------------- balances ----------------*/

    /**
     * The diamond balance is kept as whole diamonds, e.g. 180.0 is stored as "180" and 12.7 as "12",
     * so that it reads back as an integer as well as a double.
     */
    public void setCoin(double coin) {
        putString("coin", String.valueOf((long) Math.floor(coin)));
    }

    /**
     * "0" until a balance arrives.
     */
    public String getCoin() {
        return mSharedPreferences.getString("coin", "0");
    }

    /**
     * The bean balance keeps its fraction, e.g. 100.0 is stored as "100.0".
     */
    public void setBean(double bean) {
        putString("bean", String.valueOf(bean));
    }

    public String getBean() {
        return mSharedPreferences.getString("bean", "0");
    }

    public boolean isFirstRecharge() {
        return mSharedPreferences.getBoolean("firstRecharge", false);
    }

    public void setPayPassword(boolean isSet) {
        putBoolean("payPassword", isSet);
    }

    public boolean isSetPayPassword() {
        return mSharedPreferences.getBoolean("payPassword", false);
    }

    /*---------------- calls and matching ----------------*/

    /**
     * Start time of the running call; 0 = none.
     */
    public void setAgoraTime(long agoraTime) {
        putLong("agoraTime", agoraTime);
    }

    public void setAutoMatchCount(int autoMatchCount) {
        putInt("autoMatchCount", autoMatchCount);
    }

    public int getAutoMatchCount() {
        return mSharedPreferences.getInt("autoMatchCount", 0);
    }

    /**
     * Missed calls.
     */
    public void setMissNum(int missNum) {
        putInt("missNum", missNum);
    }

    public int getMissNum() {
        return mSharedPreferences.getInt("missNum", 0);
    }

    /*---------------- notification switches ----------------*/

    /**
     * The user's switch bits as the server sends them.
     */
    public void setSetting(long switches) {
        putLong("setting", switches);
    }

    public void putSetting_SingleMsgNotify(boolean value) {
        putBoolean("setting_singleMsgNotify", value);
    }

    public boolean getSetting_SingleMsgNotify() {
        return mSharedPreferences.getBoolean("setting_singleMsgNotify", true);
    }

    public void putSetting_SingleMsgPreview(boolean value) {
        putBoolean("setting_singleMsgPreview", value);
    }

    public boolean getSetting_SingleMsgPreview() {
        return mSharedPreferences.getBoolean("setting_singleMsgPreview", true);
    }

    public void putSetting_SoundNotify(boolean value) {
        putBoolean("setting_soundNotify", value);
    }

    public boolean getSetting_SoundNotify() {
        return mSharedPreferences.getBoolean("setting_soundNotify", true);
    }

    public void putSetting_VibrateNotifyNotify(boolean value) {
        putBoolean("setting_vibrateNotify", value);
    }

    public boolean getSetting_VibrateNotifyNotify() {
        return mSharedPreferences.getBoolean("setting_vibrateNotify", true);
    }
}
