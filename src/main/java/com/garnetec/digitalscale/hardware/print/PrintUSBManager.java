/*
 * Drives a serial label printer through the AutoReplyPrint native library as a lazily created
 * singleton. Construction reads the port name and baud rate from SPUtils, opens the port into
 * printerHandle and registers event callbacks. reopenCom and close remove those callbacks before
 * closing, and a port-closed event from the library clears the handle. Every label method runs the
 * same sequence on the shared handle: multi-byte text with encoding 1, begin a page, draw lines at
 * fixed coordinates, print the page, and, for the business labels, cut the paper. Weights print
 * unchanged when the application unit is G and are otherwise divided by that unit's getWeight() to
 * two decimals.
 */
package com.garnetec.digitalscale.hardware.print;

import android.content.Context;
import android.util.Log;

import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.http.req.ReturnInboundSaveReq;
import com.garnetec.digitalscale.http.req.StoreSaveReq;
import com.garnetec.digitalscale.http.resp.Cookmenu;
import com.garnetec.digitalscale.http.resp.MaterialItem;
import com.garnetec.digitalscale.http.resp.StoreLogResp;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.utils.DateUtils;
import com.garnetec.digitalscale.utils.SPUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通过串口连接标签打印机，使用 AutoReplyPrint 指令打印标签
 */
public class PrintUSBManager {
    /**
     * Native port handle shared by every method. Pointer.NULL, which JNA defines as null, marks
     * the port as not open. openComPort sets it and ClosePort clears it.
     */
    private Pointer printerHandle = Pointer.NULL;
    /**
     * Stays null until getInstance(Context) runs for the first time.
     */
    private static PrintUSBManager INSTANCE;

    /**
     * Creating the singleton opens the serial device at once, using the saved baud rate.
     */
    private PrintUSBManager(Context context) {
        SPUtils spUtils = new SPUtils();
        int baudrate = spUtils.getPrintBaudrate(context);
        openComPort(context, baudrate);
    }

    /**
     * 根据串口号和波特率打开串口
     */
    private void openComPort(Context context, int baudrate) {
        // The path is "/dev/" plus the saved name, so a saved name of ttyS1 opens /dev/ttyS1.
        String comName = new SPUtils().getPrintCOMName(context);
        String portPath = "/dev/" + comName;
        // The returned handle is stored even if opening did not succeed. reopenCom reports success
        // by checking whether it is non-null.
        printerHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenCom(portPath, baudrate, 8, 0, 0, 0, 1);
        Log.i("PrintUSBManager", "open " + portPath + " baud=" + baudrate);
        // Listeners are added after every open. Because reopenCom and close remove them before
        // closing, only one set is registered at a time.
        AddCallback();
    }

    /**
     * 重新打开串口
     */
    public boolean reopenCom(Context context, int baudrate) {
        // Callbacks are removed before the port is closed, so this deliberate close does not reach
        // closedCallback. openComPort then adds them again.
        RemoveCallback();
        ClosePort();
        openComPort(context, baudrate);
        // True only when the fresh open produced a non-null handle.
        return printerHandle != Pointer.NULL;
    }

    /**
     * Returns null if getInstance(Context) has never been called, so callers without a Context
     * depend on an earlier initialisation.
     */
    public static PrintUSBManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first call constructs the instance and opens the port. Later calls ignore the Context
     * and return the same object, so changed port settings only take effect through reopenCom.
     */
    public static PrintUSBManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PrintUSBManager(context);
        }
        return INSTANCE;
    }

    public String enumUsb() {
        // Returns the library's USB printer names as one bracketed, comma-separated string, such
        // as "[a, b]". It does not use printerHandle.
        String[] printerNames = AutoReplyPrint.CP_Port_EnumUsb_Helper.EnumUsb();
        return Arrays.toString(printerNames);
    }

    /**
     * Test label on a 384×240 page with two text lines and a barcode. It waits up to 30000 ms for
     * the print result and returns it. Unlike the business labels, it never cuts the paper.
     */
    public boolean printTest() {
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printerHandle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printerHandle, 1);
        AutoReplyPrint.INSTANCE.CP_Label_PageBegin(printerHandle, 0, 0, 384, 240, 0);
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 10, 20, 24, 0, "型号：P58A+");
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 10, 60, 24, 0, "MFG ：00");
        AutoReplyPrint.INSTANCE.CP_Label_DrawBarcode(printerHandle, 10, 100, 8, 2, 60, 2, 0, "No.123456");
        AutoReplyPrint.INSTANCE.CP_Label_PagePrint(printerHandle, 1);
        return AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(printerHandle, 30000);
    }

    /**
     * The callbacks are kept in fields so that RemoveCallback receives the same instances
     * AddCallback registered. This also keeps them referenced while native code may invoke them.
     */
    AutoReplyPrint.CP_OnPortOpenedEvent_Callback openedCallback = (port, messageText, userData) -> {
    };
    AutoReplyPrint.CP_OnPortOpenFailedEvent_Callback openFailedCallback = (port, messageText, userData) -> {
    };
    /**
     * A close reported by the library goes through ClosePort, which sets printerHandle back to
     * NULL so later checks treat the port as closed.
     */
    AutoReplyPrint.CP_OnPortClosedEvent_Callback closedCallback = (port, userData) -> {
        ClosePort();
    };
    AutoReplyPrint.CP_OnPrinterStatusEvent_Callback statusCallback = (port, printerStatus, offlineStatus, userData) -> {
    };
    AutoReplyPrint.CP_OnPrinterReceivedEvent_Callback receivedCallback = new AutoReplyPrint.CP_OnPrinterReceivedEvent_Callback() {
        @Override
        public void CP_OnPrinterReceivedEvent(Pointer port, int lastreadbytes, Pointer userData) {
        }
    };
    AutoReplyPrint.CP_OnPrinterPrintedEvent_Callback printedCallback = new AutoReplyPrint.CP_OnPrinterPrintedEvent_Callback() {
        @Override
        public void CP_OnPrinterPrintedEvent(Pointer port, int printedbytes, Pointer userData) {
        }
    };

    /**
     * Registers all six listeners with a null user-data pointer. It is called after each open
     * attempt and must be paired with RemoveCallback before the port is opened again.
     */
    private void AddCallback() {
        AutoReplyPrint.INSTANCE.CP_Port_AddOnPortOpenedEvent(openedCallback, Pointer.NULL);
        AutoReplyPrint.INSTANCE.CP_Port_AddOnPortOpenFailedEvent(openFailedCallback, Pointer.NULL);
        AutoReplyPrint.INSTANCE.CP_Port_AddOnPortClosedEvent(closedCallback, Pointer.NULL);
        AutoReplyPrint.INSTANCE.CP_Printer_AddOnPrinterStatusEvent(statusCallback, Pointer.NULL);
        AutoReplyPrint.INSTANCE.CP_Printer_AddOnPrinterReceivedEvent(receivedCallback, Pointer.NULL);
        AutoReplyPrint.INSTANCE.CP_Printer_AddOnPrinterPrintedEvent(printedCallback, Pointer.NULL);
    }

    /**
     * Mirror of AddCallback, passing the same field instances so each registration is matched.
     */
    private void RemoveCallback() {
        AutoReplyPrint.INSTANCE.CP_Port_RemoveOnPortOpenedEvent(openedCallback);
        AutoReplyPrint.INSTANCE.CP_Port_RemoveOnPortOpenFailedEvent(openFailedCallback);
        AutoReplyPrint.INSTANCE.CP_Port_RemoveOnPortClosedEvent(closedCallback);
        AutoReplyPrint.INSTANCE.CP_Printer_RemoveOnPrinterStatusEvent(statusCallback);
        AutoReplyPrint.INSTANCE.CP_Printer_RemoveOnPrinterReceivedEvent(receivedCallback);
        AutoReplyPrint.INSTANCE.CP_Printer_RemoveOnPrinterPrintedEvent(printedCallback);
    }

    /**
     * Removes the listeners first, then closes the port. The singleton itself remains, so
     * reopenCom can open the port again later.
     */
    public void close() {
        RemoveCallback();
        ClosePort();
    }

    /**
     * Repeated calls are harmless: once the handle is NULL, nothing more happens.
     */
    private void ClosePort() {
        if (printerHandle != Pointer.NULL) {
            AutoReplyPrint.INSTANCE.CP_Port_Close(printerHandle);
            printerHandle = Pointer.NULL;
        }
    }

    /**
     * Inbound label on a 540×400 page with font size 26. After the title, lines are spaced 32
     * apart from y=72 to y=264. isOutOfStock changes only the title text.
     */
    public void printStoreSave(StoreSaveReq storeSaveReq, MaterialItem materials, int inventoryWeight, String warehouseName, String operatePerson, boolean isOutOfStock) {

        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printerHandle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printerHandle, 1);

        // 打印标签内容
        AutoReplyPrint.INSTANCE.CP_Label_PageBegin(printerHandle, 0, 0, 540, 400, 0);
        // 标题
        if (isOutOfStock) {
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 20, 26, 0, "   ------入库(已出库)-------   ");
        } else {
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 20, 26, 0, "   ----------入库----------   ");
        }
        // 标签产品名称
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 72, 26, 0, "材料名称：" + materials.getName());
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 104, 26, 0, "菜谱名称：" + materials.getCookName());
        // 标签重量
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        // parseDecimal is the divisor for the current unit. It is shared by the measured-weight
        // line and the inventory line.
        BigDecimal weightDecimal = new BigDecimal(storeSaveReq.getWeight());
        BigDecimal parseDecimal = new BigDecimal(weightUnits.getWeight());
        // For G the value prints as given. For other units it is divided at scale 2, HALF_UP; for
        // example, 1250 with a divisor of 500 prints 2.50.
        if (weightUnits == WeightUnits.G) {
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 136, 26, 0, "秤重重量: " + storeSaveReq.getWeight() + weightUnits.getName());
        } else {
            // 保留两位小数，四舍五入
            BigDecimal resultWeight = weightDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP);
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 136, 26, 0, "秤重重量: " + resultWeight + weightUnits.getName());
        }
        // 标签日期
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 168, 26, 0, "秤重时间: " + DateUtils.getDateTime());
        // 标签库存量
        if (weightUnits == WeightUnits.G) {
            // Inventory follows the same rule. For example, 2005 with a divisor of 1000 is 2.005,
            // which HALF_UP rounds to 2.01.
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 200, 26, 0, "当前库存: " + inventoryWeight + weightUnits.getName());
        } else {
            BigDecimal decimalInventoryWeight = new BigDecimal(inventoryWeight);
            weightDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP);
            BigDecimal resultWeight = decimalInventoryWeight.divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 200, 26, 0, "当前库存: " + resultWeight + weightUnits.getName());
        }
        // 标签库位名称
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 232, 26, 0, "库位名称: " + warehouseName);
        // 标签操作人
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 264, 26, 0, "操作人: " + operatePerson);
        // 页面打印
        AutoReplyPrint.INSTANCE.CP_Label_PagePrint(printerHandle, 1);
        // 全切走纸
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(printerHandle);
    }

    /**
     * Same page size, line positions and unit conversion as printStoreSave. The only differences
     * are the fixed outbound title and the absence of an out-of-stock variant.
     */
    public void printOutboundSave(StoreSaveReq storeSaveReq, MaterialItem materials, int inventoryWeight, String warehouseName, String operatePerson) {

        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printerHandle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printerHandle, 1);

        // 打印标签内容
        AutoReplyPrint.INSTANCE.CP_Label_PageBegin(printerHandle, 0, 0, 540, 400, 0);
        // 标题
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 20, 26, 0, "   ----------出库----------   ");
        // 标签产品名称
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 72, 26, 0, "材料名称：" + materials.getName());
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 104, 26, 0, "菜谱名称：" + materials.getCookName());
        // 标签重量
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        BigDecimal weightDecimal = new BigDecimal(storeSaveReq.getWeight());
        BigDecimal parseDecimal = new BigDecimal(weightUnits.getWeight());
        if (weightUnits == WeightUnits.G) {
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 136, 26, 0, "秤重重量: " + storeSaveReq.getWeight() + weightUnits.getName());
        } else {
            // 保留两位小数，四舍五入
            BigDecimal resultWeight = weightDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP);
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 136, 26, 0, "秤重重量: " + resultWeight + weightUnits.getName());
        }
        // 标签日期
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 168, 26, 0, "秤重时间: " + DateUtils.getDateTime());
        // 标签库存量
        if (weightUnits == WeightUnits.G) {
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 200, 26, 0, "当前库存: " + inventoryWeight + weightUnits.getName());
        } else {
            BigDecimal decimalInventoryWeight = new BigDecimal(inventoryWeight);
            weightDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP);
            BigDecimal resultWeight = decimalInventoryWeight.divide(new BigDecimal(weightUnits.getWeight()), 2, RoundingMode.HALF_UP);
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 200, 26, 0, "当前库存: " + resultWeight + weightUnits.getName());
        }
        // 标签库位名称
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 232, 26, 0, "库位名称: " + warehouseName);
        // 标签操作人
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 264, 26, 0, "操作人: " + operatePerson);
        // 页面打印
        AutoReplyPrint.INSTANCE.CP_Label_PagePrint(printerHandle, 1);
        // 全切走纸
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(printerHandle);
    }

    /**
     * 返库标签打印，打印机未打开时跳过
     */
    public void printReturnInboundSave(ReturnInboundSaveReq returnSaveReq, StoreLogResp.StoreLogDes materials, String operatePerson) {
        // Unlike the other print methods, this one logs a warning and returns early when the
        // handle is null or its native address is 0.
        if (printerHandle == null || Pointer.nativeValue(printerHandle) == 0L) {
            Log.w("PrintUSBManager", "printReturnInboundSave skipped: printer handle not open");
            return;
        }
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printerHandle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printerHandle, 1);

        AutoReplyPrint.INSTANCE.CP_Label_PageBegin(printerHandle, 0, 0, 540, 400, 0);
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 20, 26, 0, "   ----------返库----------   ");
        String materialName = "";
        // A null materials object or a null name prints an empty material name instead of
        // throwing.
        if (materials != null && materials.getName() != null) {
            materialName = materials.getName();
        }
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 72, 26, 0, "材料名称：" + materialName);
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        // The weight defaults to "0" when the request is null. This label is shorter: weight at
        // y=104, time at 136 and operator at 168.
        String weightStr = "0";
        if (returnSaveReq != null) {
            weightStr = returnSaveReq.getWeight();
        }
        // Any exception from parsing or dividing lands in the catch, which prints the raw string
        // with the unit. Examples are a non-numeric string, or a null getWeight() that makes the
        // BigDecimal constructor throw.
        try {
            BigDecimal weightDecimal = new BigDecimal(weightStr);
            BigDecimal parseDecimal = new BigDecimal(weightUnits.getWeight());
            if (weightUnits == WeightUnits.G) {
                AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 104, 26, 0, "秤重重量: " + weightStr + weightUnits.getName());
            } else {
                BigDecimal resultWeight = weightDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP);
                AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 104, 26, 0, "秤重重量: " + resultWeight + weightUnits.getName());
            }
        } catch (Exception e) {
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 104, 26, 0, "秤重重量: " + weightStr + weightUnits.getName());
        }
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 136, 26, 0, "秤重时间: " + DateUtils.getDateTime());
        // A null operator prints as empty text.
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 168, 26, 0, "操作人: " + (operatePerson != null ? operatePerson : ""));
        AutoReplyPrint.INSTANCE.CP_Label_PagePrint(printerHandle, 1);
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(printerHandle);
    }

    /**
     * Recipe label with title, name, time and operator at y=75, 110 and 145, followed by the
     * wrapped list of material names.
     */
    public void printCookmenuSave(Cookmenu cookmenu, String operatePerson) {
        MyApplication.getInstance().getWeightUnits();
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printerHandle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printerHandle, 1);

        // 打印标签内容
        AutoReplyPrint.INSTANCE.CP_Label_PageBegin(printerHandle, 0, 0, 540, 400, 0);
        // 标题
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 20, 26, 0, "   --------菜谱切配-------   ");
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 75, 26, 0, "菜谱名称：" + cookmenu.getName());
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 110, 26, 0, "切配时间: " + DateUtils.getDateTime());
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 145, 26, 0, "操作人: " + operatePerson);

        // Appends each material name followed by a space to the prefix. An empty material list
        // leaves only the prefix.
        String wuliaoTxt = "物料明细：";
        for (int i = 0; i < cookmenu.getWuliao().size(); i++) {
            wuliaoTxt = wuliaoTxt + cookmenu.getWuliao().get(i).getName() + " ";
        }
        // Wrapping counts characters, not printed width: each drawn line holds at most 17
        // characters.
        int perCount = 17; // 每行字符数
        // The text yields num full 17-character pieces plus the remainder. For example, a length
        // of 40 gives num 2 and pieces [0,17), [17,34) and [34,40).
        int num = wuliaoTxt.length() / perCount;
        List<String> strs = new ArrayList<>();
        for (int i = 0; i <= num; i++) {
            if (i == num) {
                strs.add(wuliaoTxt.substring(i * perCount, wuliaoTxt.length()));// 最后一个
            } else {
                strs.add(wuliaoTxt.substring(i * perCount, (i + 1) * perCount));
            }
        }

        // Starts at the operator line's y and adds 35 before each draw, so the first wrapped line
        // lands at y=180 and the second at y=215.
        int height = 145;
        for (int i = 0; i < strs.size(); i++) {
            height = height + 35;
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, height, 26, 0, strs.get(i));
        }

        // 页面打印
        AutoReplyPrint.INSTANCE.CP_Label_PagePrint(printerHandle, 1);
        // 全切走纸
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(printerHandle);
    }

    /**
     * Draws fixed sample text with the same 17-character wrapping, without a title, then prints
     * and cuts.
     */
    public void printTest2() {

        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printerHandle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printerHandle, 1);

        // 打印标签内容
        AutoReplyPrint.INSTANCE.CP_Label_PageBegin(printerHandle, 0, 0, 540, 400, 0);

        List<String> strs = new ArrayList<>();
        int perCount = 17; // 每行字符数
        String tmpTxt = "物料明细：青椒3斤 西红柿3斤 瘦肉3斤  肥肉3斤 黄瓜3斤 粉丝3斤 豆芽3斤 包菜3斤 蘑菇3斤 茄子3斤 豆角3斤 苦瓜3斤 牛肉3斤 羊肉3斤 韭菜3斤 油麦菜3斤";

        int num = tmpTxt.length() / perCount;
        for (int i = 0; i <= num; i++) {
            if (i == num) {
                strs.add(tmpTxt.substring(i * perCount, tmpTxt.length()));// 最后一个
            } else {
                strs.add(tmpTxt.substring(i * perCount, (i + 1) * perCount));
            }
        }


        // Adding 35 before the first draw places the first piece at y=55.
        int height = 20;
        for (int i = 0; i < strs.size(); i++) {
            height = height + 35;
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, height, 26, 0, strs.get(i));
        }

        // 页面打印
        AutoReplyPrint.INSTANCE.CP_Label_PagePrint(printerHandle, 1);
        // 全切走纸
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(printerHandle);
    }

    /**
     * 物料切配打印
     * @param cookmenu 当前要切配的菜谱
     * @param wuliao 当前正在切配的物料
     * @param cutTotalAmount 已切配重量
     * @param cutAmount 本次切配重量
     * @param operatePerson 操作人
     */
    public void printWuliaoSave(Cookmenu cookmenu, Cookmenu.Wuliao wuliao, int cutTotalAmount, int cutAmount, String operatePerson) {

        // Material cutting label: seven text lines spaced 35 apart, from y=20 down to y=300.
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(printerHandle);
        AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(printerHandle, 1);

        // 打印标签内容
        AutoReplyPrint.INSTANCE.CP_Label_PageBegin(printerHandle, 0, 0, 540, 400, 0);
        // 标题
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 20, 26, 0, "   --------物料切配-------   ");
        // 标签产品名称
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 55, 26, 0, "菜谱名称：" + cookmenu.getName());
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 90, 26, 0, "物料名称：" + wuliao.getName());
        // A null, empty or whitespace-only remark prints the placeholder 暂无 instead.
        String remarkTxt = wuliao.getRemark();
        if(remarkTxt == null || remarkTxt.trim().isEmpty())
            remarkTxt = "暂无";
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 125, 26, 0, "加工工艺: " + remarkTxt);
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 160, 26, 0, "切配时间: " + DateUtils.getDateTime());
        // 标签重量
        WeightUnits weightUnits = MyApplication.getInstance().getWeightUnits();
        // Only this line, the amount of the current cut, takes the raw-gram path when the unit is
        // G.
        BigDecimal weightDecimal = new BigDecimal(cutAmount);
        BigDecimal parseDecimal = new BigDecimal(weightUnits.getWeight());
        if (weightUnits == WeightUnits.G) {
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 195, 26, 0, "本次切配: " + cutAmount + weightUnits.getName());
        } else {
            // 保留两位小数，四舍五入
            BigDecimal resultWeight = weightDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP);
            AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 195, 26, 0, "本次切配: " + resultWeight + weightUnits.getName());
        }
        //当前切配物料的计划切配重量
        BigDecimal cutTotalAmountDecimal = new BigDecimal(wuliao.getWeight());
        // The planned weight from wuliao.getWeight() is always divided by parseDecimal to two
        // decimals, even for G. Its printed value therefore depends on G's own getWeight().
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 230, 26, 0, "计划切配: " + cutTotalAmountDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP) + weightUnits.getName());
        // 已经切配的重量
        BigDecimal cutAmountDecimal = new BigDecimal(cutTotalAmount);
        // cutTotalAmount, the running total already cut, is likewise always divided to two
        // decimals, regardless of unit.
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 265, 26, 0, "已切配: " + cutAmountDecimal.divide(parseDecimal, 2, RoundingMode.HALF_UP) + weightUnits.getName());
        // 标签操作人
        AutoReplyPrint.INSTANCE.CP_Label_DrawText(printerHandle, 15, 300, 26, 0, "操作人: " + operatePerson);

        // 页面打印
        AutoReplyPrint.INSTANCE.CP_Label_PagePrint(printerHandle, 1);
        // 全切走纸
        AutoReplyPrint.INSTANCE.CP_Pos_FullCutPaper(printerHandle);
    }
}
