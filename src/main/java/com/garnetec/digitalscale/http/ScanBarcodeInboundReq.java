/*
 * Request model for inbound by scanned barcode, carrying item, member and device identifiers,
 * quantity, weights, photo, price and expiry. Quantity lives in two fields, the int number and the
 * string num; setNumber and setNumberZero update both together, while setNum changes only num. The
 * SerializedName alternates matter only when reading JSON; when Gson writes this class each field
 * uses its primary name, and unannotated fields use their field names.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.annotations.SerializedName;

public class ScanBarcodeInboundReq {
    private String barcode;
    private String member_no;
   private String equipmentNo;
   private int companyId;
   private String memberType;
    private int batch_id;
    private String date;
    /**
     * number starts at 1, so a request built without setNumber still asks for one unit, while num
     * stays null until a setter fills it.
     */
    @SerializedName("number")
    private int number = 1;//入库数量
    @SerializedName("weight")
    private String weight;
    private String weight_jin;
    /**
     * Only unit_id is written on serialization; unitId is accepted just when parsing.
     */
    @SerializedName(value = "unit_id", alternate = {"unitId"})
    private int unit_id; // 单位ID
    /**
     * String copy of the quantity, kept separate from number.
     */
    @SerializedName("num")
    private String num;
    private String photo_base64;
    private String material_name;
    private String price;
    private String expire_date;
    private String house_id;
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
    
    // ==========================================
    //             Getter / Setter
    // ==========================================

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }

    public String getExpire_date() { return expire_date; }
    public void setExpire_date(String expire_date) { this.expire_date = expire_date; }

    public int getNumber() { return number; }
    /**
     * setNumber(3) gives num "3", while setNumber(-2) stores -2 in number but "0" in num.
     */
    public void setNumber(int number) {
        this.number = number;
        this.num = number <= 0 ? "0" : String.valueOf(number);
    }
    /**
     * Zeroes both quantity fields in one call so they cannot disagree.
     */
    public void setNumberZero() {
        this.number = 0;
        this.num = "0";
    }
    public int getUnit_id() { return unit_id; }
    public void setUnit_id(int unit_id) { this.unit_id = unit_id; }
    public String getNum() { return num; }
    /**
     * Changes num only, so number and num can differ afterwards.
     */
    public void setNum(String num) { this.num = num; }
    public int getBatch_id() { return batch_id; }
    public void setBatch_id(int batch_id) { this.batch_id = batch_id; }

    public String getPhoto_base64() { return photo_base64; }
    public void setPhoto_base64(String photo_base64) { this.photo_base64 = photo_base64; }

    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    public String getWeight_jin() { return weight_jin; }
    public void setWeight_jin(String weight_jin) { this.weight_jin = weight_jin; }

    public String getMaterial_name() { return material_name; }
    public void setMaterial_name(String material_name) { this.material_name = material_name; }

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
