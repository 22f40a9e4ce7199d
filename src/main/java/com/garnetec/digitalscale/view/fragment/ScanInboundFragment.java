/*
 * Drives a barcode stock-in screen: each scanned code is looked up on the server, and the answer
 * decides which dialog opens. A known code opens a confirm dialog, while an unknown code opens a
 * bind dialog that can either attach an existing material or create a new one. Every path ends in
 * doScanBarcodeInbound, which posts the inbound request, stores the returned record in RecordDB
 * and rebuilds the RecyclerView from that local table. The single isloading flag is shared by the
 * scan, bind, create and inbound steps, so only one server write runs at a time. Each network
 * callback switches back through runUiThread before touching views.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.db.RecordDB;
import com.garnetec.digitalscale.http.BindBarcodeMaterialReq;
import com.garnetec.digitalscale.http.BindBarcodeMaterialResp;
import com.garnetec.digitalscale.http.GetBarcodeProductInfoReq;
import com.garnetec.digitalscale.http.GetBarcodeProductInfoResp;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.PhotoWorkflowWeightFields;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.ScanBarcodeInboundReq;
import com.garnetec.digitalscale.http.ScanBarcodeInboundResp;
import com.garnetec.digitalscale.http.SearchMaterialForBindReq;
import com.garnetec.digitalscale.http.SearchMaterialForBindResp;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.InboundUnitNames;
import com.garnetec.digitalscale.utils.JsonLog;
import com.garnetec.digitalscale.view.adapter.ScanInboundRvAdapter;
import com.garnetec.digitalscale.view.dialog.ImagePopupwindow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zuo.biao.library.model.Entry;

/**
 * 扫码入库：扫到条码后查询商品信息（已知条码则确认入库；未知条码则绑定或新建物料）
 */
public class ScanInboundFragment extends MyBaseFragment {

    private static final String TAG = "ScanInbound";
    /** 调试：便于 adb logcat -s DS_SCAN_API 跟踪整条链路 */
    private static final String LOG_API_DEBUG = "DS_SCAN_API";
    private ListView lvDemoFragment;

    private List<Entry<String, String>> list;

    /**
     * Shows every inbound record held in RecordDB; it is filled by refreshListData, not by any
     * network response.
     */
    private RecyclerView rv_scan_inbound ;

    /**
     * Bundle keys used by createInstance to write the arguments and by onCreateView to read them
     * back.
     */
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID", ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";
    private long userId = 0;
    private String userName = null;
    /**
     * Busy flag for the write requests: scanResult, doBindBarcodeMaterial, doCreateBarcodeMaterial
     * and doScanBarcodeInbound refuse to start while it is true, and every success or error branch
     * that set it resets it to false.
     */
    private boolean isloading = false;
    public static ScanInboundFragment createInstance(long userId) {
        return createInstance(userId, null);
    }
    /**
     * Puts the user id and name into the fragment arguments instead of passing them to a
     * constructor, so Android can hand them back when it recreates the fragment.
     */
    public static ScanInboundFragment createInstance(long userId, String userName) {
        ScanInboundFragment fragment = new ScanInboundFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENT_USER_ID, userId);
        bundle.putString(ARGUMENT_USER_NAME, userName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_scan_inbound);
        // Each stored argument is read with the current field value as its default, so a missing
        // id stays 0 and a missing name stays null.
        argument = getArguments();
        if (argument != null) {
            userId = argument.getLong(ARGUMENT_USER_ID, userId);
            userName = argument.getString(ARGUMENT_USER_NAME, userName);
        }
        // initView must run before initData, because refreshListData assigns an adapter to
        // rv_scan_inbound, which initView looks up.
        initView();
        initData();
        initEvent();
        return view;
    }

    /** 标签页切换进来：列表仅来自本地 SQLite（RecordDB），不在此重新请求扫码入库接口 */
    @Override
    public void onResume() {
        super.onResume();
        // The rows fetched here are only counted and logged; the adapter is not rebuilt. The list
        // changes only through initData and through the refresh after a successful inbound.
        List list = RecordDB.getInstance().queryAllInbound();
        Log.w(LOG_API_DEBUG, "tab_scan_inbound visible rows=" + (list == null ? 0 : list.size())
                + " source=SQLite (tab switch does not call HTTP)");
        JsonLog.asGsonList(LOG_API_DEBUG, "inbound_list_db", list, 5);
    }

    @Override
    public void initView() {
        rv_scan_inbound = (RecyclerView) findView(R.id.rv_scan_inbound);
    }

    @Override
    protected void onTimeout() {

    }

    @Override
    public void initData() {
        // The first fill of the list comes from the local database, so the screen shows stored
        // records before any scan happens.
        refreshListData();
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void refreshListData() {
        // Builds a new adapter over the full inbound table on every call instead of updating the
        // old one, so the list always matches RecordDB after each insert.
        ScanInboundRvAdapter adapter = new ScanInboundRvAdapter(getActivity(), RecordDB.getInstance().queryAllInbound(),  true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_scan_inbound.setAdapter(adapter);
        rv_scan_inbound.setLayoutManager(layoutManager);
    }

    @Override
    protected void scanResult(String barCode) {
        super.scanResult(barCode);
        // A null or whitespace-only scan is dropped silently. Any other code is trimmed before the
        // lookup, so " 690123 " is queried as "690123".
        if (barCode == null || barCode.trim().isEmpty()) return;
        // Blocks new scans while a bind, create or inbound write is still running, so two flows
        // cannot overlap.
        if(isloading){
            MyApplication.getInstance().toast("请稍后操作..");
            return;
        }
        showInboundConfirmDialog(barCode.trim());
    }

    /**
     * 扫码后弹出确认框：先调 getBarcodeProductInfo 获取商品信息，
     * 再在确认框中补录单价/有效期/数量。
     */
    private void showInboundConfirmDialog(String barCode) {
        if (barCode == null || barCode.isEmpty()) return;
        Log.d(TAG, "[入库] getBarcodeProductInfo 请求开始, barcode=" + barCode);
        showLoadingDialog("查询商品信息...");
        // Builds the lookup request from the app configuration. The equipment number falls back to
        // an empty string, and company and house ids are sent only when a company id is
        // configured.
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        GetBarcodeProductInfoReq req = new GetBarcodeProductInfoReq();
        req.setBarcode(barCode);
        req.setEquipmentNo(appConfiguration != null ? appConfiguration.getEquipmentNo() : "");
        if (appConfiguration != null && appConfiguration.getCompanyId() != null) {
            String companyIdStr = appConfiguration.getCompanyId();
            if (!companyIdStr.isEmpty()) {
                // The company id is stored as text and trimmed before parsing, so " 12 " becomes
                // 12. A non-numeric value closes the loading dialog and aborts the lookup with a
                // toast.
                try {
                    req.setCompanyId(Integer.parseInt(companyIdStr.trim()));
                } catch (NumberFormatException e) {
                    dismissLoadingDialog();
                    MyApplication.getInstance().toast("企业ID格式错误，请检查配置");
                    return;
                }
                // The house id is attached only inside the company branch, so it is never sent
                // without a company id.
                if (appConfiguration.getHouseid() != null) {
                    req.setHouse_id(appConfiguration.getHouseid());
                }
            }
        }
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        // buildToken returns a map whose "token" and "time" entries are passed together as the
        // first two arguments of every HeartbeatRequest call in this file.
        Map<String, String> map = RequestManager.buildToken();
        String token = map.get("token");
        String timeStamp = map.get("time");
        RequestManager.doRequest_(
                request.getBarcodeProductInfo(token, timeStamp, req),
                new RequestCallback<GetBarcodeProductInfoResp>() {
                    @Override
                    public void callback(GetBarcodeProductInfoResp data, String message) {
                        Log.w(LOG_API_DEBUG, "inbound_getBarcodeProductInfo_cb msg=" + message);
                        JsonLog.asGson(LOG_API_DEBUG, "api GetBarcodeProductInfoResp=", data);
                        Log.d(TAG, "[入库] getBarcodeProductInfo 成功, message=" + message
                                + ", name=" + (data != null ? data.getName() : "null")
                                + ", brand=" + (data != null ? data.getBrand() : "null"));
                        // The callback may run off the UI thread, so the loading dialog and the
                        // next dialog are handled inside runUiThread.
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            // Only a non-null response flagged as unknown leads to the bind flow.
                            // A null response still opens the confirm dialog, which then shows
                            // dashes for name and brand.
                            if (data != null && data.isUnknownBarcode()) {
                                showBarcodeBindDialog(barCode);
                                return;
                            }
                            showInboundConfirmDialogWithInfo(barCode, data);
                        });
                    }
                    @Override
                    public void error(int errType, String message) {
                        Log.e(TAG, "[入库] getBarcodeProductInfo 失败 code=" + errType + ", message=" + message);
                        // A failed lookup does not stop the stock-in. The barcode is already
                        // checked as non-empty at the top, so the confirm dialog opens with no
                        // product info and the user can still enter price and quantity.
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            if (barCode != null && !barCode.isEmpty()) {
                                showInboundConfirmDialogWithInfo(barCode, null);
                            } else {
                                MyApplication.getInstance().toast(message != null ? message : "查询失败");
                            }
                        });
                    }
                });
    }

    /** 弹出扫码入库确认框：展示条码/物料名/品牌，补录单价/有效期/数量，确认后调扫码入库接口 */
    private void showInboundConfirmDialogWithInfo(String barCode, GetBarcodeProductInfoResp info) {
        // Returns early when the fragment is no longer attached, because the dialog needs a
        // Context to inflate its layout.
        if (getContext() == null || barCode == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_inbound_confirm, null);
        TextView tvBarcode = (TextView) dialogView.findViewById(R.id.dialog_inbound_barcode);
        TextView tvName = (TextView) dialogView.findViewById(R.id.dialog_inbound_material_name);
        TextView tvBrand = (TextView) dialogView.findViewById(R.id.dialog_inbound_brand);
        TextView tvExpire = (TextView) dialogView.findViewById(R.id.dialog_inbound_expire);
        TextView tvUnit = (TextView) dialogView.findViewById(R.id.dialog_inbound_unit);
        EditText etPrice = (EditText) dialogView.findViewById(R.id.dialog_inbound_price);
        android.widget.TextView tvQtyLabel = (android.widget.TextView) dialogView.findViewById(R.id.dialog_inbound_qty_label);
        EditText etNumber = (EditText) dialogView.findViewById(R.id.dialog_inbound_number);
        final String barcode = barCode;
        // A missing info object, a null field or an empty field all show as a dash.
        String name = (info != null && info.getName() != null) ? info.getName() : "—";
        String brand = (info != null && info.getBrand() != null) ? info.getBrand() : "—";
        tvBarcode.setText(barcode != null ? barcode : "");
        tvName.setText(name.isEmpty() ? "—" : name);
        tvBrand.setText(brand.isEmpty() ? "—" : brand);
        // The price is prefilled only for a positive server value. It goes through BigDecimal with
        // trailing zeros stripped, so a price of 12.0 appears as "12" and 3.50 appears as "3.5".
        if (etPrice != null && info != null && info.getPrice() > 0) {
            etPrice.setText(BigDecimal.valueOf(info.getPrice()).stripTrailingZeros().toPlainString());
        }
        // A one-element array lets the calendar callback store the chosen expiry date where the
        // confirm handler can read it later. It stays null if no date is picked, and then no
        // expiry date is sent.
        final String[] expireDateRef = new String[1];
        tvExpire.setOnClickListener(v -> {
            CalendarDialog calendarDialog = new CalendarDialog(getContext(), R.style.CustomDialog, calendar);
            calendarDialog.setOnDateSetListener((y, m, d) -> {
                // The picker's month is zero-based, hence m + 1: month index 0 is written as "01"
                // in the yyyy-MM-dd string.
                String selectedDate = String.format("%04d-%02d-%02d", y, m + 1, d);
                expireDateRef[0] = selectedDate;
                runUiThread(() -> tvExpire.setText(selectedDate));
            });
            calendarDialog.show();
        });
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        // The unit names come from the configuration. With no configuration or an empty list, a
        // single placeholder unit is used, so units.get(0) below always has an element.
        ArrayList<String> configUnits = (appConfiguration != null) ? appConfiguration.getUnit() : new ArrayList<>();
        ArrayList<String> units = configUnits == null ? new ArrayList<>() : configUnits;
        if (units.isEmpty()) {
            units.add("默认");
        }
        // Holds the chosen unit position, which showUnitPickerDialog updates. This position, not a
        // server id, is what is later sent as unit_id.
        final int[] selectedUnitIndex = new int[] { 0 };
        tvUnit.setText(units.get(0));
        // Switches the quantity field to weight or count input for the first unit before the
        // dialog is shown.
        applyInboundQtyFieldForUnit(tvQtyLabel, etNumber, units.get(0));
        tvUnit.setOnClickListener(v -> showUnitPickerDialog(tvUnit, units, selectedUnitIndex, tvQtyLabel, etNumber));

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setCancelable(true)
                .create();
        View btnCancel = dialogView.findViewById(R.id.dialog_inbound_btn_cancel);
        View btnConfirm = dialogView.findViewById(R.id.dialog_inbound_btn_confirm);
        // The dialog is still shown without a confirm button; it can then only be cancelled or
        // dismissed.
        if (btnConfirm == null) {
            Log.e(TAG, "布局缺少 dialog_inbound_btn_confirm，确认入库按钮无法点击");
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        }
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(v -> {
                Log.w(LOG_API_DEBUG, "inbound_dialog_confirm_clicked barcode=" + barcode);
                // A null price means normalizeInboundPrice has already shown a toast for a
                // negative or malformed value, so the dialog stays open for the user to correct
                // it. An empty input becomes "" and is allowed.
                String price = normalizeInboundPrice(etPrice != null && etPrice.getText() != null
                        ? etPrice.getText().toString().trim() : "");
                if (price == null) return;
                // Clamps an out-of-range index back to the first unit, so unitName below is always
                // taken from the list.
                int unit_id = selectedUnitIndex[0];
                if (unit_id < 0 || unit_id >= units.size()) {
                    unit_id = 0;
                }
                String unitName = unit_id < units.size() ? units.get(unit_id) : "";
                // The unit name decides the mode. A weight unit sends grams and a zero count, any
                // other unit sends a whole-number count.
                boolean weightMode = InboundUnitNames.isWeightUnit(unitName);
                int number = 0;
                String weightGrams = null;
                String numText = etNumber.getText() != null ? etNumber.getText().toString().trim() : "";
                if (weightMode) {
                    if (numText.isEmpty()) {
                        MyApplication.getInstance().toast("请输入重量");
                        return;
                    }
                    // An unmapped weight unit name falls back to JIN before the entered value is
                    // converted to grams.
                    WeightUnits wu = InboundUnitNames.toWeightUnits(unitName);
                    if (wu == null) wu = WeightUnits.JIN;
                    try {
                        double w = Double.parseDouble(numText);
                        // Zero and negative weights are rejected. A value that Double.parseDouble
                        // cannot read, such as "1,5", lands in the catch and gets the format
                        // toast.
                        if (w <= 0) {
                            MyApplication.getInstance().toast("重量须大于 0");
                            return;
                        }
                        weightGrams = PhotoWorkflowWeightFields.displayToGrams(w, wu);
                    } catch (Exception e) {
                        MyApplication.getInstance().toast("重量格式不正确");
                        return;
                    }
                } else {
                    try {
                        // An empty count means 1. "0" fails the minimum check, and "2.5" throws
                        // NumberFormatException; both get the same toast and keep the dialog open.
                        number = numText.isEmpty() ? 1 : Integer.parseInt(numText);
                        if (number < 1) { MyApplication.getInstance().toast("数量须为整数 ≥1"); return; }
                    } catch (Exception e) { MyApplication.getInstance().toast("数量须为整数 ≥1"); return; }
                }
                // The dialog is dismissed only after every check has passed, so a validation toast
                // never loses what the user typed.
                dialog.dismiss();
                doScanBarcodeInbound(barcode, expireDateRef[0], number, unit_id, price, weightGrams, weightMode);
            });
        }
        dialog.show();
        // 对话框显示后再次设置已知字段
        final String fixedBarcode = barcode;
        final String fixedName = name;
        final String fixedBrand = brand;
        // Posted to the dialog view, so these values are written again after the dialog has been
        // shown, even if something changed them during showing.
        dialogView.post(() -> {
            tvBarcode.setText(fixedBarcode != null ? fixedBarcode : "");
            tvName.setText(fixedName.isEmpty() ? "—" : fixedName);
            tvBrand.setText(fixedBrand.isEmpty() ? "—" : fixedBrand);
        });
    }

    /** 未知条码绑定物料：搜索物料手动绑定；未找到物料则可进入新建物料流程。 */
    private void showBarcodeBindDialog(String barcode) {
        // Returns early when the fragment is detached or there is no barcode, because the dialog
        // needs a Context and the barcode is bound into every request below.
        if (getContext() == null || barcode == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_barcode_bind, null);
        TextView tvBarcode = (TextView) dialogView.findViewById(R.id.dialog_bind_barcode);
        EditText etKeyword = (EditText) dialogView.findViewById(R.id.dialog_bind_keyword);
        ListView lvResults = (ListView) dialogView.findViewById(R.id.dialog_bind_list);
        TextView tvEmpty = (TextView) dialogView.findViewById(R.id.dialog_bind_empty);
        View btnSearch = dialogView.findViewById(R.id.dialog_bind_search);
        View btnNew = dialogView.findViewById(R.id.dialog_bind_btn_new);
        View btnCancel = dialogView.findViewById(R.id.dialog_bind_btn_cancel);
        tvBarcode.setText(barcode);

        // This list is shared with the adapter: doSearchMaterialForBind clears and refills it in
        // place and then notifies the adapter, so the adapter must never get a different list.
        final List<SearchMaterialForBindResp.Item> items = new ArrayList<>();
        // getView is overridden because each row fills two text views, name and a summary line,
        // which the stock ArrayAdapter cannot do with its single text field.
        final ArrayAdapter<SearchMaterialForBindResp.Item> adapter = new ArrayAdapter<SearchMaterialForBindResp.Item>(
                getContext(), R.layout.item_material_bind, R.id.item_bind_name, items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_material_bind, parent, false);
                }
                SearchMaterialForBindResp.Item item = items.get(position);
                TextView name = (TextView) convertView.findViewById(R.id.item_bind_name);
                TextView sub = (TextView) convertView.findViewById(R.id.item_bind_sub);
                String brandSpec = joinNonEmpty(" / ", item.getBrand(), item.getSpec());
                String codeText = item.getBarcode() == null ? "" : item.getBarcode().trim();
                name.setText(item.getName());
                sub.setText("单位：" + (TextUtils.isEmpty(item.getUnit_name()) ? "—" : item.getUnit_name())
                        + (brandSpec.isEmpty() ? "" : "　" + brandSpec)
                        + "　条码：" + (codeText.isEmpty() ? "未绑" : codeText));
                return convertView;
            }
        };
        lvResults.setAdapter(adapter);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // The search button and the keyboard action share this handler, so both send the same
        // trimmed keyword.
        View.OnClickListener doSearch = v -> {
            String keyword = etKeyword.getText() != null ? etKeyword.getText().toString().trim() : "";
            doSearchMaterialForBind(barcode, keyword, items, adapter, tvEmpty, lvResults);
        };
        btnSearch.setOnClickListener(doSearch);
        // Returning true consumes every editor action, so the keyboard's enter key runs a search
        // instead of the default action.
        etKeyword.setOnEditorActionListener((v, actionId, event) -> {
            doSearch.onClick(v);
            return true;
        });
        // Ignores positions outside the current results, since the list can be replaced by a newer
        // search. Choosing a row closes the dialog and binds that material's id to the scanned
        // code.
        lvResults.setOnItemClickListener((parent, view, position, id) -> {
            if (position < 0 || position >= items.size()) return;
            SearchMaterialForBindResp.Item item = items.get(position);
            dialog.dismiss();
            doBindBarcodeMaterial(barcode, item.getMaterial_id(), item.getName());
        });
        // Whatever was typed as a search keyword becomes the suggested name in the create dialog,
        // which saves typing it twice.
        btnNew.setOnClickListener(v -> {
            dialog.dismiss();
            String keyword = etKeyword.getText() != null ? etKeyword.getText().toString().trim() : "";
            showMaterialCreateDialog(barcode, keyword);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // Runs an empty-keyword search right after showing, so the list fills before the user
        // types anything.
        doSearchMaterialForBind(barcode, "", items, adapter, tvEmpty, lvResults);
    }

    /** 搜索物料，结果用于手动绑定条码。 */
    private void doSearchMaterialForBind(String barcode, String keyword,
                                         List<SearchMaterialForBindResp.Item> items,
                                         ArrayAdapter<SearchMaterialForBindResp.Item> adapter,
                                         TextView tvEmpty, ListView lvResults) {
        // Stops before showing a loading dialog when no company id is configured, so no dialog is
        // left open on this path.
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        if (appConfiguration == null || TextUtils.isEmpty(appConfiguration.getCompanyId())) {
            MyApplication.getInstance().toast("请先配置企业信息");
            return;
        }
        SearchMaterialForBindReq req = new SearchMaterialForBindReq();
        // A company id that is not a number stops the search with a toast.
        try { req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId().trim())); }
        catch (NumberFormatException ex) { MyApplication.getInstance().toast("企业ID无效"); return; }
        req.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        req.setKeyword(keyword);
        req.setBarcode(barcode);
        showLoadingDialog("搜索物料...");
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> map = RequestManager.buildToken();
        RequestManager.doRequest_(
                request.searchMaterialForBind(map.get("token"), map.get("time"), req),
                new RequestCallback<SearchMaterialForBindResp>() {
                    @Override
                    public void callback(SearchMaterialForBindResp data, String message) {
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            // Clears the old results before adding new ones, so a search with no
                            // matches empties the list. The empty-state text and the list then
                            // swap visibility.
                            items.clear();
                            if (data != null && data.getList() != null) items.addAll(data.getList());
                            adapter.notifyDataSetChanged();
                            boolean empty = items.isEmpty();
                            tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                            lvResults.setVisibility(empty ? View.GONE : View.VISIBLE);
                        });
                    }

                    @Override
                    public void error(int errType, String message) {
                        // On error the previous results stay on screen and only a toast is shown.
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            MyApplication.getInstance().toast(message != null ? message : "搜索物料失败");
                        });
                    }
                });
    }

    /** 将物料绑定到当前扫码条码，成功后继续入库流程。 */
    private void doBindBarcodeMaterial(String barcode, int materialId, String materialName) {
        // Refuses to bind while another write is running, so a second tap cannot send a duplicate
        // request.
        if (isloading) {
            MyApplication.getInstance().toast("请稍后操作..");
            return;
        }
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        if (appConfiguration == null || TextUtils.isEmpty(appConfiguration.getCompanyId())) {
            MyApplication.getInstance().toast("请先配置企业信息");
            return;
        }
        int companyId;
        try { companyId = Integer.parseInt(appConfiguration.getCompanyId().trim()); }
        catch (NumberFormatException ex) { MyApplication.getInstance().toast("企业ID无效"); return; }
        // The busy flag is set only after all configuration checks pass, so an early return never
        // leaves it stuck at true.
        isloading = true;
        showLoadingDialog("绑定中...");
        BindBarcodeMaterialReq req = new BindBarcodeMaterialReq();
        req.setCompanyId(companyId);
        req.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        req.setBarcode(barcode);
        req.setMaterial_id(materialId);
        // House id and member number are optional here and are sent only when configured.
        if (!TextUtils.isEmpty(appConfiguration.getHouseid())) req.setHouse_id(appConfiguration.getHouseid());
        if (!TextUtils.isEmpty(appConfiguration.getMember())) req.setMember_no(appConfiguration.getMember());

        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> map = RequestManager.buildToken();
        Log.w(LOG_API_DEBUG, "bind_req barcode=" + barcode + " material_id=" + materialId);
        RequestManager.doRequest_(
                request.bindBarcodeMaterial(map.get("token"), map.get("time"), req),
                new RequestCallback<BindBarcodeMaterialResp>() {
                    @Override
                    public void callback(BindBarcodeMaterialResp data, String message) {
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            // Clears the busy flag before moving on, because the next scan and
                            // inbound steps refuse to run while it is set.
                            isloading = false;
                            // Prefers the name returned by the server and falls back to the name
                            // of the row the user tapped.
                            String displayName = (data != null && data.getName() != null && !data.getName().isEmpty())
                                    ? data.getName() : materialName;
                            MyApplication.getInstance().toast("已绑定物料「" + displayName + "」，继续入库");
                            // After a successful bind the whole lookup runs again for the same
                            // code, so the confirm dialog shows the server's product info for the
                            // newly bound material.
                            showInboundConfirmDialog(barcode);
                        });
                    }

                    @Override
                    public void error(int errType, String message) {
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            isloading = false;
                            MyApplication.getInstance().toast(message != null ? message : "绑定失败");
                        });
                    }
                });
    }

    /** 新建物料弹窗：录入名称/单位/首次单价/有效期/本次数量/量与单位，用于创建商品档案并绑定当前条码。 */
    private void showMaterialCreateDialog(String barcode, String initialName) {
        // Returns early when the fragment is detached or there is no barcode, because the dialog
        // needs a Context and the barcode is sent with the new material.
        if (getContext() == null || barcode == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_material_create, null);
        TextView tvBarcode = (TextView) dialogView.findViewById(R.id.dialog_create_barcode);
        EditText etName = (EditText) dialogView.findViewById(R.id.dialog_create_name);
        TextView tvUnit = (TextView) dialogView.findViewById(R.id.dialog_create_unit);
        EditText etPrice = (EditText) dialogView.findViewById(R.id.dialog_create_price);
        TextView tvExpire = (TextView) dialogView.findViewById(R.id.dialog_create_expire);
        android.widget.TextView tvQtyLabel = (android.widget.TextView) dialogView.findViewById(R.id.dialog_create_qty_label);
        EditText etNumber = (EditText) dialogView.findViewById(R.id.dialog_create_number);
        View btnCancel = dialogView.findViewById(R.id.dialog_create_btn_cancel);
        View btnConfirm = dialogView.findViewById(R.id.dialog_create_btn_confirm);

        tvBarcode.setText(barcode);
        // Prefills the name from the bind dialog's keyword and puts the cursor at its end.
        if (!TextUtils.isEmpty(initialName)) {
            etName.setText(initialName);
            etName.setSelection(initialName.length());
        }
        final String[] expireDateRef = new String[1];
        tvExpire.setOnClickListener(v -> {
            CalendarDialog calendarDialog = new CalendarDialog(getContext(), R.style.CustomDialog, calendar);
            calendarDialog.setOnDateSetListener((y, m, d) -> {
                String s = String.format("%04d-%02d-%02d", y, m + 1, d);
                expireDateRef[0] = s;
                runUiThread(() -> tvExpire.setText(s));
            });
            calendarDialog.show();
        });
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        ArrayList<String> configUnits = (appConfiguration != null) ? appConfiguration.getUnit() : new ArrayList<>();
        ArrayList<String> units = configUnits == null ? new ArrayList<>() : configUnits;
        if (units.isEmpty()) units.add("默认");
        final List<String> unitNames = units;
        // Starts on the unit named "件" when the list has it, otherwise on the first unit. With
        // ["箱","件"] the initial index is 1.
        final int[] selectedIndex = new int[] { units.indexOf("件") >= 0 ? units.indexOf("件") : 0 };
        tvUnit.setText(units.get(selectedIndex[0]));
        applyInboundQtyFieldForUnit(tvQtyLabel, etNumber, units.get(selectedIndex[0]));
        tvUnit.setOnClickListener(v -> showUnitPickerDialog(tvUnit, units, selectedIndex, tvQtyLabel, etNumber));

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setCancelable(true)
                .create();
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Uses the same price, weight and count checks as the inbound confirm dialog, and in
        // addition requires a non-blank material name.
        btnConfirm.setOnClickListener(v -> {
            String name = etName.getText() != null ? etName.getText().toString().trim() : "";
            if (name.isEmpty()) {
                MyApplication.getInstance().toast("请输入物料名称");
                return;
            }
            String price = normalizeInboundPrice(etPrice.getText() != null ? etPrice.getText().toString().trim() : "");
            if (price == null) return;
            int uid = selectedIndex[0];
            // The index is not clamped here because it only ever comes from the initial choice or
            // a picker button, both of which lie within the list.
            String unitName = uid < unitNames.size() ? unitNames.get(uid) : "";
            boolean weightMode = InboundUnitNames.isWeightUnit(unitName);
            int number = 0;
            String weightGrams = null;
            String numText = etNumber.getText() != null ? etNumber.getText().toString().trim() : "";
            if (weightMode) {
                if (numText.isEmpty()) {
                    MyApplication.getInstance().toast("请输入重量");
                    return;
                }
                WeightUnits wu = InboundUnitNames.toWeightUnits(unitName);
                if (wu == null) wu = WeightUnits.JIN;
                try {
                    double w = Double.parseDouble(numText);
                    if (w <= 0) {
                        MyApplication.getInstance().toast("重量须大于 0");
                        return;
                    }
                    weightGrams = PhotoWorkflowWeightFields.displayToGrams(w, wu);
                } catch (Exception e) {
                    MyApplication.getInstance().toast("重量格式不正确");
                    return;
                }
            } else {
                try {
                    number = numText.isEmpty() ? 1 : Integer.parseInt(numText);
                    if (number < 1) { MyApplication.getInstance().toast("数量须为整数 ≥1"); return; }
                } catch (Exception e) { MyApplication.getInstance().toast("数量须为整数 ≥1"); return; }
            }
            dialog.dismiss();
            // Passes every entered value on, so that after the material record is created the
            // inbound can be sent without asking the user again.
            doCreateBarcodeMaterial(barcode, name, uid, price, expireDateRef[0], number, weightGrams, weightMode);
        });
        dialog.show();
    }

    /**
     * 条码未绑定：先按 material_id=0 建档绑定，再自动入库。
     */
    private void doCreateBarcodeMaterial(String barcode, String name, int unitId, String price,
                                         String expireDate, int number, String weightGrams, boolean weightMode) {
        // Refuses to create while another write is running.
        if (isloading) {
            MyApplication.getInstance().toast("请稍后操作..");
            return;
        }
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        if (appConfiguration == null || TextUtils.isEmpty(appConfiguration.getCompanyId())) {
            MyApplication.getInstance().toast("请先配置企业信息");
            return;
        }
        int companyId;
        try { companyId = Integer.parseInt(appConfiguration.getCompanyId().trim()); }
        catch (NumberFormatException ex) { MyApplication.getInstance().toast("企业ID无效"); return; }
        // The busy flag is set only after the configuration checks pass, so an early return never
        // leaves it stuck at true.
        isloading = true;
        showLoadingDialog("建档中...");
        BindBarcodeMaterialReq req = new BindBarcodeMaterialReq();
        req.setCompanyId(companyId);
        req.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        req.setBarcode(barcode);
        // A material id of 0, together with a name and a unit, asks the same bind endpoint to
        // create a new material for this barcode instead of binding an existing one.
        req.setMaterial_id(0);
        req.setName(name);
        req.setUnit_id(unitId);
        // An empty normalized price is left out, so the request carries no price field.
        if (!TextUtils.isEmpty(price)) req.setPrice(price);
        if (!TextUtils.isEmpty(appConfiguration.getHouseid())) req.setHouse_id(appConfiguration.getHouseid());
        if (!TextUtils.isEmpty(appConfiguration.getMember())) req.setMember_no(appConfiguration.getMember());

        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> map = RequestManager.buildToken();
        Log.w(LOG_API_DEBUG, "create_req barcode=" + barcode + " name=" + name + " unit_id=" + unitId
                + " number=" + number + " weight=" + weightGrams);
        RequestManager.doRequest_(
                request.bindBarcodeMaterial(map.get("token"), map.get("time"), req),
                new RequestCallback<BindBarcodeMaterialResp>() {
                    @Override
                    public void callback(BindBarcodeMaterialResp data, String message) {
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            // The flag must be cleared before doScanBarcodeInbound below, because
                            // that method returns immediately while isloading is true.
                            isloading = false;
                            String materialName = (data != null && data.getName() != null && !data.getName().isEmpty())
                                    ? data.getName() : name;
                            MyApplication.getInstance().toast("建档成功「" + materialName + "」，正在入库...");
                            // Goes straight to the inbound request with the values already
                            // entered, skipping a second lookup and confirm dialog.
                            doScanBarcodeInbound(barcode, expireDate, number, unitId, price, weightGrams, weightMode);
                        });
                    }

                    @Override
                    public void error(int errType, String message) {
                        // On failure nothing is stored and no inbound is attempted; the user has
                        // to scan again.
                        runUiThread(() -> {
                            dismissLoadingDialog();
                            isloading = false;
                            MyApplication.getInstance().toast(message != null ? message : "建档失败");
                        });
                    }
                });
    }

    /** 拼接非空字段。 */
    private static String joinNonEmpty(String sep, String... parts) {
        // Trims each part and skips null or blank ones, so (" / ", " A ", null, "B") gives "A / B"
        // and all-blank input gives "".
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            if (sb.length() > 0) sb.append(sep);
            sb.append(part.trim());
        }
        return sb.toString();
    }

    /**
     * 计重单位下，用「重量」替代「数量」，提交 weight（克），number=0。
     */
    private void applyInboundQtyFieldForUnit(TextView tvQtyLabel, EditText etNumber, String unitName) {
        // Both views are checked because this runs for two different dialog layouts.
        if (tvQtyLabel == null || etNumber == null) return;
        // Switching to a weight unit clears the field, so a count such as "3" is never read as 3
        // of a weight unit. The decimal flag allows input like 1.5.
        if (InboundUnitNames.isWeightUnit(unitName)) {
            tvQtyLabel.setText("重量");
            etNumber.setHint("例如 1.5");
            etNumber.setText("");
            etNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            tvQtyLabel.setText("数量");
            etNumber.setHint("1");
            // When switching back from a weight unit the field is empty, so it gets "1". An
            // existing count is kept.
            if (etNumber.getText() == null || etNumber.getText().toString().trim().isEmpty()) {
                etNumber.setText("1");
            }
            etNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * 单位选择弹窗：一行 5 个单位按钮。
     */
    private void showUnitPickerDialog(TextView tvUnit, List<String> units, int[] selectedIndex,
                                      TextView tvQtyLabel, EditText etNumber) {
        // Returns early when the fragment is detached, since the picker dialog needs a Context.
        if (getContext() == null) return;
        final int cols = 5; // 每行排几个单位
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dv = inflater.inflate(R.layout.dialog_unit_picker, null);
        LinearLayout grid = (LinearLayout) dv.findViewById(R.id.dialog_unit_grid);
        View btnCancel = dv.findViewById(R.id.dialog_unit_cancel);
        // The dialog is created after the buttons, so the click handlers read it through this
        // holder and check it for null.
        final AlertDialog[] holder = new AlertDialog[1];
        float density = getResources().getDisplayMetrics().density;
        // The spacing is given in dp and converted to pixels; at density 2.0 it is 12 px, split as
        // 6 px on each side between neighbouring buttons.
        int margin = (int) (6 * density); // 单位格子之间的间距
        LinearLayout row = null;
        for (int i = 0; i < units.size(); i++) {
            final int idx = i;
            // Starts a new horizontal row every five units. With 7 units, indices 0–4 fill the
            // first row and 5–6 the second, and every row after the first gets a top margin.
            if (i % cols == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) rlp.topMargin = margin;
                grid.addView(row, rlp);
            }
            android.widget.Button btn = new android.widget.Button(getContext());
            btn.setText(units.get(i));
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // The first and last button in a row get no outer margin, so buttons line up with the
            // grid edges. All buttons share a row's width equally through weight 1.
            blp.leftMargin = (i % cols == 0) ? 0 : margin / 2;
            blp.rightMargin = (i % cols == cols - 1) ? 0 : margin / 2;
            btn.setLayoutParams(blp);
            // A tap stores the index, updates the unit label and the quantity field together, and
            // closes the picker, so the three never disagree.
            btn.setOnClickListener(v -> {
                selectedIndex[0] = idx;
                tvUnit.setText(units.get(idx));
                applyInboundQtyFieldForUnit(tvQtyLabel, etNumber, units.get(idx));
                if (holder[0] != null) holder[0].dismiss();
            });
            // row is never null here, because index 0 always creates the first row.
            row.addView(btn);
        }
        btnCancel.setOnClickListener(v -> { if (holder[0] != null) holder[0].dismiss(); });
        holder[0] = new AlertDialog.Builder(getContext())
                .setView(dv)
                .setCancelable(true)
                .create();
        holder[0].show();
    }

    /**
     * Returns "" for empty input, meaning no price is sent; null after a toast for bad input,
     * which callers treat as "stay in the dialog"; or a plain decimal string.
     */
    private String normalizeInboundPrice(String priceRaw) {
        if (TextUtils.isEmpty(priceRaw)) {
            return "";
        }
        try {
            // BigDecimal keeps the exact decimal text instead of rounding through a double, and
            // rejects text such as "abc" or "1,5" by throwing, which the catch turns into a toast.
            BigDecimal bd = new BigDecimal(priceRaw);
            if (bd.compareTo(BigDecimal.ZERO) < 0) {
                MyApplication.getInstance().toast("单价不能为负数");
                return null;
            }
            // Strips trailing zeros and avoids exponent notation: "12.50" becomes "12.5" and
            // "100.00" becomes "100" instead of "1E+2".
            return bd.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            MyApplication.getInstance().toast("单价格式不正确");
            return null;
        }
    }

    /**
     * 扫码入库：调后台接口，成功则在列表中展示。
     * weightMode=true 时 weightGrams 为克数字符串，number=0；否则 number≥1 且不传 weight。
     */
    private void doScanBarcodeInbound(String barcode, String date, int number, int unit_id, String price,
                                      String weightGrams, boolean weightMode) {
        // Guards against a double tap on confirm or a create flow still running, so the same
        // stock-in is not posted twice.
        if (isloading) {
            MyApplication.getInstance().toast("正在处理上一笔入库，请稍候");
            Log.w(LOG_API_DEBUG, "inbound_skip duplicate click (isloading)");
            return;
        }
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        if (appConfiguration == null) {
            MyApplication.getInstance().toast("配置异常，请重新登录");
            return;
        }
        if (TextUtils.isEmpty(appConfiguration.getCompanyId())) {
            MyApplication.getInstance().toast("请先配置企业信息");
            return;
        }
        // Unlike the lookup and bind steps, an inbound requires a configured house id and is
        // refused without one.
        if (TextUtils.isEmpty(appConfiguration.getHouseid())) {
            MyApplication.getInstance().toast("请先选择库位");
            return;
        }
        int companyId;
        try {
            companyId = Integer.parseInt(appConfiguration.getCompanyId().trim());
        } catch (NumberFormatException e) {
            MyApplication.getInstance().toast("企业ID无效");
            return;
        }
        // From here on, every exit path must clear this flag and dismiss the loading dialog.
        isloading = true;
        Log.i(TAG, "[扫码入库] 请求参数 barcode=" + barcode + ", expireDate=" + date + ", number=" + number + ", unit_id=" + unit_id + ", weight(grams)=" + weightGrams);
        Log.w(LOG_API_DEBUG, "inbound_req barcode=" + barcode + " num=" + number + " weight=" + weightGrams
                + " unit_id=" + unit_id + " companyId=" + companyId);
        showLoadingDialog("正在入库...");
        MyApplication.getInstance();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> map = RequestManager.buildToken();
        ScanBarcodeInboundReq req = new ScanBarcodeInboundReq();
        req.setCompanyId(companyId);
        // The stock-in date comes from the inherited calendar field, not from the expiry date the
        // user picked.
        req.setDate(DateUtils.getDate(calendar.getTime()));
        req.setMember_no(appConfiguration.getMember());
        req.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        // A missing member type is sent as "1", and a stored 2.0 is sent as "2" because of the
        // integer conversion.
        Double memberType = appConfiguration.getMemberType();
        req.setMemberType((memberType != null ? memberType.intValue() : 1) + "");
        req.setBarcode(barcode);
        req.setHouse_id("" + appConfiguration.getHouseid());
        if (!TextUtils.isEmpty(date)) req.setExpire_date(date);
        if (!TextUtils.isEmpty(price)) req.setPrice(price);
        req.setUnit_id(unit_id);
        // In weight mode the count is forced to zero and grams are sent. Because the flag and the
        // loading dialog are already set, the empty-grams branch has to undo both itself.
        if (weightMode) {
            if (TextUtils.isEmpty(weightGrams)) {
                MyApplication.getInstance().toast("重量数据异常");
                isloading = false;
                dismissLoadingDialog();
                return;
            }
            req.setWeight(weightGrams);
            req.setNumberZero();
        } else {
            // A count below 1 is raised to 1, so count mode always sends at least one item.
            req.setNumber(number >= 1 ? number : 1);
        }
        // Request logging is wrapped in its own catch so a serialization problem cannot stop the
        // inbound request.
        try {
            JsonLog.asGson(LOG_API_DEBUG, "inbound_scanBarcodeInbound_req=", req);
        } catch (Throwable ignored) {
        }
        RequestManager.doRequest_(
                request.scanBarcodeInbound(map.get("token"), map.get("time"), req),
                new RequestCallback<ScanBarcodeInboundResp>() {
                    @Override
                    public void callback(ScanBarcodeInboundResp data, String message) {
                        Log.w(LOG_API_DEBUG, "inbound_cb dataNull=" + (data == null) + " msg=" + message);
                        try {
                            // A response without data is treated as a failure: nothing is written
                            // to RecordDB and the flag is released.
                            if (data == null) {
                                Log.e(TAG, "[扫码入库] 接口返回 data=null, message=" + message);
                                dismissLoadingDialogWait(2000, "入库失败：数据异常");
                                isloading = false;
                                return;
                            }
                            Log.w(TAG, "[扫码入库] rootMessage=" + message);
                            JsonLog.asGson(TAG, "[扫码入库] API data 解析后(JSON，含null字段)=", data);
                            Log.i(TAG, "[扫码入库] 接口返回: material_id=" + data.getMaterial_id()
                                    + ", rukuId=" + data.getRukuId()
                                    + ", material_name=" + data.getMaterial_name()
                                    + ", number=" + data.getNumber()
                                    + ", unit_id=" + data.getUnit_id()
                                    + ", expire_date=" + data.getExpire_date()
                                    + ", time=" + data.getTime()
                                    + ", litpic=" + data.getLitpic()
                                    + ", message=" + message);
                            // The image URL is replaced only when normalization returns a value;
                            // otherwise the server's original value is kept.
                            String normalizedLitpicUrl = ImagePopupwindow.normalizeImageUrl(data.getLitpic());
                            if (normalizedLitpicUrl != null) data.setLitpic(normalizedLitpicUrl);
                            // Fills in fields the server left empty from the values entered
                            // locally: the expiry date, the price, and the current date-time when
                            // no time came back, so the stored row is complete.
                            if (TextUtils.isEmpty(data.getExpire_date()) && !TextUtils.isEmpty(date)) data.setExpire_date(date);
                            if (TextUtils.isEmpty(data.getTime())) data.setTime(DateUtils.getDateTime());
                            if (TextUtils.isEmpty(data.getPrice()) && !TextUtils.isEmpty(price)) data.setPrice(price);
                            // The local insert happens only after a successful response, which is
                            // why the list shows only server-confirmed inbound records.
                            RecordDB.getInstance().addInbound(data);
                            dismissLoadingDialogWait(1000, "入库成功!");
                            isloading = false;
                            // The list is rebuilt through runUiThread because this callback is not
                            // assumed to run on the UI thread.
                            runUiThread(() -> refreshListData());
                        } catch (Throwable e) {
                            Log.e(TAG, "[扫码入库] 处理返回数据异常: " + e.getMessage(), e);
                            dismissLoadingDialogWait(2000, "入库失败");
                            isloading = false;
                        }
                    }

                    @Override
                    public void error(int errType, String message) {
                        Log.e(TAG, "[扫码入库] 接口错误 code=" + errType + ", message=" + message);
                        Log.w(LOG_API_DEBUG, "inbound_scanBarcodeInbound_error code=" + errType + " msg=" + message);
                        // Adds the trimmed server message to the failure text when there is one,
                        // and otherwise uses a generic failure message.
                        dismissLoadingDialogWait(2000,
                                (message != null && !message.trim().isEmpty()) ? ("入库失败：" + message.trim()) : "入库失败!");
                        isloading = false;
                    }
                });
    }
}
