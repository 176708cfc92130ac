/*
 * Stand-in for com.amazonaws.auth.AWSCredentialsProvider of the AWS Android SDK (its services need
 * the network and an AWS account): hands out the current credentials.
 */
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();

    void refresh();
}
