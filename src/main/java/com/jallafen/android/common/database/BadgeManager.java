/*
 * Keeps badge records in the local store and refreshes them from the server. Both fetch paths
 * request the badge list, build a badge object from each JSON element and save the batch.
 * requestObject then answers one badge by looking it up in the store, while requestBadges hands
 * the freshly parsed list to its receiver on the foreground.
 */
package com.jallafen.android.common.database;

import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.manager.DBManager;
import com.activeandroid.manager.DBManagerRuntime;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.user.BadgeObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;

import java.util.ArrayList;

public class BadgeManager extends DBManager<BadgeObject> {
	
	//region Properties
	protected static BadgeManager manager;
	//endregion
	
	//region Singleton
	public static BadgeManager getSharedInstance(){
		if(manager == null){
			manager = new BadgeManager();
		}

		return manager;
	}
	//endregion
	
	//region Constructor
	public BadgeManager() {
		super(BadgeObject.class);
	}
	//endregion
	
	//region Fetching
	@Override
	public void requestObject(final ObjectReceiver<BadgeObject> objectReceiver, final Object... uid) {
		
		// The first uid value is turned into text and parsed as a long for the request. So uid
		// must hold at least one value whose text is a whole number, or Long.valueOf throws before
		// any request is made.
		AppRequest.getBadges(new RequestCallback() {
			@Override
			public void done(RequestResponse requestResponse, Throwable error, String details) {
				
				// A null response skips the save, but the receiver is still answered from whatever
				// the store already holds.
				if (requestResponse != null) {
					JSONArray response = (JSONArray) requestResponse.getData();
					ArrayList<BadgeObject> badges = new ArrayList<BadgeObject>();
					for (int index = 0; index < response.size(); index++) {
						badges.add(new BadgeObject(response.getJSONObject(index)));
					}
					DBManagerRuntime.saveAll(badges);
				}
				objectReceiver.onObjectReceived(BadgeManager.this.getObjectById(uid));
			}
		}, Long.valueOf(String.valueOf(uid[0])));
	}
	//endregion
	
	

	public void requestBadges(final CollectionReceiver<BadgeObject> collectionReceiver, Object... extras) {

		AppRequest.getBadges(new AppRequestCallback<JSONArray>() {
			@Override
			public void onResponse(final JSONArray response) {
				BackgroundExecutor.processOnBackground(new Runnable() {
					@Override
					public void run() {
						final ArrayList<BadgeObject> userBadgeEntities = new ArrayList<BadgeObject>();
						for(int index = 0; index < response.size(); index++){
							JSONObject object = response.getJSONObject(index);
							BadgeObject badge = new BadgeObject(object);
							userBadgeEntities.add(badge);
						}
						getSharedInstance().addAllInBackground(userBadgeEntities);
						processOnForeground(new Runnable() {
							@Override
							public void run() {
								// A null receiver is allowed; the badges are still parsed and
								// saved.
								if (collectionReceiver != null) {
									collectionReceiver.onCollectionReceived(userBadgeEntities);
								}
							}
						});
					}
				});
			}
		}, extras);
	}

	/**
	 * Matches the given values against the uid column only.
	 */
	@Override
	public BadgeObject getObjectById(Object... uids) {
		return super.getObjectById(new String[] { "uid" }, uids);
	}
}
