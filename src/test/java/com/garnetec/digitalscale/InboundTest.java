/*
 * Exercises the default weighed inbound tab against the stub server. The scale's reading comes
 * from a system property, so each test controls the weight it sees.
 */
package com.garnetec.digitalscale;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

/** The weighed inbound tab: plan list, scale, save, stock and done amount, label. */
@RunWith(RobolectricTestRunner.class)
public class InboundTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The weight property is set before the main screen opens, so the first reading already
        // uses it. A raw 1500 must display as 3.00, a factor of 500, next to a starting stock of
        // 12.00.
        System.setProperty("digitalscale.scale.weight", "1500");
        main = openMainScreen();
        assertTrue(waitUntil(() -> "3.00".equals(text(R.id.tv_weight)) && "12.00斤".equals(text(R.id.tv_inventory)), 15000));
    }

    @After
    public void tearDown() {
        settle();
        System.clearProperty("digitalscale.scale.weight");
    }

    @Test
    public void weighedSaveRaisesStockAndDoneAmount() {
        assertEquals("0.00斤", text(R.id.tv_weight_finish));

        // Saving the 3.00 reading adds it to both counters: stock 12.00 + 3.00 = 15.00, done 0.00
        // + 3.00 = 3.00.
        save(R.id.ll_make_sure);

        assertTrue(waitUntil(() -> "15.00斤".equals(text(R.id.tv_inventory)) && "3.00斤".equals(text(R.id.tv_weight_finish)), 15000));
        // The USB camera's material photo is kept under the saved record's picture name.
        assertTrue(waitUntil(() -> new File(com.garnetec.digitalscale.file.ApplicationFolderEnum.IMAGE.getFolderFile(), "wuliaoPic_1007.jpg").exists(), 10000));

        // A row tapped while the list reloads is taken from the list still shown.
        main.findViewById(R.id.rl_refresh).performClick();
        ((RecyclerView) main.findViewById(R.id.rv_inbound_item)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A stock still showing 15.00 after the reload shows the tapped row kept the saved state
        // rather than reverting to 12.00.
        assertTrue(waitUntil(() -> "15.00斤".equals(text(R.id.tv_inventory)), 15000));
    }

    @Test
    public void aSaveTheServerRefusesShowsWhyAndCountsNothing() {
        // The property is read while the screen is running, so changing it to 0 alone must move
        // the display to 0.00.
        System.setProperty("digitalscale.scale.weight", "0");
        assertTrue(waitUntil(() -> "0.00".equals(text(R.id.tv_weight)), 5000));

        save(R.id.ll_make_sure);

        assertTrue(waitUntil(() -> loadingTip().contains("重量必须大于0"), 10000));
        // The 3 s wait gives a wrongly counted save time to show up before the done amount is
        // checked to still be 0.00.
        pass(3000);
        assertEquals("0.00斤", text(R.id.tv_weight_finish));
    }

    @Test
    public void printedLabelHoldsTheSavedWeight() throws Exception {
        File labels = File.createTempFile("labels", ".txt");
        // The printer's output is sent to a temporary file through this property, so the label
        // text can be read back.
        System.setProperty("digitalscale.printer.out", labels.getPath());

        save(R.id.ll_makesure_print);

        assertTrue(waitUntil(() -> labels.length() > 0, 15000));
        String label = new String(Files.readAllBytes(labels.toPath()), StandardCharsets.UTF_8);
        assertTrue(label, label.contains("材料名称：白菜"));
        assertTrue(label, label.contains("秤重重量: 3.00斤"));
        System.clearProperty("digitalscale.printer.out");
    }

    @Test
    public void changedPriceGoesToAuditAndUploadsThePhotos() {
        // The material photo comes from the USB camera, the person photo from the front camera.
        main.findViewById(R.id.ll_make_sure).performClick();
        // The price dialog opened by the save button is the newest dialog. Entering 3 changes the
        // price, which must send the save for review instead of saving it directly.
        Dialog price = latestDialog();
        ((android.widget.EditText) price.findViewById(R.id.dialog_price_input)).setText("3");
        price.findViewById(R.id.dialog_price_btn_confirm).performClick();

        assertTrue(waitUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> allText(d.getWindow().getDecorView()).contains("已提交审核")), 10000));
        // The pending save is record 1007, after the six records the stub server starts with.
        assertTrue(waitUntil(() -> served("/image/wuliaoPic_1007.jpg") && served("/image/personPic_1007.jpg"), 15000));
        // Once both photos are uploaded, the local IMAGE folder must become empty.
        assertTrue(waitUntil(() -> com.garnetec.digitalscale.file.ApplicationFolderEnum.IMAGE.getFolderFile().list().length == 0, 10000));
    }

    /** Confirms the price; the cameras give both photos. */
    private void save(int button) {
        // Confirms the price dialog without editing it, so the listed price is kept and the save
        // goes ahead directly.
        main.findViewById(button).performClick();
        latestDialog().findViewById(R.id.dialog_price_btn_confirm).performClick();
    }

    /**
     * Returns "" when no dialog exists, so a poll can keep calling it before the loading dialog
     * appears.
     */
    private String loadingTip() {
        Dialog dialog = latestDialog();
        return dialog == null ? "" : allText(dialog.getWindow().getDecorView());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
