/*
 * Tests the account-login form on CameraActivity against the stub server, and the idle lock
 * screen. Setup activates the device, opens the login screen, and switches it to account login.
 * Each test then types credentials and presses login through type().
 */
package com.garnetec.digitalscale;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.activity.CameraActivity;
import com.garnetec.digitalscale.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private CameraActivity login;

    @Before
    public void setUp() throws Exception {
        prepare();
        connectNetwork();
        activateDevice();
        login = (CameraActivity) start(new Intent(app(), CameraActivity.class));
        // Tapping tv_logintype switches the face screen to the account form that the tests type
        // into.
        login.findViewById(R.id.tv_logintype).performClick();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void accountLoginStoresTheMemberAndOpensTheMainScreen() throws Exception {
        type("zhangsan", "zs123");

        // A good login must open MainActivity within 10 s and store member 1001's details from the
        // server. The account also becomes the first entry in the login history.
        assertNotNull(awaitActivity(MainActivity.class, 10000));
        AppConfiguration config = myApp().getAppConfiguration();
        assertTrue(config.isUserLogin());
        assertEquals("1001", config.getMember());
        assertEquals("张三", config.getMemberName());
        assertEquals(1.0, config.getMemberType(), 0);
        assertEquals("zhangsan", new SPUtils().getHistoryAccount(app()).get(0));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        type("zhangsan", "wrong");

        assertTrue(waitUntil(() -> latestToast().contains("账号或密码错误"), 10000));
        // A refused login must leave the configuration logged out.
        assertFalse(myApp().getAppConfiguration().isUserLogin());
    }

    @Test
    public void emptyPasswordIsRefused() {
        type("zhangsan", "");

        assertTrue(waitUntil(() -> latestToast().contains("账号和密码不能为空"), 3000));
    }

    @Test
    public void idleScreenLocksAfterTheSetTimeAndUnlocksBySliding() {
        // With lock time 12, the lock must not show after 8 s but must show by about 16 s. That
        // brackets the 12 seconds set.
        myApp().getAppConfiguration().setLockScreenTime(12);

        pass(8000);
        assertFalse(lockShowing());
        assertTrue(waitUntil(this::lockShowing, 8000));

        SeekBar slider = latestDialog().findViewById(R.id.sb_unlock);
        slider.setProgress(90);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to
        // finish the slide at progress 90.
        org.robolectric.Shadows.shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertFalse(lockShowing());
    }

    /**
     * The lock counts as showing only while the newest dialog is showing and holds the unlock
     * slider.
     */
    private boolean lockShowing() {
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.sb_unlock) != null;
    }

    private void type(String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }
}
