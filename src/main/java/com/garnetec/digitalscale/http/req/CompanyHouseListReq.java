/*
 * Mutable pair of equipment number and company id with plain accessors; a companyId that was never
 * set reads as 0.
 */
package com.garnetec.digitalscale.http.req;

public class CompanyHouseListReq {
    private String equipmentNo;
    private int companyId;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }
}
