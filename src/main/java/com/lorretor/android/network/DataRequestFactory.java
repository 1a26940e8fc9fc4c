/*
 * Creates DataRequestInterface objects from a swappable request class and an optional default
 * RequestExecutor, both static and shared by every caller. Each factory method builds a bare
 * instance by reflection, then sets the URL, executor or incognito flag on it. Changing the class
 * or the executor affects only requests created later.
 */
package com.lorretor.android.network;

import com.lorretor.android.network.executor.FuzzerExecutor;
import com.lorretor.android.network.executor.RequestExecutor;

public class DataRequestFactory {

	/**
	 * Instances come from Class.newInstance, so this class needs an accessible no-argument
	 * constructor.
	 */
	private static Class <? extends DataRequestInterface> sDefaultRequestClass = DataRequest.class;
	private static RequestExecutor sExecutor;
	
	public static void setRequestClass(Class<? extends DataRequestInterface> requestClass) {
		sDefaultRequestClass = requestClass;
	}
	
	public static void setExecutor(RequestExecutor executor) {
		sExecutor = executor;
	}
	
	/**
	 * Returns the replaced class so the caller can restore it.
	 */
	public static Class<? extends DataRequestInterface> swapRequestClass(Class<? extends DataRequestInterface> requestClass) {
		Class<? extends DataRequestInterface> oldReference = sDefaultRequestClass;
		sDefaultRequestClass = requestClass;
		
		return oldReference;
	}
	
	public static DataRequestInterface newDataRequest(){
		try {
			// An instantiation or access failure prints a stack trace and makes this method return
			// null.
			return sDefaultRequestClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static DataRequestInterface newDataRequest(RequestExecutor executor){
		DataRequestInterface dri = newDataRequest();
		// Set through the request, since a NullRequest has no Request and ignores the executor.
		if(dri != null)
		dri.setExecutor(executor);
		return dri;
	}
	
	public static DataRequestInterface newDataRequest(String url, RequestExecutor executor){
		DataRequestInterface dri = newDataRequest(executor);
		dri.setUrl(url);
		return dri;
	}
    
    public static Class <? extends DataRequestInterface> getRequestClass(){
        return sDefaultRequestClass;
    }
	
	public static DataRequestInterface newDataRequest(String url){
		DataRequestInterface dri = newDataRequest();
		dri.setUrl(url);
        
        // The shared executor is applied only when one has been set.
        if(sExecutor != null){
            dri.setExecutor(sExecutor);
        }

        return dri;
	}
	
	public static DataRequestInterface newFakeDataRequest(String url){
		DataRequestInterface dri = newDataRequest();
		dri.setUrl(url);
		// Uses a fresh FuzzerExecutor in place of the shared default executor.
		dri.setExecutor(new FuzzerExecutor());
		return dri;
	}
	
	public static DataRequestInterface newIncognitoDataRequest(String url){
		DataRequestInterface dri = newDataRequest();
		dri.setUrl(url);
		dri.setIsIncognito(true);

        if(sExecutor != null){
            dri.setExecutor(sExecutor);
        }

		return dri;
	}
}
