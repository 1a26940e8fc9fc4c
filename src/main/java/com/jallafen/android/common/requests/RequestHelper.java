package com.jallafen.android.common.requests;

/**
 * A request of the legacy API: its method, its path under the API base URL (completed by the
 * caller's path suffix) and its JSON body.
 */
public class RequestHelper {

    /**
     * Paths ending in a slash are completed by the caller's suffix, e.g. "42" gives users/42 and
     * "42/settings" gives users/42/settings.
     */
    public static final RequestHelper BADGES = new RequestHelper("GET", "badges", null);
    public static final RequestHelper USERS = new RequestHelper("GET", "users/", null);
    /**
     * Same method and path as USERS; only the suffix callers pass tells them apart.
     */
    public static final RequestHelper USER_SETTINGS = new RequestHelper("GET", "users/", null);
    public static final RequestHelper USER_SETTINGS_UPDATE = new RequestHelper("PUT", "users/", null);
    public static final RequestHelper NOTIFICATIONS = new RequestHelper("GET", "notifications", null);
    public static final RequestHelper NOTIFICATIONS_READ = new RequestHelper("PUT", "notifications/read", null);
    public static final RequestHelper PUSH_TOKENS_CREATE = new RequestHelper("POST", "push_tokens", null);
    public static final RequestHelper PUSH_TOKENS_DELETE = new RequestHelper("DELETE", "push_tokens", null);
    public static final RequestHelper CONVERSATION_MESSAGES_CREATE = new RequestHelper("POST", "conversations/", null);

    final String method;
    final String path;
    final String body;

    private RequestHelper(String method, String path, String body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    // this request with the given body
    public RequestHelper setBody(String body) {
        // A new instance, so the shared constants are never changed by setting a body.
        return new RequestHelper(method, path, body);
    }
}
