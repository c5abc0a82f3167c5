// Stand-in for the Facebook SDK's AccessToken: no sign-in service here; a token is just the
// account a sign-in screen's result carried (id, first and last name, e-mail) and never expires.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    final String id;
    final String firstName;
    final String lastName;
    final String email;

    public AccessToken(String id, String firstName, String lastName, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * This is always false here, whereas the SDK's token compares its expiry date with the current
     * time.
     */
    public boolean isExpired() {
        return false;
    }
}
