/*
 * Request body for searching materials to bind a barcode to. The company and device fields
 * identify the caller, and the keyword narrows the search; it stores only what the setters
 * receive.
 */
package com.garnetec.digitalscale.http;

/**
 * Body of searchMaterialForBind: materials matching a keyword, for binding a barcode.
 */
public class SearchMaterialForBindReq {
    private int companyId;
    private String equipmentNo;
    private String keyword;
    private String barcode;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
