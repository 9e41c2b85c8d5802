/*
 * Runs a blocking read loop over a UsbSerialPort and passes each non-empty read, copied, to a
 * SerialIoListener; a read failure is reported once and ends the loop. The size and timeout fields
 * are volatile, so setters called from other threads take effect at the next read or write, and
 * stop only sets a flag that the loop checks.
 */
package unnamed;

import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads one port until stop and hands each chunk to the listener. Writes go out at once on the
 * caller's thread.
 */
final class SerialIoRunner implements Runnable
{
    private static String logTag = "Nxt";
    private final UsbSerialPort port;
    private final SerialIoListener listener;
    private volatile int readBufferSize = 16384;
    private volatile int writeBufferSize = 16384;
    private volatile int readTimeout = 0;
    private volatile boolean stopped = false;

    SerialIoRunner(UsbSerialPort port, SerialIoListener listener)
    {
        this.port = port;
        this.listener = listener;
    }

    void setReadBufferSize(int size)
    {
        this.readBufferSize = size;
    }

    /**
     * write steps its offset by this size, so it must be above zero.
     */
    void setWriteBufferSize(int size)
    {
        this.writeBufferSize = size;
    }

    /**
     * In ms; 0 waits until data comes.
     */
    void setReadTimeout(int timeoutMs)
    {
        this.readTimeout = timeoutMs;
    }

    /**
     * The run ends at its next read; closing the port ends a read that is waiting.
     */
    void stop()
    {
        this.stopped = true;
    }

    /**
     * Sends data in pieces no longer than the write buffer. An IOException is rethrown unchecked.
     */
    void write(byte[] data)
    {
        try
        {
            // E.g. 40000 bytes at the default size go out as 16384, 16384 and 7232.
            for (int offset = 0; offset < data.length; offset += this.writeBufferSize)
            {
                this.port.write(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + this.writeBufferSize)), 0);
            }
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void run()
    {
        byte[] buffer = new byte[0];
        while (!this.stopped)
        {
            try
            {
                // The initial empty array forces an allocation on the first pass; a later size
                // change reallocates here.
                if (buffer.length != this.readBufferSize)
                {
                    buffer = new byte[this.readBufferSize];
                }

                int length = this.port.read(buffer, this.readTimeout);
                // Data read after stop is dropped, and a read giving zero bytes sends nothing.
                if (length > 0 && !this.stopped)
                {
                    // Copied because the same buffer is filled again by the next read.
                    this.listener.onData(Arrays.copyOf(buffer, length));
                }
            } catch (Exception e)
            {
                // After stop, the exception from closing the port under a waiting read is expected
                // and not reported; either way the loop ends.
                if (!this.stopped)
                {
                    this.listener.onError(e);
                }
                break;
            }
        }

        if (DebugFlags.enabled)
        {
            Log.d(logTag, "Runner ended.");
        }
    }
}
