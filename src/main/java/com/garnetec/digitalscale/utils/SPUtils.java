/*
 * Wraps SharedPreferences reads and writes for several unrelated settings, each group in its own
 * named file. The groups are cooking results, deleted cooking entries, report settings, an
 * equipment string with a first-run flag in one shared file, the face list, recent accounts,
 * printer and scale settings in the setting file, and pending audit image pairs. All methods are
 * instance methods reading public, non-final name fields, so changing a field on one instance
 * changes only where that instance reads and writes. Most setters use commit, which writes
 * synchronously and returns success; the baud rate, division interval and pair removal use apply,
 * which returns at once and writes in the background.
 */
package com.garnetec.digitalscale.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

public class SPUtils {

    private static final String KEY_SCALE_DIVISION_INTERVAL = "scale_division_interval";
    private static final String KEY_PRINT_BAUDRATE = "print_baudrate";
    public static final int DEFAULT_PRINT_BAUDRATE = 115200;
    /** 打印波特率可调范围 */
    public static final int MIN_PRINT_BAUDRATE = 1200;
    public static final int MAX_PRINT_BAUDRATE = 921600;

    /**
     * File whose keys are face image strings and whose values are the paired strings.
     */
    private static final String SP_PENDING_AUDIT_IMAGE = "pending_audit_image_upload";

    // 删除的菜谱记录
    public String SP_FILENAME_DELCOOKING = "delcookingmenu";
    public String SP_KEY_DELCOOKING = "delcookingmenu";
    // 烹饪结果
    public String SP_FILENAME_COOKINGRESULT = "cookingResult";
    // 报表
    public String SP_FILENAME_REPORT = "report";
    public String SP_KEY_DELMENU = "delmenu";
    public String SP_KEY_PASSWORLD = "passworld";

    // AES设备号保存
    public String SP_FILENAME_AES = "delcookingmenu_";
    /**
     * This file also holds the SP_ISFIRST flag; SP_KEY_AES is the key of the string read by
     * getAESEquipmentNo.
     */
    public String SP_KEY_AES = "delcookingmenu_";

    // 是否首次创建 MenuBB
    public String SP_ISFIRST = "isfirst";

    // 人脸列表
    public String FACE_LIST = "face_list";
    // 近期账户列表
    public String HISTORY_ACCOUNT_LIST = "history_account_list";


    /*============= 烹饪结果记录 =================*/
    /**
     * 保存烹饪结果
     *
     * @param context 上下文
     * @param status  结束状态
     */
    public boolean saveCookingResult_end(Context context, int status) {
        // endTime and status are written in one commit, so they are stored together or not at all;
        // other keys in the file are left untouched.
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_COOKINGRESULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // endTime stores the finish time in milliseconds.
        Calendar instance = Calendar.getInstance();
        long endTime = instance.getTimeInMillis();
        editor.putLong("endTime", endTime);
        editor.putInt("status", status);
        return editor.commit();
    }

    public boolean cleanCookingResult(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_COOKINGRESULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in the cookingResult file, not only endTime and status.
        return editor.clear().commit();
    }

    /*============= 删除烹饪结果记录 =================*/
    // save
    private boolean savaDelCookingMenu(Context context, Set<String> list) {
        // The stored set and the new entries are merged, so earlier entries are kept and
        // duplicates collapse, and the union is written back.
        Set<String> delCookingMenu = getDelCookingMenu(context);
        for (String s : list) {
            delCookingMenu.add(s);
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_DELCOOKING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(SP_KEY_DELCOOKING, delCookingMenu);
        return editor.commit();
    }

    private boolean cleanDelCookingMenu(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_DELCOOKING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.clear().commit();
    }

    public Set<String> getDelCookingMenu(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_DELCOOKING, Context.MODE_PRIVATE);
        // An empty ArraySet is returned when nothing is stored.
        return preferences.getStringSet(SP_KEY_DELCOOKING, new ArraySet<>());
    }

    /*============= 删除烹饪结果记录(end) =================*/


    /*============== 报表相关：密码&  ==============*/
    // get
    public String getReportPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_REPORT, Context.MODE_PRIVATE);
        // Defaults to the string 0 when no password has been stored.
        return preferences.getString(SP_KEY_PASSWORLD, "0");
    }

    public String getReportDelmenu(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_REPORT, Context.MODE_PRIVATE);
        return preferences.getString(SP_KEY_DELMENU, "0");
    }

    // save
    public boolean setReportPassword(Context context, String pass) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_REPORT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.putString(SP_KEY_PASSWORLD, pass).commit();
    }

    public boolean setReportDelmenu(Context context, String delmenu) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_REPORT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.putString(SP_KEY_DELMENU, delmenu).commit();
    }


    /*============== AES相关 ==============*/
    // 获取AES字符串
    public String getAESEquipmentNo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_AES, Context.MODE_PRIVATE);
        return preferences.getString(SP_KEY_AES, "");
    }

    // save
    public boolean setAESEquipmentNo(Context context, String aes) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_AES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.putString(SP_KEY_AES, aes).commit();
    }


    /*============== MenuBB检测 相关 ==============*/
    // get
    public boolean getIsFirstCreatMenuBB(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_AES, Context.MODE_PRIVATE);
        // Reads the same file as getAESEquipmentNo and returns true when no flag has been stored.
        return preferences.getBoolean(SP_ISFIRST, true);
    }

    // save
    public boolean setIsFirstCreatMenuBB(Context context, boolean b) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILENAME_AES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.putBoolean(SP_ISFIRST, b).commit();
    }


    /*============== 人脸列表 相关 ==============*/
    // get
    public String getFaceList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FACE_LIST, Context.MODE_PRIVATE);
        // The list is one string under a key named like its file; nothing stored gives an empty
        // string.
        return preferences.getString(FACE_LIST, "");
    }

    // save
    public boolean setFaceList(Context context, String b) {
        SharedPreferences preferences = context.getSharedPreferences(FACE_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.putString(FACE_LIST, b).commit();
    }


    /*============== 保存近期账号list 相关 ==============*/
    // get
    public ArrayList<String> getHistoryAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(HISTORY_ACCOUNT_LIST, Context.MODE_PRIVATE);
        // Accounts are kept as one string with every entry followed by an underscore. For example,
        // a_b_ splits into [a, b] once empty pieces are skipped. An account containing an
        // underscore therefore comes back split into several entries, and empty accounts are
        // dropped.
        String[] split = preferences.getString(HISTORY_ACCOUNT_LIST, "").split("_");
        ArrayList<String> history = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            if (!TextUtils.isEmpty(split[i])) {
                history.add(split[i]);
            }
        }
        return history;
    }

    // save
    public boolean setHistoryAccount(Context context, ArrayList<String> b) {
        SharedPreferences preferences = context.getSharedPreferences(HISTORY_ACCOUNT_LIST, Context.MODE_PRIVATE);
        String s = new String();
        for (int i = 0; i < b.size(); i++) {
            // Each element, the last included, gets a trailing underscore, which getHistoryAccount
            // discards.
            s += b.get(i) + "_";
        }
        return preferences.edit().putString(HISTORY_ACCOUNT_LIST, s).commit();
    }

    // add 添加
    public boolean addHistoryAccount(Context context, String account) {
        // Appends without checking for duplicates and rewrites the whole list in one commit.
        ArrayList<String> list = getHistoryAccount(context);
        list.add(account);
        return setHistoryAccount(context, list);
    }


    /*============== 打印机串号 相关 ==============*/
    // get
    public String getPrintCOMName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Without a stored value the printer port is ttyS2; the scale port below defaults to
        // ttyS0.
        return preferences.getString("printcomname", "ttyS2");
    }

    // save
    public boolean setPrintCOMName(Context context, String comName) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.putString("printcomname", comName).commit();
    }

    public int getPrintBaudrate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getInt(KEY_PRINT_BAUDRATE, DEFAULT_PRINT_BAUDRATE);
    }

    public void setPrintBaudrate(Context context, int baudrate) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_PRINT_BAUDRATE, baudrate).apply();
    }

    /*============== 称实时重量串口 相关 ==============*/
    // get
    public String getScaleCOMName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getString("scalecomname", "ttyS0");
    }

    // save
    public boolean setScaleCOMName(Context context, String comName) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        return editor.putString("scalecomname", comName).commit();
    }

    /**
     * 称重分度值，默认 1
     */
    public int getScaleDivisionInterval(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns 1 when nothing is stored; the setter stores any int as given.
        return preferences.getInt(KEY_SCALE_DIVISION_INTERVAL, 1);
    }

    public void setScaleDivisionInterval(Context context, int interval) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SCALE_DIVISION_INTERVAL, interval).apply();
    }

    /*============== 待上传审核图片 ==============*/

    /**
     * 登记一对待上传图。
     */
    public void putPendingAuditImagePair(Context context, String faceBig64, String similarBig64) {
        // A null context, or an empty key or value, is ignored; an existing entry for the same
        // face string is overwritten.
        if (context == null || TextUtils.isEmpty(faceBig64) || TextUtils.isEmpty(similarBig64)) {
            return;
        }
        // commit blocks until the write finishes, but its result is not returned to the caller.
        context.getSharedPreferences(SP_PENDING_AUDIT_IMAGE, Context.MODE_PRIVATE)
                .edit()
                .putString(faceBig64, similarBig64)
                .commit();
    }

    /**
     * 返回该键登记的值；未登记则 null。
     */
    public String getPendingAuditIdForImagePair(Context context, String faceBig64) {
        if (context == null || TextUtils.isEmpty(faceBig64)) {
            return null;
        }
        // Returns exactly the string putPendingAuditImagePair stored under this key.
        return context.getSharedPreferences(SP_PENDING_AUDIT_IMAGE, Context.MODE_PRIVATE)
                .getString(faceBig64, null);
    }

    public void removePendingAuditImagePair(Context context, String faceBig64) {
        if (context == null || TextUtils.isEmpty(faceBig64)) {
            return;
        }
        // apply returns before the change reaches disk, though later reads through these
        // preferences already see the removal.
        context.getSharedPreferences(SP_PENDING_AUDIT_IMAGE, Context.MODE_PRIVATE)
                .edit()
                .remove(faceBig64)
                .apply();
    }
}
