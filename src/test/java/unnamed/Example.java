/*
 * Drives UsbSerialComms and TcpConnection end to end the way the script host would, printing what
 * happens instead of asserting. A shadowed USB device feeds two newline-ended lines, each of which
 * reaches the host as one script call. The run then sends a string to the device, stops the link,
 * and finally echoes five bytes through a local TCP server.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.smartphoneremote.ioioscript.IEvent;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the app's script host: a USB serial device that sends lines, then a TCP echo over loopback.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Counts down once per single-argument call; the two lines give two calls, and the await
        // result is ignored, so the run goes on after 10 s even without them.
        CountDownLatch lines = new CountDownLatch(2);
        IEvent host = new IEvent()
        {
            public void OnEvent(String script)
            {
                System.out.println("script call: " + script);
                lines.countDown();
            }

            public void OnEvent(String id, String callback, String args)
            {
                System.out.println("script call: " + id + "." + callback + "(" + args + ")");
            }
        };

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(UsbSerialCommsTest.device("/dev/bus/usb/001/001", 1), true);
        UsbSerialComms comms = new UsbSerialComms(context, host, 9600, 8, 1, 0, "1st");
        comms.setCallbackName("onLine");
        comms.configureMarkers("end", "\n", null);
        // Reaches the private port and then its connection to get the shadowed connection that
        // accepts injected incoming data.
        UsbDeviceConnection device = ReflectionHelpers.getField(ReflectionHelpers.getField(comms, "port"), "connection");
        shadowOf(device).writeIncomingData("temp=21\nhum=40\n".getBytes());
        lines.await(10, TimeUnit.SECONDS);

        comms.sendData("LED ON", "US-ASCII");
        byte[] got = new byte[6];
        // Six ASCII characters are six bytes; readFully blocks until all six have come out.
        new DataInputStream(shadowOf(device).getOutgoingDataStream()).readFully(got);
        System.out.println("device got: " + Arrays.toString(got));
        comms.stop();
        System.out.println("usb closed: " + comms.isClosed());

        // Port 0 takes any free port, and a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            new Thread(() ->
            {
                try (Socket peer = server.accept())
                {
                    byte[] buffer = new byte[64];
                    // Echoes whatever one read returns, up to 64 bytes.
                    peer.getOutputStream().write(buffer, 0, peer.getInputStream().read(buffer));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }).start();
            TcpConnection link = new TcpConnection(context);
            System.out.println("tcp open: " + link.Open("127.0.0.1", server.getLocalPort()));
            link.Send("hello".getBytes(), true);
            byte[] reply = new byte[5];
            // The two-argument Receive waits for exactly five bytes.
            link.Receive(reply, 5);
            System.out.println("tcp reply: " + new String(reply));
            link.Close();
        }
    }
}
