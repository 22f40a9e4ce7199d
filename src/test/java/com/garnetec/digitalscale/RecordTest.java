/*
 * Drives the record tab of the main screen under Robolectric. Each test saves weighings through
 * AppTestSupport, opens the tab, and then polls the record list until the change shows, because
 * loads from the stub server arrive asynchronously. setUp opens a fresh main screen for every
 * test, and tearDown settles pending work so it cannot leak into the next test. Cancel and
 * supplement are reached through a row's buttons, while edit goes straight through
 * RecordFragment.onModifyClick.
 */
package com.garnetec.digitalscale;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.http.resp.StoreLogResp;
import com.garnetec.digitalscale.view.activity.MainActivity;
import com.garnetec.digitalscale.view.fragment.InboundFragment;
import com.garnetec.digitalscale.view.fragment.RecordFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

/** The record tab: the day's records in pages, cancel, weight edit with its history, supplement. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = openMainScreen();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void todaysRecordsAppearAndPageTwoLoads() throws IOException {
        // Twenty-one records, one more than the twenty that the first page is expected to hold, so
        // the second page holds exactly one.
        for (int i = 0; i < 21; i++) {
            saveWeighed(false, 500);
        }
        openTab(main, R.id.ll_main_record);
        RecyclerView list = list();
        // The first page counts as loaded once at least twenty rows are shown; the null check on
        // the adapter lets polling start before the fragment sets it.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20, 10000));
        assertTrue(allText(list).contains("白菜"));

        // Scrolling to index 19, the twentieth row, reaches the list's end, which is expected to
        // load the next page and raise the count to 21.
        list.scrollToPosition(19);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 21, 10000));
    }

    @Test
    public void cancelRemovesTheRecordAndTheStockFollows() throws IOException {
        saveWeighed(false, 1500);
        openTab(main, R.id.ll_main_record);
        assertTrue(waitUntil(() -> allText(list()).contains("白菜"), 10000));

        // Position 0 must be bound on screen, or findViewHolderForAdapterPosition returns null;
        // undo asks for confirmation through an AlertDialog.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_btn_undo).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> !allText(list()).contains("白菜"), 10000));

        // After the cancel, the inbound tab is expected to show the opening stock of 12.00斤 again,
        // so the 1500 weighing no longer counts.
        main.findViewById(R.id.ll_main_inbound).performClick();
        assertTrue(waitUntil(() -> "12.00斤".equals(((TextView) shown(main).getView().findViewById(R.id.tv_inventory)).getText().toString()), 15000));
    }

    @Test
    public void weightEditShowsInTheEditHistory() {
        openTab(main, R.id.ll_main_record);
        // The opening stock of 白菜, record 1001, as the record list holds it; the adapter's modify
        // button is switched off, so the fragment is asked as that button would ask it.
        StoreLogResp.StoreLogDes row = new Gson().fromJson(
                "{\"list\":[{\"id\":1001,\"name\":\"白菜\",\"weight\":\"12.00\",\"wuliao_id\":11}]}", StoreLogResp.class).getList().get(0);
        // The JSON carries no record type, so it is set on the parsed row before the fragment
        // reads it.
        row.setRecordType(1);
        RecordFragment records = (RecordFragment) shown(main);

        records.onModifyClick(row);
        // With no earlier edits, the dialog's text holds the empty-history message.
        assertTrue(waitUntil(() -> messageOf(latestDialog()).contains("暂无修改记录"), 10000));
        AlertDialog edit = (AlertDialog) latestDialog();
        editText(edit.getWindow().getDecorView()).setText("14");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the save time to complete before the history is asked for a second time.
        pass(2000);

        records.onModifyClick(row);
        // The second dialog lists the edit as old → new weight, 12.00 to 14.00, with both values
        // shown to two decimals.
        assertTrue(waitUntil(() -> messageOf(latestDialog()).contains("12.00 → 14.00"), 10000));
    }

    @Test
    public void supplementOpensTheWeighingTab() throws IOException {
        saveWeighed(false, 1500);
        openTab(main, R.id.ll_main_record);
        assertTrue(waitUntil(() -> allText(list()).contains("白菜"), 10000));

        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_btn_supplement).performClick();
        pass(600);

        assertTrue(shown(main) instanceof InboundFragment);
    }

    private RecyclerView list() {
        return shownView(main, R.id.rv_record);
    }

    /**
     * Searches depth-first for the first EditText under a view and returns null when there is
     * none; the instanceof check in the loop condition stops the search at leaf views.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String messageOf(android.app.Dialog dialog) {
        // Only AlertDialogs are read; any other dialog, or null, yields an empty string, so
        // contains checks fail and waitUntil keeps polling.
        return dialog instanceof AlertDialog ? allText(dialog.getWindow().getDecorView()) : "";
    }
}
