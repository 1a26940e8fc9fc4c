/*
 * Builds API URLs, sends requests through OkHttp and hands each outcome back to a callback. Every
 * request passes an interceptor that adds the current user's token header. get decides by cache
 * policy whether to answer from Cache, from the network or both. post, put, delete and request go
 * straight to send. send parses the body, turns failures into an Exception, stores successful GET
 * bodies in Cache and passes the result to resolve, which posts the callback to the main looper.
 */
package com.jallafen.android.common.services;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.util.QueryString;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.responses.UserResponseHelper;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The REST client. URLs are the API base URL from Settings plus a path and a sorted query string,
 * and GET responses are kept in Cache under that URL. Every call sends the current user's token;
 * each callback is called once, on the main thread.
 */
public class Api {

    /**
     * Only get reads these; post, put, delete and request always use the network.
     */
    public enum HTTPCachePolicy {
        // network only; the response is cached
        Ignore,
        // cache only
        Exclusive,
        // the cached copy if there is one (the cache is then refreshed in the background), else the network
        PriorityCache,
        // the network, falling back to the cached copy on failure
        PriorityFresh,
        // the cached copy if there is one, else the network
        XOR
    }

    /**
     * In every path through Api exactly one argument is non-null: the error, or the response.
     */
    public interface ApiResolvedCallback {
        void onResolved(Throwable e, ApiResponse apiResponse);
    }

    public interface ApiCallback<T, E> {
        void onBegan();

        void onResolved(E error, T result);
    }

    /**
     * json holds what JSON.parse returned for the body or for the cached text; result starts null
     * and nothing in Api sets it.
     */
    public static class ApiResponse {
        private final Object json;
        private Object result;

        public ApiResponse(Object json) {
            this.json = json;
        }

        public Object getJson() {
            return json;
        }

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
        }
    }

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily under the class lock in getInstance, so all callers share one client pair and
     * one main-thread handler.
     */
    private static Api instance;

    public final OkHttpClient client;
    // long timeouts, for the background crawl
    public final OkHttpClient patientClient;
    /**
     * OkHttp calls enqueue callbacks on its own worker threads, so resolve posts through this
     * handler to get back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    private Api() {
        // The user is read on each request, not once here, so a login or logout applies to the
        // next call; with no user or an empty token the request goes out unchanged.
        Interceptor authorization = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                User user = User.currentUser();
                Request request = chain.request();
                if (user != null && StringUtils.isNotEmpty(user.getAuthToken())) {
                    request = request.newBuilder().header("API-TOKEN", user.getAuthToken()).build();
                }
                return chain.proceed(request);
            }
        };
        // Both clients share the same token interceptor; they differ only in the timeouts set on
        // patientClient.
        client = new OkHttpClient.Builder().addInterceptor(authorization).build();
        patientClient = new OkHttpClient.Builder().addInterceptor(authorization)
                .connectTimeout(60, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
    }

    /**
     * For example, path "users" with params {a=1} gives the base URL, then "/users", then "?" and
     * the QueryString text for a=1.
     */
    public String urlWithPath(String path, Map<String, Object> params) {
        return withParams(Settings.apiBaseUrl() + "/" + path, params);
    }

    /**
     * A null or empty map leaves the URL unchanged; if the URL already has a query, the new pairs
     * are joined with "&" instead of "?".
     */
    private static String withParams(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + QueryString.createQueryString(params);
    }

    /**
     * The cache key is the full URL with its query, so the same path with different params gives
     * separate entries.
     */
    public void get(String url, Map<String, Object> params, HTTPCachePolicy cachePolicy, final ApiResolvedCallback callback) {
        final String fullUrl = withParams(url, params);
        // This is a synchronous SQLite read on the calling thread; Ignore skips it.
        final Object cached = cachePolicy == HTTPCachePolicy.Ignore ? null : Cache.getInstance().getJson(fullUrl);
        final Request request = new Request.Builder().url(fullUrl).get().build();

        switch (cachePolicy) {
            case Exclusive:
                if (cached != null) {
                    // Exclusive never touches the network, and a miss becomes an error.
                    resolve(callback, null, new ApiResponse(cached));
                } else {
                    resolve(callback, new Exception("Not cached: " + fullUrl), null);
                }
                break;
            case PriorityCache:
            case XOR:
                if (cached != null) {
                    resolve(callback, null, new ApiResponse(cached));
                    // PriorityCache answers from the cache first, then refreshes it with a null
                    // callback. send still stores the new body, but the caller is not called a
                    // second time.
                    if (cachePolicy == HTTPCachePolicy.PriorityCache) {
                        send(request, null);
                    }
                } else {
                    // Both policies go to the network on a miss, and send caches a successful
                    // response.
                    send(request, callback);
                }
                break;
            case PriorityFresh:
                // Any error, whether network, HTTP status or unparsable body, triggers a cache
                // lookup. A cached copy replaces the error. This wrapper already runs on the main
                // thread through resolve, so it calls the caller directly.
                send(request, new ApiResolvedCallback() {
                    @Override
                    public void onResolved(Throwable e, ApiResponse apiResponse) {
                        Object fallback = e != null ? Cache.getInstance().getJson(fullUrl) : null;
                        if (fallback != null) {
                            callback.onResolved(null, new ApiResponse(fallback));
                        } else {
                            callback.onResolved(e, apiResponse);
                        }
                    }
                });
                break;
            // Ignore ends up here: network only, while send still caches the response.
            default:
                send(request, callback);
        }
    }

    /**
     * post accepts any object (a list, for instance), not only a map, because body serialises
     * whatever it gets.
     */
    public void post(String url, Object params, ApiResolvedCallback callback) {
        send(new Request.Builder().url(url).post(body(params)).build(), callback);
    }

    public void put(String url, Map<String, Object> params, ApiResolvedCallback callback) {
        send(new Request.Builder().url(url).put(body(params)).build(), callback);
    }

    public void delete(String url, Map<String, Object> params, ApiResolvedCallback callback) {
        send(new Request.Builder().url(url).delete(body(params)).build(), callback);
    }

    public void request(Request request, ApiResolvedCallback callback) {
        send(request, callback);
    }

    /**
     * A null params object becomes the body "{}", so every POST, PUT and DELETE carries a JSON
     * body.
     */
    private static RequestBody body(Object params) {
        return RequestBody.create(JSON_TYPE, params == null ? "{}" : JSON.toJSONString(params));
    }

    // Sends the request; a parsed 2xx GET response is cached under its URL. A null callback only
    // refreshes the cache.
    private void send(final Request request, final ApiResolvedCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resolve(callback, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body can be read only once, so it is kept as text for both parsing and
                    // the cache.
                    String body = response.body().string();
                    Object json = null;
                    try {
                        // A parse failure is swallowed so that json stays null and the check below
                        // reports the request as failed.
                        json = JSON.parse(body);
                    } catch (Exception e) {
                        // not JSON; handled below
                    }
                    // The message comes from UserResponseHelper first, then the "message" field,
                    // then a generic text. For example, a 404 GET with an HTML body yields
                    // "Request failed: 404 GET " plus the URL.
                    if (!response.isSuccessful() || json == null) {
                        String message = json instanceof JSONObject ? UserResponseHelper.getErrorMessage((JSONObject) json) : "";
                        if (StringUtils.isEmpty(message) && json instanceof JSONObject) {
                            message = ((JSONObject) json).getString("message");
                        }
                        if (StringUtils.isEmpty(message)) {
                            message = "Request failed: " + response.code() + " " + request.method() + " " + request.url();
                        }
                        resolve(callback, new Exception(message), null);
                        return;
                    }
                    // Only GET responses are stored, and the raw text is stored rather than json
                    // re-serialised. The key is the request's URL text.
                    if (request.method().equals("GET")) {
                        Map<String, Serializable> attributes = new HashMap<String, Serializable>();
                        attributes.put("url", request.url().toString());
                        Cache.getInstance().putString(request.url().toString(), body, attributes);
                    }
                    resolve(callback, null, new ApiResponse(json));
                } catch (Exception e) {
                    resolve(callback, e, null);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return above.
                    response.close();
                }
            }
        });
    }

    /**
     * A null callback is dropped here, which is how the PriorityCache refresh stays silent.
     */
    private void resolve(final ApiResolvedCallback callback, final Throwable e, final ApiResponse apiResponse) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResolved(e, apiResponse);
            }
        });
    }

    /**
     * Each element must be an object, and type needs a public constructor taking a JSONObject; a
     * missing constructor or a failing one surfaces as a RuntimeException. An empty array gives an
     * empty list.
     */
    public static <T> List<T> jsonArrayToList(JSONArray jsonArray, Class<T> type) {
        List<T> list = new ArrayList<T>();
        try {
            for (int i = 0; i < jsonArray.size(); i++) {
                list.add(type.getConstructor(JSONObject.class).newInstance(jsonArray.getJSONObject(i)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
