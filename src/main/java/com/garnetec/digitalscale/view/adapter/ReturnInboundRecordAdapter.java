/*
 * Binds store-log entries into rows that show a name, a quantity with its unit and time, a
 * material id and a thumbnail, and tracks one selected row by its position. Tapping a weight
 * record selects it, repaints the list and reports the position to the item-click listener.
 * Tapping any other record shows a toast, and that record cannot be selected; its text is drawn in
 * a fixed line color. The choose field holds the selection and is shared by setChoose,
 * getSelectedItem and the click handler. Binding the last row calls the load-more listener so the
 * host can append another page.
 */
package com.garnetec.digitalscale.view.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.http.resp.StoreLogResp;

import java.util.List;

public class ReturnInboundRecordAdapter extends RecyclerView.Adapter<ReturnInboundRecordAdapter.ViewHolder> {

    private final Context context;
    private List<StoreLogResp.StoreLogDes> data;
    /**
     * Index of the selected row, starting at 0 so the first entry is highlighted before any tap.
     * It is not adjusted when data changes, which is why getSelectedItem range-checks it.
     */
    private int choose = 0;
    private OnItemClickListener listener;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ReturnInboundRecordAdapter(Context context, List<StoreLogResp.StoreLogDes> data) {
        this.context = context;
        this.data = data;
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Repaints every row because the old and new selected rows both change background and name
     * color.
     */
    public void setChoose(int position) {
        this.choose = position;
        notifyDataSetChanged();
    }

    public int getChoose() {
        return choose;
    }

    /**
     * Returns null when data is null or choose falls outside the list, e.g. choose 0 on an empty
     * list or a negative value passed to setChoose.
     */
    public StoreLogResp.StoreLogDes getSelectedItem() {
        if (data != null && choose >= 0 && choose < data.size()) {
            return data.get(choose);
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_return_inbound_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Skips binding when the list is null or shorter than the requested position.
        if (data == null || position >= data.size()) {
            return;
        }

        StoreLogResp.StoreLogDes des = data.get(position);
        holder.tv_name.setText(des.getName() != null ? des.getName() : "");
        // Missing fields fall back to defaults: weight "2.5" with an empty unit name gives "2.5"
        // plus the fixed weight unit, then " · " and the time. A count record with no number shows
        // "0" plus the fixed count unit.
        String weight = des.getWeight() != null ? des.getWeight() : "0";
        String time = des.getTime() != null ? des.getTime() : "";
        String displayQty = "";
        if (des.isWeightRecord()) {
            displayQty = weight + (TextUtils.isEmpty(des.getUnit_name()) ? "斤" : des.getUnit_name());
        } else {
            String number = !TextUtils.isEmpty(des.getNumber()) ? des.getNumber() : "0";
            displayQty = number + (TextUtils.isEmpty(des.getUnit_name()) ? "件" : des.getUnit_name());
        }
        holder.tv_weight_time.setText(displayQty + " · " + time);
        holder.tv_material_id.setText("物料编号: " + des.getDisplayMaterialId());

        int textColor;
        // Non-weight rows use one line color for every text view whatever the selection. For
        // weight rows, only the name color reflects selection: blue when chosen, gray otherwise.
        if (!des.isWeightRecord()) {
            textColor = context.getResources().getColor(R.color.app_line);
            holder.tv_weight_time.setTextColor(context.getResources().getColor(R.color.app_line));
            holder.tv_material_id.setTextColor(context.getResources().getColor(R.color.app_line));
        } else {
            textColor = choose == position ? context.getResources().getColor(R.color.app_bule)
                    : context.getResources().getColor(R.color.gray);
            holder.tv_weight_time.setTextColor(context.getResources().getColor(R.color.black));
            holder.tv_material_id.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // 加载图片
        Glide.with(context)
                .load(des.getLitpic())
                .override(80,80)
                .placeholder(R.mipmap.photo)
                .error(R.mipmap.photo)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(8))))
                .into(holder.iv);
        // The selected row gets a white background and the rest get the background color; the
        // drawable is resolved from a color resource.
        holder.itemView.setBackground(context.getResources().getDrawable(choose == position ? R.color.white : R.color.background));
        holder.tv_name.setTextColor(textColor);

        // The handler captures the position and record at bind time, so it relies on the list
        // being rebound after every change.
        holder.itemView.setOnClickListener(v -> {
            if (!des.isWeightRecord()) {
                MyApplication.getInstance().toast("非称重商品，请使用扫码或者拍照出入库");
                return;
            }
            choose = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(position);
            }
        });

        // Fires each time the last row is bound, including rebinds triggered by setChoose or a
        // tap, so the host must tolerate repeated calls for the same page.
        if (loadMoreListener != null && data != null && position == data.size() - 1) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_name, tv_weight_time, tv_material_id;
        ImageView iv;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_weight_time = itemView.findViewById(R.id.tv_weight_time);
            tv_material_id = itemView.findViewById(R.id.tv_material_id);
        }

    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
