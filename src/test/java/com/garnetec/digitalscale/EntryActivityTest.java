/*
 * Drives the first-run screen through its branches: no network, denied file permission, the
 * device-setup form (good, wrong and empty input), and an offline start with a stored equipment
 * number. Every test starts from prepare() and ends with settle(). The form helpers fill rows by
 * their visible labels. MainScreenTest reuses them for its password form.
 */
package com.garnetec.digitalscale;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.utils.AESUtils;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.activity.CameraActivity;
import com.garnetec.digitalscale.view.activity.EntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void launcherWithoutNetworkOrSetupAsksForNetwork() throws Exception {
        // With neither a network nor a stored setup, the launcher must land on EntryActivity and
        // show the no-network message within 5 s.
        Activity entry = launch();

        assertTrue(entry instanceof EntryActivity);
        assertTrue(waitUntil(() -> "当前无网络，请先连接网络".equals(message(entry)), 5000));

        // The network comes later: the system calls back on its own thread, once per network.
        connectNetwork();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each onAvailable call is made off the main thread, as the system would make it. Two
        // rounds mimic two networks arriving, so the form must still appear only once.
        Thread system = new Thread(() -> {
            for (int network = 0; network < 2; network++) {
                // The callbacks are copied into a new list first because a callback may unregister
                // itself while the loop runs, which would otherwise change the live list
                // mid-iteration.
                for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                    callback.onAvailable(cm.getActiveNetwork());
                }
            }
        });
        system.start();
        system.join();
        awaitForm();
        // Exactly one shown dialog may hold the form, even though onAvailable fired twice for
        // every registered callback.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.ll_form) != null).count());
        // After a network is found, every callback must have been unregistered, so later network
        // changes cannot reopen the form.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void deniedFilePermissionIsTold() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity entry = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(entry).getLastRequestedPermission();

        // The result array must be the same length as the permissions actually requested, each
        // entry set to denied, so the activity sees a full refusal.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        entry.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        assertTrue(waitUntil(() -> "权限被拒绝".equals(message(entry)), 5000));
    }

    @Test
    public void setupFormStoresDeviceSettingsAndOpensLogin() throws Exception {
        connectNetwork();
        Activity entry = launch();
        Dialog form = awaitForm();

        // With equipment number SC1001 and password 123456, the stub server accepts the setup.
        // Each field below must match what the server returns.
        submitForm(form, "SC1001", "123456");

        assertNotNull(awaitActivity(CameraActivity.class, 15000));
        AppConfiguration config = myApp().getAppConfiguration();
        assertEquals("7", config.getCompanyId());
        assertEquals("k-sc1001-4f7a", config.getKey());
        assertEquals("1", config.getHouseid());
        assertEquals("一号库", config.getHouseName());
        assertEquals("件", config.getUnit().get(2));
        // The equipment number is kept encrypted in preferences, so it is decrypted to compare it
        // with the typed SC1001.
        assertEquals("SC1001", AESUtils.decrypt(new SPUtils().getAESEquipmentNo(entry)));
        assertTrue(new File(ApplicationFolderEnum.SETTING.getFolderFile(), "loading.jpg").length() > 0);
        // Setup must also leave a non-empty loading image in SETTING and a non-empty setting.json
        // in ROOT.
        assertTrue(new File(ApplicationFolderEnum.ROOT.getFolderFile(), "setting.json").length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndReopensTheForm() throws Exception {
        connectNetwork();
        launch();
        Dialog form = awaitForm();

        submitForm(form, "SC1001", "654321");

        // The wrong password 654321 must bring up an alert whose message text is the server's
        // error string.
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("机台号或密码错误", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // After the error, a newer dialog must be showing that is neither the old form nor the
        // alert: the reopened form.
        assertTrue(waitUntil(() -> latestDialog() != form && latestDialog() != error && latestDialog().isShowing(), 5000));
        // A null company id counts as empty, so the check passes whether the failed setup left it
        // null or blank.
        assertEquals("", myApp().getAppConfiguration().getCompanyId() == null ? "" : myApp().getAppConfiguration().getCompanyId());
    }

    @Test
    public void emptyFieldIsNotSent() throws Exception {
        connectNetwork();
        launch();
        Dialog form = awaitForm();

        submitForm(form, "SC1001", "");
        // The 1.5 s wait gives a request that should not have been sent time to complete, so the
        // checks below are not passing only because nothing has happened yet.
        pass(1500);

        assertTrue(form.isShowing());
        assertNull(myApp().getAppConfiguration().getKey());
    }

    @Test
    public void offlineStartAcceptsTheStoredEquipmentNumber() throws Exception {
        // A stored configuration with equipment number SC1001 and the same number encrypted in
        // preferences stand in for a device set up on an earlier run.
        AppConfiguration stored = new AppConfiguration();
        stored.setEquipmentNo("SC1001");
        stored.setCompanyId("7");
        myApp().setAppConfiguration(stored);
        // ROOT is created before save() so the configuration has a folder to be written into.
        ApplicationFolderEnum.ROOT.getFolderFile().mkdirs();
        stored.save();
        new SPUtils().setAESEquipmentNo(app(), AESUtils.encrypt("SC1001"));

        Activity entry = launch();

        // Either message is accepted: the match message may already have been replaced by the
        // face-library message by the time the poll reads it.
        assertTrue(waitUntil(() -> message(entry).startsWith("机台号与本地记录匹配") || message(entry).startsWith("人脸"), 5000));
        assertNotNull(awaitActivity(CameraActivity.class, 15000));
    }

    private static String message(Activity entry) {
        return ((TextView) entry.findViewById(R.id.tv_init_msg)).getText().toString();
    }

    /**
     * Waits up to 10 s for the newest dialog to hold the form layout, then returns it. The
     * assertion fails the test if no form appears.
     */
    private static Dialog awaitForm() {
        assertTrue(waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.ll_form) != null, 10000));
        return latestDialog();
    }

    /** Types into the form's rows by their labels and presses save. */
    static void submitForm(Dialog form, String equipmentNo, String password) {
        // The keys are the rows' visible labels. Map.of rejects null values, so an empty field is
        // passed as "".
        Map<String, String> values = Map.of("机台号", equipmentNo, "密码", password);
        fill(form.findViewById(R.id.ll_form), values);
        form.findViewById(R.id.btn_save_notice).performClick();
    }

    /**
     * Walks the view tree depth-first. A ViewGroup counts as a form row only when it holds both a
     * title and an edit box and the title's direct parent is that group. This keeps the outer
     * container, which also finds a row's title as a descendant, from matching. A label missing
     * from the map sets null text, which a TextView shows as empty. After a row is filled, the
     * walk does not go into its children.
     */
    static void fill(View view, Map<String, String> values) {
        if (view instanceof ViewGroup) {
            TextView title = view.findViewById(R.id.dialog_form_title);
            EditText edit = view.findViewById(R.id.dialog_form_edit);
            if (title != null && edit != null && title.getParent() == view) {
                edit.setText(values.get(title.getText().toString()));
                return;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fill(((ViewGroup) view).getChildAt(i), values);
            }
        }
    }
}
