package me.f1reking.serialportlib;

/**
 * Stand-in for f1reking's serial port library (not served by any registry). There is no serial
 * hardware here: the port /dev/ttyS0 is wired to a {@link SimulatedScaleBoard}, which answers the
 * frames written to it; every other port fails to open. Replies go to the data listener on the
 * writing thread.
 */
public class SerialPortHelper {

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data);
    }

    private final String path;
    private SimulatedScaleBoard device;
    private OnDataReceivedListener listener;

    public SerialPortHelper(String path, int baudRate) {
        this.path = path;
    }

    public boolean open() {
        if (SimulatedScaleBoard.PORT.equals(path)) {
            device = SimulatedScaleBoard.get();
        }
        return device != null;
    }

    public void close() {
        device = null;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        this.listener = listener;
    }

    public void sendBytes(byte[] data) {
        byte[] reply = device != null ? device.answer(data) : null;
        if (reply != null && listener != null) {
            listener.onDataReceived(reply);
        }
    }
}
