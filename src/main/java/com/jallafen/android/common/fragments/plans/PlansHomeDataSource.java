package com.jallafen.android.common.fragments.plans;

import java.util.HashMap;
import java.util.Map;

public class PlansHomeDataSource {

    // the query of this screen's list, also the key of its cached copy
    public static Map<String, Object> apiParamsPlans() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The flag is the string "true". It gives the same params as
        // GroupsHomeDataSource.apiParamsGroups.
        params.put("featured", "true");
        return params;
    }
}
