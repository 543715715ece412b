/*
 * Adapts a jSerialComm port to a jssc-style API, failing with SerialPortException instead of
 * returning false. openPort must run first, since it is the only place the underlying port is
 * looked up and assigned. Every library call that reports success as a boolean goes through check,
 * which attaches the port name to the problem text.
 */
package jssc;

import static com.fazecast.jSerialComm.SerialPort.*;

public class SerialPort {

    /**
     * These map the jssc flow-control names onto jSerialComm's RTS/CTS flags, so a caller can OR
     * them into the mask for setFlowControlMode.
     */
    public static final int FLOWCONTROL_RTSCTS_IN = FLOW_CONTROL_RTS_ENABLED;
    public static final int FLOWCONTROL_RTSCTS_OUT = FLOW_CONTROL_CTS_ENABLED;
    private String portName;
    /**
     * This stays null until openPort succeeds in looking up the name.
     */
    private com.fazecast.jSerialComm.SerialPort commPort;


    public SerialPort(String portName) {
        this.portName = portName;
    }


    public void openPort() throws SerialPortException {
        try {
            commPort = getCommPort(portName);
        } catch (com.fazecast.jSerialComm.SerialPortInvalidPortException e) {
            throw new SerialPortException(portName, e.getMessage());
        }
        check(commPort.openPort(), "can't open");
    }

    public void setParams(int baudRate, int dataBits, int stopBits, int parity) throws SerialPortException {
        // Only a stop-bit count of 2 is translated to the library constant. Any other value, and
        // the parity code, are passed through unchanged.
        check(commPort.setComPortParameters(baudRate, dataBits, stopBits == 2 ? TWO_STOP_BITS : stopBits, parity),
                "bad parameters");
    }

    public void setFlowControlMode(int mask) throws SerialPortException {
        check(commPort.setFlowControl(mask), "bad flow control");
    }

    public byte[] readBytes(int byteCount, int timeout) throws SerialPortException {
        byte[] buffer = new byte[byteCount];
        // Reads block for up to timeout milliseconds before giving up.
        commPort.setComPortTimeouts(TIMEOUT_READ_BLOCKING, timeout, 0);
        // A short read throws rather than returning a partly filled buffer, so callers get either
        // all byteCount bytes or an exception.
        check(commPort.readBytes(buffer, byteCount) == byteCount, "read too few bytes");
        return buffer;
    }

    public int getInputBufferBytesCount() throws SerialPortException {
        return commPort.bytesAvailable();
    }

    public boolean isOpened() {
        return commPort.isOpen();
    }

    public void closePort() throws SerialPortException {
        check(commPort.closePort(), "can't close");
    }

    private void check(boolean success, String problem) throws SerialPortException {
        if (!success) {
            throw new SerialPortException(portName, problem);
        }
    }

}
