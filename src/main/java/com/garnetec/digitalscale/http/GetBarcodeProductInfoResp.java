/*
 * Response holder for a barcode lookup, read through getters; the two int flags are exposed as
 * booleans.
 */
package com.garnetec.digitalscale.http;

/**
 * The material a barcode is bound to; unknown_barcode 1 means the barcode is bound to none.
 */
public class GetBarcodeProductInfoResp {
    private String name;
    private String brand;
    /**
     * Held as a double here, while BindBarcodeMaterialReq sends its price as text.
     */
    private double price;
    private int unit_id;
    private String unit_name;
    private int is_weight;
    /**
     * Only exactly 1 marks the barcode as unknown; 0, the int default, and any other value mean it
     * is bound.
     */
    private int unknown_barcode;

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public double getPrice() {
        return price;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public boolean isUnknownBarcode() {
        return unknown_barcode == 1;
    }

    /** Only exactly 1 means weight mode. */
    public boolean isWeightMode() {
        return is_weight == 1;
    }
}
