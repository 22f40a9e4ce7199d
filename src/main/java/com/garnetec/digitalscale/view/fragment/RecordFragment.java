package com.garnetec.digitalscale.view.fragment;

// PLACEHOLDER (to be replaced)
public class RecordFragment extends MyBaseFragment {
    public interface LoadMoreListen { void loadPage(int page); }
    public static RecordFragment createInstance(long userId) { return new RecordFragment(); }
    public void initView() { }
    public void initData() { }
    public void initEvent() { }
    protected void refreshListData() { }
    protected void onTimeout() { }
}
