/*
 * Gson model of one stock entry in the photo workflow. Each annotated field reads both its
 * snake_case key and a camelCase alternate, and absent keys leave numbers at 0 and strings at
 * null. The getters expose a subset of the fields, turn the integer flags into booleans and build
 * a display label from available_qty and unit_name.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * 工作流库存项
 */
public class PhotoWorkflowStockItem {

    /**
     * Alternates only widen what is read; if a payload carries both material_id and materialId,
     * Gson keeps the one it reads last.
     */
    @SerializedName(value = "material_id", alternate = {"materialId"})
    private int material_id;
    @SerializedName(value = "material_name", alternate = {"materialName"})
    private String material_name;
    private String spec;
    private String brand;
    private String litpic;
    @SerializedName(value = "available_number", alternate = {"availableNumber"})
    private double available_number;
    @SerializedName(value = "unit_id", alternate = {"unitId"})
    private int unit_id;
    @SerializedName(value = "unit_name", alternate = {"unitName"})
    private String unit_name;
    @SerializedName(value = "available_weight_jin", alternate = {"availableWeightJin"})
    private double available_weight_jin;
    @SerializedName(value = "available_qty", alternate = {"availableQty"})
    private double available_qty;
    @SerializedName(value = "batch_count", alternate = {"batchCount"})
    private int batch_count;
    @SerializedName(value = "last_inbound_date", alternate = {"lastInboundDate"})
    private String last_inbound_date;
    @SerializedName(value = "need_batch", alternate = {"needBatch"})
    private int need_batch;
    @SerializedName(value = "is_weight", alternate = {"isWeight"})
    private int is_weight;
    private String barcode;
    private double price;

    public int getMaterial_id() {
        return material_id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public String getSpec() {
        // A null spec becomes an empty string so callers can concatenate it; the other string
        // getters can still return null.
        return spec != null ? spec : "";
    }

    public String getBrand() {
        return brand;
    }

    public String getLitpic() {
        return litpic;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    /** 1=称重，其余为件数 */
    public boolean isWeightMode() {
        // Only exactly 1 counts; 0, 2 or a missing is_weight all mean count mode.
        return is_weight == 1;
    }

    /** 是否需要批次 */
    public boolean needsBatch() {
        // Same rule as isWeightMode: need_batch must be exactly 1.
        return need_batch == 1;
    }

    public double getAvailable_qty() {
        return available_qty;
    }

    public String getLast_inbound_date() {
        return last_inbound_date;
    }

    public String getAvailabilityLabel() {
        String un = unit_name != null ? unit_name : "";
        // Locale.US keeps the decimal point a dot; available_qty 3.456 with unit_name "kg" gives
        // "可出 3.46 kg", and a null unit_name gives "可出 3.46 " with a trailing space.
        return String.format(java.util.Locale.US, "可出 %.2f %s", available_qty, un);
    }
}
