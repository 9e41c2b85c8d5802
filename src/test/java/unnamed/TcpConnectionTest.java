package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.smartphoneremote.ioioscript.INetComms;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs TcpConnection against a real ServerSocket on loopback: a send and receive round trip, the
 * timeout setter, closing twice, opens that fail, reads that end in an exception and a closed
 * link, and IsEnabled following Wi-Fi availability.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpConnectionTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private ServerSocket server;
    private INetComms link;

    @Before
    public void setUp() throws Exception
    {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Five-second limits on accept here and on peer reads keep a broken link from hanging the
        // test.
        server.setSoTimeout(5000);
        link = new TcpConnection(context);
    }

    @After
    public void tearDown() throws Exception
    {
        // Also runs after tests that already closed the link, so Close has to accept a second
        // call.
        link.Close();
        server.close();
    }

    private Socket open() throws Exception
    {
        assertTrue(link.Open("127.0.0.1", server.getLocalPort()));
        Socket peer = server.accept();
        peer.setSoTimeout(5000);
        return peer;
    }

    @Test
    public void sendsAndReceivesOverLoopback() throws Exception
    {
        try (Socket peer = open())
        {
            assertTrue(link.IsConnected());
            link.Send("ping".getBytes(), true);
            byte[] got = new byte[4];
            peer.getInputStream().read(got);
            assertArrayEquals("ping".getBytes(), got);

            OutputStream out = peer.getOutputStream();
            out.write("abc".getBytes());
            out.flush();
            // The pause lets the two writes arrive as separate reads, so the two-argument Receive
            // has to gather them into all eight bytes.
            Thread.sleep(50);
            out.write("defgh".getBytes());
            byte[] buffer = new byte[8];
            link.Receive(buffer, 8);
            assertEquals("abcdefgh", new String(buffer));

            out.write("xy".getBytes());
            // The one-argument form returns the count it read, 2 here, without waiting to fill the
            // 16-byte buffer.
            assertEquals(2, link.Receive(new byte[16]));

            link.SetTimeout(1.5F);
            // Seconds go in and come back unchanged.
            assertEquals(1.5F, link.GetTimeout(), 0.0F);
            link.Close();
            assertFalse(link.IsConnected());
            // A second Close on a closed link must not throw.
            link.Close();
        }
    }

    @Test
    public void failuresGiveFalseOrThrowAndClose() throws Exception
    {
        int port;
        // Binds and closes a server to get a port with nothing listening, so Open fails and
        // returns false.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = unused.getLocalPort();
        }
        assertFalse(link.Open("127.0.0.1", port));
        assertFalse(link.IsConnected());

        try (Socket peer = open())
        {
            link.SetTimeout(0.2F);
            // No data within 0.2 s makes the one-argument Receive throw unchecked and close the
            // link.
            assertThrows(RuntimeException.class, () -> link.Receive(new byte[4]));
            assertFalse(link.IsConnected());
        }

        try (Socket peer = open())
        {
            peer.getOutputStream().write("ab".getBytes());
            // Two bytes and then end of stream: a four-byte Receive can't be filled, so it throws
            // and closes the link.
            peer.shutdownOutput();
            assertThrows(RuntimeException.class, () -> link.Receive(new byte[4], 4));
            assertFalse(link.IsConnected());
        }
    }

    @Test
    public void isEnabledFollowsWifiAvailability()
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (boolean available : new boolean[] {true, false})
        {
            // The availability flag is the fourth argument; IsEnabled has to follow it both ways.
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, available, NetworkInfo.State.CONNECTED));
            assertEquals(available, link.IsEnabled());
        }
    }
}
