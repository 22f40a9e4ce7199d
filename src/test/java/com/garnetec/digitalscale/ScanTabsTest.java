/*
 * Exercises the barcode-scan tabs by sending each code to the main activity as key events, the way
 * a keyboard-wedge scanner types, and then waiting for the dialog the tab opens. The scan-in,
 * scan-out and scan-return tabs share batch stock on the server, so tests scan in first or read
 * batch counts through the outbound tab's batch dialog. Every test goes through scan, which
 * searches only dialogs shown after the code was typed. remainOfSecondBatch opens and then cancels
 * that batch dialog, so each call leaves the screen as it was.
 */
package com.garnetec.digitalscale;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

/** The barcode-scan tabs, fed by a keyboard-wedge scanner through the main screen's key events. */
@RunWith(RobolectricTestRunner.class)
public class ScanTabsTest {

    /**
     * A barcode that the stub server maps to 酱油; every test that scans it depends on that binding.
     */
    private static final String SOY_SAUCE = "6901234567892";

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
    public void knownBarcodeGoesInOnTheServerAndIntoTheLocalList() {
        scanInFiveBottles();

        openTab(main, R.id.ll_main_outbound_scan);
        Dialog batches = scan(SOY_SAUCE, R.id.dialog_batch_cancel);
        // The code is expected to have three batches, one of them holding the five bottles just
        // scanned in.
        assertEquals(3, ((ViewGroup) batches.findViewById(R.id.dialog_batch_list)).getChildCount());
        assertTrue(allText(batches.findViewById(R.id.dialog_batch_list)).contains("剩余 5 瓶"));
    }

    @Test
    public void countEditedInTheLocalListReachesTheServer() {
        scanInFiveBottles();
        RecyclerView rows = view(R.id.rv_scan_inbound);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_number).performClick();
        Dialog form = latestDialog();
        // 1.5 is refused as a count, so a decimal quantity never reaches the server, and the form
        // stays open for the second attempt.
        EntryActivityTest.fill(form.findViewById(R.id.ll_form), Map.of("修改数量", "1.5"));
        form.findViewById(R.id.btn_save_notice).performClick();
        assertEquals("数量错误!", latestToast().trim());
        EntryActivityTest.fill(form.findViewById(R.id.ll_form), Map.of("修改数量", "8"));
        form.findViewById(R.id.btn_save_notice).performClick();
        assertTrue(waitUntil(() -> "操作成功".equals(latestToast().trim()), 10000));

        openTab(main, R.id.ll_main_outbound_scan);
        Dialog batches = scan(SOY_SAUCE, R.id.dialog_batch_cancel);
        // The outbound batch dialog now shows the edited count of 8 instead of 5.
        assertTrue(allText(batches.findViewById(R.id.dialog_batch_list)).contains("剩余 8 瓶"));
    }

    @Test
    public void emptyWeightIsRefused() {
        openTab(main, R.id.ll_main_inbound_scan);
        Dialog confirm = scan(SOY_SAUCE, R.id.dialog_inbound_btn_confirm);
        // For this material the quantity field is labelled as weight; with the field left empty,
        // confirm must be refused.
        assertEquals("重量", text(confirm, R.id.dialog_inbound_qty_label));

        confirm.findViewById(R.id.dialog_inbound_btn_confirm).performClick();

        assertEquals("请输入重量", latestToast().trim());
        // The dialog stays up so that a weight can still be entered.
        assertTrue(confirm.isShowing());
    }

    @Test
    public void unknownBarcodeIsBoundToAMaterial() {
        openTab(main, R.id.ll_main_inbound_scan);
        // The code is unknown to the server, so the tab opens the bind dialog, whose list fills
        // asynchronously.
        Dialog bind = scan("6920000000009", R.id.dialog_bind_list);
        ListView found = bind.findViewById(R.id.dialog_bind_list);
        assertTrue(waitUntil(() -> found.getCount() > 0, 10000));
        int cabbage = -1;
        for (int i = 0; i < found.getCount(); i++) {
            // Each row is rendered through the adapter, because the ListView may not have laid out
            // its rows yet; the last row starting with 白菜 is kept.
            if (allText(found.getAdapter().getView(i, null, found)).startsWith("白菜")) {
                cabbage = i;
            }
        }
        found.performItemClick(null, cabbage, cabbage);

        // Picking a material closes the list and opens the inbound confirm dialog for it;
        // requiring a dialog other than bind keeps the bind dialog itself from matching.
        assertTrue(waitUntil(() -> latestDialog() != bind && latestDialog().findViewById(R.id.dialog_inbound_material_name) != null
                && "白菜".equals(text(latestDialog(), R.id.dialog_inbound_material_name)), 10000));
    }

    @Test
    public void scanOutLowersItsBatchAndScanReturnRaisesIt() {
        openTab(main, R.id.ll_main_outbound_scan);
        Dialog batches = scan(SOY_SAUCE, R.id.dialog_batch_cancel);
        ((EditText) batches.findViewById(R.id.dialog_batch_number)).setText("3");
        ((ViewGroup) batches.findViewById(R.id.dialog_batch_list)).getChildAt(1).performClick();
        // Typing 3 and tapping the second batch row takes three bottles out of that batch, which
        // is then expected to show 7 left.
        assertTrue(waitUntil(() -> allText(view(R.id.rv_scan_inbound)).contains("酱油"), 10000));
        assertEquals("剩余 7 瓶", remainOfSecondBatch());

        openTab(main, R.id.ll_main_fanku_scan);
        Dialog back = scan(SOY_SAUCE, R.id.dialog_batch_confirm_out);
        // An empty company id makes the return stop with a prompt to configure the company; the id
        // is set back to 7 for the real attempt.
        myApp().getAppConfiguration().setCompanyId("");
        back.findViewById(R.id.dialog_batch_confirm_out).performClick();
        assertEquals("请先配置企业信息", latestToast().trim());
        myApp().getAppConfiguration().setCompanyId("7");
        back.findViewById(R.id.dialog_batch_confirm_out).performClick();
        assertTrue(waitUntil(() -> latestDialogText().contains("返库成功"), 10000));

        openTab(main, R.id.ll_main_outbound_scan);
        // The return raises the second batch from 7 to 8.
        assertEquals("剩余 8 瓶", remainOfSecondBatch());
    }

    /** Scans 酱油 in, five bottles, and waits for its row in the local list. */
    private void scanInFiveBottles() {
        openTab(main, R.id.ll_main_inbound_scan);
        Dialog confirm = scan(SOY_SAUCE, R.id.dialog_inbound_btn_confirm);
        assertEquals("酱油", text(confirm, R.id.dialog_inbound_material_name));
        // The unit picker opens a dialog of its own, and 瓶 is chosen from its grid by label, so
        // the count of 5 below means bottles.
        confirm.findViewById(R.id.dialog_inbound_unit).performClick();
        clickButton(latestDialog().findViewById(R.id.dialog_unit_grid), "瓶");
        ((EditText) confirm.findViewById(R.id.dialog_inbound_number)).setText("5");
        confirm.findViewById(R.id.dialog_inbound_btn_confirm).performClick();
        assertTrue(waitUntil(() -> allText(view(R.id.rv_scan_inbound)).contains("酱油"), 10000));
    }

    private String remainOfSecondBatch() {
        Dialog batches = scan(SOY_SAUCE, R.id.dialog_batch_cancel);
        View row = ((ViewGroup) batches.findViewById(R.id.dialog_batch_list)).getChildAt(1);
        String remain = ((TextView) row.findViewById(R.id.item_batch_remain)).getText().toString();
        // Cancelling closes the dialog so the next scan does not find a batch dialog still open.
        batches.findViewById(R.id.dialog_batch_cancel).performClick();
        return remain;
    }

    /** Types the code on the scanner, which ends it with Enter, and waits for the dialog holding the view. */
    private Dialog scan(String code, int dialogView) {
        // Dialogs already shown before typing are skipped below, so an older dialog holding the
        // same view cannot be taken as the answer.
        int shown = ShadowDialog.getShownDialogs().size();
        for (char c : (code + "\n").toCharArray()) {
            // The code must be digits: KEYCODE_0 to KEYCODE_9 are consecutive, so '6' becomes
            // KEYCODE_0 + 6, which is KEYCODE_6, and the newline becomes Enter.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            // Each key is sent as a down event followed by an up event, the way a hardware key
            // arrives.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // A one-element array lets the lambda hand back the dialog it finds.
        Dialog[] found = new Dialog[1];
        assertTrue(waitUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
                // Among the new dialogs, the last one that is still showing and holds the wanted
                // view wins.
                if (dialog.isShowing() && dialog.findViewById(dialogView) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /**
     * Walks the view tree and clicks every TextView whose text equals the label, so a label that
     * appears twice is clicked twice.
     */
    private static void clickButton(View grid, String label) {
        if (grid instanceof TextView && label.equals(((TextView) grid).getText().toString())) {
            grid.performClick();
        } else if (grid instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
                clickButton(((ViewGroup) grid).getChildAt(i), label);
            }
        }
    }

    private <V extends View> V view(int id) {
        return shownView(main, id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
