// Stand-in for Google Play services' GoogleSignInClient: no sign-in service here; the sign-in
// intent names a sign-in screen whose activity result GoogleSignIn reads; signing out does nothing.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    /**
     * This returns no Task, unlike the real client's signOut.
     */
    public void signOut() {
    }
}
