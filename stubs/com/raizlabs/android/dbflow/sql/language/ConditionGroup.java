// Stands in for DBFlow's ConditionGroup (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND or OR. A clause() is written in parentheses when it is part of
 * another condition.
 */
public class ConditionGroup implements SQLCondition {

    private final List<SQLCondition> conditions = new ArrayList<>();
    private final boolean useParentheses;
    private String separator = "AND";

    ConditionGroup(boolean useParentheses) {
        this.useParentheses = useParentheses;
    }

    public static ConditionGroup clause() {
        return new ConditionGroup(true);
    }

    /**
     * A null condition is stored as given and throws a NullPointerException once another condition
     * follows it or the group is written; DBFlow's ConditionGroup skips null conditions.
     */
    private ConditionGroup operator(String operator, SQLCondition condition) {
        if (!conditions.isEmpty()) {
            conditions.get(conditions.size() - 1).separator(operator);
        }
        conditions.add(condition);
        return this;
    }

    public ConditionGroup and(SQLCondition condition) {
        return operator("AND", condition);
    }

    public ConditionGroup or(SQLCondition condition) {
        return operator("OR", condition);
    }

    public ConditionGroup orAll(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            or(condition);
        }
        return this;
    }

    boolean isEmpty() {
        return conditions.isEmpty();
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(useParentheses ? "(" : "");
        for (int i = 0; i < conditions.size(); i++) {
            SQLCondition condition = conditions.get(i);
            condition.appendConditionToQuery(query, args);
            if (i < conditions.size() - 1) {
                query.append(' ').append(condition.separator()).append(' ');
            }
        }
        query.append(useParentheses ? ")" : "");
    }

    /**
     * The condition as SQL; its values are added to args.
     */
    public String getQuery(List<Object> args) {
        StringBuilder query = new StringBuilder();
        appendConditionToQuery(query, args);
        return query.toString();
    }

    public static String[] toStringArgs(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }

    @Override
    public String separator() {
        return separator;
    }

    @Override
    public ConditionGroup separator(String separator) {
        this.separator = separator;
        return this;
    }
}
