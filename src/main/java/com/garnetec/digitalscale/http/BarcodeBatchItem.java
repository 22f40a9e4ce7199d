/*
 * Gson model for one batch in a lookup of usable batches by barcode. getRemainLabel turns its
 * remaining amount into display text, either in jin or as a count with a unit.
 */
package com.garnetec.digitalscale.http;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/** 按码查可用批次单条 */
public class BarcodeBatchItem {

    private int batch_id;
    private int inbound_log_id;
    private String expire_date;
    private int remain_number;
    /** 剩余数量（斤） */
    @SerializedName(value = "remain_qty_jin", alternate = {"remainQtyJin"})
    private double remain_qty_jin;
    /** 剩余重量（斤），大于 0 时优先展示 */
    @SerializedName(value = "remain_weight_jin", alternate = {"remainWeightJin"})
    private double remain_weight_jin;
    private String batch_display;

    public int getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(int batch_id) {
        this.batch_id = batch_id;
    }

    public int getInbound_log_id() {
        return inbound_log_id;
    }

    public void setInbound_log_id(int inbound_log_id) {
        this.inbound_log_id = inbound_log_id;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public int getRemain_number() {
        return remain_number;
    }

    public void setRemain_number(int remain_number) {
        this.remain_number = remain_number;
    }

    public String getBatch_display() {
        return batch_display;
    }

    public void setBatch_display(String batch_display) {
        this.batch_display = batch_display;
    }

    /**
     * {@code isCottonWeight} 为 true 时按剩余斤展示，否则按 {@code baseUnit} 展示件数
     */
    public String getRemainLabel(boolean isCottonWeight, String baseUnit) {
        if (isCottonWeight) {
            // Weight wins when positive, otherwise the quantity is used: weight 0 and quantity
            // 12.5 give 剩余 12.50 斤, and Locale.US keeps the decimal point.
            double j = remain_weight_jin > 0 ? remain_weight_jin : remain_qty_jin;
            return String.format(Locale.US, "剩余 %.2f 斤", j);
        }
        // A null baseUnit falls back to 件, so remain_number 3 gives 剩余 3 件; an empty string is
        // used as given.
        String u = baseUnit != null ? baseUnit : "件";
        return String.format(Locale.US, "剩余 %d %s", remain_number, u);
    }
}
