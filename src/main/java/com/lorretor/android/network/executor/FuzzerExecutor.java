/*
 * Serves requests from canned responses instead of the network: each URL's Response is loaded once
 * through APILoader, cached in a map keyed by Call, and optionally passed through a FuzzStrategy
 * before the request's callback receives it. execute sets the request timeout, looks up or loads
 * the response, fuzzes it when mFuzzerOn is set, then either hands the preprocessed payload to the
 * callback or reports an exception and message.
 */
package com.lorretor.android.network.executor;

import com.lorretor.android.network.Request;
import com.lorretor.android.network.RequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 Intercepts api calls, answers them with responses loaded from the api definitions
 and can vary those responses through a FuzzStrategy.
 */
public class FuzzerExecutor implements RequestExecutor {

    /**
     * Map key wrapping a URL; equals and hashCode both use only url, so two Calls for the same
     * URL, including a null one, hit the same cache entry.
     */
    protected static class Call {
        private final String url;

        public Call(String _url) {
            url = _url;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Call && Objects.equals(url, ((Call) o).url);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(url);
        }
    }

    /**
     * Cached response for one URL: positive holds the success body and errors the error entries;
     * the same instance is reused on every later call, so any change a fuzz strategy makes to it
     * carries over.
     */
    protected static class Response {
        String positive;
        ArrayList<String> errors;

        public String getResponse() {
            return positive;
        }

        public Throwable getException() {
            return new RuntimeException("An Error Occurred");
        }

        public String getErrorMessage() {
            return "An Error Occurred.";
        }

        public boolean isSuccessful() {
            return true;
        }
    }

    private HashMap<Call, Response> mAPIs = new HashMap<Call, Response>();
    private FuzzStrategy mFuzzStrategy;
    private Random mRandom1 = new Random(), mRandom2 = new Random();
    private long mTimeOut;
    protected boolean mFuzzerOn = false;

    public FuzzerExecutor() {
        // The timeout is drawn once per executor, so every request it runs gets the same value.
        mTimeOut = mRandom1.nextLong();
    }

    private long nextTimeOut() {
        return mTimeOut;
    }

    public void execute(Request _request) {
        _request.setTimeOut(nextTimeOut());

        Call call = new Call(_request.getUrl());
        Response response = mAPIs.get(call);

        // A miss loads from disk and caches the result, so each URL is read at most once per
        // executor.
        if (response == null) {
            response = APILoader.loadFromDisk(_request.getUrl());
            mAPIs.put(call, response);
        }

        if (mFuzzerOn)
            fuzzResponse(response);

        // The request's preprocessor (a JSON callback, say) parses the raw response, as with Volley.
        if (response.isSuccessful())
            _request.getCallback().done(_request.getPreproccesor(response.getResponse()).process(response.getResponse()), null, null);
        else
            _request.getCallback().done(null, response.getException(), response.getErrorMessage());

    }

    private void fuzzResponse(Response response) {
        // Without a strategy, turning the fuzzer on has no effect.
        if (mFuzzStrategy != null) {
            mFuzzStrategy.fuzzResponse(response);
        }   
    }

    public void cancelRequest(Request _request) {

    }

    public void cancelRequests() {

    }

    public void setFuzzStrategy(FuzzStrategy _fuzzStrategy) {
        mFuzzStrategy = _fuzzStrategy;
    }


    public interface FuzzStrategy {
        void fuzzResponse(Response _response);
    }

    protected static class SimpleResponseCallback implements RequestResponse {

        private String data;

        public SimpleResponseCallback(String _data) {
            data = _data;
        }

        @Override
        public RequestResponse process(String _rawResponse) {
            return this;
        }

        @Override
        public String[] pathToData() {
            return new String[0];
        }

        @Override
        public Object getData() {
            return data;
        }

        public JSONArray getJSONArray() {
            return null;
        }

        public JSONObject getJSONObject() {
            return null;
        }
    }
}
