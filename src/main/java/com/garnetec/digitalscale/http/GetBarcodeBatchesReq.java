/*
 * Request body for the getBarcodeBatches call: a scanned barcode together with the company, house
 * and equipment it was scanned from.
 */
package com.garnetec.digitalscale.http;

public class GetBarcodeBatchesReq {
    private String barcode;
    /**
     * A primitive int, so a request whose company id was never set carries 0, not null.
     */
    private int companyId;
    private String house_id;
    private String equipmentNo;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public String getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }
}
