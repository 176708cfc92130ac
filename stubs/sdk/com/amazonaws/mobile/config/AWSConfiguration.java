/*
 * Stand-in for com.amazonaws.mobile.config.AWSConfiguration of the AWS Android SDK (it reads
 * res/raw/awsconfiguration.json for Cognito and S3, which need the network): the configuration
 * AWSMobileClient hands to TransferUtility. It carries nothing but the context.
 */
package com.amazonaws.mobile.config;

import android.content.Context;

public class AWSConfiguration {
    private final Context context;

    public AWSConfiguration(Context context) {
        this.context = context;
    }
}
