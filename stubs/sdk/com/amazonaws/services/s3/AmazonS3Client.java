/*
 * Stand-in for com.amazonaws.services.s3.AmazonS3Client of the AWS Android SDK (S3 is reached over
 * the network): the S3 client handed to TransferUtility. The app makes no S3 request through it.
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentialsProvider;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }
}
