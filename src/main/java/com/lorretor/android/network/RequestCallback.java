/*
 * Reports a request outcome as a response or an error with its type string; NULL_CALLBACK discards
 * both.
 */
package com.lorretor.android.network;

public interface RequestCallback<T extends RequestResponse> {
	
	public void done(T response, Throwable error, String errorType);

	public final static RequestCallback NULL_CALLBACK = new RequestCallback() {
		@Override
		public void done(RequestResponse response, Throwable error, String errorType) {

		}
	};
}
