/*
 * Response holder with getters only. A batch list that was never filled stays null rather than
 * empty.
 */
package com.garnetec.digitalscale.http;

import java.util.List;

/**
 * Inbound batches of a barcode's material that still have stock, with the material's unit.
 */
public class GetBarcodeBatchesResp {
    private List<BarcodeBatchItem> batches;
    private int unit_id;
    private String unit_name;
    /**
     * Any value other than 1, including the int default 0, reads as not weighed.
     */
    private int is_weight;

    public List<BarcodeBatchItem> getBatches() {
        return batches;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    /** Only exactly 1 means weight mode. */
    public boolean isWeightMode() {
        return is_weight == 1;
    }
}
