/*
 * Request body sent after a face match: the company and equipment number identify the device, and
 * member_no identifies the matched member, with no password involved.
 */
package com.garnetec.digitalscale.http.req;

/**
 * Body of loginFace.html: the member whose library face matched.
 */
public class LoginFaceReq {
    private int companyId;
    private String equipmentNo;
    private String member_no;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }
}
