package com.torneren.V3.provider;

import android.database.DatabaseUtils;

import com.torneren.V3.util.helper.StringUtils;

/**
 * Builds a where clause joined with AND, e.g. new SelectionBuilder("sn", "a").and("vsn", "b")
 * gives "(sn='a') AND (vsn='b')". Values are written as escaped SQL literals, since callers pass
 * the clause on without arguments.
 */
public class SelectionBuilder {
    private final StringBuilder clause = new StringBuilder();

    /**
     * Starts from an existing clause, which may be empty.
     */
    public SelectionBuilder(String selection) {
        where(selection);
    }

    public SelectionBuilder(String column, String value) {
        and(column, value);
    }

    public SelectionBuilder(String column, long value) {
        where(column + "=" + value);
    }

    /**
     * Adds a raw condition. An empty one is skipped.
     */
    public SelectionBuilder where(String condition) {
        if (!StringUtils.isEmpty(condition)) {
            if (clause.length() > 0) {
                clause.append(" AND ");
            }
            clause.append('(').append(condition).append(')');
        }
        return this;
    }

    /**
     * Adds column = value. A null value matches rows where the column is NULL.
     */
    public SelectionBuilder and(String column, String value) {
        if (value == null) {
            return where(column + " IS NULL");
        }
        return where(column + "=" + DatabaseUtils.sqlEscapeString(value));
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
