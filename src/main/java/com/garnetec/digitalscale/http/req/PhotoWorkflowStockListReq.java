/*
 * Request body for the photo workflow's stock list. house_id is a string while companyId is an
 * int, matching how the photo fragment passes the configured house id unchanged and parses the
 * company id.
 */
package com.garnetec.digitalscale.http.req;

/**
 * Body of photoWorkflowStockList: the materials of a house.
 */
public class PhotoWorkflowStockListReq {
    private int companyId;
    private String house_id;
    private String equipmentNo;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }
}
