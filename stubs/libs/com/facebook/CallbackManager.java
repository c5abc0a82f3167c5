// Stand-in for the Facebook SDK's CallbackManager: no sign-in service here; it reads the activity
// result of the sign-in screen (extras "id", "first_name", "last_name", "email" on RESULT_OK) and
// hands it to the callback a LoginButton registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> callback;

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * requestCode is ignored, so every result reaches the callback. The SDK routes results by
     * request code and returns whether it handled one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken token = new AccessToken(data.getStringExtra("id"), data.getStringExtra("first_name"),
                    data.getStringExtra("last_name"), data.getStringExtra("email"));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("sign-in failed (result " + resultCode + ")"));
        }
    }
}
