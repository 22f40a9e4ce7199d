/*
 * Holds one stock batch read from JSON and formats its remaining amount as jin for weighed goods
 * or as a unit count.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class PhotoWorkflowBatchItem {

    /**
     * Gson fills this field from either the snake_case key or its camelCase alternate.
     */
    @SerializedName(value = "batch_id", alternate = {"batchId"})
    private int batch_id;

    @SerializedName(value = "inbound_log_id", alternate = {"inboundLogId"})
    private int inbound_log_id;

    @SerializedName(value = "time", alternate = {"inbound_time"})
    private String time;

    @SerializedName(value = "expire_date", alternate = {"expireDate"})
    private String expire_date;

    @SerializedName(value = "remain_number", alternate = {"remainNumber"})
    private double remain_number;

    @SerializedName(value = "remain_weight_jin", alternate = {"remainWeightJin"})
    private double remain_weight_jin;

    @SerializedName(value = "remain_qty_jin", alternate = {"remainQtyJin"})
    private double remain_qty_jin;

    @SerializedName(value = "remain_qty", alternate = {"remainQty"})
    private double remain_qty;

    @SerializedName(value = "batch_display", alternate = {"batchDisplay"})
    private String batch_display;

    public String getTime() {
        return time == null ? "" : time;
    }

    public int getBatch_id() {
        return batch_id;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getBatch_display() {
        return batch_display;
    }

    public String getRemainLabel(boolean isWeight, String unitName) {
        if (isWeight) {
            // Falls back to remain_qty_jin when the weight is 0 or negative; for example, weight 0
            // and qty 3.5 give 剩余 3.50 斤.
            double w = remain_weight_jin > 0 ? remain_weight_jin : remain_qty_jin;
            return String.format(Locale.US, "剩余 %.2f 斤", w);
        }
        // %.0f rounds to whole units, so 2.6 shows as 3; Locale.US fixes the decimal point, and a
        // null unit name shows 件.
        return String.format(Locale.US, "剩余 %.0f %s", remain_number, unitName == null ? "件" : unitName);
    }
}
