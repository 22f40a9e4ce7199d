/*
 * Main screen of the terminal, built from a row of twelve tabs that each swap a fresh fragment
 * into the R.id.fl container, with the current fragment kept in myBaseFragment so key events and
 * house changes can be forwarded to it. On start, initData shows the saved company, store and
 * house names, asks the server for the device's factory settings and stores them in
 * AppConfiguration, and fetches the company's house list in the background. The house list lives
 * in companyHouses and is guarded by a sequence number and a pending flag, so one fetch runs at a
 * time and a late reply is dropped. The picker chooses a house from that list, and the choice is
 * saved back to AppConfiguration before the visible names are refreshed. The header also shows the
 * clock, the login state with member points, and an admin-password entry to settings reached by
 * tapping the time.
 */
package com.garnetec.digitalscale.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.umeng.commonsdk.UMConfigure;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.db.RecordDB;
import com.garnetec.digitalscale.file.ApplicationFileManager;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.http.CompanyHouseListParser;
import com.garnetec.digitalscale.http.DownManager;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.CompanyHouseListReq;
import com.garnetec.digitalscale.http.req.FactorySettingRequestModel;
import com.garnetec.digitalscale.http.req.GetListReq;
import com.garnetec.digitalscale.modle.House;
import com.garnetec.digitalscale.utils.AppUpdateHelper;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.MainTabIconHelper;
import com.garnetec.digitalscale.utils.NetWorkUtils;
import com.garnetec.digitalscale.utils.VersionUtils;
import com.garnetec.digitalscale.view.dialog.PublicFormDialog;
import com.garnetec.digitalscale.view.dialog.SimpleListPopupwindow;
import com.garnetec.digitalscale.view.fragment.Camera2NoPreviewFragment;
import com.garnetec.digitalscale.view.fragment.CuttingMatchingFragment;
import com.garnetec.digitalscale.view.fragment.InboundFragment;
import com.garnetec.digitalscale.view.fragment.MyBaseFragment;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;

/**
 * Registered as the click listener of every tab container and of the house-switch row in initView,
 * so all those taps arrive in onClick below.
 */
public class MainActivity extends TimerActivity implements View.OnClickListener {

    /**
     * Tab captions; onClick turns all of them gray and then the chosen one white.
     */
    private TextView tv_main_inbound, tv_main_outbound, tv_main_cutting_matching, tv_main_sell, tv_main_record,
            tv_main_inbound_scan,tv_main_outbound_scan,tv_main_fanku_scan, tv_main_photo_inbound, tv_main_photo_outbound, tv_main_photo_fanku,
            tv_main_return_inbound;
    /**
     * Tab icons, tinted normal or selected through MainTabIconHelper using the two colors loaded
     * in initMainTabIcons.
     */
    private ImageView iv_main_inbound, iv_main_outbound, iv_main_cutting_matching, iv_main_sell, iv_main_record,
            iv_main_inbound_scan,iv_main_outbound_scan,iv_main_fanku_scan, iv_main_photo_inbound, iv_main_photo_outbound, iv_main_photo_fanku,
            iv_main_return_inbound;
    /**
     * Tab containers; the selected one gets the gradient background and the others have their
     * background cleared on every tab click.
     */
    private LinearLayout ll_main_inbound, ll_main_outbound, ll_main_cutting_matching, ll_main_sell, ll_main_record,
            ll_main_inbound_scan,ll_main_outbound_scan, ll_main_fanku_scan, ll_main_photo_inbound, ll_main_photo_outbound, ll_main_photo_fanku,
            ll_main_return_inbound;
    /**
     * Toggle for the shared "together" flag held in MyApplication; it is visible only while the
     * inbound tab is showing.
     */
    private LinearLayout ll_main_together;
    private ImageView iv_main_together;
    /**
     * Row that opens the house picker; tv_main_house_name shows the saved house name, or "---"
     * when none is set.
     */
    private RelativeLayout rl_main_switch_house;
    private TextView tv_main_house_name;

    private TextView tv_main_company, tv_main_time, tv_main_weekday, tv_main_version;

    private RelativeLayout rl_user;
    private TextView tv_username, tv_main_points;
    private TextView tv_store_name;
    private ImageView iv_user_icon;

    /**
     * Houses from the last successful fetch; it is cleared and refilled in place on the main
     * thread, and picker positions index straight into it.
     */
    private ArrayList<House> companyHouses = new ArrayList<>();
    private static final String TAG_HOUSE = "HouseSwitch";
    /**
     * Deadline for one house-list fetch, 12 seconds, after which the request is treated as failed
     * and a late reply is ignored.
     */
    private static final long COMPANY_HOUSE_TIMEOUT_MS = 12000L;
    /**
     * Raised once per fetch; the timeout runnable and the reply callbacks compare their captured
     * value with it, so only the newest fetch may act.
     */
    private int companyHouseReqSeq = 0;
    /**
     * True from the moment a fetch starts until the first of reply, error, timeout or early
     * failure clears it; while true, new fetches are refused.
     */
    private volatile boolean companyHouseReqPending = false;
    /**
     * Both colors stay 0 until initMainTabIcons reads them from resources.
     */
    private int tabIconNormalColor;
    private int tabIconSelectedColor;
    /**
     * Null until initMainTabIcons runs at the end of initData, which is why resetAllTabIcons
     * checks it first.
     */
    private MainTabIconHelper.Tab[] mainTabs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * On each onTimeout from the base class the clock and weekday texts are refreshed; the weekday
     * view is optional in the layout, so it is null-checked.
     */
    @Override
    protected void onTimeout() {
        super.onTimeout();
        tv_main_time.setText(DateUtils.getDateTime());
        if (tv_main_weekday != null) {
            tv_main_weekday.setText(DateUtils.getWeekdayString());
        }
    }

    /**
     * Only the containers are found with the two-argument findView, which passes this activity as
     * their click listener; captions and icons are looked up just for styling.
     */
    @Override
    public void initView() {
        tv_main_inbound = findView(R.id.tv_main_inbound);
        tv_main_outbound = findView(R.id.tv_main_outbound);
        tv_main_cutting_matching = findView(R.id.tv_main_cutting_matching);
        tv_main_sell = findView(R.id.tv_main_sell);
        tv_main_record = findView(R.id.tv_main_record);
        tv_main_inbound_scan = findView(R.id.tv_main_inbound_scan);
        tv_main_outbound_scan = findView(R.id.tv_main_outbound_scan);

        iv_main_inbound = findView(R.id.iv_main_inbound);
        iv_main_outbound = findView(R.id.iv_main_outbound);
        iv_main_cutting_matching = findView(R.id.iv_main_cutting_matching);
        iv_main_sell = findView(R.id.iv_main_sell);
        iv_main_record = findView(R.id.iv_main_record);
        iv_main_inbound_scan = findView(R.id.iv_main_inbound_scan);
        iv_main_outbound_scan = findView(R.id.iv_main_outbound_scan);

        ll_main_inbound = findView(R.id.ll_main_inbound, this);
        ll_main_outbound = findView(R.id.ll_main_outbound, this);
        ll_main_cutting_matching = findView(R.id.ll_main_cutting_matching, this);
        ll_main_sell = findView(R.id.ll_main_sell, this);
        ll_main_record = findView(R.id.ll_main_record, this);
        ll_main_inbound_scan = findView(R.id.ll_main_inbound_scan, this);
        ll_main_outbound_scan = findView(R.id.ll_main_outbound_scan, this);
        ll_main_fanku_scan = findView(R.id.ll_main_fanku_scan, this);
        iv_main_fanku_scan = findView(R.id.iv_main_fanku_scan);
        tv_main_fanku_scan = findView(R.id.tv_main_fanku_scan);

        ll_main_photo_inbound = findView(R.id.ll_main_photo_inbound, this);
        iv_main_photo_inbound = findView(R.id.iv_main_photo_inbound);
        tv_main_photo_inbound = findView(R.id.tv_main_photo_inbound);
        ll_main_photo_outbound = findView(R.id.ll_main_photo_outbound, this);
        iv_main_photo_outbound = findView(R.id.iv_main_photo_outbound);
        tv_main_photo_outbound = findView(R.id.tv_main_photo_outbound);
        ll_main_photo_fanku = findView(R.id.ll_main_photo_fanku, this);
        iv_main_photo_fanku = findView(R.id.iv_main_photo_fanku);
        tv_main_photo_fanku = findView(R.id.tv_main_photo_fanku);

        ll_main_return_inbound = findView(R.id.ll_main_return_inbound, this);
        iv_main_return_inbound = findView(R.id.iv_main_return_inbound);
        tv_main_return_inbound = findView(R.id.tv_main_return_inbound);

        ll_main_together = findView(R.id.ll_main_together, this);
        iv_main_together = findView(R.id.iv_main_together);

        rl_main_switch_house = findView(R.id.rl_main_switch_house, this);
        tv_main_house_name = findView(R.id.tv_main_house_name);

        // rl_user gets its own listener in initEvent instead of going through onClick.
        rl_user = findView(R.id.rl_user);

        tv_main_company = findView(R.id.tv_main_company);
        tv_main_time = findView(R.id.tv_main_time);
        tv_main_weekday = findView(R.id.tv_main_weekday);
        tv_main_version = findView(R.id.tv_main_version);
        tv_username = findView(R.id.tv_username);
        iv_user_icon = findView(R.id.iv_user_icon);
        tv_main_points = findView(R.id.tv_main_points);
        tv_store_name = findView(R.id.tv_store_name);

    }

    /**
     * Fragment now in R.id.fl; onKeyDown, dispatchKeyEvent and applySelectedHouse forward to it,
     * so it must be reassigned whenever a tab replaces the fragment.
     */
    private MyBaseFragment myBaseFragment;

    /**
     * Order matters here: names are shown from the saved configuration first, then the inbound tab
     * is installed, and only after that do the server calls start, which may later overwrite those
     * names.
     */
    @Override
    public void initData() {
        // Shows whatever is already saved, so the header is filled before setFactorySetting or the
        // house fetch reply arrives.
        loadLogo();
        // The second argument is the fallback user id, used when the launching intent carries no
        // INTENT_USER_ID extra.
        InboundFragment inboundFragment = InboundFragment.createInstance(getIntent().getLongExtra
                ("INTENT_USER_ID", 1));
        fragmentManager.beginTransaction()
                .replace(R.id.fl, inboundFragment).show
                (inboundFragment).commit();
        // Tracks the startup fragment so key forwarding works before any tab is clicked.
        myBaseFragment = inboundFragment;
        // Inbound is the default tab, and it is the only tab that shows the together toggle.
        ll_main_together.setVisibility(View.VISIBLE);
        syncTogetherIcon();
        if (tv_main_weekday != null) {
            tv_main_weekday.setText(DateUtils.getWeekdayString());
        }
        if (tv_main_version != null) {
            tv_main_version.setText("V" + VersionUtils.getVersionName(this));
        }

        RecordDB.getInstance(getBaseContext()).deleteExcessRecords();

        // Shows a loading dialog and sends the factory-settings request; its reply writes the
        // configuration and the logo file that loadLogo reads.
        setFactorySetting();

        // Passing false fetches houses without a loading dialog and without opening the picker
        // afterwards; it still toasts on failure.
        ensureCompanyHouseList(false);
        // The update check is posted 1200 ms later on the decor view, so it does not compete with
        // the startup requests and dialogs above.
        getWindow().getDecorView().postDelayed(() -> AppUpdateHelper.checkOnAppColdStart(MainActivity.this), 1200L);
        // Runs last, so until it finishes mainTabs is null and the tab colors are 0.
        initMainTabIcons();
    }

    /**
     * Builds the icon table once, pairing each tab's icon view with its drawable; the same pairs
     * are passed to MainTabIconHelper.select when a tab is chosen.
     */
    private void initMainTabIcons() {
        tabIconNormalColor = getResources().getColor(R.color.tab_icon_normal);
        tabIconSelectedColor = getResources().getColor(R.color.tab_icon_selected);
        mainTabs = new MainTabIconHelper.Tab[] {
                new MainTabIconHelper.Tab(iv_main_inbound, R.drawable.ic_tab_weigh_inbound),
                new MainTabIconHelper.Tab(iv_main_outbound, R.drawable.ic_tab_weigh_outbound),
                new MainTabIconHelper.Tab(iv_main_return_inbound, R.drawable.ic_tab_weigh_return),
                new MainTabIconHelper.Tab(iv_main_cutting_matching, R.drawable.ic_tab_cutting),
                new MainTabIconHelper.Tab(iv_main_sell, R.drawable.ic_tab_sell),
                new MainTabIconHelper.Tab(iv_main_inbound_scan, R.drawable.ic_tab_scan_inbound),
                new MainTabIconHelper.Tab(iv_main_outbound_scan, R.drawable.ic_tab_scan_outbound),
                new MainTabIconHelper.Tab(iv_main_fanku_scan, R.drawable.ic_tab_scan_return),
                new MainTabIconHelper.Tab(iv_main_photo_inbound, R.drawable.ic_tab_photo_inbound),
                new MainTabIconHelper.Tab(iv_main_photo_outbound, R.drawable.ic_tab_photo_outbound),
                new MainTabIconHelper.Tab(iv_main_photo_fanku, R.drawable.ic_tab_photo_return),
                new MainTabIconHelper.Tab(iv_main_record, R.drawable.ic_tab_record)
        };
        // Puts every icon back to its normal state.
        MainTabIconHelper.bindAll(mainTabs, tabIconNormalColor, tabIconSelectedColor);
        // Then marks inbound as selected, to match the fragment installed in initData.
        MainTabIconHelper.select(iv_main_inbound, R.drawable.ic_tab_weigh_inbound, tabIconSelectedColor);
    }

    /**
     * Resets all twelve icons to normal before onClick highlights the chosen one; before
     * initMainTabIcons has run it does nothing.
     */
    private void resetAllTabIcons() {
        if (mainTabs == null) {
            return;
        }
        MainTabIconHelper.bindAll(mainTabs, tabIconNormalColor, tabIconSelectedColor);
    }

    @Override
    public void initEvent() {

        // Analytics setup happens here rather than in initData, once per initEvent call.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "test", UMConfigure.DEVICE_TYPE_PHONE, "");
        // Tapping the clock opens a one-field form; a correct admin password routes to
        // SettingActivity.
        tv_main_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                // The map key is the label shown in the form and the value is the key under which
                // the typed text comes back, read as "password" in the save listener.
                map.put("管理员密码", "password");

                PublicFormDialog dialog = new PublicFormDialog(map, MainActivity.this);
                dialog.setSaveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The form's entries are read back from the view tag dialog_form_data;
                        // without them the dialog just closes.
                        Map<String, String> r = (Map<String, String>) v.getTag(R.id.dialog_form_data);
                        if (r == null) {
                            dialog.dismiss();
                            return;
                        }
                        String pwd = r.get("password");
                        // Only the admin password saved from the server opens settings. Any other
                        // input just closes the dialog.
                        if (!TextUtils.isEmpty(pwd) && pwd.equals(MyApplication.getInstance().getAppConfiguration().getAdminPassword())) {
                            MyApplication.getInstance().route(SettingActivity.class);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // The cancel text is set after show().
                dialog.setCancelText("返回");
            }
        });

        // The user row acts as login when logged out and as logout when logged in.
        rl_user.setOnClickListener(v -> {
            AppConfiguration appConfiguration = getMyApplication().getAppConfiguration();
            if (appConfiguration.isUserLogin()) {
                // Asks for confirmation first; only the positive button changes state.
                new AlertDialog(context, "是否退出登录?", "", true, 0, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (isPositive) {
                            // The flag is saved before routing, so CameraActivity sees the
                            // logged-out state.
                            appConfiguration.setUserLogin(false);
                            appConfiguration.save();
                            getMyApplication().route(CameraActivity.class);
                            // Logging out closes this screen; the plain login route in the else
                            // branch keeps it, and onStart refreshes the user area on return.
                            finish();
                        }
                    }
                }).show();
            } else {
                getMyApplication().route(CameraActivity.class);
            }
        });
    }

    /**
     * Handles the house switch first, then every tab; each tab click resets all highlights,
     * releases the camera, and installs a new fragment.
     */
    @Override
    public void onClick(View v) {
        // Returns before the tab reset, so opening the picker leaves the current tab highlighted.
        if (v.getId() == R.id.rl_main_switch_house) {
            showCompanyHousePicker();
            return;
        }

        // A short loading dialog, closed after 500 ms, covers the fragment swap.
        showLoadingDialog("loading...");
        dismissLoadingDialogWait(500, "loading...");

        ll_main_inbound.setBackground(null);
        ll_main_outbound.setBackground(null);
        ll_main_return_inbound.setBackground(null);
        ll_main_cutting_matching.setBackground(null);
        ll_main_sell.setBackground(null);
        ll_main_record.setBackground(null);
        ll_main_inbound_scan.setBackground(null);
        ll_main_outbound_scan.setBackground(null);
        ll_main_fanku_scan.setBackground(null);
        ll_main_photo_inbound.setBackground(null);
        ll_main_photo_outbound.setBackground(null);
        ll_main_photo_fanku.setBackground(null);
        resetAllTabIcons();

        tv_main_inbound.setTextColor(getResources().getColor(R.color.gray));
        tv_main_outbound.setTextColor(getResources().getColor(R.color.gray));
        tv_main_return_inbound.setTextColor(getResources().getColor(R.color.gray));
        tv_main_cutting_matching.setTextColor(getResources().getColor(R.color.gray));
        tv_main_sell.setTextColor(getResources().getColor(R.color.gray));
        tv_main_record.setTextColor(getResources().getColor(R.color.gray));
        tv_main_inbound_scan.setTextColor(getResources().getColor(R.color.gray));
        tv_main_outbound_scan.setTextColor(getResources().getColor(R.color.gray));
        tv_main_fanku_scan.setTextColor(getResources().getColor(R.color.gray));
        tv_main_photo_inbound.setTextColor(getResources().getColor(R.color.gray));
        tv_main_photo_outbound.setTextColor(getResources().getColor(R.color.gray));
        tv_main_photo_fanku.setTextColor(getResources().getColor(R.color.gray));

        // The global UVC camera is released before any new fragment is created, so the next tab
        // can open it again.
        Camera2NoPreviewFragment.forceReleaseGlobalUvcForTabSwitch();

        // For every tab the pattern is the same: highlight its container, caption and icon, set
        // the together toggle's visibility, create its fragment, and make it myBaseFragment.
        switch (v.getId()) {
            case R.id.ll_main_inbound:
                ll_main_inbound.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_inbound.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_inbound, R.drawable.ic_tab_weigh_inbound, tabIconSelectedColor);
                ll_main_together.setVisibility(View.VISIBLE);
                syncTogetherIcon();
                myBaseFragment = InboundFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 1));
                // replace removes whichever fragment was in R.id.fl, so every tab click builds a
                // fresh instance, and clicking the current tab again also recreates it.
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_return_inbound:
                ll_main_return_inbound.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_return_inbound.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_return_inbound, R.drawable.ic_tab_weigh_return, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                // The fallback user id differs per tab: 1 for inbound, 3 here, 2 for outbound and
                // 4 for the rest; it applies only when the intent has no INTENT_USER_ID extra.
                myBaseFragment = ReturnInboundFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 3));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_outbound:
                ll_main_outbound.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_outbound.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_outbound, R.drawable.ic_tab_weigh_outbound, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = OutboundFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 2));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_cutting_matching:
                ll_main_cutting_matching.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_cutting_matching.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_cutting_matching, R.drawable.ic_tab_cutting, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = CuttingMatchingFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_sell:
                ll_main_sell.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_sell.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_sell, R.drawable.ic_tab_sell, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = SellFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_record:
                ll_main_record.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_record.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_record, R.drawable.ic_tab_record, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = RecordFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_inbound_scan:
                ll_main_inbound_scan.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_inbound_scan.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_inbound_scan, R.drawable.ic_tab_scan_inbound, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = ScanInboundFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_outbound_scan:
                ll_main_outbound_scan.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_outbound_scan.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_outbound_scan, R.drawable.ic_tab_scan_outbound, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = ScanOutboundFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_fanku_scan:
                ll_main_fanku_scan.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_fanku_scan.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_fanku_scan, R.drawable.ic_tab_scan_return, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = ScanFankuFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_photo_inbound:
                ll_main_photo_inbound.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_photo_inbound.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_photo_inbound, R.drawable.ic_tab_photo_inbound, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = PhotoInboundFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_photo_outbound:
                ll_main_photo_outbound.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_photo_outbound.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_photo_outbound, R.drawable.ic_tab_photo_outbound, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = PhotoOutboundFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            case R.id.ll_main_photo_fanku:
                ll_main_photo_fanku.setBackgroundResource(R.drawable.bg_selected_gradient_top_tab);
                tv_main_photo_fanku.setTextColor(getResources().getColor(R.color.white));
                MainTabIconHelper.select(iv_main_photo_fanku, R.drawable.ic_tab_photo_return, tabIconSelectedColor);
                ll_main_together.setVisibility(View.GONE);
                myBaseFragment = PhotoFankuFragment.createInstance(getIntent().getLongExtra("INTENT_USER_ID", 4));
                fragmentManager.beginTransaction().replace(R.id.fl, myBaseFragment).show(myBaseFragment).commit();
                break;
            // Flips the application-wide together flag and redraws its checkbox; the fragment in
            // R.id.fl is not replaced.
            case R.id.ll_main_together:
                boolean togetherState = MyApplication.getInstance().isTogether();
                MyApplication.getInstance().setTogether(!togetherState);
                syncTogetherIcon();
                break;
            default:
                break;
        }

    }

    /**
     * Opens the house picker when the network check passes; with no houses loaded, it first
     * fetches them with a loading dialog and passes itself as the success callback, so the picker
     * opens once data arrives.
     */
    private void showCompanyHousePicker() {
        if (!hasWifiNetwork()) {
            return;
        }
        if (companyHouses == null || companyHouses.isEmpty()) {
            // The fetch runs this method again only when the list is non-empty, which stops it
            // from looping when the server returns no houses.
            ensureCompanyHouseList(true, this::showCompanyHousePicker);
            return;
        }
        // Null entries are skipped when building the labels.
        ArrayList<String> labels = new ArrayList<>();
        for (House h : companyHouses) {
            if (h != null) {
                labels.add(h.getRealname());
            }
        }
        if (labels.isEmpty()) {
            Toast.makeText(context, "暂无可用库位", Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(this, labels);
        popupwindow.setPopupTitle("请选择库位");
        popupwindow.setPopupSubtitle("切换后将影响入库/出库/库存等数据");
        // Choosing a row saves that house and notifies the current fragment if the id changed; a
        // tap outside the range is ignored and leaves the popup open.
        popupwindow.setItemClick(position -> {
            if (position >= 0 && position < companyHouses.size()) {
                applySelectedHouse(companyHouses.get(position), true);
                popupwindow.dismiss();
            }
        });
        // The popup is centered over the fragment container.
        View anchor = findView(R.id.fl);
        popupwindow.showAsCenter(anchor);
    }

    /** 检查当前网络是否已联网且已验证；不可用时提示并返回 false */
    private boolean hasWifiNetwork() {
        // Only INTERNET and VALIDATED on the active network are checked, whatever its transport.
        // On false it shows its own toast, so callers just return.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            Network network = cm != null ? cm.getActiveNetwork() : null;
            boolean isWifi = false;
            if (network != null && cm != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                isWifi = capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            if (!isWifi) {
                Toast.makeText(context, "网络连接失败，请先检查网络", Toast.LENGTH_SHORT).show();
            }
            return isWifi;
        } catch (Exception e) {
            // If the lookup throws, the network is assumed usable and the caller goes on to its
            // request.
            return true;
        }
    }

    /**
     * Background fetch with no follow-up action.
     */
    private void ensureCompanyHouseList(boolean force) {
        ensureCompanyHouseList(force, null);
    }

    /**
     * @param onSuccessUi 列表拉取成功并已写入 companyHouses 后在主线程执行（用于打开选择框）；可为 null
     */
    private void ensureCompanyHouseList(boolean force, Runnable onSuccessUi) {
        // A second call while a fetch is in flight is dropped, not queued, so its onSuccessUi
        // never runs.
        if (companyHouseReqPending) {
            return;
        }
        AppConfiguration ac = getMyApplication().getAppConfiguration();
        // Without a saved company id no request is built, and nothing is shown to the user.
        if (ac == null || TextUtils.isEmpty(ac.getCompanyId())) {
            return;
        }
        if (!hasWifiNetwork()) {
            return;
        }
        // Example: fetch 3 times out, which clears pending, and fetch 4 starts; when fetch 3's
        // reply then arrives, pending is true but 3 != 4, so it is dropped.
        final int reqSeq = ++companyHouseReqSeq;
        companyHouseReqPending = true;
        // Only a user-triggered fetch shows a dialog, but every ending path calls
        // dismissLoadingDialog.
        if (force) {
            showLoadingDialog("正在加载库位...");
        }
        Log.i(TAG_HOUSE, "companyHouseList request start seq=" + reqSeq
                + " companyId=" + ac.getCompanyId()
                + " savedHouseId=" + ac.getHouseid()
                + " equipmentNo=" + ac.getEquipmentNo()
                + " baseUrl=" + DownManager.BASE_URL);
        // Deadline runnable: if the same fetch is still pending after 12 s, it clears the flag,
        // closes the dialog and toasts a timeout; later replies for that sequence number are then
        // ignored.
        getMyApplication().timeout(() -> {
            if (!companyHouseReqPending || reqSeq != companyHouseReqSeq) {
                return;
            }
            companyHouseReqPending = false;
            runOnUiThread(() -> {
                dismissLoadingDialog();
                Toast.makeText(context, "互联网请求超时，请检查网络访问", Toast.LENGTH_SHORT).show();
            });
            Log.w(TAG_HOUSE, "companyHouseList timeout seq=" + reqSeq + " companyId=" + ac.getCompanyId());
        }, COMPANY_HOUSE_TIMEOUT_MS);
        // Internet reachability is probed with a GET to a public site before the real request is
        // sent.
        NetWorkUtils.isNetWorkAvailableOfGet("https://www.baidu.com", available -> {
            if (!Boolean.TRUE.equals(available)) {
                // Clearing pending here also makes the deadline runnable return silently later, so
                // only one failure toast appears.
                companyHouseReqPending = false;
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    Toast.makeText(context, "互联网连接失败，请检查网络访问", Toast.LENGTH_SHORT).show();
                });
                Log.e(TAG_HOUSE, "companyHouseList internet unavailable seq=" + reqSeq);
                return 0;
            }
            int companyIdInt;
            try {
                String cid = ac.getCompanyId();
                if (TextUtils.isEmpty(cid)) {
                    companyHouseReqPending = false;
                    runOnUiThread(() -> {
                        dismissLoadingDialog();
                        Toast.makeText(context, "企业ID未配置", Toast.LENGTH_SHORT).show();
                    });
                    return 0;
                }
                // The id is trimmed and must be a plain integer: " 15 " gives 15, while "15.0"
                // throws and takes the format-error branch.
                companyIdInt = Integer.parseInt(cid.trim());
            } catch (NumberFormatException e) {
                companyHouseReqPending = false;
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    Toast.makeText(context, "企业ID格式错误，请检查配置", Toast.LENGTH_SHORT).show();
                });
                android.util.Log.e(TAG_HOUSE, "companyHouseList bad companyId seq=" + reqSeq, e);
                return 0;
            }
            // The token and time from buildToken go in as the first two arguments, with the
            // company id and equipment number in the body.
            HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
            Map<String, String> token = RequestManager.buildToken();
            CompanyHouseListReq req = new CompanyHouseListReq();
            req.setCompanyId(companyIdInt);
            req.setEquipmentNo(ac.getEquipmentNo());
            RequestManager.doRequest_(request.companyHouseList(
                    token.get("token"),
                    token.get("time"),
                    req
            ), new RequestCallback<JsonElement>() {
                @Override
                public void callback(JsonElement data, String message) {
                    // A reply to a request that timed out or was replaced is dropped. Cleared
                    // before the list is touched so another fetch may start. The list itself is
                    // swapped on the main thread below.
                    if (!companyHouseReqPending || reqSeq != companyHouseReqSeq) {
                        return;
                    }
                    // Cleared before parsing, so a fetch can start again even if parsing yields
                    // nothing.
                    companyHouseReqPending = false;
                    List<House> parsed = CompanyHouseListParser.parseData(data);
                    Log.i(TAG_HOUSE, "companyHouseList success seq=" + reqSeq
                            + " message=" + message
                            + " size=" + (parsed == null ? -1 : parsed.size()));
                    runOnUiThread(() -> {
                        dismissLoadingDialog();
                        // A null parse result leaves the list empty, not stale.
                        companyHouses.clear();
                        if (parsed != null) {
                            companyHouses.addAll(parsed);
                        }
                        // After every successful fetch, a house is chosen or confirmed before any
                        // picker opens.
                        ensureDefaultHouseSelectedIfNeeded();
                        // An empty list is told rather than reopening the picker, which would
                        // fetch again.
                        if (onSuccessUi != null && companyHouses.isEmpty()) {
                            Toast.makeText(context, "暂无可用库位", Toast.LENGTH_SHORT).show();
                        } else if (onSuccessUi != null) {
                            onSuccessUi.run();
                        }
                    });
                }

                @Override
                public void error(int code, String message) {
                    // The same guard as the success path: a stale error does not toast or close a
                    // newer fetch's dialog.
                    if (!companyHouseReqPending || reqSeq != companyHouseReqSeq) {
                        return;
                    }
                    companyHouseReqPending = false;
                    Log.e(TAG_HOUSE, "companyHouseList error seq=" + reqSeq + " code=" + code + " message=" + message);
                    runOnUiThread(() -> {
                        dismissLoadingDialog();
                        Toast.makeText(context, "库位加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    });
                }
            });
            return 0;
        });
    }

    /**
     * Keeps the saved house when the new list still contains it; otherwise it falls back to the
     * first house. Either way the fragment is not notified.
     */
    private void ensureDefaultHouseSelectedIfNeeded() {
        if (companyHouses == null || companyHouses.isEmpty()) {
            return;
        }
        AppConfiguration ac = getMyApplication().getAppConfiguration();
        if (ac == null) {
            return;
        }
        String saved = ac.getHouseid();
        if (!TextUtils.isEmpty(saved)) {
            for (House h : companyHouses) {
                if (h == null || h.getId() == null) {
                    continue;
                }
                // Ids are compared as integer strings, so a house id of 12.0 matches a saved "12".
                String id = String.valueOf(h.getId().intValue());
                if (saved.equals(id)) {
                    // A matching house with no saved name gets its name written; one that already
                    // has a name only refreshes the header.
                    if (TextUtils.isEmpty(ac.getHouseName())) {
                        applySelectedHouse(h, false);
                    } else {
                        loadLogo();
                    }
                    return;
                }
            }
        }
        // No saved id, or a saved id missing from the list, selects the first entry; that entry
        // may be null, in which case applySelectedHouse does nothing.
        applySelectedHouse(companyHouses.get(0), false);
    }

    /**
     * Saves id and name, then redraws the header; the fragment hears about it only when the caller
     * asks and the id differs from the saved one.
     */
    private void applySelectedHouse(House selected, boolean notifyFragment) {
        if (selected == null || selected.getId() == null) {
            return;
        }
        AppConfiguration ac = getMyApplication().getAppConfiguration();
        if (ac == null) {
            return;
        }
        // The integer id is stored as a string, in the same form
        // ensureDefaultHouseSelectedIfNeeded compares against.
        String newId = String.valueOf(selected.getId().intValue());
        String newName = selected.getRealname();
        // Computed before the setters overwrite the old id; choosing the same house again still
        // saves its name but skips onHouseChanged.
        boolean changed = !newId.equals(ac.getHouseid());
        ac.setHouseid(newId);
        ac.setHouseName(newName);
        ac.save();
        loadLogo();
        if (notifyFragment && changed && myBaseFragment != null) {
            myBaseFragment.onHouseChanged();
        }
    }

    /**
     * Mirrors MyApplication's together flag into the checkbox icon; it is called after every
     * change of that flag and when the inbound tab is shown.
     */
    private void syncTogetherIcon() {
        if (iv_main_together == null) {
            return;
        }
        if (MyApplication.getInstance().isTogether()) {
            iv_main_together.setImageResource(R.mipmap.check_true);
        } else {
            iv_main_together.setImageResource(R.mipmap.check_false);
        }
    }

    /**
     * Runs on each start, so returning from login or logout refreshes the user area.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //刷新登录状态
        checkLogState();
    }

    /**
     * Logged in: shows the member name and face and requests points. Logged out: shows the login
     * icon and placeholder points.
     */
    private void checkLogState() {
        AppConfiguration appConfiguration = getMyApplication().getAppConfiguration();
        if (appConfiguration.isUserLogin()) {
            tv_username.setText(appConfiguration.getMemberName());

            // The local icon is shown at once; Glide then loads the member face at 60x60
            // center-cropped, keeping the same icon while loading or if loading fails.
            Bitmap head = BitmapFactory.decodeResource(getResources(), R.drawable.icon_switch);
            iv_user_icon.setImageBitmap(head);
            Glide.with(context).load(appConfiguration.getMemberFace()).override(60, 60).centerCrop().placeholder(R.drawable.icon_switch).error(R.drawable.icon_switch).into(iv_user_icon);
            refreshMemberPoints(appConfiguration);
        } else {
            tv_username.setText("未登录");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_login);
            iv_user_icon.setImageBitmap(bitmap);
            if (tv_main_points != null) {
                tv_main_points.setText("积分: --");
            }
        }
    }

    /**
     * Requests the member's points and writes them to the header; with no member id no request is
     * made and the old text stays.
     */
    private void refreshMemberPoints(AppConfiguration ac) {
        if (tv_main_points == null) {
            return;
        }
        if (TextUtils.isEmpty(ac.getMember())) {
            return;
        }
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        Map query = new HashMap<>();
        query.put("equipmentNo", ac.getEquipmentNo());
        query.put("member", ac.getMember());
        // A null member type is sent as "1".
        query.put("memberType", ac.getMemberType() != null ? ("" + ac.getMemberType().intValue()) : "1");
        RequestManager.doRequest(request.getPoints(
                token.get("token"),
                token.get("time"),
                query
        ), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> data, String message) {
                if (data == null || data.get("points") == null) {
                    return;
                }
                int points = 0;
                try {
                    // The value goes through its text form and is rounded, so 12.6 shows as 13;
                    // unparseable text shows 0.
                    points = (int) Math.round(Double.parseDouble(String.valueOf(data.get("points"))));
                } catch (Exception ignored) {
                }
                final int pointsValue = points;
                runOnUiThread(() -> {
                    if (tv_main_points != null) {
                        tv_main_points.setText("积分: " + pointsValue);
                    }
                });
            }

            // On error the points text keeps its previous value.
            @Override
            public void error(int code, String message) {
            }
        });
    }

    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always gives
     * the toast.
     */
    private long lastclicktime = 0;

    /**
     * Exits only on a second press within 2500 ms. Example: presses at t=0 and t=2000 exit;
     * presses at t=0 and t=3000 toast twice, because each press resets the reference time.
     */
    @Override
    public void onBackPressed() {
        if ((new Date().getTime() - lastclicktime) <= 2500) {
            super.onBackPressed();
        } else {
            Toast.makeText(context, "在按一次退出", Toast.LENGTH_SHORT).show();
        }
        lastclicktime = new Date().getTime();
    }

    /**
     * Requests a list for the saved company, equipment and member; with no company id it returns
     * before sending anything.
     */
    private void getList() {
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        GetListReq getListReq = new GetListReq();
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        if (TextUtils.isEmpty(appConfiguration.getCompanyId())) {
            return;
        }
        // The company id must parse as an integer here, with no trimming.
        getListReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        getListReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        getListReq.setMember_no(appConfiguration.getMember());
        getListReq.setMemberType("" + appConfiguration.getMemberType().intValue());
        RequestManager.doRequest(request.getList(token.get("token"), token.get("time"), getListReq), new RequestCallback<Object>() {
            @Override
            public void callback(Object data, String next_path) {
                ArrayList<Map<String, Object>> r = (ArrayList<Map<String, Object>>) data;
                ArrayList<House> houses = new ArrayList<>();
                if (r != null && r.size() != 0) {
                    for (Map<String, Object> rr : r) {
                        // Each row map becomes a House from its id, realname and house_no; a null
                        // or empty reply gives an empty list.
                        houses.add(new House((Double) rr.get("id"), (String) rr.get("realname"), (String) rr.get("house_no")));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the main thread, a fresh inbound fragment replaces whatever is in
                        // R.id.fl.
                        InboundFragment inboundFragment = InboundFragment.createInstance(getIntent().getLongExtra
                                ("INTENT_USER_ID", 1));
                        fragmentManager.beginTransaction()
                                .replace(R.id.fl, inboundFragment).show
                                (inboundFragment).commit();
                    }
                });

            }

            @Override
            public void error(int code, String message) {
            }
        });
    }

    /**
     * Coming back to this activity redraws the names and logo, since settings may have changed
     * them.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadLogo();
    }

    /**
     * Fills the header from AppConfiguration and shows the logo file that setFactorySetting
     * writes.
     */
    private void loadLogo() {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        tv_main_company.setText(appConfiguration.getCompanyRealname());

        // Store and house names are joined with a single space.
        tv_store_name.setText(appConfiguration.getStoreRealname() + " " + appConfiguration.getHouseName());
        if (tv_main_house_name != null) {
            String hn = appConfiguration.getHouseName();
            if (TextUtils.isEmpty(hn)) {
                tv_main_house_name.setText("---");
            } else {
                tv_main_house_name.setText(hn);
            }
        }


        // When no logo file has been saved yet, the layout's existing image is kept.
        File imgFile = new File(ApplicationFolderEnum.SETTING.getFolderFile(), "loading.jpg");
        if (imgFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // false means the file is fully decoded into a bitmap, not just measured.
            options.inJustDecodeBounds = false;
            Bitmap btp = BitmapFactory.decodeFile(imgFile.getPath(),options);
            ImageView iv_logo = findView(R.id.iv_logo);
            iv_logo.setImageBitmap(btp);
        }
    }

    /**
     * Turns a numeric value into integer text, dropping any fraction: Double 12.0 gives "12", the
     * string "7.9" gives "7", and null or unparseable text gives "".
     */
    private static String mapNumberToIntString(Object val) {
        if (val == null) {
            return "";
        }
        if (val instanceof Double) {
            return String.valueOf(((Double) val).intValue());
        }
        if (val instanceof Float) {
            return String.valueOf(((Float) val).intValue());
        }
        if (val instanceof Integer) {
            return String.valueOf(val);
        }
        if (val instanceof Long) {
            return String.valueOf(val);
        }
        // Any other type is parsed from its trimmed text form.
        try {
            return String.valueOf((int) Double.parseDouble(val.toString().trim()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the equipment number and the saved login password, then copies the reply into
     * AppConfiguration, saves it, stores the logo and redraws the header; a null reply or an error
     * shows a failure message instead.
     */
    public void setFactorySetting() {
        showLoadingDialog("正在更新...");
        String equipmentNo = MyApplication.getInstance().getAppConfiguration().getEquipmentNo();
        // The password read here is written back unchanged after a successful reply.
        String password = MyApplication.getInstance().getAppConfiguration().getLoginPassWord();
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        FactorySettingRequestModel model = new FactorySettingRequestModel();
        model.setEquipmentNo(equipmentNo);
        model.setPassword(password);
        Map<String, String> token = RequestManager.buildToken();
        RequestManager.doRequest(request.getFactorySettingUpdate(token.get("token"), token.get("time"), model), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> data, String message) {
                // A null reply leaves the configuration untouched and closes the dialog after 1500
                // ms with a failure message.
                if (data == null) {
                    MainActivity.this.dismissLoadingDialogWait(1500, "更新失败");
                    return;
                }
                String equipmentLogo = (String) data.get("equipmentLogo");
                // setId receives the raw value as text, while setCompanyId receives the integer
                // form from mapNumberToIntString; a Double 5.0 would give "5.0" and "5".
                String companyId = "" + data.get("companyId");
                String adminPassword = (String) data.get("password");
                String equipmentName = (String) data.get("equipmentName");
                String model = (String) data.get("model");
                String downAppCode = (String) data.get("downAppCode");
                String downAppText = (String) data.get("downAppText");
                String welcome = (String) data.get("welcome");
                // houseId is normalized to integer text, in the same form the house list uses.
                String houseId = mapNumberToIntString(data.get("houseId"));
                String houseName = (String) data.get("houseName");
                Object keyRaw = data.get("key");
                String companyIdStr = mapNumberToIntString(data.get("companyId"));
                // A missing unit key sets unit to null; a value that is not a list throws on the
                // cast, is caught, and leaves the empty list.
                ArrayList unit = new ArrayList<>();
                try {
                    unit = (ArrayList) data.get("unit");
                } catch (Exception e) {
                }
                // A missing key is stored as "".
                String key;
                if (keyRaw != null) {
                    key = (String) keyRaw;
                } else {
                    key = "";
                }
                String companyRealname = (String) data.get("companyRealname");
                String storeRealname = (String) data.get("storeRealname");

                AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
                appConfiguration.setEquipmentNo(equipmentNo);
                appConfiguration.setId(companyId);
                appConfiguration.setAdminPassword(adminPassword);

                appConfiguration.setModel(model);
                appConfiguration.setEquipmentName(equipmentName);

                appConfiguration.setDownAppCode(downAppCode);
                appConfiguration.setDownAppText(downAppText);
                appConfiguration.setWelcome(welcome);
                appConfiguration.setCompanyRealname(companyRealname);
                appConfiguration.setStoreRealname(storeRealname);
                appConfiguration.setKey(key);
                appConfiguration.setLoginPassWord(password);
                // An empty normalized company id keeps the previously saved one.
                if (!TextUtils.isEmpty(companyIdStr)) {
                    appConfiguration.setCompanyId(companyIdStr);
                }
                // factorySetting 返回的 houseId 仅作兜底，不覆盖已设置的 houseId
                if (TextUtils.isEmpty(appConfiguration.getHouseid()) && !TextUtils.isEmpty(houseId)) {
                    appConfiguration.setHouseid(houseId);
                }
                // houseName 同样只在本地为空时兜底
                if (TextUtils.isEmpty(appConfiguration.getHouseName())) {
                    appConfiguration.setHouseName(houseName);
                }
                // Every field is set before the single save() call.
                appConfiguration.setUnit(unit);
                appConfiguration.save();

                // An absent or empty logo leaves any earlier loading.jpg in place.
                if (equipmentLogo != null && !equipmentLogo.isEmpty()) {
                    try {
                        // If the value has a prefix ending in a comma, such as a data URI header,
                        // only the text after the first comma is decoded.
                        byte[] imageBytes = Base64.decode(
                                equipmentLogo.contains(",")
                                        ? equipmentLogo.substring(equipmentLogo.indexOf(',') + 1)
                                        : equipmentLogo,
                                Base64.DEFAULT);
                        // Written to the same SETTING folder and file name that loadLogo reads.
                        ApplicationFileManager.write(ApplicationFolderEnum.SETTING, "loading.jpg", imageBytes);
                    } catch (Exception e) {
                        // A decode or write failure is only logged; the reply still counts as a
                        // successful update.
                        android.util.Log.e("MainActivity", "factorySetting loading image decode/write", e);
                    }
                }

                // The header is redrawn through runUiThread, since the saved names and logo may
                // have changed.
                runUiThread(() -> loadLogo());
                MainActivity.this.dismissLoadingDialogWait(500, "更新成功");
            }

            @Override
            public void error(int code, String message) {
                MainActivity.this.dismissLoadingDialogWait(1500, "更新失败");
            }
        });
    }

    /**
     * The current fragment handles the key first; the activity's default handling applies only if
     * the fragment returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("KeyEvent onKeyDown", (char) (keyCode + 41) + "");
        // Before any tab click this is the inbound fragment from initData.
        if (myBaseFragment != null && myBaseFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enter key releases are consumed here and forwarded to the fragment as KEYCODE_ENTER; they
     * never reach the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("KeyEvent dispatchKeyEvent", event.getAction() + "  KeyCode=" + event.getKeyCode());
        // 66 is KEYCODE_ENTER. Only ACTION_UP matches, so an Enter press still goes through the
        // default dispatch and can reach onKeyDown.
        if (event.getKeyCode() == 66 && event.getAction() == KeyEvent.ACTION_UP) {
            if (myBaseFragment != null) {
                myBaseFragment.onKeyDown(KeyEvent.KEYCODE_ENTER, event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
