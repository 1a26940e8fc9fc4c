package com.lorretor.android.network;

import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.executor.RequestExecutor;

import java.util.Map;

/**
 * Request that ignores every call, so code can hold a request without checking it for null.
 */
public class NullRequest extends DataRequest {
	
	@Override
	public void setUrl(String url) {
		//No op
	}

	@Override
	public void execute(RequestCallback callback, String body, int method) {
		//No op
	}

	@Override
	public void get(RequestCallback callback) {
		//No op
	}

	@Override
	public void post(RequestCallback callback) {
		//No op
		
	}


    @Override
    public void post(RequestCallback callback, String body) {
        //No op

    }

    @Override
	public void put(RequestCallback callback, String body) {
		//No op
		
	}

	@Override
	public void delete(RequestCallback callback) {
		//No op
	}

	@Override
	public void addHeader(String key, String value) {
		//No op
	}

	@Override
	public void addHeaders(Map<String, String> headers) {
		//No op
	}

	public void addParam(String key, String value){
		//No op
	}
	
	public void addParams(Map<String, String> params){
		//No op
	}

	/**
	 * Setters return this so chained calls still work even though nothing is stored.
	 */
	public DataRequestInterface addPreprocessor(RequestResponse preprocessor) {
		return this;
	}
	
	public DataRequestInterface setExecutor(RequestExecutor executor){
		return this;
	}

	/**
	 * Returns null, so callers of getRequest have to handle null.
	 */
	@Override
	public Request getRequest(){
		return null;
	}

	@Override
	public void execute(RequestCallback callback) {
		//No Op
	}

	@Override
	public DataRequestInterface setAuthorization(Authorization auth) {
		return this;
	}

	@Override
	public DataRequestInterface setContentType(String mimeType) {
		return this;
	}

	@Override
	public void withBody(String body) {
		//No Op
	}

	@Override
	public int getMethod() {
		// Zero equals GET_METHOD, even though no request is ever sent.
		return Request.GET_METHOD;
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public String getBaseURL() {
		return null;
	}
}
