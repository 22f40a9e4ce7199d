/*
 * Declares the label-printer calls the app uses, with JNA-style Pointer handles and Callback
 * listener interfaces, and one shared INSTANCE backed by VirtualLabelPrinter. Every caller
 * therefore shares a single open port, current page and set of registered callbacks.
 */
package com.caysn.autoreplyprint;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * Stand-in for the Caysn AutoReplyPrint label-printer library (a vendor AAR with a native
 * library, served by no registry). INSTANCE is a {@link VirtualLabelPrinter}: a printer on the
 * serial port /dev/ttyS2 that writes each printed label as text to the file that the system
 * property digitalscale.printer.out names, when it is set.
 */
public interface AutoReplyPrint {

    AutoReplyPrint INSTANCE = new VirtualLabelPrinter();

    interface CP_OnPortOpenedEvent_Callback extends Callback {
        void CP_OnPortOpenedEvent(Pointer handle, String name, Pointer privateData);
    }

    interface CP_OnPortOpenFailedEvent_Callback extends Callback {
        void CP_OnPortOpenFailedEvent(Pointer handle, String name, Pointer privateData);
    }

    interface CP_OnPortClosedEvent_Callback extends Callback {
        void CP_OnPortClosedEvent(Pointer handle, Pointer privateData);
    }

    interface CP_OnPrinterStatusEvent_Callback extends Callback {
        void CP_OnPrinterStatusEvent(Pointer handle, long errorStatus, long infoStatus, Pointer privateData);
    }

    interface CP_OnPrinterReceivedEvent_Callback extends Callback {
        void CP_OnPrinterReceivedEvent(Pointer handle, int receivedBytes, Pointer privateData);
    }

    interface CP_OnPrinterPrintedEvent_Callback extends Callback {
        void CP_OnPrinterPrintedEvent(Pointer handle, int printedBytes, Pointer privateData);
    }

    /** USB printers attached: the virtual printer is on a serial port, so none. */
    class CP_Port_EnumUsb_Helper {
        public static String[] EnumUsb() {
            return new String[0];
        }
    }

    Pointer CP_Port_OpenCom(String name, int baudrate, int dataBits, int parity, int stopBits, int flowControl, int autoReplyMode);

    boolean CP_Port_Close(Pointer handle);

    boolean CP_Pos_SetMultiByteMode(Pointer handle);

    boolean CP_Pos_SetMultiByteEncoding(Pointer handle, int encoding);

    boolean CP_Label_PageBegin(Pointer handle, int x, int y, int width, int height, int rotation);

    boolean CP_Label_DrawText(Pointer handle, int x, int y, int font, int style, String text);

    boolean CP_Label_DrawBarcode(Pointer handle, int x, int y, int type, int textPosition, int height, int unitWidth, int rotation, String text);

    boolean CP_Label_PagePrint(Pointer handle, int copies);

    boolean CP_Pos_FullCutPaper(Pointer handle);

    boolean CP_Pos_QueryPrintResult(Pointer handle, int timeoutMs);

    void CP_Port_AddOnPortOpenedEvent(CP_OnPortOpenedEvent_Callback callback, Pointer privateData);

    void CP_Port_AddOnPortOpenFailedEvent(CP_OnPortOpenFailedEvent_Callback callback, Pointer privateData);

    void CP_Port_AddOnPortClosedEvent(CP_OnPortClosedEvent_Callback callback, Pointer privateData);

    void CP_Printer_AddOnPrinterStatusEvent(CP_OnPrinterStatusEvent_Callback callback, Pointer privateData);

    void CP_Printer_AddOnPrinterReceivedEvent(CP_OnPrinterReceivedEvent_Callback callback, Pointer privateData);

    void CP_Printer_AddOnPrinterPrintedEvent(CP_OnPrinterPrintedEvent_Callback callback, Pointer privateData);

    void CP_Port_RemoveOnPortOpenedEvent(CP_OnPortOpenedEvent_Callback callback);

    void CP_Port_RemoveOnPortOpenFailedEvent(CP_OnPortOpenFailedEvent_Callback callback);

    void CP_Port_RemoveOnPortClosedEvent(CP_OnPortClosedEvent_Callback callback);

    void CP_Printer_RemoveOnPrinterStatusEvent(CP_OnPrinterStatusEvent_Callback callback);

    void CP_Printer_RemoveOnPrinterReceivedEvent(CP_OnPrinterReceivedEvent_Callback callback);

    void CP_Printer_RemoveOnPrinterPrintedEvent(CP_OnPrinterPrintedEvent_Callback callback);
}
