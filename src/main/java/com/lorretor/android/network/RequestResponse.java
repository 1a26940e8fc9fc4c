/*
 * Turns raw response text into typed data, read back through getData.
 */
package com.lorretor.android.network;

public interface RequestResponse<T> {
    String[] pathToData();
    RequestResponse process(String data);
    T getData();
}
