/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play services
 * (which cannot run here): its sign-in intent opens the stand-in sign-in screen
 * (GoogleSignInActivity), and sign-out forgets the last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, GoogleSignInActivity.class);
        intent.putExtra(GoogleSignInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignInActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignInActivity.forgetAccount(context);
        return CompletedTask.success(null);
    }
}
