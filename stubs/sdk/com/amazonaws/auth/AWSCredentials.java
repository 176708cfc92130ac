/*
 * Stand-in for com.amazonaws.auth.AWSCredentials of the AWS Android SDK (its services need the
 * network and an AWS account): an access key pair.
 */
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
