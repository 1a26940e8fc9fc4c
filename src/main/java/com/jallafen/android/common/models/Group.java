/*
 * Models a group record read from a fastjson object, with an id, name, description, image URL and
 * premium flag, plus static index and show fetchers. Each fetcher returns a jdeferred promise at
 * once and starts an asynchronous Api.get request. The request callback then either sets the
 * parsed Group or list of Groups as the ApiResponse result and resolves the promise, or rejects it
 * with the error.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Group implements Serializable {
	protected Long groupId = 0L;
	protected String name = "";
	protected String description = "";
	protected String imageUrl = "";
	protected Boolean isPremium = false;

	/**
	 * Copies a key only when it is present and non-null, so {"id":7} gives a group with id 7, an
	 * empty name, description and image URL, and isPremium false.
	 */
	public Group(JSONObject jsonGroup){
		if(jsonGroup.getLong("id") != null){
			this.groupId = jsonGroup.getLong("id");
		}
		if(jsonGroup.getString("name") != null){
			this.name = jsonGroup.getString("name");
		}
		if(jsonGroup.getString("description") != null){
			this.description = jsonGroup.getString("description");
		}
		if(jsonGroup.getString("image_url") != null){
			this.imageUrl = jsonGroup.getString("image_url");
		}
		// The JSON key "premium" feeds the isPremium field.
		if(jsonGroup.getBoolean("premium") != null){
			this.isPremium = jsonGroup.getBoolean("premium");
		}
	}

	public Long getGroupId(){
		return this.groupId;
	}

	public String getName(){
		return this.name;
	}

	public String getDescription(){
		return this.description;
	}

	public String getImageUrl(){
		return this.imageUrl;
	}

	public Boolean getIsPremium(){
		return this.isPremium;
	}

	/**
	 * Fetches a list of groups
	 *
	 * @param queryParams the parameters to filter by
	 * @return associated API Response
	 */
	public static Promise index(final Map<String, Object> queryParams,
										 final Api.HTTPCachePolicy cachePolicy) {
		Deferred docDef = new DeferredObject();
		// The list endpoint path is "groups", and queryParams are passed through unchanged,
		// including null.
		String url = Api.getInstance().urlWithPath("groups", null);

		Api.getInstance().get(url, queryParams, cachePolicy, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response) {
				if(error == null){
					JSONArray jsonArray = (JSONArray)response.getJson();
					// Each array element is converted to a Group, and the list is stored as the
					// response result before resolving.
					response.setResult(Api.jsonArrayToList(jsonArray, Group.class));
					docDef.resolve(response);
				} else {
					docDef.reject(error);
				}
			}
		});

		return docDef.promise();
	}

	/**
	 * Fetches detailed information of the given group
	 *
	 * @param groupId of the group
	 * @return associated API Response
	 */
	public static Promise show(final Object groupId,
										final Map<String, Object> queryParams,
										final Api.HTTPCachePolicy cachePolicy) {
		Deferred docDef = new DeferredObject();
		// A null parameter map is replaced with an empty one before the request.
		Map<String, Object> actualQueryParams = queryParams != null ?
						queryParams : new HashMap<String, Object>();

		// groupId is concatenated through its string form, so 12 gives the path "groups/12".
		String url = Api.getInstance().urlWithPath("groups/" + groupId, null);

		Api.getInstance().get(url, actualQueryParams, cachePolicy, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response) {
				if(error == null){
					JSONObject jsonObject = (JSONObject)response.getJson();
					Group group = new Group(jsonObject);
					response.setResult(group);
					docDef.resolve(response);
				} else {
					docDef.reject(error);
				}
			}
		});

		return docDef.promise();
	}
}
