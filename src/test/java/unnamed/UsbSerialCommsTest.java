package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests UsbSerialComms on shadowed USB devices: picking a device by ordinal word, turning received
 * bytes into script calls under each framing and data mode, dropping stale partial tokens,
 * encoding outgoing data, shutting the reader down, and asking permission only where needed. Most
 * tests feed the device through the shadow connection reached by reflection, while
 * framingRulesCutTokens calls a UsbReadListener directly so every chunk boundary is exact. Calls
 * are compared after ScriptHost decodes their atob arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbSerialCommsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private final ScriptHost host = new ScriptHost();
    private UsbSerialComms comms;

    /**
     * A device whose bulk IN endpoint delivers packets of packetSize bytes.
     */
    static UsbDevice device(String name, int packetSize)
    {
        // One CDC data interface with a bulk IN endpoint at 0x81 and a bulk OUT endpoint at 0x02
        // with 64-byte packets; in USB the high bit of the address marks the IN direction.
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, packetSize, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 0);
        configuration.setInterfaces(new Parcelable[] {data});
        return new UsbDevice.Builder(name, 0x2341, 0x43, UsbConstants.USB_CLASS_COMM, 0, 0, "maker", name, "1.0",
                new UsbConfiguration[] {configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * Opens the device that the selector picks, with the callback "cb".
     */
    private UsbDeviceConnection open(String selector) throws Exception
    {
        // The four numeric arguments are zero; no test reads them back.
        comms = new UsbSerialComms(context, host, 0, 0, 0, 0, selector);
        comms.setCallbackName("cb");
        // The private port holds the connection that the shadow lets tests write incoming data to
        // and read outgoing data from.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(comms, "port"), "connection");
    }

    private UsbDeviceConnection openOne(int packetSize) throws Exception
    {
        // The true argument grants permission for the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/001", packetSize), true);
        return open("1st");
    }

    @After
    public void tearDown() throws Exception
    {
        // comms is null when a test never opened a link or its constructor threw, and is already
        // closed after stopEndsTheReader, so only a live link is stopped.
        if (comms != null && !comms.isClosed())
        {
            comms.stop();
        }
    }

    @Test
    public void selectorPicksDeviceByOrdinalWord() throws Exception
    {
        // With no device attached, any ordinal is out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> open("1st"));
        UsbDevice first = device("/dev/bus/usb/001/001", 4);
        UsbDevice second = device("/dev/bus/usb/001/002", 4);
        // Added in reverse order, yet "2ND" still picks the device named 002, so the pick doesn't
        // follow the order of addition and the word's case doesn't matter.
        shadowOf(usbManager).addOrUpdateUsbDevice(second, true);
        shadowOf(usbManager).addOrUpdateUsbDevice(first, true);
        open("2ND");
        UsbSerialDriver driver = ReflectionHelpers.getField(comms, "driver");
        assertEquals(second, driver.getDevice());
        assertFalse(comms.isClosed());
    }

    @Test
    public void deviceLinesBecomeScriptEvents() throws Exception
    {
        // One-byte packets deliver each character as its own chunk, so the lines have to be
        // assembled across reads; the newline marker is stripped from each call.
        UsbDeviceConnection connection = openOne(1);
        comms.configureMarkers("end", "\n", null);
        shadowOf(connection).writeIncomingData("hello\nworld\n".getBytes());
        ScriptHost.await(() -> host.calls.size() == 2);
        assertEquals(Arrays.asList("cb(hello)", "cb(world)"), host.decoded());
    }

    @Test
    public void framingRulesCutTokens() throws Exception
    {
        openOne(4);
        SerialIoListener reader = new UsbReadListener(comms);
        // Before any markers are set, a whole chunk is one token, newline included: cb(ab\ncd).
        reader.onData("ab\ncd".getBytes());
        comms.configureMarkers("start-end", "<", ">");
        // Bytes before the start marker are dropped and both markers stripped: x<ab> gives cb(ab).
        reader.onData("x<ab>".getBytes());
        comms.setDataMode("utf-8");
        // é is two bytes in UTF-8 and is decoded back to one character.
        reader.onData("<hé>".getBytes(StandardCharsets.UTF_8));
        comms.configureMarkers("none", null, null);
        comms.configureMarkers("size", "3", null);
        // Six bytes at size 3 give cb(abc) and cb(def).
        reader.onData("abcdef".getBytes());
        comms.setDataMode("hex");
        comms.configureMarkers("size", "2", null);
        // Hex mode writes each byte in upper-case hex without leading zeros, joined by commas: 01
        // 0A AB 02 at size 2 gives cb(1,A) and cb(AB,2).
        reader.onData(new byte[] {0x01, 0x0A, (byte) 0xAB, 0x02});
        comms.configureMarkers("none", null, null);
        // In hex mode the end marker is written in hex, so A matches byte 0x0A and 01 AB 0A gives
        // cb(1,AB).
        comms.configureMarkers("end", "A", null);
        reader.onData(new byte[] {0x01, (byte) 0xAB, 0x0A});
        comms.setDataMode("int");
        // In int mode the marker 10 is decimal and matches byte 0x0A.
        comms.configureMarkers("end", "10", null);
        reader.onData(new byte[] {0x01, (byte) 0xAB, 0x0A});
        comms.setCallbackName(null);
        // With no callback name no call is made, so the list ends with the int-mode token.
        reader.onData(new byte[] {0x02, 0x0A});
        assertEquals(Arrays.asList("cb(ab\ncd)", "cb(ab)", "cb(hé)", "cb(abc)", "cb(def)", "cb(1,A)", "cb(AB,2)", "cb(1,AB)", "cb(0x1,0xab)"), host.decoded());
    }

    @Test
    public void receiveTimeoutDropsAPartialToken() throws Exception
    {
        openOne(4);
        SerialIoListener reader = new UsbReadListener(comms);
        comms.configureMarkers("end", ";", null);
        // A partial token older than 200 ms is dropped: ab waits 300 ms, so only c reaches the
        // script.
        comms.setReceiveTimeout(200);
        reader.onData("ab".getBytes());
        Thread.sleep(300);
        reader.onData("c;".getBytes());
        assertEquals(Arrays.asList("cb(c)"), host.decoded());
    }

    @Test
    public void sendDataReachesTheDevice() throws Exception
    {
        UsbDeviceConnection connection = openOne(1);
        DataInputStream device = new DataInputStream(shadowOf(connection).getOutgoingDataStream());
        byte[] got = new byte[3];
        // é takes two bytes, so three bytes reach the device.
        comms.sendData("hé", "UTF-8");
        device.readFully(got);
        assertArrayEquals("hé".getBytes("UTF-8"), got);

        comms.setDataMode("hex");
        // In hex mode each comma-separated value becomes one byte, and the charset argument is
        // null.
        comms.sendData("FF,10", null);
        device.readFully(got = new byte[2]);
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x10}, got);

        comms.setDataMode("int");
        comms.sendData("255,16", null);
        device.readFully(got);
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x10}, got);
        // A value that isn't a decimal number fails in int mode.
        assertThrows(NumberFormatException.class, () -> comms.sendData("1,x", null));
    }

    @Test
    public void stopEndsTheReader() throws Exception
    {
        // Two-byte packets deliver ab as one chunk, hence the single call.
        UsbDeviceConnection connection = openOne(2);
        shadowOf(connection).writeIncomingData("ab".getBytes());
        ScriptHost.await(() -> host.calls.size() == 1);
        ExecutorService executor = ReflectionHelpers.getField(comms, "executor");
        comms.stop();
        assertTrue(comms.isClosed());
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // The closed connection refuses further incoming data, and the call count stays at one.
        assertThrows(IllegalStateException.class, () -> shadowOf(connection).writeIncomingData("cd".getBytes()));
        assertEquals(1, host.calls.size());
        assertTrue(ShadowLog.getLogsForTag("Nxt").stream().noneMatch(log -> log.msg.equals("Runner stopped.")));
    }

    @Test
    public void permissionIsAskedForThePickedDeviceOnly() throws Exception
    {
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/001", 4), false);
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 4), true);
        // FLAG_NO_CREATE gives null when no matching PendingIntent exists: picking the device that
        // already has permission creates none, and picking the one without it creates one.
        UsbSerialComms.requestUsbPermission(context, "2ND");
        assertNull(PendingIntent.getBroadcast(context, 0, new Intent("USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE));
        UsbSerialComms.requestUsbPermission(context, "1st");
        assertNotNull(PendingIntent.getBroadcast(context, 0, new Intent("USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE));
    }
}
