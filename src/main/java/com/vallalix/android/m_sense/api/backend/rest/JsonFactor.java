package com.vallalix.android.m_sense.api.backend.rest;

import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;

/**
 * A factor as the backend sends and receives it. Ids: sId server id, cId local id on the
 * installation iId that created it, gId the global id of a catalogue factor. The client times are
 * UTC milliseconds, each with its time zone id; hidden is 1 for a hidden factor.
 */
public class JsonFactor {
    public Integer sId;
    public Integer cId;
    public String iId;
    public String gId;
    public String name;
    public int color;
    public String iconResName;
    public String typeCode;
    public int attribute;
    public int hidden;
    public Long cCreatedAt;
    public Long cUpdatedAt;
    public Long cDeletedAt;
    public String cCreatedAtTz;
    public String cUpdatedAtTz;
    public String cDeletedAtTz;
    public Long sCreatedAt;
    public Long sUpdatedAt;
    public Long sDeletedAt;

    /**
     * Copies the factor's values as they are at construction. Later changes to factor are not
     * sent.
     */
    public JsonFactor(ModelEntry factor) {
        sId = factor.getServerFactorId();
        cId = factor.getLocalId();
        // iId is always this installation's id, read from User, also for a factor pulled from
        // another installation.
        iId = User.getInstance().getInstallationId();
        gId = factor.getGlobalId();
        name = factor.getName();
        color = factor.getColor2();
        iconResName = factor.getIconResName();
        typeCode = factor.getTypeCode();
        // attribute is filled from the factor's position.
        attribute = factor.getPosition();
        // Sent as 1 or 0, not as a JSON boolean.
        hidden = factor.isHidden() ? 1 : 0;
        cCreatedAt = factor.getClientCreatedAt();
        cUpdatedAt = factor.getClientUpdatedAt();
        cDeletedAt = factor.getClientDeletedAt();
        cCreatedAtTz = factor.getClientCreatedAtTimezone();
        cUpdatedAtTz = factor.getClientUpdatedAtTimezone();
        cDeletedAtTz = factor.getClientDeletedAtTimezone();
        sCreatedAt = factor.getServerCreatedAt();
        sUpdatedAt = factor.getServerUpdatedAt();
        // The server times are passed back unchanged, null until the backend has set them.
        sDeletedAt = factor.getServerDeletedAt();
    }
}
