// Stands in for DBFlow's IProperty (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import java.util.List;

/**
 * A column or expression of a query; values it holds go into the query as ? and into args.
 */
public interface IProperty {

    void appendQuery(StringBuilder query, List<Object> args);
}
