/*
 * Shows a list of strings as tappable rows and reports the tapped position through an ItemClick
 * callback set by the owner. The constructor measures the longest string once, and that measure
 * picks one row layout shared by all rows. The list is kept by reference, so getItemCount and
 * onBindViewHolder read it as it stands at each call.
 */
package com.garnetec.digitalscale.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;

import java.util.ArrayList;

public class SimpleItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> strings;
    /**
     * Longest non-null string length divided by three, fixed at construction.
     */
    private int maxlengthType = 0;
    private ItemClick itemClick;

    public ItemClick getItemClick() {
        return itemClick;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public SimpleItemAdapter(ArrayList<String> strings, Activity context) {
        this.strings = strings;
        this.context = context;
        for (String s : strings) {
            if (s != null) {
                maxlengthType = Math.max(maxlengthType, s.length());
            }
        }
        // Integer division: a longest string of 7 characters gives 2 and selects rv_simple_item_2.
        // Up to 5 characters gives 0 or 1, and 9 or more reaches the default case. An empty or
        // all-null list stays 0.
        maxlengthType = maxlengthType / 3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate;
        // The choice ignores viewType and depends only on the adapter-wide value.
        switch (maxlengthType) {
            case 0:
            case 1:
                inflate = LayoutInflater.from(context).inflate(R.layout.rv_simple_item, null);
                return new SimpleItemViewHolder(inflate);
            case 2:
                inflate = LayoutInflater.from(context).inflate(R.layout.rv_simple_item_2, null);
                return new SimpleItemViewHolder(inflate);
            case 3:
            default:
                inflate = LayoutInflater.from(context).inflate(R.layout.rv_simple_item_3, null);
                return new SimpleItemViewHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SimpleItemViewHolder itemViewHolder = (SimpleItemViewHolder) holder;
        TextView tv = itemViewHolder.tv;

        // null 显示为空字符串
        String item = strings.get(position);
        tv.setText(item != null ? item : "");

        // The listener sits on the text view, not the row, and reports the position captured at
        // bind time.
        tv.setOnClickListener(view -> {
            itemClick.click(position);
        });
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    private class SimpleItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public SimpleItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    public interface ItemClick {
        void click(int pos);
    }
}
