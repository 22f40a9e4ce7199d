/*
 * Describes one client-side error: when it occurred, its type and scene, the message and stack
 * trace, the build, the device and Android release it ran on, and the equipment and company it
 * belongs to. Only occurredAt has a Gson annotation. Every other field is a plain value with a
 * getter and setter and no validation.
 */
package com.garnetec.digitalscale.http.req;

import com.google.gson.annotations.SerializedName;

public class ClientErrorReportReq {

    /**
     * Gson writes this field as "occurredAt". When reading, it also accepts "occurred_at", so
     * either key fills the same field.
     */
    @SerializedName(value = "occurredAt", alternate = {"occurred_at"})
    private long occurredAt;

    private String errorType;
    private String scene;
    private String message;
    /**
     * The whole stack trace is held as one string, with no length limit applied by this class.
     */
    private String stackTrace;
    private String equipmentNo;
    /**
     * A String here, unlike the int companyId in the other request classes, so a numeric id must
     * be converted before it is set.
     */
    private String companyId;
    private String versionName;
    /**
     * A primitive like androidSdk, so a missing value reads as 0 rather than null.
     */
    private int versionCode;
    private String currentActivity;
    private String deviceModel;
    private String deviceBoard;
    private String deviceHardware;
    private String androidRelease;
    private int androidSdk;
    /**
     * Free-form extra text with no structure imposed by this class.
     */
    private String extra;

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(String currentActivity) {
        this.currentActivity = currentActivity;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceBoard() {
        return deviceBoard;
    }

    public void setDeviceBoard(String deviceBoard) {
        this.deviceBoard = deviceBoard;
    }

    public String getDeviceHardware() {
        return deviceHardware;
    }

    public void setDeviceHardware(String deviceHardware) {
        this.deviceHardware = deviceHardware;
    }

    public String getAndroidRelease() {
        return androidRelease;
    }

    public void setAndroidRelease(String androidRelease) {
        this.androidRelease = androidRelease;
    }

    public int getAndroidSdk() {
        return androidSdk;
    }

    public void setAndroidSdk(int androidSdk) {
        this.androidSdk = androidSdk;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getOccurredAt() {
        return occurredAt;
    }

    public void setOccurredAt(long occurredAt) {
        this.occurredAt = occurredAt;
    }
}
