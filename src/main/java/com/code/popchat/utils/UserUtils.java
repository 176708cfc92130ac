/*
 * Keeps the current user object and a cover URL and type in memory, in one lazily created
 * instance; nothing is persisted, so the values are lost when the process ends.
 */
package com.code.popchat.utils;

/*
* 用户信息
* */
public class UserUtils {
    private static UserUtils userUtils;
    /**
     * Typed as Object, so callers must cast it back to the concrete type they stored.
     */
    private Object userInfo;
    private String cCover_url;
    private int cCover_type;

    public static UserUtils getUtils() {
        if (userUtils == null) {
            userUtils = new UserUtils();
        }
        return userUtils;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

    public int getcCover_type() {
        return cCover_type;
    }

    public void setcCover_type(int cCover_type) {
        this.cCover_type = cCover_type;
    }

    public String getcCover_url() {
        return cCover_url;
    }

    public void setcCover_url(String cCover_url) {
        this.cCover_url = cCover_url;
    }

}
