/*
 * Mutable holder for a request that replaces the weight on the record keyed by chukuId. It carries
 * a reason plus member, equipment and company, and its accessors are plain pass-throughs.
 */
package com.garnetec.digitalscale.http;

public class UpdateOutboundWeightReq {
    /**
     * A primitive, so an id that was never set reads as 0.
     */
    private int chukuId;
    /**
     * An unset weight reads as 0.0; no unit or range checks are made here.
     */
    private double weight;
    private String member_no;
    private String equipmentNo;
    private int companyId;
    /**
     * Free text that is null unless it is set.
     */
    private String reason;
    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getChukuId() {
        return chukuId;
    }

    public void setChukuId(int chukuId) {
        this.chukuId = chukuId;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
