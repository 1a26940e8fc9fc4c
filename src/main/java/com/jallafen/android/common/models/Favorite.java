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

/**
 * This class represents a Favorite
 *
 * A Favorite links to a favoriteable item by its type and id.
 */
public class Favorite implements Serializable {
	protected Long favoriteId = 0L;
	protected String favoriteableType = "";
	protected Long favoriteableId = 0L;

	/**
	 * Creates a default Favorite
	 */
	public Favorite(){}

	/**
	 * Creates a new Favorite with the given JSONObject
	 *
	 * The data be equal to a favorite response of the API
	 *
	 * @param jsonFavorite of a valid favorite
	 */
	public Favorite(JSONObject jsonFavorite){
		if(jsonFavorite.getLong("id") != null){
			this.favoriteId = jsonFavorite.getLong("id");
		}
		if(jsonFavorite.getString("favoriteable_type") != null){
			this.favoriteableType = jsonFavorite.getString("favoriteable_type");
		}
		if(jsonFavorite.getLong("favoriteable_id") != null){
			this.favoriteableId = jsonFavorite.getLong("favoriteable_id");
		}
	}

	public Long getFavoriteId(){
		return this.favoriteId;
	}

	public String getFavoriteableType(){
		return this.favoriteableType;
	}

	public Long getFavoriteableId(){
		return this.favoriteableId;
	}

	/**
	 * Fetches the users saved favorite items.
	 *
	 * @param queryParams the parameters to filter by
	 * @return associated API Response
	 */
	public static Promise index(final Map<String, Object> queryParams,
										 final Api.HTTPCachePolicy cachePolicy) {
		Deferred docDef = new DeferredObject();
		String url = Api.getInstance().urlWithPath("favorites", null);

		Api.getInstance().get(url, queryParams, cachePolicy, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response) {
				if(error == null){
					JSONArray jsonArray = (JSONArray)response.getJson();
					response.setResult(Api.jsonArrayToList(jsonArray, Favorite.class));
					docDef.resolve(response);
				} else {
					docDef.reject(error);
				}
			}
		});

		return docDef.promise();
	}

	/**
	 * Creates a new Favorite
	 *
	 * @param queryParams that describe this new favorite.
	 * @return promise telling if favorite was created successfully
	 */
	public static Promise create(Object queryParams) {
		Deferred docDef = new DeferredObject();
		// The promise is taken before the request starts and returned at the end.
		Promise prom = docDef.promise();
		String url = Api.getInstance().urlWithPath("favorites", null);

		Api.getInstance().post(url, queryParams, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response) {
				if(error == null){
					JSONObject rootObject = (JSONObject) response.getJson();
					// The create response wraps the new record under a "favorite" key, unlike the
					// index response, which is a bare array.
					JSONObject json = rootObject.getJSONObject("favorite");
					Favorite favorite = new Favorite(json);
					response.setResult(favorite);
					docDef.resolve(response);

					// Fetch updated list of favorites
					Map<String, Object> queryParams = new HashMap<>();
					queryParams.put("fetch_all", true);
					queryParams.put("type", "exercise");
					Favorite.index(queryParams, Api.HTTPCachePolicy.Ignore);
					// The same map is reused, so the second request keeps fetch_all and only the
					// type changes.
					queryParams.put("type", "workout");
					Favorite.index(queryParams, Api.HTTPCachePolicy.Ignore);

				} else {
					docDef.reject(error);
				}
			}
		});

		return prom;
	}

	/**
	 * Deletes a favorite record
	 *
	 * @param favoriteId the id used in the request path
	 * @return promise telling if favorite was deleted successfully
	 */
	public static Promise delete(final Long favoriteId) {
		Deferred docDef = new DeferredObject();
		String url = Api.getInstance().urlWithPath("favorites/" + favoriteId, null);

		Api.getInstance().delete(url, null, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response) {
				if(error == null){
					docDef.resolve(response);

					// Fetch updated list of favorites
					Map<String, Object> queryParams = new HashMap<>();
					queryParams.put("fetch_all", true);
					queryParams.put("type", "exercise");
					Favorite.index(queryParams, Api.HTTPCachePolicy.Ignore);
					queryParams.put("type", "workout");
					Favorite.index(queryParams, Api.HTTPCachePolicy.Ignore);
				} else {
					docDef.reject(error);
				}
			}
		});

		return docDef.promise();
	}
}
