package com.lorretor.android.network;

import android.util.Log;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.authorization.Authorization;
import com.lorretor.android.network.executor.RequestExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The DataRequest class acts as a builder for making request to obtain data from the server. It also supports adding global information
 * like a base URL or an authorization header that is used through all request without having to set it up every time.
 * It operates by receiving a RequestExecutor which will do the actual request to the server.
 *
 */
public class DataRequest implements DataRequestInterface
{
	//////////////////////// STATIC
	static DataRequestConfiguration sConfig;
	/**
	 * The last executor class added wins; earlier ones are never used.
	 */
	private static final LinkedList<Class> sAvailableExecutors = new LinkedList<Class>();
	/**
	 * Fallback base when the configuration has no base URL; never null.
	 */
	static String API_BASE_URL = "";

	////////////////// PUBLIC

	/**
	 * A null DataRequest.
	 */
	public static final DataRequest NULL_REQUEST = new NullRequest();

	//////////////////////// INSTANCES
	private String mBody;
	private boolean mIncognito;
	private String mMethod;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> headers = new HashMap<String, String>();
	private String mURL = "";
	/**
	 * The request
	 */
	Request mRequest;

	/////////////////////// METHODS

	/**
	 * Sets the configuration used by all requests of the library.
	 * @param config - The new configuration.
	 */
	public static void setConfig(DataRequestConfiguration config){
		sConfig = config;
	}

	/**
	 * Gets the configuration of the library, creating it if needed.
	 * @return The configuration.
	 */
	public synchronized static DataRequestConfiguration getConfig () {
		if (sConfig == null) {
			sConfig = new DataRequestConfiguration();
		}
		return sConfig;
	}

	/**
	 * Handles a full URL and format it to add the base domain if needed.
	 * @param url - The URL
	 * @return The formated URL with the base domain.
	 */
	public static String formatURL (String url) {
		// A URL such as "POST:/users" has its method prefix stripped up to the first colon; the
		// method itself is discarded here.
		if (url.startsWith("GET") || url.startsWith("POST") || url.startsWith("PUT") || url.startsWith("DELETE")) {
			// The header information is just dropped.
			url = url.substring(url.indexOf(":")+1, url.length());
		}
		
		String configBase = getConfig().getBaseURL();
		// The configuration base takes priority even if it is empty, in which case no base is
		// prepended.
		String base = new String(configBase != null ? configBase : API_BASE_URL);
		if (base.length() > 0) {
	
			// Set the base URL to the request if it's not a standarized URL format.
			if (!url.contains("http") && !url.contains("www")) {
				// If needed, add to text base url.
				url = base + url;
			}
		}
		return url;
	}

	/**
	 * Sets the base URL for all calls performed by the library.
	 * @param baseURL - The new base URL.
	 */
	public static void setGlobalBaseUrl (final String baseURL) {
		API_BASE_URL = new String(baseURL != null ? baseURL : "");
	}

	/**
	 * Adds a parameter to the request.
	 * @param param - The param.
	 * @param value - The param value.
	 */
	@Override
	public void addParam (final String param, final String value) {
		this.params.put(param, value);
	}

	/**
	 * Adds the parameters to the request.
	 * @param params - Map containing all the values to be added.
	 */
	@Override
	public void addParams (final Map<String, String> params) {
		this.params.putAll(params);
	}

	/**
	 * Adds a header to the request.
	 * @param name - Name of the header
	 * @param value - Value of the header
	 */
	@Override
	public void addHeader (final String name, final String value) {
		this.headers.put(name, value);
	}

	/**
	 * Adds the headers to the request.
	 * @param headers - Map containing all the values to be added.
	 */
	@Override
	public void addHeaders (final Map<String, String> headers) {
		this.headers.putAll(headers);
	}

	/**
	 * Adds a body for a POST, PUT or DELETE request
	 * @param body - The body.
	 */
	@Override
	public void withBody (final String body) {
		this.mBody = body;
	}

	@Override
	public String getBody () {
		return mBody;
	}

	@Override
	public String getBaseURL(){
		String url = getConfig().getBaseURL();
		if (url == null) url = new String(API_BASE_URL);
		return url;
	}

	@Override
	public String getURL(){
		return mURL;
	}

	@Override
	public void setUrl(String url){
		// Compatability with URL that include the method type in the full URL.
		if (url.startsWith("GET") || url.startsWith("POST") || url.startsWith("PUT") || url.startsWith("DELETE")) {
			int pos = url.indexOf(":");

			mMethod = url.substring(0, pos);
			url = url.substring(pos+1, url.length());
		}

		mURL = new String(getBaseURL());
		if (mURL.length() > 0) {
			// Set the base URL to the request if it's not a standarized URL format.
			if (!url.contains("http") && !url.contains("www")) {
				// If needed, add to text base url.
				mURL = mURL + url;
			}
			else mURL = url;
		}
		else mURL = url;
	}

	@Override
	public void setSlowConnectionCallback (final RequestTimerCallback timer) {
		// mRequest must already exist; in the url-and-executor constructor setUrl runs before
		// mRequest is assigned, which is fine only because setUrl does not touch it.
		this.mRequest.setTimerCallback(timer);
	}

	/**
	 * Adds a pre processor to the request. The preprocessor is invoked before the webservices calls the callback.
	 * @param preProcessor - The preprocessor
	 * @return The DataRequester
	 */
	@Override
	public DataRequestInterface addPreprocessor(final RequestResponse preProcessor){
		mRequest.setPreprocessor(preProcessor);
		return this;
	}
	
	/**
	 * Sets the RequestExecutor that the api calls will use. Libraries provide very simple implementations but can be pluggable
	 * with pre-existing libraries.
	 * @param executor - The Executor
	 * @return The DataRequester
	 */
	@Override
	public DataRequestInterface setExecutor (final RequestExecutor executor) {
		this.mRequest.setExecutor(executor);
		return this;
	}

	/**
	 * Sets an authorization method to the request.
	 * @param auth - The authorization method.
	 * @return The DataRequester
	 */
	@Override
	public DataRequestInterface setAuthorization(final Authorization auth) {
		// Authorization is applied immediately to the current Request, not stored for later.
		auth.authorize(this.mRequest);
		return this;
	}

	/**
	 * Sets the content type of the request.
	 * @param type - The content type.
	 * @return The DataRequester
	 */
	@Override
	public DataRequestInterface setContentType (final String type) {
		this.mRequest.setContentType(type);
		return this;
	}
	
	@Override
	public Request getRequest () {
		return this.mRequest;
	}

	/**
	 * Executes a request.
	 * @param callback - The callback
	 */
	@Override
	public void get(final RequestCallback callback) {
		this.execute(callback, null, Request.GET_METHOD);
	}

	@Override
	public void post (RequestCallback callback) {
		this.post(callback, mBody);
	}

	@Override
	public void post (RequestCallback callback, String body) {
		this.execute(callback, body, Request.POST_METHOD);
	}

	@Override
	public void put (RequestCallback callback, String body) {
		this.execute(callback, body, Request.PUT_METHOD);
	}

	@Override
	public void delete (RequestCallback callback) {
		this.execute(callback, null, Request.DELETE_METHOD);
	}

	@Override
	public void execute (final RequestCallback callback, final String body, final int type) {
		this.execute(callback, null, body, type);
	}

	@Override
	public void execute (final RequestCallback callback, final RequestTimerCallback timerCallback, final String body, final int method) {
		// A callback that is also a RequestResponse is installed as the preprocessor as well.
		if (callback instanceof RequestResponse) {
			addPreprocessor((RequestResponse)callback);
		}
		
		// Incognito requests skip the global authorization headers and timeout; a timeout of zero
		// leaves the Request default.
		if(!isIncognito()){
			// Check if the config should be used.
			if (getConfig().getHeaderAuthorization() != null) {
				getConfig().getHeaderAuthorization().authorize(mRequest);
			}

			if (getConfig().getTimeout() != 0) {
				mRequest.setTimeOut(getConfig().getTimeout());
			}
		}
		
		// Both spellings are sent since some servers drop header names containing an underscore.
		addHeader("PLATFORM_NAME", "android");
		addHeader("PLATFORM-NAME", "android");

		this.mRequest.addParams(this.params)
			.addHeader(this.headers)
			.setUrl(this.getURL())
			.withBody(body)
			.setTimerCallback(timerCallback)
			.setCallback(new RequestCallback () {
				@Override
				public void done (RequestResponse response, Throwable error, String path) {
					// A null callback makes the request fire without completion logging.
					if (callback != null) {
						logRequest(mRequest, "-", ""); // Completed to execute a HTTP Request.
						callback.done(response, error, path);
					}
				}
		})
		.setMethodType(method)
		.execute();

		// Logged after execute is called, so a synchronous executor may log the "-" line before
		// the "+" line.
		logRequest(mRequest, "+", "");
	}

	/**
	 * Execute on demand using whatever is set as body and method type
	 * @param callback
	 */
	@Override
	public void execute (final RequestCallback callback) {
		this.execute(callback, mBody, getMethod());
	}

	/**
	 * Method codes are 0 GET, 1 POST, 2 PUT, 3 DELETE; anything unrecognised falls back to GET.
	 */
	@Override
	public int getMethod () {
		if (mMethod != null) {
			if(mMethod.startsWith("POST")) {
				return Request.POST_METHOD;
			}
			else if(mMethod.startsWith("PUT")) {
				return Request.PUT_METHOD;
			}
			else if(mMethod.startsWith("DELETE")) {
				return Request.DELETE_METHOD;
			}
		}
		return Request.GET_METHOD;
	}

	@Override
	public boolean isIncognito () {
		return this.mIncognito;
	}

	@Override
	public void setIsIncognito (boolean flag) {
		this.mIncognito = flag;
	}

	/**
	 * Constructor.
	 */
	public DataRequest () {

		// Assign the request.
		this.mRequest = new Request();
		// The executor may be null if no executor class is registered and the Volley executor is
		// not on the classpath.
		this.mRequest.setExecutor(getExecutor());
	}

	/**
	 * Constructor
	 * @param executor - The RequestExecutor
	 */
	public DataRequest (final RequestExecutor executor) {
		this.mRequest = new Request();
		this.mRequest.setExecutor(executor);
	}

	/**
	 * Constructor
	 * @param url - The API URL
	 * @param executor - The RequestExecutor
	 */
	public DataRequest (final String url, final RequestExecutor executor) {
		setUrl(url);
		this.mRequest = new Request();
		this.mRequest.setExecutor(executor);
	}

	/**
	 * Adds a RequestExecutor to the list of available executors.
	 * @param executor - The class of the executor to be used.
	 */
	public static void addExecutorClass (Class executor) {
		sAvailableExecutors.add(executor);
	}

	/**
	 * Creates a new DataRequester.
	 * @param apiPath - The API URL
	 * @return The DataRequester
	 */
	public static DataRequestInterface makeRequest (final String apiPath) {
		return DataRequestFactory.newDataRequest(apiPath, getExecutor());
	}

	/**
	 * Creates a new DataRequester with a formated string.
	 * @param resId - The resource ID of the string contanining the URL format.
	 * @param params - The parameters to complete the formatting.
	 * @return The DataRequester
	 */
	public static DataRequestInterface makeRequest (final int resId, final Object... params) {
		// setUrl reads the method prefix and adds the base URL.
		return DataRequestFactory.newDataRequest(GlobalContext.getContext().getString(resId, params), getExecutor());
	}

	/**
	 * Gets an executor if the DataLibray has executor implementations loaded with compile.
	 * @return A RequestExecutor or null if none is available.
	 */
	private static RequestExecutor getExecutor () {
		Class executorClass = null;

		if (!sAvailableExecutors.isEmpty()) {
			executorClass = sAvailableExecutors.getLast();
		}
		else {
			try {

				// Loaded by name so the Volley executor stays an optional dependency.
				executorClass = Class.forName("com.lorretor.android.volley.VolleyExecutor");
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (executorClass != null) {
			try {
				// Needs a public no-argument constructor; a failure here is only printed and null
				// is returned.
				return (RequestExecutor) executorClass.newInstance();
			}
			catch (InstantiationException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Logs a request
	 * @param request -> The request to be logged
	 */
	private void logRequest (Request request, String flag, String extraTxt) {
        String dataRequestUrl = Util.formatURL(request.getUrl().toString(), request.getRequestParams());
        Log.i("DataRequest", "=== " +flag+" "+ mMethod + " " + dataRequestUrl + " " + extraTxt);
	}
}
