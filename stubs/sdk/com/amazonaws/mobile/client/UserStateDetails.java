/*
 * Stand-in for com.amazonaws.mobile.client.UserStateDetails of the AWS Android SDK (AWSMobileClient
 * needs Cognito over the network): the user state AWSMobileClient reports.
 */
package com.amazonaws.mobile.client;

public class UserStateDetails {
    private final UserState userState;

    public UserStateDetails(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
