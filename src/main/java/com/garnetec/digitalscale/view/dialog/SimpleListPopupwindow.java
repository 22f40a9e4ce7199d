/*
 * Shows a list of strings in a popup, as one column or a grid, using SimpleItemAdapter for the
 * rows and passing on its item callback. The constructor builds the popup and dims the host
 * activity at once. It also registers a dismiss listener that puts alpha back to 1.0. Showing as a
 * drop-down or centered leaves the dim unchanged. The title setter falls back to a default text,
 * and the subtitle setter hides the view when the text is empty.
 */
package com.garnetec.digitalscale.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;

import java.util.ArrayList;

public class SimpleListPopupwindow {
    private Activity context;
    private PopupWindow popupWindow;
    private SimpleItemAdapter simpleItemAdapter;
    private ArrayList<String> list;
    private SimpleItemAdapter.ItemClick itemClick;
    private TextView tvPopupTitle;
    private TextView tvPopupSubtitle;

    public SimpleListPopupwindow(Activity context, ArrayList<String> list) {
        this(context, list, 0);
    }

    /**
     * A columnSize of 0 gives a vertical list. Any other value becomes the grid's column count, so
     * 3 lays items out three across.
     */
    public SimpleListPopupwindow(Activity context, ArrayList<String> list, int columnSize) {
        this.context = context;
        this.list = list;
        popupWindow = new PopupWindow(this.context);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_simple_item, null);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.popup_background2));
        popupWindow.setContentView(contentView);

        tvPopupTitle = contentView.findViewById(R.id.tv_popup_title);
        tvPopupSubtitle = contentView.findViewById(R.id.tv_popup_subtitle);

        RecyclerView rv = contentView.findViewById(R.id.rv);

        if (columnSize == 0) {
            rv.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        } else {
            rv.setLayoutManager(new GridLayoutManager(this.context, columnSize));
        }
        // The adapter holds this same list object.
        simpleItemAdapter = new SimpleItemAdapter(list, this.context);
        rv.setAdapter(simpleItemAdapter);
        // One attributes object serves both the dim below and the restore in onDismiss.
        final WindowManager.LayoutParams lp = this.context.getWindow().getAttributes();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                SimpleListPopupwindow.this.context.getWindow().setAttributes(lp);
                SimpleListPopupwindow.this.context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        
        // The dim is applied at construction, not on show, and only the dismiss listener restores
        // alpha to 1.0.
        lp.alpha = 0.3f;
        this.context.getWindow().setAttributes(lp);
        this.context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void showAsDropDown(View anchorView) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    public void showAsCenter(View parentView) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setItemClick(SimpleItemAdapter.ItemClick itemClick) {
        if (simpleItemAdapter != null) {
            simpleItemAdapter.setItemClick(itemClick);
        }
    }

    /**
     * 设置弹窗主标题；为空时显示「请选择」。
     */
    public void setPopupTitle(CharSequence title) {
        // The null checks cover a layout that lacks these views.
        if (tvPopupTitle == null) {
            return;
        }
        // Whitespace-only counts as empty: "  " shows the default title, while " A " is shown
        // untrimmed.
        if (title != null && !title.toString().trim().isEmpty()) {
            tvPopupTitle.setText(title);
        } else {
            tvPopupTitle.setText("请选择");
        }
    }

    /**
     * 设置副标题；设为空则隐藏。
     */
    public void setPopupSubtitle(CharSequence subtitle) {
        if (tvPopupSubtitle == null) {
            return;
        }
        // Trimmed emptiness decides visibility, but a non-empty subtitle is shown as given, spaces
        // included.
        if (subtitle == null || TextUtils.isEmpty(subtitle.toString().trim())) {
            tvPopupSubtitle.setVisibility(View.GONE);
        } else {
            tvPopupSubtitle.setText(subtitle);
            tvPopupSubtitle.setVisibility(View.VISIBLE);
        }
    }
}
