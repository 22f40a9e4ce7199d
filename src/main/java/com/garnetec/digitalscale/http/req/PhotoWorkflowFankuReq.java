/*
 * Mutable request body for a photo workflow entry carrying house, member, equipment, a nullable
 * chuku_id, a base64 photo, unit, weights, material name and barcode. The count is kept as strings
 * in two fields, number and num. Only setNumber and setNumberZero write these two fields, so they
 * stay equal. getNumber parses number back through PhotoWorkflowInboundReq.parsePositiveInt.
 */
package com.garnetec.digitalscale.http.req;

public class PhotoWorkflowFankuReq {
    private int companyId;
    private String house_id;
    private String member_no;
    private String equipmentNo;
    private int memberType = 1;
    /**
     * Both count fields start as "1", so a request built without setNumber still carries a count
     * of one.
     */
    private String number = "1";
    /** 与 number 同步写入 */
    private String num = "1";
    /**
     * A boxed Integer so it can stay null; the other ids are primitives that default to 0.
     */
    private Integer chuku_id;
    private String photo_base64;
    private int unit_id;
    private String unit_name;
    private String weight;
    private String weight_jin;
    private String material_name;
    private String barcode;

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

    public int getNumber() {
        // Any count below 1, or one that cannot be parsed, falls back to 1, so after setNumberZero
        // this returns 1 even though "0" is stored.
        return PhotoWorkflowInboundReq.parsePositiveInt(number, 1);
    }

    public void setNumber(int n) {
        // Zero and negative counts collapse to "0"; for example, setNumber(-3) stores "0" in both
        // fields.
        if (n <= 0) {
            setNumberZero();
            return;
        }
        // For example, setNumber(5) stores "5" in number and then the same string in num.
        this.number = String.valueOf(n);
        this.num = this.number;
    }

    public void setNumberZero() {
        this.number = "0";
        this.num = "0";
    }

    public String getMember_no() {
        return member_no;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public Integer getChuku_id() {
        return chuku_id;
    }

    public void setChuku_id(Integer chuku_id) {
        this.chuku_id = chuku_id;
    }

    public String getPhoto_base64() {
        return photo_base64;
    }

    public void setPhoto_base64(String photo_base64) {
        this.photo_base64 = photo_base64;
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

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }
}
