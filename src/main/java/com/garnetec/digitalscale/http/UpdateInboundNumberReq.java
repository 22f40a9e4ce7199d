/*
 * Mutable holder for a request that changes the count on one record keyed by rukuId. It also
 * carries house, expiry date, member, equipment, company and material_id, and its accessors pass
 * values straight through without validation.
 */
package com.garnetec.digitalscale.http;

public class UpdateInboundNumberReq {
    /**
     * Like the other int fields, this reads as 0 if the caller never sets it, so a forgotten id
     * cannot be told apart from an id of 0.
     */
    private int rukuId;
    private String house_id;
    private String expire_date;
    private String member_no;
    private String equipmentNo;
    private int companyId;
    private int material_id;
    /**
     * Stored exactly as set; no lower bound is applied, so zero or negative counts pass through
     * unchanged.
     */
    private int number;

    public int getRukuId() {
        return rukuId;
    }

    public void setRukuId(int rukuId) {
        this.rukuId = rukuId;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(int material_id) {
        this.material_id = material_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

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
}
