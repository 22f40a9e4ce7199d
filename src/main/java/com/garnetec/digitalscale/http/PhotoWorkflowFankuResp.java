/*
 * Holds the id of the inbound record that a photo return created, read through one getter.
 */
package com.garnetec.digitalscale.http;

/**
 * The record a photo return created.
 */
public class PhotoWorkflowFankuResp {
    private int rukuId;

    public int getRukuId() {
        return rukuId;
    }
}
