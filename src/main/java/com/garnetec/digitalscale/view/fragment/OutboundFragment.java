/*
 * Runs the outbound (stock issue) weighing screen. A list request fetches the outbound materials,
 * merges rows by material, house and plan date, and filters them by keyword or first pinyin
 * letter. Picking a row makes it the shared materialItem, which drives the inventory and
 * finish-count requests. A periodic onTimeout reads the scale, shows the live weight and flags
 * when finished plus live weight reaches the planned weight. storeSave takes or reuses two photos
 * and posts the weight read back from the display, while WaitThread watches startTime to end a
 * save that never answers. Setup must run initView, initData and initEvent in that order.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.hardware.CmdParamType;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.print.PrintUSBManager;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.InventoryReq;
import com.garnetec.digitalscale.http.req.StoreListReq;
import com.garnetec.digitalscale.http.req.StoreSaveReq;
import com.garnetec.digitalscale.http.resp.CookmenuCountResp;
import com.garnetec.digitalscale.http.resp.ImageSaveResp;
import com.garnetec.digitalscale.http.resp.MaterialItem;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.VersionUtils;
import com.garnetec.digitalscale.view.adapter.InboundItemRvAdapter;
import com.garnetec.digitalscale.view.adapter.IndexRvAdapter;
import com.garnetec.digitalscale.view.dialog.WeightPopupWindow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 出库页面
 */
public class OutboundFragment extends Camera2NoPreviewFragment implements View.OnClickListener {

    /**
     * Bundle keys written by createInstance and read back in onCreateView.
     */
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    public static final String ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";
    /**
     * Log tag shared by the inventory, finish-count and item-selection diagnostics.
     */
    private static final String TAG_FINISH_INV = "FinishInventory";
    /**
     * Tab ids for currentTab; only TAB_DATE adds the selected date to the list request and shows
     * the date row.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_DATE = 1;
    /**
     * Delay before the list request's timeout check fires, 12 seconds.
     */
    private static final long LIST_TIMEOUT_MS = 12000;

    /**
     * Delegates with a null name, so ARGUMENT_USER_NAME is stored as null.
     */
    public static OutboundFragment createInstance(long userId) {
        return createInstance(userId, null);
    }

    /**
     * Packs both values into the argument Bundle; onCreateView keeps the field defaults when a key
     * is absent.
     */
    public static OutboundFragment createInstance(long userId, String realName) {
        OutboundFragment fragment = new OutboundFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_USER_ID, userId);
        args.putString(ARGUMENT_USER_NAME, realName);
        fragment.setArguments(args);
        return fragment;
    }

    private long userId = 0;
    private String userName = null;

    private ImageView iv1,iv2;
    private LinearLayout ll_weight_units;
    private LinearLayout ll_date;
    private TextView tv_tab_all_outbound;
    private TextView tv_tab_date_outbound;
    /**
     * Read by refreshListData to decide whether the request carries a date.
     */
    private int currentTab = TAB_ALL;
    private TextView tv_date;
    private TextView tv_house;
    private ImageView iv_camera_1;
    private ImageView iv_camera_2;
    private TextView tv_finish;
    private TextView tv_weight;
    private TextView tv_weight_units;
    private TextView tv_peel;
    private TextView tv_inventory;
    private TextView tv_weight_finish;
    private TextView tv_version;
    private TextView tv_equipment;
    private View v_cloundstatus;
    private RecyclerView rv_inbound_item;
    private RecyclerView rv_index;
    private EditText et_keyword_outbound;
    private TextView tv_search_outbound;
    /**
     * Substring matched against name and pinyin in filterByKeyword; an empty value turns filtering
     * off.
     */
    private String outboundKeyword = "";
    /**
     * Increased once per list request, so a timeout check can tell whether a newer request has
     * replaced its own.
     */
    private int listReqSeq = 0;
    /**
     * Set before a list request and cleared by its callback or error; volatile, so a write made on
     * one thread is seen by the timeout check on another.
     */
    private volatile boolean listReqPending = false;
    private TextView tv_finish_weight_units;
    private ImageView iv_finish;
    /**
     * When true, the next onTimeout skips its scale query and resets the flag; the zeroing
     * sequence also sets it and clears it in every callback branch.
     */
    private boolean isSend = false;
    private InboundItemRvAdapter inboundItemRvAdapter;
    /**
     * Currently selected row. It feeds the over-weight check, the inventory and finish-count
     * requests, the save request and the printout.
     */
    private MaterialItem materialItem;
    /**
     * Integer part of the last parsed inventory response; passed to the printer after a save.
     */
    private int inventoryWeight;
    /**
     * Reused buffer for letter filtering; allData holds the full merged list from the last
     * response, or null while a request runs.
     */
    private List<MaterialItem> filteredData = new ArrayList<>();
    private List<MaterialItem> allData;
    /**
     * Nonzero while a save is in progress. Clearing it tells WaitThread to stop without showing
     * its failure message; times counts WaitThread's half-second polls.
     */
    private long startTime = 0;
    private int times = 0;
    private boolean waitThreadisRun = false;
    /**
     * Finished amount for the selected item, added to the live reading in onTimeout; -1 when the
     * count could not be read.
     */
    private int finishWeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call runs first so that setContentView and the inherited view and
        // argument fields are ready.
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_outbound);
        argument = getArguments();
        if (null != argument) {
            userId = argument.getLong(ARGUMENT_USER_ID, userId);
            userName = argument.getString(ARGUMENT_USER_NAME, userName);
        }
        // Order matters: views must exist before initData writes labels, and initData already
        // loads the list, so initEvent only styles the tabs.
        initView();
        initData();
        initEvent();
        return this.view;
    }

    @Override
    public void initView() {
        // The two-argument findView form is given this fragment as click listener, and onClick
        // dispatches on those ids.
        rv_inbound_item = findView(R.id.rv_inbound_item);
        rv_index = findView(R.id.rv_index_outbound);
        tv_weight = findView(R.id.tv_weight);
        tv_weight_units = findView(R.id.tv_weight_units);
        ll_weight_units = findView(R.id.ll_weight_units, this);
        ll_date = findView(R.id.ll_date, this);
        tv_date = findView(R.id.tv_date);
        tv_tab_all_outbound = findView(R.id.tv_tab_all_outbound, this);
        tv_tab_date_outbound = findView(R.id.tv_tab_date_outbound, this);
        et_keyword_outbound = findView(R.id.et_keyword_outbound);
        tv_search_outbound = findView(R.id.tv_search_outbound, this);
        tv_house = findView(R.id.tv_house, this);
        // These views only need click handling, so no field keeps them.
        findView(R.id.iv_house,this);
        findView(R.id.ll_make_sure, this);
        findView(R.id.ll_makesure_print, this);
        iv1 = findView(R.id.iv1);
        iv2 = findView(R.id.iv2);
        tv_house = findView(R.id.tv_house, this);
        findView(R.id.ll_peel, this);
        findView(R.id.ll_clean, this);
        tv_peel = findView(R.id.tv_peel);
        iv_camera_1 = findView(R.id.iv_camera_1, this);
        iv_camera_2 = findView(R.id.iv_camera_2, this);
        tv_weight_finish = findView(R.id.tv_weight_finish);
        tv_version = findView(R.id.tv_version);
        tv_equipment = findView(R.id.tv_equipment);
        v_cloundstatus = findView(R.id.v_cloundstatus);
        iv_finish = findView(R.id.iv_finish);
        tv_finish = findView(R.id.tv_finish);
        tv_inventory = findView(R.id.tv_inventory);
        tv_finish_weight_units = findView(R.id.tv_finish_weight_units);
        findView(R.id.rl_refresh,this);
    }

    @Override
    public void initData() {
        // 显示日期，当年不显示年份
        Calendar c = Calendar.getInstance();
        // The year is left out when the inherited calendar is in the current year; for example,
        // March 5 of this year shows as 3月5日.
        String yearPart = c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) ? "" : (calendar.get(Calendar.YEAR) + "年");
        // Calendar.MONTH is zero-based, hence the +1.
        String data = yearPart + (calendar.get(Calendar.MONTH) + 1)+ "月"+calendar.get(Calendar.DAY_OF_MONTH)+"日";
        tv_date.setText(data);
        // Unit name, version and equipment number are shown once here; later unit changes update
        // tv_weight_units in onClick.
        tv_weight_units.setText(MyApplication.getInstance().getWeightUnits().getName());
        tv_version.setText("V" + VersionUtils.getVersionName(context));
        tv_equipment.setText("No:" + MyApplication.getInstance().getAppConfiguration().getEquipmentNo());
        //查询数据
        refreshListData();
    }

    @Override
    public void initEvent() {
        // Passing false styles the tab without a second request, since initData has already
        // started one.
        switchTab(TAB_ALL, false);
    }

    /**
     * Records the tab, toggles the date row, swaps the selected and plain styles on the two tab
     * labels, and reloads only when asked.
     */
    private void switchTab(int tab, boolean refresh) {
        currentTab = tab;
        if (ll_date != null) {
            ll_date.setVisibility(tab == TAB_DATE ? View.VISIBLE : View.GONE);
        }
        if (tv_tab_all_outbound != null && tv_tab_date_outbound != null) {
            if (tab == TAB_ALL) {
                tv_tab_all_outbound.setBackgroundResource(R.drawable.bg_selected_gradient);
                tv_tab_all_outbound.setTextColor(getResources().getColor(R.color.white));
                tv_tab_date_outbound.setBackgroundResource(R.drawable.drawable_login_ll);
                tv_tab_date_outbound.setTextColor(getResources().getColor(R.color.black));
            } else {
                tv_tab_date_outbound.setBackgroundResource(R.drawable.bg_selected_gradient);
                tv_tab_date_outbound.setTextColor(getResources().getColor(R.color.white));
                tv_tab_all_outbound.setBackgroundResource(R.drawable.drawable_login_ll);
                tv_tab_all_outbound.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if (refresh) {
            refreshListData();
        }
    }

    /** 从顶部搜索框读取关键字并刷新列表。 */
    private void applyOutboundKeywordAndRefresh() {
        // A missing field or text clears the keyword, so the next load shows every row.
        if (et_keyword_outbound != null && et_keyword_outbound.getText() != null) {
            outboundKeyword = et_keyword_outbound.getText().toString().trim();
        } else {
            outboundKeyword = "";
        }
        refreshListData();
    }

    /**
     * 出库合并键：优先 materialId，无则用 wuliaoId。
     */
    private static int outboundMergeMaterialKey(MaterialItem it) {
        // A materialId of 0 counts as absent, so rows without one are grouped by wuliaoId instead.
        int mid = it.getMaterialId();
        if (mid != 0) {
            return mid;
        }
        return it.getWuliaoId();
    }

    /**
     * 按 {@link #outboundMergeMaterialKey}、仓库（有仓库 id 时）和计划日期合并多行，
     * 累加 weight 与 chengzhong。
     */
    private List<MaterialItem> mergeOutboundRowsByMaterialIdAndHouse(List<MaterialItem> source, String houseIdStr) {
        // Null or empty input is returned as the same reference, not a new list.
        if (source == null || source.isEmpty()) {
            return source;
        }
        // A missing or unparsable house id leaves 0, and the key then omits the house part.
        int houseId = 0;
        if (!TextUtils.isEmpty(houseIdStr)) {
            try {
                houseId = Integer.parseInt(houseIdStr.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        // LinkedHashMap keeps groups in order of first appearance, so the merged list follows the
        // server order.
        Map<String, MaterialItem> map = new LinkedHashMap<>();
        for (MaterialItem it : source) {
            if (it == null) {
                continue;
            }
            int matKey = outboundMergeMaterialKey(it);
            String planDate = it.getPlanDate();
            // A null plan date becomes an empty string, so dateless rows of one material fall into
            // the same group.
            String day = planDate == null ? "" : planDate.trim();
            String key;
            // Example: material 12 in house 3 with no plan date gives key "12_3_"; with no house
            // id it gives "12_".
            if (houseId != 0) {
                key = matKey + "_" + houseId + "_" + day;
            } else {
                key = matKey + "_" + day;
            }
            MaterialItem existing = map.get(key);
            if (existing == null) {
                // The first row of a group becomes its holder, and later rows add their weight and
                // chengzhong into that same object. Two rows weighing 500 and 300 leave one row
                // with 800.
                map.put(key, it);
            } else {
                existing.setWeight(existing.getWeight() + it.getWeight());
                existing.setChengzhong(existing.getChengzhong() + it.getChengzhong());
            }
        }
        return new ArrayList<>(map.values());
    }

    private List<MaterialItem> filterByKeyword(List<MaterialItem> source) {
        // With no keyword the source list itself is returned unfiltered.
        if (source == null || TextUtils.isEmpty(outboundKeyword)) {
            return source;
        }
        List<MaterialItem> result = new ArrayList<>();
        for (MaterialItem item : source) {
            if (item == null) {
                continue;
            }
            String name = item.getName();
            String pinyin = item.getPinyin();
            // String.contains is case-sensitive, so pinyin must match the typed case exactly.
            if ((name != null && name.contains(outboundKeyword))
                    || (pinyin != null && pinyin.contains(outboundKeyword))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Updates the cloud status dot on every call, then either consumes one isSend skip or asks the
     * scale for its weight.
     */
    @Override
    protected void onTimeout() {
        // 云端连接状态
        if (MyApplication.getInstance().isCoundConnect()) {
            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(), R.drawable.drawable_cloundstatus_online));
        } else {
            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(), R.drawable.drawable_cloundstatus_offline));
        }
        // Skips this poll while zeroing is running, or once right after it finishes.
        if (isSend) {
            isSend = false;
            return;
        }
        // 查询重量
        SerialportManager.trySend(CmdParamType.SCALE_getWeight, null, data -> this.runUiThread(() -> {
            if (data.getCmdParamType() == CmdParamType.SCALE_getWeight) {
                WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
                if (data != null && data.getData() != null) {
                    // The adjusted reading is shown as whole grams in unit G, otherwise divided by
                    // the unit weight to two decimals; 1234 with a unit weight of 500 shows 2.47.
                    int v = MyApplication.getInstance().adjustScaleWeight((Integer) data.getData());
                    if (weightUnits == WeightUnits.G) {
                        tv_weight.setText(v + "");
                    } else {
                        BigDecimal bigDecimal = new BigDecimal(v);
                        BigDecimal weight = bigDecimal.divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
                        tv_weight.setText(weight.toString() + "");
                    }
                    // 计算出库称重，读出完成重量
                    String finishWeight = tv_weight_finish.getText().toString().trim();
                    // The over-weight marker is hidden when nothing is selected or the finish
                    // label still shows a placeholder instead of a value.
                    if (materialItem == null || TextUtils.isEmpty(finishWeight) || finishWeight.equals("---") || finishWeight.equals("No data")) {
                        iv_finish.setVisibility(View.INVISIBLE);
                        tv_finish.setVisibility(View.INVISIBLE);
                    } else {
                        // Finished plus live weight minus planned weight. Finished 800, live 200
                        // and plan 1000 give 0, which is not negative, so the marker shows 0.00 in
                        // jin; a result of -1 hides it.
                        int sumfinish = this.finishWeight + v - materialItem.getWeight();
                        if (sumfinish >= 0) {
                            BigDecimal overGrams = BigDecimal.valueOf(sumfinish);
                            BigDecimal overJin = overGrams.divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP);
                            iv_finish.setVisibility(View.VISIBLE);
                            tv_finish.setVisibility(View.VISIBLE);
                            tv_finish.setText("超过" + overJin + "斤");
                        } else {
                            iv_finish.setVisibility(View.INVISIBLE);
                            tv_finish.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the serial data listener while the screen is paused.
        SerialportManager serialportManager = SerialportManager.getInstance();
        if (null != serialportManager) {
            serialportManager.setSerialportDataListen(null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        MyApplication application = MyApplication.getInstance();
        if (id == R.id.ll_weight_units) {
            // 选择重量单位
            ArrayList<WeightUnits> weightLists = application.getWeightlist();
            // A unit choice is stored app-wide and the live weight is reset to "---" until the
            // next poll redraws it in the new unit.
            WeightPopupWindow popupWindow = new WeightPopupWindow(getActivity(), weightLists);
            popupWindow.setItemClick(pos -> {
                application.setWeightUnits(weightLists.get(pos));
                tv_weight_units.setText(weightLists.get(pos).getName());
                tv_weight.setText("---");
                popupWindow.dismiss();
            });
            popupWindow.showAsDropDown(view);
        } else if (id == R.id.iv_camera_1) {
            // 拍照
            showLoadingDialog("正在拍照...");
            // A successful photo is kept both as the image and as the view tag, and storeSave
            // reads the tag to reuse it. The loading dialog closes whether or not capture
            // succeeds.
            this.takePhoto((success, bitmap) -> this.runUiThread(() -> {
                if (success) {
                    iv1.setImageBitmap(bitmap);
                    iv1.setTag(bitmap);
                }
                this.dismissLoadingDialog();
            }), false);
        } else if (id == R.id.iv_camera_2) {
            // 拍照
            showLoadingDialog("正在拍照...");
            // Same as the first camera, but with the flag set to true and the result stored on
            // iv2.
            this.takePhoto((success, bitmap) -> this.runUiThread(() -> {
                if (success) {
                    iv2.setImageBitmap(bitmap);
                    iv2.setTag(bitmap);
                }
                this.dismissLoadingDialog();
            }), true);
        } else if (id == R.id.ll_date) {
            showDateDialog();
        } else if (id == R.id.tv_search_outbound) {
            applyOutboundKeywordAndRefresh();
        } else if (id == R.id.tv_tab_all_outbound) {
            switchTab(TAB_ALL, true);
        } else if (id == R.id.tv_tab_date_outbound) {
            switchTab(TAB_DATE, true);
        } else if (id == R.id.rl_refresh) {
            // Reloads with the loading overlay, then calls dismissLoadingDialogWait with 1000 and
            // the same refresh message.
            showLoadingDialog("正在刷新...");
            refreshListData();
            dismissLoadingDialogWait(1000, "正在刷新...");
        } else if (id == R.id.ll_make_sure) {
            // false saves only; the print variant below also prints after a successful save.
            storeSave(false);
        } else if (id == R.id.ll_makesure_print) {
            storeSave(true);
        } else if (id == R.id.ll_peel) {
            changePeelStatus();
        } else if (id == R.id.ll_clean) {
            // Raises isSend so polls stop, then closes write protection and calibrates in
            // sequence. Any failure, or the end of the sequence, toasts the result and clears
            // isSend.
            isSend = true;
            SerialportManager.trySend(CmdParamType.SCALE_getWrirteProtectClose, null, data -> {
                if (data.isSuccessed()) {
                    // 清零
                    SerialportManager.trySend(CmdParamType.SCALE_getCalibration, null, data1 -> {
                        if (data1.isSuccessed()) {
                            application.toast("清零成功");
                            isSend = false;
                        } else {
                            application.toast("清零失败");
                            isSend = false;
                        }
                    });
                } else {
                    application.toast("清零失败");
                    isSend = false;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Label shows the opposite action of the app-wide peel state.
        if (MyApplication.getInstance().isPeel()) {
            tv_peel.setText("取消去皮");
        } else {
            tv_peel.setText("去 皮");
        }
    }

    @Override
    protected void refreshListData() {
        refreshListData(true);
    }

    /**
     * Without WiFi nothing happens, and the old list and selection stay. Otherwise selection and
     * lists are cleared, and the request is built from the app configuration plus the date on
     * TAB_DATE.
     */
    private void refreshListData(boolean showOverlay) {
        if (!hasWifiNetwork()) {
            return;
        }
        MyApplication application = MyApplication.getInstance();
        filteredData = new ArrayList<>();
        allData = null;
        materialItem = null;
        AppConfiguration appConfiguration = application.getAppConfiguration();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headMap = RequestManager.buildToken();
        StoreListReq req = new StoreListReq();
        // parseInt throws if the configured company id is not numeric.
        req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        if (currentTab == TAB_DATE) {
            req.setDate(DateUtils.getDate(calendar.getTime()));
        }
        req.setMember_no(appConfiguration.getMember());
        req.setEquipmentNo(appConfiguration.getEquipmentNo());
        req.setMemberType(appConfiguration.getMemberType().intValue() + "");
        req.setHouseId(appConfiguration.getHouseid());
        if (showOverlay) {
            showLoadingDialog("加载中...");
        }
        listReqPending = true;
        // This request's number; a later request makes the check below ignore this one.
        final int reqId = ++listReqSeq;
        // The timer is not cancelled on reply. It only acts if the request is still pending and is
        // still the latest after 12 seconds, and then closes the overlay and shows a timeout
        // toast.
        application.timeout(() -> {
            if (listReqPending && reqId == listReqSeq) {
                listReqPending = false;
                this.runUiThread(() -> {
                    if (showOverlay) {
                        dismissLoadingDialog();
                    }
                    application.toast("请求超时，请检查网络");
                });
            }
        }, LIST_TIMEOUT_MS);
        // On reply the rows are merged, kept in allData, filtered by keyword and rendered, which
        // also selects the first row.
        RequestManager.doRequest(request.outboundList(headMap.get("token"), headMap.get("time"), req), new RequestCallback<List<MaterialItem>>() {
            @Override
            public void callback(List<MaterialItem> data, String message) {
                listReqPending = false;
                data = mergeOutboundRowsByMaterialIdAndHouse(data, appConfiguration.getHouseid());
                if (data != null) {
                    for (int li = 0; li < data.size(); li++) {
                        MaterialItem d = data.get(li);
                        Log.d("MaterialListAPI", "[出库] i=" + li + " name=" + d.getName() + " weight=" + d.getWeight());
                    }
                }
                allData = data;
                List<MaterialItem> display = filterByKeyword(data);
                refreshRecylerview(display, true);
                if (showOverlay) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void error(int code, String message) {
                listReqPending = false;
                // A failed load renders an empty list, so the inventory and finish labels fall
                // back to "---".
                refreshRecylerview(null, true);
                if (showOverlay) {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshRecylerview(List<MaterialItem> data, boolean refreshIndex) {
        // Builds a fresh adapter and layout manager on the UI thread for each call. The click
        // listener captures this data list, so positions refer to the list shown.
        this.runUiThread(() -> {
            // 刷新列表
            inboundItemRvAdapter = new InboundItemRvAdapter(getContext(), data);
            rv_inbound_item.setAdapter(inboundItemRvAdapter);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rv_inbound_item.setLayoutManager(layoutManager);
            inboundItemRvAdapter.setItemClickListener(pos -> {
                // Photos are cleared only when the tap selects a different wuliaoId, since they
                // belong to the previous material.
                if (materialItem == null || materialItem.getWuliaoId() != data.get(pos).getWuliaoId()) {
                    this.iv1.setImageDrawable(null);
                    this.iv1.setTag(null);
                    this.iv2.setImageDrawable(null);
                    this.iv2.setTag(null);
                }
                materialItem = data.get(pos);
                AppConfiguration ac = MyApplication.getInstance().getAppConfiguration();
                Log.i(TAG_FINISH_INV, "[出库] click item pos=" + pos
                        + " wuliaoId=" + materialItem.getWuliaoId()
                        + " appHouseId=" + (ac != null ? ac.getHouseid() : "null")
                        + " itemHouseId=" + materialItem.getHouseId()
                        + " itemHouseName=" + materialItem.getHouse_name());
                // Each selection re-requests inventory and finish weight for the new item.
                refreshInventory();
                updateFinishWeight();
                tv_house.setText(materialItem.getHouse_name());
            });

            // TreeSet gives the index sorted, unique first pinyin letters; rows with empty pinyin
            // add none.
            if (refreshIndex) {
                TreeSet<Character> letterList = new TreeSet<>();
                if (data != null) {
                    for (MaterialItem m : data) {
                        String py = m.getPinyin();
                        if (TextUtils.isEmpty(py)) {
                            continue;
                        }
                        letterList.add(py.charAt(0));
                    }
                }
                refreshIndex(new ArrayList<>(letterList));
            }

            // 默认选中第一个物品，并触发所有相关请求
            if (data != null && !data.isEmpty()) {
                materialItem = data.get(0);
                AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
                Log.i(TAG_FINISH_INV, "[出库] default first item wuliaoId=" + materialItem.getWuliaoId()
                        + " appHouseId=" + (appConfiguration != null ? appConfiguration.getHouseid() : "null")
                        + " itemHouseId=" + materialItem.getHouseId()
                        + " itemHouseName=" + materialItem.getHouse_name());
                refreshInventory();
                updateFinishWeight();
                tv_house.setText(materialItem.getHouse_name());
            } else {
                // With an empty list both labels fall back to the placeholder that onTimeout
                // treats as no data.
                tv_inventory.setText("---");
                tv_weight_finish.setText("---");
            }
        });
    }

    /**
     * 查库存
     */
    private void refreshInventory() {
        // 查库存
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headMap = RequestManager.buildToken();
        InventoryReq req = new InventoryReq();
        req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        req.setMember_no(appConfiguration.getMember());
        req.setEquipmentNo(appConfiguration.getEquipmentNo());
        req.setMemberType(appConfiguration.getMemberType().intValue() + "");
        req.setWuliao_id(materialItem.getWuliaoId());
        req.setHouse_id(appConfiguration.getHouseid());
        Log.i(TAG_FINISH_INV, "[出库] inventory request"
                + " companyId=" + appConfiguration.getCompanyId()
                + " equipmentNo=" + appConfiguration.getEquipmentNo()
                + " wuliaoId=" + materialItem.getWuliaoId()
                + " house_id=" + appConfiguration.getHouseid());
        RequestManager.doRequest_(request.inventory(headMap.get("token"), headMap.get("time"), req), new RequestCallback<String>() {
            @Override
            public void callback(String data, String message) {
                Log.i(TAG_FINISH_INV, "[出库] inventory response data=" + data + " message=" + message);
                // An empty reply or the literal text "null" shows "No data"; anything unparsable
                // shows "error".
                if (!TextUtils.isEmpty(data) && !"null".equalsIgnoreCase(data)) {
                    runUiThread(() -> {
                        try {
                            Double count = Double.parseDouble(data);
                            // inventoryWeight keeps the truncated value while the label shows the
                            // unit-converted value; 2500.7 gives 2500 for printing.
                            inventoryWeight = count.intValue();
                            WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
                            BigDecimal bigDecimal = new BigDecimal(count);
                            BigDecimal weight = bigDecimal.divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
                            tv_inventory.setText(weight.toString() + weightUnits.getName());
                        } catch (Throwable e) {
                            Log.e(TAG_FINISH_INV, "[出库] inventory parse error data=" + data, e);
                            tv_inventory.setText("error");
                        }
                    });
                } else {
                    runUiThread(() -> tv_inventory.setText("No data"));
                }
            }

            @Override
            public void error(int code, String message) {
                Log.e(TAG_FINISH_INV, "[出库] inventory error code=" + code + " message=" + message);
                runUiThread(() -> tv_inventory.setText("error"));
            }
        });
    }

    /**
     * 刷新字母索引
     */
    private void refreshIndex(List<Character> chars) {
        // Builds the letter index; tapping a selected letter filters allData by first pinyin
        // letter, and deselecting restores allData.
        IndexRvAdapter indexRvAdapter = new IndexRvAdapter(getContext(), chars);
        rv_index.setAdapter(indexRvAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_index.setLayoutManager(layoutManager);
        indexRvAdapter.setClickListener((s, isSelected) -> {
            if (isSelected) {
                String py = chars.get(s).toString();
                filteredData.clear();
                for (int i = 0; allData != null && i < allData.size(); i++) {
                    if (String.valueOf(allData.get(i).getPinyin().charAt(0)).equals(py)) {
                        filteredData.add(allData.get(i));
                    }
                }
                // Letter filtering passes refreshIndex as false so the index keeps every letter.
                // filteredData is one buffer that is cleared and refilled on each tap.
                refreshRecylerview(filteredData, false);
            } else {
                // allData is the merged list before keyword filtering.
                refreshRecylerview(allData, false);
            }
        });
    }

    /**
     * Shown on the UI thread after a capture fails. Continuing uploads whatever bitmaps exist,
     * which may be null. Cancelling clears startTime, so WaitThread ends without its failure
     * message.
     */
    private void showCameraExceptionDialog(Bitmap wuliaoPicBitmap, Bitmap personPicBitmap, boolean isPrint) {
        runUiThread(() -> {
            dismissLoadingDialog();
            new AlertDialog.Builder(getActivity())
                    .setMessage("摄像头异常")
                    .setCancelable(true)
                    .setPositiveButton("继续出库", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showLoadingDialog("正在上传...");
                            updateStoreSave(wuliaoPicBitmap, personPicBitmap, isPrint);
                        }
                    })
                    .setNegativeButton("取消出库", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startTime = 0;
                        }
                    })
                    .show();
        });
    }

    /**
     * Requires a selection. Photos already taken are reused from the view tags, and missing ones
     * are taken first image first, then the upload starts.
     */
    private void storeSave(boolean isPrint) {
        if (materialItem == null) {
            MyApplication.getInstance().toast("请先选择");
            return;
        }
        // The watchdog starts before any capture, so a camera that never answers also ends in its
        // failure message.
        startTime = new Date().getTime();
        times = 0;
        MyApplication.getInstance().runThread(new WaitThread());
        Bitmap wuliaoPicBitmap = (Bitmap) iv1.getTag();
        Bitmap personPicBitmap = (Bitmap) iv2.getTag();
        if (wuliaoPicBitmap == null || personPicBitmap == null) {
            showLoadingDialog("正在拍照...");
            if (wuliaoPicBitmap == null) {
                // When both photos are missing, the second capture starts inside the first one's
                // success path, so their order is fixed.
                this.takePhoto((success, bitmap) -> {
                    if (success) {
                        this.runUiThread(() -> {
                            iv1.setImageBitmap(bitmap);
                            if (personPicBitmap == null) {
                                this.takePhoto((success1, bitmap1) -> this.runUiThread(() -> {
                                    if (success1) {
                                        iv2.setImageBitmap(bitmap1);
                                        showLoadingDialog("正在上传...");
                                        updateStoreSave(bitmap, bitmap1, isPrint);
                                    } else {
                                        startTime = 0;
                                        showCameraExceptionDialog(bitmap, null, isPrint);
                                    }
                                }), true);
                            } else {
                                showLoadingDialog("正在上传...");
                                updateStoreSave(bitmap, personPicBitmap, isPrint);
                            }
                        });
                    } else {
                        // Clearing startTime before the dialog stops WaitThread from also
                        // reporting failure.
                        startTime = 0;
                        showCameraExceptionDialog(null, null, isPrint);
                    }
                }, false);
            } else {
                this.takePhoto((success, bitmap) -> this.runUiThread(() -> {
                    if (success) {
                        iv2.setImageBitmap(bitmap);
                        showLoadingDialog("正在上传...");
                        updateStoreSave(wuliaoPicBitmap, bitmap, isPrint);
                    } else {
                        startTime = 0;
                        showCameraExceptionDialog(wuliaoPicBitmap, null, isPrint);
                    }
                }), true);
            }
        } else {
            showLoadingDialog("正在上传...");
            updateStoreSave(wuliaoPicBitmap, personPicBitmap, isPrint);
        }
    }

    /**
     * Reads the weight from the display, posts the outbound record, then on reply updates the row,
     * reloads the list and stores the returned photo names.
     */
    private void updateStoreSave(Bitmap wuliaoPicBitmap, Bitmap personPicBitmap, boolean isPrint) {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        int weight = 0;
        String w = tv_weight.getText().toString().trim();
        // 重量转g
        try {
            // The displayed reading is turned back into whole grams, rounded. For example, 1.23
            // with a unit weight of 1000 becomes 1230. If the text does not parse, such as the
            // "---" set after a unit change, the save stops.
            weight = (int) Math.round(Double.parseDouble(w) * MyApplication.getInstance().getWeightUnits().getWeight());
        } catch (Exception e) {
            startTime = 0;
            dismissLoadingDialogWait(3000, "重量读取失败，请重新称重");
            return;
        }
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headMap = RequestManager.buildToken();
        StoreSaveReq storeSaveReq = new StoreSaveReq();
        storeSaveReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        storeSaveReq.setMember_no(appConfiguration.getMember());
        storeSaveReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        storeSaveReq.setMemberType(appConfiguration.getMemberType().intValue());
        storeSaveReq.setWuliaoId(materialItem.getWuliaoId());
        storeSaveReq.setHouse_id(appConfiguration.getHouseid());
        storeSaveReq.setWeight(weight+"");
        // The record date comes from the inherited calendar, which the date dialog sets.
        storeSaveReq.setDate(DateUtils.getDate(calendar.getTime()));
        RequestManager.doRequest_(request.outboundSave(headMap.get("token"), headMap.get("time"), storeSaveReq), new RequestCallback<ImageSaveResp>() {
            @Override
            public void callback(ImageSaveResp data, String message) {
                // Cleared first, so WaitThread sees the save as finished.
                startTime = 0;
                runUiThread(() -> {
                    resetWeighingCapturePhotos(iv1, iv2);
                    if (isPrint) {
                        // Prints from the request and the selected row, with the inventory value
                        // from the last inventory reply.
                        PrintUSBManager.getInstance().printOutboundSave(storeSaveReq, materialItem, inventoryWeight, materialItem.getHouse_name(),
                                MyApplication.getInstance().getAppConfiguration().getMemberName());
                    }
                    // A pending-audit reply closes the loading dialog and shows the audit dialog;
                    // otherwise a three-second success message is shown.
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        dismissLoadingDialog();
                        showPendingAuditDialogIfNeeded(data, message, "出库记录成功，请等待审核");
                    } else {
                        dismissLoadingDialogWait(3000, "出库成功");
                    }
                    // The saved weight is added to the row's chengzhong so the list updates at
                    // once, before the reload replaces the rows.
                    double chengzhong = materialItem.getChengzhong();
                    try {
                        chengzhong += Double.parseDouble(storeSaveReq.getWeight());
                    } catch (Exception e) {
                    }
                    materialItem.setChengzhong(chengzhong);
                    if (inboundItemRvAdapter != null) {
                        inboundItemRvAdapter.notifyDataSetChanged();
                    }
                    // The reload after a pending-audit reply shows the loading overlay; the plain
                    // success reload does not.
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        refreshListData();
                    } else {
                        refreshListData(false);
                    }
                });
                // The audit id is linked to the returned photo names only when the id and both
                // names are present.
                if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                    String pendingAuditId = data.getPendingAuditIdForUpload();
                    if (!TextUtils.isEmpty(pendingAuditId) && data.getPersonPic() != null && data.getWuliaoPic() != null) {
                        ImageEditManager.getInstance(context).registerPendingAuditForPair(
                                data.getPersonPic(), data.getWuliaoPic(), pendingAuditId);
                    }
                }

                // Each local bitmap is saved under the name the server returned, and skipped when
                // either is missing.
                if (data != null && wuliaoPicBitmap != null && data.getWuliaoPic() != null) {
                    ImageEditManager.getInstance(context).saveBitmap(wuliaoPicBitmap, data.getWuliaoPic());
                }
                if (data != null && personPicBitmap != null && data.getPersonPic() != null) {
                    ImageEditManager.getInstance(context).saveBitmap(personPicBitmap, data.getPersonPic());
                }
                if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                    ImageEditManager.getInstance(context != null ? context.getApplicationContext() : MyApplication.getInstance())
                            .updatePersonPicFiles();
                }
            }

            @Override
            public void error(int code, String message) {
                // Clears the watchdog and shows the server message, or a default failure text when
                // it is blank.
                startTime = 0;
                runUiThread(() -> {
                    String msg = message == null || message.trim().isEmpty() ? "出库失败" : message.trim();
                    dismissLoadingDialogWait(3000, msg);
                });
            }
        });
    }

    /**
     * 优先使用 doneQty 展示「完成重量」；没有则调 count 接口。
     */
    private void updateFinishWeight() {
        // A row that carries doneQty is shown without a request; otherwise the count endpoint is
        // asked for the configured house and date.
        if (materialItem == null) {
            return;
        }
        if (materialItem.hasDoneQty()) {
            applyFinishWeightFromDoneQty(materialItem.getDoneQty());
            return;
        }
        // 无 doneQty 时请求出库完成数量接口
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headMap = RequestManager.buildToken();
        StoreSaveReq req = new StoreSaveReq();
        req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        req.setMember_no(appConfiguration.getMember());
        req.setEquipmentNo(appConfiguration.getEquipmentNo());
        req.setMemberType(appConfiguration.getMemberType().intValue());
        req.setWuliaoId(materialItem.getWuliaoId());
        req.setHouse_id(appConfiguration.getHouseid());
        req.setDate(DateUtils.getDate(calendar.getTime()));
        Log.i(TAG_FINISH_INV, "[出库] finishCount request"
                + " companyId=" + appConfiguration.getCompanyId()
                + " equipmentNo=" + appConfiguration.getEquipmentNo()
                + " wuliaoId=" + materialItem.getWuliaoId()
                + " house_id=" + appConfiguration.getHouseid()
                + " date=" + req.getDate());
        RequestManager.doRequest_(request.outboundWuliaoCount(headMap.get("token"), headMap.get("time"), req), new RequestCallback<CookmenuCountResp>() {

            @Override
            public void callback(CookmenuCountResp data, String message) {
                Log.i(TAG_FINISH_INV, "[出库] finishCount response count=" + (data != null ? data.getCount() : "null")
                        + " message=" + message);
                runUiThread(() -> {
                    // Empty or literal "null" counts show "No data" and set finishWeight to -1,
                    // which is the same state as a failed request.
                    if (data != null && !TextUtils.isEmpty(data.getCount()) && !"null".equalsIgnoreCase(data.getCount())) {
                        try {
                            WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
                            BigDecimal bigDecimal = new BigDecimal(data.getCount());
                            BigDecimal weight = new BigDecimal(weightUnits.getWeight());
                            // finishWeight keeps the truncated count; unit G shows the raw text,
                            // and other units show it divided to two decimals.
                            finishWeight = Double.valueOf(data.getCount()).intValue();
                            if (weightUnits == WeightUnits.G) {
                                tv_weight_finish.setText(data.getCount() + weightUnits.getName());
                            } else {
                                BigDecimal finishInUnits = bigDecimal.divide(weight, 2, RoundingMode.HALF_UP);
                                tv_weight_finish.setText(finishInUnits + weightUnits.getName());
                            }
                        } catch (Throwable e) {
                            Log.e(TAG_FINISH_INV, "[出库] finishCount parse error", e);
                            tv_weight_finish.setText("error");
                            finishWeight = -1;
                        }
                    } else {
                        Log.e(TAG_FINISH_INV, "[出库] finishCount empty count"
                                + " count=" + (data != null ? data.getCount() : "null")
                                + " message=" + message);
                        tv_weight_finish.setText("No data");
                        finishWeight = -1;
                    }
                });
            }

            @Override
            public void error(int code, String message) {
                Log.e(TAG_FINISH_INV, "[出库] finishCount error code=" + code + " message=" + message);
                runUiThread(() -> tv_weight_finish.setText("No data"));
                finishWeight = -1;
            }
        });
    }

    /**
     * Weighed materials report doneQty in jin and are converted to grams; for example 1.5 becomes
     * round(1.5 × the JIN unit weight). Counted materials keep a rounded count and show it without
     * trailing zeros, so 3.0 shows as 3 plus the item's unit name or a default.
     */
    private void applyFinishWeightFromDoneQty(double doneQty) {
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        if (materialItem.isWeighMaterial()) {
            // doneQty 以斤计，转为克
            int grams = (int) Math.round(doneQty * WeightUnits.JIN.getWeight());
            finishWeight = grams;
            if (weightUnits == WeightUnits.G) {
                tv_weight_finish.setText(grams + weightUnits.getName());
            } else {
                BigDecimal weight = BigDecimal.valueOf(grams).divide(
                        BigDecimal.valueOf(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
                tv_weight_finish.setText(weight + weightUnits.getName());
            }
        } else {
            finishWeight = (int) Math.round(doneQty);
            String unit = materialItem.getUnitName();
            String num = BigDecimal.valueOf(doneQty).stripTrailingZeros().toPlainString();
            tv_weight_finish.setText(num + (TextUtils.isEmpty(unit) ? "件" : unit));
        }
    }

    /**
     * A house change clears both photos and resets the house, inventory and finish labels before
     * the superclass handles the change.
     */
    @Override
    public void onHouseChanged() {
        AppConfiguration ac = MyApplication.getInstance().getAppConfiguration();
        runUiThread(() -> {
            iv1.setImageDrawable(null);
            iv1.setTag(null);
            iv2.setImageDrawable(null);
            iv2.setTag(null);
            String houseName = (ac != null && !TextUtils.isEmpty(ac.getHouseName()))
                    ? ac.getHouseName() : "---";
            tv_house.setText(houseName);
            tv_inventory.setText("---");
            tv_weight_finish.setText("---");
        });
        super.onHouseChanged();
    }

    /**
     * Watchdog for a save. It polls startTime every 500 ms for up to 17 rounds (about 8.5
     * seconds). If the save is still open at the end, it clears startTime and shows a two-second
     * failure message.
     */
    public class WaitThread extends Thread {
        @Override
        public void run() {
            waitThreadisRun = true;
            try {
                while (startTime != 0 && times <= 16) {
                    times++;
                    sleep(500);
                }
            } catch (InterruptedException e) {
                // The finally block still runs before the wrapped exception leaves the thread.
                throw new RuntimeException(e);
            } finally {
                if (startTime != 0) {
                    startTime = 0;
                    runUiThread(() -> {
                        dismissLoadingDialogWait(2000, "操作失败");
                    });
                }
                waitThreadisRun = false;
            }
        }
    }
}
