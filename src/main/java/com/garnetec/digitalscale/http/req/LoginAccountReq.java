/*
 * Request body for logging a member in with account and password. The company and equipment number
 * tie the login to this device's company, and the object does no hashing or checking of what the
 * setters receive.
 */
package com.garnetec.digitalscale.http.req;

/**
 * Body of login.html: a member's account and password on this device's company.
 */
public class LoginAccountReq {
    private int companyId;
    private String equipmentNo;
    private String account;
    private String password;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
