/*
 * Models a fitness client parsed from a JSON object and fetches the client list from the API. The
 * constructor keeps the field defaults (0, empty strings, epoch times) for any key that is absent.
 * displayName and initials derive display text from the name fields. index wraps the asynchronous
 * GET in a jdeferred promise that resolves with the API response carrying the filtered client
 * list.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

/**
 *  <p>
 *  Client defines a single fitness client
 *  </p>
 *
 */
public class Client implements Serializable {

    /**
     * These defaults survive whenever the JSON lacks a key, so ids read as 0 and names as empty
     * strings rather than null.
     */
    protected Long clientId = 0L;
    protected Long userId = 0L;
    protected String firstName = "";
    protected String lastName = "";
    protected String clientName= "";

    protected String imageUrl = "";
    protected DateTime createdAt =  new DateTime(0l);
    protected DateTime updatedAt =  new DateTime(0l);

    public Client(JSONObject clientHash) {
        if (clientHash.getLong("client_id") != null)
            this.clientId = clientHash.getLong("client_id");

        if (clientHash.getLong("user_id") != null)
            this.userId = clientHash.getLong("user_id");

        if (clientHash.getString("first_name") != null)
            this.firstName = clientHash.getString("first_name");

        if (clientHash.getString("last_name") != null)
            this.lastName = clientHash.getString("last_name");

        if (clientHash.getString("client_name") != null)
            this.clientName = clientHash.getString("client_name");

        if (clientHash.getString("client_app_image") != null)
            this.imageUrl = clientHash.getString("client_app_image");

        // The API sends seconds since the epoch, and multiplying by 1000 gives the milliseconds
        // DateTime expects: 1 becomes 1000 ms. updated_at is handled the same way.
        if (clientHash.getLong("created_at") != null) {
            Long timestamp = clientHash.getLong("created_at");
            if (timestamp != null)
                this.createdAt = new DateTime(timestamp * 1000);
        }

        if (clientHash.getLong("updated_at") != null) {
            Long timestamp = clientHash.getLong("updated_at");
            if (timestamp != null)
                this.updatedAt = new DateTime(timestamp * 1000);
        }

    }

    public Long getClientId() {
        return clientId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getClientName() {
        return clientName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    // UTILS

    public String displayName() {
        // Joins first and last name with one space only when both are present. It falls back to
        // clientName only when both are empty, and with no names at all it returns an empty
        // string.
        String displayName = firstName.length() > 0 ? firstName : "";
        if (displayName.length() > 0 && lastName.length() > 0) {
            displayName += " ";
        }
        if (lastName.length() > 0) {
            displayName += lastName;
        }
        if (displayName.length() < 1) {
            if (clientName != null && clientName.length() > 0)
                displayName = clientName;
        }
        return displayName;
    }

    /**
     * Takes the first letter of the first and last whitespace-separated words of displayName,
     * upper-cased. "ada byron lovelace" gives "AL", the single word "ada" gives "A", and an empty
     * name gives "".
     */
    public String initials() {
        String name = displayName();
        String[] nameParts = name.split("\\s+");
        if (nameParts.length == 0 || nameParts[0].length() == 0) return "";
        String first = nameParts[0].substring(0,1).toUpperCase();
        String last = nameParts[nameParts.length-1].substring(0,1).toUpperCase();
        if (nameParts.length == 1)
            return first;
        else
            return first + last;
    }

    // ACTIONS

    /*
     * Index obtains all clients for the current user
     */
    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        // Rejects with the failure passed to the callback, or resolves with the ApiResponse whose
        // result has been replaced by the filtered list of clients.
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("clients", null);

        Api.getInstance().get(url, params, cachePolicy,  new Api.ApiResolvedCallback(){
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                } else {
                    JSONArray clientHashArray = (JSONArray)response.getJson();
                    List<Client> allClients = Api.jsonArrayToList(clientHashArray, Client.class);

                    // Filter out athletes without users
                    List<Client> athletesWithUsers = new ArrayList<Client>(Collections2.filter(allClients, new Predicate<Client>() {
                        @Override
                        public boolean apply(Client athlete) {
                            // userId stays 0 when user_id is missing, so such clients are dropped
                            // along with any whose id is zero or negative.
                            return athlete.getUserId() > 0;
                        }
                    }));

                    response.setResult(athletesWithUsers);
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

}
