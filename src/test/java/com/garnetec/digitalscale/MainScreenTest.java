/*
 * Checks the main screen's controls once the main screen has opened: tab switching, the together
 * flag, the admin-password route to settings, the house picker, the points badge and logout. The
 * house-picker test also empties the stub server's house list through reflection, so the picker's
 * empty case can be seen.
 */
package com.garnetec.digitalscale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.garnetec.digitalscale.view.activity.MainActivity;
import com.garnetec.digitalscale.view.activity.SettingActivity;
import com.garnetec.digitalscale.view.fragment.CuttingMatchingFragment;
import com.garnetec.digitalscale.view.fragment.InboundFragment;
import com.garnetec.digitalscale.view.fragment.OutboundFragment;
import com.garnetec.digitalscale.view.fragment.PhotoFankuFragment;
import com.garnetec.digitalscale.view.fragment.PhotoInboundFragment;
import com.garnetec.digitalscale.view.fragment.PhotoOutboundFragment;
import com.garnetec.digitalscale.view.fragment.RecordFragment;
import com.garnetec.digitalscale.view.fragment.ReturnInboundFragment;
import com.garnetec.digitalscale.view.fragment.ScanFankuFragment;
import com.garnetec.digitalscale.view.fragment.ScanInboundFragment;
import com.garnetec.digitalscale.view.fragment.ScanOutboundFragment;
import com.garnetec.digitalscale.view.fragment.SellFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = openMainScreen();
        // The 1 s pause gives the screen's first loads time to finish before any control is
        // pressed.
        pass(1000);
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void eachTabShowsItsFragment() {
        // Map.ofEntries gives no iteration order, so each click is checked on its own against the
        // tab's expected fragment, whatever the order.
        Map<Integer, Class<? extends Fragment>> tabs = Map.ofEntries(
                Map.entry(R.id.ll_main_outbound, OutboundFragment.class),
                Map.entry(R.id.ll_main_return_inbound, ReturnInboundFragment.class),
                Map.entry(R.id.ll_main_cutting_matching, CuttingMatchingFragment.class),
                Map.entry(R.id.ll_main_sell, SellFragment.class),
                Map.entry(R.id.ll_main_record, RecordFragment.class),
                Map.entry(R.id.ll_main_inbound_scan, ScanInboundFragment.class),
                Map.entry(R.id.ll_main_outbound_scan, ScanOutboundFragment.class),
                Map.entry(R.id.ll_main_fanku_scan, ScanFankuFragment.class),
                Map.entry(R.id.ll_main_photo_inbound, PhotoInboundFragment.class),
                Map.entry(R.id.ll_main_photo_outbound, PhotoOutboundFragment.class),
                Map.entry(R.id.ll_main_photo_fanku, PhotoFankuFragment.class),
                Map.entry(R.id.ll_main_inbound, InboundFragment.class));
        // Before any tap, the inbound fragment is the one shown.
        assertTrue(shown(main) instanceof InboundFragment);
        for (Map.Entry<Integer, Class<? extends Fragment>> tab : tabs.entrySet()) {
            main.findViewById(tab.getKey()).performClick();
            pass(600);
            assertEquals(tab.getValue(), shown(main).getClass());
        }
    }

    @Test
    public void togetherToggleFlipsTheFlag() {
        boolean before = myApp().isTogether();
        main.findViewById(R.id.ll_main_together).performClick();
        // One tap must invert the flag, whichever value it started with.
        assertEquals(!before, myApp().isTogether());
    }

    @Test
    public void clockOpensSettingsOnlyWithTheAdminPassword() {
        main.findViewById(R.id.tv_main_time).performClick();
        Dialog form = latestDialog();
        EntryActivityTest.fill(form.findViewById(R.id.ll_form), Map.of("管理员密码", "1234"));
        form.findViewById(R.id.btn_save_notice).performClick();
        pass(500);
        // The wrong password 1234 must start no activity. getNextStartedActivity also removes what
        // it returns, so the check below sees only later starts.
        assertNull(shadowOf(app()).getNextStartedActivity());

        main.findViewById(R.id.tv_main_time).performClick();
        form = latestDialog();
        EntryActivityTest.fill(form.findViewById(R.id.ll_form), Map.of("管理员密码", "8888"));
        form.findViewById(R.id.btn_save_notice).performClick();
        // Password 8888 must start SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void housePickerStoresTheChosenHouse() throws Exception {
        main.findViewById(R.id.rl_main_switch_house).performClick();
        pass(2000);
        // The second popup item must store house id 2 and show its name 冷藏库 in the header.
        clickPopupItem(1);

        assertEquals("2", myApp().getAppConfiguration().getHouseid());
        assertEquals("冷藏库", ((TextView) main.findViewById(R.id.tv_main_house_name)).getText().toString());

        // A company left with no house: the picker says so rather than asking the server again.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // Reflection reaches the stub server's private JSON data, and its houses list is replaced
        // with an empty array. A fresh MainActivity then loads that empty list.
        Object data = store.get(StubServer.start(0));
        Field json = data.getClass().getDeclaredField("data");
        json.setAccessible(true);
        ((JsonObject) json.get(data)).add("houses", new JsonArray());
        MainActivity emptied = (MainActivity) start(new Intent(app(), MainActivity.class));
        pass(2000);
        emptied.findViewById(R.id.rl_main_switch_house).performClick();
        // With no houses, tapping the picker must toast that no house is available. The text is
        // trimmed before it is compared.
        assertTrue(waitUntil(() -> "暂无可用库位".equals(latestToast().trim()), 5000));
    }

    @Test
    public void pointsBadgeAndLogout() throws Exception {
        assertTrue(waitUntil(() -> "积分: 0".equals(((TextView) main.findViewById(R.id.tv_main_points)).getText().toString()), 5000));

        main.findViewById(R.id.rl_user).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(200);

        assertFalse(myApp().getAppConfiguration().isUserLogin());
        assertTrue(main.isFinishing());
    }
}
