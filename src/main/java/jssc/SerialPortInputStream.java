/*
 * Adapts a serial port to a java.io InputStream. The constructor opens the port, applies the line
 * settings and RTS/CTS flow control in both directions, and closes the port again if either
 * setting fails. Reads wait up to DEFAULT_TIMEOUT for data and turn any port error into an
 * IOException. Every operation records its success or failure in a flag that isOk reports.
 */
package jssc;

import java.io.IOException;
import java.io.InputStream;

public class SerialPortInputStream extends InputStream {

    private static final int DEFAULT_TIMEOUT = 10000;
    private SerialPort serialPort;
    /**
     * Set true after each successful read, available or close and false after each failure, so it
     * reflects only the latest call.
     */
    private boolean isOk;


    public SerialPortInputStream(String portName, int baudRate, int dataBits, int stopBits, int parity) throws SerialPortException {
        serialPort = new SerialPort(portName);
        serialPort.openPort();
        try {
            serialPort.setParams(baudRate, dataBits, stopBits, parity);
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
        } catch (SerialPortException e) {
            serialPort.closePort();
            throw e;
        }
        isOk = true;
    }


    @Override
    public int read() throws IOException {
        try {
            // If no byte arrives before the timeout, the exception is caught below and rethrown as
            // an IOException.
            byte[] result = serialPort.readBytes(1, DEFAULT_TIMEOUT);
            isOk = true;
            // Masking maps the signed byte into 0..255, so a received 0xFF returns 255 rather than
            // -1, which would mean end of stream.
            return result[0] & 0xFF;
        } catch (Exception e) {
            isOk = false;
            throw new IOException(e);
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            // Takes only what is already buffered, capped at len; for example, len 64 with 10
            // bytes waiting reads 10 without blocking.
            int bytesToRead = Math.min(len, serialPort.getInputBufferBytesCount());
            if (bytesToRead == 0 && len > 0) {
                // Nothing buffered yet: block until at least one byte arrives
                bytesToRead = 1;
            } else if (bytesToRead == -1) {
                // A count of -1 from the port is reported as end of stream.
                isOk = false;
                return -1;
            }
            byte[] result = serialPort.readBytes(bytesToRead, DEFAULT_TIMEOUT);
            System.arraycopy(result, 0, b, off, bytesToRead);
            isOk = true;
            return bytesToRead;
        } catch (Exception e) {
            isOk = false;
            throw new IOException(e);
        }
    }

    @Override
    public int available() throws IOException {
        try {
            int available = serialPort.getInputBufferBytesCount();
            isOk = true;
            return available;
        } catch (SerialPortException e) {
            isOk = false;
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Checking first lets close be called more than once without error.
            if (serialPort.isOpened()) {
                serialPort.closePort();
            }
            isOk = true;
        } catch (SerialPortException e) {
            isOk = false;
            throw new IOException(e);
        }
    }


    public boolean isOk() {
        return isOk;
    }

}
