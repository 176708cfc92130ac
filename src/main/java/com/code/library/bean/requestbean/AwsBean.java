/*
 * Gson fills the three fields from the capitalised keys named in each SerializedName, so the Java
 * names can differ from the reply's. BaseBean is parameterised with this class itself.
 */
package com.code.library.bean.requestbean;

import com.google.gson.annotations.SerializedName;

/**
 * Temporary credentials for the translation service: the STS fields beside the reply's code and
 * msg.
 */
public class AwsBean extends BaseBean<AwsBean> {

    /**
     * Renaming the Java field leaves parsing unchanged, while editing the SerializedName string
     * changes which key of the reply fills it.
     */
    @SerializedName("AccessKeyId")
    private String accessKeyId;
    @SerializedName("AccessKeySecret")
    private String accessKeySecret;
    @SerializedName("SecurityToken")
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
