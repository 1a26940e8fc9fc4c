/*
 * Picks the Volley request used for each execute. Registered generators are asked in registration
 * order, and the first whose shouldGenerate returns true builds the request. When none accepts, a
 * plain VolleyRequest is used.
 */
package com.lorretor.android.volley;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;

public class VolleyRequestHelper {
    /**
     * Static and shared by every executor; generators can be added but never removed.
     */
    private static ArrayList<VolleyRequestGenerator> mGenerators = new ArrayList<VolleyRequestGenerator>();

    protected static Request generateRequest(int method, String URL, Response.Listener<String> listener, Response.ErrorListener errorListener, com.lorretor.android.network.Request request) {
        for (VolleyRequestGenerator g : mGenerators) {
            if (g.shouldGenerate(method, URL, request)) {
                return g.generateRequest(method, URL, listener, errorListener, request);
            }
        }

        return new VolleyRequest(method, URL, listener, errorListener, request);
    }

    public static void registerRequestGenerator(VolleyRequestGenerator g) {
        mGenerators.add(g);
    }
}
