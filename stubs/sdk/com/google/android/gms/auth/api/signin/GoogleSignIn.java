/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services (which
 * cannot run here): builds the client, reads the account back from the sign-in screen's result,
 * and remembers the last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Status code of a sign-in the user left without choosing an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInActivity.lastAccount(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(GoogleSignInActivity.EXTRA_SIGNED_IN, false)) {
            return CompletedTask.failure(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        return CompletedTask.success(new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInActivity.EXTRA_SERVER_AUTH_CODE)));
    }
}
