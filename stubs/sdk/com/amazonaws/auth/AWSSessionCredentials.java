/*
 * Stand-in for com.amazonaws.auth.AWSSessionCredentials of the AWS Android SDK (its services need
 * the network and an AWS account): temporary credentials with a session token.
 */
package com.amazonaws.auth;

public interface AWSSessionCredentials extends AWSCredentials {
    String getSessionToken();
}
