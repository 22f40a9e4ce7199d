/*
 * Runs the outbound mode of the photo workflow: the user picks a stock row from the list, and if
 * that material needs a batch, its batches are fetched from the server and either applied at once
 * (one batch) or offered in a dialog. The selection state (selectedStock, selectedBatchId,
 * cachedBatches) is read by the base class through validateOutboundStockSelection and the
 * getOutboundStock* hooks when submitting. After a submit the batch is cleared and the stock list
 * reloaded; onStockListLoaded then reselects the same material by id, which fetches its batches
 * again. Batch replies are applied on the UI thread and only while their item is still the
 * selected one.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.PhotoWorkflowBatchItem;
import com.garnetec.digitalscale.http.PhotoWorkflowBatchesResp;
import com.garnetec.digitalscale.http.PhotoWorkflowRespParser;
import com.garnetec.digitalscale.http.PhotoWorkflowStockItem;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.PhotoWorkflowBatchesReq;

import java.util.List;
import java.util.Map;

/**
 * 出库模式：从库存列表选择物料，需要批次的物料再选择出库批次。
 */
public class PhotoOutboundFragment extends PhotoGoodsWorkflowFragment {

    /**
     * Stock row currently selected, or null; cleared on every list load and compared by object
     * identity in the batch callback.
     */
    private PhotoWorkflowStockItem selectedStock;
    private String selectedBatchLabel = "";
    /**
     * Chosen batch id for the selected stock; 0 means none, and validation treats any value <= 0
     * as not chosen.
     */
    private int selectedBatchId;

    /**
     * Batches from the latest successful fetch for the selected stock, reused when the batch line
     * is tapped; null until a non-empty reply arrives.
     */
    private List<PhotoWorkflowBatchItem> cachedBatches;

    private TextView tvSelectedMaterial;
    private TextView tvSelectedBatch;

    /**
     * Builds the fragment with the user id stored in its arguments bundle under the key
     * ARGUMENT_USER_ID.
     */
    public static PhotoOutboundFragment createInstance(long userId) {
        PhotoOutboundFragment f = new PhotoOutboundFragment();
        Bundle args = new Bundle();
        args.putLong("ARGUMENT_USER_ID", userId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photo_workflow_outbound;
    }

    @Override
    protected int getWorkflowMode() {
        return 2;
    }

    @Override
    public void initView() {
        super.initView();
        tvSelectedMaterial = (TextView) findView(R.id.tv_photo_selected_material);
        tvSelectedBatch = (TextView) findView(R.id.tv_photo_selected_batch);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        if (tvSelectedBatch != null) {
            // Reopens the picker only for a batch-tracked stock; while cachedBatches is still null
            // (fetch pending or failed), showBatchPicker returns without a dialog.
            tvSelectedBatch.setOnClickListener(v -> {
                if (selectedStock != null && selectedStock.needsBatch()) {
                    showBatchPicker(cachedBatches);
                }
            });
        }
    }

    @Override
    protected boolean isPhotoOutboundStockMode() {
        return true;
    }

    @Override
    protected void adjustUiForMode() {
        super.adjustUiForMode();
        if (tvSelectedBatch != null) {
            // The batch line stays hidden until a stock that needs a batch is selected.
            tvSelectedBatch.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isOutboundStockWeightMode() {
        return selectedStock != null && selectedStock.isWeightMode();
    }

    @Override
    protected boolean validateOutboundStockSelection() {
        // Returns false with a toast when no stock is selected, or when the stock needs a batch
        // and none has been applied; otherwise true so submission proceeds.
        if (selectedStock == null) {
            MyApplication.getInstance().toast("请从左侧列表选择要出库的物料");
            return false;
        }
        if (selectedStock.needsBatch() && selectedBatchId <= 0) {
            MyApplication.getInstance().toast("请选择出库批次");
            return false;
        }
        return true;
    }

    @Override
    protected String getOutboundStockMaterialName() {
        // These getters fall back to "" or 0 when no stock is selected, so callers never receive
        // null.
        return selectedStock != null && selectedStock.getMaterial_name() != null
                ? selectedStock.getMaterial_name() : "";
    }

    @Override
    protected int getOutboundStockMaterialId() {
        return selectedStock != null ? selectedStock.getMaterial_id() : 0;
    }

    @Override
    protected int getOutboundStockBatchId() {
        return selectedBatchId;
    }

    @Override
    protected int getOutboundStockUnitId() {
        return selectedStock != null ? selectedStock.getUnit_id() : 0;
    }

    @Override
    protected String getOutboundStockUnitName() {
        return selectedStock != null && selectedStock.getUnit_name() != null
                ? selectedStock.getUnit_name() : "";
    }

    @Override
    protected void onAfterSubmitReset() {
        // Only the batch is cleared here; selectedStock is kept so the reloaded list can reselect
        // the same material by id.
        selectedBatchId = 0;
        selectedBatchLabel = "";
        if (tvSelectedBatch != null) {
            tvSelectedBatch.setText("");
            tvSelectedBatch.setVisibility(View.GONE);
        }
        // The reload's result arrives in onStockListLoaded.
        loadStockList();
    }

    @Override
    protected void onStockListLoaded(List<PhotoWorkflowStockItem> list) {
        // The previous material id is captured before clearing, because the new list is matched by
        // material id rather than by object.
        int keepMaterialId = selectedStock != null ? selectedStock.getMaterial_id() : 0;
        // All selection is reset first, so if the material is missing from the new list, or the
        // list is null, nothing stays selected.
        selectedStock = null;
        selectedBatchId = 0;
        cachedBatches = null;
        refreshSelectedMaterialUi();
        if (keepMaterialId <= 0 || list == null) {
            return;
        }
        // Only the first match is used: if material id 12 sits at index 3, the adapter highlights
        // row 3 and onStockSelected runs, fetching batches again when needed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMaterial_id() == keepMaterialId) {
                stockAdapter.setSelectedPosition(i);
                onStockSelected(list.get(i));
                break;
            }
        }
    }

    @Override
    protected void onStockItemPicked(PhotoWorkflowStockItem item, int position) {
        onStockSelected(item);
    }

    /**
     * Every new selection drops any earlier batch and cached batches before the input UI and the
     * batch fetch are updated.
     */
    private void onStockSelected(PhotoWorkflowStockItem item) {
        selectedStock = item;
        selectedBatchId = 0;
        selectedBatchLabel = "";
        cachedBatches = null;
        applyStockInputUi(item);
        refreshSelectedMaterialUi();

        if (item.needsBatch()) {
            if (tvSelectedBatch != null) {
                tvSelectedBatch.setVisibility(View.VISIBLE);
                tvSelectedBatch.setText("点击选择批次");
            }
            fetchBatches(item);
        } else {
            if (tvSelectedBatch != null) {
                tvSelectedBatch.setVisibility(View.GONE);
            }
        }
    }

    private void refreshSelectedMaterialUi() {
        if (tvSelectedMaterial == null) {
            return;
        }
        if (selectedStock == null) {
            tvSelectedMaterial.setText("");
            return;
        }
        // Two lines: the material name, then its availability label.
        String line = selectedStock.getMaterial_name() + "\n" + selectedStock.getAvailabilityLabel();
        tvSelectedMaterial.setText(line);
    }

    private void applyStockInputUi(PhotoWorkflowStockItem item) {
        // Both radio buttons are required; if either is missing the input UI is left as it was.
        if (rbByWeight == null || rbByQty == null) {
            return;
        }
        if (item.isWeightMode()) {
            rbByWeight.setChecked(true);
            if (llWeightRow != null) {
                llWeightRow.setVisibility(View.VISIBLE);
            }
            if (llQtyRow != null) {
                llQtyRow.setVisibility(View.GONE);
            }
            if (tvPhotoWeightUnits != null) {
                String unit = item.getUnit_name();
                // A default unit text is shown when the stock has no unit name.
                tvPhotoWeightUnits.setText(TextUtils.isEmpty(unit) ? "斤" : unit);
            }
        } else {
            rbByQty.setChecked(true);
            if (llWeightRow != null) {
                llWeightRow.setVisibility(View.GONE);
            }
            if (llQtyRow != null) {
                llQtyRow.setVisibility(View.VISIBLE);
            }
            // The quantity label is looked up from the root view on each call; it is null before
            // the view exists.
            TextView tvQtyLabel = getView() != null ? (TextView) getView().findViewById(R.id.tv_photo_qty_label) : null;
            if (tvQtyLabel != null) {
                String unit = item.getUnit_name();
                tvQtyLabel.setText("出库数量（" + (TextUtils.isEmpty(unit) ? "件" : unit) + "）");
            }
        }
    }

    private void fetchBatches(PhotoWorkflowStockItem item) {
        // Without a configuration the fetch quietly stops; an empty equipment number shows a toast
        // instead.
        AppConfiguration cfg = MyApplication.getInstance().getAppConfiguration();
        if (cfg == null) {
            return;
        }
        String equipmentNo = cfg.getEquipmentNo();
        if (TextUtils.isEmpty(equipmentNo)) {
            MyApplication.getInstance().toast("设备编号未配置");
            return;
        }
        PhotoWorkflowBatchesReq req = new PhotoWorkflowBatchesReq();
        req.setCompanyId(Integer.parseInt(cfg.getCompanyId()));
        req.setEquipmentNo(equipmentNo);
        // An unparseable house id ends the fetch with no message, leaving cachedBatches null.
        try {
            req.setHouse_id(Integer.parseInt(cfg.getHouseid()));
        } catch (Exception e) {
            return;
        }
        req.setMaterial_id(item.getMaterial_id());
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        // The token map supplies the "token" and "time" values sent with the request.
        Map<String, String> token = RequestManager.buildToken();
        RequestManager.doRequest_(request.getPhotoWorkflowBatches(
                token.get("token"),
                token.get("time"),
                req
        ), new RequestCallback<JsonElement>() {
            @Override
            public void callback(JsonElement response, String serverTime) {
                // The reply is parsed on the callback thread, and only the UI work is posted to
                // the UI thread.
                PhotoWorkflowBatchesResp resp = PhotoWorkflowRespParser.parseBatches(response);
                runUiThread(() -> {
                    // A reply for a material that is no longer selected is dropped.
                    if (selectedStock != item) {
                        return;
                    }
                    // A null or empty reply shows a toast and leaves cachedBatches null, so
                    // tapping the batch line does nothing and validation keeps blocking
                    // submission.
                    if (resp == null || resp.getBatches().isEmpty()) {
                        MyApplication.getInstance().toast("暂无可用批次");
                        return;
                    }
                    cachedBatches = resp.getBatches();
                    // A single batch is applied with the weight mode and unit from the reply; with
                    // several, the picker takes both from selectedStock instead.
                    if (cachedBatches.size() == 1) {
                        applyBatch(cachedBatches.get(0), resp.isWeightMode(), resp.getUnit_name());
                    } else {
                        showBatchPicker(cachedBatches);
                    }
                });
            }

            @Override
            public void error(int code, String message) {
                // The server message is shown, or a default text when it is empty; the selection
                // is left unchanged.
                String msg = TextUtils.isEmpty(message) ? "加载批次失败" : message;
                runUiThread(() -> MyApplication.getInstance().toast(msg));
            }
        });
    }

    private void showBatchPicker(List<PhotoWorkflowBatchItem> batches) {
        // Skips when there are no batches or the fragment is detached, since requireContext throws
        // when not added.
        if (batches == null || batches.isEmpty() || !isAdded()) {
            return;
        }
        boolean weight = selectedStock != null && selectedStock.isWeightMode();
        String unit = selectedStock != null ? selectedStock.getUnit_name() : "";
        String[] labels = new String[batches.size()];
        for (int i = 0; i < batches.size(); i++) {
            labels[i] = formatBatchLabel(batches.get(i), weight, unit);
        }
        boolean finalWeight = weight;
        String finalUnit = unit;
        new AlertDialog.Builder(requireContext())
                .setTitle("选择出库批次")
                .setItems(labels, (d, which) -> applyBatch(batches.get(which), finalWeight, finalUnit))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private String formatBatchLabel(PhotoWorkflowBatchItem b, boolean weight, String unit) {
        // A missing expiry gets a fallback text, and the entry time keeps at most its first 16
        // characters, so a 19-character timestamp loses its last 3.
        String expire = TextUtils.isEmpty(b.getExpire_date()) ? "无有效期" : b.getExpire_date();
        String time = b.getTime() != null ? b.getTime() : "";
        if (time.length() > 16) {
            time = time.substring(0, 16);
        }
        // Line one holds the batch id, the remaining amount formatted for weight or unit, and the
        // expiry; the entry time goes on a second line only when non-empty.
        StringBuilder sb = new StringBuilder();
        sb.append("批次#").append(b.getBatch_id())
          .append(" · ").append(b.getRemainLabel(weight, unit))
          .append(" · 保质期").append(expire);
        if (!TextUtils.isEmpty(time)) {
            sb.append("\n入库 ").append(time);
        }
        return sb.toString();
    }

    private void applyBatch(PhotoWorkflowBatchItem batch, boolean weight, String unit) {
        // This id is what validation and getOutboundStockBatchId read.
        selectedBatchId = batch.getBatch_id();
        String display = !TextUtils.isEmpty(batch.getBatch_display())
                ? batch.getBatch_display()
                : "批次 " + batch.getBatch_id();
        // Same fields as the picker label, but with a shorter no-expiry text and no entry time.
        selectedBatchLabel = "批次#" + batch.getBatch_id()
                + " · " + batch.getRemainLabel(weight, unit)
                + " · 保质期" + (TextUtils.isEmpty(batch.getExpire_date()) ? "无" : batch.getExpire_date());
        if (tvSelectedBatch != null) {
            tvSelectedBatch.setText(selectedBatchLabel);
        }
    }
}
