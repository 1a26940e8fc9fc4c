/*
 * Keeps copies of an OAuth2 client id and secret; its authorize adds nothing to the request, and
 * no code here sets the token or expiration fields.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

public class OAuth2Authorization implements Authorization {
    private final String mClientId;
    private final String mClientSecret;
    
    private String mToken;
    private String mRefreshToken;
    private long mExpiration;

    public OAuth2Authorization(String clientId, String clientSecret) {
    	mClientId = new String(clientId);
    	mClientSecret = new String(clientSecret);
    }
    
	@Override
	public void authorize(Request request) {
	}
}
