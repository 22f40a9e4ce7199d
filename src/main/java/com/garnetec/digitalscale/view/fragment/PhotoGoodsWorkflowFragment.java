package com.garnetec.digitalscale.view.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnetec.digitalscale.http.PhotoWorkflowStockItem;
import com.garnetec.digitalscale.view.adapter.PhotoStockListAdapter;

import java.util.List;

// PLACEHOLDER (to be replaced)
public abstract class PhotoGoodsWorkflowFragment extends MyBaseFragment {
    protected PhotoStockListAdapter stockAdapter;
    protected RadioButton rbByWeight, rbByQty;
    protected View llWeightRow, llQtyRow;
    protected TextView tvPhotoWeightUnits;
    protected abstract int getWorkflowMode();
    protected boolean usesPlanListForDate() { return false; }
    protected void onAfterSubmitReset() { }
    protected int getLayoutResId() { return 0; }
    public void initView() { }
    public void initData() { }
    public void initEvent() { }
    protected boolean isPhotoOutboundStockMode() { return false; }
    protected void adjustUiForMode() { }
    protected boolean isOutboundStockWeightMode() { return false; }
    protected boolean validateOutboundStockSelection() { return true; }
    protected String getOutboundStockMaterialName() { return ""; }
    protected int getOutboundStockMaterialId() { return 0; }
    protected int getOutboundStockBatchId() { return 0; }
    protected int getOutboundStockUnitId() { return 0; }
    protected String getOutboundStockUnitName() { return ""; }
    protected void onStockListLoaded(List<PhotoWorkflowStockItem> list) { }
    protected void onStockItemPicked(PhotoWorkflowStockItem item, int position) { }
    protected void loadStockList() { }
    protected void refreshListData() { }
    protected void onTimeout() { }
}
