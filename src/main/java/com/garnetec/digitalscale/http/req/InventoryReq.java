/*
 * Mutable holder of equipment, company, member type, house, member number and wuliao_id, with
 * plain accessors. Only wuliao_id has a Gson naming annotation.
 */
package com.garnetec.digitalscale.http.req;

import com.google.gson.annotations.SerializedName;

public class InventoryReq {
    private String equipmentNo;
    private int companyId;
    private String memberType;
    private String house_id;
    private String member_no;
    /**
     * Keeps the JSON key "wuliao_id" fixed even if a Gson naming policy or a rename of the field
     * would otherwise change it.
     */
    @SerializedName("wuliao_id")
    private int wuliao_id;

    public int getWuliao_id() {
        return wuliao_id;
    }

    public void setWuliao_id(int wuliao_id) {
        this.wuliao_id = wuliao_id;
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

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }
}
