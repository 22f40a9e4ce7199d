/*
 * Mutable holder for a request that assigns unit_id to the material with material_id, scoped by
 * company, member and equipment. Each field passes through its getter and setter unchanged.
 */
package com.garnetec.digitalscale.http;

public class UpdateMaterialUnitReq {
    private int material_id;
    private int companyId;
    private String member_no;
    private String equipmentNo;
    /**
     * Both ids are primitives, so ids that were never set read as 0 rather than null.
     */
    private int unit_id;

    public int getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(int material_id) {
        this.material_id = material_id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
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

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }
}
