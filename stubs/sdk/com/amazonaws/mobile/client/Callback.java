/*
 * Stand-in for com.amazonaws.mobile.client.Callback of the AWS Android SDK (AWSMobileClient needs
 * Cognito over the network): the outcome of an AWSMobileClient call.
 */
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
