/*
 * Models a conversation parsed from JSON, holding its subject, participant user ids, nested
 * Message objects and timestamps. Static calls list, fetch, create and delete conversations. Each
 * call builds a path with Api.urlWithPath, issues the request and settles a jdeferred promise from
 * the callback. A failure rejects the promise and success resolves it with the ApiResponse, whose
 * result holds parsed Conversation objects for index and show. getPeerId reads the current user
 * through User.currentUser to pick the other participant.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

/**
 *  <p>
 *  Conversation defines a multi-part conversation between user(s)
 *  </p>
 *
 */
public class Conversation implements Serializable {

    protected Long conversationId = 0L;
    protected String subject = "";
    /**
     * Both lists start empty and are only appended to, so JSON without participants or messages
     * leaves them empty rather than null.
     */
    protected List<Long> participants = new ArrayList<Long>();
    protected List<Message> messages = new ArrayList<Message>();

    protected DateTime createdAt =  new DateTime(0l);
    protected DateTime updatedAt =  new DateTime(0l);

    public Conversation(JSONObject conversationHash) {
        if (conversationHash.getLong("id") != null)
            this.conversationId = conversationHash.getLong("id");

        if (conversationHash.getString("subject") != null)
            this.subject = conversationHash.getString("subject");

        if (conversationHash.getJSONArray("participants") != null) {
            JSONArray participantsJSON = conversationHash.getJSONArray("participants");
            // Ids are appended in the order of the JSON array, which getPeerId relies on when
            // choosing the first match.
            for (int i = 0; i < participantsJSON.size(); i++ ) {
                Long participantId = participantsJSON.getLong(i);
                this.participants.add(participantId);
            }
        }

        if (conversationHash.getJSONArray("messages") != null) {
            JSONArray arr = conversationHash.getJSONArray("messages");
            for (int i = 0; i < arr.size(); i++ ) {
                JSONObject messageData = arr.getJSONObject(i);
                this.messages.add(new Message(messageData));
            }
        }

        // Seconds from the API are scaled to milliseconds for DateTime, for created_at and
        // updated_at alike.
        if (conversationHash.getLong("created_at") != null) {
            Long timestamp = conversationHash.getLong("created_at");
            if (timestamp != null)
                this.createdAt = new DateTime(timestamp * 1000);
        }

        if (conversationHash.getLong("updated_at") != null) {
            Long timestamp = conversationHash.getLong("updated_at");
            if (timestamp != null)
                this.updatedAt = new DateTime(timestamp * 1000);
        }
    }

    public Long getConversationId() {
        return conversationId;
    }

    public String getSubject() {
        return subject;
    }

    public List<Long> getParticipants() {
        return participants;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    // UTILS

    public Long getPeerId() {
        // Returns the first participant whose id differs from the current user's. For participants
        // [7, 12] and current user 7 the result is 12. If every participant is the current user,
        // it returns the first one, and with no participants it returns null.
        Long currentUserId = User.currentUser().getUserId();
        for (Long userId : participants) {
            if (!userId.equals(currentUserId)) {
                return userId;
            }
        }
        if (participants != null && participants.size() > 0) {
            return participants.get(0);
        }
        return null;
    }

    // ACTIONS

    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("conversations", null);

        Api.getInstance().get(url, params, cachePolicy,  new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                } else {
                    JSONArray array = (JSONArray)response.getJson();
                    List<Conversation> entities = Api.jsonArrayToList(array, Conversation.class);
                    response.setResult(entities);
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * conversationId is concatenated into the path as text, so any object whose toString gives the
     * id works. A null params map is replaced by an empty one before the GET.
     */
    public static Promise show(Object conversationId, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        if (params == null)
            params = new HashMap<>();

        String url = Api.getInstance().urlWithPath("conversations/" + conversationId, null);
        Api.getInstance().get(url, params, cachePolicy,  new Api.ApiResolvedCallback(){
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                } else {
                    JSONObject entityHash = (JSONObject)response.getJson();
                    Conversation entity = new Conversation(entityHash);
                    response.setResult(entity);
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Posts params to the messages path and resolves with the raw ApiResponse, setting no parsed
     * result.
     */
    public static Promise create(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("messages", null);

        Api.getInstance().post(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                } else {
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Sends a DELETE with no parameters and resolves the caller's promise before starting an index
     * request that ignores the cache. That refresh's own promise is not kept, so its outcome
     * reaches no caller.
     */
    public static Promise delete(Long conversationId) {
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("conversations/" + conversationId, null);

        Api.getInstance().delete(url, null, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable throwable, Api.ApiResponse apiResponse) {
                if (throwable != null) {
                    deferred.reject(throwable);
                } else {
                    deferred.resolve(apiResponse);

                    // refresh index
                    Conversation.index(null, Api.HTTPCachePolicy.Ignore);
                }
            }
        });

        return deferred.promise();
    }

}
