/*
 * Adds fixed key/value pairs as request parameters on each authorize call, holding them in two
 * parallel arrays of equal length where key[i] pairs with value[i].
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

/**
 * Authorization that adds key/value pairs as request parameters
 *
 */
public class ParamAuthorization implements Authorization {
    final String[] key;
    final String[] value;
    
    public ParamAuthorization(String key, String value) {
    	this.key = new String[] {key};
    	this.value = new String[] {value};
    }

    public ParamAuthorization(String... values) {
    	key = new String[values.length / 2];
    	value = new String[values.length / 2];
    	
    	// values is read as alternating key, value, and pos counts the pairs, so six arguments
    	// fill indices 0 to 2.
    	for (int i = 0, pos = 0; i < values.length; i += 2, ++pos) {
        	key[pos] = new String(values[i]);
        	value[pos] = new String(values[i + 1]);
        }
    }

    @Override
	public void authorize(Request request) {
    	for(int i = 0; i < key.length; ++i) {
            request.addParams(new String(key[i]), new String(value[i]));
    	}
	}
}
