/*
 * Request body filled only through setters; nothing here reads the fields back.
 */
package com.garnetec.digitalscale.http;

/**
 * Body of bindBarcodeMaterial: binds a barcode to an existing material, or with material_id 0
 * creates the material from name, unit and price.
 */
public class BindBarcodeMaterialReq {
    private int companyId;
    private String equipmentNo;
    private String barcode;
    /**
     * Left at 0 unless set, since Java int fields default to 0, so an unset id selects creating
     * the material.
     */
    private int material_id;
    private String house_id;
    private String member_no;
    private String name;
    /**
     * The price is kept as text rather than as a number.
     */
    private String price;
    /**
     * Like companyId, stays 0 when never set.
     */
    private int unit_id;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setMaterial_id(int material_id) {
        this.material_id = material_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }
}
