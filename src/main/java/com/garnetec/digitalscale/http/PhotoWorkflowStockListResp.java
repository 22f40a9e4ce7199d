/*
 * Carries the photo workflow's stock items as a single list, which the stock list parser's callers
 * read through one getter.
 */
package com.garnetec.digitalscale.http;

import java.util.List;

/**
 * The photo workflow's stock list.
 */
public class PhotoWorkflowStockListResp {
    private List<PhotoWorkflowStockItem> list;

    public List<PhotoWorkflowStockItem> getList() {
        return list;
    }
}
