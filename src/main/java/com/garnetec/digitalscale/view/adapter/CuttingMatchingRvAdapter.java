/*
 * Shows a list of cooking menus as rows, each with a name and a thumbnail, and one row is
 * highlighted. When the list is null or empty, it shows one placeholder row. getItemCount and
 * getItemViewType decide between these two cases together, and onBindViewHolder fills only real
 * rows. The `choose` index is shared state: a click sets it, then refreshes the whole list so only
 * that row is drawn highlighted, and then calls the registered OnItemClickListener with the
 * position.
 */
package com.garnetec.digitalscale.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.http.resp.Cookmenu;

import java.util.List;

public class CuttingMatchingRvAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Cookmenu> data;
    /**
     * Index of the highlighted row. It starts at 0, so the first entry is drawn selected before
     * any click, and only a row click changes it.
     */
    private int choose = 0;
    private OnItemClickListener clickListener;
    private final int VIEWTYPE_ITEM = 1;
    private final int VIEWTYPE_EMPTY = 0;

    public CuttingMatchingRvAdapter(Context context, List<Cookmenu> data) {
        this.context = context;
        this.data = data;
    }
    public void setItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // The second argument carries the view type from getItemViewType, not a row index. Any
        // value other than VIEWTYPE_EMPTY gets the item layout.
        if (position != VIEWTYPE_EMPTY) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_cuttingmatching_item_, null);
            return new CuttingMatchItemViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.rv_inbound_empty, null);
        return new CuttingMatchEmptyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With null or empty data there is a single placeholder row that has nothing to fill, so
        // binding stops here before data is read.
        if (getItemViewType(position) == VIEWTYPE_EMPTY)
            return;
        CuttingMatchItemViewHolder vh = (CuttingMatchItemViewHolder) holder;
        TextView tv = vh.tv;
        ImageView iv = vh.iv;
        if (choose == position) {
            tv.setTextColor(context.getResources().getColor(R.color.app_bule));
            tv.setBackground(context.getResources().getDrawable(R.color.white));
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setBackground(null);
            tv.setTypeface(null, Typeface.NORMAL);
        }
        String name = data.get(position).getName();
        if (name==null){
            name="";
        }
        tv.setText(name);
        //根据字符数量自适应大小
        if (name.length()>=9){
            // A name of nine or more characters gets size 18 and a shorter one gets 22. For
            // example, an 8-character name stays at 22. A null name was already turned into an
            // empty string, so length is always safe to read here.
            tv.setTextSize(18);

        }else{
            tv.setTextSize(22);
        }
        // The thumbnail is first center-cropped and then given corners of radius 10. Below, it is
        // also sized to 100 by 100, with the photo placeholder shown while loading and again if
        // the load fails.
        MultiTransformation mt = new MultiTransformation(
                new CenterCrop(),
                new RoundedCorners(10)
        );
        Glide.with(context)
    .load(data.get(position).getLitpic())
    .override(100,100)
    .placeholder(R.mipmap.photo) // 占位图片，当图片地址为空时可以直接使用
    .error(R.mipmap.photo) // 错误图片
    .apply(RequestOptions.bitmapTransform(mt))
    .into(iv);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full refresh rebinds every row, so the old highlight is cleared and the new
                // one is drawn before the listener hears of the click.
                choose = position;
                notifyDataSetChanged();
                clickListener.onItemClick(position);
            }
        });
    }



    @Override
    public int getItemViewType(int position) {
        // All rows share one type: item rows when the list has entries, otherwise the single empty
        // placeholder row.
        if (data!=null && !data.isEmpty()) {
            return VIEWTYPE_ITEM;
        } else {
            return VIEWTYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        if (data!=null && !data.isEmpty()){
            return data.size();
        }else{
            return 1;
        }
    }

    private class CuttingMatchItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;
        public CuttingMatchItemViewHolder(@NonNull View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
            iv = (ImageView) view.findViewById(R.id.iv);
        }
    }

    private class CuttingMatchEmptyViewHolder extends RecyclerView.ViewHolder {

        public CuttingMatchEmptyViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
