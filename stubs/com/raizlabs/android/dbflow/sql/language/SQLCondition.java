// Stands in for DBFlow's SQLCondition (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition of a WHERE clause or a SET list. Values go into the query as ? and into args.
 * The separator joins it to the condition that follows it in a group.
 */
public interface SQLCondition {

    void appendConditionToQuery(StringBuilder query, List<Object> args);

    String separator();

    SQLCondition separator(String separator);
}
