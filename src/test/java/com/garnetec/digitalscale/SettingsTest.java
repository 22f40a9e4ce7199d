/*
 * Tests the settings activities, each started directly by intent after the network is connected
 * and a user logged in. Every test drives a screen's controls and then checks where the result is
 * kept: setting.json, the app configuration, SPUtils, a toast, or a started activity. tearDown
 * settles pending work and clears the scale weight property that some tests set, so a reading
 * cannot carry into the next test.
 */
package com.garnetec.digitalscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.activity.CameraSettingActivity;
import com.garnetec.digitalscale.view.activity.FaceImageActivity;
import com.garnetec.digitalscale.view.activity.PrintSettingActivity;
import com.garnetec.digitalscale.view.activity.ScaleSettingActivity;
import com.garnetec.digitalscale.view.activity.SettingActivity;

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
import static org.robolectric.Shadows.shadowOf;

/** The settings screens behind the main screen's admin password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Unlike the tab tests, no main screen is opened here; each test starts only the settings
        // activity it needs.
        prepare();
        connectNetwork();
        logIn();
    }

    @After
    public void tearDown() {
        settle();
        System.clearProperty("digitalscale.scale.weight");
    }

    @Test
    public void changedSettingsAreStoredAndShownAgain() throws Exception {
        Activity settings = start(new Intent(app(), SettingActivity.class));
        ((EditText) settings.findViewById(R.id.et_atuoscreen_time)).setText("10");
        settings.findViewById(R.id.tv_atuoscreen_time).performClick();
        // 10 seconds is below the 15-second minimum, so it is refused with a toast, and 20 is
        // entered next.
        assertEquals("时间设置最低15秒", latestToast().trim());
        ((EditText) settings.findViewById(R.id.et_atuoscreen_time)).setText("20");
        settings.findViewById(R.id.tv_atuoscreen_time).performClick();
        ((Switch) settings.findViewById(R.id.sw_atuoscreen)).setChecked(false);
        settings.findViewById(R.id.tv_photo_workflow_camera).performClick();
        // Picks the second entry of the camera popup, which a fresh screen later shows as 平板自带摄像头.
        clickPopupItem(1);
        ((EditText) settings.findViewById(R.id.et_scale_com)).setText("ttyS3");
        settings.findViewById(R.id.tv_scale_save).performClick();
        settings.findViewById(R.id.tv_baudrate).performClick();
        // Picks the second baud rate entry, which setting.json is then expected to hold as 19200.
        clickPopupItem(1);
        settings.findViewById(R.id.bt_baudrate).performClick();
        assertTrue(new String(Files.readAllBytes(new File(ApplicationFolderEnum.ROOT.getFolderFile(), "setting.json").toPath()),
                StandardCharsets.UTF_8).contains("\"baudrate\":19200"));

        // Each setting is read back twice: from the app configuration, and by a fresh
        // SettingActivity that must load the stored values.
        assertEquals(20, myApp().getAppConfiguration().getLockScreenTime());
        Activity again = start(new Intent(app(), SettingActivity.class));
        assertFalse(((Switch) again.findViewById(R.id.sw_atuoscreen)).isChecked());
        assertEquals("平板自带摄像头", ((TextView) again.findViewById(R.id.tv_photo_workflow_camera)).getText().toString());
        assertEquals("ttyS3", ((EditText) again.findViewById(R.id.et_scale_com)).getText().toString());
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndInstallsIt() throws Exception {
        Activity settings = start(new Intent(app(), SettingActivity.class));
        settings.findViewById(R.id.tv_setting_update).performClick();

        // The update check offers version 2.0.25 with its notes, and the positive button accepts
        // it.
        assertTrue(waitUntil(() -> latestDialogText().contains("2.0.25 修复已知问题"), 10000));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(app()).getNextStartedActivity();
        // The install intent views the package through the app's provider authority with the
        // Android package MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.garnetec.digitalscale.provider", install.getData().getAuthority());
    }

    @Test
    public void scaleSettingShowsTheScaleReadingAndSetsItsDivision() throws Exception {
        // The stubbed scale reads 1537 through this property.
        System.setProperty("digitalscale.scale.weight", "1537");
        Activity scale = start(new Intent(app(), ScaleSettingActivity.class));
        TextView reading = scale.findViewById(R.id.tv_weight);
        assertTrue(waitUntil(() -> reading.getText().toString().contains("1537"), 10000));

        scale.findViewById(R.id.tv_interval_).performClick();
        // Fourth division entry: the interval becomes 10, so the reading is expected to round from
        // 1537 to 1540 and the interval to be saved in SPUtils.
        clickPopupItem(3);

        assertTrue(waitUntil(() -> reading.getText().toString().contains("1540"), 10000));
        assertEquals(10, new SPUtils().getScaleDivisionInterval(app()));

        scale.findViewById(R.id.tv_weightcalibration).performClick();
        // Calibrating with no weight entered is refused with a toast.
        assertEquals("请输入正确的重量", latestToast().trim());
    }

    @Test
    public void cameraSettingTakesAPictureOfTheChosenSize() throws Exception {
        Activity camera = start(new Intent(app(), CameraSettingActivity.class));
        camera.findViewById(R.id.tv_setting_picture_size).performClick();
        // Third size entry; the picture read back at the end is expected to be 640 pixels wide.
        clickPopupItem(2);
        camera.findViewById(R.id.bt_setting_picture_size).performClick();
        assertTrue(waitUntil(() -> "设置成功".equals(latestToast().trim()), 10000));

        camera.findViewById(R.id.tv_get_picture_take).performClick();
        assertTrue(waitUntil(() -> "拍照成功".equals(latestToast().trim()), 10000));
        camera.findViewById(R.id.tv_get_picture_size).performClick();
        assertTrue(waitUntil(() -> latestToast().trim().startsWith("获取成功"), 10000));
        camera.findViewById(R.id.tv_get_picture_).performClick();

        ImageView picture = camera.findViewById(R.id.iv);
        assertTrue(waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals(640, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void printSettingPrintsATestPageAndRefusesABaudRateOutOfRange() throws Exception {
        File labels = File.createTempFile("labels", ".txt");
        // Printer output goes to a temporary file through this property so the test page can be
        // read back, and the property is cleared right after.
        System.setProperty("digitalscale.printer.out", labels.getPath());
        Activity print = start(new Intent(app(), PrintSettingActivity.class));

        print.findViewById(R.id.tv_print_test).performClick();
        assertTrue(waitUntil(() -> "打印成功".equals(latestToast().trim()), 10000));
        assertTrue(new String(Files.readAllBytes(labels.toPath()), StandardCharsets.UTF_8).length() > 0);
        System.clearProperty("digitalscale.printer.out");

        ((EditText) print.findViewById(R.id.et_print_baudrate)).setText("300");
        print.findViewById(R.id.tv_et_setting_address).performClick();
        // 300 is below the 1200 minimum, so the status line shows the allowed range.
        assertEquals("波特率范围 1200–921600", ((TextView) print.findViewById(R.id.tv_print_baud_status)).getText().toString());
    }

    @Test
    public void faceSettingOpensTheFaceLibrary() throws Exception {
        Activity settings = start(new Intent(app(), SettingActivity.class));
        settings.findViewById(R.id.tv_face_setting).performClick();

        // Waits up to five seconds for the face library activity to start.
        assertNotNull(awaitActivity(FaceImageActivity.class, 5000));
    }
}
