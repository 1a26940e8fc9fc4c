// Stand-in for the Facebook SDK's AccessToken (sign-in service, see README): no Facebook login
// happens here, so there is no current token once logged out.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The SDK also caches the token and broadcasts the change; this stub only keeps it in memory.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
