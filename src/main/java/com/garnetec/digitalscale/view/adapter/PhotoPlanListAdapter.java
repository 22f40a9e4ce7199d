/*
 * Lists daily plan material items. Each row shows a thumbnail, the name, a line joining recipe and
 * plan date, and the planned quantity with its unit. The adapter keeps its own copy of the rows,
 * filled by setItems, which also clears the selection. Selection is tracked by `selectedPosition`,
 * and setSelectedPosition redraws only the old and new rows. A row click selects that row and then
 * passes the item and its position to OnPlanClickListener. buildPlanQtyText chooses the quantity
 * text: a weight converted by weightIntToJinPlainString for weigh materials, or a count, a
 * gram-to-jin value or the raw weight otherwise.
 */
package com.garnetec.digitalscale.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.http.resp.MaterialItem;
import com.garnetec.digitalscale.view.dialog.ImagePopupwindow;
import com.garnetec.digitalscale.modle.WeightUnits;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日计划列表适配器。
 */
public class PhotoPlanListAdapter extends RecyclerView.Adapter<PhotoPlanListAdapter.Holder> {

    /**
     * Receives the MaterialItem that was bound to the clicked row, together with its position.
     */
    public interface OnPlanClickListener {
        void onPlanClick(MaterialItem item, int position);
    }

    private final Context context;
    /**
     * The adapter owns this list. setItems copies entries into it, so later changes to the
     * caller's list are not reflected until setItems is called again.
     */
    private final List<MaterialItem> items = new ArrayList<>();
    private OnPlanClickListener listener;
    /**
     * -1 means no row is highlighted. setItems resets the selection to -1.
     */
    private int selectedPosition = -1;

    public PhotoPlanListAdapter(Context context) {
        this.context = context;
    }

    public void setOnPlanClickListener(OnPlanClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument leaves the adapter empty. Any new data redraws the whole list.
     */
    public void setItems(List<MaterialItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Only positions inside the current item range are redrawn, so passing -1 or a position
        // out of range just clears the old highlight.
        if (old >= 0 && old < items.size()) {
            notifyItemChanged(old);
        }
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            notifyItemChanged(selectedPosition);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false lets the row take its layout parameters from the
        // RecyclerView without being attached twice.
        View v = LayoutInflater.from(context).inflate(R.layout.item_photo_stock_row, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MaterialItem item = items.get(position);
        holder.tvName.setText(item.getName() != null ? item.getName() : "");
        String sub = item.getCookName();
        // The plan date is added after the recipe name with a separator, or stands alone if there
        // is no recipe. For example, a cook name "A" and a date "D" give "A · 计划 D".
        if (!TextUtils.isEmpty(item.getPlanDate())) {
            sub = TextUtils.isEmpty(sub) ? "计划 " + item.getPlanDate() : sub + " · 计划 " + item.getPlanDate();
        }
        // An empty subtitle is replaced by a single space rather than left blank.
        holder.tvSub.setText(TextUtils.isEmpty(sub) ? " " : sub);
        String unit = item.getUnitName();
        // The quantity comes from buildPlanQtyText, and the unit defaults to 斤 when the item has
        // none.
        holder.tvAvail.setText("计划 " + buildPlanQtyText(item) + " " + (TextUtils.isEmpty(unit) ? "斤" : unit));

        String url = ImagePopupwindow.normalizeImageUrl(item.getLitpic());
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.photo)
                .error(R.mipmap.photo)
                .into(holder.ivThumb);

        // The selected row gets the photo_stock_item_selected background and a bold name. Other
        // rows are white with a normal name.
        boolean sel = position == selectedPosition;
        holder.root.setBackgroundColor(context.getResources().getColor(
                sel ? R.color.photo_stock_item_selected : android.R.color.white));
        holder.tvName.setTypeface(null, sel ? Typeface.BOLD : Typeface.NORMAL);

        // The listener receives the item captured when the row was bound. setSelectedPosition runs
        // first, so the highlight has already moved when the listener is called.
        holder.itemView.setOnClickListener(v -> {
            setSelectedPosition(position);
            if (listener != null) {
                listener.onPlanClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This follows the same rules as the weight text in the inbound list, but returns only the
     * number, because the unit is added by the caller.
     */
    private static String buildPlanQtyText(MaterialItem mi) {
        int w = mi.getWeight();
        if (!mi.isWeighMaterial()) {
            // With no positive weight but a positive planned number, the number is shown. For
            // example, 3.0 gives "3".
            if (w <= 0 && mi.getNumber() > 0) {
                return new BigDecimal(mi.getNumber()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            } else if (isGramUnit(mi.getWeightUnit())) {
                // Grams are divided by WeightUnits.JIN.getWeight() to two places, with half-up
                // rounding.
                return new BigDecimal(w).divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP)
                        .stripTrailingZeros().toPlainString();
            } else {
                // Any other unit prints the raw integer with no scaling.
                return String.valueOf(w);
            }
        }
        // Weigh materials always go through the jin conversion below.
        return weightIntToJinPlainString(w, mi.getWeightUnit());
    }

    /**
     * Grams, and any value outside 1 to 99, are divided by WeightUnits.JIN.getWeight() to two
     * places. Values from 1 to 99 are divided by ten to one place. For example, 45 gives "4.5".
     */
    private static String weightIntToJinPlainString(int weightInt, String weightUnit) {
        if (isGramUnit(weightUnit)) {
            return new BigDecimal(weightInt)
                    .divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString();
        }
        if (weightInt > 0 && weightInt < 100) {
            return new BigDecimal(weightInt)
                    .divide(BigDecimal.TEN, 1, RoundingMode.HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString();
        }
        return new BigDecimal(weightInt)
                .divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * Null or blank input is never grams. The Latin spellings match in any letter case, and "克"
     * must match exactly after trimming.
     */
    private static boolean isGramUnit(String weightUnitRaw) {
        if (weightUnitRaw == null) {
            return false;
        }
        String u = weightUnitRaw.trim();
        if (u.isEmpty()) {
            return false;
        }
        String lower = u.toLowerCase();
        return "g".equals(lower) || "gram".equals(lower) || "grams".equals(lower) || "克".equals(u);
    }

    /**
     * Holds the five views of one row, looked up once when the row is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final View root;
        final ImageView ivThumb;
        final TextView tvName;
        final TextView tvSub;
        final TextView tvAvail;

        Holder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_photo_stock_item_root);
            ivThumb = itemView.findViewById(R.id.iv_photo_stock_thumb);
            tvName = itemView.findViewById(R.id.tv_photo_stock_name);
            tvSub = itemView.findViewById(R.id.tv_photo_stock_sub);
            tvAvail = itemView.findViewById(R.id.tv_photo_stock_avail);
        }
    }
}
