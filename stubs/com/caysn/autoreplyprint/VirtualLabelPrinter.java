/*
 * Keeps one port's state under the object lock. OpenCom opens only the fixed port and returns a
 * fixed handle. PageBegin starts an empty page, and the draw calls append lines to it. PagePrint
 * writes the page the requested number of times, clears it and marks it printed. QueryPrintResult
 * reports that mark and clears it.
 */
package com.caysn.autoreplyprint;

import com.sun.jna.Pointer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the AutoReplyPrint stand-in: a label printer on the serial port /dev/ttyS2. A label is
 * the text and barcodes drawn between PageBegin and PagePrint; each printed label is appended,
 * one line per drawn item and a blank line after it, to the file named by the system property
 * digitalscale.printer.out (when it is set).
 */
class VirtualLabelPrinter implements AutoReplyPrint {
    static final String PORT = "/dev/ttyS2";
    private static final Pointer HANDLE = new Pointer(1);

    private boolean open;
    private List<String> page;
    private boolean printed;
    private final List<CP_OnPortOpenedEvent_Callback> openedCallbacks = new ArrayList<>();
    private final List<CP_OnPortOpenFailedEvent_Callback> openFailedCallbacks = new ArrayList<>();
    private final List<CP_OnPortClosedEvent_Callback> closedCallbacks = new ArrayList<>();

    @Override
    public synchronized Pointer CP_Port_OpenCom(String name, int baudrate, int dataBits, int parity, int stopBits, int flowControl, int autoReplyMode) {
        // Only the port name is checked; baud rate, framing, flow control and reply mode are
        // ignored.
        open = PORT.equals(name);
        if (!open) {
            for (CP_OnPortOpenFailedEvent_Callback callback : openFailedCallbacks) {
                callback.CP_OnPortOpenFailedEvent(Pointer.NULL, name, Pointer.NULL);
            }
            return Pointer.NULL;
        }
        for (CP_OnPortOpenedEvent_Callback callback : openedCallbacks) {
            callback.CP_OnPortOpenedEvent(HANDLE, name, Pointer.NULL);
        }
        return HANDLE;
    }

    @Override
    public synchronized boolean CP_Port_Close(Pointer handle) {
        boolean wasOpen = isOpen(handle);
        open = false;
        if (wasOpen) {
            for (CP_OnPortClosedEvent_Callback callback : new ArrayList<>(closedCallbacks)) {
                callback.CP_OnPortClosedEvent(handle, Pointer.NULL);
            }
        }
        return wasOpen;
    }

    @Override
    public boolean CP_Pos_SetMultiByteMode(Pointer handle) {
        return isOpen(handle);
    }

    @Override
    public boolean CP_Pos_SetMultiByteEncoding(Pointer handle, int encoding) {
        return isOpen(handle);
    }

    @Override
    public synchronized boolean CP_Label_PageBegin(Pointer handle, int x, int y, int width, int height, int rotation) {
        page = isOpen(handle) ? new ArrayList<>() : null;
        return page != null;
    }

    @Override
    public synchronized boolean CP_Label_DrawText(Pointer handle, int x, int y, int font, int style, String text) {
        return draw(handle, text);
    }

    @Override
    public synchronized boolean CP_Label_DrawBarcode(Pointer handle, int x, int y, int type, int textPosition, int height, int unitWidth, int rotation, String text) {
        return draw(handle, "[barcode] " + text);
    }

    @Override
    public synchronized boolean CP_Label_PagePrint(Pointer handle, int copies) {
        if (!isOpen(handle) || page == null) {
            return false;
        }
        StringBuilder label = new StringBuilder();
        for (String line : page) {
            label.append(line).append('\n');
        }
        label.append('\n');
        String out = System.getProperty("digitalscale.printer.out");
        if (out != null) {
            try (FileOutputStream stream = new FileOutputStream(out, true)) {
                for (int i = 0; i < copies; i++) {
                    stream.write(label.toString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                return false;
            }
        }
        page = null;
        printed = true;
        return true;
    }

    @Override
    public boolean CP_Pos_FullCutPaper(Pointer handle) {
        return isOpen(handle);
    }

    /** True once a label has been printed since the last query. */
    @Override
    public synchronized boolean CP_Pos_QueryPrintResult(Pointer handle, int timeoutMs) {
        boolean result = isOpen(handle) && printed;
        printed = false;
        return result;
    }

    @Override
    public synchronized void CP_Port_AddOnPortOpenedEvent(CP_OnPortOpenedEvent_Callback callback, Pointer privateData) {
        openedCallbacks.add(callback);
    }

    @Override
    public synchronized void CP_Port_AddOnPortOpenFailedEvent(CP_OnPortOpenFailedEvent_Callback callback, Pointer privateData) {
        openFailedCallbacks.add(callback);
    }

    @Override
    public synchronized void CP_Port_AddOnPortClosedEvent(CP_OnPortClosedEvent_Callback callback, Pointer privateData) {
        closedCallbacks.add(callback);
    }

    /**
     * Status, received and printed callbacks are dropped here, so those events never fire, whereas
     * the native library reports them.
     */
    @Override
    public void CP_Printer_AddOnPrinterStatusEvent(CP_OnPrinterStatusEvent_Callback callback, Pointer privateData) {
    }

    @Override
    public void CP_Printer_AddOnPrinterReceivedEvent(CP_OnPrinterReceivedEvent_Callback callback, Pointer privateData) {
    }

    @Override
    public void CP_Printer_AddOnPrinterPrintedEvent(CP_OnPrinterPrintedEvent_Callback callback, Pointer privateData) {
    }

    @Override
    public synchronized void CP_Port_RemoveOnPortOpenedEvent(CP_OnPortOpenedEvent_Callback callback) {
        openedCallbacks.remove(callback);
    }

    @Override
    public synchronized void CP_Port_RemoveOnPortOpenFailedEvent(CP_OnPortOpenFailedEvent_Callback callback) {
        openFailedCallbacks.remove(callback);
    }

    @Override
    public synchronized void CP_Port_RemoveOnPortClosedEvent(CP_OnPortClosedEvent_Callback callback) {
        closedCallbacks.remove(callback);
    }

    @Override
    public void CP_Printer_RemoveOnPrinterStatusEvent(CP_OnPrinterStatusEvent_Callback callback) {
    }

    @Override
    public void CP_Printer_RemoveOnPrinterReceivedEvent(CP_OnPrinterReceivedEvent_Callback callback) {
    }

    @Override
    public void CP_Printer_RemoveOnPrinterPrintedEvent(CP_OnPrinterPrintedEvent_Callback callback) {
    }

    private boolean isOpen(Pointer handle) {
        return open && HANDLE.equals(handle);
    }

    private boolean draw(Pointer handle, String line) {
        if (!isOpen(handle) || page == null) {
            return false;
        }
        page.add(line);
        return true;
    }
}
