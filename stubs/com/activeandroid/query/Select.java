// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): a query over one
// model's table.
package com.activeandroid.query;

import com.activeandroid.manager.DBManagerRuntime;

import java.util.List;

public class Select {
    private Class<?> table;
    private String orderBy;

    public Select from(Class<?> table) {
        this.table = table;
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> execute() {
        return (List<T>) DBManagerRuntime.select(table, null, null, orderBy);
    }
}
