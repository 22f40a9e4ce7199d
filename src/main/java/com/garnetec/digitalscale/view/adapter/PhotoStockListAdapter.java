/*
 * Shows the photo workflow's stock items as a selectable RecyclerView list. setItems replaces the
 * whole list and clears the selection, while addItems appends a batch and notifies only the new
 * range. The selection is a single index, selectedPosition, set to -1 when nothing is selected. A
 * row click goes through setSelectedPosition, which redraws the old and new rows, and then reaches
 * the OnStockClickListener. Binding builds a subtitle line, loads the thumbnail with Glide and
 * marks the selected row, and getSelectedItem reads the selection back or returns null.
 */
package com.garnetec.digitalscale.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.http.PhotoWorkflowStockItem;
import com.garnetec.digitalscale.view.dialog.ImagePopupwindow;

import java.util.ArrayList;
import java.util.List;

public class PhotoStockListAdapter extends RecyclerView.Adapter<PhotoStockListAdapter.Holder> {

    public interface OnStockClickListener {
        void onStockClick(PhotoWorkflowStockItem item, int position);
    }

    private final Context context;
    private final List<PhotoWorkflowStockItem> items = new ArrayList<>();
    private OnStockClickListener listener;
    /**
     * -1 means no row is selected; setItems resets it because an index into the old list would
     * point at an unrelated item in the new one.
     */
    private int selectedPosition = -1;

    public PhotoStockListAdapter(Context context) {
        this.context = context;
    }

    public void setOnStockClickListener(OnStockClickListener l) {
        this.listener = l;
    }

    public void setItems(List<PhotoWorkflowStockItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void addItems(List<PhotoWorkflowStockItem> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        // Only the appended range is announced, so existing rows and their highlight are not
        // rebound; e.g. 20 items plus 10 more notifies start 20, count 10.
        notifyItemRangeInserted(start, data.size());
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The range checks skip notifying -1 or an index past the end, for example a stale
        // selection after the list shrank.
        if (old >= 0 && old < items.size()) {
            notifyItemChanged(old);
        }
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            notifyItemChanged(selectedPosition);
        }
    }

    public PhotoWorkflowStockItem getSelectedItem() {
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return null;
        }
        return items.get(selectedPosition);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_photo_stock_row, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PhotoWorkflowStockItem item = items.get(position);
        holder.tvName.setText(item.getMaterial_name() != null ? item.getMaterial_name() : "");

        // Spec, brand and the inbound-date part are joined with " · " only between pieces that are
        // present; with spec "A", no brand and a date, the text is "A · " followed by the inbound
        // label and the date.
        StringBuilder sub = new StringBuilder();
        if (!TextUtils.isEmpty(item.getSpec())) {
            sub.append(item.getSpec());
        }
        if (!TextUtils.isEmpty(item.getBrand())) {
            if (sub.length() > 0) {
                sub.append(" · ");
            }
            sub.append(item.getBrand());
        }
        if (!TextUtils.isEmpty(item.getLast_inbound_date())) {
            if (sub.length() > 0) {
                sub.append(" · ");
            }
            sub.append("入库 ").append(item.getLast_inbound_date());
        }
        // A single space is set instead of an empty string, so the subtitle text is never empty.
        holder.tvSub.setText(sub.length() > 0 ? sub.toString() : " ");

        holder.tvAvail.setText(item.getAvailabilityLabel());

        String imgUrl = ImagePopupwindow.normalizeImageUrl(item.getLitpic());
        // Placeholder and error use the same default photo, so a row whose URL is missing or fails
        // to load still shows an image.
        Glide.with(context)
                .load(imgUrl)
                .placeholder(R.mipmap.photo)
                .error(R.mipmap.photo)
                .into(holder.ivThumb);

        // Both branches set the background and typeface, so a recycled holder never keeps the
        // highlight of a row bound earlier.
        boolean sel = position == selectedPosition;
        holder.root.setBackgroundColor(context.getResources().getColor(
                sel ? R.color.photo_stock_item_selected : android.R.color.white));
        holder.tvName.setTypeface(null, sel ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);

        // The click captures this bind's position and item. setSelectedPosition runs before the
        // listener, so getSelectedItem called inside the callback already returns the clicked
        // item.
        holder.itemView.setOnClickListener(v -> {
            setSelectedPosition(position);
            if (listener != null) {
                listener.onStockClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View root;
        final ImageView ivThumb;
        final TextView tvName;
        final TextView tvSub;
        final TextView tvAvail;

        Holder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_photo_stock_item_root);
            ivThumb = itemView.findViewById(R.id.iv_photo_stock_thumb);
            tvName = itemView.findViewById(R.id.tv_photo_stock_name);
            tvSub = itemView.findViewById(R.id.tv_photo_stock_sub);
            tvAvail = itemView.findViewById(R.id.tv_photo_stock_avail);
        }
    }
}
