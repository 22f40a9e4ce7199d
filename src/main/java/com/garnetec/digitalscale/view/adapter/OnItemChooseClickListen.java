package com.garnetec.digitalscale.view.adapter;

/**
 * Callback for toggling rows. The chose flag gives the state after the tap.
 */
public interface OnItemChooseClickListen {
    /**
     * 条目某Item点击
     * @param position
     * @param chose 选中状态 true：选中 false：取消
     */
    public void onItemClick(int position, boolean chose);
}
