package com.vallalix.android.m_sense.data.model.factor;

import java.util.List;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

// Lists the child entries of an entry
public interface ChildLister {
    /**
     * Runs on the given database wrapper; a leaf entry can give an empty list.
     */
    List<FactorQty> listChildren(FactorQty entry, DatabaseWrapper dbWrapper);
}
