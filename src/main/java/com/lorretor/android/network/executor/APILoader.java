package com.lorretor.android.network.executor;

import java.util.ArrayList;

public class APILoader {

    /**
     * Reads the definitions for the url once and derives both the success body and the error list
     * from that same text.
     */
    static FuzzerExecutor.Response loadFromDisk(String _url) {
        FuzzerExecutor.Response response = new FuzzerExecutor.Response();
        String definitions = openFileAsString(_url);


        response.positive = readResponseForRequest(definitions);
        response.errors = readErrors(definitions);

        return response;
    }

    private static String openFileAsString(String url) {
        //todo load string from file
        return null;
    }

    private static ArrayList<String> readErrors(String definition) {
        //todo read errors JSONArray, return null until implemented.
        return null;
    }

    static String readResponseForRequest(String definition) {
        //todo read JSON and return JSONObject as a string
        return null;
    }
}
