package com.raizlabs.android.dbflow.config;

import com.vallalix.android.m_sense.data.DataPlaceholderDatabase;
import com.vallalix.android.m_sense.data.model.SequenceArrayConverter;
import com.vallalix.android.m_sense.data.model.SequenceArrayHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * The app's database holder, which DBFlow's annotation processor would have generated; FlowManager
 * loads it by this name. It registers the type converters and the app's one database.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    /**
     * The converters are registered before the database is built, because its model adapters
     * receive this holder and may look converters up while they are constructed.
     */
    public GeneratedDatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(SequenceArrayHolder.class, new SequenceArrayConverter());
        putDatabase(new DataPlaceholderDatabase(this));
    }
}
