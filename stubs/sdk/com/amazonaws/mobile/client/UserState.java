/*
 * Stand-in for com.amazonaws.mobile.client.UserState of the AWS Android SDK (AWSMobileClient needs
 * Cognito over the network): whether a user is signed in.
 */
package com.amazonaws.mobile.client;

public enum UserState {
    SIGNED_IN,
    SIGNED_OUT
}
