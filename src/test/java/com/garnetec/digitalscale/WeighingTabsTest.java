/*
 * Drives the outbound, return and cutting-matching tabs with the stubbed scale reading 1500, which
 * the tabs show as 3.00, and checks the stock and totals the stub server sends back. The outbound
 * test chains an outbound and a return, moving the stock from 12.00 to 9.00 and back. Lists load
 * asynchronously, so every check polls with waitUntil.
 */
package com.garnetec.digitalscale;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

/** The outbound, return and cutting-matching tabs, each through its own save on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WeighingTabsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Set before the main screen opens, so every tab reads 1500 from the scale from the start.
        System.setProperty("digitalscale.scale.weight", "1500");
        main = openMainScreen();
    }

    @After
    public void tearDown() {
        settle();
        System.clearProperty("digitalscale.scale.weight");
    }

    @Test
    public void outboundLowersTheStockAndItsReturnRaisesItAgain() {
        openTab(main, R.id.ll_main_outbound);
        assertTrue(waitUntil(() -> "3.00".equals(text(R.id.tv_weight)) && "12.00斤".equals(text(R.id.tv_inventory)), 15000));
        view(R.id.ll_make_sure).performClick();
        // Saving the outbound of 3.00 lowers the stock: 12.00 − 3.00 = 9.00.
        assertTrue(waitUntil(() -> "9.00斤".equals(text(R.id.tv_inventory)), 15000));
        // A row tapped while the list reloads is taken from the list still shown.
        view(R.id.rl_refresh).performClick();
        ((RecyclerView) view(R.id.rv_inbound_item)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitUntil(() -> "9.00斤".equals(text(R.id.tv_inventory)), 15000));
        // The index's first letter, B, keeps the rows whose pinyin starts with it.
        ((RecyclerView) view(R.id.rv_index_outbound)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitUntil(() -> allText(view(R.id.rv_inbound_item)).contains("白菜"), 5000));
        // Rows starting with another letter, such as 猪肉, are filtered out.
        assertFalse(allText(view(R.id.rv_inbound_item)).contains("猪肉"));

        openTab(main, R.id.ll_main_return_inbound);
        assertTrue(waitUntil(() -> "3.00".equals(text(R.id.tv_weight)) && allText(view(R.id.rv_inbound_item)).contains("白菜"), 15000));
        view(R.id.ll_make_sure).performClick();
        assertTrue(waitUntil(() -> latestDialogText().contains("返库成功"), 15000));

        openTab(main, R.id.ll_main_outbound);
        // The return adds the 3.00 back, so the outbound tab shows 12.00 again.
        assertTrue(waitUntil(() -> "12.00斤".equals(text(R.id.tv_inventory)), 15000));
    }

    @Test
    public void cuttingMatchingSaveCountsTheCutWeight() {
        openTab(main, R.id.ll_main_cutting_matching);
        assertTrue(waitUntil(() -> "3.00".equals(text(R.id.tv_weight)) && "0.00".equals(text(R.id.tv_weight_finish)), 15000));
        view(R.id.ll_makesure_wuliao).performClick();

        // The cut total rises from 0.00 by the 3.00 on the scale.
        assertTrue(waitUntil(() -> "3.00".equals(text(R.id.tv_weight_finish)), 15000));

        // A letter tapped while the list reloads filters nothing out of the unloaded list.
        view(R.id.rl_refresh).performClick();
        ((RecyclerView) view(R.id.rv_index_cuttingmatching)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // With nothing loaded to filter, the full list of two menus appears once the reload ends.
        assertTrue(waitUntil(() -> ((RecyclerView) view(R.id.rv_inbound_item)).getAdapter().getItemCount() == 2, 15000));

        // Picking the second menu highlights it; its row, recycled for the first menu, is plain.
        RecyclerView menus = (RecyclerView) view(R.id.rv_inbound_item);
        menus.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv).performClick();
        pass(300);
        RecyclerView.ViewHolder second = menus.findViewHolderForAdapterPosition(1);
        TextView name = second.itemView.findViewById(R.id.tv);
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle());
        // Rebinding the same holder to position 0 must reset the bold style, or a recycled row
        // would keep the highlight.
        menus.getAdapter().onBindViewHolder(second, 0);
        assertTrue(name.getTypeface() == null || name.getTypeface().getStyle() == Typeface.NORMAL);
    }

    private View view(int id) {
        return shownView(main, id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
