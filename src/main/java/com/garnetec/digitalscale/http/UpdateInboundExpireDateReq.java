/*
 * Mutable holder for a request that sets an expiry date on one inbound log entry, identified by
 * inbound_log_id and scoped by company, house, member and equipment. Each field has a plain getter
 * and setter with no checks.
 */
package com.garnetec.digitalscale.http;

public class UpdateInboundExpireDateReq {
    private int inbound_log_id;
    /**
     * Kept as the String it is given; no date format is parsed or enforced here.
     */
    private String expire_date;
    private String equipmentNo;
    private String member_no;
    private String house_id;

    /**
     * Reads as 0 when it was never set, the same as inbound_log_id.
     */
    private int companyId;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getInbound_log_id() {
        return inbound_log_id;
    }

    public void setInbound_log_id(int inbound_log_id) {
        this.inbound_log_id = inbound_log_id;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public String getMember_no() {
        return member_no;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }
}
