/*
 * Response to a picture save, with person and wuliao picture values and a pending-audit id for an
 * inbound part and an outbound part, plus a pendingAudit flag and a message. Most fields accept
 * either camelCase or snake_case keys through Gson's alternate names. The two ForUpload getters
 * turn the Long ids into the String form that UploadImageReq uses.
 */
package com.garnetec.digitalscale.http.resp;

import com.google.gson.annotations.SerializedName;

public class ImageSaveResp {

    /**
     * On reading, Gson accepts both the value and the alternate key. On writing, it always uses
     * the value form, here personPic.
     */
    @SerializedName(value = "personPic", alternate = {"person_pic"})
    private String personPic;
    @SerializedName(value = "wuliaoPic", alternate = {"wuliao_pic"})
    private String wuliaoPic;
    /**
     * This is a boxed Boolean, so a response without pendingAudit leaves it null rather than
     * false. Callers that unbox it need a null check.
     */
    @SerializedName("pendingAudit")
    private Boolean pendingAudit;
    /**
     * A Long can hold ids beyond int range, and it stays null when neither key is present.
     */
    @SerializedName(value = "pendingAuditId", alternate = {"pending_audit_id"})
    private Long pendingAuditId;

    @SerializedName(value = "outboundPersonPic", alternate = {"outbound_person_pic"})
    private String outboundPersonPic;
    @SerializedName(value = "outboundWuliaoPic", alternate = {"outbound_wuliao_pic"})
    private String outboundWuliaoPic;
    @SerializedName(value = "outboundPendingAuditId", alternate = {"outbound_pending_audit_id"})
    private Long outboundPendingAuditId;

    /**
     * The JSON key message is mapped to the differently named field dataMessage.
     */
    @SerializedName("message")
    private String dataMessage;

    public String getOutboundWuliaoPic() {
        return outboundWuliaoPic;
    }

    public void setOutboundWuliaoPic(String outboundWuliaoPic) {
        this.outboundWuliaoPic = outboundWuliaoPic;
    }

    public String getOutboundPersonPic() {
        return outboundPersonPic;
    }

    public void setOutboundPersonPic(String outboundPersonPic) {
        this.outboundPersonPic = outboundPersonPic;
    }

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
    }

    public String getWuliaoPic() {
        return wuliaoPic;
    }

    public void setWuliaoPic(String wuliaoPic) {
        this.wuliaoPic = wuliaoPic;
    }

    public Boolean getPendingAudit() {
        return pendingAudit;
    }

    public void setPendingAudit(Boolean pendingAudit) {
        this.pendingAudit = pendingAudit;
    }

    /** 入库待审核ID */
    public Long getPendingAuditId() {
        return pendingAuditId;
    }

    public void setPendingAuditId(Long pendingAuditId) {
        this.pendingAuditId = pendingAuditId;
    }

    /** 入库待审核ID 的字符串形式，无值时为 null */
    public String getPendingAuditIdForUpload() {
        // For example, an id of 1024 becomes "1024". A null id returns null rather than the text
        // "null" that String.valueOf would produce for a null object.
        return pendingAuditId == null ? null : String.valueOf(pendingAuditId);
    }

    /** 出库待审核ID */
    public Long getOutboundPendingAuditId() {
        return outboundPendingAuditId;
    }

    public void setOutboundPendingAuditId(Long outboundPendingAuditId) {
        this.outboundPendingAuditId = outboundPendingAuditId;
    }

    /**
     * This applies the same conversion to the outbound id: null stays null, and 77 becomes "77".
     */
    public String getOutboundPendingAuditIdForUpload() {
        return outboundPendingAuditId == null ? null : String.valueOf(outboundPendingAuditId);
    }

    public String getDataMessage() {
        return dataMessage;
    }

    public void setDataMessage(String dataMessage) {
        this.dataMessage = dataMessage;
    }
}
