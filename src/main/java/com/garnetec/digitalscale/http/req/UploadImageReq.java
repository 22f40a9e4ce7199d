/*
 * Request body for uploading two pictures, each as a file name plus a Base64 string, with device,
 * company and member identity and an optional pending_audit_id. The id is a String, which is the
 * same type ImageSaveResp.getPendingAuditIdForUpload returns for its Long ids. Unannotated fields
 * use their Java names as JSON keys.
 */
package com.garnetec.digitalscale.http.req;

import com.google.gson.annotations.SerializedName;

public class UploadImageReq {
    // 硬件设备号
    private String equipmentNo;
    //公司
    private int companyId;

    private String member_no;
    private int memberType;
    private String personPicName;
    /**
     * Each Base64 field holds a whole image as text, so one request can grow large. Nothing here
     * checks that the text is valid Base64.
     */
    private String personPicBase64;
    private String wuliaoPicName;
    private String wuliaoPicBase64;

    /**
     * The key is pending_audit_id. If the field is left null it stays null, and whether that null
     * is written depends on how Gson is configured.
     */
    @SerializedName("pending_audit_id")
    private String pendingAuditId;

    public String getMember_no() {
        return member_no;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public String getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }


    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getPendingAuditId() {
        return pendingAuditId;
    }

    public void setPendingAuditId(String pendingAuditId) {
        this.pendingAuditId = pendingAuditId;
    }

    public String getPersonPicName() {
        return personPicName;
    }

    public void setPersonPicName(String personPicName) {
        this.personPicName = personPicName;
    }

    public String getPersonPicBase64() {
        return personPicBase64;
    }

    public void setPersonPicBase64(String personPicBase64) {
        this.personPicBase64 = personPicBase64;
    }

    public String getWuliaoPicName() {
        return wuliaoPicName;
    }

    public void setWuliaoPicName(String wuliaoPicName) {
        this.wuliaoPicName = wuliaoPicName;
    }

    public String getWuliaoPicBase64() {
        return wuliaoPicBase64;
    }

    public void setWuliaoPicBase64(String wuliaoPicBase64) {
        this.wuliaoPicBase64 = wuliaoPicBase64;
    }
}
