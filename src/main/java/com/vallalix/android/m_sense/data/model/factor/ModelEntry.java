/*
 * Declares the contract every factor meets: its display data (name, instruction, info, colour,
 * icon, category), its list position and hidden flag, creation and storage of FactorQty entries,
 * and the timestamps and ids used to sync a factor between client and server. The sync timestamps
 * are boxed Long values and the server factor id is a boxed Integer, so each of them can be null.
 * Each client timestamp has a separate timezone string beside it.
 */
package com.vallalix.android.m_sense.data.model.factor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.joda.time.DateTime;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface ModelEntry {
    // Accessors
    FactorQty createQuantity(FactorQty selectedEntry);

    String getName();

    void setName(String name);

    String getInstruction();

    String getInfo();

    void setColor(int color);

    int getColor2();

    boolean isHidden();

    void setHidden(boolean hidden);

    int getPosition();

    void setPosition(int position);

    String getTypeCode();

    void setTypeCode(String typeCode);

    String getCategory();

    // This is the icon representing the factor
    String getIconResName();

    void setIconResName(String iconResName);

    /**
     * Takes a begin and an end DateTime, an int id and a database handle, and returns the
     * FactorQty entries found for that range.
     */
    List<FactorQty> findOverlapping(DateTime rangeBegin, DateTime rangeEnd, int id, DatabaseWrapper dbWrapper);

    ModelEntry toSubtype();

    boolean isLocked();

    // Returns the icon drawable of the factor
    Drawable getIcon(Context context);

    void attach(FactorQty entry);

    // Database actions
    void saveAt(DateTime timestamp, DatabaseWrapper dbWrapper);

    // Sync methods
    boolean isMandatory();

    Long getClientSyncedAt();

    Integer getServerFactorId();

    // Getters only
    String getClientCreatedAtTimezone();

    String getClientUpdatedAtTimezone();

    /**
     * Two ids exist side by side: an int local id and a String global id. FactorBase uses the
     * local id as the factorId of the entries it creates and as the key when it looks them up.
     */
    int getLocalId();

    String getGlobalId();

    Long getServerCreatedAt();

    Long getServerUpdatedAt();

    Long getServerDeletedAt();

    Long getClientCreatedAt();

    Long getClientUpdatedAt();

    String getClientDeletedAtTimezone();

    Long getClientDeletedAt();

    // Setters
    void setServerFactorId(Integer serverFactorId);

    void setClientSyncedAt(Long clientSyncedAt);

    void setClientUpdatedAtTimezone(String clientUpdatedAtTimezone);

    void setClientCreatedAtTimezone(String clientCreatedAtTimezone);

    void setClientCreatedAt(Long clientCreatedAt);

    void setServerDeletedAt(Long serverDeletedAt);

    void setServerCreatedAt(Long serverCreatedAt);

    void setServerUpdatedAt(Long serverUpdatedAt);

    void setClientUpdatedAt(Long clientUpdatedAt);

    void setClientDeletedAt(Long clientDeletedAt);

    void setClientDeletedAtTimezone(String clientDeletedAtTimezone);

}
