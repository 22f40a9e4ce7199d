/*
 * Handles a scanned barcode in three chained network steps. scanResult passes the trimmed code to
 * doScanFanku, which queries the outbound log; a non-empty result leads to
 * doGetBarcodeProductInfo, whose reply opens either a not-archived notice or a quantity dialog.
 * Confirming that dialog sends the number through doScanBarcodeFanku. The isloading flag is shared
 * across all steps: it is set before the first request, stays set through the chained product
 * lookup, and is cleared on every exit path, so a second scan in the meantime only gets a toast.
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
import com.garnetec.digitalscale.http.GetBarcodeProductInfoReq;
import com.garnetec.digitalscale.http.GetBarcodeProductInfoResp;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.ScanBarcodeInboundResp;
import com.garnetec.digitalscale.http.req.ScanBarcodeFankuReq;
import com.garnetec.digitalscale.http.req.StoreLogReq;
import com.garnetec.digitalscale.http.resp.ScanBarcodeFankuResp;
import com.garnetec.digitalscale.http.resp.StoreLogResp;
import com.garnetec.digitalscale.view.adapter.ScanInboundRvAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 扫码返库 Fragment：扫码后查询出库记录，判断能否返库
 */
public class ScanFankuFragment extends MyBaseFragment {
    private static final String TAG = "ScanFankuFragment";
    /**
     * Bundle keys written by createInstance and read back in onCreateView, with defaults of 0 and
     * null when absent.
     */
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    public static final String ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";

    private long userId = 0;
    private String userName = null;

    private RecyclerView rv_scan_inbound;

    /**
     * True from the start of a request until its result or failure is handled; scanResult and
     * doScanBarcodeFanku both refuse to start while it is set.
     */
    private boolean isloading = false;

    public static ScanFankuFragment createInstance(long userId) {
        // Delegates with a null user name, which onCreateView then keeps as null.
        return createInstance(userId, null);
    }

    public static ScanFankuFragment createInstance(long userId, String userName) {
        ScanFankuFragment fragment = new ScanFankuFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENT_USER_ID, userId);
        bundle.putString(ARGUMENT_USER_NAME, userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the base view must exist before setContentView, and initView must run
        // before initData because refreshListData dereferences rv_scan_inbound.
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_scan_inbound);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong(ARGUMENT_USER_ID, 0);
            userName = args.getString(ARGUMENT_USER_NAME, null);
        }
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        rv_scan_inbound = (RecyclerView) findView(R.id.rv_scan_inbound);
        // The inbound layout is shared, so its unit and price column headers are hidden here.
        findView(R.id.tv_unit_title).setVisibility(View.GONE);
        findView(R.id.tv_price_title).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        refreshListData();
    }

    @Override
    public void initEvent() {
    }

    @Override
    protected void refreshListData() {
        // A fresh empty list is built on every refresh; no code in this class adds rows to it, so
        // the list stays empty.
        ArrayList<ScanBarcodeInboundResp> list = new ArrayList<>();
        // 返库列表复用入库列表的适配器
        ScanInboundRvAdapter rvAdapter = new ScanInboundRvAdapter(getActivity(), list, true);
        rv_scan_inbound.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_scan_inbound.setAdapter(rvAdapter);
    }

    @Override
    protected void scanResult(String code) {
        super.scanResult(code);
        // Null or blank codes are dropped silently, after the base class has already seen them.
        if (code == null || code.trim().isEmpty()) {
            return;
        }
        // A scan arriving mid-request is rejected rather than queued.
        if (isloading) {
            MyApplication.getInstance().toast("请稍后操作..");
            return;
        }
        doScanFanku(code.trim());
    }

    /**
     * 扫码返库 Step1: 调用 outboundLog 接口，检查是否能返库
     */
    private void doScanFanku(String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        // The flag and loading dialog are set before the configuration check, so that early return
        // has to undo both.
        isloading = true;
        showLoadingDialog("查询出库记录...");
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        if (appConfiguration == null) {
            dismissLoadingDialog();
            isloading = false;
            MyApplication.getInstance().toast("请先登录或配置企业信息");
            return;
        }
        HeartbeatRequest service = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> param = RequestManager.buildToken();
        StoreLogReq req = new StoreLogReq();
        req.setCompanyId(appConfiguration.getCompanyId());
        // A missing equipment number is sent as an empty string.
        req.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        req.setBarcode(barcode);
        // Only the first page of up to 10 records is fetched; the callback only checks whether the
        // list is empty, so one record is enough.
        req.setPage(1);
        req.setPageSize(10);
        RequestManager.doRequest_(service.outboundLog(param.get("token"), param.get("time"), req),
                new RequestCallback<StoreLogResp>() {
                    @Override
                    public void callback(StoreLogResp data, String message) {
                        runUiThread(() -> {
                            // -1 in the log marks a missing response or list, so it can be told
                            // apart from a real empty list of size 0.
                            int listSize = (data != null && data.getList() != null) ? data.getList().size() : -1;
                            Log.d(TAG, "[扫码返库] outboundLog 回调: barcode=" + barcode + ", data=" + (data != null) + ", listSize=" + listSize);
                            // Each of the three rejections below dismisses the loading dialog and
                            // clears isloading before returning, leaving the fragment ready for
                            // the next scan.
                            if (data == null) {
                                dismissLoadingDialog();
                                isloading = false;
                                MyApplication.getInstance().toast("出库记录接口返回为空，请确认后端 outboundLog 是否正常返回 data");
                                return;
                            }
                            // 接口返回格式为 { list: [], total: n }
                            if (data.getList() == null) {
                                dismissLoadingDialog();
                                isloading = false;
                                MyApplication.getInstance().toast("出库记录接口返回格式异常(无 list 字段)，请确认后端返回 { list: [], total: 0 }");
                                return;
                            }
                            // 未查询到出库记录，无法返库
                            if (data.getList().isEmpty()) {
                                dismissLoadingDialog();
                                isloading = false;
                                MyApplication.getInstance().toast("未查询到该条码的出库记录，无法返库");
                                return;
                            }
                            // 有出库记录：调 getBarcodeProductInfo(companyId, barcode) 获取商品信息并展示，用户输入返库数量
                            setLoadingDialogTip("查询商品信息...");
                            doGetBarcodeProductInfo(barcode);
                        });
                    }

                    @Override
                    public void error(int err, String message) {
                        runUiThread(() -> {
                            // Falls back to a fixed toast when the failure carries no message.
                            Log.e(TAG, "[扫码返库] outboundLog 失败: code=" + err + ", message=" + message);
                            dismissLoadingDialog();
                            isloading = false;
                            MyApplication.getInstance().toast(message != null ? message : "查询出库记录失败");
                        });
                    }
                });
    }

    /** 扫码返库: companyId + barcode 调 getBarcodeProductInfo 获取物料信息并展示 */
    private void doGetBarcodeProductInfo(String barcode) {
        AppConfiguration config = MyApplication.getInstance().getAppConfiguration();
        GetBarcodeProductInfoReq req = new GetBarcodeProductInfoReq();
        req.setBarcode(barcode);
        // Unlike doScanFanku, this step does not stop on a missing configuration; it sends an
        // empty equipment number instead.
        req.setEquipmentNo(config != null ? config.getEquipmentNo() : "");
        // The company id is parsed to an int here, for example "12" becomes 12; a null or empty id
        // leaves it unset.
        if (config != null && config.getCompanyId() != null && !config.getCompanyId().isEmpty()) {
            req.setCompanyId(Integer.parseInt(config.getCompanyId()));
        }
        HeartbeatRequest service = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> param = RequestManager.buildToken();
        RequestManager.doRequest_(service.getBarcodeProductInfo(param.get("token"), param.get("time"), req),
                new RequestCallback<GetBarcodeProductInfoResp>() {
                    @Override
                    public void callback(GetBarcodeProductInfoResp data, String message) {
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            isloading = false;
                            // Only an explicit unknown-barcode flag shows the notice; a null
                            // response still opens the quantity dialog, with "—" in place of name
                            // and brand.
                            if (data != null && data.isUnknownBarcode()) {
                                showNotArchivedDialog(barcode);
                            } else {
                                showFankuDialog(barcode, data);
                            }
                        });
                    }

                    @Override
                    public void error(int err, String message) {
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            isloading = false;
                            MyApplication.getInstance().toast(message != null ? message : "查询商品信息失败");
                        });
                    }
                });
    }

    /** 扫码返库: 条码未建档提示 */
    private void showNotArchivedDialog(String barcode) {
        // Does nothing when the fragment is no longer attached to a context.
        if (getContext() == null) return;
        new android.app.AlertDialog.Builder(getContext())
                .setTitle("条码未建档")
                .setMessage("条码 " + barcode + " 未收录公共条码库，且本企业未建档。\n请先到【扫码入库】页扫描此条码，绑定已有物料或新建物料后再返库。")
                .setPositiveButton("知道了", null)
                .setCancelable(true)
                .show();
    }

    /** 扫码返库: 展示物料信息与返库数量输入，确认后调 scanBarcodeFanku */
    private void showFankuDialog(String barcode, GetBarcodeProductInfoResp productInfo) {
        if (getContext() == null || TextUtils.isEmpty(barcode)) {
            return;
        }
        try {
            // The batch-choice layout is reused: its title, label and confirm text are replaced,
            // and the batch list section is hidden.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_batch_choice, null);
            TextView tvTitle = view.findViewById(R.id.dialog_batch_title);
            TextView tvNumberLabel = view.findViewById(R.id.dialog_batch_number_label);
            TextView tvBarcode = view.findViewById(R.id.dialog_batch_barcode);
            TextView tvMaterial = view.findViewById(R.id.dialog_batch_material);
            TextView tvBrand = view.findViewById(R.id.dialog_batch_brand);
            EditText etNumber = view.findViewById(R.id.dialog_batch_number);
            View btnConfirm = view.findViewById(R.id.dialog_batch_confirm_out);
            TextView tvListTitle = view.findViewById(R.id.dialog_batch_list_title);
            LinearLayout containerBatches = view.findViewById(R.id.dialog_batch_list);
            View btnCancel = view.findViewById(R.id.dialog_batch_cancel);
            // 本弹窗用于扫码返库
            if (tvTitle != null) {
                tvTitle.setText("扫码返库");
            }
            if (tvNumberLabel != null) {
                tvNumberLabel.setText("返库数量：");
            }
            if (tvListTitle != null) {
                tvListTitle.setVisibility(View.GONE);
            }
            if (containerBatches != null) {
                containerBatches.setVisibility(View.GONE);
            }
            if (btnConfirm != null) {
                btnConfirm.setVisibility(View.VISIBLE);
                if (btnConfirm instanceof TextView) {
                    ((TextView) btnConfirm).setText("确认返库");
                }
            }
            // These views are used without null checks; if one is missing, the exception is caught
            // below and the user sees a failure toast instead.
            tvBarcode.setText(barcode);
            String materialName = productInfo != null && productInfo.getName() != null ? productInfo.getName() : "—";
            String materialBrand = productInfo != null && productInfo.getBrand() != null ? productInfo.getBrand() : "—";
            tvMaterial.setText(materialName);
            tvBrand.setText(materialBrand);
            etNumber.setHint("返库数量");
            // The quantity is prefilled with 1 so a plain confirm returns a single unit.
            etNumber.setText("1");
            // The dialog is created before the listeners are attached because the button lambdas
            // capture it to dismiss it.
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getContext())
                    .setView(view)
                    .setCancelable(true)
                    .create();
            applyScanBatchFooterButtonWidths(btnCancel, btnConfirm);
            if (btnConfirm != null) {
                btnConfirm.setOnClickListener(v -> {
                    // The dialog closes before the request starts, so the loading dialog from
                    // doScanBarcodeFanku replaces it.
                    int number = parseNumber(etNumber);
                    if (number < 1) {
                        MyApplication.getInstance().toast("请输入有效返库数量");
                        return;
                    }
                    dialog.dismiss();
                    doScanBarcodeFanku(barcode, number);
                });
            }
            btnCancel.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "showFankuDialog error", e);
            MyApplication.getInstance().toast("弹窗展示失败");
        }
    }

    /** 底部按钮：取消按钮按权重分配宽度，确认按钮可见时在其右侧留 10dp 间距 */
    private void applyScanBatchFooterButtonWidths(View cancel, View confirm) {
        if (cancel == null || getContext() == null) {
            return;
        }
        // Converts 10dp to pixels and rounds to nearest: density 2.0 gives 20.5, then 20; density
        // 2.75 gives 28.
        int gapPx = (int) (getResources().getDisplayMetrics().density * 10 + 0.5f);
        // The cast assumes the button sits in a LinearLayout; missing layout params leave the
        // button unchanged.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Zero width with weight 1 makes the cancel button take the remaining row space instead of
        // its own content width.
        lp.width = 0;
        lp.weight = 1f;
        boolean hasConfirm = confirm != null && confirm.getVisibility() == View.VISIBLE;
        lp.setMarginEnd(hasConfirm ? gapPx : 0);
        cancel.setLayoutParams(lp);
    }

    /**
     * Falls back to 1 for any input that is not a positive integer: "5" gives 5, while "", "0",
     * "-3" and "abc" all give 1.
     */
    private int parseNumber(EditText etNumber) {
        if (etNumber == null || etNumber.getText() == null) {
            return 1;
        }
        String s = etNumber.getText().toString().trim();
        if (s.isEmpty()) {
            return 1;
        }
        try {
            int n = Integer.parseInt(s);
            return n >= 1 ? n : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /** 扫码返库：调用 scanBarcodeFanku，成功/失败均弹窗提示 */
    private void doScanBarcodeFanku(String barcode, int number) {
        // Returns silently instead of with a toast, because this is reached from the dialog rather
        // than from a scan.
        if (isloading) {
            return;
        }
        isloading = true;
        showLoadingDialog("正在返库...");
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        if (appConfiguration == null) {
            dismissLoadingDialog();
            isloading = false;
            MyApplication.getInstance().toast("请先配置企业信息");
            return;
        }
        // A return needs a configured house id as well as the company configuration that the
        // earlier steps needed.
        if (appConfiguration.getHouseid() == null || TextUtils.isEmpty(appConfiguration.getHouseid())) {
            dismissLoadingDialog();
            isloading = false;
            MyApplication.getInstance().toast("请先配置库位");
            return;
        }
        ScanBarcodeFankuReq req = new ScanBarcodeFankuReq();
        req.setBarcode(barcode);
        req.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        try {
            // Catching RuntimeException covers both a null company id, which fails on trim, and
            // non-numeric text; both cases show the same toast. " 12 " parses to 12.
            req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId().trim()));
        } catch (RuntimeException e) {
            dismissLoadingDialog();
            isloading = false;
            MyApplication.getInstance().toast("请先配置企业信息");
            return;
        }
        req.setHouse_id(appConfiguration.getHouseid() != null ? appConfiguration.getHouseid() : "");
        req.setNumber(number);
        req.setMember_no(appConfiguration.getMember());
        // A missing member type is sent as 1.
        req.setMemberType(appConfiguration.getMemberType() != null ? appConfiguration.getMemberType().intValue() : 1);
        HeartbeatRequest service = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> param = RequestManager.buildToken();
        RequestManager.doRequest_(service.scanBarcodeFanku(param.get("token"), param.get("time"), req),
                new RequestCallback<ScanBarcodeFankuResp>() {
                    @Override
                    public void callback(ScanBarcodeFankuResp data, String message) {
                        runUiThread(() -> {
                            // The response body is not read; any callback counts as success.
                            // Success uses a wait of 1000, and failure below uses 2000 with the
                            // server message when there is one.
                            dismissLoadingDialogWait(1000, "返库成功!");
                            isloading = false;
                        });
                    }

                    @Override
                    public void error(int err, String message) {
                        runUiThread(() -> {
                            dismissLoadingDialogWait(2000, message != null ? message : "返库失败!");
                            isloading = false;
                        });
                    }
                });
    }

    @Override
    protected void onTimeout() {
    }
}
