/*
 * Mutable holder for a request that changes the count on the record keyed by chukuld. It also
 * carries house, member, equipment, company and material_id, and only the chukuld field has a Gson
 * naming annotation.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.annotations.SerializedName;

public class UpdateOutboundNumberReq {
    /**
     * Pins the JSON key to "chukuld" even if a Gson field-naming policy or a rename of the field
     * would otherwise change it.
     */
    @SerializedName("chukuld")
    private int chukuld;
    private String house_id;
    private String member_no;
    private String equipmentNo;
    private int companyId;
    private int material_id;
    /**
     * Stored as given; zero and negative values are not rejected here.
     */
    private int number;


    public int getChukuld() {
        return chukuld;
    }

    public void setChukuld(int chukuld) {
        this.chukuld = chukuld;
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
