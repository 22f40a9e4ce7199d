/*
 * Lists the names of the given weight units in a vertical RecyclerView inside a PopupWindow
 * dropped below an anchor view. The constructor also dims the host activity's window to alpha 0.3
 * straight away, not when the popup is shown. The dismiss listener restores alpha 1.0 on the same
 * attributes object. Item clicks go to the SimpleItemAdapter through setItemClick.
 */
package com.garnetec.digitalscale.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;

import java.util.ArrayList;

public class WeightPopupWindow {
    private PopupWindow popupWindow;
    private SimpleItemAdapter simpleItemAdapter;
    private ArrayList<WeightUnits> list;

    private Activity context;
    private SimpleItemAdapter.ItemClick itemClick;

    public WeightPopupWindow(Activity context, ArrayList<WeightUnits> list) {
        this.context = context;
        this.list = list;
        // 加载popupWindow的布局文件
        popupWindow = new PopupWindow(this.context);
        final View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_simple_item, null);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.popup_background2));
        popupWindow.setContentView(view);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        ArrayList<String> itemNames = new ArrayList<>();
        // Names are added in list order, so an adapter position equals the index of the matching
        // WeightUnits in list.
        for (WeightUnits weightUnits : list) {
            itemNames.add(weightUnits.getName());
        }
        simpleItemAdapter = new SimpleItemAdapter(itemNames, this.context);
        rv.setAdapter(simpleItemAdapter);
        //设置背景色
        final WindowManager.LayoutParams lp = this.context.getWindow().getAttributes();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                WeightPopupWindow.this.context.getWindow().setAttributes(lp);
                WeightPopupWindow.this.context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        // Dimming happens at construction, so the activity is dimmed from this point until the
        // popup is dismissed.
        lp.alpha = 0.3f;
        this.context.getWindow().setAttributes(lp);
        this.context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Focusable plus outside-touchable lets a tap outside the popup close it, which runs the
        // dismiss listener and undims the activity.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void showAsDropDown(View v) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(v, 0, 0);
        }

    }

    public void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    /**
     * The adapter is always created in the constructor, so the null check never skips here.
     */
    public void setItemClick(SimpleItemAdapter.ItemClick itemClick){
        if (null != simpleItemAdapter){
            simpleItemAdapter.setItemClick(itemClick);
        }
    }
}
