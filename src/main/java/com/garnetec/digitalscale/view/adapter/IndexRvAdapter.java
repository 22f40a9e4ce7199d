/*
 * Shows a row of single characters used as an index, with at most one of them selected at a time.
 * `choose` holds the selected position, or -1 when none is selected. A click on an unselected
 * entry selects it, and a second click on the same entry clears it. In both cases every row is
 * refreshed and OnItemChooseClickListen gets the position and whether it is now chosen.
 */
package com.garnetec.digitalscale.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;

import java.util.ArrayList;
import java.util.List;

public class IndexRvAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Character> list;
    private OnItemChooseClickListen click;
    /**
     * -1 means nothing is selected. Any other value is the position of the highlighted character.
     */
    private int choose = -1;

    public IndexRvAdapter(Context context, List<Character> list) {
        this.context = context;
        this.list = list;
        // A null list is replaced with an empty one, so getItemCount and binding never hit null.
        if (list == null) {
            this.list = new ArrayList<>();
        }
    }

    public void setClickListener(OnItemChooseClickListen click) {
        this.click = click;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_index, null);
        IndexViewHolder vh = new IndexViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IndexViewHolder vh = (IndexViewHolder)holder;
        TextView tv = vh.tv;
        tv.setTextSize(22);
        tv.setText(list.get(position).toString());
        tv.setPadding(4,4,4,4);
        // The selected entry gets the blue colour and the index drawable as background. All others
        // get gray text and no background.
        if(choose == position){
            tv.setTextColor(context.getResources().getColor(R.color.app_bule));
            tv.setBackground(context.getDrawable(R.drawable.index));
        }else{
            tv.setTextColor(context.getResources().getColor(R.color.gray));
            tv.setBackground(null);
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the chosen entry again clears the selection and reports false. This
                // makes each entry a toggle rather than a fixed pick.
                if (choose == position) {
                    choose = -1;
                    notifyDataSetChanged();
                    click.onItemClick(position, false);
                } else {
                    // Choosing a new entry replaces any earlier one. The full refresh redraws the
                    // old entry unhighlighted before the listener is told true.
                    choose = position;
                    notifyDataSetChanged();
                    click.onItemClick(position, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The empty check gives the same result as list.size(), which is 0 for an empty list.
        return list.isEmpty()?0:list.size();
    }

    private class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        public IndexViewHolder(@NonNull View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
        }
    }
}
