/*
 * Drives an inbound weighing screen: it lists materials from the server, shows the live scale
 * reading, and saves an inbound record with two photos and an optional unit price. initData
 * registers the serial listener and calls refreshListData, which fetches the list, merges
 * duplicate rows, filters by keyword and passes the rows to refreshRecylerview; that method builds
 * both adapters and selects a row, which triggers refreshInventory and updateFinishWeight. Each
 * onTimeout call requests one weight reading and compares it with finishWeight and the selected
 * item's target weight. Saving goes storeSave, then the price dialog, then proceedStoreSave, which
 * captures any missing photos, then updateStoreSave; startTime is shared with WaitThread, which
 * reports "操作失败" when a save does not finish.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.hardware.CmdParamType;
import com.garnetec.digitalscale.hardware.SerialportDataListen;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.print.PrintUSBManager;
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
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
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;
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
 * The weight reading arrives through trySend callbacks in onTimeout, not through the received
 * method of SerialportDataListen, which is empty here.
 */
public class InboundFragment extends Camera2NoPreviewFragment implements SerialportDataListen, View.OnClickListener {

    private static final String TAG = "DemoFragment";
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    public static final String ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";
    private RecyclerView rv_index;
    private TextView tv_weight;
    private TextView tv_weight_units;
    private RecyclerView rv_inbound_item;
    private LinearLayout ll_date;
    private TextView tv_date;
    private LinearLayout ll_weight_units;
    private TextView tv_tab_all;
    private TextView tv_tab_date;
    private EditText et_keyword_inbound;
    private TextView tv_search_inbound;
    private android.widget.ImageView iv1;
    private android.widget.ImageView iv2;
    private TextView tv_house;
    private TextView tv_peel;
    private ImageView iv_camera_1;
    private ImageView iv_camera_2;
    private LinearLayout ll_makesure_print;
    private TextView tv_weight_finish;
    private TextView tv_version;
    private TextView tv_equipment;
    private View v_cloundstatus;
    private ImageView iv_finish;
    private TextView tv_finish;
    private TextView tv_inventory;
    private TextView tv_finish_weight_units;
    private InboundItemRvAdapter inboundItemRvAdapter;
    private List<MaterialItem> allData;
    private MaterialItem materialItem;
    private static final int TAB_ALL = 0;
    private static final int TAB_DATE = 1;
    private int currentTab = TAB_ALL;
    /**
     * Used by refreshListData: if no callback has cleared listReqPending after this many
     * milliseconds, the loading dialog is closed and a timeout toast is shown.
     */
    private static final long LIST_TIMEOUT_MS = 12000; // 入库列表请求超时
    private String inboundKeyword = "";
    /**
     * Incremented once per list request, so a timeout task can tell whether a newer request has
     * replaced the one it was created for.
     */
    private int listReqSeq;
    /**
     * True from sending a list request until its callback, error or timeout; the timeout task only
     * reports while this is still set. Being volatile, a write on one thread is visible to reads
     * on another.
     */
    private volatile boolean listReqPending;
    /**
     * Normalized price from the price dialog, read by updateStoreSave; an empty string means no
     * price is sent. It keeps its last value between saves until the dialog is confirmed again.
     */
    private String pendingUnitPrice = "";

    /**
     * Same as the two-argument factory with a null user name.
     */
    public static InboundFragment createInstance(long userId) {
        return createInstance(userId, null);
    }

    /**
     * The id and name go into the argument Bundle, and onCreateView reads them back from it.
     */
    public static InboundFragment createInstance(long userId, String userName) {
        InboundFragment f = new InboundFragment();

        Bundle args = new Bundle();
        args.putLong(ARGUMENT_USER_ID, userId);
        args.putString(ARGUMENT_USER_NAME, userName);
        f.setArguments(args);

        return f;
    }

    /**
     * Defaults, kept when onCreateView finds no arguments or a key is absent.
     */
    private long userId = 0;
    private String userName = null;


    /**
     * Set before the zero sequence starts. The next onTimeout call clears it and skips exactly one
     * weight request; each branch of the zero callbacks also clears it.
     */
    private boolean isSend = false;


    /**
     * Reused by the index filter in refreshIndex. refreshListData replaces it with a new empty
     * list on every refresh.
     */
    private List<MaterialItem> filteredData = new ArrayList<>();

    /**
     * Whole part of the last inventory response, or -1 when the response was empty, unparseable or
     * failed; passed to the receipt printer after a save.
     */
    private int inventoryWeight = 0;
    private ImageCapture imageCapture;


    /**
     * 在开始保存的时候记录时间
     **/
    private long startTime = 0;

    /**
     * Count of 500 ms sleeps made by the current WaitThread; proceedStoreSave resets it to 0
     * before starting a new thread.
     */
    private int times = 0;

    /**
     * True only while a WaitThread's run method is executing; set at the start and cleared in its
     * finally block.
     */
    private boolean waitThreadisRun = false;

    /**
     * Amount already received for the selected item, or -1 when unknown; onTimeout hides the
     * excess label while it is negative.
     */
    private int finishWeight = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class call comes first so that setContentView and findView below have a view to
        // work with.
        super.onCreateView(inflater, container, savedInstanceState);

        setContentView(R.layout.fragment_inbound);

        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();

        // The date picked in the base-class calendar and the user fields depend on these arguments
        // only for userId and userName.
        argument = getArguments();
        if (argument != null) {
            userId = argument.getLong(ARGUMENT_USER_ID, userId);
            userName = argument.getString(ARGUMENT_USER_NAME, userName);
        }

        // The order matters: initData writes to views that initView looks up, and initEvent styles
        // the tab views.
        initView();
        initData();
        initEvent();

        return view;
    }


    @Override
    public void initView() {
        rv_inbound_item = findView(R.id.rv_inbound_item);
        rv_index = findView(R.id.rv_index);

        tv_weight = findView(R.id.tv_weight);
        tv_weight_units = findView(R.id.tv_weight_units);

        ll_weight_units = findView(R.id.ll_weight_units, this);
        ll_date = findView(R.id.ll_date, this);
        tv_date = findView(R.id.tv_date);
        tv_tab_all = findView(R.id.tv_tab_all, this);
        tv_tab_date = findView(R.id.tv_tab_date, this);
        et_keyword_inbound = findView(R.id.et_keyword_inbound);
        tv_search_inbound = findView(R.id.tv_search_inbound, this);

        findView(R.id.iv_house, this);
        findView(R.id.ll_make_sure, this);
        iv1 = findView(R.id.iv1);
        iv2 = findView(R.id.iv2);
        tv_house = findView(R.id.tv_house, this);
        findView(R.id.ll_peel, this);
        findView(R.id.ll_clean, this);
        tv_peel = findView(R.id.tv_peel);

        iv_camera_1 = findView(R.id.iv_camera_1, this);
        iv_camera_2 = findView(R.id.iv_camera_2, this);

        ll_makesure_print = findView(R.id.ll_makesure_print, this);
        tv_weight_finish = findView(R.id.tv_weight_finish);
        tv_version = findView(R.id.tv_version);
        tv_equipment = findView(R.id.tv_equipment);
        v_cloundstatus = findView(R.id.v_cloundstatus);
        iv_finish = findView(R.id.iv_finish);
        tv_finish = findView(R.id.tv_finish);
        tv_inventory = findView(R.id.tv_inventory);
        tv_finish_weight_units = findView(R.id.tv_finish_weight_units);

        findView(R.id.rl_refresh, this);

    }

    @Override
    public void initData() {
        // The year is shown only when the selected calendar date is not in the current year. One
        // is added to the month because Calendar.MONTH counts from zero.
        String strDate =
                (Calendar.getInstance().get(Calendar.YEAR) == calendar.get(Calendar.YEAR) ? ""
                        : calendar.get(Calendar.YEAR) + "年")
                        + (calendar.get(Calendar.MONTH) + 1) + "月"
                        + (calendar.get(Calendar.DATE)) + "日";

        tv_date.setText(strDate);

        // Version, device number and current weight unit labels are filled once here; the unit
        // label is updated again when a unit is picked from the popup.
        tv_version.setText("V" + VersionUtils.getVersionName(context));
        tv_equipment.setText("No:"+MyApplication.getInstance().getAppConfiguration().getEquipmentNo());

        tv_weight_units.setText(MyApplication.getInstance().getWeightUnits().getName());

        // Registers this fragment with the serial manager; the received callback does nothing, so
        // live weights come only from the per-request callbacks in onTimeout.
        SerialportManager.registerSerialportDataListen(this);

        // Starts the first list load. initEvent then calls switchTab with refresh set to false, so
        // the list is not requested twice.
        refreshListData();
    }

    @Override
    public void initEvent() {
        // Styles the tabs for the all-data view without sending another list request.
        switchTab(TAB_ALL, false);
    }

    @Override
    protected void onTimeout() {

        // The cloud status dot is updated on every call, including the call that skips the weight
        // request below.
        if (MyApplication.getInstance().isCoundConnect()) {

            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(), R.drawable.drawable_cloundstatus_online));

        } else {
            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(), R.drawable.drawable_cloundstatus_offline));
        }

        // One tick is skipped after the zero button so that the weight request does not overlap
        // the write-protect and calibration commands.
        if (isSend) {

            isSend = false;

            return;
        }

        // The callback is moved to the UI thread before any view is touched.
        SerialportManager.trySend(CmdParamType.SCALE_getWeight, null, (data) -> {

            runUiThread(() -> {
                if (data.getCmdParamType() == CmdParamType.SCALE_getWeight) {
                    WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();

                    if (data != null && data.getData() != null) {
                        // The raw reading is cast to int and then adjusted by the app before
                        // display and before the excess calculation.
                        int weight = (int) data.getData();
                        weight = MyApplication.getInstance().adjustScaleWeight(weight);
                        // In grams the integer is shown as it is. Other units divide by the unit's
                        // factor to two decimals, rounding half up: 625 with a factor of 500 shows
                        // "1.25".
                        if (weightUnits == WeightUnits.G)
                            tv_weight.setText(weight + "");
                        else {
                            BigDecimal weightB = new BigDecimal(weight);
                            BigDecimal weightUnitB = new BigDecimal(weightUnits.getWeight());
                            weightB = weightB.divide(weightUnitB, 2, RoundingMode.HALF_UP);
                            tv_weight.setText(weightB.toString() + "");
                        }

                        if (materialItem == null) {
                            iv_finish.setVisibility(View.INVISIBLE);
                            tv_finish.setVisibility(View.INVISIBLE);
                        } else {
                            // Excess equals the amount already done plus the current reading minus
                            // the item's target. For example, 3000 done plus 2500 on the scale
                            // against 5000 gives 500, shown divided by the unit factor. The label
                            // is hidden when the done amount is unknown (-1) or the total is still
                            // below the target.
                            int remainWeight = finishWeight + weight - materialItem.getWeight();
                            if (finishWeight < 0 || remainWeight < 0) {
                                iv_finish.setVisibility(View.INVISIBLE);
                                tv_finish.setVisibility(View.INVISIBLE);
                            } else {
                                BigDecimal remainWeightB = BigDecimal.valueOf(remainWeight);
                                BigDecimal weightUnitB = BigDecimal.valueOf(weightUnits.getWeight());
                                remainWeightB = remainWeightB.divide(weightUnitB, 2, RoundingMode.HALF_UP);
                                iv_finish.setVisibility(View.VISIBLE);
                                tv_finish.setVisibility(View.VISIBLE);
                                tv_finish.setText("超过" + remainWeightB + weightUnits.getName());
                            }
                        }
                    }
                }
            });

        });

    }


    @Override
    public void onClick(View v) {
        MyApplication myApplication = MyApplication.getInstance();
        switch (v.getId()) {
            // The captured bitmap is also stored as the view's tag, because proceedStoreSave reads
            // the photos from the tags and not from the images.
            case R.id.iv_camera_1:

                showLoadingDialog("正在拍照...");
                // The last argument selects the capture source; false is also used for the first
                // photo in proceedStoreSave, and true for the second.
                takePhoto((success, bitmap) -> {
                    runUiThread(() -> {
                        if (success) {
                            iv1.setImageBitmap(bitmap);
                            iv1.setTag(bitmap);
                            dismissLoadingDialog();
                        } else {
                            // On failure the loading dialog stays up and is closed after 1000 ms
                            // with the failure text.
                            dismissLoadingDialogWait(1000, "拍照失败");
                        }

                    });
                }, false);


                break;
            // Same flow as the first camera, but with the flag set to true and the result stored
            // on iv2.
            case R.id.iv_camera_2:

                showLoadingDialog("正在拍照...");
                takePhoto((success, bitmap) -> {
                    runUiThread(() -> {
                        if (success) {
                            iv2.setImageBitmap(bitmap);
                            iv2.setTag(bitmap);
                            dismissLoadingDialog();
                        } else {
                            dismissLoadingDialogWait(1000, "拍照失败");
                        }

                    });
                }, true);

                break;
            case R.id.ll_makesure_print:

                // Both save buttons go through storeSave; this one asks for a receipt to be
                // printed after a successful save.
                storeSave(true);

                break;
            case R.id.rl_refresh:
                // dismissLoadingDialogWait is called right after the request starts, not from its
                // callback, so this dialog closes on a timer whether or not the list has arrived.
                showLoadingDialog("正在刷新...");
                refreshListData();
                dismissLoadingDialogWait(1000, "正在刷新...");
                break;
            case R.id.ll_date:
                showDateDialog();
                break;
            case R.id.tv_tab_all:
                switchTab(TAB_ALL, true);
                break;
            case R.id.tv_tab_date:
                switchTab(TAB_DATE, true);
                break;
            case R.id.tv_search_inbound:
                applyInboundKeywordAndRefresh();
                break;
            case R.id.ll_weight_units:
                // Picking a unit changes the app-wide unit and resets the reading to "---" until
                // the next onTimeout fills it in again; a save attempted before then fails when
                // the weight is parsed.
                ArrayList<WeightUnits> weightlist = myApplication.getWeightlist();

                WeightPopupWindow weightPopupWindow = new WeightPopupWindow(getActivity(), weightlist);
                weightPopupWindow.setItemClick(new SimpleItemAdapter.ItemClick() {
                    @Override
                    public void click(int position) {
                        myApplication.setWeightUnits(weightlist.get(position));
                        tv_weight_units.setText(weightlist.get(position).getName());
                        tv_weight.setText("---");
                        weightPopupWindow.dismiss();
                    }
                });
                weightPopupWindow.showAsDropDown(v);

                break;
            case R.id.ll_make_sure:

                // Same save path as the print button, but no receipt is printed.
                storeSave(false);
                break;
            case R.id.ll_clean:
                // 清零

                // 关使能 再 清零
                isSend = true;
                // Write protection is turned off first; calibration is sent only when that command
                // reports success.
                SerialportManager.trySend(CmdParamType.SCALE_getWrirteProtectClose, null, (data) -> {


                    if (data.isSuccessed()) {


                        // Every outcome shows a toast and clears isSend. These callbacks call
                        // toast directly, without runUiThread.
                        SerialportManager.trySend(CmdParamType.SCALE_getCalibration, null, (data1) -> {

                            if (data1.isSuccessed()) {
                                myApplication.toast("清零成功");
                                isSend = false;

                                return;
                            } else {
                                myApplication.toast("清零失败");
                                isSend = false;

                                return;
                            }

                        });
                        return;
                    } else {
                        myApplication.toast("清零失败");
                        isSend = false;

                        return;
                    }

                });

                break;
            case R.id.ll_peel:
                // The peel toggle is handled in the base class; onStart below sets the button
                // label from the resulting flag.
                changePeelStatus();
                break;
        }
    }

    /**
     * The peel label is read from the app-wide flag on every start, so it matches that flag when
     * the screen comes back.
     */
    public void onStart() {
        super.onStart();
        MyApplication myApplication = MyApplication.getInstance();
        if (myApplication.isPeel()) {
            tv_peel.setText("取消去皮");
        } else {
            tv_peel.setText("去 皮");
        }
    }

    /**
     * The date row is visible only on the date tab, and refreshListData sends a date only when
     * currentTab is TAB_DATE. The null checks allow this to run even when the views are absent.
     */
    private void switchTab(int tab, boolean refresh) {
        currentTab = tab;
        if (ll_date != null) {
            ll_date.setVisibility(tab == TAB_DATE ? View.VISIBLE : View.GONE);
        }
        if (tv_tab_all != null && tv_tab_date != null) {
            if (tab == TAB_ALL) {
                tv_tab_all.setBackgroundResource(R.drawable.bg_selected_gradient);
                tv_tab_all.setTextColor(getResources().getColor(R.color.white));
                tv_tab_date.setBackgroundResource(R.drawable.drawable_login_ll);
                tv_tab_date.setTextColor(getResources().getColor(R.color.black));
            } else {
                tv_tab_date.setBackgroundResource(R.drawable.bg_selected_gradient);
                tv_tab_date.setTextColor(getResources().getColor(R.color.white));
                tv_tab_all.setBackgroundResource(R.drawable.drawable_login_ll);
                tv_tab_all.setTextColor(getResources().getColor(R.color.black));
            }
        }
        // Callers pass false during setup, where initData has already loaded the list, and true on
        // tab clicks.
        if (refresh) {
            refreshListData();
        }
    }

    /**
     * The keyword is trimmed, and an empty one turns filtering off. The list is then fetched again
     * from the server rather than filtered from allData.
     */
    private void applyInboundKeywordAndRefresh() {
        if (et_keyword_inbound != null && et_keyword_inbound.getText() != null) {
            inboundKeyword = et_keyword_inbound.getText().toString().trim();
        } else {
            inboundKeyword = "";
        }
        refreshListData();
    }

    /**
     * 合并键：指定仓库时按「物料+仓库+订货日(作用日期)」同一天同仓柱数相加；未指定仓库时为「物料+日期」汇总入库量。
     */
    private List<MaterialItem> mergeInboundRowsByMaterialIdAndHouse(List<MaterialItem> list, String houseIdStr) {
        // A null or empty input is returned unchanged. A house id that cannot be parsed counts as
        // 0, which selects the key without the house.
        if (list == null || list.isEmpty()) {
            return list;
        }
        int houseId = 0;
        if (!TextUtils.isEmpty(houseIdStr)) {
            try {
                houseId = Integer.parseInt(houseIdStr.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        // A LinkedHashMap keeps rows in the order their keys first appear. Null rows are dropped,
        // and a missing plan date counts as an empty string, so all dateless rows of one material
        // merge together.
        LinkedHashMap<String, MaterialItem> map = new LinkedHashMap<>();
        for (MaterialItem item : list) {
            if (item == null) {
                continue;
            }
            int mid = inboundMergeMaterialKey(item);
            String pd = item.getPlanDate();
            if (pd == null) {
                pd = "";
            } else {
                pd = pd.trim();
            }
            String key;
            // For example, two rows with material 12, configured house "3" and the same plan date
            // both get the key "12_3_" plus that date. The weight and chengzhong of the second are
            // added into the first row object, which is mutated in place.
            if (houseId != 0) {
                key = mid + "_" + houseId + "_" + pd;
            } else {
                key = mid + "_" + pd;
            }
            MaterialItem existing = map.get(key);
            if (existing == null) {
                map.put(key, item);
            } else {
                existing.setWeight(existing.getWeight() + item.getWeight());
                existing.setChengzhong(existing.getChengzhong() + item.getChengzhong());
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * The material id is used when it is non-zero; otherwise wuliaoId is the merge key.
     */
    private static int inboundMergeMaterialKey(MaterialItem item) {
        int m = item.getMaterialId();
        if (m != 0) {
            return m;
        }
        return item.getWuliaoId();
    }

    /**
     * Matching uses a case-sensitive contains on the name or the pinyin. When the keyword is empty
     * the same list object is returned; otherwise a new list is built, without null rows.
     */
    private List<MaterialItem> filterByKeyword(List<MaterialItem> list) {
        if (list == null || TextUtils.isEmpty(inboundKeyword)) {
            return list;
        }
        List<MaterialItem> filtered = new ArrayList<>();
        for (MaterialItem item : list) {
            if (item != null) {
                String name = item.getName();
                String py = item.getPinyin();
                if ((!TextUtils.isEmpty(name) && name.contains(inboundKeyword))
                        || (!TextUtils.isEmpty(py) && py.contains(inboundKeyword))) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    @Override
    protected void refreshListData() {
        // Refreshes from tabs, buttons and the base class go through here with the loading dialog;
        // updateStoreSave calls the private variant directly to choose whether the dialog is
        // shown.
        refreshListData(true); // 默认显示加载框
    }

    private void refreshListData(boolean showLoading) {
        // Without Wi-Fi nothing is cleared or shown, and the current list stays on screen.
        if (!hasWifiNetwork()) {
            return;
        }
        MyApplication instance = MyApplication.getInstance();

        // The selection and cached data are cleared before the company check, so saves are refused
        // ("请先选择") until a new list selects a row, even when no request is sent.
        filteredData = new ArrayList<>();
        allData = null;
        materialItem = null;


        AppConfiguration appConfiguration = instance.getAppConfiguration();

        if (TextUtils.isEmpty(appConfiguration.getCompanyId())) {
            return;
        }
        // The configuration is captured so that the merge uses the house id that was sent with
        // this request.
        final AppConfiguration cfg = appConfiguration;
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();

        StoreListReq storeListReq = new StoreListReq();
        storeListReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        if (currentTab == TAB_DATE) {
            storeListReq.setDate(DateUtils.getDate(calendar.getTime()));
        }
        storeListReq.setMember_no(appConfiguration.getMember());
        storeListReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        storeListReq.setMemberType("" + appConfiguration.getMemberType().intValue());
        storeListReq.setHouseId(appConfiguration.getHouseid());

        if (showLoading) {
            showLoadingDialog("加载中...");
        }
        // Each request gets a new number. The timeout task does nothing if a callback has already
        // cleared listReqPending, or if a newer request has raised listReqSeq. A response arriving
        // after the timeout toast is still shown.
        listReqPending = true;
        final int reqSeq = ++listReqSeq;
        instance.timeout(() -> {
            if (!listReqPending || reqSeq != listReqSeq) {
                return;
            }
            listReqPending = false;
            runUiThread(() -> {
                if (showLoading) {
                    dismissLoadingDialog();
                }
                instance.toast("请求超时，请检查网络");
            });
        }, LIST_TIMEOUT_MS);
        RequestManager.doRequest(request.storeList(token.get("token"), token.get("time"), storeListReq), new RequestCallback<List<MaterialItem>>() {
            @Override
            public void callback(List<MaterialItem> data, String msg) {
                listReqPending = false;
                if (data != null) {
                    // Merging happens before logging and caching, so allData, the index and the
                    // list all work on merged rows.
                    data = mergeInboundRowsByMaterialIdAndHouse(data, cfg.getHouseid());
                }
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        MaterialItem item = data.get(i);
                        Log.d("MaterialListAPI", "[入库] i=" + i + " name=" + item.getName() + " weight=" + item.getWeight());
                    }
                }
                // allData keeps every merged row for the letter index. The visible list is only
                // the keyword-filtered part, and the index is built from that visible part.
                allData = data; // 先保存全部数据
                List<MaterialItem> filteredItems = filterByKeyword(data); // 根据搜索框内容过滤
                InboundFragment.this.refreshRecylerview(filteredItems, true); // 显示索引表
                if (showLoading) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void error(int code, String msg) {
                listReqPending = false;
                // A null list gives an empty adapter and an empty index, and clears the selection
                // and the inventory and done-amount labels.
                InboundFragment.this.refreshRecylerview(null, true); // 错误时显示索引表
                if (showLoading) {
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void refreshRecylerview(List<MaterialItem> materialItems, boolean isShowCharArr) {

        // Runs on the UI thread. A new adapter and layout manager are created each time, so the
        // list returns to the top after every refresh or letter filter.
        runUiThread(() -> {
            inboundItemRvAdapter = new InboundItemRvAdapter(getContext(), materialItems);

            rv_inbound_item.setAdapter(inboundItemRvAdapter);
            // 设置布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rv_inbound_item.setLayoutManager(layoutManager);

            // Photos are cleared only when the clicked row has a different wuliaoId from the
            // current selection, so re-selecting the same material keeps the photos already taken.
            inboundItemRvAdapter.setItemClickListener(position -> {

                // 切换到其他物料时清空已拍照片
                if (materialItem == null || materialItem.getWuliaoId() != materialItems.get(position).getWuliaoId()) {
                    iv1.setImageDrawable(null);
                    iv1.setTag(null);
                    iv2.setImageDrawable(null);
                    iv2.setTag(null);
                }

                materialItem = materialItems.get(position);
                AppConfiguration cfg = MyApplication.getInstance().getAppConfiguration();
                Log.i("FinishInventory", "[入库] click item pos=" + position
                        + " wuliaoId=" + materialItem.getWuliaoId()
                        + " appHouseId=" + (cfg != null ? cfg.getHouseid() : "null")
                        + " itemHouseId=" + materialItem.getHouseId()
                        + " itemHouseName=" + materialItem.getHouse_name());

                // Both follow-up lookups read materialItem, so it must be assigned first.
                refreshInventory();
                updateFinishWeight();
                tv_house.setText(materialItem.getHouse_name());

            });

            // A TreeSet gives the first pinyin letters sorted and without duplicates; rows with
            // empty pinyin add no letter.
            TreeSet<Character> charArr = new TreeSet<>();
            if (materialItems != null) {
                for (MaterialItem item : materialItems) {
                    String py = item.getPinyin();
                    if (!TextUtils.isEmpty(py)) {
                        charArr.add(py.charAt(0));
                    }
                }
            }
            // Letter filtering passes false here, so the index keeps its full letter set while a
            // subset of rows is shown.
            if (isShowCharArr) {
                refreshIndex(new ArrayList<>(charArr));
            }
            // 默认选中第一项
            if (materialItems != null && !materialItems.isEmpty()) {
                materialItem = materialItems.get(0);
                AppConfiguration cfg = MyApplication.getInstance().getAppConfiguration();
                Log.i("FinishInventory", "[入库] default first item wuliaoId=" + materialItem.getWuliaoId()
                        + " appHouseId=" + (cfg != null ? cfg.getHouseid() : "null")
                        + " itemHouseId=" + materialItem.getHouseId()
                        + " itemHouseName=" + materialItem.getHouse_name());
                refreshInventory();
                updateFinishWeight();
                tv_house.setText(materialItem.getHouse_name());
            } else {
                materialItem = null;
                tv_inventory.setText("---");
                tv_weight_finish.setText("---");
            }
        });

    }

    /**
     * 空表示未填单价；合法时返回最简十进制字符串；非法时提示并返回 null。
     */
    private String normalizePriceInput(String raw) {
        // For example, "12.50" becomes "12.5" and "1e2" becomes "100". Zero is treated like an
        // empty field, while negative or unparseable text shows a toast and returns null so the
        // dialog stays open.
        String s = raw == null ? "" : raw.trim();
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            BigDecimal b = new BigDecimal(s);
            if (b.compareTo(BigDecimal.ZERO) < 0) {
                MyApplication.getInstance().toast("单价不能为负数");
                return null;
            }
            if (b.compareTo(BigDecimal.ZERO) == 0) {
                return "";
            }
            return b.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            MyApplication.getInstance().toast("单价格式不正确");
            return null;
        }
    }

    /**
     * Inventory is requested for the selected wuliaoId and the configured house, not the house
     * stored on the row. Callers must ensure materialItem is not null.
     */
    private void refreshInventory() {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();

        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();

        InventoryReq inventoryReq = new InventoryReq();
        inventoryReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        inventoryReq.setMember_no(appConfiguration.getMember());
        inventoryReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        inventoryReq.setMemberType("" + appConfiguration.getMemberType().intValue());
        inventoryReq.setWuliao_id(materialItem.getWuliaoId());
        inventoryReq.setHouse_id(appConfiguration.getHouseid());
        Log.i("FinishInventory", "[入库] inventory request companyId=" + appConfiguration.getCompanyId()
                + " equipmentNo=" + appConfiguration.getEquipmentNo()
                + " wuliaoId=" + materialItem.getWuliaoId()
                + " house_id=" + appConfiguration.getHouseid());
        RequestManager.doRequest_(request.inventory(token.get("token"), token.get("time"), inventoryReq), new RequestCallback<String>() {
            @Override
            public void callback(String data, String msg) {
                Log.i("FinishInventory", "[入库] inventory response data=" + data + " message=" + msg);
                runUiThread(() -> {
                    // Both an empty body and the literal text "null" count as no data. Either one
                    // shows "No data" and sets inventoryWeight to -1.
                    if (!TextUtils.isEmpty(data) && !"null".equalsIgnoreCase(data)) {
                        try {
                            Double weight = Double.parseDouble(data);
                            inventoryWeight = weight.intValue();

                            WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();

                            // The double is converted exactly and then divided by the unit factor
                            // to two decimals. Unlike the weight display, there is no separate
                            // case for grams.
                            BigDecimal weightB = new BigDecimal(weight);
                            BigDecimal weightUnitB = new BigDecimal(weightUnits.getWeight());
                            weightB = weightB.divide(weightUnitB, 2, RoundingMode.HALF_UP);

                            tv_inventory.setText(weightB.toString() + weightUnits.getName());
                        } catch (Throwable e) {
                            Log.e("FinishInventory", "[入库] inventory parse error data=" + data, e);
                            tv_inventory.setText("error");
                            inventoryWeight = -1;
                        }
                    } else {
                        tv_inventory.setText("No data");
                        inventoryWeight = -1;
                    }
                });
            }

            @Override
            public void error(int code, String msg) {

                Log.e("FinishInventory", "[入库] inventory error code=" + code + " message=" + msg);

                runUiThread(() -> {
                    tv_inventory.setText("error");
                    inventoryWeight = -1;
                });

            }
        });
    }

    /**
     * A new index adapter replaces the old one; its click listener reads allData at click time, so
     * it always filters the latest cached rows.
     */
    private void refreshIndex(List<Character> charArr) {
        IndexRvAdapter indexRvAdapter = new IndexRvAdapter(getContext(), charArr);
        rv_index.setAdapter(indexRvAdapter);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_index.setLayoutManager(layoutManager);

        indexRvAdapter.setClickListener((position, isSelected) -> {

            // Selecting a letter shows rows from allData whose pinyin starts with that letter.
            // Deselecting shows allData without the keyword filter.
            if (isSelected) {
                // 处理索引位置变化
                String letter = charArr.get(position).toString();
                // filteredData is cleared and refilled in place, and the same list object is then
                // given to the new row adapter.
                filteredData.clear();
                for (int i = 0; allData != null && i < allData.size(); i++) {
                    if (letter.equals(String.valueOf(allData.get(i).getPinyin().charAt(0)))) {
                        filteredData.add(allData.get(i));
                    }
                }
                refreshRecylerview(filteredData, false);
            } else {
                refreshRecylerview(allData, false);
            }
        });

    }


    /**
     * Both callers clear startTime before this dialog, so WaitThread has already stopped and an
     * upload chosen here runs with no watchdog. Either bitmap may be null when sent.
     */
    private void showCameraExceptionDialog(Bitmap wuliaoPicBitmap, Bitmap personPicBitmap, boolean isPrint) {

        runUiThread(() -> {
            dismissLoadingDialog();
            new android.app.AlertDialog.Builder(getActivity())
                    .setMessage("摄像头异常")
                    .setCancelable(true)
                    .setPositiveButton("继续入库", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoadingDialog("正在上传...");
                            updateStoreSave(wuliaoPicBitmap, personPicBitmap, isPrint);
                        }

                    })
                    .setNegativeButton("取消入库", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing startTime stops any WaitThread still polling without it
                            // reporting a failure.
                            startTime = 0;

                        }
                    }).show();

        });
    }

    private void storeSave(boolean isPrint) {

        // A row must be selected; refreshListData clears the selection while a list request is in
        // progress.
        if (materialItem == null) {

            MyApplication.getInstance().toast("请先选择");

            return;
        }

        showInboundPriceConfirmDialog(isPrint);
    }

    private void showInboundPriceConfirmDialog(boolean isPrint) {
        // Without a context there is no dialog, and the save goes ahead with whatever
        // pendingUnitPrice is already stored.
        if (getContext() == null) {
            proceedStoreSave(isPrint);
            return;
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_price_confirm, null);
        TextView tvMaterialName = dialogView.findViewById(R.id.dialog_price_material_name);
        TextView tvWeight = dialogView.findViewById(R.id.dialog_price_weight);
        TextView tvInputLabel = dialogView.findViewById(R.id.dialog_price_input_label);
        EditText etPrice = dialogView.findViewById(R.id.dialog_price_input);
        TextView tvAmount = dialogView.findViewById(R.id.dialog_price_amount);
        View btnCancel = dialogView.findViewById(R.id.dialog_price_btn_cancel);
        View btnConfirm = dialogView.findViewById(R.id.dialog_price_btn_confirm);
        boolean isWeighMaterial = materialItem.isWeighMaterial();
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        // The weight line shows the current screen reading and unit. The price label and the
        // amount line depend on whether the material is weighed: per-piece materials hide the
        // amount.
        String weightUnitName = weightUnits != null ? weightUnits.getName() : "斤";
        String weightText = tv_weight.getText() != null ? tv_weight.getText().toString().trim() : "";
        tvMaterialName.setText(materialItem.getName() != null ? materialItem.getName() : "-");
        tvWeight.setText((TextUtils.isEmpty(weightText) ? "---" : weightText) + " " + weightUnitName);
        tvInputLabel.setText(isWeighMaterial ? "入库单价（可修改，元/斤）" : "入库单价（可修改，元/件）");
        tvAmount.setVisibility(isWeighMaterial ? View.VISIBLE : View.GONE);
        // A positive default price is rounded to two places and trailing zeros are stripped:
        // 12.345 becomes "12.35" and 3.10 becomes "3.1". A zero or negative default leaves the
        // field empty.
        String defaultPrice = materialItem.getDefaultUnitPrice() > 0
                ? BigDecimal.valueOf(materialItem.getDefaultUnitPrice()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                : "";
        if (!TextUtils.isEmpty(defaultPrice)) {
            etPrice.setText(defaultPrice);
            etPrice.setSelection(defaultPrice.length());
        }
        // The amount is recalculated after every edit and once before the dialog opens, so the
        // prefilled price already shows an amount.
        Runnable refreshAmount = () -> updateDialogAmount(tvAmount, etPrice, isWeighMaterial);
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshAmount.run();
            }
        });
        refreshAmount.run();
        AlertDialog priceDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setCancelable(true)
                .create();
        if (priceDialog.getWindow() != null) {
            priceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // A touch outside the price field removes focus and hides the keyboard. Returning false
        // leaves the touch unconsumed, so buttons still receive their clicks.
        dialogView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && etPrice != null) {
                int[] loc = new int[2];
                etPrice.getLocationOnScreen(loc);
                Rect etRect = new Rect(loc[0], loc[1], loc[0] + etPrice.getWidth(), loc[1] + etPrice.getHeight());
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (!etRect.contains(x, y)) {
                    if (etPrice.hasFocus()) {
                        etPrice.clearFocus();
                    }
                    hideSoftKeyboard(etPrice);
                }
            }
            return false;
        });
        btnCancel.setOnClickListener(v -> priceDialog.dismiss());
        // Invalid input returns early, leaving the dialog open with the toast from
        // normalizePriceInput. Valid input is stored before the dialog closes and the save starts.
        btnConfirm.setOnClickListener(v -> {
            String priceRaw = etPrice.getText() != null ? etPrice.getText().toString().trim() : "";
            String normalized = normalizePriceInput(priceRaw);
            if (normalized == null) {
                return;
            }
            pendingUnitPrice = normalized;
            priceDialog.dismiss();
            proceedStoreSave(isPrint);
        });
        priceDialog.show();
    }

    private void hideSoftKeyboard(View view) {
        if (view == null || getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The amount is shown only for weighed materials. The displayed weight is converted to the JIN
     * unit with the current unit factor (4 decimals), multiplied by the price and rounded to 2
     * decimals. With the current unit already JIN, a price of 12.5 and a weight of "2" give 25.00.
     */
    private void updateDialogAmount(TextView tvAmount, EditText etPrice, boolean isWeighMaterial) {
        if (!isWeighMaterial || tvAmount == null) {
            return;
        }
        String priceRaw = etPrice.getText() != null ? etPrice.getText().toString().trim() : "";
        String weightRaw = tv_weight.getText() != null ? tv_weight.getText().toString().trim() : "";
        BigDecimal amount = null;
        try {
            BigDecimal price = new BigDecimal(priceRaw);
            BigDecimal weightJin = new BigDecimal(weightRaw)
                    .multiply(BigDecimal.valueOf(MyApplication.getInstance().getWeightUnits().getWeight()))
                    .divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 4, RoundingMode.HALF_UP);
            amount = price.multiply(weightJin).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception ignored) {
        }
        // Unparseable text, such as "---" or an empty price, and amounts of zero or less all show
        // the dash text.
        if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0) {
            tvAmount.setText("金额：¥" + amount.toPlainString());
        } else {
            tvAmount.setText("金额：---");
        }
    }

    private void proceedStoreSave(boolean isPrint) {

        // A non-zero startTime marks a save as in progress; WaitThread reports a failure if
        // nothing clears it in time.
        startTime = (new Date().getTime());
        times = 0;
        MyApplication.getInstance().runThread(new WaitThread());

        // Photos come from the view tags set by the camera buttons. Photos captured automatically
        // below are passed on directly and are not stored in the tags.
        Bitmap wuliaoPicBitmap = (Bitmap) iv1.getTag();

        Bitmap personPicBitmap = (Bitmap) iv2.getTag();

        // 检查是否有图片
        if (wuliaoPicBitmap == null || personPicBitmap == null) {
            // 缺少照片时先拍照
            showLoadingDialog("正在拍照...");

            if (wuliaoPicBitmap == null) {
                takePhoto((success, wuliaoPhoto) -> {
                    // A failed first capture clears startTime before the exception dialog, so the
                    // watchdog does not show a second failure message.
                    if (success) {
                        runUiThread(() -> {
                            iv1.setImageBitmap(wuliaoPhoto);

                            // personPicBitmap here is the value read before capture started.
                            if (personPicBitmap == null) {
                                takePhoto((success2, personPhoto) -> {
                                    runUiThread(() -> {
                                        if (success2) {
                                            iv2.setImageBitmap(personPhoto);
                                            showLoadingDialog("正在上传...");
                                            updateStoreSave(wuliaoPhoto, personPhoto, isPrint);
                                        } else {
                                            startTime = 0;
                                            showCameraExceptionDialog(wuliaoPhoto, null, isPrint);
                                        }
                                    });
                                }, true);
                            } else {
                                showLoadingDialog("正在上传...");

                                updateStoreSave(wuliaoPhoto, personPicBitmap, isPrint);
                            }
                        });
                    } else {
                        startTime = 0;
                        showCameraExceptionDialog(null, null, isPrint);
                    }
                }, false);
            } else {
                takePhoto((success2, personPhoto) -> {
                    runUiThread(() -> {
                        if (success2) {
                            iv2.setImageBitmap(personPhoto);
                            showLoadingDialog("正在上传...");
                            updateStoreSave(wuliaoPicBitmap, personPhoto, isPrint);
                        } else {
                            startTime = 0;
                            showCameraExceptionDialog(wuliaoPicBitmap, null, isPrint);
                        }
                    });
                }, true);
            }

        } else {
            showLoadingDialog("正在上传...");
            updateStoreSave(wuliaoPicBitmap, personPicBitmap, isPrint);
        }
    }


    private void updateStoreSave(Bitmap wuliaoPicBitmap, Bitmap personPicBitmap, boolean isPrint) {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();

        String weightStr = tv_weight.getText().toString().trim();

        int weight = 0;
        try {
            // The displayed value is converted back to grams with the unit factor and rounded,
            // e.g. "1.25" in a 500-gram unit gives 625. Text that does not parse, such as "---"
            // after a unit switch, stops the save.
            weight = (int) Math.round(Double.parseDouble(weightStr) * MyApplication.getInstance().getWeightUnits().getWeight());
        } catch (Exception e) {
            startTime = 0;
            dismissLoadingDialogWait(3000, "重量读取失败，请重新称重");
            return;
        }

        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();

        StoreSaveReq storeSaveReq = new StoreSaveReq();
        // The house comes from the configuration and the date from the base-class calendar,
        // matching the values used by the inventory and done-amount requests.
        storeSaveReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        storeSaveReq.setMember_no(appConfiguration.getMember());
        storeSaveReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        storeSaveReq.setMemberType(appConfiguration.getMemberType().intValue());
        storeSaveReq.setWuliaoId(materialItem.getWuliaoId());
        storeSaveReq.setHouse_id(appConfiguration.getHouseid());
        storeSaveReq.setWeight("" + weight);
        storeSaveReq.setDate(DateUtils.getDate(calendar.getTime()));
        // The price is sent only when the dialog produced a non-empty value; an empty or zero
        // entry sends no price.
        if (!TextUtils.isEmpty(pendingUnitPrice)) {
            storeSaveReq.setPrice(pendingUnitPrice);
        }
        String finishStr = "入库成功";
        String failStr = "入库并失败";
        // isTogether adds the combined outbound flag and switches both result messages. It is read
        // again in the callback, so a change to that flag in between affects printing and image
        // saving.
        if (MyApplication.getInstance().isTogether()) { // 开启继续出库功能
            // 入库接口增加 WithOutboundSave 参数
            storeSaveReq.setWithOutboundSave(1);
            finishStr = "入库并出库成功";
            failStr = "入库并出库失败";
        }
        String finalFailStr = failStr;
        String finalFinishStr = finishStr;
        RequestManager.doRequest_(request.storeSave(token.get("token"), token.get("time"), storeSaveReq), new RequestCallback<ImageSaveResp>() {
            @Override
            public void callback(ImageSaveResp data, String msg) {
                // Clearing startTime first stops WaitThread from reporting a failure for a save
                // that succeeded.
                startTime = 0;
                runUiThread(() -> {
                    InboundFragment.this.resetWeighingCapturePhotos(iv1, iv2);

                    if (isPrint) {


                        if (MyApplication.getInstance().isTogether()) {// 连续
                            // The printed inventory is the value fetched before this save, and the
                            // last argument passes the same isTogether flag.
                            PrintUSBManager.getInstance().printStoreSave(storeSaveReq, materialItem, inventoryWeight, materialItem.getHouse_name(), MyApplication.getInstance().getAppConfiguration().getMemberName(), true);
                        } else {
                            PrintUSBManager.getInstance().printStoreSave(storeSaveReq, materialItem, inventoryWeight, materialItem.getHouse_name(), MyApplication.getInstance().getAppConfiguration().getMemberName(), false);
                        }

                    }

                    // A response marked pending audit gets an explanatory dialog; otherwise the
                    // success text is shown and the dialog closes after 3 s.
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        dismissLoadingDialog();
                        String showMsg = MyApplication.getInstance().isTogether()
                                ? "入库记录成功，请等待审核（含一并提交的出库，需审核后生效）"
                                : "入库记录成功，请等待审核";
                        InboundFragment.this.showPendingAuditDialogIfNeeded(data, msg, showMsg);
                    } else {
                        dismissLoadingDialogWait(3000, finalFinishStr);
                    }

                    // 在这里执行上传之后的任务
                    double preweightNum = materialItem.getChengzhong();
                    try {
                        double weightNum = Double.parseDouble(storeSaveReq.getWeight());
                        preweightNum += weightNum;
                    } catch (Exception ignored) {
                    }

                    materialItem.setChengzhong(preweightNum);
                    if (inboundItemRvAdapter != null) {
                        inboundItemRvAdapter.notifyDataSetChanged();
                    }
                    // A plain success reloads quietly; a pending-audit result reloads with the
                    // loading dialog.
                    if (data == null || !Boolean.TRUE.equals(data.getPendingAudit())) {
                        refreshListData(false);
                    } else {
                        refreshListData();
                    }
                });
                // This block and the image saves below run outside runUiThread, on whichever
                // thread delivers the callback.
                if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                    String pendId = data.getPendingAuditIdForUpload();
                    if (!TextUtils.isEmpty(pendId) && data.getPersonPic() != null && data.getWuliaoPic() != null) {
                        ImageEditManager.getInstance(InboundFragment.this.context)
                                .registerPendingAuditForPair(data.getPersonPic(), data.getWuliaoPic(), pendId);
                    }
                    if (MyApplication.getInstance().isTogether()) {
                        // The outbound record falls back to the inbound pending id when the
                        // response has none of its own.
                        String outPendId = data.getOutboundPendingAuditIdForUpload();
                        if (TextUtils.isEmpty(outPendId)) {
                            outPendId = pendId;
                        }
                        if (!TextUtils.isEmpty(outPendId) && data.getOutboundPersonPic() != null && data.getOutboundWuliaoPic() != null) {
                            ImageEditManager.getInstance(InboundFragment.this.context)
                                    .registerPendingAuditForPair(data.getOutboundPersonPic(), data.getOutboundWuliaoPic(), outPendId);
                        }
                    }
                }
                // 保存可映射文件名的入库图片
                if (data != null && wuliaoPicBitmap != null && data.getWuliaoPic() != null) {
                    ImageEditManager.getInstance(InboundFragment.this.context).saveBitmap(wuliaoPicBitmap, data.getWuliaoPic());
                }
                if (data != null && personPicBitmap != null && data.getPersonPic() != null) {
                    ImageEditManager.getInstance(InboundFragment.this.context).saveBitmap(personPicBitmap, data.getPersonPic());
                }
                // 一并出库时，同一组照片再按出库文件名各存一份
                if (MyApplication.getInstance().isTogether() && data != null) {
                    if (wuliaoPicBitmap != null && data.getOutboundWuliaoPic() != null) {
                        ImageEditManager.getInstance(InboundFragment.this.context).saveBitmap(wuliaoPicBitmap, data.getOutboundWuliaoPic());
                    }
                    if (personPicBitmap != null && data.getOutboundPersonPic() != null) {
                        ImageEditManager.getInstance(InboundFragment.this.context).saveBitmap(personPicBitmap, data.getOutboundPersonPic());
                    }
                }
                if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                    // Falls back to the application instance when the fragment has no context.
                    android.content.Context ctx = InboundFragment.this.context != null
                            ? InboundFragment.this.context.getApplicationContext() : MyApplication.getInstance();
                    ImageEditManager.getInstance(ctx).updatePersonPicFiles();
                }
            }

            @Override
            public void error(int code, String msg) {
                startTime = 0;

                runUiThread(() -> {
                    // A non-blank server message is preferred over the default failure text.
                    String failToast = (msg != null && !msg.trim().isEmpty()) ? msg.trim() : finalFailStr;
                    dismissLoadingDialogWait(3000, failToast);
                });

            }
        });
    }

    /**
     * Does nothing without a selection. A row that already carries doneQty is shown from that
     * value without a network request.
     */
    private void updateFinishWeight() {
        if (materialItem == null) {
            return;
        }
        if (materialItem.hasDoneQty()) {
            applyFinishWeightFromDoneQty(materialItem.getDoneQty());
            return;
        }
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();

        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();

        StoreSaveReq storeSaveReq = new StoreSaveReq();
        storeSaveReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        storeSaveReq.setMember_no(appConfiguration.getMember());
        storeSaveReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        storeSaveReq.setMemberType(appConfiguration.getMemberType().intValue());
        storeSaveReq.setWuliaoId(materialItem.getWuliaoId());
        storeSaveReq.setHouse_id(appConfiguration.getHouseid());
        storeSaveReq.setDate(DateUtils.getDate(calendar.getTime()));
        Log.i("FinishInventory", "[入库] finishCount request companyId=" + appConfiguration.getCompanyId()
                + " equipmentNo=" + appConfiguration.getEquipmentNo()
                + " wuliaoId=" + materialItem.getWuliaoId()
                + " house_id=" + appConfiguration.getHouseid()
                + " date=" + storeSaveReq.getDate());

        RequestManager.doRequest_(request.storeWuliaoCount(token.get("token"), token.get("time"), storeSaveReq), new RequestCallback<CookmenuCountResp>() {
            @Override
            public void callback(CookmenuCountResp data, String msg) {
                Log.i("FinishInventory", "[入库] finishCount response count=" + (data != null ? data.getCount() : "null") + " message=" + msg);


                runUiThread(() -> {
                    // Empty or literal "null" counts are treated as no data, and finishWeight
                    // becomes -1, which hides the excess label in onTimeout.
                    if (data == null || TextUtils.isEmpty(data.getCount()) || "null".equalsIgnoreCase(data.getCount())) {
                        Log.e("FinishInventory", "[入库] finishCount empty count count=" + (data != null ? data.getCount() : "null") + " message=" + msg);
                        tv_weight_finish.setText("No data");
                        finishWeight = -1;
                        return;
                    }
                    try {

                        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();

                        BigDecimal weightB = new BigDecimal(data.getCount());
                        BigDecimal weightUnitB = new BigDecimal(weightUnits.getWeight());
                        // finishWeight takes the whole part of the count as given; onTimeout adds
                        // it directly to the scale reading. Only the display is divided by the
                        // unit factor, with grams shown unchanged.
                        finishWeight = Double.valueOf(data.getCount()).intValue();

                        if (weightUnits == WeightUnits.G)
                            tv_weight_finish.setText(data.getCount() + weightUnits.getName());
                        else {
                            weightB = weightB.divide(weightUnitB, 2, RoundingMode.HALF_UP);
                            tv_weight_finish.setText(weightB + weightUnits.getName());
                        }

                    } catch (Throwable e) {
                        Log.e("FinishInventory", "[入库] finishCount parse error", e);
                        tv_weight_finish.setText("error");
                        finishWeight = -1;
                    }
                });
            }

            @Override
            public void error(int code, String msg) {

                Log.e("FinishInventory", "[入库] finishCount error code=" + code + " message=" + msg);

                runUiThread(() -> {
                    tv_weight_finish.setText("No data");
                });
                // This assignment happens on the callback thread; only the label change is posted
                // to the UI thread.
                finishWeight = -1;

            }
        });
    }

    /**
     * 用 doneQty 作为已完成量：称重物料按斤换算为克后按当前单位展示，计件物料按件展示。
     */
    private void applyFinishWeightFromDoneQty(double doneQty) {
        // For a weighed material, doneQty in jin is multiplied by the JIN factor and rounded to
        // whole grams. For a piece material, finishWeight holds the rounded count: doneQty 3.0
        // shows "3" followed by the unit name, or "件" when none is set.
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        if (materialItem.isWeighMaterial()) {
            int qtyG = (int) Math.round(doneQty * WeightUnits.JIN.getWeight());
            finishWeight = qtyG;
            if (weightUnits == WeightUnits.G) {
                tv_weight_finish.setText(qtyG + weightUnits.getName());
            } else {
                BigDecimal qtyB = BigDecimal.valueOf(qtyG);
                BigDecimal weightUnitB = BigDecimal.valueOf(weightUnits.getWeight());
                qtyB = qtyB.divide(weightUnitB, 2, RoundingMode.HALF_UP);
                tv_weight_finish.setText(qtyB + weightUnits.getName());
            }
        } else {
            finishWeight = (int) Math.round(doneQty);
            String unitName = materialItem.getUnitName();
            String numStr = BigDecimal.valueOf(doneQty).stripTrailingZeros().toPlainString();
            tv_weight_finish.setText(numStr + (TextUtils.isEmpty(unitName) ? "件" : unitName));
        }
    }


    @Override
    public void onHouseChanged() {
        // The configuration is read before the UI task is posted, so the house name shown is the
        // one present when this method was called.
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        // 切换仓库后清空照片和库存显示
        runUiThread(() -> {
            iv1.setImageDrawable(null);
            iv1.setTag(null);
            iv2.setImageDrawable(null);
            iv2.setTag(null);

            tv_house.setText(appConfiguration != null && !TextUtils.isEmpty(appConfiguration.getHouseName())
                    ? appConfiguration.getHouseName() : "---");
            tv_inventory.setText("---");
            tv_weight_finish.setText("---");
        });
        // The base class is called right after posting the UI reset, not after it has run.
        super.onHouseChanged();
    }

    @Override
    public void received(CmdReceivedData data) {
    }

    /**
     * 保存超时监控：约 8.5 秒内未完成则提示操作失败
     */
    public class WaitThread extends Thread {
        @Override
        public void run() {
            waitThreadisRun = true;
            try {
                // The loop makes at most 17 sleeps of 500 ms, with times going from 0 to 17, which
                // is 8.5 s. It exits earlier as soon as a callback or a capture failure sets
                // startTime to 0.
                while (startTime != 0 && times <= 16) {
                    times += 1;
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // The finally block still runs before this exception leaves the thread, so a save
                // still in progress is reported as failed.
                throw new RuntimeException(e);
            } finally {
                // Only a save that is still pending is reported. startTime is cleared here, so a
                // later success callback runs normally but any new save needs a fresh WaitThread.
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
