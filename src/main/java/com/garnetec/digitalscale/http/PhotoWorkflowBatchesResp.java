/*
 * One material's batches plus the flag and unit name that decide how each batch's getRemainLabel
 * formats its amount.
 */
package com.garnetec.digitalscale.http;

import java.util.ArrayList;
import java.util.List;

public class PhotoWorkflowBatchesResp {

    private int material_id;
    private int is_weight;
    private String material_name;
    private String unit_name;
    private List<PhotoWorkflowBatchItem> batches;

    public int getMaterial_id() {
        return material_id;
    }

    public boolean isWeightMode() {
        // Only 1 means weight mode; a missing flag defaults to 0.
        return is_weight == 1;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public List<PhotoWorkflowBatchItem> getBatches() {
        return batches == null ? new ArrayList<>() : batches;
    }
}
