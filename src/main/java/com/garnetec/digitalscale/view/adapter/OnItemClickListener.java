/*
 * Receives the position of a clicked row from the list adapters.
 */
package com.garnetec.digitalscale.view.adapter;

public interface OnItemClickListener {
    /**
     * 条目某Item点击
     * @param position
     */
    public void onItemClick(int position);
}
