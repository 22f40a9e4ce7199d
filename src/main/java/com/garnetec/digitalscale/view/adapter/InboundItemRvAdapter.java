/*
 * Lists inbound material items for weighing. Each row shows the item name with a weight or
 * quantity, its recipe, process, plan date, material number, a thumbnail and a status icon. Only
 * items flagged as weigh materials can be selected. The constructor starts the selection on the
 * first such item, and clicking one moves `choose`, refreshes all rows and notifies the listener.
 * Other items are drawn faded and only show a toast when clicked. Weights are turned into display
 * text by weightIntToJinPlainString, or by the non-weighing branch, which uses isGramUnit and
 * plainNumber. As in the other adapters, null or empty data yields one placeholder row.
 */
package com.garnetec.digitalscale.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.garnetec.digitalscale.http.resp.MaterialItem;
import com.garnetec.digitalscale.modle.WeightUnits;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class InboundItemRvAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MaterialItem> data;
    /**
     * Index of the highlighted row. If no item is a weigh material, it stays 0, but that row is
     * then drawn with the non-weighing style because the non-weighing check in onBindViewHolder
     * runs first.
     */
    private int choose = 0;
    private OnItemClickListener listener;
    private final int VIEWTYPE_ITEM = 1;
    private final int VIEWTYPE_EMPTY = 0;

    public InboundItemRvAdapter(Context context, List<MaterialItem> data) {
        this.context = context;
        this.data = data;
        // 默认选中第一个称重项
        if (data != null) {
            // The scan stops at the first non-null weigh material. For example, with flags [false,
            // true, true] the selection starts at index 1.
            for (int i = 0; i < data.size(); i++) {
                MaterialItem mi = data.get(i);
                if (mi != null && mi.isWeighMaterial()) {
                    choose = i;
                    break;
                }
            }
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEWTYPE_EMPTY gets the item layout. The empty layout is the
        // same one the cutting-match adapter uses.
        if (viewType != VIEWTYPE_EMPTY) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_inbound_item, null);
            InboundItemViewHolder vh = new InboundItemViewHolder(view);
            return vh;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.rv_inbound_empty, null);
        InboundEmptyViewHolder vh = new InboundEmptyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has no item behind it, so it must return before data.get, which
        // would fail on an empty or null list.
        if (getItemViewType(position) == VIEWTYPE_EMPTY)
            return;

        MaterialItem item = data.get(position);
        InboundItemViewHolder vh = (InboundItemViewHolder) holder;
        TextView tv = vh.tv;
        TextView tv2 = vh.tv2;
        TextView tv_remark = vh.tv_remark;
        TextView tv_plan_date = vh.tv_plan_date;
        TextView tv_material_id = vh.tv_material_id;

        boolean weigh = item.isWeighMaterial();
        // 非称重商品：淡化显示，点击时仅提示，重量不标红
        if (!weigh) {
            // Non-weighing rows get the muted line colour on both texts whatever `choose` holds,
            // so they never look selected.
            tv.setTextColor(context.getResources().getColor(R.color.app_line));
            tv2.setTextColor(context.getResources().getColor(R.color.app_line));
            vh.itemView.setBackground(context.getResources().getDrawable(R.color.background));
            tv.setTypeface(null, Typeface.NORMAL);
        } else if (choose == position) {
            tv.setTextColor(context.getResources().getColor(R.color.app_bule));
            tv2.setTextColor(context.getResources().getColor(R.color.app_bule));
            vh.itemView.setBackground(context.getResources().getDrawable(R.color.white));
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.gray));
            tv2.setTextColor(context.getResources().getColor(R.color.gray));
            vh.itemView.setBackground(context.getResources().getDrawable(R.color.background));
            tv.setTypeface(null, Typeface.NORMAL);
        }
        // The two images are faded to 35% opacity for non-weighing items, to match the muted text.
        vh.iv.setAlpha(weigh ? 1.0f : 0.35f);
        vh.iv_status.setAlpha(weigh ? 1.0f : 0.35f);

        // 菜谱：为空时显示「暂无菜谱」
        String cookName = item.getCookName();
        // Blank means null or only whitespace. Either shows the "no recipe" text instead.
        if (cookName == null || cookName.trim().isEmpty()) {
            tv2.setText("暂无菜谱");
        } else {
            tv2.setText(cookName);
        }
        tv2.setTextSize(15);

        // 加工工艺：仅展示 MaterialItem.getRemark()；空则「暂无」
        String rem = item.getRemark();
        if (rem == null || rem.trim().isEmpty()) {
            tv_remark.setText("加工工艺: 暂无");
        } else {
            tv_remark.setText("加工工艺: " + rem);
        }
        tv_remark.setVisibility(View.VISIBLE);
        // The plan date is trimmed before display. A blank date shows "--".
        String pd = item.getPlanDate();
        if (pd == null || pd.trim().isEmpty()) {
            tv_plan_date.setText("计划日期: --");
        } else {
            tv_plan_date.setText("计划日期: " + pd.trim());
        }
        tv_plan_date.setVisibility(View.VISIBLE);
        int mid = item.getMaterialId();
        // A material id of 0 is treated as absent, and the value from getWuliaoId is shown
        // instead.
        tv_material_id.setText("物料编号: " + (mid != 0 ? mid : item.getWuliaoId()));
        tv_material_id.setVisibility(View.VISIBLE);

        // 处理商品名称与重量
        int weightInt = item.getWeight();
        // Weigh materials show this converted number. Non-weighing items build their own text
        // below and do not use it.
        String numberStr = weightIntToJinPlainString(weightInt, item.getWeightUnit());
        String itemName = item.getName();
        if (itemName == null) itemName = "";
        String unitName = item.getUnitName();
        if (TextUtils.isEmpty(unitName)) unitName = "斤";
        String weightDisplay;
        if (weigh) {
            weightDisplay = numberStr + unitName;
        } else {
            // 非称重：无重量时用计划数量；克单位时换算为斤；否则直接显示重量
            if (weightInt <= 0 && item.getNumber() > 0) {
                // A quantity such as 2.5 becomes "2.5" and 3.0 becomes "3". This branch applies
                // only when there is no positive weight.
                weightDisplay = plainNumber(item.getNumber()) + unitName;
            } else if (isGramUnit(item.getWeightUnit())) {
                // Grams are divided by WeightUnits.JIN.getWeight() to two places with half-up
                // rounding, and trailing zeros are removed.
                BigDecimal g = new BigDecimal(weightInt);
                BigDecimal jin = g.divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP)
                        .stripTrailingZeros();
                weightDisplay = jin.toPlainString() + unitName;
            } else {
                // Any other unit shows the stored integer unchanged, with no scaling.
                weightDisplay = weightInt + unitName;
            }
        }
        int redColor = context.getResources().getColor(R.color.app_red);
        // The name and the weight are joined by one space. The span start below is the length of
        // name plus that space, so only the weight part is coloured.
        SpannableStringBuilder span = new SpannableStringBuilder(itemName + " ")
                .append(weightDisplay);
        // Only weigh materials have their weight shown in red. Non-weighing rows keep the single
        // muted colour.
        if (weigh) {
            span.setSpan(new ForegroundColorSpan(redColor),
                    (itemName + " ").length(),
                    span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(span);
        //根据字符数量自适应大小
        if (span.length()>=11){
            // The threshold counts the whole span, name plus space plus weight. For example, an
            // 11-character result drops to size 18, while 10 characters stays at 22.
            tv.setTextSize(18);

        }else{
            tv.setTextSize(22);
        }
        // The thumbnail gets the same crop, rounded corners, 100 by 100 size and placeholder or
        // error image as in the cutting-match list.
        MultiTransformation mt = new MultiTransformation(
                new CenterCrop(),
                new RoundedCorners(10)
        );
        Glide.with(context)
    .load(item.getLitpic())
    .override(100,100)
    .placeholder(R.mipmap.photo)
    .error(R.mipmap.photo)
    .apply(RequestOptions.bitmapTransform(mt))
    .into(vh.iv);

        // The click is set on the whole row here, unlike the cutting-match adapter, which listens
        // only on its text view.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is re-read from the list when the click happens. A non-weighing item
                // only shows a toast and leaves the selection unchanged.
                if (!data.get(position).isWeighMaterial()) {
                    MyApplication.getInstance().toast("非称重商品，请使用扫码或者拍照出入库");
                    return;
                }
                // The old highlight is cleared by refreshing every row, and then the listener, if
                // any is set, gets the new position.
                choose = position;
                notifyDataSetChanged();
                if (listener != null)
                    listener.onItemClick(position);
            }
        });

        // Non-weighing items always show the unfinished icon. Weigh materials show finished once
        // getChengzhong() reaches at least the raw planned weight integer.
        if (!weigh) {
            vh.iv_status.setImageResource(R.mipmap.status_nofinish);
        } else if (item.getChengzhong() >= weightInt) {
            vh.iv_status.setImageResource(R.mipmap.status_finish);
        } else {
            vh.iv_status.setImageResource(R.mipmap.status_nofinish);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When the data is null or empty, every position reports the empty type. Otherwise every
        // position is an item row.
        if (data!=null && !data.isEmpty()) {
            return VIEWTYPE_ITEM;
        } else {
            return VIEWTYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // One placeholder row stands in for null or empty data, so the list is never blank.
        if (data!=null && !data.isEmpty()){
            return data.size();
        }else{
            return 1;
        }
    }

    private class InboundItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;
        TextView tv2;
        TextView tv_remark;
        TextView tv_plan_date;
        TextView tv_material_id;
        ImageView iv_status;

        public InboundItemViewHolder(@NonNull View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
            iv = (ImageView) view.findViewById(R.id.iv);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            tv_plan_date = (TextView) view.findViewById(R.id.tv_plan_date);
            tv_material_id = (TextView) view.findViewById(R.id.tv_material_id);
            iv_status = (ImageView) view.findViewById(R.id.iv_status);
        }
    }

    private class InboundEmptyViewHolder extends RecyclerView.ViewHolder {

        public InboundEmptyViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Null or blank is not grams. "g", "gram" and "grams" match in any letter case, and "克" is
     * compared on the trimmed text.
     */
    private static boolean isGramUnit(String unitName) {
        if (unitName == null) return false;
        String u = unitName.trim();
        if (u.isEmpty()) return false;
        String lower = u.toLowerCase();
        return "g".equals(lower) || "gram".equals(lower) || "grams".equals(lower) || "克".equals(u);
    }

    private static String plainNumber(double v) {
        // new BigDecimal(double) keeps the exact binary value, and rounding to two places half-up
        // tidies it. For example, 1.005 may become 1 or 1.01 depending on its binary form, and
        // 4.50 prints as "4.5".
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String weightIntToJinPlainString(int weightInt, String weightUnit) {
        // For gram units, the weight is divided by WeightUnits.JIN.getWeight() to two places.
        if (isGramUnit(weightUnit)) {
            return new BigDecimal(weightInt)
                    .divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString();
        }
        // Values from 1 to 99 are divided by ten to one place. For example, 45 gives "4.5" and 50
        // gives "5".
        if (weightInt > 0 && weightInt < 100) {
            return new BigDecimal(weightInt)
                    .divide(BigDecimal.TEN, 1, RoundingMode.HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString();
        }
        // Zero, negative values and values of 100 or more are divided by
        // WeightUnits.JIN.getWeight() to two places, as with grams.
        return new BigDecimal(weightInt)
                .divide(BigDecimal.valueOf(WeightUnits.JIN.getWeight()), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }
}
