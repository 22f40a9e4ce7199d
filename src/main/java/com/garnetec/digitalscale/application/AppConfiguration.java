/*
 * Holds the device, store, member and login settings as a plain bean, with defaults set on the
 * fields themselves. Setters only change memory. A caller must call save() to persist them, and
 * save() writes the whole object as UTF-8 JSON to the settings file in the application's root
 * folder. Loading is not done in this class, so values come back only through whatever code reads
 * that file and fills a new instance.
 */
package com.garnetec.digitalscale.application;

import android.util.Log;

import com.garnetec.digitalscale.file.ApplicationFileManager;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.utils.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AppConfiguration {
    /**
     * Starts as an empty string, not null, so getEquipmentNo returns "" until a value is set.
     */
    private String equipmentNo = "";
    private String companyId;
    private String storeRealname;
    private String companyRealname;
    private String houseid;
    /**
     * Starts as an empty list, so getUnit returns an empty list rather than null on a fresh
     * instance.
     */
    private ArrayList<String> unit = new ArrayList<>();
    private String memberFace;
    private String member;
    private String welcome;
    private String username;
    private String memberName;
    private Double memberType;
    private String member_no;
    private String key;
    private String houseName;
    private String id;
    private boolean isUserLogin;
    /**
     * Capture rotation defaults to 0 and preview rotation to -1. A caller that reads them before
     * anything is set gets these exact values.
     */
    private int faceCaptureDegrees = 0;
    private int facePreviewDegress = -1;
    /**
     * 物业密码 默认空
     */
    private String adminPassword;
    /**
     * Unlike adminPassword, the login password starts as "" rather than null.
     */
    private String loginPassWord = "";
    private boolean hasLicence;
    /**
     * 设备标识
     */
    private String equipmentName;
    /**
     * 升级包code
     */
    private String downAppCode;
    /**
     * 升级包Text
     */
    private String downAppText;
    /**
     * 设备型号
     */
    private String model;
    /**
     * 系统更新时间
     */
    private long lastTime = 0;
    /**
     * 串口波特率
     */
    private int baudrate = 115200;
    /**
     * 锁屏
     */
    private int lockScreen;
    /**
     * 锁屏时间(单位:秒)
     */
    private int lockScreenTime = 10*60;
    /**
     * 照片工作流摄像头类型（主摄：0，抓拍：1）
     */
    private int photoWorkflowCameraType = 0;

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this configuration and
     * the next save() includes the change.
     */
    public ArrayList<String> getUnit() {
        return unit;
    }

    /**
     * Stores the given reference as is; a null list is kept and then returned by getUnit.
     */
    public void setUnit(ArrayList<String> unit) {
        this.unit = unit;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getHouseid() {
        return houseid;
    }

    public void setHouseid(String houseid) {
        this.houseid = houseid;
    }

    public String getMemberFace() {
        return memberFace;
    }

    public void setMemberFace(String memberFace) {
        this.memberFace = memberFace;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /**
     * Double rather than double, so the value is null until set, and unboxing it before then
     * throws.
     */
    public Double getMemberType() {
        return memberType;
    }

    public void setMemberType(Double memberType) {
        this.memberType = memberType;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    /**
     * Defaults to false. Like every setter here, the change reaches the file only after save().
     */
    public boolean isUserLogin() {
        return isUserLogin;
    }

    public void setUserLogin(boolean userLogin) {
        isUserLogin = userLogin;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getFacePreviewDegress() {
        return facePreviewDegress;
    }

    public void setFacePreviewDegress(int facePreviewDegress) {
        this.facePreviewDegress = facePreviewDegress;
    }

    public int getFaceCaptureDegrees() {
        return faceCaptureDegrees;
    }

    public void setFaceCaptureDegrees(int faceCaptureDegrees) {
        this.faceCaptureDegrees = faceCaptureDegrees;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Defaults to 115200 when never set.
     */
    public int getBaudrate() {
        return baudrate;
    }

    /**
     * No range check is made; any int, including 0 or a negative, is stored and later saved.
     */
    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public String getStoreRealname() {
        return storeRealname;
    }

    public void setStoreRealname(String storeRealname) {
        this.storeRealname = storeRealname;
    }

    public String getCompanyRealname() {
        return companyRealname;
    }

    public void setCompanyRealname(String companyRealname) {
        this.companyRealname = companyRealname;
    }

    /**
     * Serializes the current field values with StringUtil.fromBean, encodes the text as bytes, and
     * hands them to ApplicationFileManager under the ROOT folder and
     * MyApplication.APPLICATION_SETTING_FILE.
     */
    public void save() {
        MyApplication.getInstance();
        String json = StringUtil.fromBean(this);
        try {
            // The charset is fixed to UTF-8, so the bytes do not depend on the platform default,
            // and a reader must decode with UTF-8 for non-ASCII text to come back intact.
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            // Write errors are caught and logged; the caller gets no sign of a failed save.
            ApplicationFileManager.write(ApplicationFolderEnum.ROOT, MyApplication.APPLICATION_SETTING_FILE, bytes);
        } catch (Exception e) {
            Log.e("AppConfiguration", "save failed", e);
        }
    }

    public String getMember_no() {
        return member_no;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWelcome() {
        return welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }
    /**
     * The field has no initializer, so this returns null until setAdminPassword is called.
     */
    public String getAdminPassword() {
        return adminPassword;
    }

    public String getLoginPassWord() {
        return loginPassWord;
    }

    public void setLoginPassWord(String loginPassWord) {
        this.loginPassWord = loginPassWord;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public boolean isHasLicence() {
        return hasLicence;
    }

    public void setHasLicence(boolean hasLicence) {
        this.hasLicence = hasLicence;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getDownAppCode() {
        return downAppCode;
    }

    public void setDownAppCode(String downAppCode) {
        this.downAppCode = downAppCode;
    }

    public String getDownAppText() {
        return downAppText;
    }

    public void setDownAppText(String downAppText) {
        this.downAppText = downAppText;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns 0 until a time is set, which lets a reader tell that nothing was recorded.
     */
    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getLockScreen() {
        return lockScreen;
    }

    public void setLockScreen(int lockScreen) {
        this.lockScreen = lockScreen;
    }

    /**
     * Value is in seconds, and the default 10*60 gives 600 seconds, that is ten minutes.
     */
    public int getLockScreenTime() {
        return lockScreenTime;
    }

    /**
     * The value is stored as given with no check, so 0 or a negative value is kept as is.
     */
    public void setLockScreenTime(int lockScreenTime) {
        this.lockScreenTime = lockScreenTime;
    }

    public int getPhotoWorkflowCameraType() {
        return photoWorkflowCameraType;
    }

    /**
     * The setter does not check the value against the 0 and 1 listed on the field, so any int is
     * stored.
     */
    public void setPhotoWorkflowCameraType(int photoWorkflowCameraType) {
        this.photoWorkflowCameraType = photoWorkflowCameraType;
    }
}
