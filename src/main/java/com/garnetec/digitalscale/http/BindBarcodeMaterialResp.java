/*
 * Response model for binding a barcode to a material; it has only getters, so Gson fills its
 * fields from keys that match their names.
 */
package com.garnetec.digitalscale.http;

public class BindBarcodeMaterialResp {

    private int material_id;
    private String name;
    private int created;
    private String barcode;

    public int getMaterial_id() {
        return material_id;
    }

    public String getName() {
        return name;
    }

    public int getCreated() {
        return created;
    }

    public String getBarcode() {
        return barcode;
    }
}
