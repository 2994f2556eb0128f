/*
 * Stand-in for ActiveAndroid's query.Select (com.activeandroid, an ORM over SQLite), written from
 * the app's callers in Model/ModelBeacon: new Select().from(Type.class), an optional
 * where(clause, args...), then execute() (an ArrayList of models) or executeSingle() (the first
 * model or null).
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class Select {

    private Class<? extends Model> mType;
    private String mWhere;
    private Object[] mArgs;

    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return ActiveAndroid.select(mType, mWhere, mArgs, null);
    }

    public <T extends Model> T executeSingle() {
        ArrayList<T> models = ActiveAndroid.select(mType, mWhere, mArgs, "1");
        return models.isEmpty() ? null : models.get(0);
    }
}
