/*
 * Models one exercise record taken from a fastjson object, with getters, display-text helpers and
 * two static fetchers that load exercises from the API. The constructor copies each JSON key only
 * when it is present, so any field whose key is missing or null keeps its declared default (0, "",
 * an empty list or false). index and show each create a jdeferred Deferred, return its promise at
 * once, and start an asynchronous Api.get request. The request callback later either attaches
 * parsed Exercise objects to the ApiResponse and resolves the promise, or rejects it with the
 * error. getTypeString, getLink and exerciseSummary build text from fields the constructor filled.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * This class holds the information about a certain exercise
 */
public class Exercise implements Serializable {
	/**
	 * Every field starts with a non-null default, so getters on an object built from sparse JSON
	 * return 0, "", false or an empty list rather than null.
	 */
	protected Long exerciseId = 0L;
	protected Long primaryMuscleGroupId = 0L;
	protected Long difficultyLevelId = 0L;
	protected Long trainerId = 0L;
	protected Integer rank = 0;
	protected Integer ratingsCount = 0;
	protected Integer averageRepTime = 0;
	protected Integer scoringDifficulty = 0;
	protected Integer mechanicsTypeId = 0;
	protected Integer rating = 0;
	protected String name = "";
	protected String difficultyLevel = "";
	protected String pace = "";
	protected String met = "";
	protected String otherNames = "";
	protected String thumbnail = "";
	protected String cardioDistanceMetric = "";
	protected String videoEmbedUrl = "";
	protected String metricType = "";
	protected String slug = "";
	protected String defaultNotes = "";
	/**
	 * Getters hand out these list instances themselves, so a caller that modifies a returned list
	 * changes this exercise.
	 */
	protected List<String> muscleGroups = new ArrayList<>();
	protected List<String> types = new ArrayList<>();
	protected List<String> tips = new ArrayList<>();
	protected List<String> steps = new ArrayList<>();
	protected List<String> variations = new ArrayList<>();
	protected Boolean reps = false;
	protected Boolean weight = false;
	protected Boolean time = false;
	protected Boolean distance = false;
	protected Boolean isPublic = false;

	/**
	 * Create an exercise from a JSONObject
	 *
	 * The JSON data is mostly equal to an exercise response of the API
	 *
	 * @param jsonExercise of a valid exercise response
	 */
	public Exercise(JSONObject jsonExercise){
		// Each key is read twice, once to test and once to store; a missing or null key leaves the
		// default, so JSON without "rank" makes getRank return 0.
		if(jsonExercise.getLong("id") != null){
			this.exerciseId = jsonExercise.getLong("id");
		}
		if(jsonExercise.getLong("primary_muscle_group_id") != null){
			this.primaryMuscleGroupId = jsonExercise.getLong("primary_muscle_group_id");
		}
		if(jsonExercise.getLong("difficulty_level_id") != null){
			this.difficultyLevelId = jsonExercise.getLong("difficulty_level_id");
		}
		if(jsonExercise.getLong("trainer_id") != null){
			this.trainerId = jsonExercise.getLong("trainer_id");
		}
		if(jsonExercise.getInteger("rank") != null){
			this.rank = jsonExercise.getInteger("rank");
		}
		if(jsonExercise.getInteger("ratings_count") != null){
			this.ratingsCount = jsonExercise.getInteger("ratings_count");
		}
		if(jsonExercise.getInteger("average_rep_time") != null){
			this.averageRepTime = jsonExercise.getInteger("average_rep_time");
		}
		if(jsonExercise.getInteger("scoring_difficulty") != null){
			this.scoringDifficulty = jsonExercise.getInteger("scoring_difficulty");
		}
		if(jsonExercise.getInteger("mechanics_type_id") != null){
			this.mechanicsTypeId = jsonExercise.getInteger("mechanics_type_id");
		}
		if(jsonExercise.getInteger("rating") != null){
			this.rating = jsonExercise.getInteger("rating");
		}
		if(jsonExercise.getString("name") != null){
			this.name = jsonExercise.getString("name");
		}
		if(jsonExercise.getString("difficulty_level") != null){
			this.difficultyLevel = jsonExercise.getString("difficulty_level");
		}
		if(jsonExercise.getString("pace") != null){
			this.pace = jsonExercise.getString("pace");
		}
		if(jsonExercise.getString("met") != null){
			this.met = jsonExercise.getString("met");
		}
		if(jsonExercise.getString("other_names") != null){
			this.otherNames = jsonExercise.getString("other_names");
		}
		if(jsonExercise.getString("thumbnail") != null){
			this.thumbnail = jsonExercise.getString("thumbnail");
		}
		if(jsonExercise.getString("cardio_distance_metric") != null){
			this.cardioDistanceMetric = jsonExercise.getString("cardio_distance_metric");
		}
		if(jsonExercise.getString("video_embed_url") != null){
			this.videoEmbedUrl = jsonExercise.getString("video_embed_url");
		}
		if(jsonExercise.getString("metric_type") != null){
			this.metricType = jsonExercise.getString("metric_type");
		}
		// The slug is read from the "cached_slug" key, not from a key named "slug".
		if(jsonExercise.getString("cached_slug") != null){
			this.slug = jsonExercise.getString("cached_slug");
		}
		if(jsonExercise.getString("default_notes") != null){
			this.defaultNotes = jsonExercise.getString("default_notes");
		}
		// Presence is tested with getString, but the value is then read as a JSONArray and copied
		// element by element in JSON order into a fresh list, so ["Chest","Triceps"] yields a
		// two-entry list.
		if(jsonExercise.getString("muscle_groups") != null){
			this.muscleGroups = new ArrayList<>();
			JSONArray muscleGroupsJson = jsonExercise.getJSONArray("muscle_groups");
			for(int i = 0; i < muscleGroupsJson.size(); i++){
				String muscleGroup = muscleGroupsJson.getString(i);
				this.muscleGroups.add(muscleGroup);
			}
		}
		if(jsonExercise.getString("types") != null){
			this.types = new ArrayList<>();
			JSONArray typesJson = jsonExercise.getJSONArray("types");
			for(int i = 0; i < typesJson.size(); i++){
				String type = typesJson.getString(i);
				this.types.add(type);
			}
		}
		if(jsonExercise.getString("tips") != null){
			this.tips = new ArrayList<>();
			JSONArray tipsJson = jsonExercise.getJSONArray("tips");
			for(int i = 0; i < tipsJson.size(); i++){
				String tip = tipsJson.getString(i);
				this.tips.add(tip);
			}
		}
		if(jsonExercise.getString("steps") != null){
			this.steps = new ArrayList<>();
			JSONArray stepsJson = jsonExercise.getJSONArray("steps");
			for(int i = 0; i < stepsJson.size(); i++){
				String steps = stepsJson.getString(i);
				this.steps.add(steps);
			}
		}
		if(jsonExercise.getString("variations") != null){
			this.variations = new ArrayList<>();
			JSONArray variationsJson = jsonExercise.getJSONArray("variations");
			for(int i = 0; i < variationsJson.size(); i++){
				String variation = variationsJson.getString(i);
				this.variations.add(variation);
			}
		}
		if(jsonExercise.getBoolean("reps") != null){
			this.reps = jsonExercise.getBoolean("reps");
		}
		if(jsonExercise.getBoolean("weight") != null){
			this.weight = jsonExercise.getBoolean("weight");
		}
		if(jsonExercise.getBoolean("time") != null){
			this.time = jsonExercise.getBoolean("time");
		}
		if(jsonExercise.getBoolean("distance") != null){
			this.distance = jsonExercise.getBoolean("distance");
		}
		// Unlike the other flags, presence is tested through getString while the stored value
		// comes from getBoolean.
		if(jsonExercise.getString("public") != null){
			this.isPublic = jsonExercise.getBoolean("public");
		}
	}

	public Long getExerciseId(){
		return this.exerciseId;
	}

	public Long getPrimaryMuscleGroupId(){
		return this.primaryMuscleGroupId;
	}

	public Long getDifficultyLevelId(){
		return this.difficultyLevelId;
	}

	public Long getTrainerId(){
		return this.trainerId;
	}

	public Integer getRank(){
		return this.rank;
	}

	public Integer getRatingsCount(){
		return this.ratingsCount;
	}

	public Integer getAverageRepTime(){
		return this.averageRepTime;
	}

	public Integer getScoringDifficulty(){
		return this.scoringDifficulty;
	}

	public Integer getMechanicsTypeId(){
		return this.mechanicsTypeId;
	}

	public Integer getRating(){
		return this.rating;
	}

	public String getName(){
		return this.name;
	}

	public String getDifficultyLevel(){
		return this.difficultyLevel;
	}

	public String getPace(){
		return this.pace;
	}

	public String getMet(){
		return this.met;
	}

	public String getOtherNames(){
		return this.otherNames;
	}

	public String getThumbnail(){
		return this.thumbnail;
	}

	public String getCardioDistanceMetric(){
		return this.cardioDistanceMetric;
	}

	public String getVideoEmbedUrl(){
		return this.videoEmbedUrl;
	}

	public String getMetricType(){
		return this.metricType;
	}

	public String getSlug(){
		return this.slug;
	}

	public String getDefaultNotes(){
		return this.defaultNotes;
	}

	public List<String> getMuscleGroups(){
		return this.muscleGroups;
	}

	public List<String> getTypes(){
		return this.types;
	}

	public List<String> getTips(){
		return this.tips;
	}

	public List<String> getSteps(){
		return this.steps;
	}

	public List<String> getVariations(){
		return this.variations;
	}

	/**
	 * Returns a primitive, so the stored Boolean is unboxed on each call.
	 */
	public boolean getIsPublic(){
		return this.isPublic;
	}

	public Boolean getReps(){
		return this.reps;
	}

	public Boolean getWeight(){
		return this.weight;
	}

	public Boolean getTime(){
		return this.time;
	}

	public Boolean getDistance(){
		return this.distance;
	}

	/**
	 * Appends " / " after every entry, including the last: ["Strength","Cardio"] gives "Strength /
	 * Cardio / ", and an empty list gives "".
	 */
	public String getTypeString(){
		List<String> types = this.getTypes();
		String typesString = "";
		if(types != null){
			for(String type : types){
				typesString += type + " / ";
			}
		}
		return typesString;
	}

	/**
	 * Uses the numeric id, not the slug: with id 42 the result is the web base URL followed by
	 * "/exercises/42", and an exercise built without an "id" key links to "/exercises/0".
	 */
	public String getLink(){
		return Settings.webBaseUrl() + "/exercises/" + this.exerciseId;
	}

	/**
	 * Fetches a list of exercises
	 *
	 * @param queryParams the parameters to filter by
	 * @return associated API Response
	 */
	public static Promise index(final Map<String, Object> queryParams,
										 final Api.HTTPCachePolicy cachePolicy) {
		// The deferred is created before the request so its promise can be returned synchronously
		// while the callback settles it later.
		Deferred docDef = new DeferredObject();
		String url = Api.getInstance().urlWithPath("exercises", null);

		Api.getInstance().get(url, queryParams, cachePolicy, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response) {
				if(error == null){
					// Assumes the response body is a JSON array. The parsed list is stored on the
					// response itself, so callers read it from the resolved ApiResponse rather
					// than from the promise value directly.
					JSONArray jsonArray = (JSONArray)response.getJson();
					response.setResult(Api.jsonArrayToList(jsonArray, Exercise.class));
					docDef.resolve(response);
				} else {
					docDef.reject(error);
				}
			}
		});

		return docDef.promise();
	}

	/**
	 * Fetches detailed information of the given exercise
	 *
	 * @param slugOrId of the exercise
	 * @return associated API Response
	 */
	public static Promise show(final Object slugOrId,
									final Map<String, Object> queryParams,
									final Api.HTTPCachePolicy cachePolicy) {
		Deferred docDef = new DeferredObject();
		// Unlike index, show replaces a null parameter map with an empty one before calling
		// Api.get.
		Map<String, Object> actualQueryParams = queryParams != null ?
						queryParams : new HashMap<String, Object>();

		// slugOrId is concatenated through its string form, so "push-up" gives the path
		// "exercises/push-up" and 42 gives "exercises/42".
		String url = Api.getInstance().urlWithPath("exercises/" + slugOrId, null);

		Api.getInstance().get(url, actualQueryParams, cachePolicy, new Api.ApiResolvedCallback() {
			@Override
			public void onResolved(Throwable error, Api.ApiResponse response) {
				if(error == null){
					// Assumes a single JSON object body, which is parsed through the constructor
					// above, so its missing-key defaults apply here as well.
					JSONObject jsonObject = (JSONObject)response.getJson();
					Exercise exercise = new Exercise(jsonObject);
					response.setResult(exercise);
					docDef.resolve(response);
				} else {
					docDef.reject(error);
				}
			}
		});

		return docDef.promise();
	}

	/**
	 * A short string summary of this exercise
	 *
	 * @return a string
	 */
	public String exerciseSummary(){
		// The types come first and the difficulty level last; the difficulty level is added even
		// when it is "". With types ["Strength"] and level "Beginner", the list
		// ["Strength","Beginner"] is passed to StringUtils.join with the " / " separator.
		List<String> components = new ArrayList<>();
		components.addAll(this.types);
		components.add(this.difficultyLevel);

		return StringUtils.join(components, " / ");
	}
}
