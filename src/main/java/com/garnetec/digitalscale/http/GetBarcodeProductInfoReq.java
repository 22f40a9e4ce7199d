/*
 * Request body for the getBarcodeProductInfo call, sending a scanned barcode with its device,
 * company, house and unit, plus an optional photo as text.
 */
package com.garnetec.digitalscale.http;

public class GetBarcodeProductInfoReq {
    private String barcode;
    private String equipmentNo;
    private int companyId;
    private String house_id;
    /**
     * Like companyId, a primitive int, so an unset unit id is 0 rather than null.
     */
    private int unit_id;
    /**
     * The photo travels inline in the JSON body as one String, so its length adds directly to the
     * request size.
     */
    private String photo_base64;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public String getPhoto_base64() {
        return photo_base64;
    }

    public void setPhoto_base64(String photo_base64) {
        this.photo_base64 = photo_base64;
    }
}
