/*
 * Static helpers that play the device and user around Robolectric. They seed permissions, network
 * and app state, advance the main looper in step with real time, drive the activities the app
 * requests, and read text back from views, dialogs, popups and toasts. A test usually calls
 * openMainScreen, or prepare, activateDevice and logIn in that order, then acts, then uses pass,
 * waitUntil or settle before reading results. The configuration helpers write through the app's
 * own AppConfiguration and save it, so later code reads the values as the login screens would have
 * stored them.
 */
package com.garnetec.digitalscale;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.application.TestMyApplication;
import com.garnetec.digitalscale.db.RecordDB;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.StoreSaveReq;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device and its user give the app in a run: granted permissions, a network, time passing,
 * the launcher and the screens the app starts. Shared by the tests and AppStart.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh start: the backend back at its starting data, the app's SCALE folders and local
     * record list in this test's empty data directory (both are fixed when the process first uses
     * them, as on a device) and start-up's permissions granted.
     */
    public static void prepare() throws IOException, ReflectiveOperationException {
        // The stub server is started and reset before the app's state is touched, so every request
        // in the test meets its starting data.
        StubServer.start(0).reset();
        // Reflection points each enum constant's private folderFile at this run's files directory,
        // followed by the constant's own path.
        Field folder = ApplicationFolderEnum.class.getDeclaredField("folderFile");
        folder.setAccessible(true);
        for (ApplicationFolderEnum each : ApplicationFolderEnum.values()) {
            folder.set(each, new File(app().getFilesDir(), each.getPath()));
        }
        Field records = RecordDB.class.getDeclaredField("recordDB");
        records.setAccessible(true);
        // Clearing the static recordDB field drops any record list held over from an earlier test.
        // The null target works because the field is static.
        records.set(null, null);
        grantPermissions();
    }

    /** The user grants every permission start-up asks for. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** The active network reaches the internet (validated), as on a connected device. */
    public static void connectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are set on the current active network. Both INTERNET and VALIDATED are
        // added, so either kind of connectivity check finds them.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Lets time pass on the main thread and in real time until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time. Each round advances the main looper's clock by 50 ms
        // and then sleeps 50 ms, so background threads also get real time to finish and post back.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after the looper has run, so results posted to the main
            // thread count in the same round.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt restores the flag and ends the wait with false, skipping the final
                // check.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline lets a condition that became true during the final
        // sleep still return true.
        return condition.getAsBoolean();
    }

    /**
     * Lets the app's background tasks end and their answers reach the screen, so that nothing of
     * one test lands in the next.
     */
    public static void settle() {
        // Waits up to 15 s for TestMyApplication.RUNNING to reach 0, then 300 ms more so work
        // posted at the very end reaches the main thread. A timeout is ignored, and the 300 ms
        // still pass.
        waitUntil(() -> TestMyApplication.RUNNING.get() == 0, 15000);
        pass(300);
    }

    /** Lets the given time pass, on the main thread and in real time. */
    public static void pass(long ms) {
        // A condition that is never true makes waitUntil use the whole time. pass(250) is about
        // five 50 ms looper steps with sleeps between.
        waitUntil(() -> false, ms);
    }

    /** Starts the activity the manifest names as launcher, as the home screen would. */
    public static Activity launch() throws ClassNotFoundException {
        // setPackage keeps the query to this app's own launcher entry. If the manifest has none,
        // resolveActivity returns null and the next line throws.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app(), launcher.activityInfo.name);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so the intent must name one.
        // setup() takes the activity through create, start and resume before it is returned.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    public static Activity followNextActivity() throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the shadow's queue, so each request is
        // started at most once and several queued requests are followed one per call.
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Waits for the app to ask for an activity of the given type, and starts it. */
    public static <T extends Activity> T awaitActivity(Class<T> type, long timeoutMs) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent intent = shadowOf(app()).peekNextStartedActivity();
            // Each round looks at the oldest queued request. One for the wanted class is taken and
            // kept; any other is discarded, so requests made meanwhile for other activities are
            // never started.
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return true;
            }
            if (intent != null) {
                shadowOf(app()).getNextStartedActivity();
            }
            return false;
        }, timeoutMs);
        // Returns null when the wait ended without a match.
        return next[0] == null ? null : type.cast(start(next[0]));
    }

    public static Dialog latestDialog() {
        // This may be a dialog that has since been dismissed, so callers that care check
        // isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the latest dialog, or "" while there is none. */
    public static String latestDialogText() {
        Dialog dialog = latestDialog();
        return dialog == null ? "" : allText(dialog.getWindow().getDecorView());
    }

    /** Taps a row of the latest list popup (SimpleListPopupwindow, WeightPopupWindow). */
    public static void clickPopupItem(int position) {
        RecyclerView rows = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
        // The popup's list is measured with unspecified specs and laid out by hand at 1000x2000 so
        // its adapter binds rows. Only rows inside that area have a view holder; a position past
        // them gives null and throws.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv).performClick();
    }

    /** The text of the latest toast, whether made with makeText or with the app's toast view; "" before any. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        // A toast with a custom view is read from that view's text views. A plain text toast falls
        // back to the text Robolectric stored.
        if (toast.getView() != null) {
            return allText(toast.getView());
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the stub server serves the path (an uploaded picture, say). */
    public static boolean served(String path) {
        try {
            // Sends a plain GET to DownManager.BASE_URL plus the path. Only status 200 counts, and
            // any I/O failure, such as no server listening, gives false.
            java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(
                    com.garnetec.digitalscale.http.DownManager.BASE_URL + path).openConnection();
            return get.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** The text of every TextView in a view tree, one after another. */
    public static String allText(View view) {
        StringBuilder text = new StringBuilder();
        // Walks the tree depth first, in child order. Each TextView adds its text and a newline,
        // even when empty, so two labels "A" and "B" give "A\nB\n".
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The device as start-up leaves it after activating SC1001 (company 7, house 1). */
    public static AppConfiguration activateDevice() {
        // Changes the configuration instance the app holds and saves it, so the app and later
        // helpers such as logIn see the same values.
        AppConfiguration config = myApp().getAppConfiguration();
        config.setEquipmentNo("SC1001");
        // The password is stored as RequestManager.getMD5 returns it, not as typed.
        config.setLoginPassWord(RequestManager.getMD5("123456"));
        config.setCompanyId("7");
        config.setKey("k-sc1001-4f7a");
        config.setHouseid("1");
        config.setHouseName("一号库");
        config.setCompanyRealname("绿园食堂");
        config.setStoreRealname("中心库");
        // The ArrayList copy can grow, unlike the fixed-size list from Arrays.asList.
        config.setUnit(new ArrayList<>(Arrays.asList("斤", "公斤", "件", "箱", "瓶")));
        // The root folder is created before save runs; after prepare, it lies under this run's
        // files directory.
        ApplicationFolderEnum.ROOT.getFolderFile().mkdirs();
        config.save();
        return config;
    }

    /** Member 1001 (张三) logged in, as the login screens leave it. */
    public static AppConfiguration logIn() {
        // Builds on activateDevice, so the device values are saved there and saved again here with
        // the member fields added.
        AppConfiguration config = activateDevice();
        config.setMember("1001");
        config.setMember_no("1001");
        config.setMemberName("张三");
        // The member type is a double here, while saveWeighed sends it as the int 1.
        config.setMemberType(1.0);
        config.setUserLogin(true);
        config.save();
        return config;
    }

    /** Member 1001 logged in on the activated device and on the main screen, online. */
    public static MainActivity openMainScreen() throws Exception {
        // Order matters. prepare resets the server, folders and records first. The network and
        // saved login are then in place before MainActivity is created, and the 2000 ms let its
        // start-up work run.
        prepare();
        connectNetwork();
        logIn();
        MainActivity main = (MainActivity) start(new Intent(app(), MainActivity.class));
        pass(2000);
        return main;
    }

    /** Taps a main-screen tab and lets its fragment load. */
    public static void openTab(MainActivity main, int tab) {
        // The tab is looked up in the activity's whole view tree; an id that is not there gives
        // null and throws.
        main.findViewById(tab).performClick();
        pass(1000);
    }

    /** The fragment that the main screen shows. */
    public static Fragment shown(MainActivity main) {
        // Returns null when nothing is in the R.id.fl container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /** A view of the fragment that the main screen shows. */
    public static <V extends View> V shownView(MainActivity main, int id) {
        // Throws when no fragment is shown or its view is not created yet, and returns null when
        // the id is not in that view.
        return shown(main).getView().findViewById(id);
    }

    /** 白菜 weighed in (or out) today by member 1001, straight through the app's own client. */
    public static void saveWeighed(boolean outbound, int grams) throws IOException {
        // The request reuses the values from activateDevice and logIn: company 7, the same member
        // and equipment, and house 1. The weight is the given grams as text, dated today by
        // DateUtils.getDate.
        StoreSaveReq req = new StoreSaveReq();
        req.setCompanyId(7);
        req.setMember_no("1001");
        req.setEquipmentNo("SC1001");
        req.setMemberType(1);
        req.setWuliaoId(11);
        req.setHouse_id("1");
        req.setWeight(String.valueOf(grams));
        req.setDate(DateUtils.getDate(new Date()));
        // The token and time sent with the request both come from this one buildToken call.
        Map<String, String> token = RequestManager.buildToken();
        HeartbeatRequest api = RequestManager.getRequestInstance(HeartbeatRequest.class);
        // execute() blocks until the answer arrives. A non-success status becomes an IOException,
        // and transport failures already throw one.
        if (!(outbound ? api.outboundSave(token.get("token"), token.get("time"), req)
                : api.storeSave(token.get("token"), token.get("time"), req)).execute().isSuccessful()) {
            throw new IOException("save refused");
        }
    }

    public static MyApplication myApp() {
        return MyApplication.getInstance();
    }
}
