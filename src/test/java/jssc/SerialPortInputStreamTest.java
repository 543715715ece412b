/*
 * Tests SerialPortInputStream against a Python stub that prints the name of a virtual port on its
 * first output line. Bytes the test writes to the stub's stdin arrive at that port. Each test
 * opens a fresh stream at 9600 baud, 8 data bits, 1 stop bit, parity 0, then closes it and kills
 * the stub.
 */
package jssc;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Scanner;
import org.junit.*;

public class SerialPortInputStreamTest {

    private Process device;
    private SerialPortInputStream stream;

    @Before
    public void open() throws Exception {
        device = new ProcessBuilder("python3", "stubs/virtual_port.py").start();
        // nextLine blocks until the stub has printed the port name, so the stream is never opened
        // before the port exists.
        stream = new SerialPortInputStream(new Scanner(device.getInputStream()).nextLine(), 9600, 8, 1, 0);
    }

    @After
    public void close() throws Exception {
        stream.close();
        device.destroy();
    }

    @Test
    public void readReturnsWhatIsSent() throws Exception {
        device.getOutputStream().write(new byte[] {7, (byte) 200, 3});
        device.getOutputStream().flush();
        while (stream.available() < 3) {
            Thread.sleep(10);
        }
        assertEquals(3, stream.available());
        assertEquals(7, stream.read());
        // The byte (byte) 200 comes back as 200, not -56, because read() returns unsigned values.
        assertEquals(200, stream.read());
        byte[] buffer = new byte[4];
        // A zero-length request returns 0 and leaves the buffer untouched.
        assertEquals(0, stream.read(buffer, 2, 0));
        assertEquals(1, stream.read(buffer, 2, 2));
        // Only index 2 is filled, from offset 2, because just one byte (3) remained.
        assertArrayEquals(new byte[] {0, 0, 3, 0}, buffer);
        assertTrue(stream.isOk());
    }

    @Test
    public void readWithNothingSentFailsAfterTimeout() throws Exception {
        long start = System.currentTimeMillis();
        assertThrows(IOException.class, stream::read);
        // The elapsed time must be at least 9000 ms, so the read must wait out the stream's
        // timeout rather than fail at once.
        assertTrue(System.currentTimeMillis() - start >= 9000);
        assertFalse(stream.isOk());
    }

    @Test
    public void closeEndsTheStream() throws Exception {
        stream.close();
        // After close, a read signals end of stream with -1 instead of throwing.
        assertEquals(-1, stream.read(new byte[1]));
        assertFalse(stream.isOk());
    }

    @Test(expected = SerialPortException.class)
    public void missingPortIsRefused() throws Exception {
        new SerialPortInputStream("/dev/no-such-port", 9600, 8, 1, 0);
    }

}
