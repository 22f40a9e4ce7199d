/*
 * Thin workflow subclass: it reports mode 3 to PhotoGoodsWorkflowFragment, answers true to
 * usesPlanListForDate and reloads the stock list after each submit reset.
 */
package com.garnetec.digitalscale.view.fragment;

import android.os.Bundle;

public class PhotoFankuFragment extends PhotoGoodsWorkflowFragment {

    /**
     * Stores userId in the arguments bundle under "ARGUMENT_USER_ID".
     */
    public static PhotoFankuFragment createInstance(long userId) {
        PhotoFankuFragment f = new PhotoFankuFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ARGUMENT_USER_ID", userId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getWorkflowMode() {
        return 3;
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
