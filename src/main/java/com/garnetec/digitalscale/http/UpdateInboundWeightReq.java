/*
 * Mutable holder for a request that replaces the weight on the record keyed by rukuId. It carries
 * a free-text reason plus member, equipment and company for scoping, with no logic beyond plain
 * accessors.
 */
package com.garnetec.digitalscale.http;

public class UpdateInboundWeightReq {
    private int rukuId;
    /**
     * A double with no unit conversion, rounding or range check applied here; an unset value reads
     * as 0.0.
     */
    private double weight;
    private String member_no;
    private String equipmentNo;
    /**
     * Free text that is null unless it is set.
     */
    private String reason;
    private int companyId;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getRukuId() {
        return rukuId;
    }

    public void setRukuId(int rukuId) {
        this.rukuId = rukuId;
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
