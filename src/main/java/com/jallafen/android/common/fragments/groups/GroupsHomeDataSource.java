package com.jallafen.android.common.fragments.groups;

import java.util.HashMap;
import java.util.Map;

public class GroupsHomeDataSource {

    // the query of this screen's list, also the key of its cached copy
    public static Map<String, Object> apiParamsGroups() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The flag is the string "true", not a boolean. Each call returns a new map.
        params.put("featured", "true");
        return params;
    }
}
