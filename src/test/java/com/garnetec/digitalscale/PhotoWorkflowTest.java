/*
 * Runs the photo tabs against the stub server with the scale property fixed at 1500, shown as
 * 3.00. Each test opens a tab and picks a row by its name, takes a photo with the configured
 * camera, and submits. It then reads the stock availability that the list shows afterwards.
 */
package com.garnetec.digitalscale;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.camera.PhotoWorkflowCameraConfig;
import com.garnetec.digitalscale.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

/** The photo-workflow tabs: a listed item photographed, weighed or counted, and saved. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWorkflowTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        System.setProperty("digitalscale.scale.weight", "1500");
        main = openMainScreen();
    }

    @After
    public void tearDown() {
        settle();
        System.clearProperty("digitalscale.scale.weight");
    }

    @Test
    public void photoInboundOfAPlannedItemRaisesItsStock() {
        openTab(main, R.id.ll_main_photo_inbound);
        pickRow("白菜");
        assertTrue(waitUntil(() -> "3.00".equals(text(R.id.tv_photo_weight)), 10000));
        view(R.id.tv_photo_submit).performClick();
        // Submitting before a photo exists must be refused with a toast, so a save always has its
        // photo.
        assertEquals("请先拍照", latestToast().trim());
        photographed();

        view(R.id.tv_photo_submit).performClick();
        assertTrue(waitUntil(() -> latestDialogText().contains("入库成功"), 10000));
        // The photo went with the save, record 1007 after the six the stub server starts with.
        assertTrue(served("/image/wuliaoPic_1007.jpg"));

        openTab(main, R.id.ll_main_photo_outbound);
        // Availability of 15.00 is the starting 12.00 plus the 3.00 just weighed in.
        assertEquals("可出 15.00 斤", availability("白菜"));
    }

    @Test
    public void builtInCameraSettingTakesThePhotoThroughCamera2() {
        // The setting is changed before the tab opens, so the next photo comes from the built-in
        // back camera.
        MyApplication.getInstance().getAppConfiguration()
                .setPhotoWorkflowCameraType(PhotoWorkflowCameraConfig.CAMERA_BUILTIN_BACK);
        openTab(main, R.id.ll_main_photo_inbound);
        pickRow("白菜");

        photographed();

        // Camera2's reader takes the first JPEG size with a 480 edge, 480x320 on the camera it
        // opens; the USB camera's photo would be cropped square.
        Bitmap photo = (Bitmap) view(R.id.iv_photo_preview).getTag();
        // The photo preview keeps its Bitmap in the view's tag, which is how the test reads the
        // photo's size.
        assertEquals("480x320", photo.getWidth() + "x" + photo.getHeight());
    }

    @Test
    public void photoOutboundFromABatchLowersIt() {
        openTab(main, R.id.ll_main_photo_outbound);
        pickRow("酱油");
        // Choosing list position 1 selects the second batch. With a quantity of 3, that batch must
        // drop to 7 bottles, so it held 10.
        AlertDialog batches = batchPicker();
        batches.getListView().performItemClick(null, 1, 1);
        ((EditText) view(R.id.et_photo_qty)).setText("3");
        photographed();

        view(R.id.tv_photo_submit).performClick();
        // The reloaded list keeps 酱油 chosen and offers its batches again.
        assertTrue(waitUntil(() -> latestDialog() != batches && latestDialogText().contains("剩余 7 瓶"), 10000));
        // Availability falls by the 3 bottles taken out, to 27.00.
        assertEquals("可出 27.00 瓶", availability("酱油"));
    }

    @Test
    public void photoReturnOfAnOutboundItemRaisesItsStock() throws IOException {
        // After this earlier weighed save, returning 3.00 through the return tab must leave 白菜 at
        // 12.00.
        saveWeighed(true, 1500);

        openTab(main, R.id.ll_main_photo_fanku);
        pickRow("白菜");
        assertTrue(waitUntil(() -> "3.00".equals(text(R.id.tv_photo_weight)), 10000));
        photographed();
        view(R.id.tv_photo_submit).performClick();
        assertTrue(waitUntil(() -> latestDialogText().contains("返库成功"), 10000));

        openTab(main, R.id.ll_main_photo_outbound);
        assertEquals("可出 12.00 斤", availability("白菜"));
    }

    @Test
    public void saveWithNoItemChosenIsRefused() {
        openTab(main, R.id.ll_main_photo_outbound);

        view(R.id.tv_photo_submit).performClick();

        // The toast asks for an item to be picked from the left-hand list before anything is
        // saved.
        assertEquals("请从左侧列表选择要出库的物料", latestToast().trim());
    }

    /** Taps 拍照; the camera that the settings name gives the goods photo. */
    private void photographed() {
        // The photo counts as taken only once the preview's tag holds a Bitmap. The wait allows up
        // to 10 s.
        view(R.id.tv_photo_take).performClick();
        assertTrue(waitUntil(() -> view(R.id.iv_photo_preview).getTag() instanceof Bitmap, 10000));
    }

    private AlertDialog batchPicker() {
        // Waits for a showing AlertDialog that has a list view, which is the batch picker rather
        // than a plain message dialog.
        assertTrue(waitUntil(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && ((AlertDialog) latestDialog()).getListView() != null, 10000));
        return (AlertDialog) latestDialog();
    }

    private String availability(String name) {
        // Reads the row's availability text, for example "可出 15.00 斤".
        View row = row(name);
        return ((TextView) row.findViewById(R.id.tv_photo_stock_avail)).getText().toString();
    }

    private void pickRow(String name) {
        row(name).performClick();
        // The short pause lets the row's selection load before the test goes on.
        pass(300);
    }

    /**
     * Scrolls to each position and lays the list out so that position's holder exists, then
     * matches a row whose text starts with the name followed by a newline. Without the newline, a
     * longer name that begins with the same characters would also match. The one-element array
     * carries the found view out of the lambda.
     */
    private View row(String name) {
        RecyclerView list = (RecyclerView) view(R.id.rv_photo_list);
        View[] found = new View[1];
        assertTrue(waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.layout(0, 0, list.getWidth(), list.getHeight());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && allText(holder.itemView).startsWith(name + "\n")) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    private View view(int id) {
        // Looks the id up in whatever tab content shownView returns for the main screen.
        return shownView(main, id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
