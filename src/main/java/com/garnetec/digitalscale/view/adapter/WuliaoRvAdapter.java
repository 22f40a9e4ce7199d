/*
 * Lists the names of a Cookmenu's wuliao entries as single-select rows. The row at index choose is
 * bold app_bule text on white, and the others are gray and normal. A tap moves choose to that row,
 * redraws all rows so one stays highlighted, then tells the optional listener. A null cookmenu or
 * null wuliao list gives zero rows.
 */
package com.garnetec.digitalscale.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.http.resp.Cookmenu;

public class WuliaoRvAdapter extends RecyclerView.Adapter {

    /**
     * Selected row index. It starts at 0, so the first row is highlighted before any tap.
     */
    private int choose = 0;
    private Context context;
    private Cookmenu cookmenu;
    private OnItemClickListener listener;

    public WuliaoRvAdapter(Context context, Cookmenu cookmenu) {
        this.context = context;
        this.cookmenu = cookmenu;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.rv_cuttingmatching_item,null);
        return new InboundItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        InboundItemViewHolder itemViewHolder = (InboundItemViewHolder) holder;
        TextView tv = itemViewHolder.tv;
        // Both branches set color, background and typeface, because a recycled holder keeps
        // whatever its last bind left.
        if(choose == position){
            tv.setTextColor(context.getResources().getColor(R.color.app_bule));
            tv.setBackground(context.getResources().getDrawable(R.color.white));
            tv.setTypeface(null, Typeface.BOLD);
        }else{
            tv.setTextColor(context.getResources().getColor(R.color.gray));
            tv.setBackground(null);
            tv.setTypeface(null, Typeface.NORMAL);
        }
        
        // 防止 cookmenu 或 wuliao 为 null
        if (cookmenu != null && cookmenu.getWuliao() != null && position < cookmenu.getWuliao().size()) {
            String name = cookmenu.getWuliao().get(position).getName();
            tv.setText(name != null ? name : "");
            android.util.Log.d("WuliaoRvAdapter", "显示物料[" + position + "]: " + name);
        } else {
            tv.setText("");
        }
        
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose = position;
                // The full refresh rebinds both the old and the new selected rows. The listener
                // runs afterwards, when choose already holds the new index.
                notifyDataSetChanged();

                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (cookmenu != null && cookmenu.getWuliao() != null && !cookmenu.getWuliao().isEmpty()) {
            count = cookmenu.getWuliao().size();
        }
        android.util.Log.d("WuliaoRvAdapter", "getItemCount: " + count);
        return count;
    }

    private class InboundItemViewHolder extends RecyclerView.ViewHolder{
        TextView tv;

        public InboundItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }
}
