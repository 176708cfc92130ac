/*
 * Stand-in for com.amazonaws.mobile.client.AWSMobileClient of the AWS Android SDK (it signs in
 * through Cognito over the network and needs res/raw/awsconfiguration.json). A plain one:
 * initialize() reports a signed-out user on a worker thread, as the real client answers
 * asynchronously; as a credentials provider it has no Cognito identity, so its credentials are
 * empty.
 */
package com.amazonaws.mobile.client;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient implements AWSCredentialsProvider {
    private static final String TAG = "AWSMobileClient";
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    private volatile AWSConfiguration configuration;
    private volatile UserStateDetails userStateDetails;

    private AWSMobileClient() {
    }

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public void initialize(final Context context, final Callback<UserStateDetails> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AWSMobileClient.this) {
                    if (configuration == null) {
                        configuration = new AWSConfiguration(context.getApplicationContext());
                        userStateDetails = new UserStateDetails(UserState.SIGNED_OUT);
                    }
                }
                Log.d(TAG, "initialized: " + userStateDetails.getUserState());
                callback.onResult(userStateDetails);
            }
        }, "AWSMobileClient-init").start();
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public AWSCredentials getCredentials() {
        return new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return "";
            }

            @Override
            public String getAWSSecretKey() {
                return "";
            }
        };
    }

    @Override
    public void refresh() {
    }
}
