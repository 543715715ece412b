/*
 * Checked exception whose message reads "portName: problem".
 */
package jssc;

public class SerialPortException extends Exception {

    public SerialPortException(String portName, String problem) {
        super(portName + ": " + problem);
    }

}
