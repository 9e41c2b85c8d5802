/*
 * Keeps one blocking TCP socket behind the INetComms interface. Open connects and caches the
 * socket's two streams, Send and both Receive methods use those streams, and Close releases them.
 * Any failure inside Send or Receive closes the connection and is rethrown as an unchecked
 * RuntimeException, so the caller has to Open again afterwards. With no socket open, the timeout
 * methods only log, while Send and Receive close and throw.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.smartphoneremote.ioioscript.IBase;
import com.smartphoneremote.ioioscript.INetComms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class TcpConnection implements IBase, INetComms
{
    private static String logTag = "Nxt";
    private Context context;
    private Socket socket;
    private String deviceId;
    private OutputStream outputStream;
    private InputStream inputStream;

    public TcpConnection(Context context)
    {
        this.context = context;
    }


    /**
     * The streams are closed first, then the socket, and each field is cleared after its close, so
     * a repeat call or a call before Open does nothing. If a close throws, only the socket field
     * is reset.
     */
    public final void Close()
    {
        try
        {
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Closing TCP socket...");
            }

            if (outputStream != null)
            {
                outputStream.close();
                outputStream = null;
            }

            if (inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }

            if (socket != null)
            {
                socket.close();
                socket = null;
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, "Failed to close socket.", e);
            socket = null;
        }
    }

    /**
     * SO_TIMEOUT is kept in milliseconds, so the 3000 set by Open reads as 3.0 seconds. With no
     * socket the failure is logged and 0 is returned, the same value an infinite timeout gives.
     */
    public final float GetTimeout()
    {
        float timeout = 0.0F;

        try
        {
            timeout = this.socket.getSoTimeout() / 1000.0F;
        } catch (Exception e)
        {
            Log.e(logTag, "Failed to get timeout.", e);
        }

        return timeout;
    }

    /**
     * Close and every failure path set the socket to null, so this is true only between a
     * successful Open and the next Close.
     */
    public final boolean IsConnected()
    {
        return this.socket != null && this.socket.isConnected();
    }

    @SuppressWarnings("deprecation")
    public final boolean IsEnabled()
    {
        // Checks only the Wi-Fi network, not mobile or other links.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // isAvailable means Wi-Fi could be used, not that the device is connected to it.
        return wifiInfo.isAvailable();
    }

    /**
     * Returns true for any name; no lookup is made.
     */
    public final boolean IsFound(String name)
    {
        return true;
    }

    public final boolean Open(String host, int port)
    {
        boolean connected = true;
        try
        {
            // Closing first means a reopen never leaves the earlier socket or streams behind.
            this.Close();
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Opening TCP socket...");
            }

            this.socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(host, port);
            // The connect waits at most 7000 ms and then throws, which lands in the catch and
            // returns false.
            this.socket.connect(address, 7000);
            // From here on, each blocking read gives up after 3 seconds unless SetTimeout changes
            // the limit.
            this.socket.setSoTimeout(3000);
            // Linger on with a zero time makes close reset the connection at once and drop any
            // unsent bytes.
            this.socket.setSoLinger(true, 0);
            this.outputStream = this.socket.getOutputStream();
            this.inputStream = this.socket.getInputStream();
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Connected.");
            }
        } catch (Exception e)
        {
            Log.e(logTag, "Open socket failed!", e);
            this.Close();
            connected = false;
        }

        return connected;
    }

    /**
     * Makes a single read and returns how many bytes landed at the start of buffer, up to its
     * length, or -1 at end of stream. A timeout closes the connection and throws.
     */
    public final int Receive(byte[] buffer)
    {
        try
        {
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Receiving socket data...");
            }

            return this.inputStream.read(buffer);
        } catch (Exception e)
        {
            Log.e(logTag, "Receive failed.", e);
            this.Close();
            throw new RuntimeException(e);
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked for. Asking for 10 with reads of 6
     * and then 4 moves offset through 0, 6, 10 and bytesToRead through 10, 4, 0. End of stream
     * throws "EOS", which the catch wraps again after closing. The buffer must hold at least
     * bytesToRead bytes.
     */
    public final void Receive(byte[] buffer, int bytesToRead)
    {
        try
        {
            int offset = 0;
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Receiving socket data.  bytesToRead=" + bytesToRead);
            }

            while (bytesToRead > 0)
            {

                int bytesRead = this.inputStream.read(buffer, offset, bytesToRead);
                if (DebugFlags.enabled)
                {
                    Log.d(logTag, "  bytes read = " + bytesRead);
                }

                if (bytesRead < 0)
                {
                    throw new RuntimeException("EOS");
                }

                offset += bytesRead;
                bytesToRead -= bytesRead;
                if (DebugFlags.enabled)
                {
                    Log.d(logTag, "  bytes remaining = " + bytesToRead);
                }
            }
        } catch (Exception e)
        {
            Log.e(logTag, "Receive failed.", e);
            this.Close();
            throw new RuntimeException(e);
        }

        // buffer.toString() gives the array's type and identity hash, not its bytes.
        Log.v(logTag, "IN: " + buffer.toString());
    }

    public final void RequestEnable()
    {

    }

    /**
     * When flush is false the data is written but the stream is not flushed. A failure closes the
     * connection and throws.
     */
    public final void Send(byte[] data, boolean flush)
    {
        try
        {
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Sending socket data...");
            }

            this.outputStream.write(data);
            if (flush)
            {
                this.outputStream.flush();
            }
        } catch (Exception e)
        {
            Log.e(logTag, "Send failed.", e);
            this.Close();
            throw new RuntimeException(e);
        }
    }

    public final void SetId(String id)
    {
        this.deviceId = id;
    }

    /**
     * Seconds become whole milliseconds with truncation: 2.5 gives 2500, and 0.0004 gives 0, which
     * means reads never time out. Without a socket the error is only logged.
     */
    public final void SetTimeout(float seconds)
    {
        try
        {
            this.socket.setSoTimeout((int) (seconds * 1000.0F));
        } catch (Exception e)
        {
            Log.e(logTag, "Failed to set timeout.", e);
        }
    }
}
