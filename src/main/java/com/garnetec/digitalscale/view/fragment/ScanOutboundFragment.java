/*
 * Runs barcode-scan stock outbound and lists past outbound records from the local database. A scan
 * goes through scanResult, then doGetBarcodeProductInfo, then doGetBarcodeBatches, which picks the
 * unit id and unit name. showOutboundDialogWithProductInfo then collects a quantity or weight, and
 * parseAndSubmitOutbound hands it to doScanBarcodeOutbound. The success callback of that request
 * writes the record with RecordDB.addOutbound and calls refreshListData, which rebuilds the list
 * from queryAllOutbound. The isloading flag is shared across the whole chain: it blocks new scans
 * while a request is open, and each success, error or early-exit branch clears it. Every request
 * takes its company, warehouse, equipment and member fields from AppConfiguration and its token
 * and time from RequestManager.buildToken.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.db.RecordDB;
import com.garnetec.digitalscale.http.BarcodeBatchItem;
import com.garnetec.digitalscale.http.GetBarcodeBatchesReq;
import com.garnetec.digitalscale.http.GetBarcodeBatchesResp;
import com.garnetec.digitalscale.http.GetBarcodeProductInfoReq;
import com.garnetec.digitalscale.http.GetBarcodeProductInfoResp;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.PhotoWorkflowWeightFields;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.ScanBarcodeInboundReq;
import com.garnetec.digitalscale.http.ScanBarcodeInboundResp;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.InboundUnitNames;
import com.garnetec.digitalscale.utils.JsonLog;
import com.garnetec.digitalscale.view.adapter.ScanInboundRvAdapter;
import com.garnetec.digitalscale.view.dialog.ImagePopupwindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zuo.biao.library.model.Entry;

/**
 * Reuses the inbound list layout and ScanInboundRvAdapter, passing false as the adapter's flag,
 * and hides the unit and price headers for outbound rows.
 */
public class ScanOutboundFragment extends MyBaseFragment{

    /**
     * Bundle keys written by createInstance and read back in onCreateView.
     */
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    public static final String ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";

    private static final String TAG = "ScanOutboundFragment";
    /**
     * Tag used for the Log.w and JsonLog traces of each API call and of the list contents.
     */
    private static final String LOG_API_DEBUG = "DS_SCAN_API";
    /**
     * Stays 0 when no arguments, or no user id argument, are supplied.
     */
    private long userId = 0;
    private String userName = null;
    private RecyclerView rv_scan_inbound;
    private List<Entry<String, String>> list;
    /**
     * Set true when a product lookup or an outbound submit starts; scanResult rejects scans and
     * doScanBarcodeOutbound returns early while it is true.
     */
    private boolean isloading = false;

    /**
     * Delegates with a null user name, which onCreateView then reads back as null.
     */
    public static ScanOutboundFragment createInstance(long userId) {
        return createInstance(userId, null);
    }

    /**
     * Values go into fragment arguments rather than fields, so onCreateView is the single place
     * that reads them.
     */
    public static ScanOutboundFragment createInstance(long userId, String userName) {
        ScanOutboundFragment fg = new ScanOutboundFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_USER_ID, userId);
        args.putString(ARGUMENT_USER_NAME, userName);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_scan_inbound);

        // Arguments are read before initView, and initView must run before initData because
        // refreshListData needs rv_scan_inbound.
        argument = getArguments();
        if (argument != null) {
            // The current field value is the default, so a missing key leaves userId at 0 and
            // userName at null.
            userId = argument.getLong(ARGUMENT_USER_ID, userId);
            userName = argument.getString(ARGUMENT_USER_NAME, userName);
        }

        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 切到该 Tab 只读本地库，列表不依赖 HTTP；请求发生在成功出库并 addOutbound 之后
        List listOut = RecordDB.getInstance().queryAllOutbound();
        int n = listOut == null ? 0 : listOut.size();
        android.util.Log.w(LOG_API_DEBUG, "tab_scan_outbound visible rows=" + n + " source=SQLite (tab switch does not call HTTP)");
        JsonLog.asGsonList(LOG_API_DEBUG, "outbound_list_db", listOut, 5);
    }

    @Override
    public void initView() {
        rv_scan_inbound = (RecyclerView) findView(R.id.rv_scan_inbound);
        // The shared layout has unit and price column titles that the outbound list does not fill,
        // so both are hidden.
        findView(R.id.tv_unit_title).setVisibility(View.GONE);
        findView(R.id.tv_price_title).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // 列表每次从 RecordDB 读取（无 HTTP 拉取）
        refreshListData();
    }

    @Override
    protected void refreshListData() {
        // 始终 queryAllOutbound()：经 RecordDB.addOutbound 写入 SQLite 后即可在此查询出
        ScanInboundRvAdapter adapterIn = new ScanInboundRvAdapter(getActivity(), RecordDB.getInstance().queryAllOutbound(), false);
        // Each call builds a fresh adapter and layout manager from a full queryAllOutbound read,
        // so a new record shows up by replacing the list rather than inserting into it.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv_scan_inbound.setAdapter(adapterIn);
        rv_scan_inbound.setLayoutManager(manager);
    }

    @Override
    protected void scanResult(String content) {
        // Null or whitespace-only content is ignored; otherwise the trimmed barcode starts the
        // lookup chain.
        super.scanResult(content);
        if (content != null && !content.trim().isEmpty()) {
            // A scan that arrives during a lookup or submit is dropped with a toast and not
            // queued.
            if (isloading) {
                MyApplication.getInstance().toast("请稍后操作..");
                return;
            }
            doGetBarcodeProductInfo(content.trim());
        }
    }

    /**
     * 调用 getBarcodeProductInfo：仅 isUnknownBarcode=true 时为未建档，提示后不走 getBarcodeBatches；
     * 否则继续请求 getBarcodeBatches，再弹出出库弹窗（条码、物料名称、品牌、批次列表）。
     */
    private void doGetBarcodeProductInfo(String barcode) {
        if (barcode == null || barcode.isEmpty()) return;
        Log.d(TAG, "[出库] getBarcodeProductInfo 请求开始, barcode=" + barcode);

        // From here isloading stays true through both lookups; it is cleared on an unknown
        // barcode, on an error here, or in doGetBarcodeBatches.
        isloading = true;
        showLoadingDialog("查询商品信息...");
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        GetBarcodeProductInfoReq req = new GetBarcodeProductInfoReq();
        req.setBarcode(barcode);
        // Without configuration the request still goes out, with an empty equipment number and no
        // company or warehouse.
        req.setEquipmentNo(appConfiguration != null ? appConfiguration.getEquipmentNo() : "");
        // Company id is sent only when non-empty, and Integer.parseInt needs it to be a decimal
        // integer string; house_id is sent only inside this branch.
        if (appConfiguration != null && appConfiguration.getCompanyId() != null && !appConfiguration.getCompanyId().isEmpty()) {
            req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
            if (appConfiguration.getHouseid() != null) req.setHouse_id(appConfiguration.getHouseid());
        }
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> buildToken = RequestManager.buildToken();
        RequestManager.doRequest_(
                heartbeatRequest.getBarcodeProductInfo(buildToken.get("token"), buildToken.get("time"), req),
                new RequestCallback<GetBarcodeProductInfoResp>() {
                    @Override
                    public void callback(GetBarcodeProductInfoResp resp, String message) {
                        android.util.Log.w(LOG_API_DEBUG, "outbound_getBarcodeProductInfo_cb msg=" + message);
                        JsonLog.asGson(LOG_API_DEBUG, "api GetBarcodeProductInfoResp=", resp);
                        Log.d(TAG, "[出库] getBarcodeProductInfo 成功, name=" + (resp != null ? resp.getName() : "null") + ", brand=" + (resp != null ? resp.getBrand() : "null"));
                        // 仅当接口返回 isUnknownBarcode=true 时表示公共+本企都未建档，不再请求批次；否则视为已建档（可能无批次/无库存）继续 getBarcodeBatches
                        if (resp != null && resp.isUnknownBarcode()) {
                            runUiThread(() -> {
                                dismissLoadingDialog();
                                isloading = false;
                                showNotArchivedDialog(barcode);
                            });
                            return;
                        }
                        // The loading dialog stays open and only its text changes, so the second
                        // request runs under the same loading state.
                        runUiThread(() -> setLoadingDialogTip("查询批次..."));
                        doGetBarcodeBatches(barcode, resp != null ? resp : new GetBarcodeProductInfoResp());
                    }

                    @Override
                    public void error(int code, String message) {
                        Log.e(TAG, "[出库] getBarcodeProductInfo 失败 code=" + code + ", message=" + message);
                        // Clears loading state so the next scan is accepted, then shows the server
                        // message or a default.
                        dismissLoadingDialog();
                        isloading = false;
                        MyApplication.getInstance().toast(message != null ? message : "查询商品信息失败");
                    }
                }
        );
    }

    /** 未建档的条码：不调用 getBarcodeBatches，仅提示去扫码入库 */
    private void showNotArchivedDialog(String barcode) {
        // When the fragment is detached nothing is shown; isloading was already cleared by the
        // caller.
        if (getContext() == null) return;
        new android.app.AlertDialog.Builder(getContext())
                .setTitle("条码未建档")
                .setMessage("条码 " + barcode + " 未收录公共条码库，且本企业未建档。\n请先到【扫码入库】页扫描此条码，绑定已有物料或新建物料后即可出库。")
                .setPositiveButton("知道了", null)
                .setCancelable(true)
                .show();
    }

    /** 调用 getBarcodeBatches：传 barcode、companyId、house_id 及 equipmentNo；有批次时弹出出库弹窗 */
    private void doGetBarcodeBatches(String barcode, GetBarcodeProductInfoResp productInfo) {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        // Batches need a company id even though the product lookup could run without one, so both
        // missing-config cases end the chain here and clear isloading.
        if (appConfiguration == null) {
            runUiThread(() -> {
                dismissLoadingDialog();
                isloading = false;
                MyApplication.getInstance().toast("请先登录或配置企业信息");
            });
            return;
        }
        String companyId = appConfiguration.getCompanyId();
        if (companyId == null || companyId.isEmpty()) {
            runUiThread(() -> {
                dismissLoadingDialog();
                isloading = false;
                MyApplication.getInstance().toast("企业ID未配置");
            });
            return;
        }
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> buildToken = RequestManager.buildToken();
        GetBarcodeBatchesReq req = new GetBarcodeBatchesReq();
        req.setBarcode(barcode);
        req.setCompanyId(Integer.parseInt(companyId));
        // Warehouse and equipment fall back to empty strings rather than staying null in the
        // request.
        req.setHouse_id(appConfiguration.getHouseid() != null ? appConfiguration.getHouseid() : "");
        req.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        RequestManager.doRequest_(
                heartbeatRequest.getBarcodeBatches(buildToken.get("token"), buildToken.get("time"), req),
                new RequestCallback<GetBarcodeBatchesResp>() {
                    @Override
                    public void callback(GetBarcodeBatchesResp resp, String message) {
                        android.util.Log.w(LOG_API_DEBUG, "outbound_getBarcodeBatches_cb msg=" + message);
                        JsonLog.asGson(LOG_API_DEBUG, "api GetBarcodeBatchesResp=", resp);
                        List<BarcodeBatchItem> batches = resp != null ? resp.getBatches() : null;
                        Log.d(TAG, "[出库] getBarcodeBatches 成功, batches=" + (batches != null ? batches.size() : 0));
                        // Loading state is cleared before the dialog opens, so the later submit
                        // passes the isloading guard in doScanBarcodeOutbound.
                        dismissLoadingDialog();
                        isloading = false;
                        // A null response or an empty batch list ends with a toast and no dialog.
                        if (batches == null || batches.isEmpty()) {
                            MyApplication.getInstance().toast("无可用批次或库存不足");
                            return;
                        }
                        // Unit id and name are worked out once from both responses and captured by
                        // the dialog for every later submit.
                        final int unitId = resolveOutboundUnitId(productInfo, resp);
                        final String unitName = resolveOutboundUnitName(productInfo, resp, unitId);
                        runUiThread(() -> showOutboundDialogWithProductInfo(barcode, productInfo, batches, unitId, unitName));
                    }

                    @Override
                    public void error(int code, String message) {
                        Log.e(TAG, "[出库] getBarcodeBatches 失败 code=" + code + ", message=" + message);
                        dismissLoadingDialog();
                        isloading = false;
                        MyApplication.getInstance().toast(message != null ? message : "查询批次失败");
                    }
                }
        );
    }

    /** 优先按单位名判定；单位名为空时再看 batches，最后看 productInfo */
    private boolean resolveOutboundWeightMode(String unitName, GetBarcodeProductInfoResp productInfo, GetBarcodeBatchesResp batchesResp) {
        // A non-empty unit name alone decides the mode; only when it is empty do the batch and
        // product flags count, in that order.
        if (!TextUtils.isEmpty(unitName)) {
            return InboundUnitNames.isWeightUnit(unitName);
        }
        if (batchesResp != null && batchesResp.isWeightMode()) return true;
        return productInfo != null && productInfo.isWeightMode();
    }

    /** unit_id 优先取 getBarcodeBatches 的 unit_id（>0），否则取 productInfo 的，缺省为 0 */
    private static int resolveOutboundUnitId(GetBarcodeProductInfoResp productInfo, GetBarcodeBatchesResp batchesResp) {
        // For example, batch unit_id 0 with product unit_id 3 gives 3, and with both responses
        // null the result is 0; the product's value is returned as is, even if not positive.
        if (batchesResp != null && batchesResp.getUnit_id() > 0) {
            return batchesResp.getUnit_id();
        }
        return productInfo != null ? productInfo.getUnit_id() : 0;
    }

    /** 优先批次/产品接口的 unit_name；否则按 unit_id 查 AppConfiguration 单位表。 */
    private String resolveOutboundUnitName(GetBarcodeProductInfoResp productInfo, GetBarcodeBatchesResp batchesResp, int unitId) {
        // Order is the batch name, then the product name, then the configured unit list indexed by
        // unitId; with unitId 2 and a three-entry list the third entry is used, and an
        // out-of-range id gives "".
        if (batchesResp != null && batchesResp.getUnit_name() != null && !batchesResp.getUnit_name().isEmpty()) {
            return batchesResp.getUnit_name().trim();
        }
        if (productInfo != null && productInfo.getUnit_name() != null && !productInfo.getUnit_name().isEmpty()) {
            return productInfo.getUnit_name().trim();
        }
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        ArrayList<String> unitList = appConfiguration != null ? appConfiguration.getUnit() : null;
        if (unitList != null && unitId >= 0 && unitId < unitList.size()) {
            String fromArr = unitList.get(unitId);
            return fromArr != null ? fromArr.trim() : "";
        }
        return "";
    }

    /** 按单位切换标签、输入模式与默认值 */
    private void applyOutboundQtyFieldUi(TextView tvLabel, EditText etNumber, boolean weightMode) {
        if (tvLabel == null || etNumber == null) return;
        // Weight mode clears the field so a leftover count such as "1" is not submitted as a
        // weight, and allows a decimal point.
        if (weightMode) {
            tvLabel.setText("重量");
            etNumber.setHint("例如 1.5");
            etNumber.setText("");
            etNumber.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            tvLabel.setText("数量");
            etNumber.setHint("1");
            // Count mode keeps any text already entered and fills in "1" only when the field is
            // empty, matching the default used by parseAndSubmitOutbound.
            if (etNumber.getText() == null || etNumber.getText().toString().trim().isEmpty()) {
                etNumber.setText("1");
            }
            etNumber.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * 出库弹窗：
     * 1) 单批次：不展示批次行，仅「出库数量/重量」+「确定出库」按钮。
     * 2) 多批次：展示批次列表，点某一批次即提交该 batch_id。
     */
    private void showOutboundDialogWithProductInfo(String barcode, GetBarcodeProductInfoResp productInfo, List<BarcodeBatchItem> batches, int unitId, String unitName) {
        // Invalid input or a detached fragment returns silently with no toast.
        if (getContext() == null || barcode == null || batches == null || batches.isEmpty()) return;
        try {
            final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_batch_choice, null);
            final TextView tvBarcode = dialogView.findViewById(R.id.dialog_batch_barcode);
            final TextView tvMaterial = dialogView.findViewById(R.id.dialog_batch_material);
            final TextView tvBrand = dialogView.findViewById(R.id.dialog_batch_brand);
            final TextView tvListTitle = dialogView.findViewById(R.id.dialog_batch_list_title);
            final View btnConfirmOut = dialogView.findViewById(R.id.dialog_batch_confirm_out);
            final LinearLayout batchListContainer = dialogView.findViewById(R.id.dialog_batch_list);
            final TextView tvNumberLabel = dialogView.findViewById(R.id.dialog_batch_number_label);
            final EditText etNumber = dialogView.findViewById(R.id.dialog_batch_number);
            final View btnCancel = dialogView.findViewById(R.id.dialog_batch_cancel);
            // The dialog is created before the batch rows so their click listeners can dismiss it.
            final android.app.AlertDialog outboundDialog = new android.app.AlertDialog.Builder(getContext())
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();

            tvBarcode.setText(barcode != null ? barcode : "");
            tvMaterial.setText(productInfo != null && productInfo.getName() != null && !productInfo.getName().isEmpty() ? productInfo.getName() : "—");
            tvBrand.setText(productInfo != null && productInfo.getBrand() != null && !productInfo.getBrand().isEmpty() ? productInfo.getBrand() : "—");

            final int filterUnitId = unitId;
            String resolvedUnitName = unitName != null ? unitName : "";
            // No batch response is passed here, so when the unit name is empty only the product's
            // weight flag can switch on weight mode.
            boolean showWeightMode = resolveOutboundWeightMode(resolvedUnitName, productInfo, null);
            applyOutboundQtyFieldUi(tvNumberLabel, etNumber, showWeightMode);

            // One batch means the confirm button submits that batch; with several, the confirm
            // button is hidden and tapping a row submits that row's batch_id.
            final boolean singleBatch = batches.size() == 1;
            if (singleBatch) {
                if (btnConfirmOut != null) btnConfirmOut.setVisibility(View.VISIBLE);
                tvListTitle.setVisibility(View.GONE);
                batchListContainer.setVisibility(View.GONE);
            } else {
                if (btnConfirmOut != null) btnConfirmOut.setVisibility(View.GONE);
                tvListTitle.setVisibility(View.VISIBLE);
                batchListContainer.setVisibility(View.VISIBLE);
                // Clears whatever the inflated layout held before the rows are added.
                batchListContainer.removeAllViews();
                for (int i = 0; i < batches.size(); i++) {
                    final View row = LayoutInflater.from(getContext()).inflate(R.layout.item_batch_choice, batchListContainer, false);
                    final BarcodeBatchItem b = batches.get(i);
                    ((TextView) row.findViewById(R.id.item_batch_display)).setText(b.getBatch_display() != null ? b.getBatch_display() : "批次");
                    ((TextView) row.findViewById(R.id.item_batch_expire)).setText("有效期：" + (b.getExpire_date() != null ? b.getExpire_date() : "-"));
                    ((TextView) row.findViewById(R.id.item_batch_remain)).setText(b.getRemainLabel(showWeightMode, resolvedUnitName));
                    final int idx = i;
                    final boolean finalShowWeightMode = showWeightMode;
                    final String finalResolvedUnitName = resolvedUnitName;
                    // The dialog closes only when parseAndSubmitOutbound returns true; bad input
                    // leaves it open next to the toast.
                    row.setOnClickListener(v -> {
                        if (!parseAndSubmitOutbound(barcode, etNumber, finalShowWeightMode, finalResolvedUnitName, filterUnitId, batches.get(idx).getBatch_id())) {
                            return;
                        }
                        outboundDialog.dismiss();
                    });
                    batchListContainer.addView(row);
                }
            }

            final boolean showWeightModeFinal = showWeightMode;
            final String finalResolvedUnitName = resolvedUnitName;
            final android.app.AlertDialog dialogRef = outboundDialog;
            if (singleBatch && btnConfirmOut != null) {
                btnConfirmOut.setOnClickListener(v -> {
                    if (!parseAndSubmitOutbound(barcode, etNumber, showWeightModeFinal, finalResolvedUnitName, filterUnitId, batches.get(0).getBatch_id())) {
                        return;
                    }
                    dialogRef.dismiss();
                });
            }

            // Runs after the confirm button's visibility is set, because the width logic reads
            // that visibility.
            applyScanBatchFooterButtonWidths(btnCancel, btnConfirmOut, singleBatch);
            btnCancel.setOnClickListener(v -> dialogRef.dismiss());
            outboundDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "[出库] showOutboundDialogWithProductInfo 异常", e);
            MyApplication.getInstance().toast("弹窗展示失败");
        }
    }

    /** 单批次：取消、确定两等宽；多批次：仅取消一个按钮撑满。 */
    private void applyScanBatchFooterButtonWidths(View btnCancel, View btnConfirmOut, boolean singleBatch) {
        if (btnCancel == null || getContext() == null) return;
        // Converts 10 dp to pixels with rounding; at density 2.75 it gives (int)(27.5 + 0.5) = 28
        // px.
        final int gap = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnCancel.getLayoutParams();
        if (llp == null) return;
        // Zero width with weight 1 lets the row share its width by weight, so cancel alone fills
        // the row or matches the confirm button in size.
        llp.width = 0;
        llp.weight = 1f;
        // The gap is added only when a visible confirm button sits beside cancel.
        if (singleBatch && btnConfirmOut != null && btnConfirmOut.getVisibility() == View.VISIBLE) {
            llp.setMarginEnd(gap);
        } else {
            llp.setMarginEnd(0);
        }
        btnCancel.setLayoutParams(llp);
    }

    /** @return 是否可关闭弹窗（解析失败时为 false） */
    private boolean parseAndSubmitOutbound(String barcode, EditText etNumber, boolean weightMode, String unitName, int unitId, int batchId) {
        // A missing EditText or null text is treated as empty input.
        String input = etNumber != null && etNumber.getText() != null ? etNumber.getText().toString().trim() : "";
        if (weightMode) {
            if (input.isEmpty()) {
                MyApplication.getInstance().toast("请输入重量");
                return false;
            }
            // An unrecognised unit name is read as JIN before the value is converted to grams.
            WeightUnits displayUnit = InboundUnitNames.toWeightUnits(unitName);
            if (displayUnit == null) {
                displayUnit = WeightUnits.JIN;
            }
            try {
                double displayVal = Double.parseDouble(input);
                // Zero and negative weights are rejected before conversion, and the dialog stays
                // open.
                if (displayVal <= 0) {
                    MyApplication.getInstance().toast("重量须大于 0");
                    return false;
                }
                // The weight is sent as a gram string, and the count passed is 0.
                String weightGram = PhotoWorkflowWeightFields.displayToGrams(displayVal, displayUnit);
                doScanBarcodeOutbound(barcode, batchId, 0, unitId, weightGram, true);
                return true;
            } catch (Exception e) {
                MyApplication.getInstance().toast("重量格式不正确");
                return false;
            }
        }
        int num;
        try {
            // Empty input means 1; "0" or "-2" fails the check below, and "abc" fails here, each
            // with the same toast.
            num = input.isEmpty() ? 1 : Integer.parseInt(input);
        } catch (Exception e) {
            MyApplication.getInstance().toast("数量须为整数 ≥1");
            return false;
        }
        if (num < 1) {
            MyApplication.getInstance().toast("数量须为整数 ≥1");
            return false;
        }
        // Count mode sends no weight and clears the weight flag.
        doScanBarcodeOutbound(barcode, batchId, num, unitId, null, false);
        return true;
    }

    private void doScanBarcodeOutbound(String barcode, int batchId, int number, int unitId, String weight, boolean weightMode) {
        // A submit made while a request is open is ignored, yet parseAndSubmitOutbound still
        // returns true, so the dialog closes.
        if (isloading) return;
        isloading = true;
        android.util.Log.w(LOG_API_DEBUG, "outbound_req barcode=" + barcode + " batch_id=" + batchId + " num=" + number + " unit_id=" + unitId + " weight=" + weight);
        showLoadingDialog("正在出库...");
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> buildToken = RequestManager.buildToken();
        ScanBarcodeInboundReq inReq = new ScanBarcodeInboundReq();
        // Expects a non-null configuration with a numeric company id and a non-null member type;
        // getMemberType().intValue() would throw otherwise.
        inReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        // The outbound date comes from the base class's calendar, formatted by DateUtils.getDate.
        String outDate = DateUtils.getDate(calendar.getTime());
        inReq.setDate(outDate);
        inReq.setMember_no(appConfiguration.getMember());
        inReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        inReq.setMemberType("" + appConfiguration.getMemberType().intValue());
        inReq.setBarcode(barcode);
        inReq.setHouse_id("" + appConfiguration.getHouseid());
        // batch_id is set only when positive, and unit_id whenever it is 0 or above, so unit 0 is
        // still sent.
        if (batchId > 0) inReq.setBatch_id(batchId);
        if (unitId >= 0) inReq.setUnit_id(unitId);
        // The weight branch runs only with weight mode on and a non-empty weight; otherwise the
        // count is clamped so that 0 becomes 1.
        if (weightMode && !TextUtils.isEmpty(weight)) {
            // 重量出库：传 weight，number 置 0
            inReq.setWeight(weight);
            inReq.setNumberZero();
        } else {
            inReq.setNumber(number >= 1 ? number : 1);
        }
        RequestManager.doRequest_(
                heartbeatRequest.scanBarcodeOutbound(buildToken.get("token"), buildToken.get("time"), inReq),
                new RequestCallback<ScanBarcodeInboundResp>() {
                    @Override
                    public void callback(ScanBarcodeInboundResp data, String message) {
                        android.util.Log.w(LOG_API_DEBUG, "outbound_cb dataNull=" + (data == null) + " msg=" + message);
                        Log.w(TAG, "[扫码出库] rootMessage=" + message);
                        if (data != null) {
                            JsonLog.asGson(TAG, "[扫码出库] API data 解析后(JSON，含null字段)=", data);
                            // The image URL is replaced only when normalizing returns non-null.
                            String fixed = ImagePopupwindow.normalizeImageUrl(data.getLitpic());
                            if (fixed != null) data.setLitpic(fixed);
                        }
                        // For count outbound, a returned number below 1 is replaced by the entered
                        // count; if the user entered 3 and the server returned 0, the record
                        // stores 3.
                        if (data != null && data.getNumber() < 1 && !weightMode) data.setNumber(number >= 1 ? number : 1);
                        // A missing time is filled with the current date-time so the local row
                        // always has one.
                        if (data != null && TextUtils.isEmpty(data.getTime())) data.setTime(DateUtils.getDateTime());
                        // The record is stored before refreshListData runs, so the rebuilt list
                        // already includes it.
                        RecordDB.getInstance().addOutbound(data);
                        // The success text is shown through dismissLoadingDialogWait with 1000,
                        // and the error path uses 2000.
                        dismissLoadingDialogWait(1000, "出库成功!");
                        isloading = false;
                        runUiThread(() -> refreshListData());
                    }

                    @Override
                    public void error(int code, String message) {
                        // A non-empty server message takes the place of the default failure text.
                        dismissLoadingDialogWait(2000, TextUtils.isEmpty(message) ? "出库失败!" : message);
                        isloading = false;
                    }
                }
        );
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onTimeout() {

    }


}
