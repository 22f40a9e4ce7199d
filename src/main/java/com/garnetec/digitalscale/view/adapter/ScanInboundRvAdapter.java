/*
 * Shows scanned inbound or outbound records and lets the operator edit them in place; the
 * isInbound flag decides which fields are shown and which server call each edit uses. Tapping the
 * count opens a one-field form. A positive value goes to updateNumber for inbound rows, keeping
 * any expiry date already set, or to updateOutboundNumber for outbound rows. Inbound rows also let
 * the operator pick a unit from the configured unit list and an expiry date from a calendar. Each
 * edit builds a request from the app configuration and a fresh token and sends it through
 * RequestManager; only on success is the new value written into the record and RecordDB before the
 * rows refresh. Unit edits and outbound count edits replace the list with a fresh database query,
 * so afterwards the adapter no longer holds the list the caller passed in.
 */
package com.garnetec.digitalscale.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.db.RecordDB;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.ScanBarcodeInboundResp;
import com.garnetec.digitalscale.http.UpdateInboundExpireDateReq;
import com.garnetec.digitalscale.http.UpdateInboundNumberReq;
import com.garnetec.digitalscale.http.UpdateMaterialUnitReq;
import com.garnetec.digitalscale.http.UpdateOutboundNumberReq;
import com.garnetec.digitalscale.view.dialog.ImagePopupwindow;
import com.garnetec.digitalscale.view.dialog.PublicFormDialog;
import com.garnetec.digitalscale.view.dialog.SimpleListPopupwindow;
import com.garnetec.digitalscale.view.fragment.CalendarDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanInboundRvAdapter extends RecyclerView.Adapter {
    private Activity context;
    private List<ScanBarcodeInboundResp> list;
    /**
     * Fixed at construction; selects the status label, which fields are visible and clickable, and
     * which update endpoint a count edit calls.
     */
    private boolean isInbound;

    public ScanInboundRvAdapter(Activity context, List<ScanBarcodeInboundResp> list, boolean isInbound) {
        this.context = context;
        this.list = list;
        this.isInbound = isInbound;
        // A null list is replaced with an empty one, so getItemCount and onBindViewHolder can use
        // it without null checks.
        if(list == null){
            this.list = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout attributes from the XML are not
        // turned into RecyclerView layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.rv_scan_inbound,null);
        return new ScanInboundHolder(view);
    }

    /**
     * Every bind creates fresh click listeners that capture this row's record and holder, so each
     * edit targets the record shown when the row was last bound.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ScanInboundHolder scanHolder = (ScanInboundHolder) holder;
        ScanBarcodeInboundResp scanBarcodeInbound = list.get(position);
        scanHolder.tv_name.setText(safeText(scanBarcodeInbound.getMaterial_name()));
        scanHolder.tv_brand.setText(safeText(scanBarcodeInbound.getBrand()));
        scanHolder.tv_spec.setText(safeText(scanBarcodeInbound.getSpec()));
        String expireDate = scanBarcodeInbound.getExpire_date();
        // An empty or missing expiry shows a prompt on inbound rows, which are tappable, and shows
        // nothing on outbound rows.
        scanHolder.tv_expire_date.setText((expireDate != null && !expireDate.isEmpty()) ? expireDate : (isInbound ? "点击选择" : ""));
        scanHolder.tv_time.setText(safeText(scanBarcodeInbound.getTime()));
        // unit_id is an index into the configured unit list. For example, id 2 with three units
        // shows the third entry, while a negative or out-of-range id shows blank text.
        ArrayList<String> units = MyApplication.getInstance().getAppConfiguration().getUnit();
        int unitId = scanBarcodeInbound.getUnit_id();
        if (units != null && unitId >= 0 && unitId < units.size()) {
            scanHolder.tv_unit.setText(units.get(unitId));
        } else {
            scanHolder.tv_unit.setText("");
        }
        // Inbound rows show the unit, the price and a tappable expiry field with a background.
        // Outbound rows hide the unit and price and make the expiry field unclickable with no
        // background.
        if (isInbound) {
            scanHolder.tv_status.setText("已入库");
            scanHolder.rl_number.setVisibility(View.VISIBLE);
            scanHolder.rl_unit.setVisibility(View.VISIBLE);
            scanHolder.tv_price.setVisibility(View.VISIBLE);
            // The price is normalized for display; see formatDisplayPrice.
            scanHolder.tv_price.setText(formatDisplayPrice(scanBarcodeInbound.getPrice()));
            scanHolder.rl_expire_date.setClickable(true);
            scanHolder.tv_expire_date.setBackgroundResource(R.drawable.drawable_user);
            scanHolder.rl_expire_date.setOnClickListener(v -> showExpireDatePicker(scanBarcodeInbound, scanHolder));
        } else {
            scanHolder.tv_status.setText("已出库");
            scanHolder.rl_number.setVisibility(View.VISIBLE);
            scanHolder.rl_unit.setVisibility(View.GONE);
            scanHolder.tv_price.setVisibility(View.GONE);
            scanHolder.rl_expire_date.setClickable(false);
            scanHolder.tv_expire_date.setBackground(null);
        }

        // The thumbnail uses the normalized URL and is center-cropped to 65x65, with the same
        // placeholder shown while loading and on failure. The enlarged popup receives the raw
        // litpic value.
        String imageUrl = ImagePopupwindow.normalizeImageUrl(scanBarcodeInbound.getLitpic());
        Glide.with(context).load(imageUrl)
                .override(65, 65)
                .centerCrop()
                .placeholder(R.mipmap.photo)
                .error(R.mipmap.photo)
                .into(scanHolder.iv);

        scanHolder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePopupwindow imagePopupwindow = new ImagePopupwindow(context, scanBarcodeInbound.getLitpic());
                imagePopupwindow.showAtLocation(view);
            }
        });

        // Concatenating with an empty string forces the CharSequence overload of setText, whatever
        // type the count has.
        scanHolder.tv_number.setText(scanBarcodeInbound.getNumber() + "");

        scanHolder.tv_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index picked in the popup becomes the new unit_id, matching the index-based
                // lookup used when binding.
                SimpleListPopupwindow simpleListPopupwindow = new SimpleListPopupwindow(context, MyApplication.getInstance().getAppConfiguration().getUnit(), 2);
                simpleListPopupwindow.setItemClick(index -> {
                    updateUnit(scanBarcodeInbound, index);
                    simpleListPopupwindow.dismiss();
                });
                simpleListPopupwindow.showAsCenter(scanHolder.tv_unit);
            }
        });

        scanHolder.tv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A one-field form; the value "number" is the key under which the entered text is
                // read back in the save listener.
                Map<String, String> operationList = new HashMap<>() ;
                operationList.put("修改数量", "number");
                PublicFormDialog dialog = new PublicFormDialog(operationList, context);
                dialog.setSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog hands its entered values to the save listener as a map stored
                        // under the dialog_form_data tag of the clicked view.
                        Map<String, String> formData = (Map<String, String>) view.getTag(R.id.dialog_form_data);
                        String number = formData.get("number");
                        if (!TextUtils.isEmpty(number)) {
                            // Zero, negative or unreadable counts keep the dialog open with a toast;
                            // it is dismissed only once a positive count is accepted.
                            int num;
                            try {
                                // "12" gives 12; "abc", or a value past int range such as
                                // "99999999999", throws and becomes 0, which the check below
                                // rejects.
                                num = Integer.parseInt(number);
                            } catch (NumberFormatException e) {
                                num = 0;
                            }
                            if (num <= 0) {
                                MyApplication.getInstance().toast("数量错误!");
                            } else {
                                dialog.dismiss();
                                if (isInbound) {
                                    String expireDate = scanBarcodeInbound.getExpire_date();
                                    // Sends the record's current expiry date when it is non-empty,
                                    // and null otherwise so the request leaves that field unset.
                                    updateNumber(scanBarcodeInbound, num, (expireDate != null && !expireDate.isEmpty()) ? expireDate : null);
                                } else {
                                    updateOutboundNumber(scanBarcodeInbound, num);
                                }
                            }
                        } else {
                            MyApplication.getInstance().toast("数量错误!");
                        }
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCancelText("取消");
            }
        });
    }

    private static String safeText(String s) {
        return s == null ? "" : s;
    }

    /**
     * Drops trailing zeros without scientific notation: "12.500" becomes "12.5" and "100.00"
     * becomes "100". A blank or missing price gives an empty string, and unparseable text such as
     * "abc" is returned trimmed.
     */
    private static String formatDisplayPrice(String price) {
        if (price == null || price.trim().isEmpty()) {
            return "";
        }
        try {
            return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return price.trim();
        }
    }

    /**
     * The configured company id must be a decimal integer string; it is parsed before the request
     * is built, and a non-numeric value throws before anything is sent.
     */
    private void updateUnit(ScanBarcodeInboundResp scanBarcodeInbound, int unit_id){
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest instance = RequestManager.getRequestInstance(HeartbeatRequest.class);

        Map<String, String> token = RequestManager.buildToken();
        UpdateMaterialUnitReq updateMaterialNumber = new UpdateMaterialUnitReq();
        updateMaterialNumber.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        updateMaterialNumber.setMaterial_id(scanBarcodeInbound.getMaterial_id());
        updateMaterialNumber.setMember_no(appConfiguration.getMember());
        updateMaterialNumber.setEquipmentNo(appConfiguration.getEquipmentNo());
        updateMaterialNumber.setUnit_id(unit_id);

        RequestManager.doRequest_(instance.updateMaterialUnit(token.get("token"), token.get("time"), updateMaterialNumber), new RequestCallback<Object>() {
            @Override
            public void callback(Object response, String str) {
                // On success the record is updated in memory and in RecordDB by material id. The
                // list is then reloaded from all stored inbound records on the UI thread.
                scanBarcodeInbound.setUnit_id(unit_id);
                MyApplication.getInstance().toast("操作成功");
                RecordDB.getInstance().updateUnitInbound(scanBarcodeInbound.getMaterial_id(), unit_id);
                MyApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the list reference, so rows now come from the database rather
                        // than from the caller's list.
                        list = RecordDB.getInstance().queryAllInbound();
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void error(int code, String info) {
                // On failure nothing is changed locally; the row keeps its old unit.
                MyApplication.getInstance().toast("操作失败");
            }
        });
    }

    private void showExpireDatePicker(ScanBarcodeInboundResp scanBarcodeInbound, ScanInboundHolder scanHolder) {
        Calendar calendar = Calendar.getInstance();
        CalendarDialog calendarDialog = new CalendarDialog(context, calendar);
        calendarDialog.setOnDateSetListener((year, month, dayOfMonth) -> {
            // The listener's month is zero-based like Calendar, hence the +1. The format pads the
            // year to four digits and the month and day to two.
            String expireDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
            updateExpireDate(scanBarcodeInbound, expireDate, scanHolder);
        });
        calendarDialog.show();
    }

    private void updateExpireDate(ScanBarcodeInboundResp scanBarcodeInbound, String expireDate, ScanInboundHolder scanHolder) {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest instance = RequestManager.getRequestInstance(HeartbeatRequest.class);

        Map<String, String> token = RequestManager.buildToken();
        UpdateInboundExpireDateReq request = new UpdateInboundExpireDateReq();
        request.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        // The inbound log row to change is identified by the record's rukuId.
        request.setInbound_log_id(scanBarcodeInbound.getRukuId());
        request.setExpire_date(expireDate);
        request.setEquipmentNo(appConfiguration.getEquipmentNo());
        request.setMember_no(appConfiguration.getMember());
        request.setHouse_id(appConfiguration.getHouseid());

        RequestManager.doRequest_(instance.updateMaterialExpireDate(token.get("token"), token.get("time"), request), new RequestCallback<Object>() {
            @Override
            public void callback(Object response, String str) {
                // After success the record and its database row are updated first. The bound
                // holder's text is then set directly and the whole list refreshed on the UI
                // thread.
                scanBarcodeInbound.setExpire_date(expireDate);
                RecordDB.getInstance().updateExpireDateInbound(scanBarcodeInbound.getRukuId(), expireDate);
                MyApplication.getInstance().runOnUiThread(() -> {
                    MyApplication.getInstance().toast("操作成功");
                    if (scanHolder != null) {
                        scanHolder.tv_expire_date.setText(expireDate);
                    }
                    notifyDataSetChanged();
                });
            }

            @Override
            public void error(int code, String info) {
                MyApplication.getInstance().runOnUiThread(() -> MyApplication.getInstance().toast("操作失败: " + info));
            }
        });
    }

    private void updateNumber(ScanBarcodeInboundResp scanBarcodeInbound, int number) {
        updateNumber(scanBarcodeInbound, number, null);
    }

    private void updateNumber(ScanBarcodeInboundResp scanBarcodeInbound, int number, String expireDate){
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest instance = RequestManager.getRequestInstance(HeartbeatRequest.class);

        Map<String, String> token = RequestManager.buildToken();
        UpdateInboundNumberReq updateInboundNumberReq = new UpdateInboundNumberReq();
        updateInboundNumberReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        updateInboundNumberReq.setMaterial_id(scanBarcodeInbound.getMaterial_id());
        updateInboundNumberReq.setMember_no(appConfiguration.getMember());
        updateInboundNumberReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        updateInboundNumberReq.setNumber(number);
        updateInboundNumberReq.setHouse_id(appConfiguration.getHouseid());
        // The rukuId identifies which inbound log entry the new count applies to; the material id
        // and house id are sent with it.
        updateInboundNumberReq.setRukuId(scanBarcodeInbound.getRukuId());
        if (expireDate != null) {
            updateInboundNumberReq.setExpire_date(expireDate);
        }

        RequestManager.doRequest_(instance.updateInboundNumber(token.get("token"), token.get("time"), updateInboundNumberReq), new RequestCallback<Object>() {
            @Override
            public void callback(Object response, String str) {
                // Unlike the unit and outbound edits, the list is not reloaded: the shared record
                // is changed in place and the refresh redraws it.
                scanBarcodeInbound.setNumber(number);
                RecordDB.getInstance().updateNumberInbound(scanBarcodeInbound);
                MyApplication.getInstance().toast("操作成功");
                MyApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void error(int code, String info) {
                MyApplication.getInstance().toast("操作失败");
            }
        });
    }
    private void updateOutboundNumber(ScanBarcodeInboundResp scanBarcodeInbound, int number){
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        HeartbeatRequest instance = RequestManager.getRequestInstance(HeartbeatRequest.class);

        Map<String, String> token = RequestManager.buildToken();
        UpdateOutboundNumberReq updateInboundNumberReq = new UpdateOutboundNumberReq();
        updateInboundNumberReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        updateInboundNumberReq.setMaterial_id(scanBarcodeInbound.getMaterial_id());
        updateInboundNumberReq.setMember_no(appConfiguration.getMember());
        updateInboundNumberReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        updateInboundNumberReq.setNumber(number);
        updateInboundNumberReq.setHouse_id(appConfiguration.getHouseid());
        // The outbound request names its log row with the record's rukuId, passed through
        // setChukuld.
        updateInboundNumberReq.setChukuld(scanBarcodeInbound.getRukuId());

        RequestManager.doRequest_(instance.updateOutboundNumber(token.get("token"), token.get("time"), updateInboundNumberReq), new RequestCallback<Object>() {
            @Override
            public void callback(Object response, String str) {
                scanBarcodeInbound.setNumber(number);
                RecordDB.getInstance().updateNumberOutbound(scanBarcodeInbound);
                // The toast, the reload of all outbound records and the refresh run together on
                // the UI thread, replacing the list reference as the unit edit does.
                MyApplication.getInstance().runOnUiThread(() -> {
                    MyApplication.getInstance().toast("操作成功");
                    list = RecordDB.getInstance().queryAllOutbound();
                    notifyDataSetChanged();
                });
            }

            @Override
            public void error(int code, String info) {
                MyApplication.getInstance().runOnUiThread(() -> MyApplication.getInstance().toast("操作失败: " + info));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is never null after construction, so this is its size, and 0 when it is empty.
        return list.isEmpty() ? 0 : list.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding only resets their content
     * and listeners.
     */
    private class ScanInboundHolder extends RecyclerView.ViewHolder{
        TextView tv_name, tv_brand, tv_spec,tv_expire_date, tv_time, tv_status, tv_number, tv_unit, tv_price;
        RelativeLayout rl_expire_date, rl_unit, rl_number;
        ImageView iv;
        public ScanInboundHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            iv = itemView.findViewById(R.id.iv);
            tv_spec = itemView.findViewById(R.id.tv_spec);
            rl_expire_date = itemView.findViewById(R.id.rl_expire_date);
            tv_expire_date = itemView.findViewById(R.id.tv_expire_date);

            tv_time = itemView.findViewById(R.id.tv_time);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_unit = itemView.findViewById(R.id.tv_unit);
            tv_price = itemView.findViewById(R.id.tv_price);
            rl_unit = itemView.findViewById(R.id.rl_unit);
            rl_number = itemView.findViewById(R.id.rl_number);
        }
    }
}
