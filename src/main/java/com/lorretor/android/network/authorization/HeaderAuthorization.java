/*
 * Holds an ordered set of header name/value pairs in two parallel lists, where index i of one list
 * pairs with index i of the other, and copies every pair onto a request when authorize is called.
 * addHeader and removeHeader keep both lists in step, and duplicate builds an independent copy
 * from the current lists.
 */
package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Header Authorization header token
 *
 */
public class HeaderAuthorization implements Authorization, Serializable, Cloneable {
    private List<String> key;
    private List<String> value;

    public HeaderAuthorization(String... params) {
    	key = new ArrayList<String>();
    	value = new ArrayList<String>();
    	
    	// Reads params as alternating name, value; with an odd count the trailing name has no
    	// partner and is dropped, so three arguments give one pair.
    	for (int i = 0; i + 1 < params.length; i += 2) {
        	key.add(new String(params[i]));
        	value.add(new String(params[i + 1]));
        }
    }

    public HeaderAuthorization(List<String> keys, List<String> values) {
    	key = new ArrayList<String>(keys);
    	value = new ArrayList<String>(values);
    }

    public HeaderAuthorization(String keys[], String values[]) {
    	key = new ArrayList<String>(Arrays.asList(keys));
    	value = new ArrayList<String>(Arrays.asList(values));
    }

    public void removeHeader(String key) {
    	int pos = indexOfHeader(key);
    	
    	if(pos != -1) {
    		this.key.remove(pos);
    		this.value.remove(pos);
    	}
    }

    public void addHeader(String key, String value) {
    	int pos = indexOfHeader(key);
    	
    	// Replacing an existing name moves it to the end: the old pair is removed and the new one
    	// is appended.
    	if(pos != -1) {
    		this.key.remove(key);
    		this.value.remove(pos);
    	}
    	
    	this.key.add(key);
    	this.value.add(value);
    }
    
    private int indexOfHeader(String header) {
    	return key.indexOf(header);
    }
        
    @Override
	public void authorize(Request request) {
    	for(int i = 0; i < key.size(); ++i) {
            request.addHeader(key.get(i), value.get(i));
    	}
	}
    
    public HeaderAuthorization duplicate() {
    	return new HeaderAuthorization(key, value);
    }
    
    public boolean has(String header) {
    	return key.contains(header);
    }

    public int size() {return key == null ? 0 : key.size();}

    public String getKeyAt(int _index) {
        return key.get(_index);
    }

    public String getValueAt(int _index) {
        return value.get(_index);
    }
}
