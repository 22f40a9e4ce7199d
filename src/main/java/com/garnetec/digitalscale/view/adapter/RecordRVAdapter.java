/*
 * Binds inbound and outbound store-log records for RecordFragment's list: three thumbnails, name,
 * spec, type, operator, quantity, price, expiry, time and per-record action buttons. The caller
 * supplies the data list and the expected total. When the last row is bound and fewer records than
 * the total are loaded, the adapter asks LoadMoreListen for the next page, assuming pages of 20.
 * Thumbnail clicks open an ImagePopupwindow, and button clicks go to OnRecordActionListener when
 * one is set. With null or empty data one row is still counted, and binding leaves it untouched.
 */
package com.garnetec.digitalscale.view.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.http.resp.StoreLogResp;
import com.garnetec.digitalscale.view.dialog.ImagePopupwindow;
import com.garnetec.digitalscale.view.fragment.RecordFragment;

import java.util.List;

public class RecordRVAdapter extends RecyclerView.Adapter {

    /**
     * The fragment supplies the inflater's context and the activity for popups, and it is passed
     * to Glide.with, which ties image requests to the fragment's lifecycle.
     */
    private RecordFragment context;
    private List<StoreLogResp.StoreLogDes> data;
    /**
     * Compared with data.size() to decide whether more pages remain to be requested.
     */
    private int total;
    private RecordFragment.LoadMoreListen listen;
    private OnRecordActionListener actionListener;

    /**
     * 总开关：出入库记录「修改」按钮。
     */
    private static final boolean SHOW_MODIFY_BUTTON = false;

    private static final String TAG_PICS = "RecordLogPics";

    public interface OnRecordActionListener {
        void onModifyClick(StoreLogResp.StoreLogDes des);
        void onCancelClick(StoreLogResp.StoreLogDes des);
        void onSupplementClick(StoreLogResp.StoreLogDes des);
    }

    public RecordRVAdapter(RecordFragment context, List<StoreLogResp.StoreLogDes> data,
                           int total, RecordFragment.LoadMoreListen listen) {
        // Without an action listener the buttons are still shown, but their clicks do nothing
        // because each handler checks for null.
        this(context, data, total, listen, null);
    }

    public RecordRVAdapter(RecordFragment context, List<StoreLogResp.StoreLogDes> data,
                           int total, RecordFragment.LoadMoreListen listen,
                           OnRecordActionListener actionListener) {
        this.context = context;
        this.data = data;
        this.total = total;
        this.listen = listen;
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the item's root view are not applied;
        // RecyclerView gives the view its own layout params instead.
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.rv_record_item, null);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Covers the single row that getItemCount reports for null or empty data, as well as null
        // entries, and leaves those rows unbound.
        if (data == null || position < 0 || position >= data.size()) {
            return;
        }
        StoreLogResp.StoreLogDes des = data.get(position);
        if (des == null) {
            return;
        }
        RecordViewHolder holder = (RecordViewHolder) viewHolder;

        // Center-crop runs before the 5-pixel rounded corners, and the one options object is
        // shared by all three thumbnails of the row.
        RequestOptions thumbOptions = RequestOptions.bitmapTransform(new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(5)));

        // Kept in a final local so the popup opens the same normalized URL the thumbnail loaded;
        // the person and combined pictures are passed to the popup as they arrive.
        final String materialPicUrl = pickMaterialThumbUrl(des);
        loadRecordThumb(holder.iv_1, materialPicUrl, "物料图", position, thumbOptions);
        loadRecordThumb(holder.iv_2, des.getPerson_pic(), "操作人", position, thumbOptions);
        loadRecordThumb(holder.iv_3, des.getCombined_pic(), "合成图", position, thumbOptions);

        holder.tv_name.setText(des.getName() != null ? des.getName() : "");
        holder.tv_spec.setText(TextUtils.isEmpty(des.getSpec()) ? "-" : des.getSpec());

        // Only type 2 is shown as outbound in orange; any other value is labelled inbound in
        // green.
        boolean isOut = des.getRecordType() == 2;
        holder.tv_type.setText(isOut ? "出库" : "入库");
        holder.tv_type.setTextColor(Color.parseColor(isOut ? "#FF9800" : "#4CAF50"));

        if (des.getMember_info() != null) {
            holder.tv_person.setText(des.getMember_info().getRealname() != null ? des.getMember_info().getRealname() : "");
        } else {
            holder.tv_person.setText("");
        }

        holder.tv_weight.setText(buildQtyText(des));
        holder.tv_price.setText(buildPriceText(des.getUnit_price()));
        holder.tv_expire_date.setText((des.getExpire_date() != null && !des.getExpire_date().isEmpty()) ? des.getExpire_date() : "-");
        holder.tv_time.setText(des.getTime() != null ? des.getTime() : "");

        // The next page is derived from the loaded count; e.g. 40 loaded of a total of 55, binding
        // position 39 requests page 40/20+1 = 3. Rebinding the last row repeats the request until
        // the list grows.
        if (total != data.size() && position == data.size() - 1) {
            listen.loadPage(data.size() / 20 + 1);
        }

        holder.iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePopupwindow(context.getActivity(), materialPicUrl).showAtLocation(v);
            }
        });

        holder.iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePopupwindow(context.getActivity(), des.getPerson_pic()).showAtLocation(v);
            }
        });

        holder.iv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePopupwindow(context.getActivity(), des.getCombined_pic()).showAtLocation(v);
            }
        });

        bindActionButtons(holder, des);
    }

    /**
     * 数量列：weight>0 时显示重量，否则 number>0 时显示数量，都没有时按记录类型兜底；
     * 无有效单位名时默认「斤」/「件」。
     */
    private static String buildQtyText(StoreLogResp.StoreLogDes des) {
        String unit = des.getUnit_name();
        boolean hasUnitName = !TextUtils.isEmpty(unit) && !"无单位".equals(unit);

        // Quantities are parsed only to test for a positive value; the shown text comes from
        // formatQty on the raw string. For example, weight "3.0" with no unit name gives "3"
        // followed by the default weight unit.
        double weightVal = parseQty(des.getWeight());
        double numberVal = parseQty(des.getNumber());
        if (weightVal > 0d) {
            return formatQty(des.getWeight()) + (hasUnitName ? unit : "斤");
        }
        if (numberVal > 0d) {
            return formatQty(des.getNumber()) + (hasUnitName ? unit : "件");
        }

        // When neither value is positive, or neither parses, isWeightRecord chooses which raw
        // field to print; e.g. weight "0" on a weight record prints "0" plus the unit.
        if (des.isWeightRecord()) {
            return formatQty(des.getWeight()) + (hasUnitName ? unit : "斤");
        }
        return formatQty(des.getNumber()) + (hasUnitName ? unit : "件");
    }

    private static String buildPriceText(String priceRaw) {
        String p = formatQty(priceRaw);
        // A zero price such as "0.00" formats to "0", and it is shown as "-", the same as a
        // missing price.
        if (TextUtils.isEmpty(p) || "0".equals(p)) {
            return "-";
        }
        return p;
    }

    /**
     * Empty or non-numeric text counts as 0, so it never wins the positive checks in buildQtyText.
     */
    private static double parseQty(String v) {
        if (TextUtils.isEmpty(v)) {
            return 0d;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private static String formatQty(String v) {
        if (TextUtils.isEmpty(v)) {
            return "";
        }
        try {
            double d = Double.parseDouble(v);
            // Whole numbers lose their decimals: "12.0" becomes "12", while "12.5" and non-numeric
            // text come back unchanged. A value beyond the long range saturates on the cast, fails
            // the equality test and is also returned unchanged.
            long l = (long) d;
            if (d == l) {
                return String.valueOf(l);
            }
        } catch (NumberFormatException ignored) {
        }
        return v;
    }

    private static String pickMaterialThumbUrl(StoreLogResp.StoreLogDes des) {
        if (des == null) {
            return null;
        }
        // wuliao_pic takes precedence; litpic is used only when it is empty.
        if (!TextUtils.isEmpty(des.getWuliao_pic())) {
            return ImagePopupwindow.normalizeImageUrl(des.getWuliao_pic());
        }
        return ImagePopupwindow.normalizeImageUrl(des.getLitpic());
    }

    private void loadRecordThumb(ImageView iv, String url, String role, int position, RequestOptions thumbOptions) {
        // An empty URL skips Glide and sets the default photo directly, so a recycled view does
        // not keep the previous record's image.
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(R.mipmap.photo);
            return;
        }
        RequestBuilder<android.graphics.drawable.Drawable> req = Glide.with(context)
                .load(url)
                .override(70, 70)
                .placeholder(R.mipmap.photo)
                .error(R.mipmap.photo)
                .apply(thumbOptions);
        // The logging listener is attached only for the first 8 positions, and success is logged
        // only for the first 3. Both callbacks return false, so Glide still sets the loaded image
        // or the error drawable itself.
        if (position < 8) {
            req = req.listener(new RequestListener<android.graphics.drawable.Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                            Target<android.graphics.drawable.Drawable> target, boolean isFirstResource) {
                    Log.e(TAG_PICS, "Glide失败 role=" + role + " pos=" + position + " model=" + model
                            + (e != null ? (" msg=" + e.getMessage()) : ""));
                    return false;
                }

                @Override
                public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model,
                                               Target<android.graphics.drawable.Drawable> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    if (position < 3) {
                        Log.i(TAG_PICS, "Glide成功 role=" + role + " pos=" + position + " source=" + dataSource + " model=" + model);
                    }
                    return false;
                }
            });
        }
        req.into(iv);
    }

    private void bindActionButtons(RecordViewHolder holder, StoreLogResp.StoreLogDes des) {
        // Only type 1 counts as inbound here; every other type gets the outbound button labels and
        // cancel rule. For example, an outbound record with logId 0 and an outbound order id of 5
        // still shows the cancel button.
        boolean isRuKu = des.getRecordType() == 1;

        // 修改：受总开关控制
        if (SHOW_MODIFY_BUTTON) {
            holder.tvBtnModify.setVisibility(View.VISIBLE);
            holder.tvBtnModify.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onModifyClick(des);
                }
            });
        } else {
            holder.tvBtnModify.setVisibility(View.GONE);
            // Each hidden button also loses its click listener, so a recycled row cannot fire an
            // action for the record it showed before.
            holder.tvBtnModify.setOnClickListener(null);
        }

        // 撤销：入库需 logId>0，出库需 logId>0 或出库单号>0
        boolean showCancel = isRuKu ? des.getLogId() > 0 : (des.getLogId() > 0 || des.getChukuIdAsInt() > 0);
        if (showCancel) {
            holder.tvBtnUndo.setText(isRuKu ? "撤销入库" : "撤销出库");
            holder.tvBtnUndo.setVisibility(View.VISIBLE);
            holder.tvBtnUndo.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onCancelClick(des);
                }
            });
        } else {
            holder.tvBtnUndo.setVisibility(View.GONE);
            holder.tvBtnUndo.setOnClickListener(null);
        }

        // 补充入库/补充出库：关联物料（wuliao_id>0）时显示
        boolean hasWuliao = des.getWuliao_id() > 0;
        if (hasWuliao) {
            holder.tvBtnSupplement.setText(isRuKu ? "补充入库" : "补充出库");
            holder.tvBtnSupplement.setVisibility(View.VISIBLE);
            holder.tvBtnSupplement.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onSupplementClick(des);
                }
            });
        } else {
            holder.tvBtnSupplement.setVisibility(View.GONE);
            holder.tvBtnSupplement.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for null or empty data, so one row is laid out even with no records;
        // onBindViewHolder returns early for it.
        return data == null || data.isEmpty() ? 1: data.size();
    }

    /**
     * Caches the item's views once per holder, so binding does not repeat the findViewById
     * lookups.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_spec;
        private TextView tv_type;
        private TextView tv_person;
        private TextView tv_time;
        private TextView tv_weight;
        private TextView tv_price;
        private TextView tv_expire_date;
        private ImageView iv_1;
        private ImageView iv_2;
        private ImageView iv_3;
        private TextView tvBtnModify;
        private TextView tvBtnUndo;
        private TextView tvBtnSupplement;

        public RecordViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.tv_name);
            tv_spec = v.findViewById(R.id.tv_spec);
            tv_type = v.findViewById(R.id.tv_type);
            tv_person = v.findViewById(R.id.tv_person);
            tv_time = v.findViewById(R.id.tv_time);
            tv_weight = v.findViewById(R.id.tv_weight);
            tv_price = v.findViewById(R.id.tv_price);
            tv_expire_date = v.findViewById(R.id.tv_expire_date);
            iv_1 = v.findViewById(R.id.iv_1);
            iv_2 = v.findViewById(R.id.iv_2);
            iv_3 = v.findViewById(R.id.iv_3);
            tvBtnModify = v.findViewById(R.id.tv_btn_modify);
            tvBtnUndo = v.findViewById(R.id.tv_btn_undo);
            tvBtnSupplement = v.findViewById(R.id.tv_btn_supplement);
        }
    }
}
