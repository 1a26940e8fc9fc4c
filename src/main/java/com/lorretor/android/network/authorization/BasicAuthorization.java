/*
 * Adds a precomputed HTTP Basic Authorization header to requests.
 */
package com.lorretor.android.network.authorization;

import android.util.Base64;

import com.lorretor.android.network.Request;

public class BasicAuthorization implements Authorization {
    final String token;

    public BasicAuthorization(String username, String password) {
        // NO_WRAP keeps the Base64 text free of line breaks, which a header value cannot contain.
        this.token = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
    }
    
	@Override
	public void authorize(Request request) {
		request.addHeader("Authorization", new String(token));
	}
}
