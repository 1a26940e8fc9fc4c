/*
 * Runs library Request objects on a Volley RequestQueue that is created lazily on the first
 * execute, optionally on a supplied HttpStack. Each execute first drops any cached response for
 * the request. It then builds a Volley request through VolleyRequestHelper, attaches a retry
 * policy and an optional tag, and queues it. Both listeners hand the outcome to the request's
 * callback and then call cleanup. Every cancel method does nothing until a queue exists.
 */
package com.lorretor.android.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.lorretor.android.network.Request;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.Util;
import com.lorretor.android.network.executor.RequestExecutor;

public class VolleyExecutor implements RequestExecutor {
	public static final VolleyExecutor DEFAULT_EXECUTOR = new VolleyExecutor();
	/**
	 * Field initializers run in order, so this is already set when mRetryPolicy below reads it: a
	 * 15000 ms initial timeout.
	 */
	int MY_SOCKET_TIMEOUT_MS = 15 * 1000;
	
	private RequestQueue mQueue;
	/**
	 * One retry with a backoff multiplier of 1, so the retry keeps the same timeout.
	 */
	private RetryPolicy mRetryPolicy = new FuzzDefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1f);
	private HttpStack mClientStack;
	
	public VolleyExecutor() {
	}
	
	public VolleyExecutor(HttpStack stack) {
		mClientStack = stack;
	}
	
	@Override
	public void execute(final Request request) {
		execute(request, "");
	}
	
	public void execute(final Request request, String tag) {
		// The queue is built once, from the first request's context; contexts of later requests
		// are not used for it.
		if (mQueue == null) {
			if (mClientStack == null) {
				mQueue = Volley.newRequestQueue(request.getContext());
			} else {
				mQueue = Volley.newRequestQueue(request.getContext(), mClientStack);
			}
		}
		
		final RequestQueue queue = mQueue;
		
		String url = request.getUrl();
		
		// Drops any cached entry for the request, so a fresh response is fetched; a GET's cache key
		// is its URL with the parameters.
		mQueue.getCache().remove(request.getMethodType() != com.android.volley.Request.Method.GET ? url
				: Util.formatURL(url, request.getRequestParams()));
		
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				RequestCallback callback = request.getCallback();
				
				if (callback != null) {
					callback.done(request.getPreproccesor(response), null, null);
				}
				
				request.cleanup();
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// When the error has no network response, for example on a timeout, reading it
				// throws and errorBody stays empty. The bytes are decoded with the platform
				// default charset.
				String errorBody = "";
				try
				{
					errorBody = new String(error.networkResponse.data);	
				} catch (Throwable t) {
					
				}
				
				RequestCallback callback = request.getCallback();
				if (callback != null)
					callback.done(null, error, errorBody);
				
				request.cleanup();
			}
		};
		
		int methodType = request.getMethodType();
		
		if (methodType == com.android.volley.Request.Method.GET) {
			// Only GET gets its parameters folded into the URL; for other methods the URL stays
			// bare and the parameters are left to the generated request.
			url = Util.formatURL(url, request.getRequestParams());
		}
		
		
		com.android.volley.Request req = VolleyRequestHelper.generateRequest(methodType, url, responseListener, errorListener, request);
		
		// Volley's DefaultRetryPolicy keeps per-request timeout and retry counters, so this
		// policy's settings are copied into a fresh one for each request. Any other policy passed
		// to setRetryPolicy is shared as-is by every request.
		if (mRetryPolicy instanceof FuzzDefaultRetryPolicy) {
			FuzzDefaultRetryPolicy policy = (FuzzDefaultRetryPolicy)mRetryPolicy;
			req.setRetryPolicy(new DefaultRetryPolicy(policy.getInitialTimeoutMs(), policy.getMaxNumRetries(), policy.getBackoffMultiplier()));
		}
		else {
			req.setRetryPolicy(mRetryPolicy);
		}
		
		// A null or empty tag leaves the request untagged, so cancelRequests(tag) can never match
		// it.
		if (tag != null && !tag.equals(""))
			req.setTag(tag);
		
		queue.add(req);
	}

	@Override
	public void cancelRequests() {
		// Nothing is queued before the first execute creates the queue.
		if (mQueue == null) return;
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				// Matches every request in the queue.
				return true;
			}
		});
	}
	
	@Override
	public void cancelRequest(final Request request) {
		if (mQueue == null) return;
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> r) {
				// Rebuilds the URL the way execute does: only GET carries its parameters in it.
				String requestURL = request.getMethodType() != com.android.volley.Request.Method.GET ? request.getUrl()
						: Util.formatURL(request.getUrl(), request.getRequestParams());
				
				// Case-insensitive URL match, so queued requests that other Request objects
				// started with the same URL are cancelled as well.
				return requestURL.equalsIgnoreCase(r.getUrl());
			}
		});
	}
	
	public void cancelRequests(String tag) {
		cancelRequestsByObjectTag(tag);
	}

	public void cancelRequestsByObjectTag(final Object tag) {
		if (mQueue == null) return;
		mQueue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				Object object = request.getTag();
				// A null tag matches nothing, because untagged requests are skipped and
				// equals(null) is false.
				return object != null && object.equals(tag);
			}
		});


	}
	
	public void setRetryPolicy(RetryPolicy policy) {
		mRetryPolicy = policy;
	}

	/**
	 * Null until the first execute.
	 */
	public RequestQueue getQueue() {
		return mQueue;
	}
	
}
