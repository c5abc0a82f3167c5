// Stand-in for Google Play services' GoogleSignIn: no sign-in service here; the account comes from
// the sign-in screen's result extras "email" and "display_name", and a result without them fails
// with status 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /**
     * The activity and options are ignored, so a requested e-mail scope changes nothing.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(12501));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("display_name")), null);
    }
}
