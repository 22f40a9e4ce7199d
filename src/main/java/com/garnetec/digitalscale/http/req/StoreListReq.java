/*
 * Query parameters for a list request: device, member, company, member type, a house id, a
 * warehouse id and a date. All fields are set by the caller and serialized under their field
 * names.
 */
package com.garnetec.digitalscale.http.req;

public class StoreListReq {

    /**
     * houseId is camelCase here, so its JSON key is houseId, not the house_id used by the save
     * requests. warehouseId is a separate field with its own key.
     */
    private String houseId;
    // 硬件设备号
    private String equipmentNo;
    // 会员ID
    private String member_no;
    //公司
    private int companyId;
    /**
     * memberType is a String here, unlike the int memberType in the other requests, so the caller
     * supplies its text form. It stays null until set.
     */
    private String memberType;
    private String warehouseId;
    //日期
    private String date;
    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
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

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


}
