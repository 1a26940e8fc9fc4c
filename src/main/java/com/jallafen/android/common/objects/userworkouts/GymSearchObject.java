/*
 * Builds gym search entries by filling the inherited id and term fields from a JSON object, a
 * search-result gym, a gym model or a bare typed name.
 */
package com.jallafen.android.common.objects.userworkouts;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.models.Gym;
import com.jallafen.android.common.objects.search.GymObject;
import com.jallafen.android.common.objects.search.SearchObjectBase;

public class GymSearchObject extends SearchObjectBase {

	public GymSearchObject() {
		super();
	}

	public GymSearchObject(JSONObject json) {
		super(json);
	}

	public GymSearchObject(GymObject g) {
		this.id = g.getUId();
		this.term = g.toString();
	}

	public GymSearchObject(String name) {
		this.term = name;
		// A bare name gets the fixed id "-1" instead of an id taken from a gym.
		this.id = "-1";
	}

	public GymSearchObject(Gym g) {
		this.id = ""+g.getGymId();
		this.term = g.gymSummary();
	}
}
