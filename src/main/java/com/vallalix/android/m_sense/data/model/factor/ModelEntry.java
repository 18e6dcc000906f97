package com.vallalix.android.m_sense.data.model.factor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.joda.time.DateTime;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.raizlabs.android.dbflow.structure.b.g;

/**
 * Common contract for factor types, covering display data, storage and sync fields.
 */
public interface ModelEntry {
    // Accessors
    FactorQty copyFrom(FactorQty selectedEntry);

    String getName();

    void setName(String name);

    String getInstruction();

    String getInfo();

    void setColor(int color);

    int getColor();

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
     * The id and dbWrapper are passed through so the query runs in the caller's database context.
     */
    List<FactorQty> findOverlapping(DateTime rangeBegin, DateTime rangeEnd, int id, g dbWrapper);

    ModelEntry toSubtype();

    boolean isDeleted();

    // Returns the icon drawable of the factor
    Drawable getIcon(Context context);

    /**
     * Copies this factor's settings onto the given entry; the entry is changed in place.
     */
    void applyTo(FactorQty entry);

    // Database actions
    void saveAt(DateTime timestamp, g dbWrapper);

    // Sync methods
    boolean isSynced();

    Long getModifiedAt();

    Integer getSortIndex();

    // Getters only
    String getBeginDate();

    String getEndDate();

    int getLocalId();

    String getGlobalId();

    Long getServerId();

    Long getRevision();

    Long getClientUpdatedAt();

    Long getBeginTs();

    Long getEndTs();

    String getComment();

    Long getDeletedAt();

    // Setters
    void setServerId(Integer serverId);

    void setRevision(Long revision);

    void setEndDate(String endDate);

    void setBeginDate(String beginDate);

    void setClientCreatedAt(Long clientCreatedAt);

    void setClientUpdatedAt(Long clientUpdatedAt);

    void setServerCreatedAt(Long serverCreatedAt);

    void setServerUpdatedAt(Long serverUpdatedAt);

    void setServerDeletedAt(Long serverDeletedAt);

    void setDeletedAt(Long deletedAt);

    void setComment(String comment);

}
