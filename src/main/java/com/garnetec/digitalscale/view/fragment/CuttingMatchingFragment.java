/*
 * Drives a scale-side screen that lists the Cookmenu entries fetched for a chosen date, lets the
 * user pick one and one of its Wuliao items, shows the planned weight and the already recorded
 * total, and uploads a weighing with two photos. Loading runs refreshListData; refreshRecylerview
 * then selects the first menu, refreshWuliao selects that menu's first item, and
 * refreshCookmenuWuliaoCount fetches the item's recorded total into finishWeight. onTimeout polls
 * the scale and compares the live reading plus finishWeight against the item's plan. Uploads go
 * from wuliaoSave or cookmenuSave into wuliaoSaveData, while WaitThread watches startTime and
 * reports failure if no callback clears it in time.
 */
package com.garnetec.digitalscale.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.StoreListReq;
import com.garnetec.digitalscale.http.req.WuliaoSaveReq;
import com.garnetec.digitalscale.http.resp.Cookmenu;
import com.garnetec.digitalscale.http.resp.CookmenuCountResp;
import com.garnetec.digitalscale.http.resp.ImageSaveResp;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.VersionUtils;
import com.garnetec.digitalscale.view.adapter.CuttingMatchingRvAdapter;
import com.garnetec.digitalscale.view.adapter.IndexRvAdapter;
import com.garnetec.digitalscale.view.adapter.WuliaoRvAdapter;
import com.garnetec.digitalscale.view.dialog.WeightPopupWindow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;

/**
 * The fields cookmenu and wuliao hold the current selection and are read by the scale poll, the
 * save paths and the count request, so each path that replaces the list resets them first. Weights
 * are kept as the integers the scale reports and are divided by WeightUnits.getWeight() only for
 * display.
 */
public class CuttingMatchingFragment extends Camera2NoPreviewFragment implements View.OnClickListener {
    /**
     * Bundle keys that createInstance writes and onCreateView reads back.
     */
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    public static final String ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";

    /**
     * These defaults stay in place when the arguments lack a key, because they are passed as the
     * fallback to getLong and getString.
     */
    private long userId = 0;
    private String userName = null;

    private TextView tv_version;
    private TextView tv_equipment;
    private View v_cloundstatus;
    private TextView tv_peel;

    private ImageView iv_finish;
    private TextView tv_finish;
    private TextView tv_finish_weight_units;

    private TextView tv_date;
    private TextView tv_plan_weight;
    private TextView tv_weight_units;
    private LinearLayout ll_date;

    private TextView tv_weight;
    private TextView tv_weight_finish;
    private RecyclerView rv_inbound_item;
    private RecyclerView rv_cuttingmatching;
    private RecyclerView rv_index;

    /**
     * Reused by the index filter, which clears and refills this same list on each letter click
     * before handing it to a new adapter; refreshListData swaps in a fresh list.
     */
    private List<Cookmenu> filteredData = new ArrayList<>();
    /**
     * Set while the zero sequence in onClick is running. onTimeout skips exactly one scale poll
     * when it sees the flag and clears it itself, and the serial callbacks also clear it.
     */
    private boolean isSend = false;

    /**
     * Selected Wuliao item, or null when no menu or a menu without items is selected. wuliaoSave
     * and cookmenuSave refuse to run while it is null, because the request ids come from it.
     */
    private Cookmenu.Wuliao wuliao;
    /**
     * Unfiltered list from the last successful menu request. It is null after a failed request,
     * and the index filter tolerates that by matching nothing.
     */
    private List<Cookmenu> allData;

    /**
     * Recorded total for the selected item, set from the count response. It becomes -1 after a
     * failed count request, which makes onTimeout hide the overweight indicator.
     */
    private int finishWeight = 0;
    /**
     * Set true when a photo capture starts from the first camera button or from either save path,
     * and set back to false in the first photo's capture callback.
     */
    private boolean istakephoto = false;

    private final int STATUS_ALL = 1;
    private final int STATUS_FINISH = 2;

    private ImageView iv1;
    private ImageView iv2;

    /**
     * Same as the two-argument form, with a null user name.
     */
    public static CuttingMatchingFragment createInstance(long userId) {
        return createInstance(userId, null);
    }

    public static CuttingMatchingFragment createInstance(long userId, String userName) {
        CuttingMatchingFragment fragment = new CuttingMatchingFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_USER_ID, userId);
        args.putString(ARGUMENT_USER_NAME, userName);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_cuttingmatching);

        argument = getArguments();
        if (argument != null) {
            userId = argument.getLong(ARGUMENT_USER_ID, userId);
            userName = argument.getString(ARGUMENT_USER_NAME, userName);
        }

        // Order matters: initData writes into the views that initView looks up, and it also starts
        // the first list request.
        initView();
        initData();
        initEvent();

        return view;
    }

    @Override
    public void initView() {
        rv_inbound_item = findView(R.id.rv_inbound_item);
        rv_cuttingmatching = findView(R.id.rv_cuttingmatching);
        rv_index = findView(R.id.rv_index_cuttingmatching);
        ll_date = findView(R.id.ll_date, this);
        tv_date = findView(R.id.tv_date);
        iv1 = findView(R.id.iv1);

        iv2 = findView(R.id.iv2);

        findView(R.id.iv_camera_1, this);
        findView(R.id.iv_camera_2, this);
        findView(R.id.ll_makesure_wuliao, this);
        findView(R.id.ll_makesure_wuliao_print, this);
        findView(R.id.ll_makesure_menu, this);
        findView(R.id.ll_makesure_menu_print, this);

        tv_version = findView(R.id.tv_version);
        tv_equipment = findView(R.id.tv_equipment);
        v_cloundstatus = findView(R.id.v_cloundstatus);
        iv_finish = findView(R.id.iv_finish);
        tv_finish = findView(R.id.tv_finish);
        findView(R.id.ll_weight_units, this);

        tv_weight = findView(R.id.tv_weight);

        tv_finish_weight_units = findView(R.id.tv_finish_weight_units);
        tv_plan_weight = findView(R.id.tv_plan_weight);
        tv_weight_units = findView(R.id.tv_weight_units);
        tv_weight_finish = findView(R.id.tv_weight_finish);

        findView(R.id.ll_peel, this);
        findView(R.id.ll_clean, this);

        tv_peel = findView(R.id.tv_peel);

        findView(R.id.rl_refresh,this);
    }

    @Override
    public void initData() {
        String date = ((calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "" : calendar.get(Calendar.YEAR) + "年")
                + ( calendar.get(Calendar.MONTH) + 1 ) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
        tv_date.setText(date);
        tv_version.setText("V" + VersionUtils.getVersionName(context));
        tv_equipment.setText("No:" + MyApplication.getInstance().getAppConfiguration().getEquipmentNo());
        tv_weight_units.setText(MyApplication.getInstance().getWeightUnits().getName());

        refreshListData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 更新去皮按钮文本
        if (MyApplication.getInstance().isPeel()) {
            tv_peel.setText("取消去皮");
        } else {
            tv_peel.setText("去 皮");
        }
    }

    @Override
    protected void onTimeout() {
        if(MyApplication.getInstance().isCoundConnect()){
            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(), R.drawable.drawable_cloundstatus_online));
        }else{
            v_cloundstatus.setBackground(ContextCompat.getDrawable(MyApplication.getInstance().getCurrentActivity(),R.drawable.drawable_cloundstatus_offline));
        }

        // Skips this poll when the zero sequence has set the flag. Clearing the flag here means at
        // most one poll is skipped, even if the serial callbacks never arrive.
        if (isSend) {
            isSend = false;
            return;
        }
        SerialportManager.trySend(CmdParamType.SCALE_getWeight, null, new SerialportManager.Callback() {
            @Override
            public void callback(CmdReceivedData data) {
                runUiThread(() -> {
                    if (data.getCmdParamType() == CmdParamType.SCALE_getWeight) {
                        MyApplication myApplication = MyApplication.getInstance();
                        WeightUnits weightUnits = myApplication.getWeightUnits();
                        if (data != null && data.getData() != null) {
                            // For unit G the adjusted integer is shown as is. Other units divide
                            // by getWeight() to two places with HALF_UP, so 1234 over 1000 shows
                            // 1.23.
                            int weight = MyApplication.getInstance().adjustScaleWeight((Integer) data.getData());
                            if (weightUnits == WeightUnits.G) {
                                tv_weight.setText(weight + "");
                            } else {
                                BigDecimal weightBg = new BigDecimal(weight).divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
                                tv_weight.setText(weightBg.toString() + "");
                            }

                            // Without a selected menu and item there is no plan to compare
                            // against, so the overweight indicator is hidden.
                            if (cookmenu == null || wuliao == null) {
                                iv_finish.setVisibility(View.INVISIBLE);
                                tv_finish.setVisibility(View.INVISIBLE);
                                return;
                            }
                            int planWeight = wuliao.getWeight();
                            // Overweight is the recorded total plus the live reading minus the
                            // plan. With finishWeight 800, a reading of 300 and a plan of 1000, it
                            // is 100, shown as 0.10 for a unit whose getWeight() is 1000. A
                            // negative result, or finishWeight of -1 after a failed count, hides
                            // the indicator.
                            int overWeight = finishWeight + weight - planWeight;

                            if (finishWeight < 0 || overWeight < 0) {
                                iv_finish.setVisibility(View.INVISIBLE);
                                tv_finish.setVisibility(View.INVISIBLE);
                            } else {
                                BigDecimal overWeightInUnits = BigDecimal.valueOf(overWeight).divide(BigDecimal.valueOf(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
                                iv_finish.setVisibility(View.VISIBLE);
                                tv_finish.setVisibility(View.VISIBLE);
                                tv_finish.setText("超过" + overWeightInUnits + weightUnits.getName());
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        MyApplication myApplication = MyApplication.getInstance();
        switch (v.getId()) {
            case R.id.ll_date:
                showDateDialog();
                break;
            case R.id.ll_weight_units:
                // Choosing a unit changes the application-wide unit and resets the reading to a
                // placeholder until the next poll fills it. A save started before then parses the
                // placeholder as weight 0.
                ArrayList<WeightUnits> weightlist = myApplication.getWeightlist();
                WeightPopupWindow mPopWindow = new WeightPopupWindow(getActivity(), weightlist);
                mPopWindow.setItemClick((position) -> {
                    myApplication.setWeightUnits(weightlist.get(position));
                    tv_weight_units.setText(weightlist.get(position).getName());
                    tv_weight.setText("---");
                    mPopWindow.dismiss();
                });
                mPopWindow.showAsDropDown(v);
                break;
            case R.id.iv_camera_1:
                // The captured bitmap is kept in the view tag so the save paths reuse it instead
                // of taking a new photo. A failed capture leaves the previous tag in place.
                showLoadingDialog("正在拍照...");
                istakephoto = true;
                takePhoto((success, data) -> {
                    runUiThread(() -> {
                        if (success) {
                            iv1.setImageBitmap(data);
                            iv1.setTag(data);
                        }
                        dismissLoadingDialog();
                    });
                    istakephoto = false;
                }, false);
                break;
            case R.id.iv_camera_2:
                showLoadingDialog("正在拍照...");
                // Works like the first camera but passes the flag true, the same value the save
                // paths use for the second photo, and it does not touch istakephoto.
                takePhoto((success, data) -> {
                    runUiThread(() -> {
                        if (success) {
                            iv2.setImageBitmap(data);
                            iv2.setTag(data);
                        }
                        dismissLoadingDialog();
                    });
                }, true);
                break;
            case R.id.ll_makesure_wuliao:
                wuliaoSave(false);
                break;
            case R.id.ll_makesure_wuliao_print:
                wuliaoSave(true);
                break;
            case R.id.ll_makesure_menu:
                // Asks for confirmation, and only the positive button runs cookmenuSave, which
                // still needs a selected item.
                new AlertDialog(
                        context,
                        "菜谱是否切配完成?",
                        "",
                        true,
                        0,
                        new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                if (isPositive) {
                                    cookmenuSave(false);
                                }
                            }
                        }
                ).show();
                break;
            case R.id.ll_makesure_menu_print:
                new AlertDialog(
                        context,
                        "菜谱是否切配完成?",
                        "",
                        true,
                        0,
                        new AlertDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(int requestCode, boolean isPositive) {
                                if (isPositive) {
                                    cookmenuSave(true);
                                }
                            }
                        }
                ).show();
                break;
            case R.id.ll_peel:
                changePeelStatus();
                break;

            case R.id.ll_clean:
                // Zeroing sends two serial commands in sequence. The second is sent only if the
                // first succeeds, and every outcome clears isSend.
                isSend = true;
                SerialportManager.trySend(CmdParamType.SCALE_getWrirteProtectClose, null, (SerialportManager.Callback) data -> {

                    if (data.isSuccessed()) {
                        SerialportManager.trySend(CmdParamType.SCALE_getCalibration, null, (SerialportManager.Callback) data1 -> {
                            if (data1.isSuccessed()) {
                                myApplication.toast("清零成功");
                                isSend = false;
                            } else {
                                myApplication.toast("清零失败");
                                isSend = false;
                            }
                        });
                    } else {
                        myApplication.toast("清零失败");
                        isSend = false;
                    }
                });
                break;
            case R.id.rl_refresh:
                // dismissLoadingDialogWait is called right after the request starts, not from its
                // callback, so its timing does not depend on the response.
                showLoadingDialog("正在刷新...");
                refreshListData();
                dismissLoadingDialogWait(1000, "正在刷新...");
                break;
        }
    }

    /**
     * Clears the selection and the lists before requesting, so scale polls and saves see no
     * selection until the response arrives. companyId must parse as an int, or Integer.parseInt
     * throws before any request is sent.
     */
    protected void refreshListData(int duration) {
        MyApplication myApplication = MyApplication.getInstance();
        wuliao = null;
        allData = null;
        filteredData = new ArrayList<>();
        cookmenu = null;
        AppConfiguration appConfiguration = myApplication.getAppConfiguration();
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headers = RequestManager.buildToken();
        StoreListReq req = new StoreListReq();
        req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        req.setDate(DateUtils.getDate(calendar.getTime()));
        req.setMember_no(appConfiguration.getMember());
        req.setEquipmentNo(appConfiguration.getEquipmentNo());
        req.setMemberType(appConfiguration.getMemberType().intValue() + "");

        // On success the list is stored as allData and both lists are rebuilt. On error
        // refreshRecylerview gets null, which sends it into its empty branch.
        RequestManager.doRequest(heartbeatRequest.cookmenu(headers.get("token"), headers.get("time"), req), new RequestCallback<List<Cookmenu>>() {
            @Override
            public void callback(List<Cookmenu> data, String msg) {
                allData = data;
                refreshRecylerview(data, true);
            }

            @Override
            public void error(int code, String msg) {
                refreshRecylerview(null, true);
            }
        });
    }

    @Override
    protected void refreshListData() {
        refreshListData(1);
    }

    /**
     * Selected Cookmenu. It is set to the first entry of each newly shown list and by item clicks,
     * and it is read by refreshWuliao, the scale poll and printing.
     */
    private Cookmenu cookmenu;

    /**
     * Runs its work on the UI thread because it is called from network callbacks. Each call builds
     * a new adapter over data and selects its first entry; it rebuilds the letter index only when
     * refreshIndex is true, so filtering from the index keeps the index intact.
     */
    private void refreshRecylerview(List<Cookmenu> data, boolean refreshIndex) {
        runUiThread(() -> {
            CuttingMatchingRvAdapter adapter = new CuttingMatchingRvAdapter(getContext(), data);
            rv_inbound_item.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rv_inbound_item.setLayoutManager(linearLayoutManager);
            adapter.setItemClickListener((position) -> {

                // Photos belong to one menu. Picking a different menu clears both images and tags
                // so the next save takes fresh photos, while picking the same menu again keeps
                // them.
                if(cookmenu == null || cookmenu.getCookmenu_id()!=data.get(position).getCookmenu_id()){
                    iv1.setImageDrawable(null);
                    iv1.setTag(null);
                    iv2.setImageDrawable(null);
                    iv2.setTag(null);
                }

                cookmenu = data.get(position);
                refreshWuliao();

            });
            // With no entries, the planned and recorded weights show placeholders. cookmenu is not
            // changed here, so after refreshListData it is still null and refreshWuliao clears
            // wuliao.
            if (data == null || data.isEmpty()) {
                tv_plan_weight.setText("---");
                tv_weight_finish.setText("---");
                refreshWuliao();
                return;
            }
            cookmenu = data.get(0);
            refreshWuliao();
            // The TreeSet sorts and de-duplicates the first pinyin letters. For example, menus
            // with pinyin tudou, tang and bai give the index [b, t].
            Set<Character> set = new TreeSet<>();
            for (Cookmenu menu : data) {
                char c = menu.getPinyin().charAt(0);
                set.add(c);
            }
            if(refreshIndex){
                refreshIndex(new ArrayList<>(set));
            }
        });
    }

    /**
     * Builds the letter index. Click positions map into chars, the same list that is passed to the
     * adapter.
     */
    private void refreshIndex(List<Character> chars) {
        IndexRvAdapter adapter = new IndexRvAdapter(getContext(), chars);
        rv_index.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_index.setLayoutManager(linearLayoutManager);

        // isclick false restores the full list. True filters allData by first letter into filteredData,
        // which is then handed to the list adapter.
        adapter.setClickListener((position, isclick) -> {
            if (isclick) {
                Character character = chars.get(position);
                String letter = character.toString();
                filteredData.clear();
                // Compares the first character, as a one-letter string, with the clicked letter,
                // so matching is case-sensitive.
                for (int i = 0; allData != null && i < allData.size(); i++) {
                    if (String.valueOf(allData.get(i).getPinyin().charAt(0)).equals(letter)) {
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
     * Picks the selected menu's first item, shows its plan weight and requests its recorded total.
     * The item list adapter is rebuilt in either branch, even with a null menu.
     */
    private void refreshWuliao() {
        if (cookmenu == null || cookmenu.getWuliao() == null || cookmenu.getWuliao().isEmpty()) {
            // A menu without materials leaves nothing selected.
            wuliao = null;
            WuliaoRvAdapter adapter = new WuliaoRvAdapter(getContext(), cookmenu);
            rv_cuttingmatching.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rv_cuttingmatching.setLayoutManager(linearLayoutManager);

            return;
        }
        
        // 调试日志：检查物料列表
        Log.d("CuttingMatchingFragment", "refreshWuliao: 物料数量 = " + cookmenu.getWuliao().size());
        for (int i = 0; i < cookmenu.getWuliao().size(); i++) {
            Log.d("CuttingMatchingFragment", "物料[" + i + "]: " + cookmenu.getWuliao().get(i).getName());
        }
        
        wuliao = cookmenu.getWuliao().get(0);
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        // The plan weight rounds UP, while the live and recorded weights use HALF_UP. A plan of
        // 1001 with getWeight() 1000 shows 1.01, not 1.00.
        BigDecimal weightBg = new BigDecimal(wuliao.getWeight()).divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.UP);
        tv_plan_weight.setText(weightBg + weightUnits.getName());
        // wuliao must be set before this call, because the count request takes its ids from it.
        refreshCookmenuWuliaoCount();

        WuliaoRvAdapter adapter = new WuliaoRvAdapter(getContext(), cookmenu);
        rv_cuttingmatching.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_cuttingmatching.setLayoutManager(linearLayoutManager);

        // Selecting another item replaces wuliao and its plan text, then refetches its recorded
        // total. finishWeight keeps the previous item's value until that response arrives.
        adapter.setOnItemClickListener((position) -> {
            wuliao = cookmenu.getWuliao().get(position);
            BigDecimal planWeightInUnits = new BigDecimal(wuliao.getWeight()).divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.UP);
            tv_plan_weight.setText(planWeightInUnits + weightUnits.getName());

            refreshCookmenuWuliaoCount();
        });
    }

    /**
     * Upload watchdog state shared with WaitThread. A nonzero startTime means an upload is
     * pending, and each callback that ends an upload sets it to 0; times counts WaitThread's
     * half-second waits.
     */
    private long startTime = 0;
    private int times = 0;
    private boolean waitThreadisRun = false;

    /**
     * Uploads a weighing of the selected item. Photos already held in the image tags are reused.
     * Each missing one is taken first, the wuliao photo with flag false and then the person photo
     * with flag true, nested so the upload starts only after both exist.
     */
    private void wuliaoSave(boolean isprint) {
        if (wuliao == null) {
            MyApplication.getInstance().toast("请先选择");
            return;
        }
        istakephoto = true;
        showLoadingDialog("正在上传...");
        // The watchdog starts before any photo or request, so a stalled step ends with the
        // watchdog's failure message.
        startTime = new Date().getTime();
        times = 0;
        MyApplication.getInstance().runThread(new CuttingMatchingFragment.WaitThread());

        Bitmap wuliaoPicBitmap = (Bitmap) iv1.getTag();
        Bitmap personPicBitmap = (Bitmap) iv2.getTag();

        if (wuliaoPicBitmap == null) {
            takePhoto((success, data) -> {
                if (success) {
                    runUiThread(() -> {
                        iv1.setImageBitmap(data);
                        if (personPicBitmap == null) {
                            takePhoto((success1, data1) -> {
                                runUiThread(() -> {
                                    if (success1) {
                                        iv2.setImageBitmap(data1);
                                        wuliaoSaveData(data, data1, isprint, true);
                                    } else {
                                        // Clearing startTime stops the watchdog from adding its
                                        // own failure message on top of this one.
                                        startTime = 0;
                                        dismissLoadingDialogWait(1500, "获取照片失败");
                                    }
                                });
                            }, true);
                        } else {
                            wuliaoSaveData(data, personPicBitmap, isprint, true);
                        }
                    });
                } else {
                    // startTime is left set on this branch, so the watchdog later reports the
                    // failure.
                    dismissLoadingDialog();
                }
                istakephoto = false;
            }, false);
        } else if (personPicBitmap == null) {
            takePhoto((success1, data1) -> {
                runUiThread(() -> {
                    if (success1) {
                        iv2.setImageBitmap(data1);
                        wuliaoSaveData(wuliaoPicBitmap, data1, isprint, true);
                    } else {
                        startTime = 0;
                        dismissLoadingDialogWait(1500, "获取照片失败");
                    }
                });
            }, true);
        } else {
            wuliaoSaveData(wuliaoPicBitmap, personPicBitmap, isprint, true);
        }
    }

    /**
     * Follows the same photo sequence as wuliaoSave but ends in wuliaoSaveData with iswuliao
     * false, which posts to the menu endpoint. It still requires a selected item, because the
     * request ids are taken from wuliao.
     */
    private void cookmenuSave(boolean isprint) {
        if (wuliao == null) {
            MyApplication.getInstance().toast("请先选择");
            return;
        }
        istakephoto = true;
        showLoadingDialog("正在上传...");
        startTime = new Date().getTime();
        times = 0;
        MyApplication.getInstance().runThread(new CuttingMatchingFragment.WaitThread());
        Bitmap wuliaoPicBitmap = (Bitmap) iv1.getTag();
        Bitmap personPicBitmap = (Bitmap) iv2.getTag();
        if (wuliaoPicBitmap == null) {
            takePhoto((success, data) -> {
                if (success) {
                    runUiThread(() -> {
                        iv1.setImageBitmap(data);
                        if (personPicBitmap == null) {
                            takePhoto((success1, data1) -> {
                                runUiThread(() -> {
                                    if (success1) {
                                        iv2.setImageBitmap(data1);
                                        wuliaoSaveData(data, data1, isprint, false);
                                    } else {
                                        startTime = 0;
                                        dismissLoadingDialogWait(1500, "获取照片失败");
                                    }
                                });
                            }, true);
                        } else {
                            wuliaoSaveData(data, personPicBitmap, isprint, false);
                        }
                    });
                } else {
                    dismissLoadingDialog();
                }
                istakephoto = false;
            }, false);
        } else if (personPicBitmap == null) {
            takePhoto((success1, data1) -> {
                runUiThread(() -> {
                    if (success1) {
                        iv2.setImageBitmap(data1);
                        wuliaoSaveData(wuliaoPicBitmap, data1, isprint, false);
                    } else {
                        startTime = 0;
                        dismissLoadingDialogWait(1500, "获取照片失败");
                    }
                });
            }, true);
        } else {
            wuliaoSaveData(wuliaoPicBitmap, personPicBitmap, isprint, false);
        }
    }

    /**
     * Sends the current reading for the selected item to the item or menu endpoint, as chosen by
     * iswuliao. On success it optionally prints, files the photos under the names the server
     * returns and refreshes the recorded total.
     */
    private void wuliaoSaveData(Bitmap wuliaoPicBitmap, Bitmap personPicBitmap, boolean isprint, boolean iswuliao) {
        // The weight sent is parsed back from the displayed text, so 1.5 with getWeight() 1000
        // becomes 1500, truncated to int. A placeholder such as --- fails to parse and sends 0.
        String weightText = tv_weight.getText().toString().trim();
        int weight = 0;
        try {
            double v = Double.parseDouble(weightText);
            weight = (int) (v * MyApplication.getInstance().getWeightUnits().getWeight());
        } catch (Exception e) {
        }
        int finalWeight = weight;
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headers = RequestManager.buildToken();
        WuliaoSaveReq req = new WuliaoSaveReq();
        req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        req.setMember_no(appConfiguration.getMember());
        req.setEquipmentNo(appConfiguration.getEquipmentNo());
        req.setMemberType(appConfiguration.getMemberType().intValue());
        // Both ids come from wuliao, including the cookmenu id, so the selected item must belong
        // to the intended menu.
        req.setWuliao_id(wuliao.getWuliao_id());
        req.setCookmenu_id(wuliao.getCookmenu_id());
        req.setWeight(finalWeight);
        req.setDate(DateUtils.getDate(calendar.getTime()));

        if (iswuliao) {
            RequestManager.doRequest_(heartbeatRequest.wuliaoSave(headers.get("token"), headers.get("time"), req), new RequestCallback<ImageSaveResp>() {
                @Override
                public void callback(ImageSaveResp data, String msg) {
                    // Clearing startTime first tells WaitThread the upload has finished, before
                    // any UI work runs.
                    startTime = 0;
                    runUiThread(() -> {
                        // Only the item path drops the cached photos, so the next item save takes
                        // new ones.
                        iv1.setTag(null);
                        iv2.setTag(null);
                        if (isprint) {
                            PrintUSBManager.getInstance().printWuliaoSave(cookmenu, wuliao,finishWeight, finalWeight, appConfiguration.getMemberName());
                        }
                        dismissLoadingDialogWait(1000, "上传成功");
                    });

                    // When the server marks the upload as pending audit, the returned photo pair
                    // is registered under its pending id, but only when the id and both names are
                    // present.
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        String pendingId = data.getPendingAuditIdForUpload();
                        if (!TextUtils.isEmpty(pendingId) && data.getPersonPic() != null && data.getWuliaoPic() != null) {
                            ImageEditManager.getInstance(context).registerPendingAuditForPair(data.getPersonPic(), data.getWuliaoPic(), pendingId);
                        }
                    }
                    // Each bitmap is saved locally under the name the server returned for it, and
                    // skipped when either the bitmap or the name is missing.
                    if (data != null && wuliaoPicBitmap != null && data.getWuliaoPic() != null) {
                        ImageEditManager.getInstance(CuttingMatchingFragment.this.context).saveBitmap(wuliaoPicBitmap, data.getWuliaoPic());
                    }
                    if (data != null && personPicBitmap != null && data.getPersonPic() != null) {
                        ImageEditManager.getInstance(CuttingMatchingFragment.this.context).saveBitmap(personPicBitmap, data.getPersonPic());
                    }
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        ImageEditManager.getInstance(context != null ? context.getApplicationContext() : MyApplication.getInstance()).updatePersonPicFiles();
                    }

                    // Refetches the recorded total so finishWeight and the overweight check
                    // include this upload.
                    refreshCookmenuWuliaoCount();
                }

                @Override
                public void error(int code, String msg) {
                    startTime = 0;
                    runUiThread(() -> {
                        // Shows the server message for 3000 ms when it has text, otherwise a
                        // default message.
                        String hint = (msg != null && !msg.trim().isEmpty()) ? msg.trim() : "上传失败";
                        dismissLoadingDialogWait(3000, hint);
                    });
                }
            });
        } else {
            // Menu upload: handled the same way as the item path, except that printing prints the
            // menu and the photo tags are kept.
            RequestManager.doRequest_(heartbeatRequest.cookmenuSave(headers.get("token"), headers.get("time"), req), new RequestCallback<ImageSaveResp>() {
                @Override
                public void callback(ImageSaveResp data, String msg) {
                    startTime = 0;
                    runUiThread(() -> {
                        if (isprint) {
                            PrintUSBManager.getInstance().printCookmenuSave(cookmenu, appConfiguration.getMemberName());
                        }
                        dismissLoadingDialogWait(1000, "上传成功");
                    });

                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        String pendingId = data.getPendingAuditIdForUpload();
                        if (!TextUtils.isEmpty(pendingId) && data.getPersonPic() != null && data.getWuliaoPic() != null) {
                            ImageEditManager.getInstance(context).registerPendingAuditForPair(data.getPersonPic(), data.getWuliaoPic(), pendingId);
                        }
                    }
                    if (data != null && wuliaoPicBitmap != null && data.getWuliaoPic() != null) {
                        ImageEditManager.getInstance(CuttingMatchingFragment.this.context).saveBitmap(wuliaoPicBitmap, data.getWuliaoPic());
                    }
                    if (data != null && personPicBitmap != null && data.getPersonPic() != null) {
                        ImageEditManager.getInstance(CuttingMatchingFragment.this.context).saveBitmap(personPicBitmap, data.getPersonPic());
                    }
                    if (data != null && Boolean.TRUE.equals(data.getPendingAudit())) {
                        ImageEditManager.getInstance(context != null ? context.getApplicationContext() : MyApplication.getInstance()).updatePersonPicFiles();
                    }
                    refreshCookmenuWuliaoCount();
                }

                @Override
                public void error(int code, String msg) {
                    startTime = 0;
                    runUiThread(() -> {
                        String hint = (msg != null && !msg.trim().isEmpty()) ? msg.trim() : "上传失败";
                        dismissLoadingDialogWait(3000, hint);
                    });
                }
            });
        }

    }

    /**
     * Fetches the recorded total for the selected item on the selected date into finishWeight and
     * the finished-weight text. wuliao must be non-null, because it is dereferenced for the ids.
     */
    private void refreshCookmenuWuliaoCount() {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> headers = RequestManager.buildToken();
        WuliaoSaveReq req = new WuliaoSaveReq();
        req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        req.setMember_no(appConfiguration.getMember());
        req.setEquipmentNo(appConfiguration.getEquipmentNo());
        req.setMemberType(appConfiguration.getMemberType().intValue());
        req.setWuliao_id(wuliao.getWuliao_id());
        req.setCookmenu_id(wuliao.getCookmenu_id());
        req.setDate(DateUtils.getDate(calendar.getTime()));
        RequestManager.doRequest_(heartbeatRequest.cookmenuWuliaoCount(headers.get("token"), headers.get("time"), req), new RequestCallback<CookmenuCountResp>() {
            @Override
            public void callback(CookmenuCountResp data, String msg) {
                Log.i("ssssssssssss", data.getCount());
                runUiThread(() -> {
                    WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
                    BigDecimal count = new BigDecimal(data.getCount());
                    BigDecimal bigDecimal = new BigDecimal(weightUnits.getWeight());
                    // The count arrives as a decimal string and is parsed as a double, then
                    // truncated, so 850.0 and 850.7 both give finishWeight 850. The displayed text
                    // keeps the decimals.
                    finishWeight = Double.valueOf(data.getCount()).intValue();
                    if (weightUnits == WeightUnits.G) {
                        tv_weight_finish.setText(data.getCount() + "");
                    } else {
                        BigDecimal weightBg = count.divide(bigDecimal, 2, RoundingMode.HALF_UP);
                        tv_weight_finish.setText(weightBg + "");
                    }
                    tv_finish_weight_units.setText(weightUnits.getName());
                });
            }

            @Override
            public void error(int code, String msg) {

                runUiThread(() -> {
                    tv_weight_finish.setText("No data");
                });

                // -1 marks the total as unknown, and onTimeout hides the overweight indicator
                // while it holds.
                finishWeight = -1;
            }
        });
    }

    @Override
    public void initEvent() {
    }

    /**
     * Watchdog started by each save. It sleeps in 500 ms steps while startTime is nonzero. Since
     * times is reset to 0, the check passes for times 0 through 16, so it waits up to 17 steps,
     * about 8.5 s, and then shows a failure if startTime is still set.
     */
    public class WaitThread extends Thread {
        @Override
        public void run() {
            waitThreadisRun = true;
            try {
                // wait until the upload finishes, at most 16 rounds of 500 ms
                while (startTime != 0L && times <= 16) {
                    times++;
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, and finally still runs, so the failure
                // message is shown when the upload has not cleared startTime.
                throw new RuntimeException(e);
            } finally {
                if (startTime != 0) {
                    dismissLoadingDialogWait(2000, "操作失败");
                }
                waitThreadisRun = false;
            }
        }
    }
}
