/*
 * Stand-in for com.amazonaws.handlers.AsyncHandler of the AWS Android SDK (its services need the
 * network and an AWS account): told, on the client's worker thread, how an asynchronous request
 * ended.
 */
package com.amazonaws.handlers;

public interface AsyncHandler<REQUEST, RESULT> {
    void onError(Exception exception);

    void onSuccess(REQUEST request, RESULT result);
}
