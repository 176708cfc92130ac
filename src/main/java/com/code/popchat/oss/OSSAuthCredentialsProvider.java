package com.code.popchat.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Temporary OSS credentials from the app's STS server. The OSS client asks for a token before its
 * first request and again when the one it holds has expired.
 *
 * The server answers a GET on the URL with JSON: StatusCode (200 when it issued credentials),
 * AccessKeyId, AccessKeySecret, SecurityToken and Expiration (ISO 8601 in GMT,
 * e.g. "2021-03-09T09:52:59Z"); on any other StatusCode, ErrorCode and ErrorMessage.
 */
public class OSSAuthCredentialsProvider extends OSSFederationCredentialProvider {

    private String mAuthServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.mAuthServerUrl = authServerUrl;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        HttpURLConnection conn = null;
        try {
            URL stsUrl = new URL(mAuthServerUrl);
            conn = (HttpURLConnection) stsUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream input = conn.getInputStream();
            String authData = readAll(input);
            JSONObject jsonObj = new JSONObject(authData);
            int statusCode = jsonObj.getInt("StatusCode");
            if (statusCode == 200) {
                String ak = jsonObj.getString("AccessKeyId");
                String sk = jsonObj.getString("AccessKeySecret");
                String token = jsonObj.getString("SecurityToken");
                String expiration = jsonObj.getString("Expiration");
                return new OSSFederationToken(ak, sk, token, expiration);
            } else {
                String errorCode = jsonObj.optString("ErrorCode");
                String errorMessage = jsonObj.optString("ErrorMessage");
                throw new ClientException("ErrorCode: " + errorCode + "| ErrorMessage: " + errorMessage);
            }
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream input) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}
