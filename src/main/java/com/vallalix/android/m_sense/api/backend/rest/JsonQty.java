package com.vallalix.android.m_sense.api.backend.rest;

import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;

/**
 * An entry (FactorQty) as the backend sends and receives it. Ids: sId server id, cId local id on
 * the installation iId that created it, fId server id of its factor, sParentQtyId server id of its
 * parent; fsV is the factor set version it was made with. Times are UTC milliseconds, each with
 * its time zone id; the local dates are yyyymmdd numbers.
 */
public class JsonQty {
    public Integer sId;
    public Integer cId;
    public String iId;
    public Integer fId;
    public int fsV;
    public Integer sParentQtyId;
    public Double value;
    public String textValue;
    public long beginUtc;
    public String beginTzId;
    public int beginLocalDate;
    public long endUtc;
    public String endTzId;
    public int endLocalDate;
    public Long cCreatedAt;
    public String cCreatedAtTz;
    public Long cUpdatedAt;
    public String cUpdatedAtTz;
    public Long cDeletedAt;
    public String cDeletedAtTz;
    public Long sCreatedAt;
    public Long sUpdatedAt;
    public Long sDeletedAt;

    public JsonQty(FactorQty qty) {
        sId = qty.getServerQtyId();
        cId = qty.getFactorQtyId();
        // As in JsonFactor, iId is always this installation's id.
        iId = User.getInstance().getInstallationId();
        // qty must have a factor, begin and end. A null one throws here. fId is the factor's
        // server id, and it is null while that is unset.
        fId = qty.getFactor().getServerFactorId();
        // fsV is filled from the quantity's position.
        fsV = qty.getPosition();
        sParentQtyId = qty.getServerParentQtyId();
        value = qty.getValue();
        textValue = qty.getTextValue();
        // Begin and end are each sent as UTC millis plus zone id, so the local time can be rebuilt
        // on either side.
        beginUtc = qty.getBegin().getMillis();
        beginTzId = qty.getBegin().getZone().getID();
        // The local dates come from the model as stored, not derived from beginUtc or endUtc here.
        beginLocalDate = qty.getBeginLocalDate();
        endUtc = qty.getEnd().getMillis();
        endTzId = qty.getEnd().getZone().getID();
        endLocalDate = qty.getEndLocalDate();
        cCreatedAt = qty.getClientCreatedAt();
        cCreatedAtTz = qty.getClientCreatedAtTimezone();
        cUpdatedAt = qty.getClientUpdatedAt();
        cUpdatedAtTz = qty.getClientUpdatedAtTimezone();
        cDeletedAt = qty.getClientDeletedAt();
        cDeletedAtTz = qty.getClientDeletedAtTimezone();
        sCreatedAt = qty.getServerCreatedAt();
        sUpdatedAt = qty.getServerUpdatedAt();
        sDeletedAt = qty.getServerDeletedAt();
    }
}
