/*
 * Mutable set of filter values (company id, member type, member number and equipment number), each
 * returned by its getter exactly as stored.
 */
package com.garnetec.digitalscale.http.req;

public class GetListReq {
    private int companyId;
    /**
     * A String here, while PhotoWorkflowFankuReq holds memberType as an int that defaults to 1.
     */
    private String memberType;
    private String member_no;

    private String equipmentNo;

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
}
