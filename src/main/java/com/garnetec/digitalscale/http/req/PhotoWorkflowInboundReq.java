/*
 * Mutable request body for a photo workflow inbound entry: date, company, house, member,
 * equipment, barcode, expiry date, unit, batch, base64 photo, weights, material name and price,
 * mostly strings passed through unchanged. The count lives in two string fields, number and num.
 * assignNumberFields or setNumberZero writes them together, and parsePositiveInt reads them back.
 * parsePositiveInt is package-private and also serves PhotoWorkflowFankuReq and
 * PhotoWorkflowOutboundReq.
 */
package com.garnetec.digitalscale.http.req;

public class PhotoWorkflowInboundReq {

    private String date;
    private int companyId;
    private String house_id;
    private String member_no;
    private String memberType;
    private String equipmentNo;//挂秤编号
    private String barcode;
    /**
     * Defaults to "1", so a request that is never given a count reads back as 1.
     */
    private String number = "1";
    /** 与 number 同步写入 */
    private String num = "1";
    private String expire_date;
    private int unit_id;
    private String unit_name;
    /**
     * A primitive, so an unset batch reads as 0.
     */
    private int batch_id;
    private String photo_base64;
    /**
     * The weights and the price are strings stored as given; nothing in this class parses or
     * checks them.
     */
    private String weight;
    private String weight_jin;
    private String material_name;
    private String price;

    public PhotoWorkflowInboundReq() {
    }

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

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public int getNumber() {
        return parsePositiveInt(number, 1);
    }

    public void setNumber(int n) {
        assignNumberFields(n);
    }

    /** 解析件数字符串，无效或小于 1 时返回默认值 */
    static int parsePositiveInt(String s, int defaultIfBad) {
        // Null, empty or whitespace-only input returns the default without any attempt to parse.
        if (s == null || s.trim().isEmpty()) return defaultIfBad;
        try {
            // Parsing as a double accepts decimal text and truncates toward zero. For example,
            // "3.7" gives 3, while "0.9" gives 0 and then fails the >= 1 test. Values beyond the
            // int range clamp, so "1e12" gives Integer.MAX_VALUE.
            int v = (int) Double.parseDouble(s.trim());
            return v >= 1 ? v : defaultIfBad;
        } catch (Exception e) {
            return defaultIfBad;
        }
    }

    private void assignNumberFields(int n) {
        // Counts of 0 or below are stored as "0" in both fields rather than rejected.
        if (n <= 0) {
            this.number = "0";
            this.num = "0";
            return;
        }
        this.number = String.valueOf(n);
        // Copying the same string keeps num equal to number; for example, n = 4 sets both to "4".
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

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
