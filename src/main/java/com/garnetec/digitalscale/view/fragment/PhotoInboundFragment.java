/*
 * Thin workflow subclass: it reports mode 1 to PhotoGoodsWorkflowFragment, answers true to
 * usesPlanListForDate and reloads the stock list after each submit reset.
 */
package com.garnetec.digitalscale.view.fragment;

import android.os.Bundle;

/**
 * 拍照入库
 */
public class PhotoInboundFragment extends PhotoGoodsWorkflowFragment {

    /**
     * Stores userId in the arguments bundle under "ARGUMENT_USER_ID".
     */
    public static PhotoInboundFragment createInstance(long userId) {
        PhotoInboundFragment f = new PhotoInboundFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ARGUMENT_USER_ID", userId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getWorkflowMode() {
        return 1;
    }

    @Override
    protected boolean usesPlanListForDate() {
        return true;
    }

    @Override
    protected void onAfterSubmitReset() {
        loadStockList();
    }
}
