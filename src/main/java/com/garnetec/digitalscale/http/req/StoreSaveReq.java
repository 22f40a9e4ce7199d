/*
 * Request body for a save that records one wuliao with its house, weight, number, price, dates and
 * picture values, plus the sender's device, member and company. It has the same shape as
 * ReturnInboundSaveReq but drops the chuku id and adds price and the int withOutboundSave. Gson
 * maps it to JSON, writing the two annotated fields as wuliao_id and house_id.
 */
package com.garnetec.digitalscale.http.req;

import com.google.gson.annotations.SerializedName;

public class StoreSaveReq {

    // 硬件设备号
    private String equipmentNo;
    // 会员ID
    private String member_no;
    //公司
    private int companyId;
    private int memberType;

    /**
     * The JSON key is wuliao_id while the Java name is wuliaoId. Removing the annotation would
     * change the key to wuliaoId.
     */
    @SerializedName(value = "wuliao_id")
    private int wuliaoId;
    @SerializedName(value = "house_id")
    private String house_id;
    private String weight;
    private String number;
    private String date;
    private String expire_date;
    private String personPic;
    private String wuliaoPic;
    /**
     * price is kept as a string, so a value such as "3.10" passes through exactly as typed.
     * MaterialItem, by contrast, parses its own price into a double.
     */
    private String price;
    /**
     * Holds whatever int the caller sets and is 0 if never set; no values are checked here.
     */
    private int withOutboundSave;

    public int getWithOutboundSave() {
        return withOutboundSave;
    }

    public void setWithOutboundSave(int withOutboundSave) {
        this.withOutboundSave = withOutboundSave;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }


    public int getWuliaoId() {
        return wuliaoId;
    }

    public void setWuliaoId(int wuliaoId) {
        this.wuliaoId = wuliaoId;
    }


    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
    }

    public String getWuliaoPic() {
        return wuliaoPic;
    }

    public void setWuliaoPic(String wuliaoPic) {
        this.wuliaoPic = wuliaoPic;
    }
}
