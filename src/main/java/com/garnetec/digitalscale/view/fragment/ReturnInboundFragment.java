/*
 * Runs the return-to-stock screen of a weighing terminal. It loads pages of outbound log records
 * from the server, filters them, and lets the operator pick one. Each time onTimeout fires it
 * polls the scale for a live weight. On save it fills in any missing photos and submits a
 * return-inbound request, with an optional printed slip. Data flows from refreshListData or
 * loadMoreRecords into recordList and refreshRecyclerView, then into selectedRecord, then through
 * returnSave, updateReturnSave and doUpdateReturnSave. The startTime field is shared by the save
 * flow, the WaitThread watchdog and the automatic selection in refreshRecyclerView.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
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
import com.garnetec.digitalscale.hardware.SerialportDataListen;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.print.PrintUSBManager;
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.ReturnInboundSaveReq;
import com.garnetec.digitalscale.http.req.StoreLogReq;
import com.garnetec.digitalscale.http.resp.ImageSaveResp;
import com.garnetec.digitalscale.http.resp.StoreLogResp;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.VersionUtils;
import com.garnetec.digitalscale.view.adapter.ReturnInboundRecordAdapter;
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;
import com.garnetec.digitalscale.view.dialog.WeightPopupWindow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The class implements SerialportDataListen and registers itself in initData, but received is
 * empty. Weight readings arrive only through the trySend callback issued in onTimeout.
 */
public class ReturnInboundFragment extends Camera2NoPreviewFragment implements SerialportDataListen, View.OnClickListener {
    private static final String TAG = "ReturnInboundFragment";
    /** 返库继续上传的日志标签 */
    private static final String TAG_FANKU = "Fanku";

    /**
     * Delegates with a null user name, which onCreateView reads back as null.
     */
    public static ReturnInboundFragment createInstance(long userId) {
        return createInstance(userId, null);
    }

    /**
     * Both values go into the argument Bundle rather than fields, so they are read back in
     * onCreateView after the fragment is created.
     */
    public static ReturnInboundFragment createInstance(long userId, String userName) {
        ReturnInboundFragment returnInboundFragment = new ReturnInboundFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENT_USER_ID, userId);
        bundle.putString(ARGUMENT_USER_NAME, userName);
        returnInboundFragment.setArguments(bundle);
        return returnInboundFragment;
    }

    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    public static final String ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";
    /**
     * Keeps its default of 0 when the fragment has no arguments.
     */
    private long userId = 0;
    private String userName = null;
    
    // Tab 类型
    private static final int TAB_ALL = 0;
    private static final int TAB_DATE = 1;
    // 每页记录数量
    private static final int PAGE_SIZE = 20;
    
    /**
     * Read by buildStoreLogReq to decide whether to send a date, and by filterByDate to decide
     * whether to filter locally. switchTab must set it before any refresh.
     */
    private int currentTab = TAB_ALL;
    /**
     * Changes only when the search button is pressed, not while typing. An empty value disables
     * both the request keyword and the local name filter.
     */
    private String inboundKeyword = "";
    private TextView tv_tab_all, tv_tab_date;
    private EditText et_keyword_inbound;
    private TextView tv_search_inbound;
    private LinearLayout ll_date, ll_weight_units;
    private RecyclerView rv_inbound_item, rv_index;
    private ImageView iv1, iv2;
    private ImageView iv_camera_1, iv_camera_2;
    private TextView tv_equipment, tv_version;
    private TextView tv_date;
    private TextView tv_weight, tv_weight_units;
    private TextView tv_house, tv_peel, tv_inventory, tv_finish_weight_units;
    private TextView tv_weight_finish;
    private LinearLayout ll_makesure_print;
    private TextView tv_finish;
    private ImageView iv_finish;
    private View v_cloundstatus;
    
    // 出库记录相关
    private ReturnInboundRecordAdapter recordAdapter;
    /**
     * A new list replaces this one on every refresh, and load-more appends to it. The positions
     * passed to notifyItemRangeInserted and the item-click handler are indexes into this list.
     */
    private List<StoreLogResp.StoreLogDes> recordList = new ArrayList<>();
    /**
     * Null means nothing is chosen. returnSave and doUpdateReturnSave both refuse to submit
     * without it, and refreshListData clears it before each reload.
     */
    private StoreLogResp.StoreLogDes selectedRecord = null; // 选中的出库记录
    /**
     * Set while the zero command chain is running so the next onTimeout skips its weight poll.
     * Both the zero callbacks and onTimeout reset it.
     */
    private boolean isSend = false;
    
    // 加载更多相关
    private int totalRecordCount = 0;
    /**
     * Holds the 1-based number of the next page to request. It is reset to 1 on refresh, set to 2
     * after the first page arrives, and advanced only when a later page returns items.
     */
    private int currentPage = 1;
    /**
     * Prevents overlapping load-more requests. It is set before the request and cleared in both
     * the success and error callbacks.
     */
    private boolean loadingMore = false;

    /**
     * The order matters. The arguments are read before the init methods, and initView binds
     * widgets before initData writes to them and starts the list request whose callback fills
     * rv_inbound_item.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_return_inbound);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            userId = arguments.getLong(ARGUMENT_USER_ID, 0);
            userName = arguments.getString(ARGUMENT_USER_NAME, null);
        }
        
        initView();
        initData();
        initEvent();
        
        return view;
    }

    @Override
    public void initView() {
        
        // Lookups that pass this also register the fragment as their click listener, which is how
        // those ids reach onClick.
        rv_inbound_item = (RecyclerView) findView(R.id.rv_inbound_item);
        rv_index = (RecyclerView) findView(R.id.rv_index);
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
        iv1 = (ImageView) findView(R.id.iv1);
        iv2 = (ImageView) findView(R.id.iv2);
        tv_house = findView(R.id.tv_house);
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
        iv_finish=(ImageView)findView(R.id.iv_finish);
        tv_finish=(TextView)findView(R.id.tv_finish);
        tv_inventory = findView(R.id.tv_inventory);
        tv_finish_weight_units = findView(R.id.tv_finish_weight_units);
        findView(R.id.rl_refresh, this);
        
        // 返库页不需要索引列表
        rv_index.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        Calendar now = Calendar.getInstance();
        // The year is shown only when calendar is in a different year from now. Calendar.MONTH is
        // zero-based, so a stored month of 2 is printed as 3月 (March).
        String date = (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                ? "" : calendar.get(Calendar.YEAR) + "年")
                + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        tv_date.setText(date);
        tv_version.setText("V" + VersionUtils.getVersionName(context));
        tv_equipment.setText("No:" + MyApplication.getInstance().getAppConfiguration().getEquipmentNo());
        tv_weight_units.setText(MyApplication.getInstance().getWeightUnits().getName());
        // Registering here ties the listener to view creation. Weight display still comes from
        // polling in onTimeout.
        SerialportManager.registerSerialportDataListen(this);
        
        // The first page loads here, so initEvent calls switchTab with refresh set to false to
        // avoid a second identical request.
        refreshListData();
    }

    @Override
    public void initEvent() {
        // Applies the highlight for the All tab without reloading, because initData has already
        // requested the list.
        switchTab(TAB_ALL, false);
    }

    @Override
    protected void onTimeout() {
        // Updates the cloud-status dot on every tick, before the weight poll, so it still
        // refreshes on the tick that is skipped while zeroing.
        if (MyApplication.getInstance().isCoundConnect() && v_cloundstatus != null) {
            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(), R.drawable.drawable_cloundstatus_online));
        } else if (v_cloundstatus != null) {
            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(), R.drawable.drawable_cloundstatus_offline));
        }

        // Skips exactly one poll while a zero command is outstanding, then clears the flag so
        // later ticks poll again.
        if (isSend) {
            isSend = false;
            return;
        }
        // The weight request is asynchronous. Its callback may run off the UI thread, so all view
        // updates are posted with runUiThread.
        SerialportManager.trySend(CmdParamType.SCALE_getWeight, null, (data) -> {
            this.runUiThread(() -> {
                // Ignores replies that are null, carry no data, or belong to a different command
                // type, and leaves the last displayed weight in place.
                if (data != null && data.getCmdParamType() == CmdParamType.SCALE_getWeight && data.getData() != null) {
                    WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
                    
                    // The raw reading is cast to Integer and passed through the application's
                    // adjustScaleWeight before any unit conversion.
                    int ajustScaleWeight = MyApplication.getInstance().adjustScaleWeight(((Integer) data.getData()));
                    if (weightUnits == WeightUnits.G) {
                        tv_weight.setText("" + ajustScaleWeight);
                    } else {
                        // For a non-gram unit the value is divided by that unit's factor to two
                        // decimals, rounding half up. For example, 1235 with a factor of 1000
                        // shows as 1.24.
                        BigDecimal weight = new BigDecimal(ajustScaleWeight).divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
                        tv_weight.setText(weight.toString());
                    }
                                // A fresh reading hides the completion marker, so it disappears as
                                // soon as the next weight arrives.
                                iv_finish.setVisibility(View.INVISIBLE);
                                tv_finish.setVisibility(View.INVISIBLE);
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        MyApplication myApplication = MyApplication.getInstance();
        // Dispatches on view id. Only views that were registered with this in initView can arrive
        // here.
        switch (v.getId()) {
            case R.id.tv_tab_all:
                switchTab(TAB_ALL, true);
                break;
            case R.id.tv_tab_date:
                switchTab(TAB_DATE, true);
                break;
            case R.id.tv_search_inbound:
                applyKeywordAndRefresh();
                break;
            case R.id.ll_date:
                showDateDialog();
                break;
            case R.id.ll_weight_units:
                // Choosing a unit changes the global unit and resets the weight text to "---". A
                // save cannot reuse a number shown in the old unit, because doUpdateReturnSave
                // fails to parse "---" until the next poll fills it in.
                ArrayList<WeightUnits> weightlist = MyApplication.getInstance().getWeightlist();
                WeightPopupWindow weightPopupWindow = new WeightPopupWindow(getActivity(), weightlist);
                weightPopupWindow.setItemClick(new SimpleItemAdapter.ItemClick() {
                    @Override
                    public void click(int position) {
                        MyApplication.getInstance().setWeightUnits(weightlist.get(position));
                        tv_weight_units.setText(weightlist.get(position).getName());
                        tv_weight.setText("---");
                        weightPopupWindow.dismiss();
                    }
                });
                weightPopupWindow.showAsDropDown(v);
                break;
            case R.id.rl_refresh:
                // refreshListData shows its own loading dialog and returns before the network
                // reply. The delayed dismissal here then shows the refreshed message after one
                // second, whether or not the reply has arrived.
                showLoadingDialog("正在刷新...");
                refreshListData();//刷新
                dismissLoadingDialogWait(1 * 1000, "已刷新");
                break;
            case R.id.ll_peel:
                changePeelStatus();
                break;
            case R.id.ll_clean:
                // Zeroing sends a write-protect-close command first, and sends the calibration
                // command only if that succeeds. Every outcome clears isSend on the UI thread so
                // polling can resume.
                isSend = true;
                SerialportManager.trySend(CmdParamType.SCALE_getWrirteProtectClose, null, (data) -> {
                    if (data.isSuccessed()) {
                        SerialportManager.trySend(CmdParamType.SCALE_getCalibration, null, (data1) -> {
                            runUiThread(() -> {
                                myApplication.toast(data1.isSuccessed() ? "清零成功" : "清零失败");
                                isSend = false;
                            });
                        });
                    } else {
                        runUiThread(() -> {
                            myApplication.toast("清零失败");
                            isSend = false;
                        });
                    }
                });
                break;
            case R.id.iv_camera_1:
                showLoadingDialog("正在拍照...");
                // The final argument to takePhoto selects the camera: false for the item photo
                // here, true for the person photo on the second button. The bitmap is also stored
                // as the view tag so returnSave can reuse it without shooting again.
                takePhoto((result, bitmap) -> {
                    runUiThread(() -> {
                        if (result) {
                            iv1.setImageBitmap(bitmap);
                            iv1.setTag(bitmap);
                            dismissLoadingDialog();
                        } else {
                            dismissLoadingDialogWait(1 * 1000, "拍照失败");
                        }
                    });
                }, false);
                break;
            case R.id.iv_camera_2:
                showLoadingDialog("正在拍照...");
                takePhoto((result, bitmap) -> {
                    runUiThread(() -> {
                        if (result) {
                            iv2.setImageBitmap(bitmap);
                            iv2.setTag(bitmap);
                            dismissLoadingDialog();
                        } else {
                            dismissLoadingDialogWait(1 * 1000, "拍照失败");
                        }
                    });
                }, true);
                break;

            case R.id.ll_make_sure:
                // Both confirm buttons use the same save path and differ only in whether a slip is
                // printed after a successful reply.
                returnSave(false);
                break;
            case R.id.ll_makesure_print:

                returnSave(true);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the peel state from MyApplication each time the fragment starts and sets the
        // button label to match.
        if (tv_peel != null) {
            tv_peel.setText(MyApplication.getInstance().isPeel() ? "取消去皮" : "去 皮");
        }
    }
    
    /**
     * Sets the tab, toggles the date picker row, and swaps highlight drawables and text colors
     * between the two tabs. The null checks let it run even when the views are not bound.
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
        
        if (refresh) {
            refreshListData();
        }
    }
    
    /**
     * 关键字搜索（点「查询」手动触发，不在输入变化时自动请求）
     */
    private void applyKeywordAndRefresh() {
        // Trimmed text becomes the keyword, so blank input clears the filter on the next refresh.
        String newKeyword = "";
        if (et_keyword_inbound != null && et_keyword_inbound.getText() != null) {
            newKeyword = et_keyword_inbound.getText().toString().trim();
        }
        inboundKeyword = newKeyword;
        refreshListData();
    }
    
    @Override
    protected void changePeelStatus() {
        // Only delegates to the base implementation.
        super.changePeelStatus();
    }
    

    /**
     * 构建出库记录查询请求参数
     */
    private StoreLogReq buildStoreLogReq(int page) {
        AppConfiguration appConfig = MyApplication.getInstance().getAppConfiguration();
        StoreLogReq req = new StoreLogReq();
        
        // company_id - 从应用配置获取
        req.setCompanyId(appConfig.getCompanyId());
        
        // equipmentNo - 从应用配置获取
        req.setEquipmentNo(appConfig.getEquipmentNo());
        
        // page - 页码，从1开始
        req.setPage(page);
        
        // pageSize - 每页记录数量
        req.setPageSize(PAGE_SIZE);
        
        // 根据 Tab 设置 date 参数
        if (currentTab == TAB_DATE) {
            // 日期筛选：只获取指定日期的记录
            String date = DateUtils.getDate(calendar.getTime());
            // The date string comes from calendar through DateUtils.getDate. filterByDate uses the
            // same value, so server and local filtering agree on the day.
            req.setDate(date);
        }
        
        // 关键字：仅当用户点击「查询」后才带 keyword
        if (!TextUtils.isEmpty(inboundKeyword)) {
            req.setKeyword(inboundKeyword);
        }
        
        // 不传 wuliaoId，获取所有物料的记录
        
        return req;
    }
    
    /**
     * 客户端关键字过滤：inboundKeyword 非空时只保留名称包含该关键字的项
     */
    private List<StoreLogResp.StoreLogDes> filterByKeyword(List<StoreLogResp.StoreLogDes> items) {
        // Returns the input list unchanged when there is nothing to filter. Otherwise it builds a
        // new list and drops null items and items without a name.
        if (items == null || TextUtils.isEmpty(inboundKeyword)) {
            return items;
        }
        List<StoreLogResp.StoreLogDes> out = new ArrayList<>();
        for (StoreLogResp.StoreLogDes item : items) {
            if (item == null) continue;
            String name = item.getName();
            // String.contains is a case-sensitive substring match. For example, the keyword 米
            // keeps an item named 大米.
            if (!TextUtils.isEmpty(name) && name.contains(inboundKeyword)) {
                out.add(item);
            }
        }
        return out;
    }
    
    /**
     * 客户端日期筛选：当用户切换到"日期"标签时，只显示所选日期的记录
     */
    private List<StoreLogResp.StoreLogDes> filterByDate(List<StoreLogResp.StoreLogDes> items) {
        // Returns the input list unchanged outside the date tab or when the formatted date is
        // empty. In the date tab it keeps only non-null items whose time text starts with that
        // date.
        if (items == null) {
            return items;
        }
        // 只有在"日期"标签下才进行日期筛选
        if (currentTab != TAB_DATE) {
            return items;
        }
        
        // 获取用户选择的日期
        String selectedDate = DateUtils.getDate(calendar.getTime());
        if (TextUtils.isEmpty(selectedDate)) {
            return items;
        }
        
        List<StoreLogResp.StoreLogDes> filtered = new ArrayList<>();
        for (StoreLogResp.StoreLogDes item : items) {
            if (item == null) continue;
            String autoTime = item.getTime();
            // A prefix match assumes the record time begins with the same format DateUtils.getDate
            // produces, so a full date-time value on the selected day matches.
            if (!TextUtils.isEmpty(autoTime) && autoTime.startsWith(selectedDate)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /** 先按关键字再按日期过滤 */
    private List<StoreLogResp.StoreLogDes> applyFilters(List<StoreLogResp.StoreLogDes> items) {
        // The keyword filter runs first. Because these filters run after the server's own
        // filtering, a page can hold fewer than PAGE_SIZE items.
        return filterByDate(filterByKeyword(items));
    }
    
    @Override
    protected void refreshListData() {
        // Manual and tab-driven refreshes show the loading dialog. The save-success path calls the
        // boolean overload with false instead.
        refreshListData(true);
    }
    
    /**
     * The flag controls both showing and dismissing the loading dialog in every outcome, not only
     * on error. Without Wi-Fi it returns silently and leaves the current list and state untouched.
     */
    private void refreshListData(boolean showLoadingOnError) {
        if (!hasWifiNetwork()) {
            return;
        }
        
        // 显示加载提示
        if (showLoadingOnError) {
            showLoadingDialog("加载中...");
        }
        
        // 重置状态
        recordList = new ArrayList<>();
        selectedRecord = null;
        currentPage = 1;
        totalRecordCount = 0;
        
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headers = RequestManager.buildToken();
        
        // 构建请求参数
        StoreLogReq req = buildStoreLogReq(1);
        
        // 调用出库记录API
        RequestManager.doRequest_(heartbeatRequest.outboundLog(headers.get("token"), headers.get("time"), req), new RequestCallback<StoreLogResp>() {
            @Override
            public void callback(StoreLogResp data, String msg) {
                runUiThread(() -> {
                    if (data != null && data.getList() != null) {
                        for (int i = 0; i < data.getList().size(); i++) {
                            StoreLogResp.StoreLogDes item = data.getList().get(i);
                            Log.d("ReturnInboundAPI", "[page=1] i=" + i + " name=" + item.getName() + " litpic=" + item.getLitpic() + " wuliao_pic=" + item.getWuliao_pic() + " combined_pic=" + item.getCombined_pic());
                        }
                        recordList = applyFilters(data.getList());
                        
                        // 更新总记录数
                        if (data.getTotal() != null) {
                            // The server total counts records before local filtering. recordList
                            // can therefore stay smaller than this value, and the paging checks
                            // keep requesting pages until the page count passes it.
                            totalRecordCount = data.getTotal().intValue();
                        } else {
                            // 如果API没有返回total，使用当前列表大小
                            totalRecordCount = recordList.size();
                        }
                    } else {
                        recordList = new ArrayList<>();
                        totalRecordCount = 0;
                    }
                    
                    // 设置下一页页码
                    currentPage = 2;
                    
                    // 刷新RecyclerView
                    refreshRecyclerView();

                    if (showLoadingOnError) {
                        dismissLoadingDialog();
                    }
                });
            }
            
            @Override
            public void error(int code, String msg) {
                runUiThread(() -> {
                    recordList = new ArrayList<>();
                    totalRecordCount = 0;
                    refreshRecyclerView();

                    if (showLoadingOnError) {
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }
    
    /**
     * 加载更多记录
     */
    private void loadMoreRecords() {
        // Skips the request when a load is already running, when Wi-Fi is missing, or when the
        // list has already reached the known total.
        if (loadingMore || !hasWifiNetwork()) {
            return;
        }
        
        if (recordList.size() >= totalRecordCount) {
            return; // 已经加载完所有数据
        }
        
        loadingMore = true;
        
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headers = RequestManager.buildToken();
        
        // 构建请求参数，使用当前页码
        StoreLogReq req = buildStoreLogReq(currentPage);
        
        RequestManager.doRequest_(heartbeatRequest.outboundLog(headers.get("token"), headers.get("time"), req), new RequestCallback<StoreLogResp>() {
            @Override
            public void callback(StoreLogResp data, String msg) {
                runUiThread(() -> {
                    loadingMore = false;
                    // An empty or null page neither appends nor advances currentPage. Any page
                    // with items advances the page counter even when filtering keeps none of them.
                    if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                        for (int i = 0; i < data.getList().size(); i++) {
                            StoreLogResp.StoreLogDes item = data.getList().get(i);
                            Log.d("ReturnInboundAPI", "[page=" + currentPage + "] i=" + i + " name=" + item.getName() + " litpic=" + item.getLitpic() + " wuliao_pic=" + item.getWuliao_pic() + " combined_pic=" + item.getCombined_pic());
                        }
                        List<StoreLogResp.StoreLogDes> filtered = applyFilters(data.getList());
                        if (!filtered.isEmpty()) {
                            // Inserts at the old end of the list so the adapter animates only the
                            // new rows instead of rebinding everything.
                            int oldSize = recordList.size();
                            recordList.addAll(filtered);
                            if (recordAdapter != null) {
                                recordAdapter.notifyItemRangeInserted(oldSize, filtered.size());
                            }
                        }
                        // 增加页码，准备加载下一页
                        currentPage++;
                    }
                });
            }
            
            @Override
            public void error(int code, String msg) {
                runUiThread(() -> {
                    // Only the busy flag is cleared, so currentPage is unchanged and the next
                    // trigger retries the same page.
                    loadingMore = false;
                });
            }
        });
    }
    
    /**
     * 刷新RecyclerView列表
     */
    private void refreshRecyclerView() {
        // Returns when the fragment is detached, because network callbacks can arrive after the
        // fragment has left its activity.
        if (!isAdded() || getContext() == null) {
            return;
        }
        tv_house.setText("---");
        tv_inventory.setText("---");
        tv_weight_finish.setText("---");
        // 创建或更新Adapter
        recordAdapter = new ReturnInboundRecordAdapter(getContext(), recordList);
        rv_inbound_item.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_inbound_item.setAdapter(recordAdapter);
        
        // 设置点击监听器
        recordAdapter.setItemClickListener(position -> {
            // Out-of-range positions are ignored. A valid click stores the record and highlights
            // it, and the right-side labels go back to "---".
            if (position >= 0 && position < recordList.size()) {
                selectedRecord = recordList.get(position);
                recordAdapter.setChoose(position);
                
                // 更新右侧显示信息
                tv_house.setText("---");
                tv_inventory.setText("---");
                tv_weight_finish.setText("---");
            }
        });
        
        // 设置加载更多监听器
        recordAdapter.setLoadMoreListener(() -> {
            // 检查是否需要加载更多
            if (totalRecordCount > 0 && (currentPage - 1) * PAGE_SIZE < totalRecordCount && !loadingMore) {
                loadMoreRecords();
            }
        });
        
        // 默认选中第一条称重记录（返库保存进行中时不选，保存按已清空的选择中止）
        if (!recordList.isEmpty() && startTime == 0) {
            selectedRecord = null;
            for(int i=0;i<recordList.size();i++) {
            	// Only items whose isWeightRecord is true can be preselected. If none qualifies,
            	// selectedRecord stays null and saving asks the user to choose.
            	if(recordList.get(i) != null && recordList.get(i).isWeightRecord() == true){
            		selectedRecord = recordList.get(i);
                    recordAdapter.setChoose(i);
            		break;
            	}
            }
        }
    }
    
    /**
     * 显示摄像头异常提示，用户点击「继续返库」后再继续上传
     */
    private void showCameraExceptionDialog(Bitmap wuliaoBitmap, Bitmap personBitmap, boolean isPrint) {
        // Everything runs on the UI thread, and nothing is shown if the fragment is no longer
        // attached. Either bitmap may be null when that camera failed.
        runUiThread(() -> {
            dismissLoadingDialog();
            if (getActivity() == null || !isAdded()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("摄像头异常").setCancelable(true)
                    .setPositiveButton("继续返库", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 有根视图时通过 View.post 延后启动上传
                            View decor = getView();
                            if (decor != null) {
                                // Posting to the root view defers the upload until after the
                                // dialog's click handling has finished. The fragment is checked
                                // again in case it detached in between.
                                decor.post(() -> {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Log.println(Log.ERROR, TAG_FANKU, "continue_fanku post: start upload");
                                    showLoadingDialog("正在上传...");
                                    // Continuing does not set startTime again or start a new
                                    // WaitThread, because callers cleared startTime before showing
                                    // this dialog.
                                    updateReturnSave(wuliaoBitmap, personBitmap, isPrint);
                                });
                            } else {
                                showLoadingDialog("正在上传...");
                                updateReturnSave(wuliaoBitmap, personBitmap, isPrint);
                            }
                        }
                    })
                    .setNegativeButton("取消返库", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling only clears the in-progress marker. The loading dialog
                            // was already dismissed when this dialog appeared.
                            startTime = 0;
                        }
                    })
                    .show();
        });
    }
    
    /**
     * 返库保存：缺少的照片先拍照，再上传
     * @param isPrint 是否打印
     */
    private void returnSave(boolean isPrint) {
        // A record is checked first so that no photos are taken and no watchdog is started without
        // one.
        if (selectedRecord == null) {
            MyApplication.getInstance().toast("请先选择出库记录");
            return;
        }
        // startTime marks a save in progress and times is the watchdog's counter. The WaitThread
        // reports failure if startTime is still non-zero when its wait ends.
        this.startTime = new Date().getTime();
        this.times = 0;
        MyApplication.getInstance().runThread(new WaitThread());
        // Bitmaps saved as view tags by the camera buttons are reused. Only the missing ones are
        // shot: the item photo first with false, then the person photo with true.
        Bitmap wuliaoBitmap = (Bitmap)iv1.getTag();
        Bitmap personBitmap = (Bitmap)iv2.getTag();
        if (wuliaoBitmap != null && personBitmap != null) {
            showLoadingDialog("正在上传...");
            updateReturnSave(wuliaoBitmap, personBitmap, isPrint);
        } else {
            showLoadingDialog("正在拍照...");
            if (wuliaoBitmap == null) {
                takePhoto((result, bitmap) -> {
                    if (result) {
                        runUiThread(() -> {
                            // Photos taken here are displayed but not stored as tags. They are
                            // passed straight into updateReturnSave instead.
                            iv1.setImageBitmap(bitmap);
                            if (personBitmap == null) {
                                takePhoto((pResult, pBitmap) -> {
                                    runUiThread(() -> {
                                        if (pResult) {
                                            iv2.setImageBitmap(pBitmap);
                                            showLoadingDialog("正在上传...");
                                            updateReturnSave(bitmap, pBitmap, isPrint);
                                        } else {
                                            // Clearing startTime on a camera failure stops the
                                            // watchdog from also showing its failure message
                                            // alongside the camera dialog.
                                            startTime = 0;
                                            showCameraExceptionDialog(bitmap, null, isPrint);
                                        }
                                    });
                                }, true);
                            } else {
                                showLoadingDialog("正在上传...");
                                updateReturnSave(bitmap, personBitmap, isPrint);
                            }
                        });
                    } else {
                        startTime = 0;
                        showCameraExceptionDialog(null, null, isPrint);
                    }
                }, false);
            } else {
                takePhoto((result, bitmap) -> {
                    runUiThread(() -> {
                        if (result) {
                            iv2.setImageBitmap(bitmap);
                            showLoadingDialog("正在上传...");
                            updateReturnSave(wuliaoBitmap, bitmap, isPrint);
                        } else {
                            startTime = 0;
                            showCameraExceptionDialog(wuliaoBitmap, null, isPrint);
                        }
                    });
                }, true);
            }
        }
    }

    /**
     * Any Throwable raised while building or sending the request is caught here, logged, reported,
     * and clears the in-progress marker.
     */
    private void updateReturnSave(Bitmap wuliaoBitmap, Bitmap personBitmap, boolean isPrint) {
        try {
            doUpdateReturnSave(wuliaoBitmap, personBitmap, isPrint);
        } catch (Throwable e) {
            this.startTime = 0;
            Log.e(TAG, "updateReturnSave", e);
            runUiThread(() -> {
                dismissLoadingDialog();
                MyApplication.getInstance().toast("返库提交异常，请重试");
            });
        }
    }

    private void doUpdateReturnSave(Bitmap wuliaoBitmap, Bitmap personBitmap, boolean isPrint) {
        // The selection is checked again because a list refresh between returnSave and this call
        // sets it to null.
        if (selectedRecord == null) {
            this.startTime = 0;
            runUiThread(() -> {
                dismissLoadingDialog();
                MyApplication.getInstance().toast("请先选择出库记录");
            });
            return;
        }
        MyApplication myApplication = MyApplication.getInstance();
        AppConfiguration appConfig = myApplication.getAppConfiguration();
        
        // 获取重量
        String weightStr = (tv_weight != null) ? tv_weight.getText().toString().trim() : "";
        int weight = 0;
        try {
            // The weight sent is the displayed text converted back to the scale's base unit and
            // rounded. For example, "1.23" with a unit factor of 1000 gives 1230. Text that does
            // not parse, such as "---" after a unit change, stops the save.
            weight = (int) Math.round(Double.parseDouble(weightStr) * MyApplication.getInstance().getWeightUnits().getWeight());
        } catch (Exception e) {
            this.startTime = 0;
            runUiThread(() -> {
                dismissLoadingDialog();
                MyApplication.getInstance().toast("重量读取失败，请重新称重");
            });
            return;
        }
        
        // 构建返库请求参数
        ReturnInboundSaveReq req = new ReturnInboundSaveReq();
        
        // company_id - 从应用配置获取
        try {
            // An empty company id is sent as 0, and a value that does not parse as an integer is
            // also sent as 0 instead of failing the save.
            int companyId = 0;
            String companyIdStr = appConfig.getCompanyId();
            if (!TextUtils.isEmpty(companyIdStr)) {
                companyId = Integer.parseInt(companyIdStr);
            }
            req.setCompanyId(companyId);
        } catch (NumberFormatException e) {
            req.setCompanyId(0);
        }
        
        // house_id - 从应用配置获取
        String houseid = appConfig.getHouseid();
        // A missing storage location stops the save before the request is sent. startTime is
        // cleared and the dialog dismissed, as on the other early exits.
        if (TextUtils.isEmpty(houseid)) {
            this.startTime = 0;
            runUiThread(() -> {
                dismissLoadingDialog();
                MyApplication.getInstance().toast("请先选择库位后再返库");
            });
            return;
        }
        req.setHouse_id(houseid);
        
        // member_no - 从应用配置获取
        req.setMember_no(appConfig.getMember());
        
        // equipmentNo - 从应用配置获取
        req.setEquipmentNo(appConfig.getEquipmentNo());
        
        // memberType - 从应用配置获取
        Double memberTypeVal = appConfig.getMemberType();
        // A null member type becomes 0, and a fractional value is truncated by intValue.
        int memberType = (memberTypeVal != null) ? memberTypeVal.intValue() : 0;
        req.setMemberType(memberType);
        
        // wuliao_id - 从出库记录获取
        req.setWuliaoId(selectedRecord.getWuliao_id());
        
        // chuku_id - 选中的出库记录，缺失时不提交
        int chukuId = selectedRecord.getChukuIdAsInt();
        // Any value of 0 or below counts as a missing outbound id and stops the save.
        if (chukuId <= 0) {
            this.startTime = 0;
            runUiThread(() -> {
                dismissLoadingDialog();
                MyApplication.getInstance().toast("出库记录缺少 chuku_id，请确认 outboundLog 列表接口已返回该字段");
            });
            return;
        }
        req.setChukuId(chukuId);
        
        // weight - 重量
        req.setWeight("" + weight);
        
        // date - 日期
        String date = DateUtils.getDate(calendar.getTime());
        req.setDate(date);
        
        // 可选参数：expire_date - 过期日期
        if (selectedRecord.getExpire_date() != null) {
            req.setExpire_date(selectedRecord.getExpire_date());
        }
        
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headers = RequestManager.buildToken();
        
        RequestManager.doRequest_(heartbeatRequest.returnInboundSave(headers.get("token"), headers.get("time"), req), new RequestCallback<ImageSaveResp>() {
            @Override
            public void callback(ImageSaveResp data, String msg) {
                // Clearing startTime first tells the watchdog the save has finished, so it shows
                // no failure message.
                startTime = 0;
                try {
                    // Falls back to the application object when the fragment's context is null, so
                    // image caching still works after the fragment detaches.
                    Context cacheCtx = (context != null) ? context.getApplicationContext() : MyApplication.getInstance();
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        String queueId = data.getPendingAuditIdForUpload();
                        // For a reply awaiting audit, the photo pair is registered with its queue
                        // id before the bitmaps are saved under the server-returned names.
                        if (!TextUtils.isEmpty(queueId) && data.getPersonPic() != null && data.getWuliaoPic() != null) {
                            ImageEditManager.getInstance(cacheCtx).registerPendingAuditForPair(data.getPersonPic(), data.getWuliaoPic(), queueId);
                        }
                    }
                    if (data != null && wuliaoBitmap != null && data.getWuliaoPic() != null) {
                        ImageEditManager.getInstance(cacheCtx).saveBitmap(wuliaoBitmap, data.getWuliaoPic());
                    }
                    if (data != null && personBitmap != null && data.getPersonPic() != null) {
                        ImageEditManager.getInstance(cacheCtx).saveBitmap(personBitmap, data.getPersonPic());
                    }
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        ImageEditManager.getInstance(cacheCtx).updatePersonPicFiles();
                    }
                    runUiThread(() -> {
                        try {
                            // Clearing the tags makes the next save take new photos instead of
                            // resubmitting these.
                            iv1.setTag(null);
                            iv2.setTag(null);
                            if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                                dismissLoadingDialog();
                                showPendingAuditDialogIfNeeded(data, msg, "返库记录成功，请等待审核");
                            } else {
                                dismissLoadingDialogWait(3 * 1000, "返库成功");
                            }
                            // The slip is printed before refreshListData runs, because that
                            // refresh resets selectedRecord to null and the printer is passed
                            // selectedRecord.
                            if (isPrint) {
                                try {
                                    PrintUSBManager printManager = PrintUSBManager.getInstance();
                                    // When the no-argument getInstance returns null, the instance
                                    // is requested again with the fragment's context.
                                    if (printManager == null) {
                                        printManager = PrintUSBManager.getInstance(context);
                                    }
                                    printManager.printReturnInboundSave(req, selectedRecord, appConfig.getMemberName());
                                } catch (Throwable e) {
                                    Log.e(TAG, "printReturnInboundSave", e);
                                    myApplication.toast("打印失败");
                                }
                            }
                            // A pending-audit reply reloads with the loading dialog. A plain
                            // success reloads silently so the three-second success message stays
                            // visible.
                            if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                                refreshListData();
                            } else {
                                refreshListData(false);
                            }
                        } catch (Throwable uiErr) {
                            Log.e(TAG, "returnInboundSave callback UI", uiErr);
                            dismissLoadingDialog();
                            myApplication.toast("返库界面处理异常，请重试");
                        }
                    });
                } catch (Throwable e) {
                    Log.e(TAG, "returnInboundSave callback", e);
                    runUiThread(() -> {
                        dismissLoadingDialog();
                        MyApplication.getInstance().toast("返库处理异常");
                    });
                }
            }

            @Override
            public void error(int code, String msg) {
                // Clears the in-progress marker, then shows the server's trimmed message for three
                // seconds, or a generic failure text when it is blank.
                startTime = 0;
                runUiThread(() -> {
                    String errMsg = (msg != null && !msg.trim().isEmpty()) ? msg.trim() : "返库失败";
                    dismissLoadingDialogWait(3 * 1000, errMsg);
                });
            }
        });
    }
    
    /**
     * Left empty. Weight arrives through the trySend callback in onTimeout.
     */
    @Override
    public void received(CmdReceivedData data) {
    }

    /**
     * Holds a millisecond time, but only whether it is zero matters. Non-zero means a save is in
     * progress. It is written on the UI thread and in network callbacks, and read by WaitThread on
     * its own thread.
     */
    private long startTime = 0;
    /**
     * Counts the watchdog's half-second sleeps. returnSave resets it to 0 before starting the
     * thread.
     */
    private int times = 0;
    /**
     * WaitThread sets it to true when it starts, and dismissWait sets it back to false.
     */
    private boolean waitThreadisRun = false;
    /**
     * Runs on the UI thread when the watchdog ends. If the save is still pending it clears the
     * marker and shows the failure message for two seconds.
     */
    private final Runnable dismissWait = () -> {
        if (startTime != 0) {
            startTime = 0;
            dismissLoadingDialogWait(2 * 1000, "操作失败");
        }
        waitThreadisRun = false;
    };

    /*
     * 等待返库结果，超时仍未完成时提示操作失败
     * */
    public class WaitThread extends Thread {
        @Override
        public void run() {
            waitThreadisRun = true;
            try {
                while (startTime != 0 && times <= 16) {
                    times = times + 1;
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // An interrupt becomes a RuntimeException, but the finally block still posts
                // dismissWait to the UI thread.
                throw new RuntimeException(e);
            } finally {
                runUiThread(dismissWait);
            }
        }
    }
}
