/*
 * Defines the contract for the request objects that DataRequestFactory hands out. URL, headers,
 * params, body and authorization are configured on a request, and execute, get, post, put or
 * delete starts the call and reports through a RequestCallback. The fluent setters return the
 * request for chaining. NullRequest implements every method as a no-op.
 */
package com.lorretor.android.network;

import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.executor.RequestExecutor;

import java.util.Map;

public interface DataRequestInterface {
    public void setUrl(String url);

    public void execute(RequestCallback callback);

    /**
     * The method argument uses Request's codes, GET_METHOD 0 through DELETE_METHOD 3, which are
     * the same values getMethod returns.
     */
    public void execute(RequestCallback callback, String body, int method);

    /**
     * Same as the variant above, plus a RequestTimerCallback for slow-connection warnings.
     */
    public void execute(RequestCallback callback, RequestTimerCallback timer, String body, int method);

    public void get(RequestCallback callback);

    public void post(RequestCallback callback);
    
    public void post(RequestCallback callback, String body);

    public void put(RequestCallback callback, String body);

    public void delete(RequestCallback callback);

    public void addHeader(String key, String value);

    public void addHeaders(Map<String, String> headers);

    public void addParam(String key, String value);

    public void addParams(Map<String, String> params);
    
    public DataRequestInterface addPreprocessor(RequestResponse preprocessor);
    
    public Request getRequest();

    public DataRequestInterface setContentType(String contentType);

    public DataRequestInterface setAuthorization(Authorization auth);

    public DataRequestInterface setExecutor(RequestExecutor executor);
    
    public void setIsIncognito(boolean isIncognito);
    
    public boolean isIncognito();


    /**
     * Sets the body of this request.
     */
    public void withBody(String body);

    public String getBody();


    /**
     * Sets what happens when the connection slows.
     * The callback is invoked on the UI thread.
     */
    public void setSlowConnectionCallback(RequestTimerCallback callback);

    public String getBaseURL();

    public int getMethod();

    public String getURL();
    
    }
