/*
 * Lists one day's inbound or outbound records page by page and handles each row's cancel,
 * weight-change and supplement actions for RecordRVAdapter. refreshListData increases generation,
 * resets requestedPage, clears the shared records list and asks for page 1. The page-1 reply
 * builds a new adapter over that list with the server's total, and later pages are appended when
 * the adapter calls loadPage. Every action that changes a record ends with a refresh from page 1.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.UpdateInboundWeightReq;
import com.garnetec.digitalscale.http.UpdateOutboundWeightReq;
import com.garnetec.digitalscale.http.req.StoreLogReq;
import com.garnetec.digitalscale.http.resp.RecordEditLogResp;
import com.garnetec.digitalscale.http.resp.StoreLogResp;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.view.adapter.RecordRVAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 出入库记录：所选日期的入库或出库记录，每页 20 条，可撤销、修改重量（含修改记录）和补充出入库。
 */
public class RecordFragment extends MyBaseFragment implements View.OnClickListener, RecordRVAdapter.OnRecordActionListener {

    /** RecordRVAdapter asks for the next page through this when the last loaded row is bound. */
    public interface LoadMoreListen {
        /**
         * Called with the next 1-based page number; loadPage ignores any page already asked for.
         */
        void loadPage(int page);
    }

    /**
     * Argument key under which createInstance stores the user id; nothing in this class reads it
     * back.
     */
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    private static final int PAGE_SIZE = 20;

    /**
     * The id travels in the arguments bundle, which Android keeps when it recreates the fragment.
     */
    public static RecordFragment createInstance(long userId) {
        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENT_USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RecyclerView rv_record;
    private TextView tv_date;
    private TextView tv_record_inbound;
    private TextView tv_record_outbound;
    private RecordRVAdapter adapter;
    /**
     * The adapter reads this same list. Refreshes clear it and replies append to it, always on the
     * UI thread.
     */
    private final List<StoreLogResp.StoreLogDes> records = new ArrayList<>();
    /** True while the outbound records are shown. */
    private boolean outbound = false;
    /** The highest page asked for since the last refresh, so a page is asked for once. */
    private int requestedPage = 0;
    /** Counts refreshes; a reply to an older refresh is dropped. */
    private int generation = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_record);
        argument = getArguments();
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        rv_record = findView(R.id.rv_record);
        rv_record.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        tv_date = findView(R.id.tv_date);
        findView(R.id.ll_date, this);
        tv_record_inbound = findView(R.id.tv_record_inbound, this);
        tv_record_outbound = findView(R.id.tv_record_outbound, this);
    }

    @Override
    public void initData() {
        // Calendar months start at 0, so 1 is added; for example, March shows as 3月.
        tv_date.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日");
        refreshListData();
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date:
                showDateDialog();
                break;
            case R.id.tv_record_inbound:
            case R.id.tv_record_outbound:
                // The tapped tab sets the record type, the two tabs swap background and text
                // colours, and the list reloads from page 1.
                outbound = v.getId() == R.id.tv_record_outbound;
                tv_record_inbound.setBackgroundResource(outbound ? R.drawable.drawable_login_ll : R.color.app_bule);
                tv_record_inbound.setTextColor(getResources().getColor(outbound ? R.color.black : R.color.white));
                tv_record_outbound.setBackgroundResource(outbound ? R.color.app_bule : R.drawable.drawable_login_ll);
                tv_record_outbound.setTextColor(getResources().getColor(outbound ? R.color.white : R.color.black));
                refreshListData();
                break;
        }
    }

    @Override
    protected void onTimeout() {
    }

    /** Starts again from page 1 for the chosen date and record type. */
    @Override
    protected void refreshListData() {
        // A new generation makes the callback drop any reply to a request sent before this
        // refresh.
        generation++;
        // Reset so that page 1 passes the check in loadPage again.
        requestedPage = 0;
        // Emptied before page 1 is requested, so the reply starts the list from nothing.
        records.clear();
        loadPage(1);
    }

    private void loadPage(int page) {
        // Pages at or below the highest one asked for are ignored, so repeated binds of the last
        // row send a single request; after page 2 was asked for, a second call for 2 returns here.
        // requestedPage is not lowered on error, so a failed page is only asked for again after a
        // refresh.
        if (page <= requestedPage) {
            return;
        }
        requestedPage = page;
        // Generation and record type are captured now, so the reply is checked and tagged by the
        // state at request time, not the current state.
        final int gen = generation;
        final boolean isOut = outbound;
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        StoreLogReq req = new StoreLogReq();
        // The configured company id goes as a string, unparsed.
        req.setCompanyId(appConfiguration.getCompanyId());
        req.setEquipmentNo(appConfiguration.getEquipmentNo());
        req.setDate(DateUtils.getDate(calendar.getTime()));
        req.setPage(page);
        req.setPageSize(PAGE_SIZE);
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        RequestManager.doRequest_(isOut ? request.outboundLog(token.get("token"), token.get("time"), req)
                : request.storeLog(token.get("token"), token.get("time"), req), new RequestCallback<StoreLogResp>() {
            @Override
            public void callback(StoreLogResp data, String msg) {
                runUiThread(() -> {
                    // Drops replies from an older refresh and replies with no list, such as a
                    // page-2 reply arriving after the date changed.
                    if (gen != generation || data == null || data.getList() == null) {
                        return;
                    }
                    for (StoreLogResp.StoreLogDes des : data.getList()) {
                        // Rows are tagged 2 for outbound and 1 for inbound; cancel, modify and
                        // supplement all branch on this tag.
                        des.setRecordType(isOut ? 2 : 1);
                    }
                    // Position of the first new row, used for the insert notification.
                    int from = records.size();
                    records.addAll(data.getList());
                    if (page == 1) {
                        // Without a server total, the adapter is given the number of rows already
                        // loaded, for example 20 after one full page.
                        int total = data.getTotal() != null ? data.getTotal().intValue() : records.size();
                        // A new adapter is built per refresh, holding the shared list, the total,
                        // loadPage for further pages and this fragment for row actions.
                        adapter = new RecordRVAdapter(RecordFragment.this, records, total, RecordFragment.this::loadPage, RecordFragment.this);
                        rv_record.setAdapter(adapter);
                    } else {
                        // Later pages only notify the inserted range, because the adapter already
                        // reads the records list.
                        adapter.notifyItemRangeInserted(from, data.getList().size());
                    }
                });
            }

            @Override
            public void error(int code, String msg) {
                runUiThread(() -> MyApplication.getInstance().toast(msg));
            }
        });
    }

    @Override
    public void onCancelClick(StoreLogResp.StoreLogDes des) {
        // Any tag other than 1 is treated as outbound.
        boolean isOut = des.getRecordType() != 1;
        new AlertDialog.Builder(getActivity())
                .setMessage(isOut ? "确定撤销该出库记录？" : "确定撤销该入库记录？")
                .setPositiveButton("确定", (dialog, which) -> cancelRecord(des, isOut))
                .setNegativeButton("取消", null)
                .show();
    }

    private void cancelRecord(StoreLogResp.StoreLogDes des, boolean isOut) {
        showLoadingDialog("正在撤销...");
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        Map<String, String> body = recordBody(des, isOut);
        // Cancel goes to cancelOutbound or cancelInbound with the same map body.
        RequestManager.doRequest_(isOut ? request.cancelOutbound(token.get("token"), token.get("time"), body)
                : request.cancelInbound(token.get("token"), token.get("time"), body), new RequestCallback<Object>() {
            @Override
            public void callback(Object data, String msg) {
                dismissLoadingDialogWait(1000, "撤销成功");
                // The reload is posted to the UI thread because it touches records and the
                // adapter.
                runUiThread(() -> refreshListData());
            }

            @Override
            public void error(int code, String msg) {
                dismissLoadingDialogWait(2000, msg);
            }
        });
    }

    /** Loads the record's edit history, then offers the new weight beside it. */
    @Override
    public void onModifyClick(StoreLogResp.StoreLogDes des) {
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        // The history request uses the same id rule as cancel.
        RequestManager.doRequest_(request.recordEditLog(token.get("token"), token.get("time"), recordBody(des, des.getRecordType() != 1)),
                new RequestCallback<RecordEditLogResp>() {
                    @Override
                    public void callback(RecordEditLogResp data, String msg) {
                        // The dialog opens even when the history is null, and then shows that
                        // there are no edits.
                        runUiThread(() -> showModifyDialog(des, data));
                    }

                    @Override
                    public void error(int code, String msg) {
                        runUiThread(() -> MyApplication.getInstance().toast(msg));
                    }
                });
    }

    private void showModifyDialog(StoreLogResp.StoreLogDes des, RecordEditLogResp history) {
        StringBuilder text = new StringBuilder();
        if (history != null && history.getList() != null) {
            for (RecordEditLogResp.EditItem item : history.getList()) {
                // Each line shows time, operator, old weight → new weight, using the server's
                // text.
                text.append(item.getTime()).append(' ').append(item.getOperator_name()).append(' ')
                        .append(item.getFlow_weight_old()).append(" → ").append(item.getFlow_weight_new()).append('\n');
            }
        }
        EditText etWeight = new EditText(getContext());
        // The keypad allows decimals, but updateWeight still parses the text and rejects bad
        // input.
        etWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etWeight.setHint("新重量（斤）");
        // Prefilled with the record's current weight text.
        etWeight.setText(des.getWeight());
        new AlertDialog.Builder(getActivity())
                .setTitle("修改重量：" + des.getName())
                .setMessage(text.length() == 0 ? "暂无修改记录" : text.toString())
                .setView(etWeight)
                .setPositiveButton("确定", (dialog, which) -> updateWeight(des, etWeight.getText().toString().trim()))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Sends the new weight, typed in jin, in grams. */
    private void updateWeight(StoreLogResp.StoreLogDes des, String jin) {
        double grams;
        try {
            // Jin times 500 gives grams; for example, 2.5 jin becomes 1250.0. Empty or non-numeric
            // text shows a format toast and sends nothing.
            grams = Double.parseDouble(jin) * WeightUnits.JIN.getWeight();
        } catch (NumberFormatException e) {
            MyApplication.getInstance().toast("重量格式不正确");
            return;
        }
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        RequestCallback<Object> callback = new RequestCallback<Object>() {
            @Override
            public void callback(Object data, String msg) {
                dismissLoadingDialogWait(1000, "修改成功");
                runUiThread(() -> refreshListData());
            }

            @Override
            public void error(int code, String msg) {
                dismissLoadingDialogWait(2000, msg);
            }
        };
        // The loading dialog opens only after the input has parsed.
        showLoadingDialog("正在修改...");
        if (des.getRecordType() != 1) {
            UpdateOutboundWeightReq req = new UpdateOutboundWeightReq();
            req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
            req.setEquipmentNo(appConfiguration.getEquipmentNo());
            req.setMember_no(appConfiguration.getMember());
            // Outbound uses the chuku id when it is positive and falls back to the log id, the
            // same rule recordBody uses.
            req.setChukuId(des.getChukuIdAsInt() > 0 ? des.getChukuIdAsInt() : des.getLogId());
            req.setWeight(grams);
            // Every change is sent with the same fixed reason text.
            req.setReason("修改重量");
            RequestManager.doRequest_(request.updateOutboundWeight(token.get("token"), token.get("time"), req), callback);
        } else {
            UpdateInboundWeightReq req = new UpdateInboundWeightReq();
            req.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
            req.setEquipmentNo(appConfiguration.getEquipmentNo());
            req.setMember_no(appConfiguration.getMember());
            // Inbound uses the log id as its ruku id.
            req.setRukuId(des.getLogId());
            req.setWeight(grams);
            req.setReason("修改重量");
            RequestManager.doRequest_(request.updateInboundWeight(token.get("token"), token.get("time"), req), callback);
        }
    }

    /** Opens the weighing tab of the record's kind, to weigh more of the same material. */
    @Override
    public void onSupplementClick(StoreLogResp.StoreLogDes des) {
        // Taps the activity's tab for the record's type: inbound for type 1, outbound for any
        // other.
        getActivity().findViewById(des.getRecordType() == 1 ? R.id.ll_main_inbound : R.id.ll_main_outbound).performClick();
    }

    /** The raw map that cancel and recordEditLog take: the record id, an outbound one by its chuku id. */
    private Map<String, String> recordBody(StoreLogResp.StoreLogDes des, boolean isOut) {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        Map<String, String> body = new HashMap<>();
        // An outbound record with a positive chuku id is sent by that id, and anything else by its
        // log id; an outbound record with chuku id 0 sends its log id.
        body.put("id", String.valueOf(isOut && des.getChukuIdAsInt() > 0 ? des.getChukuIdAsInt() : des.getLogId()));
        // All values go as strings, with the configured company id unparsed.
        body.put("companyId", appConfiguration.getCompanyId());
        body.put("equipmentNo", appConfiguration.getEquipmentNo());
        body.put("member_no", appConfiguration.getMember());
        return body;
    }
}
