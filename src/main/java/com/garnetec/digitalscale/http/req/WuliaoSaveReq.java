/*
 * Request body for saving one wuliao entry against a cookmenu: ids for both, an int weight, a
 * date, two picture strings and the sender's device, member and company. No annotations are used,
 * so cookmenu_id and wuliao_id become JSON keys because the fields themselves are spelled in
 * snake_case.
 */
package com.garnetec.digitalscale.http.req;

public class WuliaoSaveReq {

    // 硬件设备号
    private String equipmentNo;
    // 会员ID
    private String member_no;
    //公司
    private int companyId;
    private int memberType;
    //日期
    private String date;
    //菜谱ID
    private int cookmenu_id;
    //物料ID
    private int wuliao_id;
    /**
     * weight is an int here, while StoreSaveReq and ReturnInboundSaveReq send weight as a string.
     * A fractional weight must be rounded before setWeight is called; MaterialItem.getWeight
     * already returns a rounded int.
     */
    private int weight;
    private String wuliaoPic;
    private String personPic;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getWuliaoPic() {
        return wuliaoPic;
    }

    public void setWuliaoPic(String wuliaoPic) {
        this.wuliaoPic = wuliaoPic;
    }

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCookmenu_id() {
        return cookmenu_id;
    }

    public void setCookmenu_id(int cookmenu_id) {
        this.cookmenu_id = cookmenu_id;
    }

    public int getWuliao_id() {
        return wuliao_id;
    }

    public void setWuliao_id(int wuliao_id) {
        this.wuliao_id = wuliao_id;
    }
}
