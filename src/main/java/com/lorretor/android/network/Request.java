/*
 * Holds the full state of one HTTP call and hands itself to a RequestExecutor to run: URL, method
 * code, headers, form params, multipart parts, body, content type, timeout, callbacks and
 * preprocessor. execute checks connectivity first. With no network it reports NoNetworkConnection
 * through the callback and cleans up. Otherwise it optionally starts slow-connection checks and
 * then passes the request to the executor. getCallback returns a callback that also stops those
 * checks when the request completes.
 */
package com.lorretor.android.network;

import android.app.Application;
import android.content.Context;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.executor.RequestExecutor;
import com.lorretor.android.util.NetworkUtils;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Request {
    protected int id;
    protected Object mTag;

    /**
     * A single-threaded scheduler shared by every Request, created lazily the first time a request
     * with a timer callback runs.
     */
    static ScheduledExecutorService sSlowConnectionExecutor;

    public static final int GET_METHOD = 0;
    public static final int POST_METHOD = 1;
    public static final int PUT_METHOD = 2;
    public static final int DELETE_METHOD = 3;

    protected String mBody;
    /**
     * Defaults to POST until setMethodType changes it; the method codes are the four constants
     * above.
     */
    protected int methodType = POST_METHOD;
    protected String link = null;

    protected String contentType = "application/x-www-form-urlencoded";
    
    protected Map<String,String> mRequestParams;
    protected Map<String,String> mHeaders;
    
    protected ArrayList<MultipartObject> fileList;

    protected RequestExecutor mRequestExecutor;
    protected RequestCallback mCallback;
    RequestTimerCallback mTimerCallback;
    SlowConnectionHandler mSlowConnectionHandler;

    /**
     * Timeout in milliseconds, 15 seconds unless setTimeOut changes it.
     */
    long mTimeOut = 15000;

    private RequestResponse preprocessor;


    {
        // Created eagerly so that addPart can append without a null check.
        fileList = new ArrayList<>();
    }
    
    public Request setUrl(String link){
        this.link = link;
        return this;
    }
    
    public Request setExecutor(RequestExecutor executor){
        this.mRequestExecutor = executor;
        return this;
    }
    
    public static void setApplicationContext(Application application){
        GlobalContext.initialize(application);
    }

    public static Context getApplicationContext(){
        return GlobalContext.getContext();
    }
    
    public Context getContext(){
        return GlobalContext.getContext();
    }
    
    /**
     * A null executor makes this return silently, and no callback is invoked. The slow-connection
     * check is scheduled before the executor runs, so its delay counts from the start of the
     * request. The executor is stored so that cancel can reach it.
     */
    private void requestWorker(RequestExecutor executor){
    	if(executor == null){
    		return;
		}

        if(mTimerCallback != null){
            instantiateExecutor();
            mSlowConnectionHandler = new SlowConnectionHandler(sSlowConnectionExecutor, mTimerCallback);
            sSlowConnectionExecutor.schedule(mSlowConnectionHandler, mTimerCallback.getSlowConnectionTimeInMilliseconds(), TimeUnit.MILLISECONDS);
        }
    	
    	this.mRequestExecutor = executor;
    	executor.execute(this);
    }

    private void instantiateExecutor(){
        if(sSlowConnectionExecutor == null){
            synchronized (this){
                if(sSlowConnectionExecutor == null){
                    sSlowConnectionExecutor = Executors.newSingleThreadScheduledExecutor();
                }
            }
        }
    }
    
    public String getBody() {
        return mBody;
    }

    public String getContentType() {
        return contentType;
    }

    public Request setContentType(String contentType) {
        if(contentType != null)
            this.contentType = contentType;
        return this;
    }
    
    public void setTimeOut(long timeInMillis){
        mTimeOut = timeInMillis;
    }
    
    public long getTimeOut(){
    	return mTimeOut;
    }
    
    public void cancel(Context context){
        if(mRequestExecutor != null)
            mRequestExecutor.cancelRequest(this);
    }
    
    public Request setCallback(RequestCallback callback) {
    	this.mCallback = callback;
        return this;
    }

    public Request setTimerCallback(RequestTimerCallback callback) {
        // Only callbacks with a positive delay are kept. A null callback, or a delay of 0, leaves
        // any earlier timer callback in place.
        if(callback != null && callback.getSlowConnectionTimeInMilliseconds() > 0)
            mTimerCallback = callback;
        return this;
    }

    public void execute() {
        try{
            if (NetworkUtils.haveNetworkConnection(getContext())) {
                requestWorker(mRequestExecutor);
            }else{
                if(mCallback != null){
                    // Without a network the executor is never called and only the callback hears
                    // about it. The request is cleaned up only when a callback is set.
                    mCallback.done(null, new NoNetworkConnection("No Network"), "No Network");
                    cleanup();
                }
            }
        } catch (NullPointerException e){
            // The exception is always rethrown; when no global context exists, a cause is attached
            // that points at the missing initialize call.
            if (GlobalContext.getContext() == null) {
                e.initCause(new NullPointerException("GlobalContext.initialize(...) was not called/Or was passed a null Context"));
            }
            throw e;
        }
    }
    
    public int getId(){
        return id;
    }
    
    public Request setId(int id){
        this.id = id;
        return this;
    }
    
    public Request setTag(Object tag){
        this.mTag = tag;
        return this;
    }
    
    public Object getTag(){
        return mTag;
    }
    
    /**
     * Drops params and executor, so cancel does nothing after this.
     */
    public void clear(){
        mRequestParams = null;
        mRequestExecutor = null;
    }
    
    public Request setMethodType(int methodNum) {
        methodType = methodNum;
        return this;
    }

    public Request addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }

        mHeaders.put(key, value);
        return this;
    }

    public Request addHeader(Map<String, String> headers) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }

        mHeaders.putAll(headers);
        return this;
    }

    public Request addParams(String key, String value) {
        if (mRequestParams == null) {
            mRequestParams = new HashMap<String, String>();
        }

        mRequestParams.put(key, value);
        return this;
    }

    public Request addParams(Map<String, String> params) {
        if (mRequestParams == null) {
            mRequestParams = new HashMap<String, String>();
        }

        mRequestParams.putAll(params);
        return this;
    }

    public void addPart(String key, String value){
        addPart(key, value, false);
    }
    
    public void addPart(String key, String value, boolean isFile){
        // A key or value that fails StringUtils.stringNotNullOrEmpty makes the part drop silently.
        if(!StringUtils.stringNotNullOrEmpty(key, value))
            return;
        
        fileList.add(new MultipartObject(key, value, isFile));
    }

    public Request withBody(String body) {
        if(!StringUtils.stringNotNullOrEmpty(body))
            return this;
        
        // A body that passes the check is stored in mBody and also appended to the part list as a
        // non-file part named Text. Calling this twice adds two Text parts.
        MultipartObject mpo = new MultipartObject("Text", body, false);
        if(fileList != null)
            fileList.add(mpo);
        mBody = body;
        return this;
    }
    
    public ArrayList<MultipartObject> getFileList(){
    	return fileList;
    }

    public int getMethodType() {
        return methodType;
    }

    public boolean hasHeaders() {
        return mHeaders != null;
    }

    public String getUrl() {
        return link;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
    
    public Map<String, String> getRequestParams() {
        return mRequestParams;
    }

    RequestCallback mWrappedCallback;

    public RequestCallback getCallback(){
        // With a timer callback, completion must also stop the slow connection checks
        if(mTimerCallback != null){
            // A new wrapper is built on every call while a timer callback is set. It marks the
            // slow-connection handler completed before delegating to mCallback, so the next posted
            // check stops rescheduling.
            mWrappedCallback = new RequestCallback() {
                @Override
                public void done(RequestResponse response, Throwable error, String errorType) {
                    mSlowConnectionHandler.requestCompleted();

                    mCallback.done(response, error, errorType);
                }
            };
        }

        // Without a timer callback this returns the raw mCallback, which is null after cleanup.
        return mWrappedCallback == null ? mCallback : mWrappedCallback;
    }
    
    /**
     * Headers, body, parts, URL and timer callback survive cleanup; only the preprocessor,
     * callback, params and executor are cleared.
     */
    public void cleanup(){
        preprocessor = null;
        mCallback = null;
        clear();
    }

    public static class NoNetworkConnection extends Exception{
        public NoNetworkConnection(){
            super();
        }

        public NoNetworkConnection(String localizedError){
            super(localizedError);
        }
    }

    public Request setPreprocessor(RequestResponse preprocessor){
        this.preprocessor = preprocessor;
        return this;
    }

    /**
     * With no preprocessor set, returns a pass-through RequestResponse. Its getData yields the
     * given response, its process returns itself and its path is empty.
     */
    public <T> RequestResponse getPreproccesor(final T response){
        return preprocessor == null ? new RequestResponse<T>() {

            @Override
            public RequestResponse process(String data) {
                return this;
            }

            @Override
            public T getData() {
                return response;
            }

            @Override
            public String[] pathToData() {
                return new String[0];
            }
        } : preprocessor;
    }
}
