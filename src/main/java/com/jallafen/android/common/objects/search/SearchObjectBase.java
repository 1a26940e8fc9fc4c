package com.jallafen.android.common.objects.search;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A search result: its id and the term shown for it.
 */
public class SearchObjectBase implements Serializable {

    protected String id;
    protected String term;

    /**
     * The no-argument constructor leaves id and term null.
     */
    public SearchObjectBase() {
    }

    public SearchObjectBase(JSONObject jsonObject) {
        this.id = jsonObject.getString("id");
        this.term = jsonObject.getString("term");
    }
}
