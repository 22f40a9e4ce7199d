/*
 * Mutable request body for a photo workflow outbound entry: company, house, material id, date,
 * member, equipment, barcode, unit, batch, base64 photo, weights and material name, mostly passed
 * through unchanged. Only material_id has a Gson annotation, so it is written as "material_id" and
 * read from either that key or "materialId". The count is held in the number and num strings.
 * setNumber and setNumberZero write them together, and getNumber reads them back through
 * PhotoWorkflowInboundReq.parsePositiveInt.
 */
package com.garnetec.digitalscale.http.req;

import com.google.gson.annotations.SerializedName;

public class PhotoWorkflowOutboundReq {
    private int companyId;
    private String house_id;
    @SerializedName(value = "material_id", alternate = {"materialId"})
    private int material_id;
    private String date;
    private String member_no;
    private String memberType;
    private String equipmentNo;//挂秤编号
    private String barcode;
    /**
     * Starts at "1", so a request built without setNumber carries a count of one.
     */
    private String number = "1";
    /** 与 number 同步写入 */
    private String num = "1";
    private int unit_id;
    private String unit_name;
    /**
     * A primitive batch id; an unset value reads as 0.
     */
    private int batch_id;
    private String photo_base64;
    /**
     * The weights are strings kept exactly as set, with no parsing or unit conversion here.
     */
    private String weight;
    private String weight_jin;
    private String material_name;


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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getNumber() {
        // Anything below 1, or anything that cannot be parsed, reads as 1, so a "0" stored by
        // setNumberZero comes back as 1 here.
        return PhotoWorkflowInboundReq.parsePositiveInt(number, 1);
    }

    public void setNumber(int n) {
        // Non-positive counts are handed to setNumberZero; for example, setNumber(0) stores "0" in
        // both number and num.
        if (n <= 0) {
            setNumberZero();
            return;
        }
        // For example, setNumber(12) writes "12" to number and then the same string to num, which
        // keeps the two equal.
        this.number = String.valueOf(n);
        this.num = this.number;
    }

    public void setNumberZero() {
        this.number = "0";
        this.num = "0";
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public int getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(int batch_id) {
        this.batch_id = batch_id;
    }

    public String getPhoto_base64() {
        return photo_base64;
    }

    public void setPhoto_base64(String photo_base64) {
        this.photo_base64 = photo_base64;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight_jin() {
        return weight_jin;
    }

    public void setWeight_jin(String weight_jin) {
        this.weight_jin = weight_jin;
    }

    public int getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(int material_id) {
        this.material_id = material_id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }
}
