package com.lorretor.android.volley;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Builds the Volley request for the lorretor requests it accepts, in place of a VolleyRequest.
 */
public interface VolleyRequestGenerator {
    /**
     * Returns true for the requests this generator will build itself.
     */
    boolean shouldGenerate(int method, String url, com.lorretor.android.network.Request request);

    /**
     * listener and errorListener are handed over for the generator to attach to the request it
     * builds.
     */
    Request generateRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, com.lorretor.android.network.Request request);
}
