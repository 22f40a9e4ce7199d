/*
 * Request body for reading or changing factory settings. It hashes nothing itself, so the caller
 * must set the password already digested.
 */
package com.garnetec.digitalscale.http.req;

/**
 * Body of settings.html and updateSettings.html: the equipment number and the md5 of its password.
 */
public class FactorySettingRequestModel {
    private String equipmentNo;
    private String password;

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
