/*
 * Request body built around a scanned barcode, with device, company, house and member identity and
 * an int count. For a return it adds an optional chuku_id, a Base64 photo, a weight in jin and a
 * material name. No field is annotated, so Gson uses each field name as its JSON key.
 */
package com.garnetec.digitalscale.http.req;

public class ScanBarcodeFankuReq {
    private String barcode;
    private String equipmentNo;
    private int companyId;
    private String house_id;
    /**
     * number is an int here, while ReturnInboundSaveReq and StoreSaveReq keep number as a String.
     */
    private int number;
    private String member_no;
    /**
     * memberType starts at 1, so a caller that never calls setMemberType still sends 1. The other
     * request classes leave their int memberType at 0.
     */
    private int memberType=1;
    //出库单ID
    private Integer chuku_id;
    //退货拍摄照片（Base64）
    private String photo_base64;
    //重量（斤）
    private String weight_jin;
    //物料名称
    private String material_name;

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
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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

    /**
     * chuku_id is a boxed Integer, so it can be null when absent and is then distinct from an id
     * of 0. The getter may return null, so unboxing it into an int without a check throws a
     * NullPointerException.
     */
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

    /**
     * The jin weight is kept as text with no parsing, so any format the caller builds passes
     * through unchanged.
     */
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
