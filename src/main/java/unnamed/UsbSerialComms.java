/*
 * Opens one USB serial device chosen by an ordinal word in a selector, sets its line parameters
 * and runs a SerialIoRunner on a single background thread whose data reaches UsbReadListener.
 * processByte frames the received bytes according to the data mode (text, hex or int) and the
 * framing set by configureMarkers. Each finished token is sent Base64-encoded to a named script
 * callback through the IEvent handler, and sendData writes in the same mode. The framing fields
 * are package-private because the listener reads them. stop ends the runner, shuts the executor
 * and closes the port, after which isClosed is true.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.smartphoneremote.ioioscript.IBase;
import com.smartphoneremote.ioioscript.IEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UsbSerialComms implements IBase
{
    /**
     * Also used by UsbReadListener for its error logs.
     */
    static String logTag = "Nxt";
    public IEvent eventHandler;
    /**
     * When this is null, finished tokens are built but not delivered.
     */
    String callbackName;
    private String id;
    private Context context;
    private UsbSerialDriver driver;
    private UsbSerialPort port;
    private String deviceSelector;

    /**
     * Null before the runner starts and after stop. The buffer-size and timeout setters call it
     * without a check, so they need a started runner.
     */
    private SerialIoRunner ioManager;
    private int readBufferSize = 16384;
    private int writeBufferSize = 16384;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the token being framed. It is cleared on a start marker, an end marker, a full packet
     * or a receive gap longer than timeoutMs.
     */
    private volatile String buffer = "";
    /**
     * Markers hold the string processByte makes for one byte, so each matches a single byte only.
     * In text mode that is a character; in hex mode it is unpadded uppercase hex, such as "D" for
     * 0x0D; in int mode it is "0x" with lowercase hex, such as "0xd". In hex mode "0D" or "d"
     * never match.
     */
    private String startMarker = null;
    String endMarker = null;
    private boolean hexMode = false;
    private boolean intMode = false;
    boolean textMode = true;
    String charset = "US-ASCII";
    /**
     * Packet length in bytes. A value of 0 or 1 gives one token per byte unless an end marker is
     * set.
     */
    int expectedSize = 0;
    /**
     * The longest allowed gap between bytes of one token; 0 turns the check off.
     */
    private long timeoutMs = 0;
    private long lastReceiveTime = 0;
    private final SerialIoListener listener;


    /**
     * The lowercased selector picks a driver by ordinal word: "2nd" to "7th" select that position
     * in the prober's list and anything else the first, so "usb 3rd" takes index 2. The words are
     * tested in order, so a selector holding both "2nd" and "5th" takes the second driver. Fewer
     * drivers than the position asked for, including none at all, make get throw
     * IndexOutOfBoundsException. A zero baud rate, data-bit count or stop-bit count becomes
     * 115200, 8 or 1; parity is passed unchanged.
     */
    public UsbSerialComms(Context iContext, IEvent eventHandler, int baudRate, int dataBits, int stopBits, int parity, String deviceSelector) throws IOException
    {
        this.listener = new UsbReadListener(this);
        this.context = iContext;
        this.eventHandler = eventHandler;
        this.deviceSelector = deviceSelector.toLowerCase(Locale.ROOT);

        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        List <UsbSerialDriver> usbDeviceDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (usbDeviceDrivers.isEmpty())
        {
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "No USB devices found!");
            }
        }

        if (this.deviceSelector.contains("2nd"))
        {
            this.driver = usbDeviceDrivers.get(1);
        } else if (this.deviceSelector.contains("3rd"))
        {
            this.driver = usbDeviceDrivers.get(2);
        } else if (this.deviceSelector.contains("4th"))
        {
            this.driver = usbDeviceDrivers.get(3);
        } else if (this.deviceSelector.contains("5th"))
        {
            this.driver = usbDeviceDrivers.get(4);
        } else if (this.deviceSelector.contains("6th"))
        {
            this.driver = usbDeviceDrivers.get(5);
        } else if (this.deviceSelector.contains("7th"))
        {
            this.driver = usbDeviceDrivers.get(6);
        } else
        {
            this.driver = usbDeviceDrivers.get(0);
        }

        // Opening needs the permission asked for by requestUsbPermission; a null connection is
        // only logged here.
        UsbDeviceConnection usbConnection = usbManager.openDevice(this.driver.getDevice());
        if (usbConnection == null && DebugFlags.enabled)
        {
            Log.d(logTag, "Failed to get first driver!");
        }

        // Only the first port of the chosen device is used.
        port = this.driver.getPorts().get(0);
        port.open(usbConnection);

        if (baudRate == 0)
        {
            baudRate = 115200;
        }

        if (dataBits == 0)
        {
            dataBits = 8;
        }

        if (stopBits == 0)
        {
            stopBits = 1;
        }

        try
        {
            this.port.setParameters(baudRate, dataBits, stopBits, parity);
        } catch (IOException | RuntimeException e)
        {
            // The port is closed before rethrowing, so a failed constructor leaves it closed.
            this.port.close();
            throw e;
        }
        // Reading starts only after the line settings are in place.
        this.startIoManager();
    }

    /**
     * Runs on the runner thread for each byte. Framing takes the first case that applies: an end
     * marker, then a packet size above 1, then one token per byte. In int mode with end marker 10,
     * the bytes 1, 2, 10 give "0x1", then "0x1,0x2", and the end marker then makes the token
     * "0x1,0x2". In hex mode with size 3, the bytes 0x0A, 0xFF, 0x01 build "A", "A,FF", "A,FF,1",
     * which splits into 3 parts and is sent.
     */
    void processByte(byte next)
    {
        String token = null;

        // lastReceiveTime starts at 0, so the first byte always sees a long gap, but the buffer is
        // empty then anyway.
        if (timeoutMs > 0)
        {
            if ((System.currentTimeMillis() - lastReceiveTime) > timeoutMs)
            {
                buffer = "";
            }
        }

        lastReceiveTime = System.currentTimeMillis();
        String nextStr;
        if (hexMode)
        {
            nextStr = Integer.toHexString(next & 0xff).toUpperCase();
        } else if (textMode)
        {
            // One char per byte; the token is decoded with charset when it is sent.
            nextStr = Character.toString((char) (next & 0xff));
        } else
        {
            nextStr = "0x" + Integer.toHexString(next & 0xff);
        }

        if (endMarker != null)
        {
            // A start marker only clears the buffer and is not stored, and it works only while an
            // end marker is set. It is tested first, so if both markers are the same value no
            // token ever ends.
            if (nextStr.equals(startMarker))
            {
                buffer = "";
            } else
            {
                if (nextStr.equals(endMarker))
                {
                    token = buffer;
                    buffer = "";
                } else
                {
                    // Hex and int values are joined with commas; text characters are joined
                    // directly.
                    if (!textMode)
                    {
                        if (buffer.length() > 0)
                        {
                            buffer += ",";
                        }
                    }
                    buffer += nextStr;
                }
            }
        } else if (expectedSize > 1)
        {
            if (!textMode)
            {
                if (buffer.length() > 0)
                {
                    buffer += ",";
                }
            }
            buffer += nextStr;

            // The target is a byte count. Text holds one char per byte; hex and int values are
            // unpadded ("A", "0xa"), so they are counted by their commas.
            int received = textMode ? buffer.length() : buffer.split(",").length;
            if (received >= expectedSize)
            {
                token = buffer;
                buffer = "";
            }
        } else
        {
            // Without markers or a packet size every byte is reported on its own
            token = nextStr;
        }

        // Base64 plus atob keeps quotes and line breaks in the data from breaking the generated
        // script call. Text is decoded with charset, as unframed text is.
        if (token != null && callbackName != null)
        {
            // Each text char holds one raw byte, so ISO-8859-1 gives back the received bytes
            // exactly; they are then decoded with charset and re-encoded with the platform
            // default. A UTF-8 "é" arrives as C3 A9, is kept as two chars, turns back into C3 A9
            // and decodes as one "é". An unknown charset name throws here, and the listener logs
            // it and loses the token.
            byte[] tokenBytes = textMode ? new String(token.getBytes(StandardCharsets.ISO_8859_1), Charset.forName(charset)).getBytes() : token.getBytes();
            String tokenBase64 = Base64.encodeToString(tokenBytes, Base64.NO_WRAP);
            eventHandler.OnEvent(callbackName + "(atob(\\\"" + tokenBase64 + "\\\"))");
        }
    }

    /**
     * Uses the same ordinal selection as the constructor and asks only when permission is missing.
     * The answer arrives as a broadcast with the action "USB_PERMISSION".
     */
    public static void requestUsbPermission(Context iContext, String deviceSelector)
    {
        if (DebugFlags.enabled)
        {
            Log.d(logTag, "Getting USB permission...");
        }

        UsbSerialDriver driver;
        deviceSelector = deviceSelector.toLowerCase(Locale.ROOT);
        UsbManager usbManager = (UsbManager) iContext.getSystemService(Context.USB_SERVICE);
        List <UsbSerialDriver> usbDeviceDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (usbDeviceDrivers.isEmpty())
        {
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "No USB devices found!");
            }
        }

        if (deviceSelector.contains("2nd"))
        {
            driver = usbDeviceDrivers.get(1);
        } else if (deviceSelector.contains("3rd"))
        {
            driver = usbDeviceDrivers.get(2);
        } else if (deviceSelector.contains("4th"))
        {
            driver = usbDeviceDrivers.get(3);
        } else if (deviceSelector.contains("5th"))
        {
            driver = usbDeviceDrivers.get(4);
        } else if (deviceSelector.contains("6th"))
        {
            driver = usbDeviceDrivers.get(5);
        } else if (deviceSelector.contains("7th"))
        {
            driver = usbDeviceDrivers.get(6);
        } else
        {
            driver = usbDeviceDrivers.get(0);
        }

        if (!usbManager.hasPermission(driver.getDevice()))
        {
            PendingIntent permissionIntent = PendingIntent.getBroadcast(iContext, 0, new Intent("USB_PERMISSION"), 0);
            usbManager.requestPermission(driver.getDevice(), permissionIntent);
        }
    }

    public final void SetId(String id)
    {
        this.id = id;
    }

    /**
     * Does nothing without a driver. Every call before stop submits a new runner.
     */
    public final void startIoManager()
    {
        if (driver != null)
        {
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Starting io manager ..");
            }

            // The runner reads the port and passes data to the listener. The executor has one
            // thread, so a runner submitted while another still runs waits until that one returns.
            ioManager = new SerialIoRunner(port, listener);
            ioManager.setReadBufferSize(readBufferSize);
            ioManager.setWriteBufferSize(writeBufferSize);
            executor.submit(ioManager);
        }
    }

    /**
     * A size of 0 or less restores 16384.
     */
    public final void setReadBufferSize(int size)
    {
        if (size > 0)
        {
            this.readBufferSize = size;
        } else
        {
            this.readBufferSize = 16384;
        }

        this.ioManager.setReadBufferSize(this.readBufferSize);
    }

    public final void setCallbackName(String callbackName)
    {
        this.callbackName = callbackName;
    }

    /**
     * In hex and int mode the data is a comma list parsed in base 16 or 10, and the byte cast
     * keeps the low 8 bits. "FF,10" in hex sends 0xFF 0x10, and "255,256" in int sends 0xFF 0x00.
     * Spaces or empty items make parseInt throw. Text uses the charset argument, not the receive
     * charset, and falls back to the platform default when it is null.
     */
    public final void sendData(String data, String charset) throws UnsupportedEncodingException
    {
        byte[] payload;
        if (hexMode || intMode)
        {
            String[] splitData = data.split(",");
            payload = new byte[splitData.length];

            for (int i = 0; i < splitData.length; i++)
            {
                payload[i] = (byte) Integer.parseInt(splitData[i], hexMode ? 16 : 10);
            }

            ioManager.write(payload);
        } else
        {
            if (charset == null)
            {
                payload = data.getBytes();
            } else
            {
                payload = data.getBytes(charset);
            }

            ioManager.write(payload);
        }
    }

    /**
     * Set the data mode first, because the marker values are converted for the mode current at
     * this call; in int mode "10" becomes "0xa". A keyword containing "size" sets only
     * expectedSize and leaves the markers, which win in processByte. "end" sets the end marker.
     * "start-end" also reads value2 and then swaps the two, so value1 becomes the start marker and
     * value2 the end. Any other keyword clears all framing. A bad number leaves the previous
     * settings.
     */
    public final void configureMarkers(String streamTerminationMarker, String value1, String value2)
    {
        String previousEndMarker = this.endMarker;
        try
        {
            streamTerminationMarker = streamTerminationMarker.toLowerCase(Locale.ROOT);
            if (streamTerminationMarker.indexOf("size") >= 0)
            {
                this.expectedSize = Integer.parseInt(value1);
            } else
            {
                if (streamTerminationMarker.indexOf("end") >= 0)
                {
                    if (textMode || hexMode)
                    {
                        this.endMarker = value1;
                    } else
                    {
                        this.endMarker = "0x" + Integer.toHexString(Integer.parseInt(value1) & 0xff);
                    }

                    if (streamTerminationMarker.indexOf("start-end") >= 0)
                    {
                        if (textMode || hexMode)
                        {
                            this.startMarker = value2;
                        } else
                        {
                            this.startMarker = "0x" + Integer.toHexString(Integer.parseInt(value2) & 0xff);
                        }
                        String tempEnd = startMarker;
                        startMarker = endMarker;
                        endMarker = tempEnd;
                    }
                } else
                {
                    this.expectedSize = 0;
                    this.endMarker = null;
                    this.startMarker = null;
                }
            }
        } catch (Exception e)
        {
            this.endMarker = previousEndMarker;
        }
    }

    public final void setDtr(boolean dtr) throws IOException
    {
        port.setDTR(dtr);
    }

    public final void setWriteBufferSize(int size)
    {
        if (size > 0)
        {
            this.writeBufferSize = size;
        } else
        {
            this.writeBufferSize = 16384;
        }

        this.ioManager.setWriteBufferSize(this.writeBufferSize);
    }

    /**
     * "hex" anywhere in the string wins, then "int", and anything else means text. Any text-mode
     * string other than "text" is kept as the charset name, so "utf-8" means text decoded as
     * UTF-8. That name is not checked until a chunk or token is decoded.
     */
    public final void setDataMode(String dataMode)
    {
        dataMode = dataMode.toLowerCase(Locale.ROOT);
        intMode = false;
        textMode = false;
        hexMode = false;
        if (dataMode.indexOf("hex") >= 0)
        {
            hexMode = true;
        } else
        {
            if (dataMode.indexOf("int") >= 0)
            {
                intMode = true;
            } else
            {
                textMode = true;
                this.charset = dataMode.equals("text") ? "US-ASCII" : dataMode;
            }
        }
    }

    public final void setRts(boolean rts) throws IOException
    {
        port.setRTS(rts);
    }

    /**
     * True only once stop has run.
     */
    public final boolean isClosed()
    {
        return port == null;
    }

    /**
     * The runner is stopped before the port closes, and the executor accepts no new runners
     * afterwards.
     */
    public final void stop() throws IOException
    {
        if (this.ioManager != null)
        {
            if (DebugFlags.enabled)
            {
                Log.d(logTag, "Stopping io manager ..");
            }
            this.ioManager.stop();
            ioManager = null;
        }
        executor.shutdown();

        port.close();
        port = null;
    }

    /**
     * One value sets both the runner's read timeout and the gap after which a partial token is
     * dropped.
     */
    public final void setReceiveTimeout(int timeoutMs)
    {
        this.ioManager.setReadTimeout(timeoutMs);
        this.timeoutMs = timeoutMs;
    }
}
