/*
 * Stand-in for com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility of the AWS
 * Android SDK (S3 transfers go over the network): built by the application after AWSMobileClient
 * starts and kept; the app starts no transfer through it.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Only collects the application context, configuration, S3 client and default bucket, requiring
 * the context and client; unlike the SDK class, it offers no upload or download.
 */
public class TransferUtility {
    private final Context context;
    private final AWSConfiguration configuration;
    private final AmazonS3Client s3Client;
    private final String defaultBucket;

    private TransferUtility(Context context, AWSConfiguration configuration, AmazonS3Client s3Client, String defaultBucket) {
        this.context = context;
        this.configuration = configuration;
        this.s3Client = s3Client;
        this.defaultBucket = defaultBucket;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private AWSConfiguration configuration;
        private AmazonS3Client s3Client;
        private String defaultBucket;

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        public Builder defaultBucket(String bucket) {
            this.defaultBucket = bucket;
            return this;
        }

        public TransferUtility build() {
            if (context == null) throw new IllegalArgumentException("Context is required please set using .context(applicationContext)");
            if (s3Client == null) throw new IllegalArgumentException("AmazonS3 client is required please set using .s3Client(yourClient)");
            return new TransferUtility(context, configuration, s3Client, defaultBucket);
        }
    }
}
