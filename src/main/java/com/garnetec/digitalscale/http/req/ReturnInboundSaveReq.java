/*
 * Plain request body for one save that carries device, member and company identity, the chuku and
 * wuliao ids, a house id, weight, number, two dates and two picture values. It only holds state:
 * callers fill it through setters and Gson maps it to JSON. Unannotated fields keep their Java
 * names as keys, and the three annotated ones use the snake_case keys in their annotations.
 */
package com.garnetec.digitalscale.http.req;

import com.google.gson.annotations.SerializedName;

public class ReturnInboundSaveReq {

    // 硬件设备号
    private String equipmentNo;
    // 会员ID
    private String member_no;
    //公司
    private int companyId;
    private int memberType;

    //出库单号
    @SerializedName(value = "chuku_id")
    private int chukuId;

    /**
     * The annotation alone keeps the JSON key as wuliao_id, so renaming the Java field would not
     * change the key. A missing id in incoming JSON leaves 0.
     */
    @SerializedName(value = "wuliao_id")
    private int wuliaoId;
    /**
     * The annotation value matches the field name, so the key stays house_id. The house id is text
     * here, while MaterialItem reads house_id into an int.
     */
    @SerializedName(value = "house_id")
    private String house_id;
    /**
     * Weight and number are plain strings, so nothing here parses or range-checks them. Whatever
     * text the caller sets is what the field holds.
     */
    private String weight;
    private String number;
    private String date;
    private String expire_date;
    /**
     * These hold picture values as strings. ImageSaveResp carries fields with these same names,
     * personPic and wuliaoPic.
     */
    private String personPic;
    private String wuliaoPic;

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

    public int getChukuId() {
        return chukuId;
    }

    public void setChukuId(int chukuId) {
        this.chukuId = chukuId;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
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
