/*
 * Mutable holder of company, house, equipment and material identifiers plus a material name, with
 * plain accessors. Every field is annotated so that Gson writes one key but reads both the
 * snake_case and camelCase spelling.
 */
package com.garnetec.digitalscale.http.req;

import com.google.gson.annotations.SerializedName;

public class PhotoWorkflowBatchesReq {

    /**
     * On output the key is the value name; on input the alternate is also accepted, so "companyId"
     * and "company_id" both fill this field.
     */
    @SerializedName(value = "companyId", alternate = {"company_id"})
    private int companyId;

    @SerializedName(value = "house_id", alternate = {"houseId"})
    private int house_id;

    @SerializedName(value = "equipmentNo", alternate = {"equipment_no"})
    private String equipmentNo;

    @SerializedName(value = "material_id", alternate = {"materialId"})
    private int material_id;

    @SerializedName(value = "material_name", alternate = {"materialName"})
    private String material_name;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getHouse_id() {
        return house_id;
    }

    public void setHouse_id(int house_id) {
        this.house_id = house_id;
    }

    public String getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(String equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public int getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(int material_id) {
        this.material_id = material_id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }
}
