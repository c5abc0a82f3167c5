// Stand-in for the Facebook SDK's LoginManager: no sign-in service here; logging in starts a
// sign-in screen for result (request code 64206) whose answer goes to CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The permissions are ignored here, whereas the SDK asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.login.SIGN_IN"), 64206);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
